/*
 * Drives the Create Spare, Delete Spare and Delete Orphan dialogs from the menu bar and checks
 * each result twice. One check is in the controller model, through RunningProgram.allocation and
 * model(), and the other is in the program's own device database, through segmentStatus. The tests
 * run in name order because each one builds on the last: a makes a global spare on device 4, b
 * fails on an oversized request, and both c tests use a spare dedicated to group 0. Then d deletes
 * the spare made by a, and e removes the orphan on device 5. One program instance is shared by
 * every test through the static fields.
 */
import static org.junit.Assert.*;

import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Device > Create Spare (Global and Dedicated), Delete Spare and Delete Orphan against the
 * stand-in's start model (a global spare and an orphan on device 5).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpareAndOrphanTest
{
    /**
     * Set once in startProgram and shared by every test, so whatever one test leaves behind is the
     * state the next test starts from.
     */
    static StorageManagementUtility program;
    static DatabaseManager databaseManager;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        program = RunningProgram.start();
        // Cached here because segmentStatus reads the device database through this field.
        databaseManager = program.databaseManager;
    }

    /**
     * Reads the program's own record of a segment, chosen by its position in the device's
     * segmentArray rather than by LBN; waiting on it checks that a change reached the database,
     * not only the controller model.
     */
    static String segmentStatus(int device, int segment)
    {
        return ((SegmentDescriptor) databaseManager.deviceDatabase.getDevice(device).segmentArray.get(segment)).status;
    }

    /** Opens Create Spare, chooses the type and capacity or group, one segment, and Create. */
    static Container createSpare(String type, String choice, String pathTarget) throws Exception
    {
        RunningProgram.click(program.menubar.createSpareMenuItem);
        Container dialog = (Container) RunningProgram.window("Create Spare");
        // The first combo box found in the freshly opened dialog is taken as the spare-type
        // choice.
        JComboBox spareType = RunningProgram.find(dialog, JComboBox.class, null);
        // the choice swaps the dialog's panels and shows it again, which waits in a modal loop
        SwingUtilities.invokeLater(() -> spareType.setSelectedItem(type));
        // The panel swap replaces the combo boxes, so the condition looks the type box up again on
        // each poll instead of reusing spareType, and passes only once the rebuilt panel shows the
        // requested type.
        RunningProgram.waitUntil("the " + type + " panel",
                () -> RunningProgram.find(dialog, JComboBox.class, null) != null
                      && type.equals(RunningProgram.find(dialog, JComboBox.class, null).getSelectedItem()));
        // The second choice is found by position, as component 3 of the type box's parent, and
        // holds capacity for Global or the RAID group for Dedicated; a change to that panel's
        // layout would break this cast or pick another component.
        JComboBox second = (JComboBox) RunningProgram.find(dialog, JComboBox.class, null).getParent().getComponent(3);
        RunningProgram.onSwing(() -> second.setSelectedItem(choice));
        // pathTarget names the segment row in the form the tests pass, for example "2:0".
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), pathTarget);
        RunningProgram.click(dialog, "Create");
        // The dialog is returned still open so the caller can read the outcome, such as an error
        // pane, before pressing Close.
        return dialog;
    }

    @Test
    public void a_createsAGlobalSpareOfTheChosenCapacity() throws Exception
    {
        Container dialog = createSpare("Global", "20 GB", "2:0");
        // The controller model is awaited before Close, and the database check after Close waits
        // again because the program's copy can trail the controller.
        RunningProgram.waitUntil("the spare", () -> RunningProgram.allocation(4, 0) != null);
        RunningProgram.click(dialog, "Close");
        assertEquals("Global Spare", RunningProgram.allocation(4, 0).status);
        assertEquals(41943040, RunningProgram.allocation(4, 0).blocks);
        RunningProgram.waitUntil("the spare in the database", () -> segmentStatus(4, 0).equals("Global Spare"));
    }

    @Test
    public void b_aSpareLargerThanItsSegmentGetsTheControllersFault() throws Exception
    {
        // A 250 GB request on 2:1 is more than that segment holds, so the controller's fault text
        // must reach an option pane titled Create Spare Error.
        Container dialog = createSpare("Global", "250 GB", "2:1");
        assertEquals("The Requested Operation Failed: Spare Capacity Exceeds The Segment",
                     RunningProgram.optionMessage("Create Spare Error"));
        RunningProgram.answer("Create Spare Error", "OK");
        RunningProgram.click(dialog, "Close");
        // Device 5 still holding two allocations shows that the failed request added nothing to
        // the controller model.
        assertEquals(2, RunningProgram.model().devices[5].allocations.size());
    }

    @Test
    public void c_createsASpareDedicatedToTheMirroredGroupWithItsMemberCapacity() throws Exception
    {
        // The choice "0" names the group; the asserts below expect the spare's block count to
        // equal the one the 20 GB global spare got in test a.
        Container dialog = createSpare("Dedicated", "0", "3:0");
        RunningProgram.waitUntil("the spare", () -> RunningProgram.allocation(6, 0) != null);
        // no group is left for a dedicated spare, so the dialog shows the Global panel
        RunningProgram.waitUntil("the Global panel", () ->
                "Global".equals(RunningProgram.find(dialog, JComboBox.class, null).getSelectedItem()));
        RunningProgram.click(dialog, "Close");
        assertEquals("Dedicated Spare", RunningProgram.allocation(6, 0).status);
        assertEquals(0, RunningProgram.allocation(6, 0).raidGroup);
        assertEquals(41943040, RunningProgram.allocation(6, 0).blocks);
        RunningProgram.waitUntil("the spare in the database", () -> segmentStatus(6, 0).equals("Dedicated Spare"));
    }

    @Test
    public void c_thenDedicatedComesBackWithTheGroupWhoseSpareWent() throws Exception
    {
        // every group has a spare, so the dialog opens with Global alone and no group
        java.util.List<java.awt.Window> earlier = java.util.Arrays.asList(java.awt.Window.getWindows());
        // Windows already open are recorded first, so that the wait below accepts only a
        // CreateSpareBox that appears after this click and not one left over from an earlier test.
        RunningProgram.click(program.menubar.createSpareMenuItem);
        // A one-slot array lets the lambda hand the found window out, because a lambda can only
        // capture effectively final locals.
        Container[] opened = new Container[1];
        RunningProgram.waitUntil("a new Create Spare", () -> {
            for (java.awt.Window window : java.awt.Window.getWindows())
                if (window instanceof CreateSpareBox && window.isShowing() && !earlier.contains(window))
                    opened[0] = (Container) window;
            return opened[0] != null;
        });
        Container dialog = opened[0];
        JComboBox spareType = RunningProgram.find(dialog, JComboBox.class, null);
        // One item means only Global is offered.
        assertEquals(1, spareType.getItemCount());
        // the controller drops the dedicated spare
        synchronized (RunningProgram.standIn)
        {
            // The controller model is changed while holding the lock on RunningProgram.standIn,
            // and both the device's and the model's update counters are raised along with the
            // removal; the next wait shows the open dialog picks the change up without being
            // reopened.
            RunningProgram.model().devices[6].allocations.remove(RunningProgram.allocation(6, 0));
            RunningProgram.model().devices[6].updateCount++;
            RunningProgram.model().deviceCount++;
        }
        RunningProgram.waitUntil("Dedicated offered again", () -> spareType.getItemCount() == 2);
        // invokeLater again, because choosing a type rebuilds and re-shows the dialog inside a
        // modal loop.
        SwingUtilities.invokeLater(() -> spareType.setSelectedItem("Dedicated"));
        // the dialog rebuilds its panel for the new type, so for a moment it may hold no combo box
        RunningProgram.waitUntil("the Dedicated panel", () -> {
            JComboBox type = RunningProgram.find(dialog, JComboBox.class, null);
            return type != null && "Dedicated".equals(type.getSelectedItem());
        });
        // Component 3 of the rebuilt panel is the group box, expected to offer group 0, the group
        // whose spare was just removed.
        JComboBox group = (JComboBox) RunningProgram.find(dialog, JComboBox.class, null).getParent().getComponent(3);
        assertEquals("0", group.getSelectedItem());
        RunningProgram.click(dialog, "Close");
        // Waiting for the close makes sure this dialog is gone before the next test opens its own.
        RunningProgram.waitUntil("the dialog closed", () -> !dialog.isShowing());
    }

    @Test
    public void d_deletesTheSelectedSpare() throws Exception
    {
        RunningProgram.click(program.menubar.deleteSpareMenuItem);
        Container dialog = (Container) RunningProgram.window("Delete Spare");
        // The row is picked by its Device column, where the spare made in test a sits on device 4.
        RunningProgram.selectRow(RunningProgram.find(dialog, KTable.class, null), "Device", "4");
        RunningProgram.click(dialog, "Delete");
        RunningProgram.answer("Delete Spare Verification", "Yes");
        RunningProgram.waitUntil("the spare deleted", () -> RunningProgram.allocation(4, 0) == null);
        // The freed segment must read Available in the program's database, not merely vanish from
        // the controller model.
        RunningProgram.waitUntil("the segment available", () -> segmentStatus(4, 0).equals("Available"));
    }

    @Test
    public void e_deletesTheOrphanSegment() throws Exception
    {
        RunningProgram.click(program.menubar.deleteOrphanMenuItem);
        Container dialog = (Container) RunningProgram.window("Delete Orphan Segment");
        RunningProgram.selectSegments(RunningProgram.find(dialog, KTable.class, null), "2:1");
        RunningProgram.click(dialog, "Delete");
        RunningProgram.answer("Delete Orphan Verification", "Yes");
        // The orphan is looked up in the controller model by device 5 and the key 0x1400000.
        RunningProgram.waitUntil("the orphan deleted", () -> RunningProgram.allocation(5, 0x1400000) == null);
        // orphanedSegmentExists turning false means the device database holds no orphan on any
        // device.
        RunningProgram.waitUntil("the orphan gone from the database", () ->
                !databaseManager.deviceDatabase.orphanedSegmentExists());
    }
}
