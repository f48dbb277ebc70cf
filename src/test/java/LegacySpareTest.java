import static org.junit.Assert.*;

import java.awt.Container;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Legacy Support > Create, Delete and Convert Legacy Spare. The stand-in's legacy group is number
 * 2, mirrored on the LBN 0 segments of devices 0 and 2; devices 4 and 6 hold free bootable segments.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LegacySpareTest
{
    static StorageManagementUtility program;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        program = RunningProgram.start();
    }

    static void createLegacySpare(String pathTarget) throws Exception
    {
        // The menu item may not be enabled at once, so the helper waits for it before clicking.
        RunningProgram.waitUntil("Create Legacy Spare enabled",
                () -> program.menubar.createLegacySpareMenuItem.isEnabled());
        RunningProgram.click(program.menubar.createLegacySpareMenuItem);
        Container dialog = (Container) RunningProgram.window("Create Legacy Spare");
        JComboBox group = RunningProgram.find(dialog, JComboBox.class, null);
        // legacy group 2 is offered, and the group can be chosen
        assertEquals(1, group.getItemCount());
        assertEquals("2", group.getItemAt(0));
        assertTrue(group.isEnabled());
        RunningProgram.onSwing(() -> group.setSelectedItem("2"));
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), pathTarget);
        RunningProgram.click(dialog, "Create");
        // Only the first character of the path-target is read and then doubled to give the device:
        // 2:0 gives device 4 and 3:0 gives device 6.
        int device = Integer.parseInt(pathTarget.substring(0, 1)) * 2;
        RunningProgram.waitUntil("the legacy spare", () -> RunningProgram.allocation(device, 0) != null);
        RunningProgram.click(dialog, "Close");
    }

    @Test
    public void a_createsALegacySpareForTheChosenLegacyGroup() throws Exception
    {
        createLegacySpare("2:0");
        assertEquals("Legacy Spare", RunningProgram.allocation(4, 0).status);
        // the member capacity of legacy group 2
        assertEquals(41943040, RunningProgram.allocation(4, 0).blocks);
        RunningProgram.waitUntil("the spare in the database",
                () -> program.databaseManager.deviceDatabase.legacySpareExists());
    }

    @Test
    public void b_deletesTheLegacySpare() throws Exception
    {
        RunningProgram.waitUntil("Delete Legacy Spare enabled",
                () -> program.menubar.deleteLegacySpareMenuItem.isEnabled());
        RunningProgram.click(program.menubar.deleteLegacySpareMenuItem);
        Container dialog = (Container) RunningProgram.window("Delete Legacy Spare");
        // The spare made in test a is the one on device 4.
        RunningProgram.selectRow(RunningProgram.find(dialog, KTable.class, null), "Device", "4");
        RunningProgram.click(dialog, "Delete");
        RunningProgram.answer("Delete Legacy Spare Verification", "Yes");
        RunningProgram.waitUntil("the spare deleted", () -> RunningProgram.allocation(4, 0) == null);
        RunningProgram.waitUntil("no legacy spare in the database",
                () -> !program.databaseManager.deviceDatabase.legacySpareExists());
    }

    @Test
    public void c_convertsALegacySpareToAGlobalSpare() throws Exception
    {
        // A second spare, on device 6, is created because test b deleted the first.
        createLegacySpare("3:0");
        RunningProgram.waitUntil("Convert Legacy Spare enabled",
                () -> program.menubar.convertLegacySpareMenuItem.isEnabled());
        RunningProgram.click(program.menubar.convertLegacySpareMenuItem);
        Container dialog = (Container) RunningProgram.window("Convert Legacy Spare");
        RunningProgram.selectRow(RunningProgram.find(dialog, KTable.class, null), "Device", "6");
        RunningProgram.click(dialog, "Convert");
        RunningProgram.answer("Convert Legacy Spare Verification", "Yes");
        RunningProgram.waitUntil("the spare converted", () -> RunningProgram.allocation(6, 0).status.equals("Global Spare"));
        // The converted status must also reach the first segment of device 6 in the program's
        // database.
        RunningProgram.waitUntil("the global spare in the database", () ->
                ((SegmentDescriptor) program.databaseManager.deviceDatabase.getDevice(6).segmentArray.get(0))
                .status.equals("Global Spare"));
    }
}
