/*
 * Shows the event database as a single-selection table in a frame, with a File/Options menu bar
 * and an event count in a status bar. The constructor loads column and sort preferences, builds
 * the menus, table and status bar, then registers an update listener with the event database and
 * runs it once to fill the table. Each run of that listener rebuilds eventList by
 * insertion-sorting the database list on sortDescriptors[0] and tells the table model to redraw.
 * Double-clicking a header changes the sort and runs it again. Column order and sort field and
 * direction are kept in preferences, and closing the frame unregisters the listener.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class EventSummaryPage extends KFrame implements SortInterface {
    /**
     * Sorted rows the table model reads; each listener run swaps in a newly built list.
     */
    ArrayList eventList;

    KTable eventTable;
    EventTableModel eventTableModel;

    /**
     * loadPreferences makes this a one-element array, so only one sort level is ever in use.
     */
    SortDescriptor[] sortDescriptors;
    ArrayList sortedList;
    /**
     * Column names that passed the check in loadPreferences; the table model hands them out as its
     * default columns.
     */
    Object[] defaultColumns;

    JLabel eventCountLabel;

    EventDatabaseUpdateListener eventDatabaseUpdateListener;
    EventDatabase eventDatabase;

    AbstractMessageHandler messageHandler;
    static EventSummaryPage eventSummaryPage;
    /**
     * Static, so every page shares the manager given to the most recently built page; the Event
     * Log Options item reads it.
     */
    static DatabaseManager myDatabaseManager;

    public EventSummaryPage(DatabaseManager databaseManager, String frameTitle) {

        // Must be set before eventDatabase is read from it on the next line.
        myDatabaseManager = databaseManager;
        eventDatabase = myDatabaseManager.eventDatabase;

        beginFrameInit(databaseManager, frameTitle);

        // Must precede buildTable, because getEventList reads sortDescriptors[0] and the table
        // model reads defaultColumns.
        loadPreferences();
        buildMenus();
        buildTable();
        buildStatusBar();

        // The listener is made only after the table and status bar exist, because run() uses
        // eventTableModel and eventCountLabel.
        eventDatabaseUpdateListener = new EventDatabaseUpdateListener();
        eventDatabase.addUpdateListener(eventDatabaseUpdateListener);

        eventDatabaseUpdateListener.run();

        // Writes back the columns as the table now holds them and the sort field as resolved, so a
        // stored "Event" is saved as "EventDate".
        savePreferences();

        // must come last, after event table has been built
        completeFrameInit();
    }

    private void buildMenus()
    {
        JMenu optionsMenu, fileMenu;
        JMenuItem exitItem, fieldsItem, eventLogOptionsItem, turnOffAlertItem;
        JMenuBar menubar;

        exitItem = new JMenuItem("Exit", KeyEvent.VK_X);
        exitItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeFrame();
                }
            });

        fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.add(exitItem);

        fieldsItem = new JMenuItem("Fields...", KeyEvent.VK_F);
        eventLogOptionsItem = new JMenuItem("Event Log Options", KeyEvent.VK_E);
        turnOffAlertItem = new JMenuItem("Turn off current alert", KeyEvent.VK_A);

        fieldsItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The box gets the table and its model; this page keeps no reference to it.
                    FieldsBox fieldsBox = new FieldsBox(EventSummaryPage.this, eventTable, eventTableModel);
                }
            });

        eventLogOptionsItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    EventOptionsFrame eventOptionsFrame;
		    eventOptionsFrame = EventOptionsFrame.getEventOptionsFrame(myDatabaseManager);
		    eventOptionsFrame.show();
                }
            });
        
        turnOffAlertItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    IconAlert iconAlert;
		    iconAlert = IconAlert.getIconAlert();
		    // Stops whatever icon alert is current, through the shared IconAlert instance.
		    iconAlert.StopIconAlert();
                }
            });

        optionsMenu = new JMenu("Options");
        optionsMenu.setMnemonic(KeyEvent.VK_O);

        optionsMenu.add(fieldsItem);
        optionsMenu.add(eventLogOptionsItem);
        optionsMenu.add(turnOffAlertItem);

        menubar = new JMenuBar();
        menubar.add(fileMenu);
        menubar.add(optionsMenu);

        setJMenuBar(menubar);
    }

    private void buildStatusBar()
    {
        eventCountLabel = new JLabel(" Event Count: 0");
        eventCountLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        getContentPane().add(eventCountLabel, BorderLayout.SOUTH);
    }

    private void buildTable()
    {
        // Filled before the model is created, because the model's getRowCount reads eventList.
        eventList = getEventList();
        eventTableModel = new EventTableModel(this);
        eventTable = new KTable(eventTableModel, 24);
        eventTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Saves preferences when columns are added or moved, so a column layout change persists at
        // once.
        eventTable.getColumnModel().addColumnModelListener(new EventTableColumnModelListener());

        MouseAdapter listMouseListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {

                    TableColumnModel columnModel = eventTable.getColumnModel();
                    // The header X position is mapped to a view column and then to a model column,
                    // so a column dragged to a new place still resolves to its own field.
                    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    int column = eventTable.convertColumnIndexToModel(viewColumn);

                    if(e.getClickCount() == 2 && column != -1) {
                        String s = null;
                        // stays at fieldNames.length when no field matches the column name
                        int i = EventDescriptor.fieldNames.length;

                        SortDescriptor[] sorters  = sortDescriptors;
                        SortDescriptor sorter = sorters[0];

                        // The header name is matched to a field by trimmed, case-insensitive
                        // comparison; if nothing matches, the click changes nothing.
                        s = eventTableModel.getColumnName(column);
                        for(int j = 0; j < EventDescriptor.fieldNames.length; j++) {
                            if(s.trim().equalsIgnoreCase(EventDescriptor.fieldNames[j]))
                            {
                                i = j;
                                break;
                            }
                        }

                        if(i < EventDescriptor.fieldNames.length)
                        {
                            int currentField = sorter.field;

                            // Clicking the column that already drives the primary sort only flips
                            // its direction between ASCENDING and DESCENDING.
                            if(currentField == i)
                            {
                                if(sorter.direction == SortDescriptor.ASCENDING)
                                    sorter.direction = SortDescriptor.DESCENDING;
                                else
                                    sorter.direction  = SortDescriptor.ASCENDING;
                            }
                            else
                            {
                                // Shifts each sort level down by one to make room for the new
                                // primary field, and the last level drops off; with the
                                // one-element array from loadPreferences this loop starts at -1
                                // and does not run.
                                for(int k = sorters.length - 2; k >= 0; k--)
                                {
                                    sorters[k+1].field = sorters[k].field;
                                    sorters[k+1].direction = sorters[k].direction;
                                }
                                sorter.field = i;
                                sorter.direction = SortDescriptor.ASCENDING;
                            }
                            // The same array is passed back, which re-sorts, redraws and saves the
                            // new sort.
                            setSortDescriptors(sorters);
                        }
                    }
                }
            };

        // Right-clicks on rows go to MouseTableListener; the header listener below handles
        // double-clicks that sort.
        eventTable.addMouseListener(new MouseTableListener(this));
        JTableHeader th = eventTable.getTableHeader();
        th.addMouseListener(listMouseListener);

        DefaultTableCellRenderer d = (DefaultTableCellRenderer)(eventTable.getTableHeader().getDefaultRenderer());
        d.setHorizontalAlignment(SwingConstants.LEFT);

        JScrollPane scrollPane = new JScrollPane(eventTable);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Gives the empty area below the last row the same color as the table.
        scrollPane.getViewport().setBackground(eventTable.getBackground());

        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }

    protected void closeFrame() {
        // Unregistered first, so that database updates stop re-sorting into a frame that is
        // closing; preferences are saved while eventTable still exists.
        eventDatabase.removeUpdateListener(eventDatabaseUpdateListener);
        savePreferences();
        completeFrameClosure();
    }

    /**
     * Insertion sort of a fresh database list by sortDescriptors[0], as the other summary pages
     * sort theirs; equal events keep their database order.
     */
    public synchronized ArrayList getEventList() {
        ArrayList newEventList = eventDatabase.getEventList();
        // A new list each call, so the list the model is showing is not changed until run()
        // assigns the result.
        sortedList = new ArrayList();

        for(int sourceIndex = 0; sourceIndex < newEventList.size(); sourceIndex++) {
            EventDescriptor sourceEvent = (EventDescriptor)newEventList.get(sourceIndex);
            int destIndex;

            for(destIndex = 0; destIndex < sortedList.size(); destIndex++) {
                // Each event goes in before the first already-placed event it compares as 1 or
                // more against, and at the end if there is none; that is a linear scan, quadratic
                // in the number of events.
                if(sourceEvent.compare((EventDescriptor)sortedList.get(destIndex), sortDescriptors[0]) >= 1) break;
            }
            sortedList.add(destIndex, sourceEvent);
        }
        return sortedList;
    }

    private void loadPreferences() {

        String[] defaultSortFieldString, defaultSortDirectionString;

        String[] fieldNames = EventDescriptor.fieldNames;

        ArrayList fieldList = new ArrayList();

        defaultSortFieldString = new String[] {"EventDate"};
        defaultSortDirectionString = new String[] {"Ascending"};

        // Names are comma-separated with no spaces, and the default list is used when no
        // preference is stored.
        String columns = preferences.get("Table Columns", "EventDate,EventTime,EventType,EventLevel,EventMessage");

        int start = 0;
        int point;

        // Splits the column list on commas and keeps only names that are also in
        // EventDescriptor.fieldNames. If none match, the default list is written to preferences
        // and scanned instead.
        for(;;) {
            point = columns.indexOf(",", start);
            if(point == -1) point = columns.length();
            String column = columns.substring(start, point);

            for(int i = 0; i < fieldNames.length; i++) {
                // The name is kept as it was stored, untrimmed; for example,
                // "EventDate,Bogus,EventTime" yields EventDate and EventTime.
                if(fieldNames[i].trim().equals(column.trim())) fieldList.add(column);
            }

            start = point + 1;
            // The loop stops once start passes the end, so a trailing comma ends it; for example,
            // in "EventDate," point is 9 and start becomes 10, which equals the length.
            if(start >= columns.length()) {
                if(fieldList.size() > 0) {
                    defaultColumns = new Object[fieldList.size()];
                    for(int i = 0; i < fieldList.size(); i++) {
                        defaultColumns[i] = fieldList.get(i);
                    }
                } else {
                    preferences.put("Table Columns", "EventDate,EventTime,EventType,EventLevel,EventMessage");
                    // Reads the default back, then rescans from the start; the default names must
                    // therefore all be in fieldNames, or this loop never ends.
                    columns = preferences.get("Table Columns", "");
                    start = 0;
                    continue;
                }
                break;
            }
        }

        String columnFieldName;
        String fieldName;
        String ascOrDesc;

        sortDescriptors = new SortDescriptor[1];

        for(int i = 0; i < sortDescriptors.length; i++) {
            fieldName = preferences.get("Table Sort Field" + i, defaultSortFieldString[i]);
            // A stored field of "Event" is treated as "EventDate".
            if(fieldName.equals("Event")) fieldName = "EventDate";
            ascOrDesc = preferences.get("Table Sort Direction" + i, defaultSortDirectionString[i]);

            for(int j = 0; j < fieldNames.length; j++) {
                columnFieldName = fieldNames[j];

                if(columnFieldName.equals(fieldName)) {
                    // Any stored text other than "Ascending" gives DESCENDING.
                    sortDescriptors[i] = new SortDescriptor(j, ascOrDesc.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);
                    break;
                }
            }
        }
    }

    private void savePreferences() {
        String columns = "";
        TableColumnModel tableColumnModel;
        int i;

        tableColumnModel = eventTable.getColumnModel();

        tableColumnModel.getColumnCount();

        // Joins the trimmed column identifiers in view order with commas; for example, EventDate
        // then EventTime gives "EventDate,EventTime", which loadPreferences reads back.
        for(i = 0; i < tableColumnModel.getColumnCount(); i++) {
            if(i != tableColumnModel.getColumnCount() - 1) {
                columns += (((String)(tableColumnModel.getColumn(i).getIdentifier())).trim()) + ",";
            } else {
                columns += ((String)(tableColumnModel.getColumn(i).getIdentifier())).trim();
            }
        }

        columns.trim();

        preferences.put("Table Columns", columns);

        for(i = 0; i < 1; i++) {
            // The field is saved by name rather than by index, so loadPreferences can look it up
            // again.
            preferences.put("Table Sort Field" + i, EventDescriptor.fieldNames[sortDescriptors[i].field]);
            preferences.put("Table Sort Direction" + i, sortDescriptors[i].direction == SortDescriptor.ASCENDING ? "Ascending" : "Descending");
        }
    }

    public synchronized void setSortDescriptors(SortDescriptor[] newSorterDescriptors) {
        // Re-sorting is done by the update listener, and then the new sort is saved.
        sortDescriptors = newSorterDescriptors;
        eventDatabaseUpdateListener.run();
        savePreferences();
    }

    /**
     * Serves rows from the page's eventList. Columns come from EventDescriptor.fieldNames, with
     * maxFieldText passed alongside to setColumns.
     */
    static class EventTableModel extends KTableModel {
        private final EventSummaryPage summaryPage;

        public EventTableModel(EventSummaryPage summaryPage) {
            this.summaryPage = summaryPage;
            setColumns(EventDescriptor.fieldNames, EventDescriptor.maxFieldText);
        }

        public Object[] getDefaultColumns() {
            return summaryPage.defaultColumns;
        }

        public int getRowCount() {
            return summaryPage.eventList.size();
        }

        public Object getValueAt(int row, int column) {
            String value;

            // A row past the end of the list shows as empty text instead of throwing.
            if(row >= summaryPage.eventList.size()) value = "";
            else {
                EventDescriptor event = (EventDescriptor)summaryPage.eventList.get(row);
                value = event.getFieldValue(column);
                // "N/A" in any letter case shows as blank.
                if(value.equalsIgnoreCase("N/A")) value = "";
            }

            // Every cell value, blank ones too, gets a leading space.
            return " " + value;
        }

        public void updateDisplay() {

            // The row count comes from eventList; an empty list instead fires a deletion of row 0.
            if (summaryPage.eventList.size() > 0)
                fireTableRowsInserted(0, summaryPage.eventList.size() - 1);
            else
                fireTableRowsDeleted(0, 0);
        }
    }

    static class MouseTableListener extends MouseAdapter {
        private final EventSummaryPage summaryPage;

        MouseTableListener(EventSummaryPage summaryPage) {
            this.summaryPage = summaryPage;
        }

        public void mouseReleased(MouseEvent evt) {
            // The modifiers must equal BUTTON3_MASK exactly, so a right-click with Shift or Ctrl
            // held is ignored.
            if(evt.getModifiers() == MouseEvent.BUTTON3_MASK) {
                int mouseSelectedRow = summaryPage.eventTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
                
                // rowAtPoint gives -1 below the last row, where no row is hit.
                if(mouseSelectedRow >= 0 && mouseSelectedRow < summaryPage.eventTable.getRowCount()) {
                    // In SINGLE_SELECTION mode adding an interval replaces the selection, so the
                    // right-clicked row becomes the only one selected.
                    summaryPage.eventTable.addRowSelectionInterval(mouseSelectedRow, mouseSelectedRow);
                    EventDescriptor eventDescriptor = (EventDescriptor)summaryPage.eventList.get(mouseSelectedRow);
                }
            }
        }
    }

    protected class EventDatabaseUpdateListener implements Runnable {
        /**
         * Once terminate() clears this flag, later runs return at once.
         */
        boolean active = true;

        public EventDatabaseUpdateListener() {
        }

        public void run() {
            if(!active) return;

            // This listener runs both when the event database calls it and directly from the
            // constructor and setSortDescriptors.
            eventList = getEventList();
            eventTableModel.updateDisplay();

            // The count shown is the database's EventTableIndex, not the size of eventList.
            eventCountLabel.setText(" Event Count: " + eventDatabase.EventTableIndex);
        }

        public void terminate() {
            active = false;
        }
    }

    /**
     * Only additions and moves save preferences; margin changes, removals and selection changes
     * are ignored.
     */
    class EventTableColumnModelListener implements TableColumnModelListener {

        public void columnAdded(TableColumnModelEvent e) {
            savePreferences();
        }

        public void columnMarginChanged(ChangeEvent e) {
        }

        public void columnMoved(TableColumnModelEvent e) {
            savePreferences();
        }

        public void columnRemoved(TableColumnModelEvent e) {
        }

        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    }
}
