/*
 * Supplies common setup, placement and shutdown for the program's main windows. A subclass calls a
 * beginFrameInit overload to set title, icon and preference nodes, builds its content, then calls
 * a completeFrameInit variant to size and show the frame. The remembering variant stores the
 * frame's bounds in its per-title preferences on every move and resize and reapplies them at the
 * next opening, while a FRAME_OPEN flag records whether the frame is showing. Closing marks it
 * closed, notifies the StorageManagementUtility and disposes the frame.
 */
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public abstract class KFrame extends JFrame implements GlobalConstants
{
    protected DatabaseManager databaseManager;
    protected Preferences preferences;
    protected StorageManagementUtility storageManagementUtility;
    protected Preferences systemPreferences;

    protected final String FRAME_WIDTH = "Frame Width";
    protected final String FRAME_HEIGHT = "Frame Height";
    protected final String FRAME_X = "Frame X";
    protected final String FRAME_Y = "Frame Y";
    protected final String FRAME_OPEN = "Frame Open";

    public KFrame()
    {
    }

    protected void beginFrameInit(DatabaseManager aDatabaseManager, StorageManagementUtility aStorageManagementUtility,
            String aTitle)
    {
        databaseManager = aDatabaseManager;
        storageManagementUtility = aStorageManagementUtility;
        setTitle(aTitle);

        ImageIconLoader imageIconLoader = new ImageIconLoader();
        setIconImage(imageIconLoader.loadImage("samIcon.gif"));

        systemPreferences = Preferences.userRoot().node("/Sam" + "/System");
        preferences = Preferences.userRoot().node("/Sam" + "/" + aTitle.replace('/', '-'));
    }

    protected void beginFrameInit(DatabaseManager aDatabaseManager, String aTitle)
    {
        // Takes the StorageManagementUtility from the DatabaseManager for callers that have no
        // separate one.
        beginFrameInit(aDatabaseManager, aDatabaseManager.storageManagementUtility, aTitle);
    }

    protected void changeFrameIcon(String aTitle)
    {
        setTitle(aTitle);

        ImageIconLoader imageIconLoader = new ImageIconLoader();
        setIconImage(imageIconLoader.loadImage("samIcon.gif"));
    }

    /**
     * The window-closing listener calls this, so a subclass override can add its own steps before
     * calling completeFrameClosure.
     */
    protected void closeFrame()
    {
        completeFrameClosure();
    }

    protected void completeFrameClosure()
    {
        preferences.putBoolean(FRAME_OPEN, false);
        storageManagementUtility.closeNotification(this);
        dispose();
    }

    protected void completeFrameInit()
    {
        pack();
        completeFrameInitUnpacked(null);
    }

    protected void completeFrameInitAutoCenter()
    {
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Centres on the whole screen from the packed size; this variant adds no listeners, so it
        // neither saves nor restores bounds and leaves FRAME_OPEN unchanged.
        setLocation((screenSize.width - getBounds().width) / 2, (screenSize.height - getBounds().height) / 2);
        setResizable(false);
        setVisible(true);
    }

    protected void completeFrameInitUnpacked(Rectangle r)
    {
        preferences.putBoolean(FRAME_OPEN, true);
        if (r == null)
            r = Utility.getCenteredBounds(this);
        // RememberLocations is written as true just before it is read, so this test always passes
        // and stored bounds, when present, override the centred defaults.
        systemPreferences.putBoolean("RememberLocations", true);
        if (systemPreferences.getBoolean("RememberLocations", true))
        {
            // Each key falls back separately to the packed, centred value, so a first opening with
            // nothing stored just centres the frame.
            r.width = preferences.getInt(FRAME_WIDTH, r.width);
            r.height = preferences.getInt(FRAME_HEIGHT, r.height);
            r.x = preferences.getInt(FRAME_X, r.x);
            r.y = preferences.getInt(FRAME_Y, r.y);
        }
        addComponentListener(new ComponentListener()
        {
            public void componentHidden(ComponentEvent e)
            {
            }

            public void componentMoved(ComponentEvent e)
            {
                // Every move or resize rewrites all four bounds keys, so the last position is what
                // the next opening restores.
                saveFrameBounds();
            }

            public void componentResized(ComponentEvent e)
            {
                saveFrameBounds();
            }

            public void componentShown(ComponentEvent e)
            {
            }
        });
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                closeFrame();
            }
        });
        setBounds(r);
        setResizable(true);
        setVisible(true);
    }

    protected void restoreFrameIcon(String aTitle)
    {
        setTitle(aTitle);

        ImageIconLoader imageIconLoader = new ImageIconLoader();
        setIconImage(imageIconLoader.loadImage("samIcon.gif"));
    }

    protected void saveFrameBounds()
    {
        Rectangle r = getBounds();
        preferences.putInt(FRAME_WIDTH, r.width);
        preferences.putInt(FRAME_HEIGHT, r.height);
        preferences.putInt(FRAME_X, r.x);
        preferences.putInt(FRAME_Y, r.y);
    }
}
