/*
 * Shows, in a Swing table, one row per RAID group member whose status equals a given status, with
 * rows drawn from the raid group database and ordered by a three-level sort. The constructors
 * store the settings, loadPreferences picks the columns and sort order, buildTable builds the
 * model, table and listeners, and then the update listener is registered with the database and run
 * once to fill the rows. Each database update or sort change rebuilds the sorted row list, carries
 * the selected rows over to their new positions, and refreshes the model. The model reads the
 * shared extendedMemberList by row index. Selection changes are passed on to registered Runnables
 * through the Swing event queue.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The scroll pane holding the table is built but is not added to this panel here, so callers place
 * it themselves through getScrollPane.
 */
public class  ExtendedMemberTable extends JPanel
implements
 SortInterface,
 GlobalConstants
{
  DatabaseManager            databaseManager;

  /**
   * Column names chosen by loadPreferences, kept in the order they were listed; the model hands
   * them out through getDefaultColumns.
   */
  Object[]                   defaultColumns;

  /**
   * Current sorted rows; this list is replaced as a whole on each rebuild rather than edited, and
   * model row n is element n.
   */
  ArrayList                  extendedMemberList;

  KTable                     extendedMemberTable;

  ExtendedMemberTableModel   extendedMemberTableModel;

  /**
   * When non-null it fixes the column list and turns off savePreferences; when null the columns
   * and sort order are read from and written to preferences.
   */
  String                     memberFields;

  String                     memberStatus;

  AbstractMessageHandler     messageHandler;

  String                     metadataFormat;

  /**
   * Runnables queued on the event thread whenever the table selection changes.
   */
  protected ArrayList        notifyList;

  boolean                    onlyRedundant;

  Preferences                preferences;

  RaidGroupDatabase          raidGroupDatabase;

  RaidGroupDatabaseUpdateListener raidGroupDatabaseUpdateListener;

  String                     raidGroupStatuses[];

  JScrollPane                scrollPane;

  /**
   * Needs at least three entries, one per sort level, because loadPreferences reads indexes 0 to
   * 2.
   */
  String                     sortDefaultFields[];

  /**
   * Sort levels in order: primary, then secondary, then tertiary, used to break ties.
   */
  SortDescriptor             sortDescriptors[];

  ArrayList                  sortedList;

  /**
   * Sets up the same way as the other constructor, but also passes onlyRedundant through to the
   * raid group query.
   */
  public ExtendedMemberTable(
  DatabaseManager databaseManager,
  Preferences preferences,
  String memberFields,
  String raidGroupStatuses[],
  String memberStatus,  
  String sortDefaultFields[],
  boolean onlyRedundant,
  int rowCount,
  String metadataFormat)
  {

    // record the passed variables and initialize locally needed variables
    this.preferences = preferences;
    this.databaseManager = databaseManager;
    this.memberFields = memberFields;
    this.raidGroupStatuses = raidGroupStatuses;
    this.sortDefaultFields = sortDefaultFields;
    this.memberStatus = memberStatus;
    this.onlyRedundant = onlyRedundant;
    raidGroupDatabase = databaseManager.raidGroupDatabase;
    this.metadataFormat = metadataFormat;

    // build the table
    loadPreferences();
    // loadPreferences must run first, because buildTable calls getExtendedMemberList, which reads
    // sortDescriptors.
    buildTable(rowCount);

    // subscribe to raid group database change notifications
    raidGroupDatabaseUpdateListener = new RaidGroupDatabaseUpdateListener();
    raidGroupDatabase.addUpdateListener(raidGroupDatabaseUpdateListener);

    // load the member table with data from the raid group database
    raidGroupDatabaseUpdateListener.run();
    // Writes the resolved columns and sort order back, so the stored preferences hold valid values
    // after any fallback to defaults.
    savePreferences();

  }

  /**
   * Sets up the same way as the constructor above, with onlyRedundant fixed at false.
   */
  public ExtendedMemberTable
  (
    DatabaseManager databaseManager,
    Preferences preferences,
    String memberFields,
    String raidGroupStatuses[],
    String memberStatus,
    String sortDefaultFields[],
    int rowCount,
    String metadataFormat
  )
  {

    //record the passed variables and initialize locally needed variables
    this.preferences = preferences;
    this.databaseManager = databaseManager;
    this.memberFields = memberFields;
    this.raidGroupStatuses = raidGroupStatuses;
    this.sortDefaultFields = sortDefaultFields;
    this.memberStatus = memberStatus;
    this.onlyRedundant = false;
    raidGroupDatabase = databaseManager.raidGroupDatabase;
    this.metadataFormat = metadataFormat;

    //build the table
    loadPreferences();
    buildTable(rowCount);

    // subscribe to raid group database change notifications
    raidGroupDatabaseUpdateListener = new RaidGroupDatabaseUpdateListener();
    raidGroupDatabase.addUpdateListener(raidGroupDatabaseUpdateListener);

    // load the member table with data from the raid group database
    raidGroupDatabaseUpdateListener.run();
    savePreferences();

  }

  public void addRowSelectionInterval(int firstIndex, int lastIndex)
  {
    extendedMemberTable.addRowSelectionInterval(firstIndex, lastIndex);
  }

  /**
   * Synchronized on this table, the same lock removeUpdateListener uses.
   */
  public synchronized void addUpdateListener(Runnable updateListener)
  {
    notifyList.add(updateListener);
  }

  /**
   * notifyList is created first because the selection listener added below calls notifyListeners.
   * The row list must exist before the model, since getRowCount reads it.
   */
  private void buildTable(int rowCount)
  {
    // create the notify list
    notifyList = new ArrayList();

    // get the member list
    extendedMemberList = getExtendedMemberList();

    // create the member table model
    extendedMemberTableModel = new ExtendedMemberTableModel(this);

    // create the member table
    extendedMemberTable = new KTable(extendedMemberTableModel, rowCount);

    // add the column model listener
    extendedMemberTable.getColumnModel().addColumnModelListener(
      new ExtendedMemberTableColumnModelListener());

    // add the selection listener
    extendedMemberTable.addListSelectionListener(new TableSelectionListener());


    // add mouse listener so double-clicking on a column heading sorts by that column
    MouseAdapter listMouseListener = new MouseAdapter()
      {

      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel columnModel = extendedMemberTable.getColumnModel();
        // getColumnIndexAtX returns -1 past the last column, and converting -1 gives -1, which the
        // test below screens out. The conversion maps the view position to the model column, so
        // dragged columns still sort by the right field.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = extendedMemberTable.convertColumnIndexToModel(viewColumn);

        if(e.getClickCount() == 2 && column != -1)
        {
          SortDescriptor sorters[] = sortDescriptors;
          SortDescriptor sorter = sorters[0];
          int count;
          String name = extendedMemberTableModel.getColumnName(column);
          // Matches the header text to a field index, ignoring case and surrounding spaces in the
          // header; count ends equal to the array length when no field matches.
          for(count = 0; count < ExtendedMemberDescriptor.fieldNames.length; count++)
          {
            if(name.trim().equalsIgnoreCase(ExtendedMemberDescriptor.fieldNames[count]))
            {
              break;
            }
          }
          if(count < ExtendedMemberDescriptor.fieldNames.length)
          {
            int currentField = sorter.field;
            // A new column becomes the primary sort. The loop copies level 1 into 2 and then level
            // 0 into 1, descending so level 1 is not overwritten before it is copied. For example,
            // (A asc, B desc, C asc) with D clicked becomes (D asc, A asc, B desc), and C drops
            // out.
            if(currentField != count)
            {
              for(int offset = 1; offset >= 0; offset--)
              {
                sorters[offset+1].field = sorters[offset].field;
                sorters[offset+1].direction = sorters[offset].direction;
              }
              sorter.field = count;
              sorter.direction = SortDescriptor.ASCENDING;
            }
            else
            {
              // Double-clicking the column that is already the primary sort flips its direction
              // and leaves levels 1 and 2 unchanged.
              if(sorter.direction == SortDescriptor.ASCENDING)
              {
                sorter.direction = SortDescriptor.DESCENDING;
              }
              else
              {
                sorter.direction = SortDescriptor.ASCENDING;
              } 
            }
            // The array was changed in place; passing it in triggers the re-sort, refresh and
            // preference save.
            setSortDescriptors(sorters);
          }
        }
      }
      };
    JTableHeader th = extendedMemberTable.getTableHeader();
    th.addMouseListener(listMouseListener);

    // create the scroll pane with vertical and horizontal scrollbars if needed
    scrollPane = new JScrollPane(extendedMemberTable);
    // Makes the empty viewport below the last row match the table's background.
    scrollPane.getViewport().setBackground(extendedMemberTable.getBackground());

  }

  /**
   * Unregisters from the database so that updates stop reaching this table.
   */
  protected void closeFrame()
  {

    // unsubscribe to raid group database change notifications

    raidGroupDatabase.removeUpdateListener(raidGroupDatabaseUpdateListener);

  }

  /**
   * Does the same as closeFrame; without one of them the database keeps calling this table's
   * listener.
   */
  public void dispose()
  {
    // unsubscribe to raid group database change notifications
    raidGroupDatabase.removeUpdateListener(raidGroupDatabaseUpdateListener);
  }

  /**
   * row indexes extendedMemberList directly, so it must be a model row; a row out of range throws
   * IndexOutOfBoundsException.
   */
  public ExtendedMemberDescriptor getExtendedMemberDescriptor(int row)
  {
    return((ExtendedMemberDescriptor)extendedMemberList.get(row));
  }

  /**
   * Builds and returns a new list on each call without storing it; callers assign the result to
   * extendedMemberList.
   */
  public synchronized ArrayList getExtendedMemberList()
  {
    // initialize the new member list
    ArrayList newMemberList = new ArrayList();
    ArrayList sortedList = new ArrayList();

    // scan the raid group structure, looking for matching members
    ArrayList raidGroupList = databaseManager.raidGroupDatabase.getRaidGroupList(raidGroupStatuses, onlyRedundant, metadataFormat);
    for(int raidGroup = 0; raidGroup < raidGroupList.size(); raidGroup++)
    {
      RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor)raidGroupList.get(raidGroup);

      // get the capacity of any online drive
      String memberCapacity = "N/A";
      // The capacity comes from the first Online member and is shared by every row of that group;
      // with no Online member it stays "N/A", which the model shows as blank.
      for(int member = 0; member < raidGroupDescriptor.memberArray.size(); member++)
      {
        MemberDescriptor memberDescriptor = (MemberDescriptor)raidGroupDescriptor.memberArray.get(member);
        if(memberDescriptor.status.equals("Online"))
        {
          memberCapacity = memberDescriptor.getCapacity(databaseManager);
          break;
        }
      }

      // check all members, looking for a matching status
      for(int member = 0; member < raidGroupDescriptor.memberArray.size(); member++)
      {
        MemberDescriptor memberDescriptor = (MemberDescriptor)raidGroupDescriptor.memberArray.get(member);        
        // Only members whose status exactly equals memberStatus become rows.
        if(memberDescriptor.status.equals(memberStatus))
        {

          // build an extended member descriptor
          ExtendedMemberDescriptor extendedMemberDescriptor = new ExtendedMemberDescriptor();
          extendedMemberDescriptor.member = memberDescriptor.member;
          extendedMemberDescriptor.status = memberDescriptor.status;
          extendedMemberDescriptor.pathId = memberDescriptor.pathId;
          extendedMemberDescriptor.targetId = memberDescriptor.targetId;
          extendedMemberDescriptor.startingPlbn = memberDescriptor.startingPlbn;
          extendedMemberDescriptor.capacity = memberCapacity;
          // Device and group numbers are stored as strings for display.
          extendedMemberDescriptor.device = Integer.toString(memberDescriptor.getDevice(databaseManager));
          extendedMemberDescriptor.raidGroup = Integer.toString(raidGroupDescriptor.raidGroup);

          // add the descriptor to the unsorted member list
          newMemberList.add(extendedMemberDescriptor);

        }
      }

    }

    // do a simple insertion sort on the unsorted member list
    for(int sourceIndex = 0; sourceIndex < newMemberList.size(); sourceIndex++)
    {
      // Insertion sort: each member goes in before the first sorted entry it compares 1 or more
      // against on the primary level, and ties fall through to the second and then the third
      // level. Members that match an entry on all three levels keep scanning, so they land after
      // it and keep their scan order. Example: against [x, y], a member giving -1 for x and 1 for
      // y is inserted at index 1.
      ExtendedMemberDescriptor sourceMember = (ExtendedMemberDescriptor)newMemberList.get(sourceIndex);
      int destIndex;
      for(destIndex = 0; destIndex < sortedList.size(); destIndex++)
      {
        ExtendedMemberDescriptor destMember = (ExtendedMemberDescriptor)sortedList.get(destIndex);
        int result = sourceMember.compare(destMember, sortDescriptors[0]);
        if(result >= 1) break;
        if(result == 0)
        {
          result = sourceMember.compare(destMember, sortDescriptors[1]);
          if(result >= 1) break;
          if(result == 0)
          {
            result = sourceMember.compare(destMember, sortDescriptors[2]);
            if(result >= 1) break;
          }
        }
      }
      sortedList.add(destIndex, sourceMember);
    }

    // Returns the local list, not the field of the same name.
    return(sortedList);

  }

  public JScrollPane getScrollPane()
  {
    return(scrollPane);
  }

  public ArrayList getSelectedExtendedMembers()
  {
    ArrayList selectedList = new ArrayList();
    
    // Selected row indexes map one to one into extendedMemberList, so the result follows the
    // ascending order of getSelectedRows.
    int selectedRows[] = extendedMemberTable.getSelectedRows();
    for(int count = 0; count < selectedRows.length; count++)
    {
      ExtendedMemberDescriptor extendedMemberDescriptor = (ExtendedMemberDescriptor)extendedMemberList.get(selectedRows[count]);
      selectedList.add(extendedMemberDescriptor);
    }
    
    return(selectedList);  
  }

  public int getSelectedRow()
  {
    return(extendedMemberTable.getSelectedRow());
  }

  public KTable getTable()
  {
    return(extendedMemberTable);
  }

  public ExtendedMemberTableModel getTableModel()
  {
    return(extendedMemberTableModel);
  }

  private void loadPreferences()
  {
    // determine the member fields to display
    String memberFieldNames[] = ExtendedMemberDescriptor.fieldNames;
    ArrayList selectedFieldList = new ArrayList();
    // Makes a second pass if no listed name matches a field. The second pass parses the default
    // column list, either through the preference or through the replaced field.
    while(true)
    {
      String memberFields;
      if(this.memberFields != null)
        memberFields = this.memberFields;
      else
        memberFields = preferences.get("Table Columns", "RAID Group,Member,Status,Capacity");
      int nextIndex = 0;
      while(true)
      {
        int startIndex = nextIndex;
        // Splits on commas; the last segment runs to the end of the string. With "RAID
        // Group,Member" the first segment is 0 to 10, and nextIndex becomes 11 for "Member".
        nextIndex = memberFields.indexOf(",", startIndex);
        if(nextIndex == -1) nextIndex = memberFields.length();
        String currentName = memberFields.substring(startIndex, nextIndex);
        for(int index = 0; index < memberFieldNames.length; index++)
        {
          // Names are compared trimmed, but the untrimmed segment is stored, so " Member" keeps
          // its leading space. A name listed twice is added twice.
          if(memberFieldNames[index].trim().equals(currentName.trim()))
          {
            selectedFieldList.add(currentName);
          }
        }
        nextIndex++;
        // Stops once the scan passes the end; a trailing comma, as in "A,", ends here without
        // adding an empty segment.
        if(nextIndex >= memberFields.length())
        {
          break;
        }
      }
      if(selectedFieldList.size() > 0)
      {
        defaultColumns = new Object[selectedFieldList.size()];
        for(int index = 0; index < selectedFieldList.size(); index++)
        {
          defaultColumns[index] = selectedFieldList.get(index);
        }
        break;
      }
      // no usable columns were found, so reset to the default columns and try again; given
      // columns that name no field give way to the default ones
      if(this.memberFields == null)
        preferences.put("Table Columns", "RAID Group,Member,Status,Capacity");
      else
        this.memberFields = "RAID Group,Member,Status,Capacity";
    }

    // determine the default sort descriptors
    String defaultSortDirections[] =
    {
      "Ascending", "Ascending", "Ascending"
    };
    sortDescriptors = new SortDescriptor[3];
    for(int sorter = 0; sorter < sortDescriptors.length; sorter++)
    {
      String fieldAlias = sortDefaultFields[sorter];
      String directionName = defaultSortDirections[sorter];
      // This test uses the memberFields field, since the local of the same name is out of scope
      // here. Stored sort preferences are read only when the columns are not fixed; otherwise the
      // given defaults, all ascending, are used.
      if(memberFields == null)
      {
        fieldAlias = preferences.get("Table Sort Field" + sorter, sortDefaultFields[sorter]);
        directionName = preferences.get("Table Sort Direction" + sorter, defaultSortDirections[sorter]);
      }
      for(int field = 0; field < memberFieldNames.length; field++)
      {
        // Needs an exact, case-sensitive match, unlike the header double-click, which ignores
        // case.
        if(memberFieldNames[field].equals(fieldAlias))
        {
          sortDescriptors[sorter] = new SortDescriptor(field, directionName.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);
          break;
        }
      }
    }

  }

  private void notifyListeners()
  {
    // Each listener is queued to run later on the event thread, not run at once.
    for(int index = 0; index < notifyList.size(); index++) SwingUtilities.invokeLater((Runnable)notifyList.get(index));
  }

  /**
   * Removes only the first entry that is the same instance (==); equals is not consulted.
   */
  public synchronized void removeUpdateListener(Runnable updateListener)
  {
    for(int index = 0; index < notifyList.size(); index++)
    {
      Runnable currentListener = (Runnable)notifyList.get(index);
      if(currentListener == updateListener)
      {
        notifyList.remove(index);
        break;
      }
    }
  }

  private void savePreferences()
  {
    // Fixed column sets are not saved, so they never overwrite the layout a user chose in the
    // preference-driven table.
    if(memberFields != null) return;

    // save the columns in the desired order and displayed
    String columnNames = "";
    TableColumnModel tableColumnModel = extendedMemberTable.getColumnModel();
    int columnCount = tableColumnModel.getColumnCount();
    // Writes the columns in view order, so a user's reordering is kept. For example, dragging
    // Member before RAID Group stores "Member,RAID Group".
    for(int index = 0; index < tableColumnModel.getColumnCount(); index++)
    {
      if(index != tableColumnModel.getColumnCount() - 1)
      {
        columnNames += ((String)tableColumnModel.getColumn(index).getIdentifier()).trim() + ",";
      }
      else
      {
        columnNames += ((String)tableColumnModel.getColumn(index).getIdentifier()).trim();
      }
    }
    columnNames.trim();
    preferences.put("Table Columns", columnNames);

    // save the sort descriptors
    for(int index = 0; index < 3; index++)
    {
      // Stores the field name and the words "Ascending" or "Descending", the same forms
      // loadPreferences reads back.
      preferences.put("Table Sort Field" + index, ExtendedMemberDescriptor.fieldNames[sortDescriptors[index].field]);
      preferences.put("Table Sort Direction" + index, (sortDescriptors[index].direction == SortDescriptor.ASCENDING) ? "Ascending" : "Descending");
    }
  }

  public void setSelectionMode(int selectionMode)
  {
    extendedMemberTable.setSelectionMode(selectionMode);
  }

  public synchronized void setSortDescriptors(SortDescriptor newSorterDescriptors[])
  {
    // Keeps the caller's array itself, so later changes to that array change the live sort.
    sortDescriptors = newSorterDescriptors;
    // Running the update listener re-sorts with the new order and moves the selection to the
    // members' new rows.
    raidGroupDatabaseUpdateListener.run();
    extendedMemberList = getExtendedMemberList();
    extendedMemberTableModel.updateDisplay();
    savePreferences();
  }

  /**
   * Static nested model that reads the owner table's fields directly.
   */
  static class ExtendedMemberTableModel extends KTableModel
  {
    private final ExtendedMemberTable owner;

    public ExtendedMemberTableModel(ExtendedMemberTable owner)
    {
      this.owner = owner;

      // Every field is registered as a possible column, with its widest sample text;
      // defaultColumns supplies the subset chosen for display.
      setColumns(
        ExtendedMemberDescriptor.fieldNames,
        ExtendedMemberDescriptor.maxFieldText);
    }

    public Object[] getDefaultColumns()
    {
      return owner.defaultColumns;
    }

    @Override
    public int getRowCount()
    {
      return owner.extendedMemberList.size();
    }

    @Override
    public Object getValueAt(int row, int column)
    {

      // get the member descriptor
      String value= "";
      // Returns a blank for a row past the end of the list, for example while the table still
      // holds a row count from before the list shrank.
      if(row >= owner.extendedMemberList.size())
      {
        value = "";
      }
      else
      {
        ExtendedMemberDescriptor extendedMember =
          (ExtendedMemberDescriptor)owner.extendedMemberList.get(row);
  
        value = extendedMember.getFieldValue(column);
        // "N/A" in any letter case is shown as an empty cell.
        if(value.equalsIgnoreCase("N/A"))
          value = "";
      }

      // Every cell is padded with one leading space; "Online" displays as " Online".
      return " " + value;

    }

    public void updateDisplay()
    {
      // The whole list is new, whether it grew or shrank, so the table reads it all again.
      fireTableDataChanged();
    }

  }

  /**
   * Saves the preferences when a column is added or moved, so reordering is kept at once. Removal
   * and margin changes are not saved.
   */
  class ExtendedMemberTableColumnModelListener
  implements
   TableColumnModelListener
  {

    public void columnAdded(TableColumnModelEvent e)
    {
      savePreferences();
    }

    public void columnMarginChanged(ChangeEvent e)
    {}

    public void columnMoved(TableColumnModelEvent e)
    {
      savePreferences();
    }

    public void columnRemoved(TableColumnModelEvent e)
    {
    }

    public void columnSelectionChanged(ListSelectionEvent e)
    {}

  }
  
  /**
   * Registered with the database and also run directly by the constructors and setSortDescriptors.
   * Once terminate clears active, later runs do nothing.
   */
  protected class RaidGroupDatabaseUpdateListener
  implements
   Runnable
  {

    boolean active = true;
    public RaidGroupDatabaseUpdateListener()
    {
    }

    public void run()
    {

      if(!active)
        return;

      // get a new member list
      ArrayList newExtendedMemberList = getExtendedMemberList();

      // save the selected members
      if(extendedMemberTable.getSelectedRow() != -1)
      {
        int oldRows = extendedMemberList.size();
        int newRows = extendedMemberTableModel.getRowCount();
        int selectedRows[] = extendedMemberTable.getSelectedRows();
        for(int index = 0; index < selectedRows.length; index++)
        {
          // Each selected old row is looked up in the new list with same; the first match gives
          // its new index, and -1 marks a member that is gone.
          ExtendedMemberDescriptor extendedMemberDescriptor = (ExtendedMemberDescriptor)extendedMemberList.get(selectedRows[index]);
          boolean found = false;
          int newIndex = 0;
          for(newIndex = 0; newIndex < newExtendedMemberList.size(); newIndex++)
          {
            final ExtendedMemberDescriptor newExtendedMemberDescriptor = (ExtendedMemberDescriptor)newExtendedMemberList.get(newIndex);
            if(newExtendedMemberDescriptor.same(extendedMemberDescriptor))
            {
              found = true;
              break;
            }
          }
          if(found)
          {
            selectedRows[index] = newIndex;
          }
          else
          {
            selectedRows[index] = -1;
          }
        }

        // reload the member table with new information
        extendedMemberList = newExtendedMemberList;
       
        // The selection is cleared before the refresh so that the old indexes don't select
        // different rows. For example, a selected member that moves from row 3 to row 0 is then
        // reselected at row 0.
        extendedMemberTable.clearSelection();
        extendedMemberTableModel.updateDisplay();

        // reselect the members in the new table
        for(int index = 0; index < selectedRows.length; index++)
        {
          int rowIndex = selectedRows[index];
          if(rowIndex != -1)
          {
            extendedMemberTable.addRowSelectionInterval(rowIndex, rowIndex);
          }
        }
      }
      else
      {

        // reload the member table with new information
        extendedMemberList = newExtendedMemberList;

        // Without a selection, the list is just swapped and the display refreshed.
        extendedMemberTableModel.updateDisplay();
      }
    }

    public void terminate()
    {
      active = false;
    }

  }

  protected class TableSelectionListener
  implements
   ListSelectionListener
  {
    /**
     * Runs on every selection event, including those fired while the selection is still being
     * adjusted, and each one notifies all registered listeners.
     */
    public void valueChanged(ListSelectionEvent e)
    {
      System.out.println("TableSelectionListener() entered");
      notifyListeners();
    }

  }

}
