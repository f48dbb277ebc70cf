import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
* The following class provides methods for loading
* of Image Icons for GUI components.
*/
class ImageIconLoader
implements GlobalConstants
{
   ClassLoader load = null;

/**
* Class constructor.
*/
   public ImageIconLoader()
   {
       try
       {
          load = this.getClass().getClassLoader();
       }
       catch(Exception exception){}
   }


   /**
   * Loads the named resource and returns it as an image.
   */
   public final Image loadImage(String name)
   {
      // Throws NullPointerException when the resource is not found, because loadImageIcon then
      // returns null.
      return loadImageIcon(name).getImage();
   }

   /**
   * Loads the named resource as an image icon, or returns null if it is not found.
   */
   public final ImageIcon loadImageIcon(String name)
   {
      ImageIcon image = null;

      // The name is resolved by the class loader, so it is a classpath resource path, not a file
      // path.
      URL url = load.getResource(name);

      if(url != null)
      {
         image = new ImageIcon(url);
      }
      return image;
   }
}
