/*
 * Shows segment descriptors from a device database in a sortable Swing table, and keeps its column
 * layout and three sort keys in Preferences. The constructor loads the column list and sort keys
 * first, builds the table and its header double-click handler, then registers a database listener
 * and runs it once to fill the rows. Each refresh path (database update, create update, spare
 * update) builds a fresh sorted list with getSegmentList and may filter it. It then swaps that
 * list into segmentList and carries the selected rows over by matching descriptors with same. The
 * model reads segmentList straight from its owner, so rows always show the last list swapped in.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class SegmentTable extends JPanel implements SortInterface, GlobalConstants {
    Preferences preferences;

    DatabaseManager databaseManager;
    DeviceDatabase deviceDatabase;

    JLabel deviceCountLabel;

    /**
     * Rows in display order; getSelectedSegments and the refresh paths index it directly by table
     * row, so a table row number is taken to equal a list index.
     */
    ArrayList segmentList;
    SegmentTableModel segmentTableModel;
	String segmentFields;
	String[] segmentStatuses;
	/**
	 * Column names from the parsed column list that matched a field name, in listed order; handed
	 * to the table through the model's getDefaultColumns.
	 */
	Object[] defaultColumns;
    KTable segmentTable;
    JScrollPane scrollPane;

    ArrayList sortedList;
	String metadataFormat;

    /**
     * Primary key first; getSegmentList reads slots 0 to 2 and savePreferences writes all three,
     * so the array must hold at least three descriptors.
     */
    SortDescriptor[] sortDescriptors;

    DeviceDatabaseUpdateListener deviceDatabaseUpdateListener;
    CreateUpdateListener createUpdateListener;
    SpareUpdateListener spareUpdateListener;

	/**
	 * The order matters: deviceDatabase and metadataFormat must be set and loadPreferences must
	 * fill sortDescriptors before buildTable, because buildTable calls getSegmentList, which reads
	 * all of them.
	 */
	public SegmentTable(DatabaseManager databaseManager, Preferences preferences, 
		String segmentFields, String[] segmentStatuses, int segmentTableRows, String metadataFormat) {

        this.preferences = preferences;
        this.databaseManager = databaseManager;
		this.segmentFields = segmentFields;
		this.segmentStatuses = segmentStatuses;
		deviceDatabase = databaseManager.deviceDatabase;
		this.metadataFormat = metadataFormat;

        loadPreferences();
        buildTable(segmentTableRows);

        deviceDatabaseUpdateListener = new DeviceDatabaseUpdateListener();
        deviceDatabase.addUpdateListener(deviceDatabaseUpdateListener);
        // Run once right away so the rows match the database as constructed; nothing is selected
        // yet, so it takes the plain swap branch.
        deviceDatabaseUpdateListener.run();

        createUpdateListener = new CreateUpdateListener();
        spareUpdateListener = new SpareUpdateListener();

    }

	public void addRowSelectionInterval(int row1, int row2) {
		segmentTable.addRowSelectionInterval(row1, row2);
	}

    private void buildTable(int rows) {
		segmentList = getSegmentList();
		
        segmentTableModel = new SegmentTableModel(this);

        segmentTable = new KTable(segmentTableModel, rows);
        segmentTable.getColumnModel().addColumnModelListener(new DeviceTableColumnModelListener());
        
        //add listener for double clicks on the header to change the sort order
        MouseAdapter listMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = segmentTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = segmentTable.convertColumnIndexToModel(viewColumn);
                // Only double clicks count; a click outside every column gives -1 and is ignored.
                if (e.getClickCount() != 2 || column == -1) return;
                SortDescriptor[] sorters = sortDescriptors;
                SortDescriptor sorter = sorters[0];
                String name = segmentTableModel.getColumnName(column);
                int count = 0;
                // Matching trims the column name and ignores case; with no match count ends at
                // fieldNames.length and the click does nothing.
                for (; count < SegmentDescriptor.fieldNames.length; count++) {
                    if (name.trim().equalsIgnoreCase(SegmentDescriptor.fieldNames[count])) break;
                }
                if (count < SegmentDescriptor.fieldNames.length) {
                    int currentField = sorter.field;
                    // A double click on a new column makes it the primary key, ascending; a double
                    // click on the current primary column toggles its direction between ASCENDING and DESCENDING.
                    if (currentField != count) {
                        // Shifts the keys down one slot, copying field and direction, not
                        // references. Going from slot 1 down to 0 copies slot 1 into 2 before slot
                        // 1 is overwritten. Example: (Path ID, Target ID, Capacity) after a double
                        // click on Device becomes (Device ascending, Path ID, Target ID); the old
                        // third key is dropped.
                        for (int offset = 1; offset >= 0; offset--) {
                            sorters[offset + 1].field = sorters[offset].field;
                            sorters[offset + 1].direction = sorters[offset].direction;
                        }
                        sorter.field = count;
                        sorter.direction = SortDescriptor.ASCENDING;
                    } else if (sorter.direction == SortDescriptor.ASCENDING) {
                        sorter.direction = SortDescriptor.DESCENDING;
                    } else {
                        sorter.direction = SortDescriptor.ASCENDING;
                    }
                    // sorters is the very array held in sortDescriptors, already changed in place;
                    // this call re-sorts the rows and saves the new keys.
                    setSortDescriptors(sorters);
                }
            }
        };
                
        JTableHeader th = segmentTable.getTableHeader();
        th.addMouseListener(listMouseListener);

        scrollPane = new JScrollPane(segmentTable);
        // The viewport below the last row takes the table's background, so empty space matches the
        // rows.
        scrollPane.getViewport().setBackground(segmentTable.getBackground());
    }

    /**
     * Saving reads the live column model, so this must run while segmentTable still exists.
     */
    public void dispose() {
        deviceDatabase.removeUpdateListener(deviceDatabaseUpdateListener);
        savePreferences();
    }
    
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * Builds the rows by insertion sort. A new descriptor goes before the first sorted entry
     * against which compare gives a positive value on key 0, or ties on key 0 and is positive on
     * key 1, or ties on keys 0 and 1 and is positive on key 2. Full ties go after existing
     * entries, so input order is kept among them. Example: with sorted [A, B], a descriptor tying
     * A on key 0 but positive on key 1 goes to index 0. The cost grows with the square of the list
     * size.
     */
    public synchronized ArrayList getSegmentList() {
		ArrayList newSegmentList; 
		
		// Only the exact text "New" selects the current query; any other format reads the legacy
		// segment list.
		if (metadataFormat.equals("New")) {
			newSegmentList = deviceDatabase.getSegmentList(segmentStatuses);
		}
		else {
			newSegmentList = deviceDatabase.getLegacySegmentList(segmentStatuses);
		}

        ArrayList sortedList = new ArrayList();
        for (int index0 = 0; index0 < newSegmentList.size(); index0++) {
			
            SegmentDescriptor sourceDevice = (SegmentDescriptor) newSegmentList.get(index0);
            int index1 = 0;
            for (; index1 < sortedList.size(); index1++) {
				
                SegmentDescriptor destDevice = (SegmentDescriptor) sortedList.get(index1);
                int result = sourceDevice.compare(destDevice, sortDescriptors[0]);
                if (result >= 1) break;
                if (result == 0) {
                    result = sourceDevice.compare(destDevice, sortDescriptors[1]);
                    if (result >= 1) break;
                    else if (result == 0 && sourceDevice.compare(destDevice, sortDescriptors[2]) >= 1) break;
                }
            }
            sortedList.add(index1, sourceDevice);
        }
        return sortedList;
    }
    
    public int getSelectedRow() {
        return segmentTable.getSelectedRow();
    }
    
    /**
     * Each selected table row is used as an index into segmentList, so the result follows the
     * list's current order.
     */
    public ArrayList getSelectedSegments() {
        ArrayList selectedList = new ArrayList();
        int[] selectedRows = segmentTable.getSelectedRows();
        for (int count = 0; count < selectedRows.length; count++) {
            SegmentDescriptor segmentDescriptor = (SegmentDescriptor) segmentList.get(selectedRows[count]);
            selectedList.add(segmentDescriptor);
        }
        return selectedList;
    }

    public KTable getTable() {
        return segmentTable;
    }
    
    public SegmentTableModel getTableModel() {
        return segmentTableModel;
    }
    
    /**
     * Column source, in order: segmentFields if given, else the "Table Columns" preference, else
     * the built-in default list.
     */
    private void loadPreferences() {
        String[] fieldNames = SegmentDescriptor.fieldNames;
        ArrayList fieldList = new ArrayList();
        // repeat until the column list names at least one known field
        while (true) {
            String columns;
            if (segmentFields != null) {
				columns = segmentFields;
			}
			else if (preferences != null) {
				columns = preferences.get("Table Columns", "Device,Status,Capacity,Starting LBN");
			}
			else {
				columns = "Device,Status,Capacity,Starting LBN";
			}
			
            int startIndex = 0;
            // Splits on commas. Example: "Device,Status" yields "Device" (next start 7), then
            // "Status" (start 14, past the end, so the loop stops). An empty string yields one
            // empty piece, which matches nothing.
            while (true) {
                int endIndex = columns.indexOf(",", startIndex);
                if (endIndex == -1) endIndex = columns.length();
                String columnName = columns.substring(startIndex, endIndex);
                for (int index = 0; index < fieldNames.length; index++) {
                    // Both sides are trimmed for the test, but the untrimmed piece is what gets
                    // stored.
                    if (fieldNames[index].trim().equals(columnName.trim())) {
                        fieldList.add(columnName);
                    }
                }
                startIndex = endIndex + 1;
                if (startIndex >= columns.length()) break;
            }
			
            if (fieldList.size() > 0) {
                defaultColumns = new Object[fieldList.size()];
                for (int index = 0; index < fieldList.size(); index++) {
                    defaultColumns[index] = fieldList.get(index);
                }
                break;
            }
			// With no match, the default list is written to the preference or to segmentFields so
			// that the next pass reads it. Without preferences this branch sets segmentFields,
			// which also makes the sort keys below use their defaults.
			if (segmentFields == null && preferences != null) {
				preferences.put("Table Columns", "Device,Status,Capacity,Starting LBN");
			}
			else {
				// Given columns that name no field give way to the default ones.
				segmentFields = "Device,Status,Capacity,Starting LBN";
			}
        }
		
        //get saved sort descriptors
        String[] defaultFields = 
            {"Path ID",
             "Target ID",
             "Capacity"};
        String[] defaultDirection = {"Ascending", "Ascending", "Ascending"};

        sortDescriptors = new SortDescriptor[3];
        for (int count = 0; count < sortDescriptors.length; count++) {
            String fields = defaultFields[count];
            String direction = defaultDirection[count];
			// Saved sort keys are read only when the layout comes from preferences; given
			// segmentFields means the defaults are used.
			if (segmentFields == null && preferences != null) {
				fields = preferences.get("Table Sort Field" + count, defaultFields[count]);
				direction = preferences.get("Table Sort Direction" + count, defaultDirection[count]);
			}

            // A saved field name not found in fieldNames gives way to the default one.
            for (int index = 0; index < fieldNames.length; index++) {
                // Field names must match exactly, case included. Any direction text other than
                // "Ascending" means descending.
                if (fieldNames[index].equals(fields)) {
                    sortDescriptors[count] = 
                        new SortDescriptor(index, direction.equals("Ascending")? SortDescriptor.ASCENDING: SortDescriptor.DESCENDING);
                    break;
                }
            }
            // The fallback keeps the direction read above and takes only the default field's
            // index.
            if (sortDescriptors[count] == null)
                sortDescriptors[count] = new SortDescriptor(Arrays.asList(fieldNames).indexOf(defaultFields[count]),
                    direction.equals("Ascending")? SortDescriptor.ASCENDING: SortDescriptor.DESCENDING);
        }
    }

    /**
     * Writes the columns in current view order as trimmed identifiers joined by commas, e.g.
     * "Device,Status,Capacity", the form loadPreferences parses. Identifiers are cast to String.
     */
    private void savePreferences() {
        // As in loadPreferences, the layout is the user's only when no explicit segmentFields was
        // given; without preferences nothing is written back.
        if (segmentFields != null || preferences == null) return;
		
        String columns = "";
        TableColumnModel tableColumnModel = segmentTable.getColumnModel();
        int count = tableColumnModel.getColumnCount();
        for (int index = 0; index < tableColumnModel.getColumnCount(); index++) {
            if (index != tableColumnModel.getColumnCount() - 1) {
                columns += ((String) tableColumnModel.getColumn(index).getIdentifier()).trim() + ",";
            }
            else {
                columns += ((String) tableColumnModel.getColumn(index).getIdentifier()).trim();
            }
        }
        columns.trim();
        preferences.put("Table Columns", columns);
        // Keys are stored by field name, not index, so loadPreferences can match them against
        // fieldNames.
        for (int index = 0; index < 3; index++) {
            preferences.put("Table Sort Field" + index, SegmentDescriptor.fieldNames[sortDescriptors[index].field]);
            preferences.put("Table Sort Direction" + index, sortDescriptors[index].direction == SortDescriptor.ASCENDING? "Ascending": "Descending");
        }
    }

    /**
     * Stores the per-device limit and filters at once on the caller's thread; holds the same lock
     * as getSegmentList and setSortDescriptors.
     */
    public synchronized void segmentTableCreateUpdate(int argument) {
        System.out.println("segmentTableCreateUpdate(" + argument + ") entered");
        createUpdateListener.setArgument(argument);
        createUpdateListener.run();
    }

    /**
     * Stores the raid group number and filters at once on the caller's thread.
     */
    public synchronized void segmentTableSpareUpdate(int argument) {
        System.out.println("segmentTableSpareUpdate(" + argument + ") entered");
        spareUpdateListener.setArgument(argument);
        spareUpdateListener.run();
    }

    public synchronized void segmentTableUpdate() {
        System.out.println("segmentTableUpdate() entered");
        deviceDatabaseUpdateListener.run();
    }

    public void setSelectionMode(int selectionMode) {
       segmentTable.setSelectionMode(selectionMode); 
    }

    /**
     * The new array is kept by reference. The listener run rebuilds the rows in the new order and
     * moves the selection to them; the list is then built once more, the model notified and the
     * keys saved.
     */
    public synchronized void setSortDescriptors(SortDescriptor[] newSorterDescriptors) {
        sortDescriptors = newSorterDescriptors;
        deviceDatabaseUpdateListener.run();
        segmentList = getSegmentList();
        segmentTableModel.updateDisplay();
        savePreferences();
    }
    
    /**
     * Offers every field as a column; defaultColumns picks the ones shown at first. All row data
     * comes from the owner's segmentList.
     */
    static class SegmentTableModel extends KTableModel {
        private final SegmentTable owner;
        
        public SegmentTableModel(SegmentTable owner) {
	        this.owner = owner;
	        setColumns(SegmentDescriptor.fieldNames, SegmentDescriptor.maxFieldText);
        }

        public Object[] getDefaultColumns() {
	        return owner.defaultColumns;
        }

        public int getRowCount() {
            return owner.segmentList.size();
        }
        
        /**
         * Rows past the end of the list show blank. A value of "N/A" in any case shows empty, and
         * every value gets a leading space, e.g. "12" shows as " 12" and "N/A" as " ".
         */
        public Object getValueAt(int row, int column) {
            String value;
            if (row >= owner.segmentList.size()) {
                value = "";
            }
            else {
                SegmentDescriptor segment = (SegmentDescriptor) owner.segmentList.get(row);
                value = segment.getFieldValue(column);
                if (value.equalsIgnoreCase("N/A")) value = "";
            }
            return " " + value;
        }
        
        /**
         * A non-empty list fires an insert over all its rows; an empty one fires a delete of row
         * 0. No other event is fired.
         */
        public void updateDisplay() {
            if (owner.segmentList.size() > 0) {
                fireTableRowsInserted(0, owner.segmentList.size() - 1);
            }
            else { 
                fireTableRowsDeleted(0, 0);
            }
        }
        
    }

    /**
     * Drops candidate segments whose device is Healthy and already holds a segment in raid group
     * raidGroup while that group is Online or Reduced. Device and raid group texts are parsed as
     * integers, so apart from "N/A" raid groups they must be decimal numbers.
     */
    protected class SpareUpdateListener implements Runnable {
        int raidGroup;
        
        public void run() {
            // drop segments of healthy devices that already belong to the given online or reduced raid group
            ArrayList newSegmentList = getSegmentList();
            
            for (int index = 0; index < newSegmentList.size(); index++)  {
                SegmentDescriptor newSegmentDescriptor = (SegmentDescriptor) newSegmentList.get(index);
                DeviceDescriptor deviceDescriptor = deviceDatabase.getDevice(Integer.parseInt(newSegmentDescriptor.device));
                if (deviceDescriptor.status.equals("Healthy")) {
                    for (int segmentIndex = 0; segmentIndex < deviceDescriptor.segmentArray.size(); segmentIndex++) {
                        SegmentDescriptor devSegmentDescriptor = (SegmentDescriptor) deviceDescriptor.segmentArray.get(segmentIndex);
                        if (!(devSegmentDescriptor.raidGroup.equals("N/A"))) {
                            RaidGroupDescriptor raidGroupDescriptor = 
                                databaseManager.raidGroupDatabase.get(Integer.parseInt(devSegmentDescriptor.raidGroup));
                            if (raidGroupDescriptor.raidGroup == raidGroup) 
								if (raidGroupDescriptor.status.equals("Online") ||
									raidGroupDescriptor.status.equals("Reduced")) {
                                // Stepping index back keeps the next element from being skipped:
                                // removing at 1 from [s0, s1, s2] leaves index 1 on s2 after the
                                // loop's increment. The break stops the scan of a candidate that
                                // is already gone.
                                newSegmentList.remove(index--);
                                break;
                            }
                        }
                    }
                }
            }
            
            // Maps each selected row to the matching entry's index in the new list, or -1 if none
            // matches. This must happen before the swap, since it reads the old list. Example:
            // rows {2, 5} where row 2's segment is now at 0 and row 5's is gone give {0, -1}, so
            // only row 0 is selected again. The selection is cleared before the model is notified,
            // so it never points past the new rows.
            if (segmentTable.getSelectedRow() != -1) {
				int smallerSize = (segmentList.size() < segmentTableModel.getRowCount())? segmentList.size(): segmentTableModel.getRowCount();
				int[] selectedRows = segmentTable.getSelectedRows();
				int index;
				for (index = 0; index < selectedRows.length; index++) {
					SegmentDescriptor segmentDescriptor = (SegmentDescriptor) segmentList.get(selectedRows[index]);
					int newListIndex;
					boolean found = false;
					for (newListIndex = 0; newListIndex < newSegmentList.size(); newListIndex++) {
						SegmentDescriptor newSegmentDescriptor = (SegmentDescriptor) newSegmentList.get(newListIndex);
						if (segmentDescriptor.same(newSegmentDescriptor)) {
							found = true;
							break;
						}
					}
					if (found) {	
						selectedRows[index] = newListIndex;
					}
					else selectedRows[index] = -1;
					
				}
				segmentList = newSegmentList;
				segmentTable.clearSelection();
				segmentTableModel.updateDisplay();
				for (index = 0; index < selectedRows.length; index++) {
					int selectedRow = selectedRows[index];
					if (selectedRow != -1) {
						segmentTable.addRowSelectionInterval(selectedRow, selectedRow);
					}
				}
            }
            else {
                segmentList = newSegmentList;
                segmentTableModel.updateDisplay();
            }
        }

        public void setArgument(int argument) {
            raidGroup = argument;
        }
    }
    
    /**
     * Drops candidate segments of Healthy devices once the device's segments in Online, Contiguous
     * raid groups reach maxContRaidGrpsPerDev. Segments are counted, not distinct groups. Example:
     * with a limit of 2, a device with two such segments is dropped at the second. With a limit of
     * 0 or less, one such segment is enough.
     */
    protected class CreateUpdateListener implements Runnable {
        int maxContRaidGrpsPerDev;
        
        public void run() {
            // drop segments of healthy devices that already hold the maximum number of online contiguous raid groups
            ArrayList newSegmentList = getSegmentList();
            
            for (int index = 0; index < newSegmentList.size(); index++)  {
                SegmentDescriptor newSegmentDescriptor = (SegmentDescriptor) newSegmentList.get(index);
                DeviceDescriptor deviceDescriptor = deviceDatabase.getDevice(Integer.parseInt(newSegmentDescriptor.device));
                if (deviceDescriptor.status.equals("Healthy")) {
                    int newContigCount = 0;
                    for (int segmentIndex = 0; segmentIndex < deviceDescriptor.segmentArray.size(); segmentIndex++) {
                        SegmentDescriptor devSegmentDescriptor = (SegmentDescriptor) deviceDescriptor.segmentArray.get(segmentIndex);
                        if (!(devSegmentDescriptor.raidGroup.equals("N/A"))) {
                            RaidGroupDescriptor raidGroupDescriptor = 
                                databaseManager.raidGroupDatabase.get(Integer.parseInt(devSegmentDescriptor.raidGroup));
                            if (raidGroupDescriptor.status.equals("Online")) {
                                if (raidGroupDescriptor.configuration.equals("Contiguous")) {
                                    newContigCount++;
                                    if (newContigCount >= maxContRaidGrpsPerDev) {
                                        newSegmentList.remove(index--);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Same selection carry-over as in SpareUpdateListener.
            if (segmentTable.getSelectedRow() != -1) {
				int smallerSize = (segmentList.size() < segmentTableModel.getRowCount())? segmentList.size(): segmentTableModel.getRowCount();
				int[] selectedRows = segmentTable.getSelectedRows();
				int index;
				for (index = 0; index < selectedRows.length; index++) {
					SegmentDescriptor segmentDescriptor = (SegmentDescriptor) segmentList.get(selectedRows[index]);
					int newListIndex;
					boolean found = false;
					for (newListIndex = 0; newListIndex < newSegmentList.size(); newListIndex++) {
						SegmentDescriptor newSegmentDescriptor = (SegmentDescriptor) newSegmentList.get(newListIndex);
						if (segmentDescriptor.same(newSegmentDescriptor)) {
							found = true;
							break;
						}
					}
					if (found) {	
						selectedRows[index] = newListIndex;
					}
					else selectedRows[index] = -1;
					
				}
				segmentList = newSegmentList;
				segmentTable.clearSelection();
				segmentTableModel.updateDisplay();
				for (index = 0; index < selectedRows.length; index++) {
					int selectedRow = selectedRows[index];
					if (selectedRow != -1) {
						segmentTable.addRowSelectionInterval(selectedRow, selectedRow);
					}
				}
            }
            else {
                segmentList = newSegmentList;
                segmentTableModel.updateDisplay();
            }
        }

        public void setArgument(int argument) {
            maxContRaidGrpsPerDev = argument;
        }
    }
    

    /**
     * Registered with deviceDatabase and also called directly by segmentTableUpdate and
     * setSortDescriptors. Rebuilds the rows with no filter and keeps the selection on the same
     * segments.
     */
    protected class DeviceDatabaseUpdateListener implements Runnable {
        boolean active = true;
        
        public DeviceDatabaseUpdateListener() {
        }
        
        public void run() {
            // Once terminate has cleared active, every later run does nothing, though the listener
            // stays registered.
            if (!active) {
                return;
            }
            ArrayList newSegmentList = getSegmentList();
            
            if (segmentTable.getSelectedRow() != -1) {
				int smallerSize = (segmentList.size() < segmentTableModel.getRowCount())? segmentList.size(): segmentTableModel.getRowCount();
				int[] selectedRows = segmentTable.getSelectedRows();
				int index;
				for (index = 0; index < selectedRows.length; index++) {
					SegmentDescriptor segmentDescriptor = (SegmentDescriptor) segmentList.get(selectedRows[index]);
					int newListIndex;
					boolean found = false;
					for (newListIndex = 0; newListIndex < newSegmentList.size(); newListIndex++) {
						SegmentDescriptor newSegmentDescriptor = (SegmentDescriptor) newSegmentList.get(newListIndex);
						if (segmentDescriptor.same(newSegmentDescriptor)) {
							found = true;
							break;
						}
					}
					if (found) {	
						selectedRows[index] = newListIndex;
					}
					else selectedRows[index] = -1;
					
				}
				segmentList = newSegmentList;
				segmentTable.clearSelection();
				segmentTableModel.updateDisplay();
				for (index = 0; index < selectedRows.length; index++) {
					int selectedRow = selectedRows[index];
					if (selectedRow != -1) {
						segmentTable.addRowSelectionInterval(selectedRow, selectedRow);
					}
				}
            }
            else {
                segmentList = newSegmentList;
                segmentTableModel.updateDisplay();
            }
        }
        
        public void terminate() {
            active = false;
        }
    }
    
    /**
     * Adding or moving a column saves the layout at once; removals, margin changes and column
     * selection leave the saved preferences as they are.
     */
    class DeviceTableColumnModelListener implements TableColumnModelListener {
        
        public void columnAdded(TableColumnModelEvent e) {
            savePreferences();
        }
        public void columnMarginChanged(ChangeEvent e){}
        public void columnMoved(TableColumnModelEvent e) {
            savePreferences();
        }
        public void columnRemoved(TableColumnModelEvent e) {}
        public void columnSelectionChanged(ListSelectionEvent e) {}
    }
}
