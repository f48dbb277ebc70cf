import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start-up with a preferred remote connection saved first and the local one after it: the program
 * opens the remote host, builds its window around it, and can switch to the local host.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PreferredRemoteStartUpTest
{
    static StorageManagementUtility program;
    static ControllerStandIn remote;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        RunningProgram.startLocalStandIn("controller.txt");
        remote = RunningProgram.startStandIn("remote.txt");
        RunningProgram.saveConnections("Remote:Archive host:127.0.0.1:" + remote.getPort() + ":Y", "Local:N");
        StorageManagementUtility.main(new String[0]);
        program = RunningProgram.mainWindow();
    }

    @Test
    public void a_opensThePreferredRemoteHost() throws Exception
    {
        Nexus nexus = program.databaseManager.getNexus();
        assertFalse(nexus.getLocal());
        assertEquals("127.0.0.1", nexus.getIpAddress());
        // The controller type is read with no wait, so start-up must already have loaded the
        // remote host's data.
        assertEquals("SATA RAID 8-Port", program.databaseManager.controllerDatabase.getControllerType());
        RunningProgram.waitUntil("the remote host's tree", () ->
                RunningProgram.treeTitles().contains("Controller 0 - SATA RAID 8-Port")
                && RunningProgram.treeTitles().contains("Archive (RG0)")
                && RunningProgram.treeTitles().contains("Local Host"));
    }

    @Test
    public void b_clickingTheLocalHostSwitchesToIt() throws Exception
    {
        RunningProgram.clickTree("Local Host", false);
        // Each host has its own group 0, Volume A locally and Archive remotely, so the label shows
        // which host's data is loaded.
        RunningProgram.waitUntil("the local host loaded", () -> program.databaseManager.getNexus().getLocal()
                && program.databaseManager.state == 3
                && program.databaseManager.raidGroupDatabase.get(0).label.equals("Volume A"));
        RunningProgram.waitUntil("the local controllers and groups in the tree", () ->
                RunningProgram.treeTitles().contains("Controller 1 - SATA RAID 2-Port")
                && RunningProgram.treeTitles().contains("Volume A (RG0)"));
        RunningProgram.waitUntil("the status bar",
                () -> program.subsystemStatusLabel.getText().equals(" Controller: SATA RAID 4-Port"));
    }

    @Test
    public void c_clickingTheRemoteControllerSwitchesBack() throws Exception
    {
        RunningProgram.clickTree("Controller 0 - SATA RAID 8-Port", false);
        RunningProgram.waitUntil("the remote host loaded", () -> !program.databaseManager.getNexus().getLocal()
                && program.databaseManager.state == 3
                && program.databaseManager.raidGroupDatabase.get(0).label.equals("Archive"));
        // The local group must also be gone from the tree.
        RunningProgram.waitUntil("its group in the tree and the status bar", () ->
                RunningProgram.treeTitles().contains("Archive (RG0)")
                && !RunningProgram.treeTitles().contains("Volume A (RG0)")
                && program.subsystemStatusLabel.getText().equals(" Controller: SATA RAID 8-Port"));
    }
}
