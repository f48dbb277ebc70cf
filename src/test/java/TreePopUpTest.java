/*
 * Drives the running program through its tree and right-click pop-ups, then waits for each change
 * to show in the program and in the controller model. The tests share one program started once and
 * run in name order, because each relies on what the one before left. Test b creates group 1 and e
 * deletes it, c creates legacy group 3 and f deletes it, and d and f fail drives before
 * rebuilding. Every check polls with waitUntil rather than asserting at once.
 */
import static org.junit.Assert.*;

import java.awt.Container;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tree: a click on a group highlights it in the grid; the right-click pop-ups create groups on
 * a controller, and rebuild, delete and convert a group.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TreePopUpTest
{
    /**
     * Shared by all tests and set once in startProgram, so state carries over from one test to the
     * next.
     */
    static StorageManagementUtility program;
    static DatabaseManager databaseManager;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        program = RunningProgram.start();
        databaseManager = program.databaseManager;
    }

    @Test
    public void a_clickingAGroupHighlightsItInTheGridAndTheControllerClearsIt() throws Exception
    {
        // The highlight is read from raidGroupInFocus: 0 after RG0 is clicked, and -1 once the
        // controller row is clicked.
        RunningProgram.clickTree("Volume A (RG0)", false);
        RunningProgram.waitUntil("the highlight", () -> program.deviceChannelPanel.raidGroupInFocus == 0);
        RunningProgram.clickTree("Controller 0 - SATA RAID 4-Port", false);
        RunningProgram.waitUntil("no highlight", () -> program.deviceChannelPanel.raidGroupInFocus == -1);
    }

    @Test
    public void b_controllerPopUpCreatesAGroupAndRegistersIt() throws Exception
    {
        RunningProgram.clickTree("Controller 0 - SATA RAID 4-Port", true);
        RunningProgram.clickPopup("Create RAID Group");
        // The verification question comes before the creation dialog opens, so it is answered
        // first.
        RunningProgram.answer("RAID Group Creation Verification", "Yes");
        Container dialog = (Container) RunningProgram.window("Create RAID Group");
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), "0:1");
        RunningProgram.click(dialog, "Create");
        // A new-format group asks for a label after Create; the legacy creation in c has no such
        // step.
        RunningProgram.click((Container) RunningProgram.window("Enter RAID Group Label"), "Continue");
        RunningProgram.waitUntil("the new group", () -> RunningProgram.group(1).status.equals("Online"));
        RunningProgram.click(dialog, "Close");
        assertEquals("Contiguous", RunningProgram.group(1).configuration);
        // The tree entry is looked for only after the logical target ID has left -1.
        RunningProgram.waitUntil("the scan", () -> RunningProgram.group(1).logicalTargetId != -1);
        RunningProgram.waitUntil("the group in the tree", () -> RunningProgram.treeTitles().contains("Volume B (RG1)"));
    }

    @Test
    public void c_controllerPopUpCreatesALegacyGroup() throws Exception
    {
        RunningProgram.clickTree("Controller 0 - SATA RAID 4-Port", true);
        RunningProgram.clickPopup("Create Legacy RAID Group");
        Container dialog = (Container) RunningProgram.window("Create Legacy RAID Group");
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), "2:0");
        RunningProgram.click(dialog, "Create");
        // The new legacy group is expected in slot 3, because slot 2 already holds the legacy
        // group that f uses.
        RunningProgram.waitUntil("the legacy group", () -> RunningProgram.group(3).status.equals("Online"));
        RunningProgram.click(dialog, "Close");
        RunningProgram.waitUntil("the scan", () -> RunningProgram.group(3).logicalTargetId != -1);
        RunningProgram.waitUntil("the group in the tree", () -> RunningProgram.treeTitles().contains("Legacy RG 3"));
    }

    @Test
    public void d_groupPopUpRebuildsAReducedGroup() throws Exception
    {
        // Failing drive 3 must leave group 0 Reduced, the state a rebuild needs. The wait reads
        // the program's database, so the pop-up is opened only after the program has the new
        // status.
        RunningProgram.standIn.command("fail 3");
        RunningProgram.waitUntil("the reduced group", () ->
                databaseManager.raidGroupDatabase.get(0).status.equals("Reduced"));
        RunningProgram.clickTree("Volume A (RG0)", true);
        RunningProgram.clickPopup("Rebuild RAID Group");
        Container dialog = (Container) RunningProgram.window("Rebuild RAID Group");
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), "2:1");
        RunningProgram.click(dialog, "Rebuild");
        // Member 1 moving to device 5 shows that the replacement took its place; the group returns
        // to Online only once the rebuild finishes.
        RunningProgram.waitUntil("the rebuild", () -> RunningProgram.group(0).members.get(1).device == 5);
        RunningProgram.waitUntil("the group back Online", () ->
                databaseManager.raidGroupDatabase.get(0).status.equals("Online"));
    }

    @Test
    public void e_groupPopUpDeletesTheGroupAndClosesItsRemovalPopUp() throws Exception
    {
        RunningProgram.clickTree("Volume B (RG1)", true);
        RunningProgram.clickPopup("Delete RAID Group");
        RunningProgram.answer("Delete RAID Group Verification", "Yes");
        RunningProgram.waitUntil("the group deleted", () -> RunningProgram.group(1).status.equals("Unused"));
        // Both conditions are checked in one wait, so the test can't pass while either the removal
        // pop-up or a raised waitCount is still there.
        RunningProgram.waitUntil("the removal pop-up closed and the cursor back", () ->
                !RunningProgram.showing("Removing deleted RAID Groups") && program.waitCount == 0);
        RunningProgram.waitUntil("the group gone from the tree", () ->
                !RunningProgram.treeTitles().contains("Volume B (RG1)"));
    }

    @Test
    public void f_legacyPopUpRebuildsConvertsAndDeletes() throws Exception
    {
        // Drive 0 holds a member of legacy group 2, and this failure must leave that group
        // Reduced.
        RunningProgram.standIn.command("fail 0");
        RunningProgram.waitUntil("the reduced legacy group", () ->
                databaseManager.raidGroupDatabase.get(2).status.equals("Reduced"));
        RunningProgram.clickTree("Legacy RG 2", true);
        RunningProgram.clickPopup("Rebuild Legacy RAID Group");
        Container dialog = (Container) RunningProgram.window("Rebuild Legacy RAID Group");
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), "3:0");
        RunningProgram.click(dialog, "Rebuild");
        RunningProgram.waitUntil("the rebuild", () -> RunningProgram.group(2).members.get(0).device == 6);
        RunningProgram.waitUntil("the group back Online", () ->
                databaseManager.raidGroupDatabase.get(2).status.equals("Online"));

        // The converted group keeps slot 2 but appears under a new-format title, and the
        // conversion asks for a label as a creation does.
        RunningProgram.clickTree("Legacy RG 2", true);
        RunningProgram.clickPopup("Convert Legacy RAID Group");
        RunningProgram.answer("Convert Legacy RAID Group Verification", "Yes");
        RunningProgram.click((Container) RunningProgram.window("Enter RAID Group Label"), "Continue");
        RunningProgram.waitUntil("the conversion", () -> RunningProgram.group(2).format.equals("New"));
        RunningProgram.waitUntil("the converted group in the tree",
                () -> RunningProgram.treeTitles().contains("Volume C (RG2)"));

        // Removes the legacy group that c created, so the run ends with that group Unused and gone
        // from the tree.
        RunningProgram.clickTree("Legacy RG 3", true);
        RunningProgram.clickPopup("Delete Legacy RAID Group");
        RunningProgram.answer("Delete Legacy RAID Group Verification", "Yes");
        RunningProgram.waitUntil("the legacy group deleted", () -> RunningProgram.group(3).status.equals("Unused"));
        RunningProgram.waitUntil("the group gone from the tree", () ->
                !RunningProgram.treeTitles().contains("Legacy RG 3") && program.waitCount == 0);
    }
}
