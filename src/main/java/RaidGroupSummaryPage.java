/*
 * Shows the RAID groups from the database in a sortable Swing table, with a count label beneath it
 * and menus for sorting and choosing columns. The constructor reads the column and sort
 * preferences, builds the table and status bar, and registers a listener with the database.
 * Whenever the database reports a change or the sort order changes, that listener rebuilds a
 * sorted copy of the list, swaps it in, keeps any selected rows selected and updates the count.
 * Column layout and sort order are written back to preferences whenever they change.
 */
import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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

public class RaidGroupSummaryPage extends KFrame implements SortInterface
{
	/**
	 * Column names read from the "Table Columns" preference, limited to those matching a field
	 * name; the table model returns them as its default columns.
	 */
	Object        defaultColumns[];
	JLabel        raidGroupCountLabel;
	RaidGroupDatabase raidGroupDatabase;
    	RaidGroupDatabaseUpdateListener raidGroupDatabaseUpdateListener;
	RaidGroupManagerTableModel         raidGroupTableModel;
	KTable        raidGroupTable;
	/**
	 * The sorted list the table model currently reads rows from; the update listener replaces it
	 * as a whole and never changes it in place.
	 */
	ArrayList     raidGroupList;
	ArrayList     sortedList;
	/**
	 * Only one descriptor is ever created, and only slot 0 drives the sort in getRaidGroupList.
	 */
	SortDescriptor [] sortDescriptors;
	AbstractMessageHandler messageHandler;


    public RaidGroupSummaryPage(DatabaseManager databaseManager,String title)
    {
		this.beginFrameInit(databaseManager,title); //must be first!

        // Assigned before loadPreferences and buildTable because buildTable reads the database
        // through getRaidGroupList.
        raidGroupDatabase = databaseManager.raidGroupDatabase;

		// Must run before buildTable, which sorts with sortDescriptors[0] and builds a model that
		// reads defaultColumns.
		loadPreferences();

		buildMenus();

        this.getContentPane().add(buildTable(),"Center");

        // The status bar must exist before the listener first runs, since run writes the count
        // into raidGroupCountLabel.
        buildStatusBar();

        raidGroupDatabaseUpdateListener = new RaidGroupDatabaseUpdateListener();
        raidGroupDatabase.addUpdateListener(raidGroupDatabaseUpdateListener);

		// Runs once by hand so the table and count are filled before the window is shown, without
		// waiting for a database change.
		raidGroupDatabaseUpdateListener.run();

        // Writes the preferences straight back so that defaults or repaired values from
        // loadPreferences are stored.
        savePreferences();

        this.completeFrameInit(); //must be last
    }

	/**
     * Builds the menu items for the window.
     */
	private void buildMenus()
	{
		JMenuItem openItem = new JMenuItem("Open...", KeyEvent.VK_O);
        JMenuItem saveItem = new JMenuItem("Save...", KeyEvent.VK_S);
        JMenuItem printItem = new JMenuItem("Print...", KeyEvent.VK_P);
        JMenuItem exitItem  = new JMenuItem("Exit", KeyEvent.VK_X);

        openItem.setEnabled(false);
        saveItem.setEnabled(false);
        printItem.setEnabled(false);

        // Exit is the only File item added to the menu; the Open, Save and Print items are built
        // disabled and never attached.
        exitItem.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e) {closeFrame();}});

        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);

        fileMenu.add(exitItem);

        JMenuItem sortingItem = new JMenuItem("Sorting...", KeyEvent.VK_S);
        JMenuItem fieldsItem = new JMenuItem("Fields...", KeyEvent.VK_F);

        fieldsItem.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e) {new FieldsBox(RaidGroupSummaryPage.this,raidGroupTable,raidGroupTableModel);}});

        sortingItem.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e)
             {new SortBox(RaidGroupSummaryPage.this,RaidGroupDescriptor.fieldNames,sortDescriptors);
             // Rebuilds the list once the sort dialog returns, so changes it made to
             // sortDescriptors show in the table; unlike a header double-click, this path does not
             // save preferences.
             raidGroupDatabaseUpdateListener.run();}});

        JMenu optionsMenu = new JMenu("Options");
        optionsMenu.setMnemonic(KeyEvent.VK_O);

        optionsMenu.add(sortingItem);
        optionsMenu.add(fieldsItem);

        JMenuBar menubar = new JMenuBar();
        menubar.add(fileMenu);
        menubar.add(optionsMenu);

        this.setJMenuBar(menubar);
	}

	/**
	 * Displays the current number of Raid Groups in the database.
	 */
	private void buildStatusBar()
	{
		raidGroupCountLabel = new JLabel(" RAID Group Count: 0");
		raidGroupCountLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		this.getContentPane().add(raidGroupCountLabel, BorderLayout.SOUTH);
	}

	/**
     * Builds the RaidGroup table.
     */
	private JScrollPane buildTable()
	{
		raidGroupList = getRaidGroupList();

		raidGroupTableModel = new RaidGroupManagerTableModel(this);
		raidGroupTable = new KTable(raidGroupTableModel, 24);
        raidGroupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        raidGroupTable.getColumnModel().addColumnModelListener(new RaidGroupTableColumnModelListener());

        //create a mouse listener for the table header
        MouseAdapter listMouseListener = new MouseAdapter()
             {public void mouseClicked(MouseEvent e) {

				TableColumnModel columnModel = raidGroupTable.getColumnModel();
				// The x position is turned into a view column and then into a model column, so
				// sorting still works after the user drags columns into a new order; -1 means the
				// click hit no column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
	            int column = raidGroupTable.convertColumnIndexToModel( viewColumn );

                if(e.getClickCount() == 2  &&  column != -1) {
                	SortDescriptor sorters[] = sortDescriptors;
                	// Changes go straight into the shared descriptor objects, so the later
                	// setSortDescriptors call hands back the same array.
                	SortDescriptor sorter = sorters[0];

					//now we search thru field names for matching description
					//note we ignore case and strip out whitespace
					//since the KTable.getColumnName returns the aliased name
					String name = raidGroupTableModel.getColumnName(column);
					int i;
					for (i=0; i < RaidGroupDescriptor.fieldNames.length; i++)
						if (name.trim().equalsIgnoreCase(RaidGroupDescriptor.fieldNames[i]))
							break;

					// A column whose name matches no field name is ignored, and the sort stays as
					// it was.
					if (i < RaidGroupDescriptor.fieldNames.length) {
						//if current sort field matches new sort field, we toggle the sort
						if(sorter.field == i) {
							// Double-clicking the column already sorted on flips its direction: a
							// first double-click on "Status" sorts it ascending and a second one
							// descending.
							if(sorter.direction == SortDescriptor.ASCENDING)
								sorter.direction = SortDescriptor.DESCENDING;

                            else
                                sorter.direction = SortDescriptor.ASCENDING;
                       } else {
			   	// 	  this does a rotation of the sort fields, all we really want to do
						//    is move the new field to position 0, and move whatever is
						//	  there to position 1
						for(int k = sorters.length - 2; k >= 0; k--) {
							// Each descriptor's field and direction move down one slot, freeing
							// slot 0; with the one-element array built in loadPreferences the loop
							// never runs.
							sorters[k+1].field = sorters[k].field;
							sorters[k+1].direction = sorters[k].direction;
                       }

                       sorter.field = i;
                       sorter.direction = SortDescriptor.ASCENDING;
                    }
                    // Rebuilds the table in the new order and saves the new sort to preferences.
                    setSortDescriptors(sorters);
                }
            }}};

        raidGroupTable.addMouseListener( new MouseTableListener( this ) );

		JTableHeader th = raidGroupTable.getTableHeader();
		th.addMouseListener(listMouseListener);

		JScrollPane result = new JScrollPane(raidGroupTable);
		// Paints the viewport's empty area below the last row in the table's own background
		// colour.
		result.getViewport().setBackground(raidGroupTable.getBackground());

		return result;
	}

	protected void closeFrame()
    {
        // Stops database updates reaching this window once it closes.
        raidGroupDatabase.removeUpdateListener(raidGroupDatabaseUpdateListener);

        completeFrameClosure();
    }

  	/**
	 * This method makes a sorted copy of a RaidGroup list.
	 */
    public synchronized ArrayList getRaidGroupList()
	{
		// The update listener calls this on each database change, and the method is synchronized
		// with setSortDescriptors so the descriptors cannot be swapped partway through a sort.
		ArrayList newRaidGroupList = raidGroupDatabase.getRaidGroupList(false);

		//sort the raid groups
		ArrayList oldRaidGroupList = newRaidGroupList;

		//create sorted list
		newRaidGroupList = new ArrayList();
		for (int srcIndex = 0; srcIndex < oldRaidGroupList.size(); srcIndex++) {
			RaidGroupDescriptor srcRaidGroup = (RaidGroupDescriptor)oldRaidGroupList.get(srcIndex);

			//find insertion position in newRaidGroupList
			int dstIndex = 0;
			// An insertion sort: each group is placed before the first group already placed that
			// it compares as 1 or greater against, using only the first sort descriptor. A group
			// that compares below all of them is added at the end.
			for (dstIndex = 0; dstIndex < newRaidGroupList.size(); dstIndex++) {
				RaidGroupDescriptor dstRaidGroup = (RaidGroupDescriptor)newRaidGroupList.get(dstIndex);

				int result = srcRaidGroup.compare(dstRaidGroup, sortDescriptors[0]);

				//check full comparison
				if (result >= 1)
					break;
			}

			//insert it
			newRaidGroupList.add(dstIndex, srcRaidGroup);
		}
		return(newRaidGroupList);
	}

	/**
	 * Loads the persistent preferences.
	 */
    private void loadPreferences()
    {
        ArrayList fields = new ArrayList();
        int startIndex,nextIndex;

		while(true) {
			// The preference holds comma-separated column names, with a default list used when
			// nothing is stored.
			String columnList = preferences.get("Table Columns","RAID Group,Label,Configuration,Status,Capacity");
			startIndex = 0;

			while(true) {
                nextIndex = columnList.indexOf(",",startIndex);

				if(nextIndex == -1)
					nextIndex = columnList.length();

                // A piece of text that matches no field name is dropped, so stale or misspelled
                // column names never reach the table.
                String ID = columnList.substring(startIndex,nextIndex);
                int i;

                for(i = 0; i < RaidGroupDescriptor.fieldNames.length; i++) {
                    if(RaidGroupDescriptor.fieldNames[i].trim().equals(ID.trim())) {
                        fields.add(ID);
                  }
               }

               // Moves past the comma; the loop ends once this steps beyond the string, so a
               // trailing comma adds no empty entry.
               startIndex = nextIndex + 1;

               if(startIndex >= columnList.length())
                  break;
            }

            // If no stored name survives, the default list is written to preferences and the outer
            // loop parses it again.
            if(fields.size() <= 0) {
                preferences.put("Table Columns","RAID Group,Label,Configuration,Status,Capacity");
				continue;
            }
            else break;
        }

        defaultColumns = new Object[fields.size()];

        for(int i = 0; i < fields.size(); i++)
            defaultColumns[i] = fields.get(i);

        sortedList = new ArrayList();

        // A stored sort field is matched exactly, with no trimming and case kept, against the
        // field names.
        sortDescriptors = new SortDescriptor[1];
		String[] defaultSortFields = {"RAID Group"};
        String[] defaultSortDirections = {"Ascending"};

		for (int k = 0; k < sortDescriptors.length; k++) {
            String field = preferences.get("Table Sort Field" + k,defaultSortFields[k]);
            String direction = preferences.get("Table Sort Direction" + k,defaultSortDirections[k]);

            for(int i = 0; i < RaidGroupDescriptor.fieldNames.length; i++) {
                if(RaidGroupDescriptor.fieldNames[i].equals(field)) {
                    // Any direction text other than "Ascending" maps to DESCENDING. Only ASCENDING is treated as
                    // ascending elsewhere in this class.
                    sortDescriptors[k] = new SortDescriptor(i,direction.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);
                    break;
               }
           }
           // A saved sort field that matches no field name gives way to the default one.
           if (sortDescriptors[k] == null)
               sortDescriptors[k] = new SortDescriptor(Arrays.asList(RaidGroupDescriptor.fieldNames).indexOf(defaultSortFields[k]),
                                                       direction.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);
       }
	}

	/**
	 * Saves the persistent preferences.
	 */
    private void savePreferences()
    {
        // Builds the list in the columns' current view order from their trimmed identifiers, for
        // example "RAID Group,Label,Status", so loadPreferences can restore the same layout.
        String columnList = "";

		TableColumnModel tcModel = raidGroupTable.getColumnModel();

		tcModel.getColumnCount();

		for(int i = 0; i < tcModel.getColumnCount(); i++) {
            if(i != tcModel.getColumnCount() - 1) columnList = columnList + ((String)tcModel.getColumn(i).getIdentifier()).trim() + ",";
            else columnList = columnList + ((String)tcModel.getColumn(i).getIdentifier()).trim();
        }

        columnList.trim();

        preferences.put("Table Columns",columnList);

        for(int i = 0; i < 1; i++) {
            // The field is stored by name rather than by index, so loadPreferences finds it by
            // name.
            preferences.put("Table Sort Field" + i,RaidGroupDescriptor.fieldNames[sortDescriptors[i].field]);
            preferences.put("Table Sort Direction" + i,sortDescriptors[i].direction == SortDescriptor.ASCENDING ? "Ascending" : "Descending");
        }
	}

	/**
	 * This method changes how the contents of the RaidGroup table are sorted.
	 */
    public synchronized void setSortDescriptors(SortDescriptor[] newSorterDescriptors)
    {
        // Rebuilds the table right away, then stores the new sort so it is kept for the next
        // session.
        sortDescriptors = newSorterDescriptors;
        raidGroupDatabaseUpdateListener.run();
        savePreferences();
	}

	/**
	 * Saves the layout when columns are added or moved, so the stored column list keeps up with
	 * the Fields dialog and with column drags; other column events are ignored.
	 */
	class RaidGroupTableColumnModelListener implements TableColumnModelListener
    {
        public void columnAdded(TableColumnModelEvent e)
        {savePreferences();}

        public void columnMarginChanged(ChangeEvent e)
        {}

        public void columnMoved(TableColumnModelEvent e)
        {savePreferences();}

        public void columnRemoved(TableColumnModelEvent e)
        {}

        public void columnSelectionChanged(ListSelectionEvent e)
        {}
    }

	static class RaidGroupManagerTableModel extends KTableModel
	{
        private final RaidGroupSummaryPage summaryPage;

        public RaidGroupManagerTableModel(RaidGroupSummaryPage summaryPage) {
            this.summaryPage = summaryPage;
			// Starts with the reduced field set; which columns appear is then driven by
			// getDefaultColumns.
			setColumns(RaidGroupDescriptor.reducedFieldNames, RaidGroupDescriptor.reducedMaxFieldText);
        }

        public Object[] getDefaultColumns()
		{return summaryPage.defaultColumns;}

        public int getRowCount()
        {return summaryPage.raidGroupList.size();}

        public Object getValueAt(int row, int col)
        {
			String result;
            // Rows past the end of the list show as blank, which covers the case where the table
            // asks for a row after the list has shrunk.
            if (row >= summaryPage.raidGroupList.size())
				result = "";
			else {
				RaidGroupDescriptor raidGroup = (RaidGroupDescriptor)summaryPage.raidGroupList.get(row);
				result = raidGroup.getFieldValue(col);
				// "N/A" values show as blank cells, in any letter case.
				if (result.equalsIgnoreCase("N/A"))
					result = "";
			}

			// The leading space puts a small gap between each cell's text and its left edge.
			return " " + result;
        }

        public void updateDisplay() {
            // Signals new rows over the whole list so the table reloads every row; an empty list
            // instead signals deletion of row 0.
            if(summaryPage.raidGroupList.size() > 0)
                fireTableRowsInserted(0,summaryPage.raidGroupList.size()-1);
            else fireTableRowsDeleted(0,0);
        }
	}

	static class MouseTableListener extends MouseAdapter {
		private final RaidGroupSummaryPage summaryPage;

        MouseTableListener( RaidGroupSummaryPage summaryPage )
        {
            this.summaryPage = summaryPage;
        }

        public void mouseClicked(MouseEvent e)
        {
        }        

        public void mousePressed(MouseEvent evt) {
            
        }        

        public void mouseReleased(MouseEvent evt) {

            // have to check the modifiers instead of calling evt.isPopupTrigger because on release, isPopupTrigger is always false.
            if(evt.getModifiers() != InputEvent.BUTTON3_MASK) {
                return;
            }
                    
            Point p = new Point(evt.getX(), evt.getY());
            int mouseSelectedRow = summaryPage.raidGroupTable.rowAtPoint(p);
            // A click below the last row gives -1 from rowAtPoint and is skipped.
            if(mouseSelectedRow >= 0 && mouseSelectedRow < summaryPage.raidGroupTable.getRowCount()) {
                // Adds the row to the current selection instead of replacing it.
                summaryPage.raidGroupTable.addRowSelectionInterval(mouseSelectedRow, mouseSelectedRow);
                RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor)summaryPage.raidGroupList.get(mouseSelectedRow);
            }
        }
    }

	protected class RaidGroupDatabaseUpdateListener implements Runnable
	{
		/**
		 * When false, run returns at once, and after terminate no further database updates reach
		 * the table.
		 */
		boolean active = true;

        public RaidGroupDatabaseUpdateListener() {}

        public void run()
		{
			if(!active)
				return;

			//create a new raid group list and sort it
			ArrayList newRaidGroupList = getRaidGroupList();

			//if user has a selection in raid group table we have to remap it
			if(raidGroupTable.getSelectedRow() != -1)
			{
				//get current size
				int oldSize = raidGroupList.size();
				int oldTableSize = raidGroupTableModel.getRowCount() ;
				//map selected rows to old raidGroupList
				int[] selectedRows = raidGroupTable.getSelectedRows();
				for (int i = 0; i < selectedRows.length; i++)
				{
					//try to find selected id in new raidGroupList array
					RaidGroupDescriptor oldRaidGroupDescriptor = (RaidGroupDescriptor)raidGroupList.get(selectedRows[i]);
					boolean found = false;
					int newIndex = 0;
					for (newIndex = 0; newIndex < newRaidGroupList.size(); newIndex++)
					{
						RaidGroupDescriptor newRaidGroupDescriptor = (RaidGroupDescriptor)newRaidGroupList.get(newIndex);
						//if ids match bail
						if (newRaidGroupDescriptor.raidGroup == oldRaidGroupDescriptor.raidGroup)
						{
							found = true;
							break;
						}
					}

					//if dup found then store newIndex else set selected row to -1 to indicate no previous selection
					if (found)
						selectedRows[i] = newIndex;
					else
						selectedRows[i] = -1;
				}

				//switch in new id list
				raidGroupList = newRaidGroupList;
				// The selection is cleared before the model fires its update so old row indices
				// are not applied to the new list.
				raidGroupTable.clearSelection();
				raidGroupTableModel.updateDisplay();

				//reselect corresponding rows
				for(int i = 0; i < selectedRows.length; i++)
				{
					int currentRow = selectedRows[i];
					if(currentRow == -1)
						continue;
					raidGroupTable.addRowSelectionInterval(currentRow, currentRow);
				}
			}
			else
			{
				raidGroupList = newRaidGroupList;
				raidGroupTableModel.updateDisplay();
			}

            // The count is refreshed on every run, whether or not anything was selected.
            raidGroupCountLabel.setText(" RAID Group Count: " + raidGroupList.size());
		}

        public void terminate()
        {
            active = false;
        }
    }
}
