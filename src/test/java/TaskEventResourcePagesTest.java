/*
 * Drives the Task Summary page through its Task menu and pop-up, and then the Event Log and
 * Resource Information pages. The last test switches to controller 1 and checks the reload. Tests
 * run in name order and build on one another: a opens Task Summary, and b to d find the same
 * window by title. Those tests act on the Verify RAID Group task, which they check both in the
 * controller model and in the table. Changes to the controller model are made holding the lock on
 * RunningProgram.standIn, and update counters are raised so the program picks them up. The event
 * test reuses the helpers of SummaryPagesTest.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Window > Task Manager with its Task menu and pop-up, Window > Event Log, and Window > Resources;
 * then a switch to the other controller reloads what the pages and the status bar show.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskEventResourcePagesTest
{
    static StorageManagementUtility program;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        program = RunningProgram.start();
    }

    /**
     * Task 0 of the controller model is the Verify RAID Group task; fields read from it show the
     * controller's side, while table cells show the program's.
     */
    static ControllerStandIn.Task verify()
    {
        return RunningProgram.model().tasks.get(0);
    }

    static KTable table(Window page)
    {
        return RunningProgram.find((Container) page, KTable.class, null);
    }

    static int row(KTable table, String column, String value)
    {
        // Gives -1 when no row holds the value, as indexOf does.
        return RunningProgram.column(table, column).indexOf(value);
    }

    /** Selects the Verify task's row and uses a Task menu item on it. */
    static void taskMenu(Window page, String item) throws Exception
    {
        RunningProgram.selectRow(table(page), "Operation", "Verify RAID Group");
        RunningProgram.click(RunningProgram.menuItem(page, item));
    }

    /**
     * Returns "" when the task's row is gone, so a status wait keeps polling instead of failing on
     * row -1.
     */
    static String shownStatus(Window page)
    {
        int row = row(table(page), "Operation", "Verify RAID Group");
        return row == -1 ? "" : RunningProgram.cell(table(page), row, "Status");
    }

    @Test
    public void a_taskManagerShowsTheActiveTasksProgressAndRemainingTime() throws Exception
    {
        RunningProgram.click(program.menubar.taskManagerMenuItem);
        Window page = RunningProgram.window("Task Summary");
        RunningProgram.waitUntil("two tasks", () -> table(page).getRowCount() == 2);
        RunningProgram.waitUntil("the progress and remaining time", () -> {
            int row = row(table(page), "Operation", "Verify RAID Group");
            // Progress looks like "42 %" and remaining time like "01:05:09".
            return RunningProgram.cell(table(page), row, "Progress").matches("\\d+ %")
                   && RunningProgram.cell(table(page), row, "Remaining").matches("\\d\\d:\\d\\d:\\d\\d");
        });
        assertEquals(" Task Count: 2", RunningProgram.labelText((Container) page, " Task Count"));
    }

    @Test
    public void b_modifyChangesTheTasksPriority() throws Exception
    {
        Window page = RunningProgram.window("Task Summary");
        // a priority the list doesn't hold still lets the dialog open, on its last item
        synchronized (RunningProgram.standIn)
        {
            // The task's and the model's update counters are raised along with the change, so the
            // program reloads the task and shows 12 before the dialog opens.
            verify().priority = "12";
            verify().updateCount++;
            RunningProgram.model().taskCount++;
        }
        RunningProgram.waitUntil("priority 12 shown", () -> RunningProgram.cell(table(page),
                row(table(page), "Operation", "Verify RAID Group"), "Priority").equals("12"));
        taskMenu(page, "Modify...");
        Container box = (Container) RunningProgram.window("Modify Task Parameters");
        JComboBox priority = RunningProgram.find(box, JComboBox.class, null);
        RunningProgram.onSwing(() -> priority.setSelectedItem("9"));
        RunningProgram.click(box, "OK");
        // The new priority is checked in the controller model first and then in the table.
        RunningProgram.waitUntil("the new priority", () -> verify().priority.equals("9"));
        RunningProgram.waitUntil("the priority shown", () -> RunningProgram.cell(table(page),
                row(table(page), "Operation", "Verify RAID Group"), "Priority").equals("9"));
    }

    @Test
    public void c_suspendFromThePopUpAndResumeFromTheMenu() throws Exception
    {
        Window page = RunningProgram.window("Task Summary");
        KTable table = table(page);
        int row = row(table, "Operation", "Verify RAID Group");
        // a right click on a row outside the selection makes it the only one selected
        RunningProgram.onSwing(() -> {
            // 1 - row picks the other of the two rows: with row 0 it selects row 1, and with row 1
            // it selects row 0; this relies on exactly two tasks.
            table.setRowSelectionInterval(1 - row, 1 - row);
            java.awt.Rectangle cell = table.getCellRect(row, 0, true);
            // The release lands 3 pixels inside the task's first cell and is flagged as a popup
            // trigger.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_MASK, cell.x + 3, cell.y + 3, 1, true));
        });
        assertArrayEquals(new int[] {row}, table.getSelectedRows());
        RunningProgram.clickPopup("Suspend...");
        RunningProgram.waitUntil("the task suspended", () -> verify().status.equals("Suspended"));
        RunningProgram.waitUntil("Suspended shown", () -> shownStatus(page).equals("Suspended"));

        taskMenu(page, "Resume...");
        RunningProgram.waitUntil("the task resumed", () -> verify().status.equals("Active"));
        RunningProgram.waitUntil("Active shown", () -> shownStatus(page).equals("Active"));
    }

    @Test
    public void d_cancelAndThenDeleteTheTask() throws Exception
    {
        Window page = RunningProgram.window("Task Summary");
        taskMenu(page, "Cancel...");
        RunningProgram.answer("Cancel Task Verification", "Yes");
        RunningProgram.waitUntil("the task canceled", () -> verify().status.equals("Canceled"));
        RunningProgram.waitUntil("Canceled shown", () -> shownStatus(page).equals("Canceled"));

        taskMenu(page, "Delete...");
        RunningProgram.answer("Delete Task Verification", "Yes");
        // A deleted task stays in the controller model with status Unused, while the page drops
        // it, going from two rows to one.
        RunningProgram.waitUntil("the task deleted", () -> verify().status.equals("Unused"));
        RunningProgram.waitUntil("the task gone from the page", () -> table(page).getRowCount() == 1);
    }

    @Test
    public void e_eventLogShowsControllerAndApplicationEventsSortsAndKeepsItsColumns() throws Exception
    {
        RunningProgram.click(program.menubar.eventLogMenuItem);
        Window page = RunningProgram.window("Event Log");
        List<String> messages = RunningProgram.column(table(page), "EventMessage");
        assertTrue(messages.toString(), messages.contains("Controller 0 started"));
        assertTrue(messages.toString(), messages.contains("Database initialized.."));

        RunningProgram.doubleClickHeader(table(page), "EventMessage");
        List<String> first = RunningProgram.column(table(page), "EventMessage");
        RunningProgram.doubleClickHeader(table(page), "EventMessage");
        List<String> second = RunningProgram.column(table(page), "EventMessage");
        // The first header click may sort in either direction, so only being sorted is required;
        // the second click must give its exact reverse.
        assertTrue(first.toString(), SummaryPagesTest.sorted(first, false) || SummaryPagesTest.sorted(first, true));
        Collections.reverse(second);
        assertEquals(first, second);

        SummaryPagesTest.removeField(page, "EventType");
        Window again = SummaryPagesTest.reopen(page, program.menubar.eventLogMenuItem, "Event Log");
        // After EventType is removed, the reopened log shows the four remaining columns in this
        // order.
        assertEquals(java.util.Arrays.asList("EventDate", "EventTime", "EventLevel", "EventMessage"),
                     RunningProgram.shownColumns(table(again)));
        RunningProgram.click(RunningProgram.menuItem(again, "Exit"));
    }

    @Test
    public void f_resourcesShowsCurrentAndMaximumAndFollowsTheController() throws Exception
    {
        RunningProgram.onSwing(() -> {
            // The option is switched on and the menu bar rebuilt on the Swing thread before the
            // Resources item is clicked.
            program.resourceInfoOption = true;
            program.menubar.updateMenuBar();
        });
        RunningProgram.click(program.menubar.resourceInfoMenuItem);
        Window page = RunningProgram.window("Resource Information");
        KTable table = table(page);
        // Rows 0 and 3 are both awaited, so the page holds the maximum and the current values
        // before the cells are read.
        RunningProgram.waitUntil("both value sets", () -> RunningProgram.cell(table, 0, "Maximum").equals("64")
                && RunningProgram.cell(table, 3, "Current").equals("7"));
        assertEquals("DSRB", RunningProgram.cell(table, 0, "Resource"));
        assertEquals("8", RunningProgram.cell(table, 4, "Maximum"));
        assertEquals("2", RunningProgram.cell(table, 4, "Current"));

        // while suspended the page keeps its values; resumed, it takes the controller's again
        RunningProgram.click(RunningProgram.menuItem(page, "Suspend"));
        RunningProgram.waitUntil("Suspended", () -> RunningProgram.labelText((Container) page, " Suspended") != null);
        synchronized (RunningProgram.standIn)
        {
            RunningProgram.model().resources.put("DSRB", "99");
        }
        // A fixed five-second pause gives the page time to take the new value; still reading 64
        // afterwards shows that the suspended page kept its values.
        Thread.sleep(5000);
        assertEquals("64", RunningProgram.cell(table, 0, "Maximum"));
        RunningProgram.click(RunningProgram.menuItem(page, "Resume"));
        // After Resume the page must take the controller's changed value of 99.
        RunningProgram.waitUntil("the new value", () -> RunningProgram.cell(table, 0, "Maximum").equals("99"));
        assertNotNull(RunningProgram.labelText((Container) page, " Active"));
        RunningProgram.click(RunningProgram.menuItem(page, "Exit"));
    }

    @Test
    public void g_switchingControllerReloadsTheTasksAndTheStatusBar() throws Exception
    {
        // Width of the drive panel while controller 0, with its four ports, is loaded.
        int fourPortsWide = program.deviceChannelPanel.getPreferredSize().width;
        // the switch first empties every database, tasks included
        RunningProgram.onSwing(() -> program.databaseManager.nukeDatabase());
        assertEquals(0, program.databaseManager.taskDatabase.getTaskList().size());
        // Selecting controller 1 in the tree starts the reload into the emptied databases.
        RunningProgram.clickTree("Controller 1 - SATA RAID 2-Port", false);
        // The reload counts as done when state is back at 3, controller 1 is current, and group 0
        // is Striped, which controller 0's group 0 is not.
        RunningProgram.waitUntil("the other controller loaded", () ->
                program.databaseManager.state == 3 && program.databaseManager.getNexusController() == 1
                && program.databaseManager.raidGroupDatabase.get(0).configuration.equals("Striped"));
        RunningProgram.waitUntil("the status bar", () ->
                program.subsystemStatusLabel.getText().equals(" Controller: SATA RAID 2-Port"));
        // the drive panel takes the two channels' width, so it scrolls no further
        RunningProgram.waitUntil("the narrower drive panel", () ->
                program.deviceChannelPanel.getPreferredSize().width < fourPortsWide);
    }
}
