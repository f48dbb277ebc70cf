import static org.junit.Assert.*;

import java.awt.Container;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Device > Delete Member, RAID Group > Rebuild RAID Group and RAID Group > Delete RAID Group, in
 * that order, on the stand-in's mirrored group 0 (members on devices 1 and 3).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaidGroupMenuTest
{
    static StorageManagementUtility program;
    static DatabaseManager databaseManager;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        program = RunningProgram.start();
        databaseManager = program.databaseManager;
    }

    static String memberOrder(KTable table)
    {
        String order = "";
        for (int row = 0; row < table.getRowCount(); row++)
            order += RunningProgram.cell(table, row, "Member");
        return order;
    }

    @Test
    public void a_doubleClickOnTheMemberHeaderSortsByMemberBothWays() throws Exception
    {
        RunningProgram.click(program.menubar.deleteMemberMenuItem);
        Container dialog = (Container) RunningProgram.window("Delete RAID Group Member");
        KTable table = RunningProgram.find(dialog, KTable.class, null);
        String[] orders = new String[2];
        for (int click = 0; click < 2; click++)
        {
            RunningProgram.doubleClickHeader(table, "Member");
            orders[click] = memberOrder(table);
        }
        // Two members of one character each give a two-character string, and the second sort must
        // be the first one reversed.
        assertEquals(2, orders[0].length());
        assertEquals(new StringBuilder(orders[0]).reverse().toString(), orders[1]);
        RunningProgram.click(dialog, "Cancel");
        // The dialog must be gone before the next test opens it again.
        RunningProgram.waitUntil("the dialog closed", () -> !RunningProgram.showing("Delete RAID Group Member"));
    }

    @Test
    public void b_deleteMemberKeepsTheSelectionOnItsMemberAndReducesTheGroup() throws Exception
    {
        RunningProgram.click(program.menubar.deleteMemberMenuItem);
        Container dialog = (Container) RunningProgram.window("Delete RAID Group Member");
        KTable table = RunningProgram.find(dialog, KTable.class, null);
        RunningProgram.selectRow(table, "Member", "1");
        // a refresh of the RAID groups must leave the selection on the same member
        RunningProgram.onSwing(() -> databaseManager.raidGroupDatabase.notifyListeners());
        // The empty task on the Swing thread lets the work queued by the refresh run before the
        // selected row is read.
        RunningProgram.onSwing(() -> { });
        assertEquals("1", RunningProgram.cell(table, table.getSelectedRow(), "Member"));
        RunningProgram.click(dialog, "Delete");

        // Deleting a member leaves the mirror Reduced, with the deleted member's slot marked
        // Failed and the other still Online.
        RunningProgram.waitUntil("the member deleted", () -> RunningProgram.group(0).status.equals("Reduced"));
        assertEquals("Failed", RunningProgram.group(0).members.get(1).status);
        assertEquals("Online", RunningProgram.group(0).members.get(0).status);
        RunningProgram.waitUntil("the reduced group in the database", () ->
                databaseManager.raidGroupDatabase.get(0).status.equals("Reduced"));
        // the drive of the deleted member is read again, and its segment is free
        RunningProgram.waitUntil("the freed segment in the database", () -> ((SegmentDescriptor)
                databaseManager.deviceDatabase.getDevice(3).segmentArray.get(0)).status.equals("Available"));
    }

    @Test
    public void c_rebuildPutsTheReplacementSegmentInPlaceOfTheFailedMember() throws Exception
    {
        RunningProgram.waitUntil("Rebuild enabled", () -> program.menubar.rebuildRaidGroupMenuItem.isEnabled());
        RunningProgram.click(program.menubar.rebuildRaidGroupMenuItem);
        Container dialog = (Container) RunningProgram.window("Rebuild RAID Group");
        KTable members = RunningProgram.components(dialog, KTable.class).get(0);
        KTable segments = RunningProgram.components(dialog, KTable.class).get(1);
        // with no member and no segment selected, Rebuild sends nothing
        RunningProgram.onSwing(() -> {
            members.clearSelection();
            segments.clearSelection();
            RunningProgram.find(dialog, javax.swing.AbstractButton.class, "Rebuild").doClick();
        });
        assertEquals("Failed", RunningProgram.group(0).members.get(1).status);
        RunningProgram.selectRow(members, "Member", "1");
        // The replacement is chosen by target id 1, and its Device cell is kept to check where the
        // member went.
        RunningProgram.selectRow(segments, "Target ID", "1");
        String device = RunningProgram.cell(segments, segments.getSelectedRow(), "Device");
        RunningProgram.click(dialog, "Rebuild");
        RunningProgram.waitUntil("the rebuild", () -> RunningProgram.group(0).members.get(1).status.equals("Rebuilding"));
        RunningProgram.click(dialog, "Cancel");

        // The failed member now sits on the device of the chosen segment.
        assertEquals(Integer.parseInt(device), RunningProgram.group(0).members.get(1).device);
        // The rebuild must also appear as a task named Rebuild RAID Group in the program's task
        // list.
        RunningProgram.waitUntil("the rebuild task in the database", () -> {
            for (Object task : databaseManager.taskDatabase.getTaskList())
                if (((TaskDescriptor) task).operation.equals("Rebuild RAID Group"))
                    return true;
            return false;
        });
        RunningProgram.waitUntil("the group back Online", () ->
                databaseManager.raidGroupDatabase.get(0).status.equals("Online"));
        assertEquals("Online", RunningProgram.group(0).members.get(1).status);
    }

    @Test
    public void d_deleteRemovesTheGroupFromTheSystemAndTheController() throws Exception
    {
        // The group still has a target id other than -1, so the delete also has something to
        // remove on the controller side.
        assertTrue(RunningProgram.group(0).logicalTargetId != -1);
        RunningProgram.click(program.menubar.deleteRaidGroupMenuItem);
        Container dialog = (Container) RunningProgram.window("Delete RAID Group");
        RunningProgram.selectRow(RunningProgram.find(dialog, KTable.class, null), "RAID Group", "0");
        RunningProgram.click(dialog, "Delete");
        RunningProgram.answer("Delete RAID Group Verification", "Yes");

        RunningProgram.waitUntil("the group deleted", () -> RunningProgram.group(0).status.equals("Unused"));
        RunningProgram.waitUntil("the deleted group in the database", () ->
                databaseManager.raidGroupDatabase.get(0).status.equals("Unused"));
        // The program shows a pop-up while it removes deleted groups; the tree is checked only
        // after that pop-up has closed and waitCount is back to zero.
        RunningProgram.waitUntil("the removal pop-up closed", () ->
                !RunningProgram.showing("Removing deleted RAID Groups") && program.waitCount == 0);
        assertFalse(RunningProgram.treeTitles().contains("Volume A (RG0)"));
    }
}
