/*
 * Shows the raid groups of the database manager's raid group database in a sortable Swing table,
 * filtered by status and metadata format. Construction reads column and sort preferences, builds
 * the table in a scroll pane, registers an update listener with the database, runs it once to fill
 * the rows, and then writes the preferences back. Each refresh goes through getRaidGroupList,
 * which filters and insertion-sorts by three sort descriptors, and then swaps the new list into
 * the model while keeping the selected raid groups selected. Double-clicking a header reorders the
 * sort keys and triggers a refresh; dispose unregisters the listener and deactivates it.
 */
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class RaidGroupTable extends JPanel implements SortInterface, GlobalConstants
{
   DatabaseManager         databaseManager;
   /**
    * Source of every list shown and of the update notifications that drive refreshes.
    */
   RaidGroupDatabase       raidGroupDatabase;

   JLabel                  raidGroupCountLabel;

   RaidGroupManagerTableModel   raidGroupTableModel;
   KTable                  raidGroupTable;

   /**
    * The list the rows display; a row index is a position in this list, and each refresh replaces
    * the whole list.
    */
   ArrayList               raidGroupList;
   ArrayList               sortedList;

   /**
    * Three sort keys: index 0 is primary, 1 breaks its ties and 2 breaks ties of both.
    */
   SortDescriptor[]        sortDescriptors;

   /**
    * "All" switches this filter off; any other value keeps only raid groups whose metadataFormat
    * equals it.
    */
   String                  metadataFormat = "All";
   String                  raidGroupStatus = "All";

   Preferences             preferences;

   JScrollPane             scrollPane;

   /**
    * Column names from preferences that matched a field name, handed to the model through
    * getDefaultColumns.
    */
   Object[]                defaultColumns;

   int                     listSelection = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

   /**
    * Performs every refresh and is kept so dispose can unregister and deactivate it.
    */
   RaidGroupDatabaseUpdateListener    raidGroupDatabaseUpdateListener;

   /**
    * The constructors differ only in which fields they set; fields they skip keep their declared
    * defaults, so status and metadata format stay "All" and selection stays multiple-interval.
    */
   public RaidGroupTable( DatabaseManager databaseManager, Preferences preferences,
                          int selection, String raidGroupStatus, int listSelection )
   {
      this.databaseManager = databaseManager;
      this.raidGroupDatabase = databaseManager.raidGroupDatabase;
      this.preferences = preferences;
      this.raidGroupStatus = raidGroupStatus;
      this.listSelection = listSelection;

      initRaidGroupTable( selection );
   }

   public RaidGroupTable( DatabaseManager databaseManager, Preferences preferences, int selection, int listSelection )
   {
      this.databaseManager = databaseManager;
      this.raidGroupDatabase = databaseManager.raidGroupDatabase;
      this.preferences = preferences;
      this.listSelection = listSelection;

      initRaidGroupTable( selection );
   }

   public RaidGroupTable( DatabaseManager databaseManager, Preferences preferences,
                          int selection, String metadataFormat )
   {
      this.databaseManager = databaseManager;
      this.raidGroupDatabase = databaseManager.raidGroupDatabase;
      this.preferences = preferences;
      this.metadataFormat = metadataFormat;

      initRaidGroupTable( selection );
   }

   public RaidGroupTable( DatabaseManager databaseManager, Preferences preferences, int selection )
   {
      this.databaseManager = databaseManager;
      this.raidGroupDatabase = databaseManager.raidGroupDatabase;
      this.preferences = preferences;

      initRaidGroupTable( selection );
   }

   private JScrollPane buildTable( final int selection )
   {
      // The list must be assigned before the model exists, because the model's getRowCount reads
      // it; sortDescriptors are already loaded at this point.
      raidGroupList = getRaidGroupList();

      // Create a table model for raid group list
      raidGroupTableModel = new RaidGroupManagerTableModel( this );

      // Create table component
      raidGroupTable = new KTable( raidGroupTableModel, selection );

      // Set selection mode
      raidGroupTable.setSelectionMode( listSelection );

      // Add column listener
      raidGroupTable.getColumnModel().addColumnModelListener( new RaidGroupTableColumnModelListener() );

      // Header mouse listener: double click sorts by the clicked column
      MouseAdapter listMouseListener = new MouseAdapter()
      {
         public void mouseClicked( MouseEvent e )
         {
            TableColumnModel columnModel = raidGroupTable.getColumnModel();
            // getColumnIndexAtX gives -1 to the right of the last column, and the model conversion
            // passes that -1 through, so the check below ignores such clicks.
            int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
            int column = raidGroupTable.convertColumnIndexToModel( viewColumn);
            if ( e.getClickCount() == 2 && column != -1 )
            {
               // The same array as sortDescriptors, so the edits below change the live descriptors
               // before setSortDescriptors is called.
               SortDescriptor[] sorters = sortDescriptors;
               SortDescriptor sorter = sorters[ 0 ];

               // Get field name
               String name = raidGroupTableModel.getColumnName( column );

               // Find field
               int count = 0;
               // Finds the field index whose name matches the header text, ignoring case and
               // surrounding spaces; with no match, count equals the length and the click does
               // nothing.
               while ( count < RaidGroupDescriptor.fieldNames.length &&
                       !name.trim().equalsIgnoreCase( RaidGroupDescriptor.fieldNames[ count ] ) )
               {
                  count++;
               }

               if ( count < RaidGroupDescriptor.fieldNames.length )
               {
                  // Get current sort field
                  int currentField = sorter.field;
                  // A new primary column pushes the old keys down one place and drops the old
                  // tertiary key. Example: (Status asc, Capacity desc, RAID Group asc) plus a
                  // click on Configuration gives (Configuration asc, Status asc, Capacity desc).
                  if ( currentField != count )
                  {
                     // Shift sorters down
                     for ( int offset = 1; offset >= 0; offset-- )
                     {
                        // The copy runs from slot 1 down to slot 0 so each slot is read before it
                        // is overwritten; only values are copied, so the three descriptor objects
                        // stay separate.
                        sorters[ offset + 1 ].field = sorters[ offset ].field;
                        sorters[ offset + 1 ].direction = sorters[ offset ].direction;
                     }

                     sorter.field = count;
                     sorter.direction = SortDescriptor.ASCENDING;
                  }
                  else
                  {
                     // Clicking the current primary column again only flips its direction between
                     // ASCENDING and DESCENDING.
                     if ( sorter.direction == SortDescriptor.ASCENDING )
                     {
                        sorter.direction = SortDescriptor.DESCENDING;
                     }
                     else
                     {
                        sorter.direction = SortDescriptor.ASCENDING;
                     }
                  }

                  // Re-sorts through the update listener and stores the new keys.
                  setSortDescriptors( sorters );
               }
            }
         }
      };
      // Body clicks go to MouseTableListener; header clicks, added below, handle sorting.
      raidGroupTable.addMouseListener( new MouseTableListener( this ) );

      // Enable column sorting using the column header
      JTableHeader th = raidGroupTable.getTableHeader();
      th.addMouseListener( listMouseListener );

      scrollPane = new JScrollPane( raidGroupTable );
      // The viewport takes the table's background so the empty area below the last row matches it.
      scrollPane.getViewport().setBackground( raidGroupTable.getBackground() );
      return scrollPane;
   }

   public void dispose()
   {
      // Removing the listener before terminate stops new notifications; terminate makes any later
      // run return at once.
      raidGroupDatabase.removeUpdateListener( raidGroupDatabaseUpdateListener );
      raidGroupDatabaseUpdateListener.terminate();
   }

   /**
    * Synchronized with setSortDescriptors, so a sort cannot change the keys while a list is being
    * built.
    */
   public synchronized ArrayList getRaidGroupList()
   {
      ArrayList newRaidGroupList;
      // Get raid group list
      if ( raidGroupStatus.equals( "All" ) )
      {
         // Status "All" asks for the full list; any other status value is passed to the database
         // as a filter.
         newRaidGroupList = raidGroupDatabase.getRaidGroupList( false );
      }
      else
      {
         newRaidGroupList = raidGroupDatabase.getRaidGroupList( raidGroupStatus );
      }

      ArrayList sortedList = new ArrayList();

      // Sort raid group list
      for ( int sourceIndex = 0; sourceIndex < newRaidGroupList.size(); sourceIndex++ )
      {
         RaidGroupDescriptor sourceRaidGroup = (RaidGroupDescriptor)newRaidGroupList.get( sourceIndex );
         if ( sourceRaidGroup.metadataFormat.equals( metadataFormat ) || metadataFormat.equals( "All" ) )
         {
            int destIndex = 0;
            // Insertion sort: the scan stops at the first entry the new item beats on the primary
            // key, or ties on it and beats on the secondary, or ties on both and beats on the
            // tertiary, and the item goes in before that entry.
            while ( destIndex < sortedList.size() )
            {
               RaidGroupDescriptor destRaidGroup = (RaidGroupDescriptor)sortedList.get( destIndex );

               int result = sourceRaidGroup.compare( destRaidGroup, sortDescriptors[ 0 ] );
               if ( result >= 1 )
               {
                  break;
               }
               if ( result == 0 )
               {
                  result = sourceRaidGroup.compare( destRaidGroup, sortDescriptors[ 1 ] );
                  if ( result >= 1 ||
                       result == 0 && sourceRaidGroup.compare( destRaidGroup, sortDescriptors[ 2 ] ) >= 1 )
                  {
                     break;
                  }
               }
               // An entry that ties on all three keys is passed over, so the later item goes after
               // it. Example: A then B, equal on every key, stay in the order A, B, keeping
               // database order among ties.
               destIndex++;
            }

            // Insert raid group into sorted list
            sortedList.add( destIndex, sourceRaidGroup );
         }
      }

      return sortedList;
   }

   public JScrollPane getScrollPane()
   {
      return scrollPane;
   }

   public ArrayList getSelectedRaidGroups()
   {
      ArrayList selectedList = new ArrayList();
      // Row indices go straight into raidGroupList, so the rows must be in list order.
      int[] selectedRows = raidGroupTable.getSelectedRows();
      for ( int count = 0; count < selectedRows.length; count++ )
      {
         RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor)raidGroupList.get( selectedRows[ count ] );
         selectedList.add( raidGroupDescriptor );
      }
      return selectedList;
   }

   private void initRaidGroupTable( int selection )
   {
      // Preferences come first because buildTable needs sortDescriptors for the first sort and
      // defaultColumns for the model.
      loadPreferences();

      buildTable( selection );

      raidGroupDatabaseUpdateListener = new RaidGroupDatabaseUpdateListener();
      raidGroupDatabase.addUpdateListener( raidGroupDatabaseUpdateListener );
      // Called directly once to load the current list and show it in the new table.
      raidGroupDatabaseUpdateListener.run();

      // Writes back the columns as the built table has them, which replaces any invalid names read
      // from preferences.
      savePreferences();
   }

   private void loadPreferences()
   {
      // Get field list from preferences
      ArrayList fieldList = new ArrayList();
      Boolean validField = Boolean.FALSE;
      // Repeats until at least one stored column name matches a field name; if none matches, the
      // default list is stored and the loop reads it again.
      while( true )
      {
         String columns = preferences.get( "Table Columns",
            "RAID Group,Configuration,Status,Capacity" );
   
         // Parse field list
         int startIndex = 0;
         validField = Boolean.TRUE;
         while ( validField.equals( Boolean.TRUE ) )
         {
            // Example: for "RAID Group,Status" the comma is at 10, giving "RAID Group"; the next
            // start is 11, no comma remains, so the end becomes 17, giving "Status", and parsing
            // stops.
            int endIndex = columns.indexOf( ",", startIndex );
            if ( endIndex == -1 )
            {
               endIndex = columns.length();
               validField = Boolean.FALSE;
            }
            String columnName = columns.substring( startIndex, endIndex );
   
            // Validate field
            for ( int index = 0; index < RaidGroupDescriptor.fieldNames.length; index++ )
            {
               // Both sides are trimmed only for the comparison; the untrimmed name is what gets
               // stored. Empty entries from ",," match nothing and are skipped.
               if ( RaidGroupDescriptor.fieldNames[ index ].trim().equals( columnName.trim() ) )
               {
                  fieldList.add( columnName );
               }
            }
            
            startIndex = endIndex + 1;
            // Stops after a trailing comma, such as "Status,", so no empty name follows it.
            if ( startIndex >= columns.length() )
            {
               validField = Boolean.FALSE;
            }
         }
         
         if ( fieldList.size() > 0 )
         {
            break;
         }
         else
         {
            preferences.put( "Table Columns",
                             "RAID Group,Configuration,Status,Capacity" );
         }
      }

      // Convert array list into array
      defaultColumns = new Object[ fieldList.size() ];
      for ( int index = 0; index < fieldList.size(); index++ )
      {
         defaultColumns[ index ] = fieldList.get( index );
      }

      // Create sorted list
      sortedList = new ArrayList();

      // Initialize sort descriptors
      sortDescriptors = new SortDescriptor[ 3 ];

      // Used only when a key has no stored value: RAID Group, then Configuration, then Status, all
      // ascending.
      String[] defaultFields = new String[] { "RAID Group", "Configuration", "Status" };

      String[] defaultDirection = new String[] { "Ascending", "Ascending", "Ascending" };

      // Get sort fields and directions from preferences
      for ( int sorter = 0; sorter < sortDescriptors.length; sorter++ )
      {
         String fields = preferences.get( "Table Sort Field" + sorter,
                                          defaultFields[ sorter ] );
         String direction = preferences.get( "Table Sort Direction" + sorter,
                                           defaultDirection[ sorter ] );

         // A stored sort field that matches no field name leaves that descriptor null. Anything
         // other than "Ascending" is read as DESCENDING.
         for ( int index = 0; index < RaidGroupDescriptor.fieldNames.length; index++ )
         {
            if ( RaidGroupDescriptor.fieldNames[ index ].equals( fields ) )
            {
               sortDescriptors[ sorter ] = new SortDescriptor( index, (
                  direction.equals( "Ascending" ) ) ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING );

               break;
            }
         }
      }
   }

   /**
    * Column identifiers are saved in their current view order, trimmed and joined with commas, so
    * a column move is remembered, then the three sort keys.
    */
   private void savePreferences()
   {
      String columns = "";
      TableColumnModel tableColumnModel = raidGroupTable.getColumnModel();
      tableColumnModel.getColumnCount();
      // Each identifier is cast to String, so every column identifier must be one.
      for ( int index = 0; index < tableColumnModel.getColumnCount(); index++ )
      {
         if ( index != tableColumnModel.getColumnCount() - 1 )
         {
            columns += ( ( (String)tableColumnModel.getColumn( index ).
               getIdentifier() ).trim() + "," );
         }
         else
         {
            columns += ( ( (String)tableColumnModel.getColumn( index ).
               getIdentifier() ).trim() );
         }
      }

      columns.trim();
      preferences.put( "Table Columns", columns );

      for ( int index = 0; index < 3; index++ )
      {
         // Stores each key by field name, not index, and reads the field of each of the three
         // descriptors, so none of them may be null here.
         preferences.put( "Table Sort Field" + index,
                          RaidGroupDescriptor.fieldNames[ sortDescriptors[ index ].field ] );
         preferences.put( "Table Sort Direction" + index,
                          ( sortDescriptors[ index ].direction == SortDescriptor.ASCENDING ) ? "Ascending" : "Descending" );
      }
   }

   /**
    * Refreshes the table before saving; after dispose the refresh does nothing but the keys are
    * still saved.
    */
   public synchronized void setSortDescriptors( SortDescriptor[] newSorterDescriptors )
   {
      sortDescriptors = newSorterDescriptors;
      raidGroupDatabaseUpdateListener.run();
      savePreferences();
   }

   /**
    * Saves on add and on move so the view order persists; width and removal events save nothing.
    */
   class RaidGroupTableColumnModelListener implements TableColumnModelListener
   {
      public void columnAdded( TableColumnModelEvent e )
      {
         savePreferences();
      }

      public void columnMarginChanged( ChangeEvent e )
      {
      }

      public void columnMoved( TableColumnModelEvent e )
      {
         savePreferences();
      }

      public void columnRemoved( TableColumnModelEvent e )
      {
      }

      public void columnSelectionChanged( ListSelectionEvent e )
      {
      }
   }

   /**
    * Reads the owning table's fields directly, so row count and values always follow the current
    * raidGroupList.
    */
   static class RaidGroupManagerTableModel extends KTableModel
   {
      private final RaidGroupTable table;

      public RaidGroupManagerTableModel( RaidGroupTable table )
      {
      this.table = table;
      // The model offers the reduced field names as its columns.
      setColumns( RaidGroupDescriptor.reducedFieldNames,
                  RaidGroupDescriptor.reducedMaxFieldText );
      }

      public Object[] getDefaultColumns()
      {
         return table.defaultColumns;
      }

      public int getRowCount()
      {
         return table.raidGroupList.size();
      }

      public Object getValueAt( int row, int column )
      {
         String value;
         if ( row < table.raidGroupList.size() )
         {
            RaidGroupDescriptor raidGroup = (RaidGroupDescriptor)table.raidGroupList.get( row );
            // The model column index goes straight to getFieldValue.
            value = raidGroup.getFieldValue( column );
            // "N/A" in any case shows as a blank cell.
            if ( value.equalsIgnoreCase( "N/A" ) )
            {
               value = "";
            }
         }
         else
         {
            value = "";
         }
         // Every cell gets a leading space, so "Optimal" shows as " Optimal" and an out-of-range
         // row as " ".
         return " " + value;
      }

      public void updateDisplay()
      {
         if ( table.raidGroupList.size() > 0 )
         {
            // Announces rows 0 to size-1 as inserted whatever the previous count was; an empty
            // list instead reports row 0 deleted.
            fireTableRowsInserted( 0, table.raidGroupList.size() - 1 );
         }
         else
         {
            fireTableRowsDeleted( 0, 0 );
         }
      }
   }

   static class MouseTableListener extends MouseAdapter
   {
      private final RaidGroupTable table;

      MouseTableListener( RaidGroupTable table )
      {
         this.table = table;
      }
      
      public void mouseClicked( MouseEvent e )
      {
      }
    
      public void mousePressed( MouseEvent evt )
      {
      }
    
      public void mouseReleased( MouseEvent evt )
      {
         // Check mouse button
         if( evt.getModifiers() == MouseEvent.BUTTON3_MASK )
         {
            // Get selected row
            int mouseSelectedRow = table.raidGroupTable.rowAtPoint( new Point( evt.getX(), evt.getY() ) );
            // rowAtPoint returns -1 below the last row, where no row is hit.
            if ( mouseSelectedRow >= 0 && mouseSelectedRow < table.raidGroupTable.getRowCount() )
            {
               // Select row
               table.raidGroupTable.addRowSelectionInterval( mouseSelectedRow,
                                              mouseSelectedRow );

               // Get selected raid group
               RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor)table.raidGroupList.get( mouseSelectedRow );
            }
         }
      }
   }

   protected class RaidGroupDatabaseUpdateListener implements Runnable
   {
      /**
       * Cleared by terminate; once false, run does nothing.
       */
      boolean active = true;

      public RaidGroupDatabaseUpdateListener()
      {
      }

      /**
       * Run directly by initRaidGroupTable and setSortDescriptors, and also registered with the
       * database as its update listener.
       */
      public void run()
      {
         if ( !active )
         {
            return;
         }

         // Get new raid group list
         ArrayList newRaidGroupList = getRaidGroupList();

         // Check if row is selected
         if ( raidGroupTable.getSelectedRow() != -1 )
         {
            raidGroupList.size();
            raidGroupTableModel.getRowCount();
   
            // Get selected rows
            int[] selectedRows = raidGroupTable.getSelectedRows();

            // Generate new selection
            for( int selectedIndex = 0; selectedIndex < selectedRows.length; selectedIndex++ )
            {
               // Get raid group descriptor from current list
               RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor)raidGroupList.get( selectedRows[ selectedIndex ] );

               // Locate selection
               boolean found = false;
               int newRow;
               // Finds the selected raid group in the new list by comparing the raidGroup fields
               // with ==.
               for( newRow = 0; newRow < newRaidGroupList.size(); newRow++ )
               {
                  // Get next raid group descriptor from new list
                  RaidGroupDescriptor newRaidGroupDescriptor = (RaidGroupDescriptor)newRaidGroupList.get( newRow );
                  
                  // Check if this is the same raid group
                  if ( newRaidGroupDescriptor.raidGroup == raidGroupDescriptor.raidGroup )
                  {
                     found = true;
                     break;
                  }
               }
               
               if( found )
               {
                  // Example: selected rows [0, 2] whose groups now sit at 3 and 1 become [3, 1]; a
                  // group missing from the new list becomes -1 and is not reselected.
                  selectedRows[ selectedIndex ] = newRow;
               }
               else
               {
                  selectedRows[ selectedIndex ] = -1;
               }
            }

            // Apply new list
            raidGroupList = newRaidGroupList;
   
            // Update raid group table
            raidGroupTable.clearSelection();
            raidGroupTableModel.updateDisplay();
   
            // Restore row selection
            for( int selectedIndex = 0; selectedIndex < selectedRows.length; selectedIndex++ )
            {
               // Get selected row
               int newRow = selectedRows[ selectedIndex ];
               if( newRow != -1 )
               {
                  // Add selected row
                  raidGroupTable.addRowSelectionInterval( newRow, newRow );
               }
            }
         }
         else
         {
            // Apply new list
            raidGroupList = newRaidGroupList;

            // Update raid group table
            raidGroupTableModel.updateDisplay();
         }
      }

      public void terminate()
      {
         active = false;
      }
   }
}
