import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

// Objects derivered from this class collect the appropriate status information needed to
// present that status in a display or control the execution of the application.   
// The derived classes form the basis for the data manager model, and are responsible 
// for creating descriptive entries of boards, volumes, devices, areas and other topological 
// features that appear in the display domain.  When initializing, the data managers poll their 
// controllers for current status information.  Later, when changes occur within the domain,
// the update counts reported by the controller tell the appropriate data managers that their 
// topology has changed. 

public abstract class AbstractDatabase implements GlobalConstants
{
	/**
	 * Set by initializationComplete and cleared by nuke; callers read it through valid().
	 */
	protected boolean valid;					// TRUE if the descriptors are up to date
	protected ArrayList notifyList;				// The list of entities that need to be notified when the descriptors are updated
	protected long updateCount;					// The last known sequence number from the controller associated with this type of descriptor    
	protected DatabaseManager databaseManager;
    protected AbstractMessageHandler infoMessageHandler;
    protected AbstractMessageHandler countsMessageHandler;
    protected CommManager commManager;

	/**
	 * A state of 2 marks a suspended database; suspend and resume test only that value.
	 */
	protected int state;
	protected int previousState;
    /**
     * Also used to build the request type names, such as this value followed by "Info" or
     * "UpdateCounts", and the tag that carries a count.
     */
    protected String updateCountType;	         // The field name within the update count XML datagram that applies to this type of descriptor

	protected boolean initializing;   // TRUE if we are initializing     
    protected boolean slowInitMode;             // TRUE if we are in slow init mode

	//--------------------------------------------------------------------------
	// AbstractDatabase
	//
	// The constructor establishes default values

	public AbstractDatabase (DatabaseManager databaseManager, String updateCountType)
	{
		this.databaseManager = databaseManager;
		this.commManager = databaseManager.commManager;
		this.updateCountType = updateCountType;

		notifyList = new ArrayList();

        // Replies to every get request arrive here and go to the subclass through processNewData.
        infoMessageHandler = new AbstractMessageHandler()
        {
            public void handleMessage(Message message)
            {
                processNewData(message);
            }
        };
        
        // Replies to the update counts request go to processUpdateCountsMessage, which does
        // nothing unless a subclass overrides it.
        countsMessageHandler = new AbstractMessageHandler()
        {
        	public void handleMessage(Message message)
            {
        		processUpdateCountsMessage(message);  
            }
        };
	}

	//--------------------------------------------------------------------------
	// addUpdateListener
	//
	// This method is used to add an update listener to the list of listeners waiting for 
	// updates of the associated data manager.

	public synchronized void addUpdateListener (Runnable listener)
	{
		// Duplicates are not checked; a listener added twice is run twice per notification.
		notifyList.add(listener);
	}

	//--------------------------------------------------------------------------
	// getFirst
	//
	// Get the first set of data available.  
	
	protected void getFirst()
	{
		// The qualifier First asks for the first available set of data; the reply goes to
		// processNewData.
		String elementList = "<si:Request>"
			+ "<si:Type>" + updateCountType + "Info</si:Type>"
			+ "<si:Qualifier>First</si:Qualifier>"
			+ "</si:Request>";
		
		commManager.sendMessage("Get", elementList, infoMessageHandler);
	}

	//--------------------------------------------------------------------------
	// getNew
	//
	// Get the set of data that is new relative to what we already have

	protected void getNew()
	{
		String elementList = "<si:Request>"
			+ "<si:Type>" + updateCountType + "Info</si:Type>"
			+ "<si:Qualifier>New</si:Qualifier>"
			+ "</si:Request>";
		
		commManager.sendMessage("Get", elementList, infoMessageHandler);	
	}
	
	//--------------------------------------------------------------------------
	// getNext
	//
	// Get the next set of data available after the one specified

	protected void getNext (long firstUpdateCount)
	{
    	String elementList = "<si:Request>"
    		+ "<si:Type>" + updateCountType + "Info</si:Type>"
    		+ "<si:Qualifier>Next</si:Qualifier>"
    		+ "<si:" + updateCountType + ">" + firstUpdateCount + "</si:" + updateCountType + ">"
    		+ "</si:Request>";
		
		databaseManager.commManager.sendMessage("Get", elementList, infoMessageHandler);	
	}
	
	protected void getNext (int firstUpdateCount)
	{
    	// Widens to long, so the request text is the same as for the long form.
    	getNext((long) firstUpdateCount);
	}

	//--------------------------------------------------------------------------
	// getThis 
	//
	// Get an individual item of data specified by a particular update count
	// This is the most general form of getThis, and the two following are just convenience
	// methods to handle different needs for particular types of updateCounts

	protected void getThis (String updateCount)
	{
    	String elementList = "<si:Request>"
      		+ "<si:Type>" + updateCountType + "Info</si:Type>"
    	    + "<si:Qualifier>This</si:Qualifier>"
    	    + "<si:" + updateCountType + ">" + updateCount + "</si:" + updateCountType + ">"
    	    + "</si:Request>";
		
		databaseManager.commManager.sendMessage("Get", elementList, infoMessageHandler);	
	}

	protected void getThis (long updateCount)
	{
    	String elementList = "<si:Request>"
      		+ "<si:Type>" + updateCountType + "Info</si:Type>"
    	    + "<si:Qualifier>This</si:Qualifier>"
    	    + "<si:" + updateCountType + ">" + updateCount + "</si:" + updateCountType + ">"
    	    + "</si:Request>";
		
		databaseManager.commManager.sendMessage("Get", elementList, infoMessageHandler);	
	}

	protected void getThis (int updateCount)
	{
    	String elementList = "<si:Request>"
      		+ "<si:Type>" + updateCountType + "Info</si:Type>"
    	    + "<si:Qualifier>This</si:Qualifier>"
    	    + "<si:" + updateCountType + ">" + updateCount + "</si:" + updateCountType + ">"
    	    + "</si:Request>";
		
		databaseManager.commManager.sendMessage("Get", elementList, infoMessageHandler);	
	}

	//--------------------------------------------------------------------------
	// initializationComplete
	//
	// Perform completion operations at the end of an initialization.

	public void initializationComplete()
	{
		valid = true;
		initializing = false;
        ApplicationLog.put(this.getClass().getName() + " initialization completed");
        System.out.print(this.getClass().getName() + " initialization completed\n");
        // Lets the manager track which data managers have finished initializing, before the
        // listeners are notified.
        databaseManager.initializationComplete(this.getClass().getName());
		notifyListeners();
	}
	
	//--------------------------------------------------------------------------
	// initialize
	//
	// Mark the start of an initialization sequence and log it.

	public synchronized void initialize ()
	{
		initializing = true;
        ApplicationLog.put(this.getClass().getName() + " initialization started");
        System.out.println(this.getClass().getName() + " initialization started");
	}

	//--------------------------------------------------------------------------
	// loadSnapshot
	//
	// Initialize the data manager from snapshot data.  The default does nothing;
	// derived classes override this method to provide the object specific 
	// initialization.

	public synchronized void loadSnapshot (XmlData snapshot)
	{
	}

	//--------------------------------------------------------------------------
	// notifyListeners
	//
	// Notify processes in the notify listener list that an update for this data manager has occured
	
	public synchronized void notifyListeners ()
	{
		// Each listener is queued on the Swing event thread, so listeners run later and never on
		// the calling thread.
		for (int i=0; i < notifyList.size(); i++)
		{
			// The list is read under the lock that add and remove take.
			SwingUtilities.invokeLater((Runnable) notifyList.get(i));
		}
	}

	//--------------------------------------------------------------------------
	// nuke
	//
	// Invalidate the data manager and notify all dependencies.

	public synchronized void nuke()
	{
		valid = false;
		initializing = false;
        ApplicationLog.put(this.getClass().getName() + " nuked");
        System.out.print(this.getClass().getName() + " nuked\n");
		notifyListeners();
	}

    //--------------------------------------------------------------------------
    // processNewData
    //
    // This method is expected to interpret a newly received query message and 
    // update the managed descriptors accordingly

	protected abstract void processNewData(Message message);
	
	//--------------------------------------------------------------------------
	// processUpdateCount
	//
	// This method is used to determine if any information for this object type
	// has been updated, and if so to request the current update counts.
	
	public void processUpdateCount (long updateCount)
	{
		// Only a change in the count triggers a request; an equal count sends nothing.
		if (updateCount != this.updateCount)
		{
			String elementList = "<si:Request>"
				+ "<si:Type>" + updateCountType + "UpdateCounts</si:Type>"
				+ "</si:Request>";
			
			databaseManager.commManager.sendMessage("Get", elementList, countsMessageHandler);
			// The new count is stored before the reply arrives, so a second call with the same
			// count does not send another request.
			this.updateCount = updateCount;
		}
	}
	
	//--------------------------------------------------------------------------
	// processUpdateCountsMessage 
	//
	// This method is used every time an updateCounts message is received and it
	// is necessary to process it.  The default action is a no-op.
	
	protected void processUpdateCountsMessage (Message message)   
	{
	}

	//--------------------------------------------------------------------------
	// removeUpdateListener
	//
	// This method is used to remove an entity from the list of listeners that are 
	// to be notified of changes to this descriptor set.

	public synchronized void removeUpdateListener(Runnable listener)
	{
		int i;
		
		for (i=0; i < notifyList.size(); i++)
		{
			// Matches by identity, not equals; only the first match is removed and an unknown
			// listener is ignored.
			if (notifyList.get(i) == listener) break;
		}
		
		if (i < notifyList.size())
			notifyList.remove(i);
	}

	//--------------------------------------------------------------------------
	// resume
	//
	// Set the database to its previous operating state

	public void resume()
	{
		// Resume does nothing unless the database is suspended.
		if (state == 2)
		{
			state = previousState;
	        ApplicationLog.put(this.getClass().getName() + " resumed");
	        System.out.print(this.getClass().getName() + " resumed\n");
			notifyListeners();
		}
	}

	//--------------------------------------------------------------------------
	// saveSnapshot
	//
	// Save the data manager to the specified output stream.  The default does 
	// nothing; derived classes override this method to provide the object 
	// specific output.

	public synchronized void saveSnapshot (FileOutputStream snapshotOut)
	{
	}

	//--------------------------------------------------------------------------
	// setInitialUpdateCount 
	//
	// Set the initial update count
	
	public void setInitialUpdateCount(long updateCount)
	{
		// Sets the baseline so that the first processUpdateCount call with the same value sends no
		// request.
		this.updateCount = updateCount;
	}
	
	
	
	//--------------------------------------------------------------------------
	// suspend
	//
	// Suspend operation of the database, remembering the state to return to on
	// resume, and notify all clients.

	public void suspend ()
	{
		// Suspending twice would overwrite previousState with 2, so a repeated call is ignored.
		if (state != 2)
		{
			previousState = state;
			state = 2;
	        ApplicationLog.put(this.getClass().getName() + " suspended");
	        System.out.print(this.getClass().getName() + " suspended\n");
			notifyListeners();
		}
	}

	//--------------------------------------------------------------------------
	// valid
	//
	// Return true if the object is valid or not, where the criteria for validity is
	// determined by the derived objects implementation

	public boolean valid ()
	{
		return(valid);
	}
}
