import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

//=================================================================================================
/** Table for display of spare device information.
*/

public class SpareTable
   extends JPanel
   implements
      SortInterface,
      GlobalConstants
{
   Object[] defaultColumns;
   DeviceDatabase deviceDatabase;
   String metadataFormat;
   Preferences preferences;
   JScrollPane scrollPane;
   SortDescriptor[] sortDescriptors;
   ArrayList sortedList;
   SpareDatabaseUpdateListener spareDatabaseUpdateListener;
   String spareFields = "Device,Type,RAID Group,Starting LBN,Capacity";
   ArrayList spareList;
   KTable spareTable;
   SpareManagerTableModel spareTableModel;

//-------------------------------------------------------------------------------------------------
/** Constructor.
@param databaseManager database manager supplying the device database
@param preferences preference object to be used for loading and saving preferences
@param rowCount row count passed to the table
@param metadataFormat either "New" or "Old". If "Old", the RAID Group field will not be displayed.
*/
   public SpareTable
      (DatabaseManager databaseManager,
      Preferences preferences,
      int rowCount,
      String metadataFormat)
   {
      deviceDatabase = databaseManager.deviceDatabase;
      this.preferences = preferences;
      this.metadataFormat = metadataFormat;

      /// Old metadata has no RAID Group column.
      if (metadataFormat.equals("Old"))
         spareFields = "Device,Type,Starting LBN,Capacity";

      // Preferences must load before the table is built, since buildTable sorts with
      // sortDescriptors and the model reads defaultColumns.
      loadPreferences();
      buildTable(rowCount);
      
      spareDatabaseUpdateListener = new SpareDatabaseUpdateListener();
      deviceDatabase.addUpdateListener(spareDatabaseUpdateListener);
      // Runs once directly to fill the table with current data rather than waiting for the first
      // database update.
      spareDatabaseUpdateListener.run();
      
      // Saved after the table exists because savePreferences reads the live column model.
      savePreferences();
   } 

   private JScrollPane buildTable(int rowCount)
   {
      /// Get list for the default sort.
      spareList = getSpareList();
      
      /// Create and fill table.
      spareTableModel = new SpareManagerTableModel(this);
      spareTable = new KTable(spareTableModel, rowCount);
      spareTable.getColumnModel().addColumnModelListener
         (new SpareTableColumnModelListener());

      /// When column head is double clicked, the sort order is changed.
      MouseAdapter listMouseListener = new MouseAdapter()
      {
         /// Double click makes the clicked column the dominate sort column.
         public void mouseClicked(MouseEvent e)
         {
            TableColumnModel columnModel = spareTable.getColumnModel();
            // getColumnIndexAtX returns -1 left of or beyond the columns, and
            // convertColumnIndexToModel is then given -1, so the later column == -1 test is what
            // screens out clicks off the header.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = spareTable.convertColumnIndexToModel(viewColumn);

            /// Able to handle double mouse clicks only.
            if (e.getClickCount() != 2 || column == -1)
               return;

            /// Change sort descriptors.
            SortDescriptor[] sorters = sortDescriptors;
            // Element 0 is the primary sort key, 1 the secondary and 2 the tertiary; the code here
            // assumes exactly three descriptors, as built by loadPreferences.
            SortDescriptor sorter = sorters[0];

            String name = spareTableModel.getColumnName(column);

            int count;
            // The header text is matched case-insensitively and trimmed because the model prefixes
            // cell text with a space; count ends at fieldNames.length when no field matches, and
            // the click is then ignored.
            for (count = 0; count < SpareDescriptor.fieldNames.length; count++)
            {
               if (name.trim().equalsIgnoreCase
                  (SpareDescriptor.fieldNames[count]))
                  break;               
            }
            
            if (count < SpareDescriptor.fieldNames.length)
            {
               /// Make this the primary sort field.
               int currentField = sorter.field;

               // Clicking the current primary column only flips its direction; clicking another
               // column demotes the existing keys by one and drops the old tertiary.
               if (currentField != count)
               {
                  /// If primary has changed, bump the others down.
                  for (int offset = 1; offset >= 0 ; offset--)
                  {
                     // Runs from offset 1 down to 0 so tertiary takes secondary before secondary
                     // takes primary; iterating upward would copy the primary into both lower
                     // slots.
                     sorters[offset + 1].field = sorters[offset].field;
                     sorters[offset + 1].direction = sorters[offset].direction;
                  }

                  /// Set the primary to the new setting (ascending).
                  sorter.field = count;
                  // New criteria start ASCENDING, matching how loadPreferences
                  // maps "Ascending".
                  sorter.direction = SortDescriptor.ASCENDING;
               }

               else
               {
                  /// Just reverse the sort order.
                  if (sorter.direction == SortDescriptor.ASCENDING)
                     sorter.direction = SortDescriptor.DESCENDING;
   
                  else
                     sorter.direction = SortDescriptor.ASCENDING;
               }

               /// Display the sorted table.
               setSortDescriptors(sorters);
            }
         }
      };
      
      spareTable.addMouseListener(new MouseTableListener(this));
      
      /// Allow table head mouse listening.
      JTableHeader th = spareTable.getTableHeader();
      th.addMouseListener(listMouseListener); 

      /// Display the table on the pane.
      scrollPane = new JScrollPane(spareTable);
      // Matching the viewport to the table background keeps the empty area below short tables from
      // showing a different color.
      scrollPane.getViewport().setBackground(spareTable.getBackground());

      return scrollPane;
   } 

//=================================================================================================
/** Cleanup when shutting down operation.
*/

   public void dispose()
   {   
      /// Stop listening for database updates.
      deviceDatabase.removeUpdateListener(spareDatabaseUpdateListener);
   }

//-------------------------------------------------------------------------------------------------
/**
@return the JScrollPane associated with the table
*/

   public JScrollPane getScrollPane()
   {
      return scrollPane;
   }

   public ArrayList getSelectedSpares()
   {
      ArrayList selectedList = new ArrayList();
      
      // Selected view rows index spareList directly, so this assumes the table is not re-sorted or
      // filtered by the view independently of spareList.
      int[] selectedRows = spareTable.getSelectedRows();
      
      for (int count = 0; count < selectedRows.length; count++)
      {
         SpareDescriptor spareDescriptor =
            (SpareDescriptor)spareList.get(selectedRows[count]);

         selectedList.add(spareDescriptor);
      }

      return selectedList;
   }

//=================================================================================================
/**
@return the sorted list of spares
*/

   public synchronized ArrayList getSpareList()
   {
      int deviceCount;
      int segmentCount;

      /// Get and traverse list of elements to be inserted into the table.
      ArrayList newSpareList = new ArrayList();
      ArrayList sortedList = new ArrayList();

      /// Extract viewable information from the raw device database.
      ArrayList deviceList = deviceDatabase.getDeviceList();
      
      for (deviceCount = 0;
         deviceCount < deviceList.size();
         deviceCount++)
      {
         DeviceDescriptor deviceDescriptor = (DeviceDescriptor)
            deviceList.get(deviceCount);
         
         // Devices whose status is "Unused" contribute no spares even if their segments carry
         // spare status.
         if (deviceDescriptor.status.equals("Unused"))
            continue;

         for (segmentCount = 0;
            segmentCount < deviceDescriptor.segmentArray.size();
            segmentCount++)
         {
            SegmentDescriptor segmentDescriptor = (SegmentDescriptor)
               deviceDescriptor.segmentArray.get(segmentCount);

            /// Include dedicated and global spares in the table.
            SpareDescriptor spareDescriptor;

            // "New" format lists dedicated and global spares; any other format value is treated as
            // old and lists only "Legacy Spare" segments.
            if (metadataFormat.equals("New"))
            {
               if (segmentDescriptor.status.equals("Dedicated Spare") ||
                  segmentDescriptor.status.equals("Global Spare"))
               {
                  spareDescriptor = new SpareDescriptor();
                  spareDescriptor.device = Integer.toString(deviceDescriptor.device);
                  spareDescriptor.type = segmentDescriptor.status;
                  spareDescriptor.raidGroup = segmentDescriptor.raidGroup;
                  spareDescriptor.startingPlbn = segmentDescriptor.startingPlbn;
                  spareDescriptor.capacity = segmentDescriptor.capacity;

                  newSpareList.add(spareDescriptor);
               }
            }
            
            ///----------------------------------------------------------------------------
            /// Process the Old metadata case.
            ///----------------------------------------------------------------------------
            
            else
            {
               if (segmentDescriptor.status.equals("Legacy Spare"))
               {
                  spareDescriptor = new SpareDescriptor();
                  spareDescriptor.device = Integer.toString(deviceDescriptor.device);
                  spareDescriptor.type = segmentDescriptor.status;
                  spareDescriptor.raidGroup = segmentDescriptor.raidGroup;
                  spareDescriptor.startingPlbn = segmentDescriptor.startingPlbn;
                  spareDescriptor.capacity = segmentDescriptor.capacity;
      
                  newSpareList.add(spareDescriptor);
               }
            }
         }
      }

      // Insertion sort: each spare is placed before the first existing entry it ranks after on the
      // primary key, or on secondary then tertiary when earlier keys tie. Equal entries keep
      // arrival order, e.g. three spares with identical keys stay in device-list order.
      for (int sourceIndex = 0;
         sourceIndex < newSpareList.size();
         sourceIndex++)
      {
         SpareDescriptor sourceSpare =
            (SpareDescriptor)newSpareList.get(sourceIndex);

         /// Find the insertion location.
         int destIndex;

         for (destIndex = 0;
            destIndex < sortedList.size();
            destIndex++)
         {
            SpareDescriptor destSpare =
               (SpareDescriptor)sortedList.get(destIndex);

            /// Sort on primary.
            int result =
               sourceSpare.compare(destSpare, sortDescriptors[0]);

            // compare is taken to return 1 or more when the source belongs before the destination
            // under the descriptor's direction, so breaking here inserts ahead of destSpare.
            if (result >= 1)
               break;

            if (result == 0)
            {
               /// Sort on secondary.
               result = sourceSpare.compare(destSpare, sortDescriptors[1]);

               if (result >= 1 || result == 0 &&
                  sourceSpare.compare(destSpare, sortDescriptors[2]) >= 1)
                  break;
            }
         }

         /// Put the element into sorted location.
         sortedList.add(destIndex, sourceSpare);
      }

      return sortedList;
   }

//=================================================================================================
/** Load the visible columns and the sort parameters.
*/

   private void loadPreferences()
   {
      String[] fieldNames = SpareDescriptor.fieldNames;

      /// Get visible columns defined by last session.
      ArrayList fieldList = new ArrayList();

      int startIndex, endIndex;
      
      extraction:
      while (true)
      {
         String columns;
            
         // spareFields is always set by the field initializer or the constructor, so the stored
         // "Table Columns" preference is not read here and the column list is fixed by metadata
         // format.
         if (spareFields != null)
            columns = spareFields;
         
         else
            columns = preferences.get("Table Columns", "Device,Type,RAID Group,Starting LBN,Capacity");

         System.out.println("columns = \"" + columns + "\"");

         /// Extract all field names.
         startIndex = 0;

         while (true)
         {
            // Splits on commas; a trailing comma ends the loop because startIndex then reaches the
            // string length.
            endIndex = columns.indexOf(",", startIndex);

            if (endIndex == -1)
            {
               /// No terminal comma.
               endIndex = columns.length();
            }

            String columnName = columns.substring(startIndex, endIndex);
            System.out.println("columnName = " + columnName);

            for (int index = 0; index < fieldNames.length; index++)
            {
               // Only names matching a known field are kept, so unknown names in the list are
               // dropped without error; a name appearing in fieldNames twice would be added twice.
               if (fieldNames[index].trim().equals(columnName.trim()))
               {
                  fieldList.add(columnName);
               }
            }

            /// Continue iff another field exists.
            startIndex = endIndex + 1;

            if (startIndex >= columns.length())
            {
               System.out.println("done with column name extraction");

               /// Extracted all of the names in the column list.
               if (fieldList.size() > 0)
               {
                  System.out.println("fieldList size = " + fieldList.size());

                  /// At least some of the saved field names are valid.
                  defaultColumns = new Object[fieldList.size()];

                  for (int index = 0; index < fieldList.size(); index++)
                  {
                     defaultColumns[index] = fieldList.get(index);
                  }

                  break extraction;
               }

               /// None of the saved names were valid; store a replacement set and retry.
               if (spareFields == null)
                  preferences.put("Table Columns", "RAID Group,Member,Device,Status,Capacity");

               break;
            }
         }
      }

      /// Get sorting parameters stored in prior session.
      String[] defaultFields =
         {"Device","Type","RAID Group","Starting LBN","Capacity"};
      
      String[] defaultDirection =
         {"Ascending","Ascending","Ascending","Ascending","Ascending"};
      
      // Only the first three default fields seed the sort keys: Device, Type, RAID Group, all
      // ascending.
      sortDescriptors = new SortDescriptor[3];

      for (int sorter = 0; sorter < sortDescriptors.length; sorter++)
      {
         String fields = defaultFields[sorter];
         String direction = defaultDirection[sorter];
      
         if (spareFields == null)
         {
         fields = preferences.get("Table Sort Field" + sorter, defaultFields[sorter]);
         direction = preferences.get("Table Sort Direction" + sorter, defaultDirection[sorter]);
         }

         for (int index = 0; index < fieldNames.length; index++)
         {
            // If a stored sort field name matches no field, that slot stays null and later
            // comparisons with it would fail.
            if (fieldNames[index].equals(fields))
            {
               sortDescriptors[sorter] =
                  new SortDescriptor
                  (index,
                  direction.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);

               break;
            }
         }
      }
   }

//=================================================================================================
/** Store the visible columns.
*/

   private void savePreferences()
   {
      String columns = "";
      TableColumnModel tableColumnModel = spareTable.getColumnModel();
      tableColumnModel.getColumnCount();
      
      // Builds a comma-separated list of the visible column identifiers in current view order,
      // e.g. "Device,Type,Capacity" with no trailing comma.
      for (int index = 0; index < tableColumnModel.getColumnCount(); index++)
      {
         if (index != tableColumnModel.getColumnCount() - 1)
            columns = columns +
               ((String)tableColumnModel.getColumn(index).getIdentifier()).trim()
               + ",";
            
         else
            columns = columns +
               ((String)tableColumnModel.getColumn(index).getIdentifier()).trim();
      }

      columns.trim();
      
      preferences.put("Table Columns", columns);
    }

//=================================================================================================
/** Set new sort descriptors and redisplay the table.
@param newSorterDescriptors the new sort descriptors
*/

   public synchronized void setSortDescriptors(SortDescriptor[] newSorterDescriptors)
   {
      // The array is stored by reference, so the mouse handler's in-place edits to sortDescriptors
      // are the same objects being set here.
      sortDescriptors = newSorterDescriptors;
      spareDatabaseUpdateListener.run();
      savePreferences();
   }

//=================================================================================================
/** Process table column change events.
*/

   class SpareTableColumnModelListener
      implements TableColumnModelListener 
   {
   /// Construct SpareTableColumnModelListener.
      SpareTableColumnModelListener()
      {
      }

      /**
       * Adding or moving a column saves the layout immediately so the order survives to the next
       * session; removal does not save.
       */
      public void columnAdded(TableColumnModelEvent e)
      {
         savePreferences();
      } 

      public void columnRemoved(TableColumnModelEvent e)
      { 
      } 

      public void columnMoved(TableColumnModelEvent e)
      { 
savePreferences();
      } 

      public void columnMarginChanged(ChangeEvent e)
      {
      } 

      public void columnSelectionChanged(ListSelectionEvent e)
      { 
      } 
   } 

//=================================================================================================
/** Class to intercept mouse events.
*/

   static class MouseTableListener
      extends MouseAdapter
   {
      private final SpareTable table;

   /// Construct MouseTableListener.
      MouseTableListener(SpareTable table)
      {
         this.table = table;
      }

      public void mouseClicked(MouseEvent e)
      {
      }

      public void mousePressed(MouseEvent evt)
      {
      }

   /// When the right mouse button is released, add the item to the selected list.
      public void mouseReleased(MouseEvent evt)
      {
         // Requires exactly the right-button mask, so a right release with a modifier key held is
         // ignored.
         if (evt.getModifiers() != InputEvent.BUTTON3_MASK)
            return;

         /// Get selected spare.
         int mouseSelectedRow = table.spareTable.rowAtPoint(new Point(evt.getX(), evt.getY()));

         // rowAtPoint returns -1 below the last row, where no row is hit.
         if (mouseSelectedRow >= 0 && mouseSelectedRow < table.spareTable.getRowCount())
         {
            // Adds to the current selection rather than replacing it, so right clicks accumulate
            // selected rows.
            table.spareTable.addRowSelectionInterval(mouseSelectedRow, mouseSelectedRow);
            SpareDescriptor spareDescriptor =
               (SpareDescriptor)table.spareList.get(mouseSelectedRow);
   
         }
      }
   }

//-------------------------------------------------------------------------------------------------
/** Process spare database update events.
*/

   protected class SpareDatabaseUpdateListener
      implements Runnable
   {
      boolean active = true;

      public SpareDatabaseUpdateListener()
      {
      }

   /**
    * Rebuilds and re-sorts the list, then restores the selection by matching all five fields of
    * each previously selected spare against the new list, since rows may move after re-sorting.
    */
   public void run()
   {
      /// Ignore the update if the page is not active.
      if (!active)
      return;

      ArrayList newSpareList = getSpareList();

      /// Handle the case in which there is no prior selection.
      if (spareTable.getSelectedRow() == -1)
      {
         /// There is no prior selection.
         spareList = newSpareList;
         spareTableModel.updateDisplay();

         return;
      }

      spareList.size();
      spareTableModel.getRowCount();

      /// Reapply any selections.

      int[] selectedRows = spareTable.getSelectedRows();
      
      for (int count = 0; count < selectedRows.length; count++)
      {
         // Old indexes are read from the old spareList, which is why the lookup has to finish
         // before spareList is replaced.
         SpareDescriptor spareDescriptor =
            (SpareDescriptor)spareList.get(selectedRows[count]);

         int offset;
         boolean found = false;
         
         for (offset = 0; offset < newSpareList.size(); offset++)
         {
            SpareDescriptor newSpareDescriptor =
               (SpareDescriptor)newSpareList.get(offset);
            
            if (!newSpareDescriptor.device.equals(spareDescriptor.device))
               continue;
            
            if (!newSpareDescriptor.type.equals(spareDescriptor.type))
               continue;
            
            if (!newSpareDescriptor.raidGroup.equals(spareDescriptor.raidGroup))
               continue;
            
            if (!newSpareDescriptor.startingPlbn.equals(spareDescriptor.startingPlbn))
               continue;
            
            if (!newSpareDescriptor.capacity.equals(spareDescriptor.capacity))
               continue;
            
            found = true;
            break;            
         }
         
         // Identical duplicate spares all map to the first match, so selecting two identical rows
         // reselects only one.
         if (found)
            /// Record where the previously selected spare has been sorted to.
            selectedRows[count] = offset;

         else
            /// Previously selected spare is now invalid.
            selectedRows[count] = -1;
      }

      /// Completely replace the spare rows.
      spareList = newSpareList;
      
      /// Now reselect those rows which have moved.
      spareTable.clearSelection();
      spareTableModel.updateDisplay();

      /// Reselect those rows that survived the update.
      for (int selectedCount = 0;
         selectedCount < selectedRows.length;
         selectedCount++)
      {
         int selection = selectedRows[selectedCount];

         if (selection != -1)
            spareTable.addRowSelectionInterval(selection, selection);
      }
   }

   /// Stop processing database updates.
   public void terminate()
   {
      active = false;
   }
}

//=================================================================================================
//-------------------------------------------------------------------------------------------------
/** Spare device table model.

Extends:
   KTableModel
*//*-----------------------------------------------------------------------------------------------

The spare manager table model accesses the table's data in order to create the cell data Strings.
*/

   static class SpareManagerTableModel
      extends KTableModel
   {
      private final SpareTable table;

   /// Construct SpareManagerTableModel.
      public SpareManagerTableModel(SpareTable table)
      {
         super();
         this.table = table;
         setColumns(SpareDescriptor.fieldNames, SpareDescriptor.maxFieldText);
      }

   /**
   @return the default columns
   */

      public Object[] getDefaultColumns()
      {
         return table.defaultColumns;
      }

   /**
   @return the number of rows in the model
   */

      public int getRowCount()
      {
         return table.spareList.size();
      }

   /** Return the field associated with the cell at the specified row and column.
   @param row row number for which the field value is required
   @param column column number for which the field value is required
   @return the field associated with the cell at the specified row and column
   */

      public Object getValueAt(int row, int column)
      {
         String value;

         if (row >= table.spareList.size())
         {
            value = "";
         }

         else
         {
            SpareDescriptor spare =
               (SpareDescriptor)table.spareList.get(row);

            value = spare.getFieldValue(column);

            if (value.equalsIgnoreCase("N/A"))
               value = "";
         }

         // The leading space pads every cell, including blanks and "N/A" values shown as empty.
         return " " + value;
      }

   /** Used when the model changes (insert/delete) to resize the row display.
   */

      public void updateDisplay()
      {
         // All rows are reported as inserted so the view rereads every row; an empty list reports
         // row 0 as deleted so the view still repaints.
         if (table.spareList.size() > 0)
            fireTableRowsInserted(0, table.spareList.size() - 1);

         else
            fireTableRowsDeleted(0, 0);
      }
   }
}
