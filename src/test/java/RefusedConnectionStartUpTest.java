import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start-up when the preferred remote connection is refused and the local controller goes away:
 * the retry dialog, then the connection table, in which the user adds a host, edits it, sets it
 * preferred and connects to it.
 */
public class RefusedConnectionStartUpTest
{
    static ControllerStandIn remote;

    @BeforeClass
    public static void saveAPreferredConnectionThatIsRefused() throws Exception
    {
        // This clears every saved preference, so it has to run before saveConnections below or the
        // saved list would be wiped.
        RunningProgram.startLocalStandIn("controller.txt");
        // The connection dialogs accept only ports 0 to 32000, so the remote needs a port in that
        // range rather than any free one.
        remote = RunningProgram.startStandInOnDialogPort("remote.txt");
        // nothing listens on the stand-in's port once it is stopped
        ControllerStandIn gone = RunningProgram.startStandInOnDialogPort("remote.txt");
        gone.stop();
        RunningProgram.saveConnections("Local:N", "Remote:Gone:127.0.0.1:" + gone.getPort() + ":Y");
    }

    @Test
    public void theRetryDialogThenTheConnectionTableLetTheUserConnectElsewhere() throws Exception
    {
        // main runs on its own thread, so this thread stays free to read and answer the dialog
        // that start-up shows.
        Thread start = new Thread(() -> StorageManagementUtility.main(new String[0]));
        start.start();
        // This waits up to 30 seconds for the dialog to show before reading its message.
        assertTrue(RunningProgram.optionMessage("Failed Open operation").contains("The connection was refused."));
        // the local controller goes away too, so the program falls back to its connection table
        RunningProgram.standIn.stop();
        RunningProgram.answer("Failed Open operation", "No");

        Container table = (Container) RunningProgram.window("Connection Table");
        // closing the delete confirmation keeps the entry
        KTable rows = RunningProgram.find(table, KTable.class, null);
        RunningProgram.selectRow(rows, "Alias", "Gone");
        RunningProgram.click(table, "Delete");
        Window confirm = RunningProgram.window("Delete Host Connection Verification");
        // Closing the window, rather than clicking a button, is the case under test.
        RunningProgram.onSwing(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
        RunningProgram.waitUntil("the confirmation closed", () -> !confirm.isShowing());
        assertTrue(RunningProgram.column(rows, "Alias").contains("Gone"));
        RunningProgram.click(table, "Add");
        // the add box belongs to the main window, as the table does
        assertSame(((Window) table).getOwner(), RunningProgram.window("Add Connection Entry").getOwner());
        // another loopback address, since the refused entry holds 127.0.0.1
        RunningProgram.fillConnection("Archive", "127.0.0.2", remote.getPort());
        RunningProgram.selectRow(RunningProgram.find(table, KTable.class, null), "Alias", "Archive");
        // an edited row is still the saved entry, so Set Preferred on it is kept
        RunningProgram.click(table, "Edit");
        // fillConnection looks for a box titled "Add Connection Entry", so the Edit box shows
        // under the same title.
        RunningProgram.fillConnection("Archive host", "127.0.0.2", remote.getPort());
        RunningProgram.click(table, "Set Preferred");
        RunningProgram.click(table, "Connect");

        StorageManagementUtility program = RunningProgram.mainWindow();
        // getLocal false means the program is on the remote connection and not on the local one.
        assertFalse(program.databaseManager.getNexus().getLocal());
        assertEquals("SATA RAID 8-Port", program.databaseManager.controllerDatabase.getControllerType());
        RunningProgram.waitUntil("the remote group in the tree", () ->
                RunningProgram.treeTitles().contains("Archive (RG0)"));
        // The saved entry is found by its edited alias, and it keeps the address it was given.
        assertEquals("127.0.0.2", RunningProgram.savedConnectionField("Archive host", "IpAddress"));
        assertEquals("Y", RunningProgram.savedConnectionField("Archive host", "Preferred"));
    }
}
