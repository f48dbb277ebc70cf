import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

// DatabaseManager - Encapsulates several related class members.
public class DatabaseManager implements
GlobalConstants
{
  // Member Variables (Variable Descriptions).
  // Objects
  public CommManager commManager; // Communications Manager Instance
  public ControllerDatabase controllerDatabase; // Controller Database
                                                // Instance
  public DeviceDatabase deviceDatabase; // Device Database Instance
  public EventDatabase eventDatabase; // Event Database Instance
  public HostConnectionManager hostConnectionManager; // Host Connection
                                                      // Manager
  public RaidGroupDatabase raidGroupDatabase; // RAID Group Database
                                              // Instance
  public StorageManagementUtility storageManagementUtility; // Storage
                                                            // Manager
                                                            // Instance
  public TaskDatabase taskDatabase; // Task Database Instance
  /**
   * Kept in the order controller, device, RAID group, task, event; updateCounts from the handler
   * is applied by index, so this order must match updateCountNames.
   */
  private AbstractDatabase[] databaseComponents; // DB Components
  private Timer updateCountPollTimer; // Update Count Poll Timer

  // Numerics
  public int state; // Database Manager state.
  /**
   * Written nowhere in the shown code; the connected controller is obtained through
   * controllerDatabase instead.
   */
  public int selectedController; // Selected Controller.
  public int maximumRaidGroups; // Maximum RAID Groups.
  /**
   * Set when a count request is sent and cleared on either reply or error; nothing shown reads it,
   * so polling does not wait for an outstanding request.
   */
  private boolean outstandingUpdateCountRequest; // Outstanding
                                                 // Update Count
  // Request
  /**
   * Set when the first count request of a load fails, so that the next timer tick sends it again.
   */
  private boolean firstUpdateCountsFailed;

  // Static
  public static boolean RemoteAccessAllowed = false; // Remote
                                                      // Access
                                                      // Allowed
  public static boolean RemoteAccessWanted = false; // Remote Access
                                                     // Wanted
  // Flag
  static CommLinkChangeEvent localEvent; // Comm Status Change Event

  // Needs to be synchronized.
  protected ArrayList notifyList; // Notification List

  // Flags
  public boolean snapshot = false; // Snapshot State indicator

  // DatabaseManager Constructor.
  public DatabaseManager(StorageManagementUtility storageManagementUtility, HostConnectionManager hostConnectionManager)
  {
    // Save our total reference to the Application parent..
    this.storageManagementUtility = storageManagementUtility;

    // Save our reference to the Host Connection Manager and
    // Communications Manager.
    this.hostConnectionManager = hostConnectionManager;
    // The comm manager is taken from the host connection manager, so both must already exist
    // before this constructor runs.
    commManager = hostConnectionManager.commManager;

    // Clear our maximum raid group limit until we acquire the actual
    // limit from the controller.
    maximumRaidGroups = 0;

    // Instantiate our subordinate subsystems.
    controllerDatabase = new ControllerDatabase(this);
    // Each component receives this manager before the link listener is registered, so a link event
    // cannot reach a half-built component list.
    deviceDatabase = new DeviceDatabase(this);
    raidGroupDatabase = new RaidGroupDatabase(this);
    taskDatabase = new TaskDatabase(this);
    eventDatabase = new EventDatabase(this);

    // Collect the components so they can be handled together.
    databaseComponents = new AbstractDatabase[5];
    // The index here lines up with updateCounts[idx]: index 0 is "Controller", index 4 is "Event".
    databaseComponents[0] = controllerDatabase;
    databaseComponents[1] = deviceDatabase;
    databaseComponents[2] = raidGroupDatabase;
    databaseComponents[3] = taskDatabase;
    databaseComponents[4] = eventDatabase;

    // Allocate a local comm link change event object.
    localEvent = new CommLinkChangeEvent();

    // Now create a local instance of a comm link change listener.
    LinkChangeListener aLinkChangeListener = new LinkChangeListener();
    // localEvent must already exist here, because linkUp and linkDown read and copy into it.
    commManager.addChangeListener(aLinkChangeListener);

    // Create an instance of a update listener to process change
    // events from the ControllerDatabase.
    ControllerUpdateListener controllerUpdateListener = new ControllerUpdateListener();
    // This listener copies maxRaidGroups from the connected controller each time the controller
    // database changes.
    controllerDatabase.addUpdateListener(controllerUpdateListener);

    // Instantiate a notification list.
    notifyList = new ArrayList();

    // Create the UpdateCount PollTimer.
    updateCountPollTimer = new Timer(5000, new TimerActionListener());

    // Start the initialization.
    startUpInitialization();

  } // End DatabaseManager Constructor.


  // addUpdateListener
  // Add a database update listener.
  public synchronized void addUpdateListener(Runnable aNotifyEvent)
  {
    // Duplicates are not checked, so adding the same Runnable twice queues it twice on each
    // notify.
    notifyList.add(aNotifyEvent);
  } // End addUpdateListener.


  public int getControllerCount()
  {
    return commManager.getControllerCount();

  } // End getControllerCount.


  // getNexus
  // return the Nexus associated with this controller.
  public Nexus getNexus()
  {
    return hostConnectionManager.getNexus();

  } // End getNexus.


  // getNexusController
  // returns the associated Nexus controller number.
  public int getNexusController()
  {
    return hostConnectionManager.getNexusController();

  } // End getNexusController


  public String getNexusIpAddress()
  {
    return hostConnectionManager.getNexusIpAddress();
  }


  public ControllerDescriptor getSelectedController()
  {
    return controllerDatabase.getConnectedController();

  } // End getSelectedController.


  // getUpdateCounts
  // Send a Get Update Counts message to the controller.
  private void getUpdateCounts(boolean firstTime)
  {
    // Build an Update Count request message and issue the request.
    String message;
    // The reply is parsed by UpdateCountMessageHandler, which expects a MasterUpdateCounts element
    // or a Fault.
    message = "<si:Request><si:Type>MasterUpdateCounts</si:Type></si:Request>";
    // The flag is raised before sending, so a reply that arrives immediately cannot be overwritten
    // by this assignment.
    outstandingUpdateCountRequest = true;
    if (firstTime)
      firstUpdateCountsFailed = false;
    // firstTime travels with the handler, so the reply decides between a full initialization chain
    // and an incremental update.
    commManager.sendMessage("Get", message, new UpdateCountMessageHandler(firstTime));

  } // End getUpdateCounts.


  // initializationComplete
  // This method kicks off loading of the next database component after a
  // particular object has completed loading. The current loading order is:
  // 1. Controller Database
  // 2. Device Database
  // 3. RAID Group Database
  // 4. Task Database
  // 5. Event Database
  //
  public synchronized void initializationComplete(String source)
  {
    // Each component reports its own name when it finishes loading, which starts the next one in
    // the chain. An unrecognized source does nothing. A null source throws.
    if (source.equals("UpdateCounts"))
    {
      controllerDatabase.initialize();
    }
    else
    if (source.equals("ControllerDatabase"))
    {
      // The device load starts only after the controller database finishes.
      deviceDatabase.initialize();
    }
    else
    if (source.equals("DeviceDatabase"))
    {
      // RAID groups load only after the device database finishes.
      raidGroupDatabase.initialize();
    }
    else
    if (source.equals("RaidGroupDatabase"))
    {
      // Tasks load only after the RAID group database finishes.
      taskDatabase.initialize();
    }
    else
    if (source.equals("TaskDatabase"))
    {
      // Events load only after the task database finishes.
      eventDatabase.initialize();
    }
    else
    if (source.equals("EventDatabase"))
    {
      // All database components have been initialized, change
      // database state to RUNNING.
      state = 3;
      // The state is set to running (3) before the application is told, so a timer tick after this
      // point already polls.
      storageManagementUtility.databaseInitialized();
      // The event database is the last to load, so it can log here.
      eventDatabase.UpdateApplicationEvents("Informational", "Database initialized..");

      // We need to tell other listeners that the database
      // completed loading.
      notifyListeners();
    }

  } // End initializationComplete.


  public boolean isNexusLocal()
  {
    return hostConnectionManager.getNexusLocal();

  } // End isNexusLocal.


  // notifyListeners
  // Notify all of our registered listeners.
  public void notifyListeners()
  {
    // Walk the notification list and invoke each of the registered
    // listeners.
    Runnable anEvent;
    // This method is not synchronized, unlike add and remove, so listeners changed concurrently
    // can be skipped or raise an exception during the walk.
    for (int idx = 0; idx < notifyList.size(); idx++)
    {
      anEvent = (Runnable) notifyList.get(idx);
      // Listeners are queued on the Swing event thread rather than run here, so they execute after
      // this call returns.
      SwingUtilities.invokeLater(anEvent);
    }

  } // End notifyListeners.


  // nukeDatabase
  // Forces all subordinate database components to be reloaded.
  public void nukeDatabase()
  {
    System.out.println("nukeDatabase() entered");
    // State 0 stops timer polling and lets linkDown ignore the state until initialization runs
    // again.
    state = 0;
    updateCountPollTimer.stop();
    // Every component is cleared, not only the stale ones.
    for (int idx = 0; idx < databaseComponents.length; idx++)
    {
      databaseComponents[idx].nuke();
    }
    // The limit is cleared until the controller database reports it again through processChange.
    maximumRaidGroups = 0;

  } // End nukeDatabase.


  // refresh
  // Ask the various database components to refresh themselves.
  public void refresh()
  {
    // This is an incremental request: each component compares the counts and reloads only if
    // needed.
    getUpdateCounts(false);

  } // End refresh.


  // removeUpdateListener
  // Remove item listener
  public synchronized void removeUpdateListener(Runnable aNotifyEvent)
  {
    Runnable anEvent;
    for (int idx = 0; idx < notifyList.size(); idx++)
    {
      // This is a pure object point to determines equality, not
      // content.
      anEvent = (Runnable) notifyList.get(idx);
      // Listeners are matched by reference, not by equals, and only the first match is removed.
      if (anEvent == aNotifyEvent)
      {
        notifyList.remove(idx);
        break;
      }
    }

  } // End removeUpdateListener.


  // resume
  // Resume all subordinate database components.
  private void resumeDatabase()
  {
    System.out.println("resumeDatabase() entered");
    // The count request is sent before the components resume, so the reply can arrive and call
    // processUpdateCount while resume is still running.
    getUpdateCounts(false);
    for (int idx = 0; idx < databaseComponents.length; idx++)
    {
      databaseComponents[idx].resume();
    }
    // The timer only issues requests while the state is 3, which is set on the next line.
    updateCountPollTimer.start();
    state = 3;
  } // End resumeDatabase.


  // startUpInitialization
  // Actually starts the initialization of the database.
  private void startUpInitialization()
  {
    // With no controllers, remote access is marked as wanted but not allowed.
    if (getControllerCount() == 0)
    {
      RemoteAccessAllowed = false;
      RemoteAccessWanted = true;
    }

    // State 1 (starting) makes linkDown nuke rather than suspend, because nothing is loaded yet to
    // keep.
    state = 1;
    // The timer starts now, but its ticks send nothing until the state reaches 3, unless this
    // first request fails.
    updateCountPollTimer.start();
    // The first-time reply starts the chain of component loads through initializationComplete.
    getUpdateCounts(true);

  } // End startUpInitialization


  // suspend
  // Suspend the current database.
  private void suspendDatabase()
  {
    System.out.println("suspendDatabase() entered");
    // State 2 is the only state from which linkUp resumes instead of reloading.
    state = 2;
    updateCountPollTimer.stop();
    for (int idx = 0; idx < databaseComponents.length; idx++)
    {
      databaseComponents[idx].suspend();
    }

  } // End suspendDatabase.


  // LinkChangeListener - An internal class to listen to Host
  // Connection Manager Events.
  private class LinkChangeListener extends CommLinkChangeListener
  {
    // linkDown
    // Comm Link Down Processing.
    public void linkDown(CommLinkChangeEvent aEvent)
    {
      // In state 0 or 2 a link drop changes nothing but the stored event.
      System.out.println("LinkChangeListener(): linkDown() entered");

      // If we are RUNNING, suspend all DB components,
      // if STARTING nuke the database completely.
      if (state == 3)
      {
        // While running, loaded data is kept so that a return of the same link can resume.
        suspendDatabase();
      }
      else
      if (state == 1)
      {
        // While starting, the partial load is discarded, because the chain cannot continue on a
        // dead link.
        nukeDatabase();
      }

      // The dropped link is remembered so linkUp can tell a reconnection to the same target from a
      // new one.
      aEvent.copyTo(localEvent);

    } // End linkDown.


    // linkUp
    // Comm Link Up Processing.
    public void linkUp(CommLinkChangeEvent aEvent)
    {
      System.out.println("LinkChangeListener(): linkUp() entered");

      // Determine if this event is annother event or what the
      // database manager is currently connected to.
      if (!localEvent.same(aEvent))
      {
        // This is a new connection, reload the database against
        // it.
        aEvent.copyTo(localEvent);
        // A different target invalidates all data: the manager clears it, repoints the nexus, then
        // reloads from scratch.
        nukeDatabase();
        hostConnectionManager.setNexusToConnection(aEvent.local, aEvent.ipAddress, aEvent.controller);
        startUpInitialization();
      }
      else
      {
        // If we were suspended for some reason, resume our
        // database operation.
        if (state == 2)
        {
          // For the same link in any state other than 2, nothing is done.
          resumeDatabase();
        }
      }

    } // End linkUp.
  } // End class LinkChangeListener
  

  // ControllerUpdateListener - An internal class to listen to
  // database update events and assuming the controller database.
  private class ControllerUpdateListener extends
  AbstractListener
  {
    public void processChange()
    {
      System.out.println("ControllerUpdateListener(): processChange() entered");
      
      // When a change occurs in the ControllerDatabase, pick up the
      // maximum RAID groups value of the connected controller.
      ControllerDescriptor controller = controllerDatabase.getConnectedController();
      // A null connected controller would throw here. This value is the RAID group limit that
      // nukeDatabase resets to 0.
      maximumRaidGroups = controller.maxRaidGroups;
    }
  } // End class ControllerUpdateListener

  
  // UpdateCountMessageHandler - Wait for Exchange responses.
  private class UpdateCountMessageHandler extends
  AbstractMessageHandler
  {
    // Member Variables (Variable Descriptions).
    final String[] updateCountNames =
    { "Controller", "Device", "RaidGroup", "Task", "Event" };
    boolean firstTime;
    /**
     * Counts missing from the reply stay 0.
     */
    long[] updateCounts;


    // UpdateCountMessageHandler
    // Class initializer.
    public UpdateCountMessageHandler(boolean wasFirstTime)
    {
      firstTime = wasFirstTime;
      // One slot per name, in the same order as databaseComponents.
      updateCounts = new long[updateCountNames.length];

    } // End Constructor.


    // handleError
    // Class Specific Error Handling.
    public void handleError(Message message)
    {
      outstandingUpdateCountRequest = false;
      if (firstTime)
        firstUpdateCountsFailed = true;

    } // End handleError.


    // handleMessage - Process Exchange Responses.
    public void handleMessage(Message message)
    {
      // The flag is cleared before parsing, so a parse failure still counts as a received reply.
      // A first reply counts as failed until its counts have been read.
      outstandingUpdateCountRequest = false;
      if (firstTime)
        firstUpdateCountsFailed = true;

      // Be certain to catch parsing errors.
      try
      {
        // Set up to extract the message information.
        XmlData anXmlData = new XmlData(message.response);

        // Extract the message elements from the message body.
        if (anXmlData.getNextElement())
        {
          // A fault with any other code or reason is ignored, so the next tick simply retries,
          // the first request included.
          if (anXmlData.element.equals("Fault"))
          {
            // Extract the fault.
            FaultDescriptor fault = new FaultDescriptor(anXmlData.elementValue);

            // Handle specific results first.
            if (fault.code.equals("System") && fault.subcode.equals("Database Error"))
            {
              // We can compare the reason strings to determine a proper
              // response.
              if (fault.reason.equals("GUI Database Out Of Sync"))
              {
                // The database is out of sync, call it quit and start
                // over.
                nukeDatabase();
                // This restarts with firstTime set, so the initialization chain runs again.
                startUpInitialization();
              }
            }
          }
          else
          if (anXmlData.element.equals("MasterUpdateCounts"))
          {
            // The inner element value is parsed as its own document, so each child is one count.
            anXmlData = new XmlData(anXmlData.elementValue);
            while (anXmlData.getNextElement())
            {
              // Walk through each entry in the UpdateCount
              // structure.
              for (int idx = 0; idx < updateCountNames.length; idx++)
              {
                // Extract the counts for each of our database
                // components/
                if (anXmlData.element.equalsIgnoreCase(updateCountNames[idx]))
                {
                  // Element names are matched ignoring case. A value that is not a number throws
                  // and is logged by the catch below, and the remaining counts are skipped.
                  updateCounts[idx] = Long.parseLong(anXmlData.elementValue);
                  break;
                }
              }
            }

            // Check to see if this is the first time or not.
            if (firstTime)
            {
              // Since this is the first time through, set up
              // component initialization.
              firstUpdateCountsFailed = false;
              initializationComplete("UpdateCounts");
              // initializationComplete runs before the counts are primed, so the controller load
              // starts before its initial count is set.
              for (int idx = 0; idx < databaseComponents.length; idx++)
              {
                // Prime the database with the initial update
                // count value.
                databaseComponents[idx].setInitialUpdateCount(updateCounts[idx]);
              }
            }
            else
            {
              // Determine whether or not an update is required.
              for (int idx = 0; idx < databaseComponents.length; idx++)
              {
                // Tell the database to process the update
                // count.
                databaseComponents[idx].processUpdateCount(updateCounts[idx]);
              }
            }
          }
        }
      }
      catch (Exception anException)
      {
        // The raw response is logged so that parse failures can be traced to the reply text.
        ErrorLog.put(anException, "DatabaseManager Exception\n" + "Message " + message.response);
      }

    } // End handleMessage.
  } // End class UpdateCountMessageHandler


  // TimerActionListener - Polls the update counts on each timer tick.
  private class TimerActionListener implements
  ActionListener
  {
    /**
     * Ticks arrive on the Swing event thread every 5000 ms. Requests are sent in the running
     * state, and in the starting state when the first request failed.
     */
    public void actionPerformed(ActionEvent anActionEvent)
    {
      // If we are suspended, we won't generate this message count.
      if (state == 3)
      {
        getUpdateCounts(false);
      }
      else if (state == 1 && firstUpdateCountsFailed)
      {
        getUpdateCounts(true);
      }

    } // End actionPerformed.
  } // End class TimerActionListener
} // End DatabaseManager.
