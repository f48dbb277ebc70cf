import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

//==================================================================================================
/** Local database of task information.

Extends:
   AbstractDatabase<br>
*/

class TaskDatabase
   extends AbstractDatabase
{
   private long maxTaskNumber;
   private long minTaskNumber;
   private ListTable taskTable = new ListTable();

/// Construct TaskDatabase.
   TaskDatabase(DatabaseManager databaseManager)
   {
      super(databaseManager, "Task");
      // Polls every five seconds on the Swing event thread; the timer is started here and not
      // kept, so it is never stopped by this class.
      Timer timer = new Timer(5 * 1000, new TimerActionListener());
      timer.start();
      maxTaskNumber = -1;
      minTaskNumber = 0;
   }

//--------------------------------------------------------------------------------------------------
/** Delete the specified task from the database.
@param task key to the task
*/

   public synchronized void deleteTask(String task)
   {
      taskTable.remove(task);
      notifyListeners();
   }

//--------------------------------------------------------------------------------------------------
/** Return the minimum task number processed by the database.
@return the minimum task number processed by the database
*/

   public synchronized long getMinTaskNumber()
   {
      return minTaskNumber;
   }

//--------------------------------------------------------------------------------------------------
/** Return the task ID from the task info XML.
@param elementValue task info XML
@return the task ID, or an empty string if none is found
*/

   private String getTaskId(String elementValue)
   {
      /// Scan for the task id.
      XmlData xmlData = new XmlData(elementValue);

      while (xmlData.getNextElement())
      {
         if (xmlData.element.equals("Task"))
            return xmlData.elementValue;
      }

      /// Expected task field not found.
      return "";
   }

//--------------------------------------------------------------------------------------------------
/** Return an ArrayList of copies of the TaskDescriptors which are in use.
@return an ArrayList of TaskDescriptors maintained in this database
*/

   public synchronized ArrayList getTaskList()
   {
      // Reading the list ends slow initialization mode, so the first caller of getTaskList
      // switches the database out of that mode.
      slowInitMode = false;
      ArrayList newTaskList = new ArrayList();
      
      for (int index = 0; index < taskTable.size(); index++)
      {
         TaskDescriptor taskDescriptor =
            (TaskDescriptor)taskTable.get(index);

         if (taskDescriptor.status.equalsIgnoreCase("Unused"))
            continue;

         // Callers get clones so they cannot modify the descriptors held in the table.
         newTaskList.add(taskDescriptor.clone());
      }

      return newTaskList;
   } 

//-------------------------------------------------------------------------------------------------
/** Initializes the task information database.
*/

   public void initialize()
   {
      super.initialize();
      slowInitMode = true;
      // Resetting to -1 lets the first task of any number, including 0, become the new maximum.
      maxTaskNumber = -1;
      
      /// Clear the task table.
      taskTable.clear();
      
      /// Get first task in list.
      getFirst();
   }

//=================================================================================================
/** Clear the task table.
*/

   public synchronized void nuke()
   {
      super.nuke();
      taskTable.clear();
   }

//-------------------------------------------------------------------------------------------------
/** Processes a new task database message.
@param message message holding the XML response describing the task
*/

   protected synchronized void processNewData(Message message)
   {
      try
      {
         XmlData xmlData = new XmlData(message.response);
      
         if (!xmlData.getNextElement())
            return;

         /// A fault response means no additional tasks exist.
         if (xmlData.element.equals("Fault"))
         {
            FaultDescriptor faultDescriptor = 
               new FaultDescriptor(xmlData.elementValue);
            
            // A "None Found" fault during initialization marks the end of the task chain walked
            // with getNext.
            if (initializing && faultDescriptor.reason.equals("None Found"))
               initializationComplete();
         }

         /// New task information.
         else if (xmlData.element.equals("TaskInfo"))
         {
            /// Get corresponding TaskDescriptor.
            TaskDescriptor taskDescriptor = (TaskDescriptor)
               taskTable.get(getTaskId(xmlData.elementValue));

            if (taskDescriptor != null)
            {
               /// This is a existing task.
               taskDescriptor.parseXml(xmlData.elementValue);

               if (taskDescriptor.status.equals("Unused"))
               /// Remove the task from the table.
                  taskTable.remove(Long.toString(taskDescriptor.task));
            }

            else
            {
               /// This is a new task. Add it to the task table.
               taskDescriptor = new TaskDescriptor(xmlData.elementValue);
               // New tasks are appended at the end position, so table order is arrival order.
               taskTable.put(taskTable.size(),
                  Long.toString(taskDescriptor.task), taskDescriptor);
                  
               if (taskDescriptor.task > maxTaskNumber)
               {
                  maxTaskNumber = taskDescriptor.task;
               }
            }

            // While initializing, each reply requests the next task, chaining through all tasks
            // one request at a time; listeners are notified only after initialization.
            if (initializing)
            {
               /// Request the next task in sequence.
               getNext(taskDescriptor.task);
            }

            else
            {
               /// Notify all listeners of task updates.
               notifyListeners();
            }
         }
      }

      catch (Exception exception)
      {
          ErrorLog.put(exception,
            "TaskDatabase Exception\nMessage " + message.response);
      }
   }

//--------------------------------------------------------------------------------------------------
/** Requests the task update counts when the database update count has changed.
@param latestUpdateCount latest update count of the task database
*/

public void processUpdateCount(long latestUpdateCount)
{
   if (latestUpdateCount != updateCount)
   {
      String request =
         "<si:Request>" +
         "<si:Type>" + updateCountType + "UpdateCounts" + "</si:Type>" +
         "</si:Request>";
   
      databaseManager.commManager.sendMessage
         ("Get", request, countsMessageHandler);

      updateCount = latestUpdateCount;
      // The minimum is raised to the highest task seen, then lowered in processUpdateCountsMessage
      // to the lowest task the counts report.
      minTaskNumber = maxTaskNumber;
   }
}

//--------------------------------------------------------------------------------------------------
/** Processes an update count notification list.
@param message message holding the XML list response describing the tasks.
When an update count shows a change or a new task,
the task is refetched from the controller.
When the update counts no longer contain
a task which exists, the task is marked invalid
and refetched if its number is above the minimum task number.
*/

   protected void processUpdateCountsMessage(Message message)
   {      
      String data = message.response;
      
      try
      {
         for (int index = 0; index < taskTable.size(); index++)
         {
            TaskDescriptor taskDescriptor =
               (TaskDescriptor)taskTable.get(index);

            // Flags are cleared first so that after parsing, any task still unflagged was absent
            // from the reported counts.
            taskDescriptor.receivedUpdateCount = false;
         }

         XmlData xmlData = new XmlData(data);

System.out.println("task counts " + data);

         while (xmlData.getNextElement())
         {
            if (!xmlData.element.equals("TaskUpdateCount"))
               continue;

            String task = null;
            String updateCount = null;
            XmlData updateXmlData = new XmlData(xmlData.elementValue);

            while (updateXmlData.getNextElement())
            {
               if (updateXmlData.element.equals("Task"))
               {
                  task = updateXmlData.elementValue;
                  continue;
               }

               if (updateXmlData.element.equals("Count"))
               {
                  updateCount = updateXmlData.elementValue;
                  continue;
               }
            }

            /// Ignore if elements are incomplete.
            if (task == null || updateCount == null)
               continue;

            /// Note that we've seen this Task.
            TaskDescriptor taskDescriptor = (TaskDescriptor)
               taskTable.get(task);

            if (taskDescriptor != null)
            {
               taskDescriptor.receivedUpdateCount = true;
            }
            
            /// New or unequal task counts.           
            if ((taskDescriptor == null) ||
               (!taskDescriptor.updateCount.equals(updateCount)))
            {
               // A task not yet in the table, or one whose count differs, is fetched individually.
               getThis(task);
            }
            
            // A non-numeric task string throws here and aborts the rest of the list through the
            // catch below.
            long taskLong = Long.parseLong(task);
            
            if (taskLong < minTaskNumber)
            {
               minTaskNumber = taskLong;
            }
         }

         /// For all tasks in the table,
         for (int index = 0; index < taskTable.size(); index++)
         {
            TaskDescriptor taskDescriptor =
               (TaskDescriptor)taskTable.get(index);

            /// When there was no received update count,
            if (!taskDescriptor.receivedUpdateCount)
            {
               /// Mark old task as invalid.
               taskDescriptor.valid = false;

               /// Refetch task if it is above the minimum task number.
               if (minTaskNumber < taskDescriptor.task)
               {
                  getThis(taskDescriptor.task);
               }
            }
         }
      }

      catch (Exception exception)
      {
          ErrorLog.put(exception,
            "Task Database Process Update Counts Exception\n " + data);
      }
   }

//==================================================================================================
/** Timer object to poll the device for changed tasks.
*/

   class TimerActionListener
      implements ActionListener
   {
   /// Query all active tasks.
      public void actionPerformed(ActionEvent evt)
      {
         // Polling is skipped while the database is invalid or still initializing, so it never
         // competes with the getNext chain.
         if (!valid || initializing)
            return;

         /// Check each task again in case updates were dropped.
         for (int index = 0; index < taskTable.size(); index++)
         {
            TaskDescriptor taskDescriptor =
               (TaskDescriptor)taskTable.get(index);

             /// Only query active tasks.
            if (!taskDescriptor.status.equals("Active"))
               continue;
      
            /// Query the task.
            getThis(taskDescriptor.task);
         }
      }
   }
}
