/*
 * Provides the shared setup, placement and result-holding steps for the program's dialogs. A
 * subclass calls beginDialogInit first, which wires in the managers and opens the per-title
 * preference nodes, adds its own components, and then calls completeDialogInit, which packs,
 * places and shows the dialog; the reverse order would read null preferences. Modal dialogs are
 * registered with the StorageManagementUtility during setup and unregistered in dispose. Results
 * are left in returnList, returnStatus and returnValue for the caller to read.
 */
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

public abstract class KDialog extends JDialog implements GlobalConstants
{
    protected CommManager commManager;
    protected DatabaseManager databaseManager;
    protected Preferences preferences;
    protected Preferences systemPreferences;
    protected ArrayList returnList;
    protected StorageManagementUtility storageManagementUtility;
    protected boolean returnStatus;
    protected long returnValue;

    protected final String FRAME_WIDTH = "Frame Width";
    protected final String FRAME_HEIGHT = "Frame Height";
    protected final String FRAME_X = "Frame X";
    protected final String FRAME_Y = "Frame Y";
    protected final String FRAME_OPEN = "Frame Open";

    public KDialog()
    {
    }

    protected void beginDialogInit(DatabaseManager aDatabaseManager, String aTitle, boolean aModal)
    {
        databaseManager = aDatabaseManager;
        storageManagementUtility = aDatabaseManager.storageManagementUtility;
        commManager = aDatabaseManager.commManager;
        setTitle(aTitle);
        setModal(aModal);
        if (aModal)
            storageManagementUtility.addModalWindow(this);

        systemPreferences = Preferences.userRoot().node("/Sam" + "/System");
        // Slashes in the title are replaced because a slash would start a nested preference node;
        // a title of "Drive/Array" is stored under /Sam/Drive-Array.
        preferences = Preferences.userRoot().node("/Sam" + "/" + aTitle.replace('/', '-'));
    }

    protected abstract void closeDialog();

    protected void completeDialogInit(boolean autoCenter)
    {
        pack();
        Rectangle r = Utility.getCenteredBounds(this);
        // Packed, centred bounds are the defaults; saved bounds override them only when the caller
        // did not ask for centring and the system RememberLocations flag, which defaults to true,
        // allows it.
        if (!autoCenter && systemPreferences.getBoolean("RememberLocations", true))
        {
            r.width = preferences.getInt(FRAME_WIDTH, r.width);
            r.height = preferences.getInt(FRAME_HEIGHT, r.height);
            r.x = preferences.getInt(FRAME_X, r.x);
            r.y = preferences.getInt(FRAME_Y, r.y);
        }
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                closeDialog();
            }
        });
        setBounds(r);
        setResizable(false);
        setVisible(true);
    }

    public void dispose()
    {
        super.dispose();
        // Only windows still registered are removed, so a non-modal dialog, which was never added,
        // is left alone.
        if (storageManagementUtility.isManagedModalWindow(this))
            storageManagementUtility.removeModalWindow(this);
    }

    protected void saveFrameBounds()
    {
        Rectangle r = getBounds();
        preferences.putInt(FRAME_WIDTH, r.width);
        preferences.putInt(FRAME_HEIGHT, r.height);
        preferences.putInt(FRAME_X, r.x);
        preferences.putInt(FRAME_Y, r.y);
    }

    // Save the return data.
    protected void setReturnList(ArrayList aReturnList)
    {
        // Builds a fresh list rather than keeping the caller's; each element is cast to String, so
        // a non-String element throws ClassCastException.
        returnList = new ArrayList();
        for (int i = 0; i < aReturnList.size(); i++)
            returnList.add((String) aReturnList.get(i));
    }
    
    protected void setReturnStatus(boolean aStatus)
    {
        returnStatus = aStatus;
    }

    protected void setReturnValue(long aReturnValue)
    {
        returnValue = aReturnValue;
    }

}
