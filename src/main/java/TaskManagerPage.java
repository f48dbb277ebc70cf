/*
 * Shows the tasks held in a task database as a sortable table inside a frame, with a Task menu and
 * a right-click pop-up that modify, suspend, resume, cancel or delete the selected tasks. A
 * refresh runnable registered with the database rebuilds taskList in the order given by
 * sortDescriptors, restores the selection by task number and updates the status-bar count. The
 * table model reads rows straight from taskList, so table row i is taskList entry i. Selection
 * changes and comm-link updates both re-derive which actions are enabled from the selected tasks'
 * status. Operations go out as small XML requests through the comm manager, with a counted wait
 * cursor covering outstanding replies, and column layout and sort choice are kept in preferences.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class TaskManagerPage extends KFrame implements ScheduleTaskInterface, SortInterface {
 AbstractMessageHandler messageHandler;

 TaskManagerTableModel taskTableModel;

 AbstractAction modifyAction;
 AbstractAction suspendAction;
 AbstractAction resumeAction;
 AbstractAction cancelAction;
 AbstractAction deleteAction;

 CommLinkUpdateListener commLinkUpdateListener;

 CommManager commManager;

 JPopupMenu taskPopupMenu;

 JCheckBoxMenuItem gridLinesItem;

 /**
  * Column names read from preferences that match a task field; the table model hands them back as
  * its default visible columns.
  */
 Object[] defaultColumns;
 /**
  * Number of requests sent whose replies have not yet arrived; the wait cursor stays on while this
  * is above zero.
  */
 int waitCount;

 TaskDatabase taskDatabase;
 TaskDatabaseUpdateListener taskDatabaseUpdateListener;


 /**
  * Tasks in display order; the table model and every action index it by table row, so it is
  * replaced only together with a table refresh.
  */
 ArrayList taskList;
 ArrayList sortedList;
 JLabel taskCountLabel;
 KTable taskTable;
 /**
  * Single-entry array holding the active sort field and direction; header double-clicks edit it in
  * place and setSortDescriptors replaces it.
  */
 SortDescriptor[] sortDescriptors;

 /**
  * The order of steps matters: sortDescriptors must exist before loadProperties fills it,
  * defaultColumns must be loaded before buildTable creates the model that reads them, and the
  * table and actions must exist before the listeners run.
  */
 public TaskManagerPage(DatabaseManager databaseManager, String title) {
  beginFrameInit(databaseManager, title);
  taskDatabase = databaseManager.taskDatabase;
  commManager = databaseManager.commManager;

  taskList = new ArrayList();
  sortedList = new ArrayList();
  sortDescriptors = new SortDescriptor[1];
  waitCount = 0;

  loadProperties();
  buildMenus();
  buildTable();
  buildStatusBar();

  taskDatabaseUpdateListener = new TaskDatabaseUpdateListener();
  taskDatabase.addUpdateListener(taskDatabaseUpdateListener);
  // Run once by hand so the table is filled now rather than at the database's next update.
  taskDatabaseUpdateListener.run();

  commLinkUpdateListener = new CommLinkUpdateListener();
  commManager.addUpdateListener(commLinkUpdateListener);
  commLinkUpdateListener.run();
  // Sets the action states for the current selection before the frame is completed.
  updateTaskMenuItemsState();
  // Writes back the columns actually present in the table and the sort choice, so the stored list
  // holds only recognised field names.
  saveProperties();
  completeFrameInit();
 }


 private void buildMenus() {
  // Init file menu
  JMenuItem openItem = new JMenuItem("Open...", KeyEvent.VK_O);
  JMenuItem saveItem = new JMenuItem("Save...", KeyEvent.VK_S);
  JMenuItem printItem = new JMenuItem("Print...", KeyEvent.VK_P);
  JMenuItem exitItem = new JMenuItem("Exit", KeyEvent.VK_X);

  openItem.setEnabled(false);
  saveItem.setEnabled(false);
  printItem.setEnabled(false);
  // Exit goes through closeFrame so both update listeners are detached before the frame closes.
  exitItem.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    closeFrame();
   }
  });

  JMenu fileMenu = new JMenu("File");
  fileMenu.setMnemonic(KeyEvent.VK_F);
  fileMenu.add(openItem);
  fileMenu.add(saveItem);
  fileMenu.add(printItem);
  fileMenu.addSeparator();
  fileMenu.add(exitItem);

  // Init options menu
  JMenuItem sortingItem = new JMenuItem("Sorting...", KeyEvent.VK_S);
  JMenuItem fieldsItem = new JMenuItem("Fields...", KeyEvent.VK_F);
  gridLinesItem = new JCheckBoxMenuItem("Grid Lines", true);

  fieldsItem.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    new FieldsBox(TaskManagerPage.this, taskTable, taskTableModel);
   }
  });
  sortingItem.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    new SortBox(TaskManagerPage.this, TaskDescriptor.fieldNames, sortDescriptors);
    // Re-running the update listener rebuilds taskList with whatever sortDescriptors now holds;
    // unlike setSortDescriptors this path does not save preferences.
    taskDatabaseUpdateListener.run();
   }
  });
  gridLinesItem.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    taskTable.setShowGrid(gridLinesItem.getState());
   }
  });

  JMenu optionsMenu = new JMenu("Options");
  optionsMenu.setMnemonic(KeyEvent.VK_O);
  optionsMenu.add(sortingItem);
  optionsMenu.add(fieldsItem);

  // Definition of actions used by both Task menu and popup menu
  modifyAction = new AbstractAction("Modify...") {
   public void actionPerformed(ActionEvent evt) {
    int row[] = taskTable.getSelectedRows();
    // Repaints the content pane immediately so the area under the closed menu is redrawn before
    // the dialog opens, and again after it returns.
    getContentPane().update(getContentPane().getGraphics());
    // Only the first selected row is used; the dialog receives the result of clone() rather than
    // the taskList entry itself.
    ModifyTaskBox box = new ModifyTaskBox(databaseManager, "Modify Task Parameters", (TaskDescriptor)((TaskDescriptor)taskList.get(row[0])).clone());
    getContentPane().update(getContentPane().getGraphics());
   }
  };
  suspendAction = new AbstractAction("Suspend...") {
   public void actionPerformed(ActionEvent evt) {
    performOperationOnSelectedTask("SuspendTask");
   }
  };
  resumeAction = new AbstractAction("Resume...") {
   public void actionPerformed(ActionEvent evt) {
    performOperationOnSelectedTask("ResumeTask");
   }
  };
  cancelAction = new AbstractAction("Cancel...") {
   public void actionPerformed(ActionEvent evt) {
    getContentPane().update(getContentPane().getGraphics());
    int row[] = taskTable.getSelectedRows();
    // Counts selected tasks whose operation is "Reconfigure RAID Group" so the confirmation can
    // warn that cancelling deletes the group. The wording depends on both counts: three rows with
    // one such task give the "one of these tasks" message, three rows with two give the plural
    // one.
    int reconfigCount = 0;
    for(int i=0; i<row.length; i++) {
     TaskDescriptor taskDescriptor = (TaskDescriptor)taskList.get(row[i]);
     if(taskDescriptor.operation.equals("Reconfigure RAID Group"))
      reconfigCount++;
    }

    int answer;
    if(reconfigCount == 0) {
     if(row.length == 1)
      answer = JOptionPane.showConfirmDialog(TaskManagerPage.this, "Are you sure you want to cancel this task?",
       "Cancel Task Verification", JOptionPane.YES_NO_OPTION);
     else
      answer = JOptionPane.showConfirmDialog(TaskManagerPage.this, "Are you sure you want to cancel these tasks?",
       "Cancel Task Verification", JOptionPane.YES_NO_OPTION);
    } else if(row.length == 1)
     answer = JOptionPane.showConfirmDialog(TaskManagerPage.this,
      "Canceling this task will cause the RAID Group being\nreconfigured to be deleted (losing all its data)\nAre you sure you want to cancel this task?",
      "Cancel Task Verification", JOptionPane.YES_NO_OPTION);
    else if(reconfigCount == 1)
     answer = JOptionPane.showConfirmDialog(TaskManagerPage.this,
      "Canceling one of these tasks will cause a RAID Group\nbeing reconfigured to be deleted (losing all its data)\n" +
      "Are you sure you want to cancel these tasks?",
      "Cancel Task Verification", JOptionPane.YES_NO_OPTION);
    else
     answer = JOptionPane.showConfirmDialog(TaskManagerPage.this,
      "Canceling these tasks will cause RAID Groups being\nreconfigured to be deleted (losing all their data)\n" +
      "Are you sure you want to cancel these tasks?",
      "Cancel Task Verification", JOptionPane.YES_NO_OPTION);

    // Any answer other than Yes, including closing the dialog, sends nothing.
    if(answer == JOptionPane.YES_OPTION)
     performOperationOnSelectedTask("CancelTask");
   }
  };
  deleteAction = new AbstractAction("Delete...") {
   public void actionPerformed(ActionEvent evt) {
    int answer = JOptionPane.showConfirmDialog(TaskManagerPage.this,
     "Are you sure you want to delete specified task(s)?",
     "Delete Task Verification", JOptionPane.YES_NO_OPTION);

    // As with cancel, only an explicit Yes reaches performOperationOnSelectedTask.
    if(answer == JOptionPane.YES_OPTION)
     performOperationOnSelectedTask("DeleteTask");
   }
  };

  // Create task menu items
  JMenuItem modifyItem = new JMenuItem(modifyAction);
  JMenuItem suspendItem = new JMenuItem(suspendAction);
  JMenuItem resumeItem = new JMenuItem(resumeAction);
  JMenuItem cancelItem = new JMenuItem(cancelAction);
  JMenuItem deleteItem = new JMenuItem(deleteAction);

  modifyItem.setMnemonic(KeyEvent.VK_M);
  suspendItem.setMnemonic(KeyEvent.VK_S);
  resumeItem.setMnemonic(KeyEvent.VK_R);
  cancelItem.setMnemonic(KeyEvent.VK_C);
  deleteItem.setMnemonic(KeyEvent.VK_D);

  // Create task menu
  JMenu taskMenu = new JMenu("Task");
  taskMenu.setMnemonic(KeyEvent.VK_T);
  taskMenu.add(modifyItem);
  taskMenu.addSeparator();
  taskMenu.add(suspendItem);
  taskMenu.add(resumeItem);
  taskMenu.add(cancelItem);
  taskMenu.addSeparator();
  taskMenu.add(deleteItem);

  // Create task popup menu items
  JMenuItem modifyPopupItem = new JMenuItem(modifyAction);
  JMenuItem suspendPopupItem = new JMenuItem(suspendAction);
  JMenuItem resumePopupItem = new JMenuItem(resumeAction);
  JMenuItem cancelPopupItem = new JMenuItem(cancelAction);
  JMenuItem deletePopupItem = new JMenuItem(deleteAction);

  // Create popup menu
  taskPopupMenu = new JPopupMenu();
  taskPopupMenu.add(modifyPopupItem);
  taskPopupMenu.addSeparator();
  taskPopupMenu.add(suspendPopupItem);
  taskPopupMenu.add(resumePopupItem);
  taskPopupMenu.add(cancelPopupItem);
  taskPopupMenu.addSeparator();
  taskPopupMenu.add(deletePopupItem);

  // Assemble menu bar
  JMenuBar menubar = new JMenuBar();
  menubar.add(fileMenu);
  menubar.add(optionsMenu);
  menubar.add(taskMenu);
  setJMenuBar(menubar);
 }


 private void buildStatusBar() {
  // The leading space keeps the text off the bevel border; the count is replaced on every refresh.
  taskCountLabel = new JLabel(" Task Count: 0");
  taskCountLabel.setBorder(BorderFactory.createLoweredBevelBorder());
  getContentPane().add(taskCountLabel, BorderLayout.SOUTH);
 }


 private void buildTable() {
  taskTableModel = new TaskManagerTableModel(this);
  taskTable = new KTable(taskTableModel, 24);
  taskTable.addMouseListener(new MouseTableListener(this));
  taskTable.addListSelectionListener(new TableSelectionListener());
  taskTable.getColumnModel().addColumnModelListener(new TaskTableColumnModelListener());
  if(taskList.size() > 0)
   taskTable.changeSelection(0,0,false,false);

  JScrollPane scrollPane = new JScrollPane(taskTable);
  // Makes the empty area below the last row match the table background.
  scrollPane.getViewport().setBackground(taskTable.getBackground());

  taskTable.setColumnSelectionAllowed(false);

  // Add a listening object to sort the columns appropriately
  MouseAdapter listMouseListener = new MouseAdapter() {
   public void mouseClicked(MouseEvent evt) {
    TableColumnModel columnModel = taskTable.getColumnModel();
    // Converts the click's x position to a view column and then to a model column, so headers
    // dragged to a new position still map to the right field.
    int viewColumn = columnModel.getColumnIndexAtX(evt.getX());
    int column = taskTable.convertColumnIndexToModel(viewColumn);

    // Sort by the clicked column if the click count is 2
    if(evt.getClickCount() == 2 && column != -1) {
     // sorters is the same array as sortDescriptors, so the edits below change the live
     // descriptors before setSortDescriptors is called.
     SortDescriptor[] sorters = sortDescriptors;
     SortDescriptor sorter = sorters[0];
     String name = taskTableModel.getColumnName(column);
     int count;

     // Figure out what field was clicked by comparing the text of the
     // column header clicked with the field name strings
     for(count=0; count<TaskDescriptor.fieldNames.length; count++) {
      if(name.trim().equalsIgnoreCase(TaskDescriptor.fieldNames[count]))
       break;
     }

     // A header matching no field name leaves count equal to the length, and the click changes
     // nothing.
     if(count < TaskDescriptor.fieldNames.length) {
      // If we click on the field already sorted for, flip it around
      int currentField = sorter.field;
      // Example: sorted by End Time ascending, double-clicking End Time flips it to descending and
      // again back to ascending; double-clicking any other field makes that field the sort,
      // ascending.
      if(currentField != count) {
       // Move all existing sort to next lower sort rank
       for(int offset=sorters.length-2; offset>=0; offset--) {
        sorters[offset+1].field = sorters[offset].field;
        sorters[offset+1].direction = sorters[offset].direction;
       }
       // Set the highest sort rank to the new sort
       sorter.field = count;
       sorter.direction = SortDescriptor.ASCENDING;
      } else if(sorter.direction == SortDescriptor.ASCENDING)
       sorter.direction = SortDescriptor.DESCENDING;
      else
       sorter.direction = SortDescriptor.ASCENDING;

      // Force the update to happen
      setSortDescriptors(sorters);
     }
    }
   }
  };

  JTableHeader th = taskTable.getTableHeader();
  th.addMouseListener(listMouseListener);

  getContentPane().add(scrollPane, BorderLayout.CENTER);

  // Swallow the Enter key so it doesn't move the table selection
  KeyListener myListener = new KeyAdapter() {
   public void keyPressed(KeyEvent anEvent) {
    if(anEvent.getKeyCode() == KeyEvent.VK_ENTER)
     anEvent.consume();
   }
  };
  taskTable.addKeyListener(myListener);
 }


 synchronized private void clearCursorWait() {
  // Pre-decrement means the default cursor comes back only with the last outstanding reply: two
  // requests raise waitCount to 2, the first reply leaves 1 and the wait cursor stays.
  if(--waitCount == 0)
   setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
 }


 protected void closeFrame() {
  // Terminating first makes any later call to run return at once, whatever still holds a reference
  // to the listener.
  taskDatabaseUpdateListener.terminate();
  taskDatabase.removeUpdateListener(taskDatabaseUpdateListener);
  commManager.removeUpdateListener(commLinkUpdateListener);
  completeFrameClosure();
 }


 protected class CommLinkUpdateListener implements Runnable {
  public void run() {
   // A comm-link change re-evaluates which task actions are enabled.
   updateTaskMenuItemsState();
  }
 }


 public int getRowCount() {
  return taskTable.getRowCount();
 }


 public int getSelectedRow() {
  return taskTable.getSelectedRow();
 }


 public TaskDescriptor getSelectedTask() {
  // With nothing selected getSelectedRow returns -1 and ArrayList.get throws, so callers need a
  // selected row.
  return (TaskDescriptor) taskList.get(taskTable.getSelectedRow());
 }


 public synchronized ArrayList getTaskList() {
  // A fresh list is fetched and sorted on each call; the local sortedList shadows the field of the
  // same name, which is left untouched.
  ArrayList newTaskList = taskDatabase.getTaskList();
  ArrayList sortedList = new ArrayList();

  // Sort the array list, with respect to the sorters array
  for(int sourceIndex = 0; sourceIndex < newTaskList.size(); sourceIndex++) {
   TaskDescriptor sourceTask = (TaskDescriptor)newTaskList.get(sourceIndex);
   int destIndex;

   for(destIndex=0; destIndex<sortedList.size(); destIndex++) {
    TaskDescriptor destTask = (TaskDescriptor)sortedList.get(destIndex);
    int result = sourceTask.compare(destTask, sortDescriptors[0]);
    if(result >= 1)
     break;
   }

   sortedList.add(destIndex, sourceTask);
  }

  return(sortedList);
 }


 private void loadProperties() {
  // First, read the preferences that show which fields we should show
  int startIndex, endIndex;
  ArrayList fieldList = new ArrayList();
  String columns, columnName;
  String defaultColumnNames = "Task" + "," + "Operation" + ',' + "Parameters" + ',' + "Status" + ',' +
   "Priority" + ',' + "Progress" + ',' + "Start Time" + ',' + "End Time" + "," + "Remaining";
  for(;;) {
   // Reads the stored comma-separated column list, or the default list when no preference is
   // stored.
   columns = preferences.get("Table Columns", defaultColumnNames);

   // Get the properties names
   for(startIndex=0; ;) {
    endIndex = columns.indexOf(",", startIndex);

    if(endIndex == -1)
     endIndex = columns.length();

    columnName = columns.substring(startIndex,endIndex);
    for(int fieldIndex=0; fieldIndex<TaskDescriptor.fieldNames.length; fieldIndex++) {
     // Names are compared after trimming, so a stored " Status" still matches; names that are not
     // task fields are dropped silently.
     if(TaskDescriptor.fieldNames[fieldIndex].trim().equals(columnName.trim()))
      fieldList.add(columnName);
    }

    if((startIndex = endIndex+1) >= columns.length())
     break;
   }

   // One matching name is enough; otherwise a fallback list is stored and the outer loop reads and
   // parses it again.
   if(fieldList.size() > 0)
    break;

   preferences.put("Table Columns", "Task ID,Operation,Parameters,State,Start Time,End Time");
  }

  // Now, build the columns array
  defaultColumns = new Object[fieldList.size()];

  for(int i=0; i<fieldList.size(); i++)
   defaultColumns[i] = fieldList.get(i);

  // Read in sort fields and directions
  String defaultFields[] = {"End Time"};
  String defaultDirections[] = {"Descending"};
  String fields, direction;

  // Each slot is filled only when the stored field name exactly matches a field name; otherwise
  // the slot is left as it was.
  for(int sorter = 0; sorter < sortDescriptors.length; sorter++) {
   preferences.put("Table Columns", "Task ID,Operation,Parameters,State,Start Time,End Time");

   // Keys carry the slot index, so slot 0 uses "Table Sort Field0" and "Table Sort Direction0".
   fields = preferences.get("Table Sort Field" + sorter, defaultFields[sorter]);
   direction = preferences.get("Table Sort Direction" + sorter, defaultDirections[sorter]);

   for(int fieldIndex=0; fieldIndex<TaskDescriptor.fieldNames.length; fieldIndex++) {
    if(TaskDescriptor.fieldNames[fieldIndex].equals(fields)) {
     // Any stored text other than "Ascending" gives DESCENDING.
     sortDescriptors[sorter] = new SortDescriptor(fieldIndex, direction.equals("Ascending") ? SortDescriptor.ASCENDING : SortDescriptor.DESCENDING);
     break;
    }
   }
  }
 }


 public boolean moveSelectedRowDown() {
  return taskTable.moveSelectedRowDown();
 }


 public boolean moveSelectedRowUp() {
  return taskTable.moveSelectedRowUp();
 }


 final synchronized void performOperationOnSelectedTask(String operation) {
  long minSequenceNumber = 0;
  // Selected rows index taskList directly, which holds because the model reads rows from taskList
  // in the same order.
  int row[] = taskTable.getSelectedRows();

  // The minimum task number is fetched only for deletes, where it decides whether a done task is
  // removed locally.
  if(operation.equals("DeleteTask")) 
   minSequenceNumber = databaseManager.taskDatabase.getMinTaskNumber();

  for(int i=0; i<row.length; i++) {
   TaskDescriptor taskDescriptor = (TaskDescriptor)taskList.get(row[i]);

   // Check if the task is managed by this controller or another one
   if(operation.equals("DeleteTask")) {
    // A valid task gets the delete request and is also removed from the local database at once, so
    // it leaves the table without waiting for the next list from the controller.
    if(taskDescriptor.valid) {
     sendRequest(operation, taskDescriptor);

     // Delete task involves performing the request then deleting task
     // from the task database, but we'll do it here rather than wait
     // for the updated list to arrive
     databaseManager.taskDatabase.deleteTask(Long.toString(taskDescriptor.task));
    // A task that is done can be deleted locally if it is not valid,
    // or if its number is below the minimum task number
    } else if(taskDescriptor.done && (!taskDescriptor.valid ||
      (taskDescriptor.valid && taskDescriptor.task < minSequenceNumber))) {
     // This branch is reached only when valid is false, so a done task is removed locally without
     // contacting the controller; a task that is neither valid nor done still gets the request.
     databaseManager.taskDatabase.deleteTask(Long.toString(taskDescriptor.task));
    } else
     sendRequest(operation, taskDescriptor);
   } else {
    // Suspend, resume and cancel send one message per selected task, each raising the wait count
    // once.
    sendRequest(operation, taskDescriptor);
   }
  }
 }


 private void saveProperties() {
  String columns = "";

  TableColumnModel tableColumnModel = taskTable.getColumnModel();
  int length = tableColumnModel.getColumnCount();
  // Joins the visible column identifiers in view order with commas and no trailing comma; for
  // three columns this gives "Task,Status,Progress".
  for(int index=0; index < tableColumnModel.getColumnCount(); index++) {
   if(index != (tableColumnModel.getColumnCount()-1))
    columns += ((String)tableColumnModel.getColumn(index).getIdentifier()).trim() + ',';
   else
    columns += ((String)tableColumnModel.getColumn(index).getIdentifier()).trim();
  }

  columns.trim();
  // Overwrites the stored list so it matches the table's current visible columns and their order.
  preferences.put("Table Columns",columns);

  // One pass, matching the single slot of sortDescriptors.
  for(int i=0; i<1; i++) {
   // The field is saved as its name text and the direction as "Ascending" or "Descending", the
   // forms loadProperties parses back.
   preferences.put("Table Sort Field" + i, TaskDescriptor.fieldNames[sortDescriptors[i].field]);
   preferences.put("Table Sort Direction" + i,
    sortDescriptors[i].direction == SortDescriptor.ASCENDING ?
    "Ascending" : "Descending");
  }
 }


 private void sendRequest(String operation, TaskDescriptor taskDescriptor) {
  String request;

  // For task 42 and SuspendTask this builds
  // <si:Request><si:Type>SuspendTask</si:Type><si:Task>42</si:Task></si:Request>.
  request = "<si:Request>" +
   "<si:Type>" + operation + "</si:Type>" +
   "<si:Task>" + taskDescriptor.task + "</si:Task>" +
   "</si:Request>";

  // Each request gets its own handler, so every reply lowers the wait count exactly once.
  AbstractMessageHandler responseMessageHandler = new AbstractMessageHandler() {
   public void handleMessage(Message message) {
    // Cleared before the reply is parsed, so the wait count drops on every reply, fault or not.
    clearCursorWait();

    XmlData xmlData = new XmlData(message.response);

    // Only the first element is inspected; a Fault element shows its reason in an error box, and
    // any other first element is taken as success with nothing shown.
    if(xmlData.getNextElement())
     if(xmlData.element.equals("Fault")) {
      FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
      new ErrorMessageBox(TaskManagerPage.this,
       "The Requested Operation Failed: " + faultDescriptor.reason,
       "Task Manager Error");
     }
   }
  };

  // The count is raised before sending so a reply arriving quickly cannot decrement before the
  // increment.
  setCursorWait();
  commManager.sendMessage("Execute", request, responseMessageHandler);
 }


 synchronized private void setCursorWait() {
  // Post-increment means only the first outstanding request switches to the wait cursor; later
  // ones just add to the count.
  if(waitCount++ == 0)
   setCursor(new Cursor(Cursor.WAIT_CURSOR));
 }


 public synchronized void setSortDescriptors(SortDescriptor[] newSorterDescriptors) {
  // Replace, then refresh, then save, so the stored sort always reflects what was just applied.
  sortDescriptors = newSorterDescriptors;
  taskDatabaseUpdateListener.run();
  saveProperties();
 }


 private void updateTaskMenuItemsState() {
  // Bit flags, one per action, combined in a mask for multi-row selections.
  final int SUSPEND = 1, RESUME = 2, CANCEL = 4, DELETE = 8;

  // Get a list of the tasks that are selected in the table
  // from the task list
  int row[] = taskTable.getSelectedRows();
  TaskDescriptor task;

  // If there are no rows are selected all task menu items are disabled
  if(row.length == 0) {
   modifyAction.setEnabled(false);
   suspendAction.setEnabled(false);
   resumeAction.setEnabled(false);
   cancelAction.setEnabled(false);
   deleteAction.setEnabled(false);

  // If there are more rows selected, modify is disabled and the other
  // items are enabled depending on the combined status of the tasks
  } else if(row.length != 1) {
   modifyAction.setEnabled(false);

   // Starts with every action allowed and each selected task clears what it forbids. Example: one
   // Active and one Suspended task give 15, then 5 after Active clears RESUME and DELETE, then 4
   // after Suspended clears SUSPEND and DELETE, so only Cancel stays enabled.
   int options = SUSPEND | RESUME | CANCEL | DELETE;
   for(int i=0; i<row.length; i++) {
    // Rows past the end of taskList are skipped, so a selection briefly ahead of the list
    // restricts nothing.
    if(row[i] < taskList.size()) {
     task = (TaskDescriptor)taskList.get(row[i]);

     // If task is formatting device, don't allow suspend, resume or cancel
     if(task.operation.equals("Format Device"))
      options &= ~(SUSPEND | RESUME | CANCEL);
     
     if(task.status.equalsIgnoreCase("Pending") || task.status.equalsIgnoreCase("Active"))
      options &= ~(RESUME | DELETE);
     else if(task.status.equalsIgnoreCase("Suspended"))
      options &= ~(SUSPEND | DELETE);
     else if(task.status.equalsIgnoreCase("Blocked"))
      options &= ~(SUSPEND | RESUME | DELETE);
     else if(task.done)
      options &= ~(SUSPEND | RESUME | CANCEL);
    }
   }

   if((options & SUSPEND) != 0)
    suspendAction.setEnabled(true);
   else
    suspendAction.setEnabled(false);

   if((options & RESUME) != 0)
    resumeAction.setEnabled(true);
   else
    resumeAction.setEnabled(false);

   if((options & CANCEL) != 0)
    cancelAction.setEnabled(true);
   else
    cancelAction.setEnabled(false);

   if((options & DELETE) != 0)
    deleteAction.setEnabled(true);
   else
    deleteAction.setEnabled(false);

  // If only one row is selected, options are available according to the status
  // of that particular task
  } else {
   // A single row is mapped through its status; Pending, Active, Suspended and Blocked allow
   // Modify, and Delete is enabled only for a done task.
   task = (TaskDescriptor)taskList.get(row[0]);
   if(task.status.equalsIgnoreCase("Pending")) {
    modifyAction.setEnabled(true);
    suspendAction.setEnabled(true);
    resumeAction.setEnabled(false);
    cancelAction.setEnabled(true);
    deleteAction.setEnabled(false);

   } else if(task.status.equalsIgnoreCase("Active")) {
    modifyAction.setEnabled(true);
    resumeAction.setEnabled(false);
    deleteAction.setEnabled(false);
    
    // If the task is formatting a device, it can't be suspended
    // or canceled
    if(task.operation.equals("Format Device")) {
     suspendAction.setEnabled(false);
     cancelAction.setEnabled(false);
    } else {
     suspendAction.setEnabled(true);
     cancelAction.setEnabled(true);
    }

   } else if(task.status.equalsIgnoreCase("Suspended")) {
    modifyAction.setEnabled(true);
    suspendAction.setEnabled(false);
    resumeAction.setEnabled(true);
    cancelAction.setEnabled(true);
    deleteAction.setEnabled(false);

   } else if(task.status.equalsIgnoreCase("Blocked")) {
    modifyAction.setEnabled(true);
    suspendAction.setEnabled(false);
    resumeAction.setEnabled(false);
    cancelAction.setEnabled(true);
    deleteAction.setEnabled(false);

   } else if(task.done) {
    modifyAction.setEnabled(false);
    suspendAction.setEnabled(false);
    resumeAction.setEnabled(false);
    cancelAction.setEnabled(false);
    deleteAction.setEnabled(true);

   } else {
    modifyAction.setEnabled(false);
    suspendAction.setEnabled(false);
    resumeAction.setEnabled(false);
    cancelAction.setEnabled(false);
    deleteAction.setEnabled(false);
   }
  }
 }


 public synchronized void updateTaskSchedule(TaskSchedule taskSchedule) {
  TaskDescriptor taskDescriptor = (TaskDescriptor)taskList.get(taskTable.getSelectedRow());

  // See what values need to be set and what don't
  boolean setPriority = !(taskSchedule.priority == Integer.parseInt(taskDescriptor.priority)) ? true : true;
  boolean setStartTime = (taskSchedule.editStartTime && (taskSchedule.startImmediately ||
   !taskSchedule.startTime.toString().equals(taskDescriptor.startTime))) ? true : false;
  boolean setRepeatInterval = (taskSchedule.editRepeatInterval &&
   !taskSchedule.repeatInterval.equals(taskDescriptor.interval)) ? true : false;
 }


 class TableKeyListener implements KeyListener {
  public void keyPressed(KeyEvent evt) { }

  public void keyReleased(KeyEvent evt) {
   String keyString = KeyEvent.getKeyText(evt.getKeyCode());

   if(keyString.equalsIgnoreCase("Delete")) {
   } else if(keyString.equalsIgnoreCase("Enter")) {
    evt.consume();
   } else if(keyString.equalsIgnoreCase("Up") || keyString.equalsIgnoreCase("Down")) {
   }
  }

  public void keyTyped(KeyEvent evt) { }
 }


 protected class TableSelectionListener implements ListSelectionListener {
  public void valueChanged(ListSelectionEvent e) {
   // Every selection change, including the programmatic clear and reselect during a refresh,
   // re-derives the action states.
   updateTaskMenuItemsState();
  }
 }


 /**
  * Static so it holds an explicit page reference; all row data comes from page.taskList.
  */
 static class TaskManagerTableModel extends KTableModel {
  private final TaskManagerPage page;

  public TaskManagerTableModel(TaskManagerPage taskManagerPage) {
   page = taskManagerPage;
   // Registers every task field with its width; getDefaultColumns decides which of them are shown.
   setColumns(TaskDescriptor.fieldNames, TaskDescriptor.fieldContentsMaxWidth);
  }


  public Object[] getDefaultColumns() {
   return page.defaultColumns;
  }


  public int getRowCount() {
   return page.taskList.size();
  }


  public Object getValueAt(int rowIndex, int columnIndex) {
   String value;

   // Rows past the end of the list return " " instead of throwing, covering a paint during a
   // refresh.
   if(rowIndex >= page.taskList.size()) {
    value = "";
   } else {
    TaskDescriptor task = (TaskDescriptor)page.taskList.get(rowIndex);
    value = task.getFieldValue(columnIndex);
    // A field value of "N/A" in any case is shown blank, so it becomes " " after the leading space
    // below.
    if(value.equalsIgnoreCase("N/A"))
     value = "";
   }

   return (" " + value);
  }
  
  public void updateDisplay() {
   // Reports every row as inserted so the table re-reads its row count and contents; an empty list
   // reports row 0 deleted instead.
   if(page.taskList.size() > 0)
    fireTableRowsInserted(0, page.taskList.size() - 1);
   else
    fireTableRowsDeleted(0, 0);
  }
 }


 class TaskTableColumnModelListener implements TableColumnModelListener {
  /**
   * Only added and moved columns are saved; width changes and removals leave the stored list
   * unchanged.
   */
  public void columnAdded(TableColumnModelEvent evt) { saveProperties(); }
  public void columnMarginChanged(ChangeEvent evt) { }
  public void columnMoved(TableColumnModelEvent evt) { saveProperties(); }
  public void columnRemoved(TableColumnModelEvent evt) { }
  public void columnSelectionChanged(ListSelectionEvent evt) { }
 }


 static class MouseTableListener extends MouseAdapter {
  private final TaskManagerPage page;

  MouseTableListener(TaskManagerPage taskManagerPage) {
   page = taskManagerPage;
  }

  public void mouseClicked(MouseEvent evt) { }
  public void mousePressed(MouseEvent evt) { }

  public void mouseReleased(MouseEvent evt) {
    int mouseSelectedRow;

    // Show the popup menu on a right click over a row
    if(evt.getModifiers() == InputEvent.BUTTON3_MASK) {
     mouseSelectedRow = page.taskTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
     // rowAtPoint returns -1 below the last row, so clicks on empty space show no menu.
     if(mouseSelectedRow >= 0 && mouseSelectedRow < page.taskTable.getRowCount()) {
      // A row outside the selection becomes the whole selection, so the pop-up acts on it alone.
      if(!page.taskTable.isRowSelected(mouseSelectedRow))
       page.taskTable.setRowSelectionInterval(mouseSelectedRow, mouseSelectedRow);
      Utility.displayPopupMenu(page, page.taskPopupMenu, evt);
     }
    }
  }
 }

 protected class TaskDatabaseUpdateListener implements Runnable {
  boolean active;

  public TaskDatabaseUpdateListener() {
   active = true;
  }

  /**
   * After terminate every call returns here, including the direct calls from sorting.
   */
  public void run() {
   if(!active)
    return;

   // Keep the same tasks selected after the list is refreshed

   ArrayList newTaskList = getTaskList();

   // Handle selections
   if(taskTable.getSelectedRow() != -1) {
    int oldRowCount = taskList.size();
    int newRowCount = taskTableModel.getRowCount();
    int[] selectedRows = taskTable.getSelectedRows();

    // Each selected row is remapped by task number. Example: task 17 selected at row 3 and found
    // at index 0 of the new list gives 0; if it is missing, -1.
    for(int i=0; i<selectedRows.length; i++) {
     TaskDescriptor taskDescriptor = (TaskDescriptor)taskList.get(selectedRows[i]);
     boolean found = false;
     int j;

     for(j=0; j<newTaskList.size(); j++) {
      TaskDescriptor newTaskDescriptor = (TaskDescriptor)newTaskList.get(j);
      // If the task numbers are the same, we've found a match
      if(newTaskDescriptor.task == taskDescriptor.task) {
       found = true;
       break;
      }
     }
     if(found)
      selectedRows[i] = j;
     else
      selectedRows[i] = -1;
    }

    // Replaced only after remapping, since the mapping reads the old positions from the old list.
    taskList = newTaskList;
    // Cleared before the refresh so old row indices are not applied to the new list.
    taskTable.clearSelection();

    // Update display
    taskTableModel.updateDisplay();

    // Put back selected rows
    for(int i=0; i<selectedRows.length; i++) {
     int newRow = selectedRows[i];

     // Entries of -1 are skipped, so tasks that disappeared simply drop out of the selection.
     if(newRow != -1)
      taskTable.addRowSelectionInterval(newRow, newRow);
    }

   } else  {
    // With nothing selected the list is swapped and redisplayed with no remapping.
    taskList = newTaskList;
    taskTableModel.updateDisplay();
   }

   // Updated on every refresh, also when nothing is selected.
   taskCountLabel.setText(" Task Count: " + taskList.size());
  }

  public void terminate() {
   // Takes effect on the next call to run; a run already in progress completes.
   active = false;
  }
 }
}
