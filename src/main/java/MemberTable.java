/*
 * Shows the members of every RAID group whose status is in the given list as a sortable Swing
 * table. The constructor reads column and sort settings from preferences or from a supplied field
 * string, builds the table from a freshly sorted list of cloned members, then writes the settings
 * back. Double clicking a header reorders three sort descriptors and calls setSortDescriptors,
 * which rebuilds memberList, tells the model and saves preferences again; column moves also save.
 * MemberTableModel reads rows straight from memberList, so its order is both the order shown and
 * the order getSelectedMembers indexes into.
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

public class MemberTable extends JPanel implements SortInterface, GlobalConstants
{
	DatabaseManager databaseManager;
	/**
	 * Column names kept from the configured field list and served to the model by
	 * getDefaultColumns.
	 */
	Object[] defaultColumns;
	JLabel deviceCountLabel;
	DeviceDatabase deviceDatabase;
	/**
	 * When non-null, overrides the stored column list, forces the default sort keys and turns off
	 * saving preferences.
	 */
	String memberFields;
	ArrayList memberList;
	KTable memberTable;
	MemberTableModel memberTableModel;
	AbstractMessageHandler messageHandler;
	Preferences preferences;
	JScrollPane scrollPane;
	/**
	 * Three keys, primary first, filled by loadPreferences before anything sorts.
	 */
	SortDescriptor[] sortDescriptors;
	ArrayList sortedList;
	String[] statuses;

	public MemberTable(
		DatabaseManager databaseManager,
		Preferences preferences,
		String memberFields,
		String[] statuses,
		int rows)
	{
		// Initialize member  variables.
		this.preferences = preferences;
		this.databaseManager = databaseManager;
		this.memberFields = memberFields;
		this.statuses = statuses;
		deviceDatabase = databaseManager.deviceDatabase;
	
		// Build the table.
		System.out.println("member fields = \"" + memberFields + "\"");
		// Order matters: loadPreferences sets sortDescriptors and defaultColumns, which
		// getMemberList and the model need inside buildTable, and savePreferences reads the column
		// model that buildTable creates.
		loadPreferences();
		buildTable(rows);
		savePreferences();
	}

	private void buildTable(int rows)
	{
		// Build the table and add a scroll pane to it.
		memberList = getMemberList();
		memberTableModel = new MemberTableModel(this);
		memberTable = new KTable(memberTableModel, rows);

		memberTable.getColumnModel().addColumnModelListener(
			new DeviceTableColumnModelListener());

		// Double click on a header makes that column the primary sort key,
		// or toggles its direction if it already is.
		MouseAdapter listMouseListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = memberTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = memberTable.convertColumnIndexToModel(viewColumn);
				// column is -1 when the click is not over a column, so such clicks, like single
				// clicks, do nothing.
				if(e.getClickCount() == 2 && column != -1)
				{
					SortDescriptor[] sorters = sortDescriptors;
					SortDescriptor sorter = sorters[0];
					String name = memberTableModel.getColumnName(column);

					int i = 0;
					// Header names are matched to fieldNames ignoring case and surrounding spaces;
					// an unmatched name leaves the sort unchanged.
					while(i < MemberDescriptor.fieldNames.length &&
						!name.trim().equalsIgnoreCase(MemberDescriptor.fieldNames[i]))
					{
						i++;
					}
					if(i < MemberDescriptor.fieldNames.length)
					{
						int currentField = sorter.field;
						if(currentField != i)
						{
							// Shifts the keys down before the primary is overwritten. j runs 1
							// then 0, so the secondary is copied to the third slot before the
							// primary replaces it. Starting from Member, PathId, TargetId, a
							// double click on Status gives Status, Member, PathId.
							for(int j = 1; j >= 0; j--)
							{
								sorters[j + 1].field = sorters[j].field;
								sorters[j + 1].direction = sorters[j].direction;
							}

							// sorter is sorters[0], so this edits the primary key in place inside
							// the shared array.
							sorter.field = i;
							sorter.direction = SortDescriptor.ASCENDING;
						}
						else
						{
							if(sorter.direction == SortDescriptor.ASCENDING)
								sorter.direction = SortDescriptor.DESCENDING;
							else
								sorter.direction = SortDescriptor.ASCENDING;
						}

						// Passes the same array back, so the list is resorted and the new order
						// saved.
						setSortDescriptors(sorters);
					}
				}
			}
		};

		JTableHeader th = memberTable.getTableHeader();
		th.addMouseListener(listMouseListener);
 
		// Add the scroll pane.
		scrollPane = new JScrollPane(memberTable);
		scrollPane.getViewport().setBackground(memberTable.getBackground());
	}

	protected void closeFrame()
	{
	}

	public void dispose()
	{
	}

	// Get the member descriptor list.
	public synchronized ArrayList getMemberList()
	{
		ArrayList newMemberList = new ArrayList();
		// A local list that shadows the field of the same name; the field is not touched here.
		ArrayList sortedList = new ArrayList();

		ArrayList raidGroupList = databaseManager.raidGroupDatabase.getRaidGroupList(statuses);
		for(int i = 0; i < raidGroupList.size(); i++)
		{
			RaidGroupDescriptor raidGroupDescriptor =
				(RaidGroupDescriptor)raidGroupList.get(i);
			for(int j = 0; j < raidGroupDescriptor.memberArray.size(); j++)
			{
				MemberDescriptor memberDescriptor =
					(MemberDescriptor)raidGroupDescriptor.memberArray.get(j);
				// Cloned, so the table holds its own descriptors apart from the ones inside the
				// raid group database.
				newMemberList.add(memberDescriptor.clone());
			}
		}

		for(int i = 0; i < newMemberList.size(); i++)
		{
			MemberDescriptor sourceMember = (MemberDescriptor)newMemberList.get(i);

			// Insertion sort: each member goes before the first entry it compares at 1 or more
			// against, trying the second and third keys only on ties. Members tied on all three
			// keys land after the ones already placed, so database order is kept among them.
			int j = 0;
			while(j < sortedList.size())
			{
				MemberDescriptor destMember = (MemberDescriptor)sortedList.get(j);
				int result = sourceMember.compare(destMember, sortDescriptors[0]);
				if(result >= 1)
					break;
				if(result == 0)
				{
					result = sourceMember.compare(destMember, sortDescriptors[1]);
					if(result >= 1)
						break;
					if(result == 0)
					{
						result = sourceMember.compare(destMember, sortDescriptors[2]);
						if(result >= 1)
							break;
					}
				}
				j++;
			}
			sortedList.add(j, sourceMember);
		}

		return(sortedList);
	}

	public JScrollPane getScrollPane()
	{
		return(scrollPane);
	}

	public ArrayList getSelectedMembers()
	{
		ArrayList selectedList = new ArrayList();
		// View rows map straight to memberList indexes, because getValueAt reads rows the same
		// way.
		int[] selectedRow = memberTable.getSelectedRows();
		for(int i = 0; i < selectedRow.length; i++)
		{
			MemberDescriptor memberDescriptor =
				(MemberDescriptor)memberList.get(selectedRow[i]);
			selectedList.add(memberDescriptor);
		}
		return(selectedList);
	}

	public KTable getTable()
	{
		return(memberTable);
	}

	public MemberTableModel getTableModel()
	{
		return(memberTableModel);
	}

	private void loadPreferences()
	{
		String[] fieldNames = MemberDescriptor.fieldNames;

		// Build columns from preferences
		ArrayList fieldList = new ArrayList();
		String columns;
		// If no token names a field, the default column string is stored or substituted and parsed
		// again; that string holds Member, Status and Capacity, so the next pass ends the loop.
		// For example, the stored default "Member,Status,StartingPlbn" keeps Member and Status,
		// since StartingPlbn is not a display name.
		while(true)
		{
			// Get columns, either from preferences, or from user supplied fields.
			if(memberFields != null)
				columns = memberFields;
			else
				columns = preferences.get("Table Columns", "Member,Status,StartingPlbn");

			// Parse the columns string.
			int i0 = 0;
			while(true)
			{
				// Get the next token.
				int i1 = columns.indexOf(",", i0);
				if(i1 == -1) i1 = columns.length();
				String string = columns.substring(i0, i1);

				// Verify the field is a valid name.
				int j = 0;
				while(j < fieldNames.length)
				{
					// Tokens are kept with their original spacing, and a repeated token is kept
					// each time.
					if(fieldNames[j].trim().equals(string.trim()))
						fieldList.add(string);
					j++;
				}

				// Update token indicies.
				i0 = i1 + 1;
				// The loop stops once the index passes the end, so a trailing comma adds no empty
				// token, and an empty string yields one empty token that matches nothing.
				if(i0 >= columns.length()) break;
			}

			// If we got fields, we are done parsing the field names, otherwise
			// try again.
			if(fieldList.size() > 0) break;

			// Store the default columns in the preferences when no fields were supplied; supplied
			// fields that name no field give way to the default columns.
			if(memberFields == null)
				preferences.put("Table Columns", "RAID Group,Member,Device,Status,Capacity");
			else
				memberFields = "RAID Group,Member,Device,Status,Capacity";
		}

		// Build the default columns from the list of fields.
		defaultColumns = new Object[fieldList.size()];
		for(int i = 0; i < fieldList.size(); i++)
		{
			defaultColumns[i] = fieldList.get(i);
		}

		// Sort fields and directions, or get defaults.
		String[] defaultFields = { "Member", "PathId", "TargetId" };
		String[] defaultDirection = { "Ascending", "Ascending", "Ascending" };

		sortDescriptors = new SortDescriptor[3];

		for(int i = 0; i < sortDescriptors.length; i++)
		{
			String fields = defaultFields[i];
			String direction = defaultDirection[i];
		
			// Stored sort keys are read only when no field string was supplied.
			if(memberFields == null)
			{
				fields =
					preferences.get("Table Sort Field" + i, defaultFields[i]);
				direction =
					preferences.get("Table Sort Direction" + i, defaultDirection[i]);
			}
			// A sort field name that matches no column gives way to the default one.
			for(int j = 0; j < fieldNames.length; j++)
			{
				// Unlike header clicks, this match is exact and case sensitive, against display
				// names such as "Starting LBN". Any direction other than "Ascending" means
				// descending.
				if(fieldNames[j].equals(fields))
				{
					sortDescriptors[i] =
						new SortDescriptor(j, direction.equals("Ascending")
							? SortDescriptor.ASCENDING
							: SortDescriptor.DESCENDING);
					break;
				}
			}
			// Fallback indexes come from fieldNames: Member 0, PathId 2, TargetId 3.
			if(sortDescriptors[i] == null)
				sortDescriptors[i] = new SortDescriptor(Arrays.asList(fieldNames).indexOf(defaultFields[i]),
					direction.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);
		}
	}

	private void savePreferences()
	{
		// Don't save user supplied member fields.
		if(memberFields != null)
			return;

		// Build columns string.
		String columns = "";
		TableColumnModel tableColumnModel = memberTable.getColumnModel();
		tableColumnModel.getColumnCount();
		int i = 0;
		// Joins the column identifiers in view order with commas and no trailing comma, so a
		// dragged column order is what loadPreferences reads back.
		while(i < tableColumnModel.getColumnCount())
		{
			if(i != tableColumnModel.getColumnCount() - 1)
			{
				columns += ((String)tableColumnModel.getColumn(i).getIdentifier()).trim() +
					",";
			}
			else
			{
				columns += ((String)tableColumnModel.getColumn(i).getIdentifier()).trim();
			}
			i++;
		}
		columns.trim();
		preferences.put("Table Columns", columns);

		// Track sort descriptors.
		for(int j = 0; j < 3; j++)
		{
			// Stores the display name, the form loadPreferences matches exactly.
			preferences.put("Table Sort Field" + j,
				MemberDescriptor.fieldNames[sortDescriptors[j].field]);
			preferences.put("Table Sort Direction" + j,
				sortDescriptors[j].direction == SortDescriptor.ASCENDING
					? "Ascending"
					: "Descending");
		}
	}

	// The member table model.
	static class MemberTableModel extends KTableModel
	{
		private final MemberTable table;

		public MemberTableModel(MemberTable table)
		{
			this.table = table;
			// The model's column index equals the field index, because fieldNames lists fields in
			// the same order as the descriptor's lookup pairs.
			setColumns(MemberDescriptor.fieldNames, MemberDescriptor.maxFieldText);
		}

		public Object[] getDefaultColumns()
		{
			return(table.defaultColumns);
		}

		public int getRowCount()
		{
			return(table.memberList.size());
		}

		public Object getValueAt(int row, int column)
		{
			String value = "";
			// Rows past the end of the list show a single space rather than failing.
			if(row >= table.memberList.size())
			{
				value = "";
			}
			else
			{
				MemberDescriptor segment =
					(MemberDescriptor)table.memberList.get(row);
				value = segment.getFieldValue(column);

				// Hides the "N/A" that getCapacity returns when no segment matches.
				if(value.equalsIgnoreCase("N/A"))
					value = "";
			}

			// Every cell gets one leading space, blank ones included.
			return(" " + value);
		}

		// Notify the table that its rows have changed.
		public void updateDisplay()
		{
			// Reports every row as inserted after the list is replaced; an empty list reports row
			// 0 as deleted.
			if(table.memberList.size() > 0)
				fireTableRowsInserted(0, table.memberList.size() - 1);
			else
				fireTableRowsDeleted(0, 0);
		}
	}

	// The column model listener for the member table.
	class DeviceTableColumnModelListener implements TableColumnModelListener
	{
		/**
		 * Adding or moving a column rewrites the stored column order; removals and margin changes
		 * are ignored.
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

	public void setSelectionMode(int selectionMode)
	{
		memberTable.setSelectionMode(selectionMode);
	}

	// Set the sort descriptors.
	public synchronized void setSortDescriptors(SortDescriptor[] newSorterDescriptors)
	{
		// The array is kept as given, not copied, so later edits by the caller change the live
		// keys.
		sortDescriptors = newSorterDescriptors;
		memberList = getMemberList();
		memberTableModel.updateDisplay();
		savePreferences();
	}
}
