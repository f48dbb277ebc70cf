/*
 * Runs a one-second Swing timer that alerts the user: each tick beeps, swaps the window icon
 * between the two IconFiles images, or both, depending on which event options checkboxes are
 * ticked at that moment. All state is static, so getIconAlert builds one shared instance, and
 * StartIconAlert and StopIconAlert drive its timer.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class IconAlert
{
    static String[] IconFiles = { "controllerGreen.gif",
				  "controllerRed.gif" };

    static int IconIndex = 0;
    
    static EventOptionsFrame eventOptionsFrame;
    public static IconAlert iconAlert;
    static DatabaseManager myDatabaseManager;
    static StorageManagementUtility storageManagementUtility;
    public static Timer flashTimer, timer2;
        
    public IconAlert(DatabaseManager databaseManager)
    {
        myDatabaseManager = databaseManager;
    	
	    storageManagementUtility = databaseManager.storageManagementUtility;

        eventOptionsFrame = EventOptionsFrame.getEventOptionsFrame(myDatabaseManager);
        ActionListener IconAlertShow = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (eventOptionsFrame.BeepCheckBox.isSelected())  Toolkit.getDefaultToolkit().beep();


                if (eventOptionsFrame.IconFlashCheckBox.isSelected())
                {
        
                    // Alternates between 0 and 1 on each tick while flashing is on, so the icon
                    // changes once per second.
                    IconIndex = (IconIndex == 0 ? 1 : 0);

                    storageManagementUtility.setIconImage(Toolkit.getDefaultToolkit().getImage(IconFiles[IconIndex]));

                }    
                
            }
        };

        // Created stopped; each new instance replaces any earlier flashTimer held in the static
        // field.
        flashTimer = new Timer(1000, IconAlertShow);
    }
    
    public static void StartIconAlert()
    {
        // Requires the constructor to have run first; before that flashTimer is null.
        if (!IconAlert.flashTimer.isRunning()) IconAlert.flashTimer.start();
    }

    public static void StopIconAlert()
    {
        if (IconAlert.flashTimer.isRunning())
        {
            IconAlert.flashTimer.stop();
            // Restores the first icon only when the timer was running; stopping an idle timer does
            // nothing.
            storageManagementUtility.setIconImage(Toolkit.getDefaultToolkit().getImage(IconFiles[0]));
        }
    }

    /**
     * The first call builds the alert with the main window's database manager.
     */
    public static IconAlert getIconAlert()
    {
	    if (iconAlert == null)

            iconAlert = new IconAlert(StorageManagementUtility.storageManagementUtility.databaseManager);

        return iconAlert;
    }
   
    

}
