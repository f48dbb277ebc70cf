/*
 * Tests share the static program, the remote model and the saved preferences, and run in name
 * order from a_ to e_, so each test starts from what the earlier ones left behind. For example, b
 * adds Lab and renames it Lab2, and c then renames Lab2 to Lab3 and deletes it and Archive host.
 * Set-up saves a preferred local host and a remote host, then starts the program and waits for its
 * main window. The tests drive the Swing windows through RunningProgram and check the tree, the
 * database manager and the preferences under /Sam/System.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A local host preferred and a remote host saved: both are in the tree and can be switched to;
 * File > Connections... adds, edits, sets preferred and deletes connections while the program runs;
 * File > Configuration... sets the optional menus and the pop-up level.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedHostsTest
{
    static StorageManagementUtility program;
    static ControllerStandIn remote;
    /** The saved list; the program removes and writes the node again on every save. */
    static Preferences saved()
    {
        // Read afresh on each call, since the program may have removed and rewritten this node
        // since the last read.
        return Preferences.userRoot().node("/Sam/System/Connections");
    }

    @BeforeClass
    public static void startProgram() throws Exception
    {
        RunningProgram.startLocalStandIn("controller.txt");
        remote = RunningProgram.startStandInOnDialogPort("remote.txt");
        // Local is saved as preferred and the remote as not, so the program opens the local
        // controller first, as test a checks. saveConnections splits on colons, so an alias here
        // must not contain one.
        RunningProgram.saveConnections("Local:Y", "Remote:Archive host:127.0.0.1:" + remote.getPort() + ":N");
        // mainWindow polls every 100 ms for up to 30 s until the static instance is set, firstTime
        // is cleared and the window shows.
        StorageManagementUtility.main(new String[0]);
        program = RunningProgram.mainWindow();
    }

    @Test
    public void a_theSavedRemoteHostIsListedAndCanBeOpenedAndLeft() throws Exception
    {
        assertTrue(program.databaseManager.getNexus().getLocal());
        // With false, clickTree selects the row instead of sending a right-button press.
        RunningProgram.clickTree("Archive host", false);
        // Waits for three things at once: the nexus is remote, state reads 3, and the first group
        // carries the remote model's label, so a half-loaded switch does not pass.
        RunningProgram.waitUntil("the remote host loaded", () -> !program.databaseManager.getNexus().getLocal()
                && program.databaseManager.state == 3
                && program.databaseManager.raidGroupDatabase.get(0).label.equals("Archive"));
        RunningProgram.waitUntil("its controller and group in the tree", () ->
                RunningProgram.treeTitles().contains("Controller 0 - SATA RAID 8-Port")
                && RunningProgram.treeTitles().contains("Archive (RG0)"));

        // Selecting the local controller's node switches back, and the local model's first group
        // label is then Volume A.
        RunningProgram.clickTree("Controller 0 - SATA RAID 4-Port", false);
        RunningProgram.waitUntil("the local host loaded", () -> program.databaseManager.getNexus().getLocal()
                && program.databaseManager.state == 3
                && program.databaseManager.raidGroupDatabase.get(0).label.equals("Volume A"));
        // The status bar text starts with a space.
        RunningProgram.waitUntil("the status bar",
                () -> program.subsystemStatusLabel.getText().equals(" Controller: SATA RAID 4-Port"));
    }

    /** Edit in the connection table: gives the row with this alias another one. */
    static void rename(Container table, String alias, String newAlias) throws Exception
    {
        // selectRow first waits for a row with this alias, then selects it on the Swing thread.
        KTable rows = RunningProgram.find(table, KTable.class, null);
        RunningProgram.selectRow(rows, "Alias", alias);
        RunningProgram.click(table, "Edit");
        // Edit reuses the add box. Only the first text field, the alias, is changed, so the
        // address and port stay as they were.
        Container box = (Container) RunningProgram.window("Add Connection Entry");
        RunningProgram.onSwing(() -> RunningProgram.components(box, javax.swing.JTextField.class).get(0).setText(newAlias));
        RunningProgram.click(box, "OK");
        // Waiting for the new alias in the table means the box has closed and the row has been
        // updated.
        RunningProgram.waitUntil("the edit", () -> RunningProgram.column(rows, "Alias").contains(newAlias));
    }

    /** Deletes the connection with this alias through the connection table, and closes it. */
    static void delete(String alias) throws Exception
    {
        RunningProgram.click(RunningProgram.menuItem(program, "Connections..."));
        Container table = (Container) RunningProgram.window("Connection Table");
        RunningProgram.selectRow(RunningProgram.find(table, KTable.class, null), "Alias", alias);
        RunningProgram.click(table, "Delete");
        // answer also waits for the verification dialog to close, so the table's OK is not clicked
        // while that modal dialog is open.
        RunningProgram.answer("Delete Host Connection Verification", "Yes");
        RunningProgram.click(table, "OK");
        RunningProgram.waitUntil("the table closed", () -> !RunningProgram.showing("Connection Table"));
    }

    @Test
    public void b_connectionsAddsEditsAndSetsAPreferredConnectionWhileRunning() throws Exception
    {
        // Taken before the add, so it can be compared once the new host is in the tree.
        int treeHeight = RunningProgram.tree().getPreferredSize().height;
        RunningProgram.click(RunningProgram.menuItem(program, "Connections..."));
        Container table = (Container) RunningProgram.window("Connection Table");
        RunningProgram.click(table, "Add");
        RunningProgram.fillConnection("Lab", "127.0.0.2", 4300);
        KTable rows = RunningProgram.find(table, KTable.class, null);
        RunningProgram.selectRow(rows, "Alias", "Lab");
        // Set before the rename, so the checks below show that the preferred flag survives an
        // edit.
        RunningProgram.click(table, "Set Preferred");
        rename(table, "Lab", "Lab2");
        RunningProgram.click(table, "OK");
        RunningProgram.waitUntil("the table closed", () -> !RunningProgram.showing("Connection Table"));

        // the edited entry stays a preferred remote connection, and the list is saved
        assertEquals("Y", RunningProgram.savedConnectionField("Lab2", "Preferred"));
        assertEquals("Remote", RunningProgram.savedConnectionField("Lab2", "Type"));
        assertEquals("127.0.0.2", RunningProgram.savedConnectionField("Lab2", "IpAddress"));
        assertEquals("N", RunningProgram.savedConnectionField("Local Host", "Preferred"));
        // Three entries: Local Host, Archive host and Lab2.
        assertEquals(3, saved().getInt("NumberOfConnections", 0));
        RunningProgram.waitUntil("the new host in the tree", () -> RunningProgram.treeTitles().contains("Lab2"));
        // the tree grows by the new row, so it can be scrolled to
        assertTrue(RunningProgram.tree().getPreferredSize().height > treeHeight);
        // the open connection stays open
        assertEquals("Up", program.commManager.commLink.upDownStatus);
        // Setting Lab2 preferred does not switch the open connection; the local link stays up.
        assertTrue(program.databaseManager.getNexus().getLocal());
    }

    @Test
    public void c_connectionsRenamesAndDeletesAConnection() throws Exception
    {
        // a saved connection renamed and nothing else keeps its new name
        RunningProgram.click(RunningProgram.menuItem(program, "Connections..."));
        Container renaming = (Container) RunningProgram.window("Connection Table");
        // Starts from Lab2, which test b left behind.
        rename(renaming, "Lab2", "Lab3");
        RunningProgram.click(renaming, "OK");
        RunningProgram.waitUntil("the table closed", () -> !RunningProgram.showing("Connection Table"));
        assertEquals("127.0.0.2", RunningProgram.savedConnectionField("Lab3", "IpAddress"));
        RunningProgram.waitUntil("the new name in the tree", () -> RunningProgram.treeTitles().contains("Lab3"));

        delete("Lab3");
        // savedConnectionField returns null when no saved alias matches, so this shows the entry
        // is gone.
        assertNull(RunningProgram.savedConnectionField("Lab3", "Type"));
        // Two entries remain: Local Host and Archive host.
        assertEquals(2, saved().getInt("NumberOfConnections", 0));
        RunningProgram.waitUntil("the host gone from the tree", () -> !RunningProgram.treeTitles().contains("Lab3"));

        // the host opened and left in a has no child nodes now; deleting it leaves the others' nodes
        delete("Archive host");
        RunningProgram.waitUntil("the host gone from the tree", () -> !RunningProgram.treeTitles().contains("Archive host"));
        // The local controller and its group must still be in the tree after the remote host's
        // node is removed.
        assertTrue(RunningProgram.treeTitles().contains("Controller 0 - SATA RAID 4-Port"));
        assertTrue(RunningProgram.treeTitles().contains("Volume A (RG0)"));
    }

    /** The check box that stands left of its label. */
    static JCheckBox checkBox(Container box, String label)
    {
        // find with text matches a label by its text. The check box is taken as the component just
        // before that label in the same parent.
        javax.swing.JLabel text = RunningProgram.find(box, javax.swing.JLabel.class, label);
        Container panel = text.getParent();
        return (JCheckBox) panel.getComponent(java.util.Arrays.asList(panel.getComponents()).indexOf(text) - 1);
    }

    @Test
    public void d_advancedOptionsAddAndRemoveTheirMenusAndAreSaved() throws Exception
    {
        Container box = RunningProgram.configuration("Advanced Options");
        // Each option gets its own Swing call, and the loop variable is captured fresh on each
        // pass.
        for (String option : new String[] {"Legacy (Bootable) Support", "Delete Member Support", "Resources Info Support"})
            RunningProgram.onSwing(() -> checkBox(box, option).setSelected(true));
        RunningProgram.click(box, "OK");
        // The legacy menu must hang on the menu bar itself, while the other two items only need
        // some parent.
        RunningProgram.waitUntil("the menus", () -> program.menubar.legacyMenu.getParent() == program.menubar
                && program.menubar.deleteMemberMenuItem.getParent() != null
                && program.menubar.resourceInfoMenuItem.getParent() != null);
        // each menu on the bar has its own Alt key, so Alt+W still opens Window
        java.util.Set<Integer> keys = new java.util.HashSet<Integer>();
        // Set.add returns false on a repeat, so any two menus sharing a mnemonic fail here.
        for (int menu = 0; menu < program.menubar.getMenuCount(); menu++)
            assertTrue(keys.add(program.menubar.getMenu(menu).getMnemonic()));
        Preferences options = Preferences.userRoot().node("/Sam/System/Configuration");
        assertTrue(options.getBoolean("legacySupportOption", false));
        assertTrue(options.getBoolean("deleteMemberOption", false));
        assertTrue(options.getBoolean("resourceInfoOption", false));

        // Reopening the dialog shows the options as saved; only Legacy is turned off.
        Container again = RunningProgram.configuration("Advanced Options");
        RunningProgram.onSwing(() -> checkBox(again, "Legacy (Bootable) Support").setSelected(false));
        RunningProgram.click(again, "OK");
        RunningProgram.waitUntil("the legacy menu gone", () -> program.menubar.legacyMenu.getParent() == null);
        // The default is true, so false can only come from a stored value.
        assertFalse(options.getBoolean("legacySupportOption", true));
    }

    @Test
    public void e_thePopUpLevelDecidesWhichNewEventsPopUp() throws Exception
    {
        Container box = RunningProgram.configuration("Popup");
        // Value 0 is the bottom end, which the program reports as Disabled.
        RunningProgram.onSwing(() -> RunningProgram.find(box, JSlider.class, null).setValue(0));
        RunningProgram.click(box, "OK");
        RunningProgram.waitUntil("the level", () -> program.popUpLevel.equals("Disabled"));
        // Counted first, so the wait below sees the new event from the command.
        int events = program.databaseManager.eventDatabase.getEventList().size();
        RunningProgram.standIn.command("fail 6");
        RunningProgram.waitUntil("the failure event", () ->
                program.databaseManager.eventDatabase.getEventList().size() > events);
        // Gives a pop-up time to appear before checking that none did.
        Thread.sleep(1000);
        assertFalse(RunningProgram.showing("New event notification"));

        Container again = RunningProgram.configuration("Popup");
        // a click on the thumb at the bottom end keeps Disabled
        JSlider level = RunningProgram.find(again, JSlider.class, null);
        // A press and release with no value change, as a click on the thumb would send, must leave
        // the value at 0.
        RunningProgram.onSwing(() -> {
            level.setValueIsAdjusting(true);
            level.setValueIsAdjusting(false);
        });
        assertEquals(0, level.getValue());
        // a click moves the slider one level
        RunningProgram.onSwing(() -> RunningProgram.find(again, JSlider.class, null).setValue(10));
        RunningProgram.onSwing(() -> RunningProgram.find(again, JSlider.class, null).setValue(20));
        RunningProgram.click(again, "OK");
        RunningProgram.waitUntil("the level", () -> program.popUpLevel.equals("Warning"));
        RunningProgram.standIn.command("fail 3");
        // At the Warning level the new event pops up, and window waits for it. Clicking OK closes
        // it so no dialog stays open.
        RunningProgram.window("New event notification");
        RunningProgram.click((Container) RunningProgram.window("New event notification"), "OK");
    }
}
