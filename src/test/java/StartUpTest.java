/*
 * Starts the program once and checks, in a single test, that the controller model came through
 * into every layer. The first layer is the database manager's state, controller count, type and
 * RAID group limit. Next come the RAID group, device, task and event databases. Last come the tree
 * titles and the status bar labels.
 */
import static org.junit.Assert.*;

import java.util.List;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start-up: the program connects through the bridge to the controller stand-in and loads what its
 * model holds into the databases, the tree, the grid and the status bar.
 */
public class StartUpTest
{
    /**
     * Set once by startProgram for the single test.
     */
    static StorageManagementUtility program;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        program = RunningProgram.start();
    }

    @Test
    public void loadsTheStandInModelIntoTheDatabasesAndTheWindow() throws Exception
    {
        DatabaseManager databaseManager = program.databaseManager;
        assertEquals(3, databaseManager.state);
        // Two controllers are counted, but the type and groups checked below are controller 0's.
        assertEquals(2, databaseManager.getControllerCount());
        assertEquals("SATA RAID 4-Port", databaseManager.controllerDatabase.getControllerType());
        assertEquals(8, databaseManager.maximumRaidGroups);

        // Group 0 is the two-member mirror; group 2 is read only for its Old metadata format, and
        // the tree lists it as Legacy RG 2.
        RaidGroupDescriptor mirror = databaseManager.raidGroupDatabase.get(0);
        assertEquals("Volume A", mirror.label);
        assertEquals("Online", mirror.status);
        assertEquals("New", mirror.metadataFormat);
        assertEquals(2, mirror.memberArray.size());
        assertEquals("Old", databaseManager.raidGroupDatabase.get(2).metadataFormat);

        // Device 5 holds three segments, with a global spare at position 0 and an orphan at
        // position 1.
        DeviceDescriptor spareDrive = databaseManager.deviceDatabase.getDevice(5);
        assertEquals("Healthy", spareDrive.status);
        assertEquals(3, spareDrive.segmentArray.size());
        assertEquals("Global Spare", ((SegmentDescriptor) spareDrive.segmentArray.get(0)).status);
        assertEquals("Orphan", ((SegmentDescriptor) spareDrive.segmentArray.get(1)).status);
        // Device 7 is the one slot without a drive.
        assertEquals("Empty", databaseManager.deviceDatabase.getDevice(7).status);
        assertEquals(2, databaseManager.taskDatabase.getTaskList().size());
        // Only a lower bound is checked, because the program adds events of its own to the
        // controller's.
        assertTrue(databaseManager.eventDatabase.getEventList().size() >= 2);

        List<String> titles = RunningProgram.treeTitles();
        assertTrue(titles.toString(), titles.contains("Controller 0 - SATA RAID 4-Port"));
        assertTrue(titles.toString(), titles.contains("Volume A (RG0)"));
        assertTrue(titles.toString(), titles.contains("Legacy RG 2"));
        // Status bar texts carry a leading space, so the comparisons include it.
        assertEquals(" Controller: SATA RAID 4-Port", program.subsystemStatusLabel.getText());
        assertEquals(" Link Status: Up", program.link0Label.getText());
    }
}
