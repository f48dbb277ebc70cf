/*
 * Exercises the Device, RAID Group and Segment Summary pages and the Delete RAID Group dialog
 * through shared helpers. sortBy and removeField drive the Options dialogs, reopen closes a page
 * and opens it again, and sorted checks an order as text. Each layout test changes the sort or
 * columns, reopens the page, and expects the new window to show the same layout. That layout comes
 * from the user preferences under /Sam, which some tests also write before opening a page. The
 * helpers are static and are reused by TaskEventResourcePagesTest.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Device, RAID Group and Segment Summary: their lists, Sorting..., Fields..., header sorting, and
 * the layout saved and shown again on the next open; and the RAID group table of the delete dialog.
 */
public class SummaryPagesTest
{
    static StorageManagementUtility program;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        program = RunningProgram.start();
    }

    /**
     * The first KTable found in the page is taken as its table.
     */
    static KTable table(Window page)
    {
        return RunningProgram.find((Container) page, KTable.class, null);
    }

    /** Options > Sorting...: the first key, in the given direction. */
    static List<String> sortBy(Window page, String field, boolean ascending) throws Exception
    {
        // Opens Sort from the page's Options menu and copies the first key's items, in order,
        // before choosing, so callers can check what fields are offered.
        RunningProgram.click(RunningProgram.menuItem(page, "Sorting..."));
        Container sort = (Container) RunningProgram.window("Sort");
        JComboBox first = RunningProgram.find(sort, JComboBox.class, null);
        List<String> offered = new ArrayList<String>();
        for (int item = 0; item < first.getItemCount(); item++)
            offered.add(String.valueOf(first.getItemAt(item)));
        RunningProgram.onSwing(() -> first.setSelectedItem(field));
        // OK is pressed only after the chosen direction button reads selected.
        RunningProgram.click(sort, ascending ? "Ascending" : "Descending");
        RunningProgram.waitUntil("the direction", () ->
                RunningProgram.find(sort, JRadioButton.class, ascending ? "Ascending" : "Descending").isSelected());
        RunningProgram.click(sort, "OK");
        // Waiting for Sort to close returns the caller to the page with the dialog gone.
        RunningProgram.waitUntil("the sort dialog closed", () -> !RunningProgram.showing("Sort"));
        return offered;
    }

    /** Options > Fields...: removes one shown column. */
    static void removeField(Window page, String field) throws Exception
    {
        RunningProgram.click(RunningProgram.menuItem(page, "Fields..."));
        Container fields = (Container) RunningProgram.window("Fields");
        // Index 1 is the list of shown fields and index 0 the available ones, the same split the
        // Fields test uses.
        JList shown = RunningProgram.components(fields, JList.class).get(1);
        RunningProgram.onSwing(() -> {
            // Items are trimmed before comparing, so padded names still match; with several
            // matches the last stays selected, and with none no selection is set here.
            for (int index = 0; index < shown.getModel().getSize(); index++)
                if (String.valueOf(shown.getModel().getElementAt(index)).trim().equals(field))
                    shown.setSelectedIndex(index);
        });
        RunningProgram.click(fields, "Remove");
        RunningProgram.click(fields, "OK");
        RunningProgram.waitUntil("the fields dialog closed", () -> !RunningProgram.showing("Fields"));
    }

    static Window reopen(Window page, javax.swing.JMenuItem menuItem, String title) throws Exception
    {
        // Exit closes the page, and the wait makes sure it is gone before the menu item opens a
        // fresh window, so the window returned is the new one.
        RunningProgram.click(RunningProgram.menuItem(page, "Exit"));
        RunningProgram.waitUntil(title + " closed", () -> !page.isShowing());
        RunningProgram.click(menuItem);
        return RunningProgram.window(title);
    }

    /** A right click below the last row, where no row is hit, selects nothing. */
    static void rightClickBelowTheRows(KTable table) throws Exception
    {
        // The y of rowCount × rowHeight + 5 lies 5 pixels past the last row: with 8 rows of height
        // 16 it is 133, which no row covers; the release is flagged as a popup trigger.
        RunningProgram.onSwing(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), InputEvent.BUTTON3_MASK, 5,
                table.getRowCount() * table.getRowHeight() + 5, 1, true)));
        assertEquals(0, table.getSelectedRowCount());
    }

    /**
     * Compares values with a copy sorted in String order, reversed for descending; because it
     * sorts as text, "10" counts as coming before "9", and an empty or one-item list always
     * passes.
     */
    static boolean sorted(List<String> values, boolean ascending)
    {
        List<String> expected = new ArrayList<String>(values);
        Collections.sort(expected);
        if (!ascending)
            Collections.reverse(expected);
        return expected.equals(values);
    }

    @Test
    public void deviceSummaryListsTheDrivesAndKeepsItsSortAndColumns() throws Exception
    {
        // a saved sort key that names no field gives way to the default one
        java.util.prefs.Preferences.userRoot().node("/Sam/Device Summary").put("Table Sort Field0", "Slot");
        RunningProgram.click(program.menubar.deviceSummaryMenuItem);
        Window page = RunningProgram.window("Device Summary");
        // All eight slots appear as rows, the empty one included.
        RunningProgram.waitUntil("the drives", () -> table(page).getRowCount() == 8);
        rightClickBelowTheRows(table(page));
        assertEquals(" Device Count: 8", RunningProgram.labelText((Container) page, " Device Count"));
        assertTrue(RunningProgram.column(table(page), "Model").contains("SATA120"));

        // Descending by serial number, read back after the page is reopened.
        sortBy(page, "Serial Number", false);
        RunningProgram.waitUntil("the sort", () -> sorted(RunningProgram.column(table(page), "Serial Number"), false));
        removeField(page, "Version");
        assertFalse(RunningProgram.shownColumns(table(page)).contains("Version"));

        // The reopened page must show both the removed Version column and the descending order,
        // taken from what the first page kept.
        Window again = reopen(page, program.menubar.deviceSummaryMenuItem, "Device Summary");
        RunningProgram.waitUntil("the drives", () -> table(again).getRowCount() == 8);
        assertFalse(RunningProgram.shownColumns(table(again)).contains("Version"));
        assertTrue(sorted(RunningProgram.column(table(again), "Serial Number"), false));
        RunningProgram.click(RunningProgram.menuItem(again, "Exit"));
    }

    @Test
    public void raidGroupSummarySortsByAHeaderAndKeepsIt() throws Exception
    {
        // As in the device test, a sort key is written into this page's preferences before it
        // opens.
        java.util.prefs.Preferences.userRoot().node("/Sam/RAID Group Summary").put("Table Sort Field0", "Volume");
        RunningProgram.click(program.menubar.raidGroupSummaryMenuItem);
        Window page = RunningProgram.window("RAID Group Summary");
        RunningProgram.waitUntil("the groups", () -> table(page).getRowCount() == 2);
        rightClickBelowTheRows(table(page));
        assertEquals(" RAID Group Count: 2", RunningProgram.labelText((Container) page, " RAID Group Count"));
        // Sorting by Status first means that the first RAID Group click sets an order by that
        // column and the second click reverses it, which the reversed comparison below checks.
        RunningProgram.doubleClickHeader(table(page), "Status");
        RunningProgram.doubleClickHeader(table(page), "RAID Group");
        List<String> first = RunningProgram.column(table(page), "RAID Group");
        RunningProgram.doubleClickHeader(table(page), "RAID Group");
        List<String> second = RunningProgram.column(table(page), "RAID Group");
        Collections.reverse(second);
        assertEquals(first, second);
        removeField(page, "Capacity");

        Window again = reopen(page, program.menubar.raidGroupSummaryMenuItem, "RAID Group Summary");
        RunningProgram.waitUntil("the groups", () -> table(again).getRowCount() == 2);
        // second is turned back into the last order shown, which the reopened page must repeat.
        Collections.reverse(second);
        assertEquals(second, RunningProgram.column(table(again), "RAID Group"));
        assertFalse(RunningProgram.shownColumns(table(again)).contains("Capacity"));
        RunningProgram.click(RunningProgram.menuItem(again, "Exit"));
    }

    @Test
    public void theFieldsListsGrowWithTheirItemsAndKeepOneShownField() throws Exception
    {
        RunningProgram.click(program.menubar.raidGroupSummaryMenuItem);
        Window page = RunningProgram.window("RAID Group Summary");
        RunningProgram.click(RunningProgram.menuItem(page, "Fields..."));
        Container fields = (Container) RunningProgram.window("Fields");
        JList available = RunningProgram.components(fields, JList.class).get(0);
        JList shown = RunningProgram.components(fields, JList.class).get(1);
        javax.swing.AbstractButton add = RunningProgram.find(fields, javax.swing.AbstractButton.class, "Add");
        javax.swing.AbstractButton remove = RunningProgram.find(fields, javax.swing.AbstractButton.class, "Remove");
        // The shown list's height is measured before anything is added, so that its growth can be
        // checked.
        int shownHeight = shown.getPreferredSize().height;
        // All clicks run in one Swing task so the loop reads the list model between clicks on the
        // same thread that changes it.
        RunningProgram.onSwing(() -> {
            // Each Add moves the selected first item across, so the loop ends once the available
            // list is empty.
            while (available.getModel().getSize() > 0)
            {
                available.setSelectedIndex(0);
                add.doClick();
            }
            // a double-click on the emptied list adds nothing
            available.dispatchEvent(new MouseEvent(available, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_MASK, 5, 5, 2, false));
        });
        assertTrue(shown.getPreferredSize().height > shownHeight);
        RunningProgram.onSwing(() -> {
            // The loop stops at one item, since the dialog keeps at least one shown field.
            while (shown.getModel().getSize() > 1)
            {
                shown.setSelectedIndex(0);
                remove.doClick();
            }
        });
        // the one field left is selected, and can't be removed
        assertEquals(0, shown.getSelectedIndex());
        assertFalse(remove.isEnabled());
        // Cancel closes Fields without OK, and the page is then closed through Exit.
        RunningProgram.click(fields, "Cancel");
        RunningProgram.waitUntil("the fields dialog closed", () -> !RunningProgram.showing("Fields"));
        RunningProgram.click(RunningProgram.menuItem(page, "Exit"));
    }

    @Test
    public void segmentSummaryOpensFromTheDeviceMenuSortsBySegmentFieldsAndKeepsIt() throws Exception
    {
        RunningProgram.click(program.menubar.segmentSummaryMenuItem);
        Window page = RunningProgram.window("Segment Summary");
        // 7 drives: two segments on four of them, one on two, three on device 5
        RunningProgram.waitUntil("the segments", () -> table(page).getRowCount() == 13);
        assertEquals(" Device Count: 8", RunningProgram.labelText((Container) page, " Device Count"));
        // Sorting is by Starting LBN, descending, and the offered keys must match
        // SegmentDescriptor.fieldNames item for item.
        List<String> offered = sortBy(page, "Starting LBN", false);
        assertEquals(java.util.Arrays.asList(SegmentDescriptor.fieldNames), offered);
        RunningProgram.waitUntil("the sort", () ->
                sorted(RunningProgram.column(table(page), "Starting LBN"), false));

        Window again = reopen(page, program.menubar.segmentSummaryMenuItem, "Segment Summary");
        RunningProgram.waitUntil("the segments", () -> table(again).getRowCount() == 13);
        assertTrue(sorted(RunningProgram.column(table(again), "Starting LBN"), false));
        RunningProgram.click(RunningProgram.menuItem(again, "Exit"));
    }

    @Test
    public void deleteDialogsRaidGroupTableKeepsItsLayoutAndLetsGoOfItsListener() throws Exception
    {
        // The column layout is written into the dialog's preferences node before opening, so the
        // table must show exactly Status then RAID Group.
        java.util.prefs.Preferences saved = java.util.prefs.Preferences.userRoot().node("/Sam/Delete RAID Group");
        saved.put("Table Columns", "Status,RAID Group");
        // The listener count on the RAID group database is taken before opening; the same count
        // after Cancel means the dialog removed whatever listener it had added.
        int listeners = program.databaseManager.raidGroupDatabase.notifyList.size();
        RunningProgram.click(program.menubar.deleteRaidGroupMenuItem);
        Container dialog = (Container) RunningProgram.window("Delete RAID Group");
        KTable table = RunningProgram.find(dialog, KTable.class, null);
        assertEquals(java.util.Arrays.asList("Status", "RAID Group"), RunningProgram.shownColumns(table));
        RunningProgram.doubleClickHeader(table, "Status");
        // A header sort writes its key straight into the same preferences node.
        assertEquals("Status", saved.get("Table Sort Field0", ""));
        RunningProgram.click(dialog, "Cancel");
        RunningProgram.waitUntil("the dialog closed", () -> !RunningProgram.showing("Delete RAID Group"));
        assertEquals(listeners, program.databaseManager.raidGroupDatabase.notifyList.size());
    }
}
