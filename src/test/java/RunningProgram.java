import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts the controller stand-in on a free loopback port and the program against it,
 * as its main method does, and finds and works the windows it opens.
 */
class RunningProgram
{
    static ControllerStandIn standIn;
    static StorageManagementUtility program;

    /** Starts the stand-in from the given model file and the program; waits for the main window. */
    static StorageManagementUtility start(String modelFile) throws Exception
    {
        startLocalStandIn(modelFile);
        StorageManagementUtility.main(new String[0]);
        return mainWindow();
    }

    /** Clears the preferences and starts the stand-in that directConnect reaches. */
    static void startLocalStandIn(String modelFile) throws Exception
    {
        // Clearing comes first, so preferences left over from another run cannot steer start-up.
        clearPreferences();
        standIn = startStandIn(modelFile);
        System.setProperty("javatoidecomm.port", Integer.toString(standIn.getPort()));
    }

    static StorageManagementUtility start() throws Exception
    {
        return start("controller.txt");
    }

    /** Each test class runs in its own JVM and starts from empty preferences. */
    static void clearPreferences() throws Exception
    {
        Preferences root = Preferences.userRoot();
        // This removes every child node of the user root, not only the program's nodes.
        for (String child : root.childrenNames())
            root.node(child).removeNode();
        // flush writes the removals to the backing store.
        root.flush();
    }

    static ControllerStandIn startStandIn(String modelFile) throws Exception
    {
        // Port 0 asks for any free port. The model file is read from stubs/java under basedir, or
        // under the current directory when basedir is unset.
        return ControllerStandIn.start(0, System.getProperty("basedir", ".") + "/stubs/java/" + modelFile);
    }

    /** A stand-in on a port that the connection dialogs accept (they take 0 to 32000). */
    static ControllerStandIn startStandInOnDialogPort(String modelFile) throws Exception
    {
        // The loop starts at a random port in 20000..29999 and moves up by one on each
        // BindException. It has no upper bound, so about 2000 taken ports above a start of 29999
        // would carry it past 32000.
        for (int port = 20000 + new java.util.Random().nextInt(10000); ; port++)
        {
            try
            {
                return ControllerStandIn.start(port, System.getProperty("basedir", ".") + "/stubs/java/" + modelFile);
            }
            catch (java.net.BindException taken)
            {
                // try the next port
            }
        }
    }

    /** The components of this type in a window, in the order they were added. */
    static <T extends Component> java.util.List<T> components(Container container, Class<T> type)
    {
        // This is a depth-first search in add order. A matching component is added, but its own
        // children are not searched.
        java.util.List<T> found = new java.util.ArrayList<T>();
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component))
                found.add(type.cast(component));
            else if (component instanceof Container)
                found.addAll(components((Container) component, type));
        }
        return found;
    }

    /** Fills a connection add box (alias, port, then the four parts of the address) and OK. */
    static void fillConnection(String alias, String ipAddress, int port) throws Exception
    {
        Container box = (Container) window("Add Connection Entry");
        java.util.List<javax.swing.JTextField> fields = components(box, javax.swing.JTextField.class);
        String[] parts = ipAddress.split("\\.");
        onSwing(() -> {
            // The fields are used by position: 0 is the alias, 1 is the port, and 2 to 5 are the
            // address parts.
            fields.get(0).setText(alias);
            fields.get(1).setText(Integer.toString(port));
            for (int part = 0; part < 4; part++)
                fields.get(2 + part).setText(parts[part]);
        });
        click(box, "OK");
        // Waiting for the box to close makes sure OK was taken and the entry reached the table.
        waitUntil("the add box closed", () -> !showing("Add Connection Entry"));
    }

    /** Saves connections as the program does: "Local:Y" or "Remote:alias:ip:port:N". */
    static void saveConnections(String... connections) throws Exception
    {
        Preferences saved = Preferences.userRoot().node("/Sam/System/Connections");
        // The count decides how many Connection<i> nodes are read back, here and in
        // savedConnectionField.
        saved.putInt("NumberOfConnections", connections.length);
        for (int index = 0; index < connections.length; index++)
        {
            // Fields are split on ':', so an alias must not contain a colon.
            String[] fields = connections[index].split(":");
            Preferences node = saved.node("Connection" + index);
            node.put("Type", fields[0]);
            // Local entries get a fixed alias, address and empty port. Preferred is always the
            // last field, so "Local:Y" gives Y from fields[1].
            node.put("Alias", fields[0].equals("Local") ? "Local Host" : fields[1]);
            node.put("IpAddress", fields[0].equals("Local") ? "0.0.0.0" : fields[2]);
            node.put("ServerPort", fields[0].equals("Local") ? "" : fields[3]);
            node.put("Preferred", fields[fields.length - 1]);
        }
        saved.flush();
    }

    /** A field of a saved connection, found by its alias, or null. */
    static String savedConnectionField(String alias, String key) throws Exception
    {
        Preferences saved = Preferences.userRoot().node("/Sam/System/Connections");
        // This returns the first entry with a matching alias. A missing key gives "", and an alias
        // that is not found gives null.
        for (int index = 0; index < saved.getInt("NumberOfConnections", 0); index++)
            if (saved.node("Connection" + index).get("Alias", "").equals(alias))
                return saved.node("Connection" + index).get(key, "");
        return null;
    }

    /** Waits for the program's main window. */
    static StorageManagementUtility mainWindow() throws Exception
    {
        // The static field can be set before the window shows, so the second wait also needs
        // firstTime cleared.
        waitUntil("the program", () -> StorageManagementUtility.storageManagementUtility != null);
        program = StorageManagementUtility.storageManagementUtility;
        waitUntil("the main window", () -> !StorageManagementUtility.firstTime && program.isShowing());
        return program;
    }

    static ControllerStandIn.Controller model()
    {
        return standIn.controllers.get(0);
    }

    /** One event as the event writer puts it in its log file: fields wrapped in char 31, tabs between. */
    static byte[] logRecord(String date, String time, String type, String level, String message)
    {
        char separator = 31;
        String record = "";
        for (String field : new String[] {date, time, type, level, message})
            record += (record.isEmpty() ? "" : "\t") + separator + field + separator;
        return (record + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The drive's extent that starts at this LBN in the stand-in, or null. */
    static ControllerStandIn.Allocation allocation(int device, long plbn)
    {
        // Only an extent that starts exactly at plbn matches; an LBN inside an extent does not.
        for (ControllerStandIn.Allocation each : model().devices[device].allocations)
            if (each.plbn == plbn)
                return each;
        return null;
    }

    static ControllerStandIn.Group group(int number)
    {
        return model().groups[number];
    }

    static void waitUntil(String what, BooleanSupplier condition) throws Exception
    {
        // The condition is polled every 100 ms for 30 seconds, on the calling thread and not on
        // the Swing thread.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(100);
        }
        // let the Swing listeners that the change queued run
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The showing dialog or frame with this title. */
    static Window window(String title) throws Exception
    {
        // An array holds the result because the lambda can only capture effectively final locals.
        // Once a window is set it stays set, and the last showing match wins.
        Window[] found = new Window[1];
        waitUntil("window " + title, () -> {
            for (Window window : Window.getWindows())
            {
                // Only dialogs and frames have titles; other windows get null and never match.
                String text = window instanceof Dialog ? ((Dialog) window).getTitle()
                            : window instanceof Frame ? ((Frame) window).getTitle() : null;
                if (window.isShowing() && title.equals(text))
                    found[0] = window;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean showing(String title)
    {
        // Only dialogs are checked here, so a frame with this title does not count as showing.
        for (Window window : Window.getWindows())
            if (window.isShowing() && window instanceof Dialog && title.equals(((Dialog) window).getTitle()))
                return true;
        return false;
    }

    /** The first component of this type in the container for which the text matches, or null. */
    static <T extends Component> T find(Container container, Class<T> type, String text)
    {
        for (Component component : container.getComponents())
        {
            // A null text matches any component of the type. Otherwise only a button or label with
            // exactly this text matches.
            if (type.isInstance(component)
                && (text == null || (component instanceof AbstractButton
                                     && text.equals(((AbstractButton) component).getText()))
                    || (component instanceof javax.swing.JLabel
                        && text.equals(((javax.swing.JLabel) component).getText()))))
                return type.cast(component);
            if (component instanceof Container)
            {
                T inner = find((Container) component, type, text);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    /** The text of the first label in the container that starts with this prefix, or null. */
    static String labelText(Container container, String prefix)
    {
        for (Component component : container.getComponents())
        {
            // Labels with null text are skipped so that startsWith cannot throw.
            if (component instanceof javax.swing.JLabel && ((javax.swing.JLabel) component).getText() != null
                && ((javax.swing.JLabel) component).getText().startsWith(prefix))
                return ((javax.swing.JLabel) component).getText();
            String inner = component instanceof Container ? labelText((Container) component, prefix) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** Clicks later on the Swing thread, since the click may open a modal dialog. */
    static void click(AbstractButton button)
    {
        SwingUtilities.invokeLater(button::doClick);
    }

    static void click(Container container, String text) throws Exception
    {
        // The button is looked up again after the wait; the condition result is not kept.
        waitUntil("button " + text, () -> find(container, AbstractButton.class, text) != null);
        click(find(container, AbstractButton.class, text));
    }

    /** Answers the JOptionPane with this title by the button with this text. */
    static void answer(String title, String button) throws Exception
    {
        click((Container) window(title), button);
        // This waits until no dialog with the title shows, so the next step does not find the old
        // one.
        waitUntil(title + " closed", () -> !showing(title));
    }

    static String optionMessage(String title) throws Exception
    {
        // getMessage returns an Object, so a non-text message still yields a string.
        return String.valueOf(find((Container) window(title), JOptionPane.class, null).getMessage());
    }

    /** The trimmed text of a model column of a KTable row. */
    static String cell(KTable table, int row, String column)
    {
        return String.valueOf(table.getModel().getValueAt(row,
                ((KTableModel) table.getModel()).getColumnNameIndex(column))).trim();
    }

    /** Selects the rows whose Path ID and Target ID are given as "path:target". */
    static void selectSegments(KTable table, String... pathTargets) throws Exception
    {
        onSwing(() -> {
            // The selection is cleared first, so only the given rows end up selected. Each pair
            // selects only the first row that matches it.
            table.clearSelection();
            for (String pathTarget : pathTargets)
                for (int row = 0; row < table.getRowCount(); row++)
                    if ((cell(table, row, "Path ID") + ":" + cell(table, row, "Target ID")).equals(pathTarget))
                    {
                        table.addRowSelectionInterval(row, row);
                        break;
                    }
        });
    }

    /** Selects the first row whose model column holds this text. */
    static void selectRow(KTable table, String column, String value) throws Exception
    {
        // This waits for the row to appear, then searches again on the Swing thread before
        // selecting it.
        waitUntil("a row with " + column + " " + value, () -> {
            for (int row = 0; row < table.getRowCount(); row++)
                if (cell(table, row, column).equals(value))
                    return true;
            return false;
        });
        onSwing(() -> {
            for (int row = 0; row < table.getRowCount(); row++)
                if (cell(table, row, column).equals(value))
                {
                    table.setRowSelectionInterval(row, row);
                    return;
                }
        });
    }

    /** File > Configuration... open on this tab. */
    static Container configuration(String tab) throws Exception
    {
        // program must already be set by start or mainWindow.
        click(menuItem(program, "Configuration..."));
        Container box = (Container) window("Configuration Screen");
        JTabbedPane tabs = find(box, JTabbedPane.class, null);
        onSwing(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
        return box;
    }

    static java.util.List<String> treeTitles()
    {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        // The enumeration is preorder, so the root's own title comes first.
        java.util.Enumeration nodes = ((javax.swing.tree.DefaultMutableTreeNode) tree().getModel().getRoot())
                                      .preorderEnumeration();
        while (nodes.hasMoreElements())
            titles.add(nodes.nextElement().toString());
        return titles;
    }

    static JTree tree()
    {
        return find(program.getContentPane(), JTree.class, null);
    }

    static int treeRow(String title) throws Exception
    {
        JTree tree = tree();
        // The last row with the title wins, and -1 means it was not found yet.
        int[] row = {-1};
        waitUntil("tree node " + title, () -> {
            for (int index = 0; index < tree.getRowCount(); index++)
                if (tree.getPathForRow(index).getLastPathComponent().toString().equals(title))
                    row[0] = index;
            return row[0] != -1;
        });
        return row[0];
    }

    /** Clicks the tree node with this title, with the left or the right button. */
    static void clickTree(String title, boolean right) throws Exception
    {
        JTree tree = tree();
        int row = treeRow(title);
        onSwing(() -> {
            java.awt.Rectangle bounds = tree.getRowBounds(row);
            // A left click only sets the selection. A right click is sent as a pressed event with
            // popupTrigger true, 5 pixels inside the row.
            if (!right)
                tree.setSelectionRow(row);
            else
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3));
        });
    }

    /** Clicks the item of the showing pop-up menu with this text. */
    static void clickPopup(String text) throws Exception
    {
        JMenuItem[] item = new JMenuItem[1];
        waitUntil("pop-up item " + text, () -> {
            for (Window window : Window.getWindows())
            {
                // a dialog that is still being built has no root pane yet
                JMenuItem found = window instanceof RootPaneContainer
                                  && ((RootPaneContainer) window).getRootPane() != null
                        ? find(((RootPaneContainer) window).getLayeredPane(), JMenuItem.class, text) : null;
                if (found != null && found.isShowing())
                    item[0] = found;
            }
            return item[0] != null;
        });
        assertTrue(text + " is enabled", item[0].isEnabled());
        click(item[0]);
    }

    /** The item with this text in the menus of a window's menu bar. */
    static JMenuItem menuItem(Window window, String text)
    {
        // The window must be a JFrame. Null items (separators) are skipped, and submenus are not
        // searched.
        javax.swing.JMenuBar bar = ((javax.swing.JFrame) window).getJMenuBar();
        for (int menu = 0; menu < bar.getMenuCount(); menu++)
            for (int item = 0; item < bar.getMenu(menu).getItemCount(); item++)
                if (bar.getMenu(menu).getItem(item) != null && text.equals(bar.getMenu(menu).getItem(item).getText()))
                    return bar.getMenu(menu).getItem(item);
        throw new AssertionError("no menu item " + text);
    }

    /** The texts of a model column of a KTable, top to bottom. */
    static java.util.List<String> column(KTable table, String column)
    {
        java.util.List<String> values = new java.util.ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++)
            values.add(cell(table, row, column));
        return values;
    }

    /** The header texts of the columns a KTable shows. */
    static java.util.List<String> shownColumns(KTable table)
    {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // Names come in view order, trimmed the way cell trims values.
        for (int view = 0; view < table.getColumnCount(); view++)
            names.add(table.getColumnName(view).trim());
        return names;
    }

    /** Double-clicks the header of the shown column with this name. */
    static void doubleClickHeader(KTable table, String name) throws Exception
    {
        onSwing(() -> {
            javax.swing.table.JTableHeader header = table.getTableHeader();
            java.awt.Rectangle column = header.getHeaderRect(shownColumns(table).indexOf(name));
            // Click count 2 makes this a double click, 3 pixels inside the header cell.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                                column.x + 3, column.y + 3, 2, false));
        });
    }

    static void onSwing(Runnable action) throws Exception
    {
        // This blocks until the action has run; invokeAndWait cannot be called from the Swing
        // thread itself.
        SwingUtilities.invokeAndWait(action);
    }
}
