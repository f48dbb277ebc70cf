/*
 * Drives Create RAID Group and Create Legacy RAID Group through their menu items in the running
 * program, with the methods run in name order. Each test fills in a dialog, presses Create, waits
 * until the program has counted the reply, and closes the dialog. It then checks the group record
 * that RunningProgram.group returns and waits for that group to appear in the program's RAID group
 * database. Later tests depend on what earlier ones created, so the a_, b_, c_ prefixes set a
 * needed order.
 */
import static org.junit.Assert.*;

import java.awt.Container;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Create RAID Group and Create Legacy RAID Group, from their menu items: the dialogs send
 * CreateRaidGroup, the stand-in makes the group, the caller registers it with ScanPopUpBox, and
 * the group reaches the program's database.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreateRaidGroupTest
{
    /**
     * One program is shared by all three tests, so each test starts from the groups and device
     * space the previous tests left.
     */
    static StorageManagementUtility program;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        // Started once before any test runs.
        program = RunningProgram.start();
    }

    // Runs first: the confirmation shows only while bootable segments are left.
    @Test
    public void a_createsAMirroredGroupWithItsLabelAndRegistersIt() throws Exception
    {
        RunningProgram.click(program.menubar.createRaidGroupMenuItem);
        // Bootable segments exist, so the program first warns that they may be used up.
        RunningProgram.answer("RAID Group Creation Verification", "Yes");
        Container dialog = (Container) RunningProgram.window("Create RAID Group");
        // Selecting Mirrored fires the dialog's configuration listener, which leaves the capacity
        // box enabled and refreshes the table.
        RunningProgram.onSwing(() -> {
            RunningProgram.find(dialog, JComboBox.class, null).setSelectedItem("Mirrored");
        });
        // The parameters panel holds label, configuration box, label and capacity box in that
        // order, so child 3 is the capacity box.
        JComboBox capacity = (JComboBox) RunningProgram.find(dialog, JComboBox.class, null).getParent()
                                                       .getComponent(3);
        RunningProgram.onSwing(() -> capacity.setSelectedItem("10 GB"));
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), "0:1", "1:1");
        RunningProgram.click(dialog, "Create");
        RunningProgram.click((Container) RunningProgram.window("Enter RAID Group Label"), "Continue");
        // Close only once the program has counted the group from the reply
        RunningProgram.waitUntil("the reply", () -> program.createdRaidGroupCount > 0);
        RunningProgram.click(dialog, "Close");

        // The dialog numbers a new group with the next free number, expected to be 1 in a fresh
        // run.
        ControllerStandIn.Group made = RunningProgram.group(1);
        assertEquals("Mirrored", made.configuration);
        assertEquals("Volume B", made.label);
        assertEquals("New", made.format);
        assertEquals(2, made.members.size());
        // 10 * 2097152 blocks, the "10 GB" entry picked in the capacity box.
        assertEquals(20971520, made.members.get(0).blocks);
        assertEquals(1, made.members.get(0).device);
        assertEquals(3, made.members.get(1).device);
        // the scan that follows the dialog registers the group with the system
        RunningProgram.waitUntil("the scan", () -> made.logicalTargetId != -1);
        // Waits for the loaded record to carry the same logical target id that the scan gave the
        // created group.
        RunningProgram.waitUntil("the group in the database",
                () -> program.databaseManager.raidGroupDatabase.get(1).logicalTargetId == made.logicalTargetId);
        RaidGroupDescriptor loaded = program.databaseManager.raidGroupDatabase.get(1);
        assertEquals("Volume B", loaded.label);
        assertEquals("Online", loaded.status);
        // The count is back at zero after registration, so the next test's wait on a count above
        // zero reflects its own reply.
        assertEquals(0, program.createdRaidGroupCount);
    }

    @Test
    public void b_createsAConcatenatedGroupWithTheCapacitiesGivenPerMember() throws Exception
    {
        RunningProgram.click(program.menubar.createRaidGroupMenuItem);
        RunningProgram.answer("RAID Group Creation Verification", "Yes");
        Container dialog = (Container) RunningProgram.window("Create RAID Group");
        RunningProgram.onSwing(() -> {
            // Concatenated disables the capacity box, and Create then asks for one capacity per
            // member in a separate window.
            RunningProgram.find(dialog, JComboBox.class, null).setSelectedItem("Concatenated");
        });
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), "0:1", "1:1");
        RunningProgram.click(dialog, "Create");
        Container capacities = (Container) RunningProgram.window("Concatenated RAID Group Capacity");
        java.util.List<JComboBox> members = RunningProgram.components(capacities, JComboBox.class);
        // a letter other than G or B typed into a capacity is dropped
        java.awt.Component editor = members.get(0).getEditor().getEditorComponent();
        String before = members.get(0).getEditor().getItem().toString();
        // A key-typed event for 'x' is sent straight to the first member's editor. The text must
        // be unchanged afterwards.
        RunningProgram.onSwing(() -> editor.dispatchEvent(new java.awt.event.KeyEvent(editor,
                java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                java.awt.event.KeyEvent.VK_UNDEFINED, 'x')));
        assertEquals(before, members.get(0).getEditor().getItem().toString());
        RunningProgram.onSwing(() -> {
            members.get(0).setSelectedItem("10 GB");
            members.get(1).setSelectedItem("HALF");
        });
        RunningProgram.click(capacities, "Create");
        RunningProgram.click((Container) RunningProgram.window("Enter RAID Group Label"), "Continue");
        RunningProgram.waitUntil("the reply", () -> program.createdRaidGroupCount > 0);
        RunningProgram.click(dialog, "Close");

        ControllerStandIn.Group made = RunningProgram.group(3);
        assertEquals("Concatenated", made.configuration);
        assertEquals(20971520, made.members.get(0).blocks);
        // half of what the mirrored group left on device 3
        assertEquals((167772160 - 41943040 - 20971520) / 2, made.members.get(1).blocks);
        RunningProgram.waitUntil("the group in the database",
                () -> program.databaseManager.raidGroupDatabase.get(3).logicalTargetId == made.logicalTargetId
                      && made.logicalTargetId != -1);
    }

    @Test
    public void c_createsAStripedLegacyGroupOnTwoBootableSegments() throws Exception
    {
        // Unlike Create RAID Group, no confirmation is answered before this dialog appears.
        RunningProgram.click(program.menubar.createLegacyRaidGroupMenuItem);
        Container dialog = (Container) RunningProgram.window("Create Legacy RAID Group");
        JComboBox number = RunningProgram.find(dialog, JComboBox.class, null);
        // The legacy panel holds label, number box, label and configuration box, so child 3 is the
        // configuration box.
        JComboBox configuration = (JComboBox) number.getParent().getComponent(3);
        RunningProgram.onSwing(() -> configuration.setSelectedItem("Striped"));
        // Read before Create, because a successful reply removes this number from the box.
        String legacyNumber = (String) number.getSelectedItem();
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), "2:0", "3:0");
        RunningProgram.click(dialog, "Create");
        int created = Integer.parseInt(legacyNumber);
        RunningProgram.waitUntil("the reply", () -> program.createdRaidGroupCount > 0);
        RunningProgram.click(dialog, "Close");

        ControllerStandIn.Group made = RunningProgram.group(created);
        assertEquals("Old", made.format);
        assertEquals("Striped", made.configuration);
        // 120 * 2097152 blocks. Every legacy member gets the smallest capacity among the selected
        // segments.
        assertEquals(251658240, made.members.get(0).blocks);
        // Legacy members are LBN 0 segments, so each member starts at block 0.
        assertEquals(0, made.members.get(1).plbn);
        RunningProgram.waitUntil("the legacy group in the database", () ->
                program.databaseManager.raidGroupDatabase.get(created).metadataFormat.equals("Old")
                && program.databaseManager.raidGroupDatabase.get(created).logicalTargetId != -1);
    }
}
