import javax.swing.SwingUtilities;

// This is used as an abstract base class for all message handlers in the system.

public abstract class AbstractMessageHandler implements GlobalConstants
{
//	Functions
//
// 				AbstractMessageHandler
//				dispatchErrorHandler
//				dispatchMessageHandler
//				handleError
// 				handleMessage

	boolean messageHandledByEventThread;	// TRUE if the message is to be handled by the AWT Event thread
	/**
	 * The no-argument constructor leaves both flags false, so the handlers run on the thread that
	 * dispatches them.
	 */
	boolean errorHandledByEventThread;		// TRUE if the error is to be handled by the AWT Event thread

	//--------------------------------------------------------------------------
	// AbstractMessageHandler
	//
	// Determine how the handler will be executed if a valid message (or error) is 
	// received from the server.

	public AbstractMessageHandler (boolean messageByEventThread, boolean errorByEventThread)
	{
		messageHandledByEventThread = messageByEventThread;
		errorHandledByEventThread = errorByEventThread;
	}
	
	//--------------------------------------------------------------------------
	// AbstractMessageHandler
	//
	// Ensure that the default handling for messages and errors is that they are not 
	// handled by the AWT event thread.

	public AbstractMessageHandler ()
	{
		messageHandledByEventThread = false;
		errorHandledByEventThread = false;
	}

	//--------------------------------------------------------------------------
	// dispatchErrorHandler
	//
	// Call the error handling method either directly or through the AWT event queue.
	// This method is present so that another thread can avoid the problems associated with
	// the execution of Swing operations outside of the AWT event handling thread

	public void dispatchErrorHandler (Message msg)
	{
		if (errorHandledByEventThread) 
		{
			// Swing components must be used only from the event thread, so errors that update the
			// display are queued there.
			SwingUtilities.invokeLater(new ErrorHandler(msg));
		}
		
		else 
		{
			// Runs on the caller's thread, so a handler must not touch Swing components when the
			// flag is false.
			handleError(msg);
		}
	}
	
	//--------------------------------------------------------------------------
	// dispatchMessageHandler
	//
	// Call the message handling method either directly or through the AWT event queue.
	// This method is present so that another thread can avoid the problems associated
	// with the execution of Swing operations outside of the AWT event handling thread

	public void dispatchMessageHandler (Message msg)
	{
		if (messageHandledByEventThread) 
		{
			// Queued handling runs later and in queue order, after the event thread finishes its
			// current work.
			SwingUtilities.invokeLater(new MessageHandler(msg));
		}
		
		else 
		{
			// Runs inline; the handler finishes before dispatchMessageHandler returns.
			handleMessage(msg);
		}
	}

	//--------------------------------------------------------------------------
	// handleError
	//
	// Handle any protocol specific errors returned by the server

	protected void handleError (Message msg)
	{
	}
	
	//--------------------------------------------------------------------------
	// handleMessage
	//
	// Handle any messages retrieved from the server.  The specific handling is
	// dependent on the nature of the message type.
	//
	// Derived classes must override this method to provide the proper handling of
	// the message
	
	abstract protected void handleMessage (Message msg);

    //--------------------------------------------------------------------------
    // ErrorHandler
    //
    // Dispatch the error handler through the AWT event queue.  This handler
    // need not contain any information other than the message itself.

	private class ErrorHandler implements Runnable
	{
		/**
		 * The inner classes capture the message so that it can be handled later on the event
		 * thread.
		 */
		Message msg;

	    //----------------------------------------------------------------------
	    // ErrorHandler
		//
	    // This is the constructor for the error handler class. 	Nothing much to do here
	    
		public ErrorHandler (Message msg)
		{
			this.msg = msg;
		}

		//----------------------------------------------------------------------
		// run
		//
		// Since the thread is now running, call the final error handler
		
		public void run()                
		{
			handleError(msg);
		}
	}

    //--------------------------------------------------------------------------
    // MessageHandler
    //
    // Dispatch the message handler through the AWT event queue.  This handler
    // need not contain any information other than the message itself.

	private class MessageHandler implements Runnable
	{
		Message msg;

	    //----------------------------------------------------------------------
	    // MessageHandler
		//
	    // This is the constructor for the message handler class. 	Nothing much to do here
	    
		public MessageHandler (Message msg)
		{
			this.msg = msg;
		}

		//----------------------------------------------------------------------
		// run
		//
		// Since the thread is now running, call the final message handler
		
		public void run()                
		{
			// Calls the outer handler's overridable handleMessage.
			handleMessage(msg);
		}
	}
}
