/*
 * Shows the device database as a sortable Swing table in its own frame, with a device count in the
 * status bar. The constructor loads saved column and sort preferences, then builds the menus, the
 * table and the status bar. It then registers an update listener with the database and runs it
 * once to fill the table. Each run insertion-sorts the database's devices on the first sort
 * descriptor into a new list, and the table model reads its rows straight from that list.
 * Double-clicking a header, moving or adding a column, or changing the sort writes the current
 * layout back to preferences.
 */
import java.awt.Event;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class DeviceSummaryPage extends KFrame implements SortInterface
{
    DeviceDatabase deviceDatabase;
    DeviceDatabaseUpdateListener deviceDatabaseUpdateListener;

    JLabel deviceCountLabel;

    /**
     * Sorted devices currently shown; the table model reads row N as element N, so this list is
     * swapped only together with a display update.
     */
    ArrayList deviceList;
    ArrayList sortedList;

    KTable deviceTable;
    DeviceManagerTableModel deviceTableModel;

    /**
     * Column names read from preferences that matched a field name, handed to the table model as
     * its initial columns.
     */
    Object[] defaultColumns;
    /**
     * One-element array built by loadPreferences; only element 0 takes part in sorting and saving.
     */
    SortDescriptor[] sortDescriptors;

    AbstractMessageHandler messageHandler;
 
    public DeviceSummaryPage(DatabaseManager databaseManager, String title)
    {
	beginFrameInit(databaseManager, title);

	deviceDatabase = databaseManager.deviceDatabase;
	
	// Preferences come first: buildTable sorts with sortDescriptors, and the table model asks for
	// defaultColumns.
	loadPreferences();
	
	buildMenus();
	buildTable();
	// The status bar must exist before the listener runs, since each run writes the device count
	// into it.
	buildStatusBar();

	deviceDatabaseUpdateListener = new DeviceDatabaseUpdateListener();
	deviceDatabase.addUpdateListener(deviceDatabaseUpdateListener);
	// The first run fills deviceList and the count label before any database update arrives.
	deviceDatabaseUpdateListener.run();

	// Stores the columns as the built table actually holds them, along with the sort key.
	savePreferences();

	completeFrameInit();
    }

    private void buildMenus()
    {
	JMenuItem openItem = new JMenuItem("Open...", KeyEvent.VK_O);
	JMenuItem saveItem = new JMenuItem("Save...", KeyEvent.VK_S);
	JMenuItem printItem = new JMenuItem("Print...", KeyEvent.VK_P);
	JMenuItem exitItem = new JMenuItem("Exit", KeyEvent.VK_X);

	openItem.setEnabled(false);
	saveItem.setEnabled(false);
	printItem.setEnabled(false);

	exitItem.addActionListener(new ActionListener()
	    {
		public void
		actionPerformed(ActionEvent e)
		{
		    // Exit goes through closeFrame so the database listener is removed before the frame
		    // closes.
		    closeFrame();
		}
	    });

	JMenu fileMenu = new JMenu("File");
	fileMenu.setMnemonic(KeyEvent.VK_F);

	fileMenu.add(exitItem);

	JMenuItem sortingItem = new JMenuItem("Sorting...", KeyEvent.VK_S);
	JMenuItem fieldsItem = new JMenuItem("Fields...", KeyEvent.VK_F);
	
	fieldsItem.addActionListener(new ActionListener()
	    {
		public void
		actionPerformed(ActionEvent e)
		{
		    new FieldsBox(DeviceSummaryPage.this, deviceTable, deviceTableModel);
		}
	    });

	sortingItem.addActionListener(new ActionListener()
	    {
		public void
		actionPerformed(ActionEvent e)
		{
		    // The dialog receives the live sortDescriptors array, not a copy.
		    new SortBox(DeviceSummaryPage.this, DeviceDescriptor.fieldNames, sortDescriptors);
		}
	    });

	JMenu optionsMenu = new JMenu("Options");
	optionsMenu.setMnemonic(KeyEvent.VK_O);

	optionsMenu.add(sortingItem);
	optionsMenu.add(fieldsItem);

	JMenuBar menubar = new JMenuBar();
	menubar.add(fileMenu);
	menubar.add(optionsMenu);

	setJMenuBar(menubar);
    }
    
    private void buildStatusBar()
    {
	deviceCountLabel = new JLabel(" Device Count: 0");
	deviceCountLabel.setBorder(BorderFactory.createLoweredBevelBorder());
	getContentPane().add(deviceCountLabel, "South");
    }

    private void buildTable()
    {
	// The list must exist before the model is built, because the model's row count reads it.
	deviceList = getDeviceList();

	deviceTableModel = new DeviceManagerTableModel(this);
	deviceTable = new KTable(deviceTableModel, 24);

	deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	// Column additions and moves are saved to preferences as they happen.
	deviceTable.getColumnModel().addColumnModelListener(new DeviceTableColumnModelListener());

	// Double-clicking a column header sorts by that column or toggles its direction
	MouseAdapter listMouseListener = new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		TableColumnModel columnModel = deviceTable.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = deviceTable.convertColumnIndexToModel(viewColumn);

		// getColumnIndexAtX gives -1 past the last column, and that -1 passes through the model
		// conversion unchanged, so such clicks do nothing.
		if (e.getClickCount() == 2 && column != -1)
		{
		    SortDescriptor[] sorters = sortDescriptors;
		    SortDescriptor sorter = sorters[0];

		    String name = deviceTableModel.getColumnName(column);

		    int count;

		    // Maps the header text to a field index by trimmed, case-insensitive name; when
		    // nothing matches, count ends equal to the array length and the click is ignored.
		    for (count = 0; count < DeviceDescriptor.fieldNames.length; count++)
		    {
			if (name.trim().equalsIgnoreCase(DeviceDescriptor.fieldNames[count]))
			{
			    break;
			}
		    }

		    if (count < DeviceDescriptor.fieldNames.length)
		    {
			int currentField = sorter.field;

			// A new field becomes the primary key, ascending, after the older keys shift down one
			// place; with the one-element array no shift happens. Clicking the current key flips
			// its direction, e.g. Status ascending becomes Status descending.
			if (currentField != count)
			{
			    for (int offset = sorters.length - 2; offset >= 0; offset--)
			    {
				sorters[offset + 1].field = sorters[offset].field;
				sorters[offset + 1].direction = sorters[offset].direction;
			    }
			    
			    sorter.field = count;
			    sorter.direction = SortDescriptor.ASCENDING;
			}
			else
			{
			    if (sorter.direction == SortDescriptor.ASCENDING)
			    {
				sorter.direction = SortDescriptor.DESCENDING;
			    }
			    else
			    {
				sorter.direction = SortDescriptor.ASCENDING;
			    }
			}		
			
			// sorters is the same array as sortDescriptors, so this call resorts the list and
			// saves the changed key.
			setSortDescriptors(sorters);
		    }
		}
	    }			
	};
	
	deviceTable.addMouseListener(new MouseTableListener(this));
	
	JTableHeader th = deviceTable.getTableHeader();
	th.addMouseListener(listMouseListener);

	JScrollPane scrollPane = new JScrollPane(deviceTable);
	// Matching the viewport colour keeps the area below the last row looking like the table.
	scrollPane.getViewport().setBackground(deviceTable.getBackground());
	getContentPane().add(scrollPane, "Center");
    }

    protected void closeFrame()
    {
	// Removing the listener first keeps database updates from touching a frame that is closing.
	deviceDatabase.removeUpdateListener(deviceDatabaseUpdateListener);

	completeFrameClosure();
    }

    /**
     * Builds a new list by insertion. Each device goes before the first already placed device it
     * compares as 1 or more against using sortDescriptors[0], otherwise at the end. Example: if
     * the new device compares 0 against placed A and 1 against placed B after it, it lands between
     * A and B. Devices comparing equal therefore keep the database's order.
     */
    public synchronized ArrayList getDeviceList()
    {
	ArrayList newDeviceList = deviceDatabase.getDeviceList();
	ArrayList sortedList = new ArrayList();
	
	for (int sourceIndex = 0; sourceIndex < newDeviceList.size(); sourceIndex++)
	{
	    DeviceDescriptor sourceDevice = (DeviceDescriptor) newDeviceList.get(sourceIndex);
	    int destIndex;
	    
	    for (destIndex = 0; destIndex < sortedList.size(); destIndex++)
	    {
		DeviceDescriptor destDevice = (DeviceDescriptor) sortedList.get(destIndex);

		int result = sourceDevice.compare(destDevice, sortDescriptors[0]);
		
		if (result >= 1)
		{
		    break;
		}
	    }

	    sortedList.add(destIndex, sourceDevice);
	}

	return(sortedList);
    }

    private void loadPreferences()
    {
	String[] fieldNames = DeviceDescriptor.fieldNames;
	ArrayList fieldList = new ArrayList();

	// Fall back to the default column list when no saved column is known
	while (true)
	{
	    // The stored value is a comma-separated list; a piece is kept only if it equals a field
	    // name after trimming, but it is stored untrimmed, so " Target ID" keeps its leading
	    // space.
	    String columns = preferences.get("Table Columns", "Path ID, Target ID,Status,Capacity,Model,Version");
	
	    int startIndex = 0;
	
	    while (true)
	    {
		int endIndex = columns.indexOf(",", startIndex);	    
		
		if (endIndex == -1)
		{
		    endIndex = columns.length();
		}

		String columnName = columns.substring(startIndex, endIndex);

		for (int index = 0; index < fieldNames.length; index++)
		{
		    if (fieldNames[index].trim().equals(columnName.trim()))
		    {
			fieldList.add(columnName);
		    }
		}

		startIndex = endIndex + 1;

		// Stops once past the end, so a trailing comma adds no empty piece.
		if (startIndex >= columns.length())
		{
		    break;
		}
	    }

	    if (fieldList.size() > 0)
	    {
		defaultColumns = new Object[fieldList.size()];

		for (int index = 0; index < fieldList.size(); index++)
		{
		    defaultColumns[index] = fieldList.get(index);
		}

		break;
	    }

	    // When no piece matched, the default list is written back and the outer loop reads it
	    // again.
	    preferences.put("Table Columns", "Path ID, Target ID,Status,Capacity,Model,Version");

	}

	String[] defaultFields = { "Device" };
	String[] defaultDirection = { "Ascending" };

	sortDescriptors = new SortDescriptor[1];

	// A saved sort field that matches no field name gives way to the default one.
	for (int sorter = 0; sorter < sortDescriptors.length; sorter++)
	{
	    // Keys are numbered per descriptor, e.g. Table Sort Field0 and Table Sort Direction0; any
	    // direction other than Ascending gives descending.
	    String fields = preferences.get("Table Sort Field" + sorter, defaultFields[sorter]);
	    String direction = preferences.get("Table Sort Direction" + sorter, defaultDirection[sorter]);
	    
	    for (int index = 0; index < fieldNames.length; index++)
	    {
		if (fieldNames[index].equals(fields))
		{
		    sortDescriptors[sorter] = new SortDescriptor(index, direction.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);
		    break;
		}
	    }
	    // The fallback field is the index of Device in the field names.
	    if (sortDescriptors[sorter] == null)
		sortDescriptors[sorter] = new SortDescriptor(Arrays.asList(fieldNames).indexOf(defaultFields[sorter]),
							     direction.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);
	}

    }

    private void savePreferences()
    {
	String columns = "";
	TableColumnModel tableColumnModel = deviceTable.getColumnModel();
	int columnCount = tableColumnModel.getColumnCount();

	// Walks the columns in view order, so a dragged column is saved in its new place; identifiers
	// are trimmed and joined by commas with none after the last.
	for (int index = 0; index < tableColumnModel.getColumnCount(); index++)
	{
	    if (index != tableColumnModel.getColumnCount() - 1)
	    {
		columns = columns + ((String) tableColumnModel.getColumn(index).getIdentifier()).trim() + ",";
	    }
	    else
	    {
		columns = columns + ((String) tableColumnModel.getColumn(index).getIdentifier()).trim();
	    }
	}


	columns.trim();
	preferences.put("Table Columns", columns);
	
	for (int index = 0; index < 1; index++)
	{
	    // Saves the field by name rather than index; loadPreferences matches that name back
	    // exactly.
	    preferences.put("Table Sort Field" + index, DeviceDescriptor.fieldNames[sortDescriptors[index].field]);
	    preferences.put("Table Sort Direction" + index, sortDescriptors[index].direction == SortDescriptor.ASCENDING ? "Ascending" : "Descending");
	}
    }

   public synchronized void setSortDescriptors(SortDescriptor[] newSorterDescriptors)
   {
	// The new array replaces the old one before the rerun, so the list is resorted with the new
	// keys.
	this.sortDescriptors = newSorterDescriptors;
	deviceDatabaseUpdateListener.run();
	savePreferences();
    }
    
    static class DeviceManagerTableModel extends KTableModel
    {
	private final DeviceSummaryPage page;
	
	public 
	DeviceManagerTableModel(DeviceSummaryPage page)
	{
	    this.page = page;
	    setColumns(DeviceDescriptor.fieldNames, DeviceDescriptor.maxFieldText);
	}
	
	public Object[]
	getDefaultColumns()
	{
	    return(page.defaultColumns);
	}
	
	public int
	getRowCount()
	{
	    // The count follows the page's current list, so it changes only when run swaps that list.
	    return(page.deviceList.size());
	}
	
	public Object
	getValueAt(int row, int column)
	{
	    String value;

	    // Rows past the end of the list render blank instead of failing.
	    if (row >= page.deviceList.size())
	    {
		value = "";
	    }
	    else
	    {
		DeviceDescriptor device = (DeviceDescriptor) page.deviceList.get(row);
		value = device.getFieldValue(column);		

		// N/A shows as empty; every cell is returned with one leading space.
		if (value.equalsIgnoreCase("N/A"))
		{
		    value = "";
		}
	    }
	    
	    return(" " + value);
	}

	public void
	updateDisplay()
	{
	    // Reports the whole list as inserted rows, or row 0 as deleted when the list is empty.
	    if (page.deviceList.size() > 0)
	    {
		fireTableRowsInserted(0, page.deviceList.size() - 1);
	    }
	    else
	    {
		fireTableRowsDeleted(0, 0);
	    }
	}
    }
    
    static class MouseTableListener extends MouseAdapter
    {
	private final DeviceSummaryPage page;
	
	MouseTableListener(DeviceSummaryPage page)
	{
	    this.page = page;
	}
	
	public void
	mouseClicked(MouseEvent e)
	{
	}
	
	public void
	mousePressed(MouseEvent evt)
	{
	}
	
	public void
	mouseReleased(MouseEvent evt)
	{
	    // Acts only when the modifiers are exactly META_MASK, which AWT also sets for the right
	    // mouse button; the row under the pointer is added to the selection.
	    if (evt.getModifiers() == Event.META_MASK)
	    {
		Point location = new Point(evt.getX(), evt.getY());
		int mouseSelectedRow = page.deviceTable.rowAtPoint(location);
		
		// rowAtPoint gives -1 below the last row, where no row is hit.
		if (mouseSelectedRow >= 0 && mouseSelectedRow < page.deviceTable.getRowCount())
		{
		    page.deviceTable.addRowSelectionInterval(mouseSelectedRow, mouseSelectedRow);
		    DeviceDescriptor deviceDescriptor = (DeviceDescriptor) page.deviceList.get(mouseSelectedRow);
		}
	    }
	}
    }
    
    protected class DeviceDatabaseUpdateListener implements Runnable
    {
	/**
	 * Cleared by terminate; while false, run returns at once.
	 */
	boolean active = true;

	public
	DeviceDatabaseUpdateListener()
	{
	}

	public void
	run()
	{
	    if (active == false)
	    {
		return;
	    }

	    ArrayList newDeviceList = getDeviceList();

	    // With a selection, each selected device is looked up by serial number in the new list so
	    // it stays selected after a resort.
	    if (deviceTable.getSelectedRow() != -1)
	    {
		int oldRowCount = deviceList.size();
		int newRowCount = deviceTableModel.getRowCount();

		int[] selectedRows = deviceTable.getSelectedRows();

		for (int selectedIndex = 0; selectedIndex < selectedRows.length; selectedIndex++)
		{
		    DeviceDescriptor deviceDescriptor = (DeviceDescriptor) deviceList.get(selectedRows[selectedIndex]);
		    boolean found = false;
		    int newRow;

		    for (newRow = 0; newRow < newDeviceList.size(); newRow++)
		    {
			DeviceDescriptor newDeviceDescriptor = (DeviceDescriptor) newDeviceList.get(newRow);

			if (newDeviceDescriptor.serialNumber.equals(deviceDescriptor.serialNumber))
			{
			    found = true;
			    break;
			}
		    }

		    if (found)
		    {
			// Example: a device selected at row 3 that now sorts first maps to row 0; a device no
			// longer present maps to -1 and is not reselected.
			selectedRows[selectedIndex] = newRow;
		    }
		    else
		    {
			selectedRows[selectedIndex] = -1;
		    }
		}

		deviceList = newDeviceList;
		// The selection is cleared before the model update and rebuilt afterwards, because the old
		// row numbers no longer name the same devices.
		deviceTable.clearSelection();
		deviceTableModel.updateDisplay();
	
		for (int selectedIndex = 0; selectedIndex < selectedRows.length; selectedIndex++)
		{
		    int newRow = selectedRows[selectedIndex];

		    if (newRow != -1)
		    {
			deviceTable.addRowSelectionInterval(newRow, newRow);
		    }
		}
	    }
	    else
	    {
		deviceList = newDeviceList;
		deviceTableModel.updateDisplay();
	    }
	    deviceCountLabel.setText(" Device Count: " + deviceList.size());
	}

	public void
	terminate()
	{
	    active = false;
	}
    }

    class DeviceTableColumnModelListener implements TableColumnModelListener
    {
	/**
	 * Saving on additions and moves keeps the stored column order in step with the table.
	 */
	public void columnAdded(TableColumnModelEvent e)
	{
	    savePreferences();
       }

	public void columnMarginChanged(ChangeEvent e)
	{
       }

	 public void columnMoved(TableColumnModelEvent e)
	{
	    savePreferences();
       }
	
       public void columnRemoved(TableColumnModelEvent e)
	{
       }
	
	 public void columnSelectionChanged(ListSelectionEvent e)
	{
       }
    }
}
