import static org.junit.Assert.*;

import java.awt.Container;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Legacy Support > Rebuild, Convert and Delete Legacy RAID Group, on the stand-in's legacy group 2
 * (mirrored on devices 0 and 2) and on one made for the delete.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LegacyRaidGroupMenuTest
{
    static StorageManagementUtility program;
    static DatabaseManager databaseManager;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        program = RunningProgram.start();
        databaseManager = program.databaseManager;
    }

    @Test
    public void a_rebuildsTheFailedMemberOntoABootableSegment() throws Exception
    {
        assertEquals("Device 2 failed", RunningProgram.standIn.command("fail 2"));
        RunningProgram.waitUntil("Rebuild Legacy enabled",
                () -> program.menubar.rebuildLegacyRaidGroupMenuItem.isEnabled());
        RunningProgram.click(program.menubar.rebuildLegacyRaidGroupMenuItem);
        Container dialog = (Container) RunningProgram.window("Rebuild Legacy RAID Group");
        RunningProgram.selectRow(RunningProgram.components(dialog, KTable.class).get(0), "RAID Group", "2");
        // Segment 2:0 sits on device 4, the device the rebuilt member must move to.
        RunningProgram.selectSegments(RunningProgram.components(dialog, KTable.class).get(1), "2:0");
        RunningProgram.click(dialog, "Rebuild");
        RunningProgram.waitUntil("the rebuild", () -> RunningProgram.group(2).members.get(1).device == 4);
        RunningProgram.click(dialog, "Cancel");
        // Rebuilding keeps the legacy format; only the conversion in the next test changes it.
        RunningProgram.waitUntil("the group back Online", () ->
                databaseManager.raidGroupDatabase.get(2).status.equals("Online"));
        assertEquals("Old", RunningProgram.group(2).format);
    }

    @Test
    public void b_convertsTheLegacyGroupWithTheLabelGiven() throws Exception
    {
        RunningProgram.click(program.menubar.convertLegacyRaidGroupMenuItem);
        Container dialog = (Container) RunningProgram.window("Convert Legacy RAID Group");
        RunningProgram.selectRow(RunningProgram.find(dialog, KTable.class, null), "RAID Group", "2");
        RunningProgram.click(dialog, "Convert");
        RunningProgram.answer("Convert Legacy RAID Group Verification", "Yes");
        // Continue is clicked without typing, so the group keeps whatever label the dialog offers,
        // which the assertion expects to be Volume C.
        RunningProgram.click((Container) RunningProgram.window("Enter RAID Group Label"), "Continue");
        RunningProgram.waitUntil("the conversion", () -> RunningProgram.group(2).format.equals("New"));
        assertEquals("Volume C", RunningProgram.group(2).label);
        RunningProgram.waitUntil("the converted group in the tree",
                () -> RunningProgram.treeTitles().contains("Volume C (RG2)"));
    }

    @Test
    public void c_deletesALegacyGroup() throws Exception
    {
        RunningProgram.click(program.menubar.createLegacyRaidGroupMenuItem);
        Container create = (Container) RunningProgram.window("Create Legacy RAID Group");
        // A legacy group on segment 3:0 is made only so there is one to delete; it becomes group
        // 1.
        RunningProgram.selectSegments(RunningProgram.find(create, KTable.class, null), "3:0");
        RunningProgram.click(create, "Create");
        RunningProgram.waitUntil("the legacy group", () -> RunningProgram.group(1).status.equals("Online"));
        RunningProgram.click(create, "Close");
        RunningProgram.waitUntil("Delete Legacy enabled",
                () -> program.menubar.deleteLegacyRaidGroupMenuItem.isEnabled());

        RunningProgram.click(program.menubar.deleteLegacyRaidGroupMenuItem);
        Container dialog = (Container) RunningProgram.window("Delete Legacy RAID Group");
        RunningProgram.selectRow(RunningProgram.find(dialog, KTable.class, null), "RAID Group", "1");
        RunningProgram.click(dialog, "Delete");
        RunningProgram.answer("Delete RAID Group Verification", "Yes");
        RunningProgram.waitUntil("the group deleted", () -> RunningProgram.group(1).status.equals("Unused"));
        RunningProgram.waitUntil("the deleted group in the database", () ->
                databaseManager.raidGroupDatabase.get(1).status.equals("Unused")
                && !RunningProgram.treeTitles().contains("Legacy RG 1"));
    }
}
