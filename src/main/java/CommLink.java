/*
 * Runs every link operation on one worker thread that takes mail from commQueue, so opening,
 * closing, resetting and sending never overlap. Public methods post internal requests or outgoing
 * messages there, and openEthernetLink and openLocalLink then block on a private callback queue
 * until the thread answers. An outgoing message waits in waitingToSendList and moves to sentList
 * when transmitted. It is wrapped in a SOAP envelope with a numbered reference and exchanged
 * synchronously through the IDE comm port. The reply comes back through commQueue as incoming
 * mail, goes on to the manager's mailbox and releases the next waiting message. Opens save the
 * display fields with preserveCurrentState and restore them with recoverPreviousState on failure,
 * and every visible change is reported through CommManager.linkStatusChange.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class CommLink implements GlobalConstants
{
   /**
    * Result codes placed in Message.status or responseStatus: 0 means success, 1 means the port
    * could not be opened or the link closed under a message, and 2 means the port opened but
    * reported no controllers.
    */
   public static final int COM_LINK_STAT_GOOD               = 0;
   public static final int COM_LINK_STAT_ERR_OPEN_FAILED    = 1;
   public static final int COM_LINK_STAT_ERR_NO_CONTROLLER  = 2;

   /**
    * Link states are not consecutive numbers; isConnected compares against STATE_CONNECTED alone,
    * so code that tests the state must use these names rather than ranges.
    */
   public static final int STATE_INACTIVE                   = 0;
   public static final int STATE_ATTEMPTING_OPEN            = 1;
   public static final int STATE_ATTEMPTING_REOPEN          = 2;
   public static final int STATE_ATTEMPTING_CONNECTION      = 4;
   public static final int STATE_CONNECTED                  = 7;

   /**
    * A compile-time true, so every DebugComm block below prints to standard output.
    */
   private static final boolean DebugComm                   = true;
   private static final boolean abreviate                   = true;

   /**
    * The limit is checked only in processOutgoingMessage, when a newly queued message is the only
    * one waiting.
    */
   public static final int MAX_SENT                         = 4;

   /**
    * These indexes select from connectionTypeStrings in establishConnection, so the array order
    * must stay Local then Remote.
    */
   public static final int LOCAL_CONNECTION                 = 0;
   public static final int REMOTE_CONNECTION                = 1;
   public static final String [] connectionTypeStrings      =
      {"Local", "Remote"};

   /**
    * Raised only while connected, in processIncomingMessage, and compared against
    * lastMessagesReceived on each timer tick.
    */
   public long messagesReceived;
   /**
    * Written by the link thread and by recoverPreviousState; outside callers read it through
    * getLinkState or isConnected.
    */
   private int linkState;
   public int controller;
   public boolean local;
   public int connectionTypeIndex;
   public String connectionType;
   public boolean enabled;
   public String ipAddress;
   public int serverPort;
   /**
    * The target of the open in progress, separate from ipAddress, controller and serverPort;
    * establishConnection copies these over only when an open succeeds, and
    * processInternalResetLink reopens with them.
    */
   public String newIpAddress;
   public int newController;
   public int newServerPort;
   public long lastMessagesReceived;
   public int lastEvent;
   public Date timeStamp;
   public String lastError;
   public int transactions;
   public long transferred;
   /**
    * Holds "Up" or "Down"; getLinkTime and the close path both test these exact strings.
    */
   public String upDownStatus;
   public long lastTransactions;
   /**
    * Copied from newControllerCount only when a connection is established, so getControllerCount
    * reports the count seen at the last successful open.
    */
   private int controllerCount;
   public String controllerLabel;
   public int commErrors;
   public String offlineStatus;
   public String offlineDetails;
   public int initCount;
   EventEmail eventEmail;


   /**
    * Set by validateConnection on every open attempt, successful or not.
    */
   private int newControllerCount;
   /**
    * Snapshot taken by preserveCurrentState before an open and written back by
    * recoverPreviousState when the open fails.
    */
   private int prevController;
   private int prevLinkState;
   private String prevIpAddress;
   private String prevControllerLabel;
   private String prevUpDownStatus;
   private String prevOfflineStatus;
   private String prevOfflineDetails;
   private int previousLinkState;
   /**
    * Both are zeroed on close; while connected, each timer tick adds them together into
    * transferred.
    */
   private int transmittedByteCount;
   private int receivedByteCount;
   private CommManager commManager;

   private final String pingString = String.valueOf('\005');
   private final String blankString = " ";
   private final String controllerLabelString = "Controller";
   private JavaToIdeComm ideCommPort;
   /**
    * Incremented for each transmitted message; its previous value becomes the message tag and the
    * header reference, so references start at 0 and rise by one.
    */
   private int tag;
   /**
    * Replies, and messages failed back with an error status, are handed to the manager through
    * this queue.
    */
   private MessageQueue commManagerMailbox;
   private LinkThread linkThread;
   /**
    * Non-null only when debug.txt existed in the working directory at construction; it gates all
    * Sent/Rcvd entries in the application log.
    */
   private String logFileName;
   private boolean verbose;
   /**
    * The link thread's only inbox; public methods, the Swing timer and the thread itself (replies
    * re-posted as incoming) all write here.
    */
   MessageQueue commQueue;



   //-------------------------------------------------------------------------
   //----------------------------  CLASS: LinkThread  ------------------------
   //-------------------------------------------------------------------------

	static class LinkThread extends Thread
	{
      final int MAX_OUTSTANDING_MESSAGES;
      /**
       * Opening of every request; transmitMessage adds the header and body and closes the envelope
       * itself.
       */
      final String StartOfEnvelope;
		final CommLink commLink;
      /**
       * Holds the latest raw response plus a newline just before it is written to XMLLogFile.
       */
      String NewXMLLine = "";
      String resp = null; //A response back from eOPUS in String format
		File XMLLogFile;
		FileOutputStream outputStream = null;
		Timer timer;
		/**
		 * Messages already handed to transmitMessage whose reply has not been taken off the list;
		 * the timer watches only the head.
		 */
		LinkedList sentList;
		/**
		 * FIFO of messages held back until a reply frees a slot.
		 */
		LinkedList waitingToSendList;


		/**
		 * Prepares the session log and both lists and builds the timer, which is not started here;
		 * processOpenLink starts it.
		 */
		public LinkThread(final CommLink commLink)
		{
         MAX_OUTSTANDING_MESSAGES = 8;
         StartOfEnvelope = "<?xml version='1.0' ?>" +
             "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\" " +
             "env:encodingStyle=\"http://www.w3.org/2003/05/soap-encoding\" " +
             "si=\"http://www.siliconimage.com\">";

			this.commLink = commLink;

			// Set up the XML File log to strore the comm between esava and eopus.
			String completeFilename = System.getProperty("user.dir") +
            System.getProperty("file.separator") +
            "xmlcomm.xml";

  		XMLLogFile = new File(completeFilename);

			// Deleting first makes each program run start with an empty session file.
			if (XMLLogFile.exists())
			{
				XMLLogFile.delete();
			}

			try
			{
				XMLLogFile.createNewFile();
				// The append-mode stream opened here is replaced in transmitMessage, which opens a
				// fresh non-appending stream for each reply, so the file ends up holding only the
				// latest response.
				outputStream = new FileOutputStream(completeFilename, true);
			}
			catch (Exception e)
			{
				// A failure is only logged; the thread still starts and the later writes try
				// again.
				ErrorLog.put(e,"CommLink: LinkThread(): Failed creating session file");

		      if (CommLink.DebugComm)
            {
   				System.out.println("CommLink: LinkThread(): Failed creating session file");
            }
			}

			sentList = new LinkedList();
			waitingToSendList = new LinkedList();
			// Fires every 3000 ms on the Swing event thread and only posts ExpiredTimer, so the
			// timeout check itself runs on the link thread with the lists.
			timer = new Timer(3000, new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
               commLink.commQueue.putMessage(new Message(Message.MAIL_SORT_INTERNAL,
                     "ExpiredTimer"));
				}
			});
		}

		/**
		 * Commits the pending target as current, marks the link Up and CONNECTED, stamps the start
		 * time and reports LinkUp with a fresh event.
		 */
		private void establishConnection(final int newConnectionTypeIndex,
                final int newController)
		{
			commLink.upDownStatus = "Up";
			commLink.linkState = CommLink.STATE_CONNECTED;
			commLink.controller = newController;
			commLink.ipAddress = commLink.newIpAddress;
			commLink.serverPort = commLink.newServerPort;
			commLink.controllerCount = commLink.newControllerCount;
			commLink.controllerLabel = commLink.controllerLabelString;
			commLink.connectionTypeIndex = newConnectionTypeIndex;
			ApplicationLog.put( "Link logged in to " +
         	commLink.controllerLabel +
         	Integer.toString(commLink.controller));

         if (CommLink.DebugComm)
         {
				System.out.println("Link logged in to " +
         	commLink.controllerLabel +
         	Integer.toString(commLink.controller));
         }
			commLink.enabled = true;
			// The index decides local, and local in turn forces the displayed address below.
			commLink.local =
            (commLink.connectionTypeIndex == CommLink.LOCAL_CONNECTION);
			commLink.connectionType =
            CommLink.connectionTypeStrings[commLink.connectionTypeIndex];
			if (commLink.local)
			{
				// Reconnect and reset test for local together with this address to choose a direct
				// reconnect over an Ethernet open.
				commLink.ipAddress = "0.0.0.0";
			}
			GregorianCalendar c = new GregorianCalendar();
			// Start time that getLinkTime subtracts from the current time.
			commLink.timeStamp = c.getTime();
			commLink.offlineStatus =
            "Connection Established with " +
         	commLink.controllerLabel;
			commLink.offlineDetails = " ";

         if (CommLink.DebugComm)
         {
				System.out.println("CommLink: establishConnection(): invoking LinkUp linkStatusChange");
         }
         // getEvent is called last so the event carries the local flag, address and controller set
         // above.
         commLink.commManager.linkStatusChange(commLink.getEvent(), "LinkUp");
		}

		/**
		 * Walks the elements until one named "Body" and returns the elementStream after nest() on
		 * it; a payload without a Body element yields "".
		 */
		private String getBodyContents(final String payload) {
			XmlData xmlData = new XmlData(payload);
			while (true) {
				if (!xmlData.getNextElement())
				{
					return "";
				}
				if (xmlData.element.equals("Body"))
				{
					break;
				}
			}

			xmlData.nest();
			return xmlData.elementStream;
		}

		/**
		 * Interruption and any other exception are swallowed, so the sleep may end early without
		 * notice.
		 */
		private void goToSleep(final int sleepDuration) {
			try {
				Thread.sleep(sleepDuration);
			}
			catch (Exception e)
			{}
		}

		/**
		 * Marks the link INACTIVE and Down, resets counters, chooses a reason text and notifies
		 * the manager. It then fails every pending message back to the manager with
		 * COM_LINK_STAT_ERR_OPEN_FAILED, so no caller keeps waiting on a closed link.
		 */
		private void processCloseLink(final boolean userSelected) {
			// If the connection is already down on the screen, don't display that the
         // user closed it again! The link was dropped by the controller.
         final boolean supressNotification =
            userSelected && commLink.upDownStatus.equals("Down");
         // Captured before the state is overwritten, because the reason chosen below depends on
         // it.
         final int previousLinkState = commLink.linkState;

			commLink.linkState = CommLink.STATE_INACTIVE;

         if (CommLink.DebugComm)
         {
				System.out.println("closed link");
         }

			// Stops timeout ticks while nothing is in flight; processOpenLink restarts the timer.
			timer.stop();
			commLink.receivedByteCount = 0;
			commLink.transmittedByteCount = 0;
			commLink.transactions = 0;
			commLink.transferred = 0;
			commLink.controllerLabel = "None";
			commLink.upDownStatus = "Down";
			if (userSelected)
			{
				commLink.offlineStatus = "Closed by user";
			}
			else
			{
				// For a non-user close, a CONNECTED link reads "Connection lost" and one in
				// ATTEMPTING_CONNECTION reads "Connection attempt Failed"; any other state, such
				// as INACTIVE or ATTEMPTING_OPEN, reads "Resetting link".
				if (previousLinkState == CommLink.STATE_CONNECTED)
				{
					commLink.offlineStatus = "Connection lost";
				}
				else if (previousLinkState ==
                  CommLink.STATE_ATTEMPTING_CONNECTION)
				{
					commLink.offlineStatus = "Connection attempt Failed";
				}
				else
				{
					commLink.offlineStatus = "Resetting link";
				}
			}
			commLink.offlineDetails = " ";

			if (supressNotification)
			{
			   commLink.commManager.linkStatusChange(null, "LinkDown");
			}
			else
			{
				commLink.commManager.linkStatusChange(commLink.getEvent(),
                  "LinkDown");
			}

			// The sent list is drained before the waiting list, so the manager receives the failed
			// messages in the order they were queued.
			while (sentList.size() > 0)
			{
				Message message = (Message) sentList.remove(0);
				message.status = COM_LINK_STAT_ERR_OPEN_FAILED;

         	if (CommLink.DebugComm)
            {
					System.out.println("Return with error from sent list: " +
						"\n  Action: " + message.action +
						"\n  Request: " + message.request +
						"\n  Controller: " + message.controller);
            }

				commLink.commManagerMailbox.putMessage(message);
			}

			while (waitingToSendList.size() > 0)
			{
				Message message = (Message) waitingToSendList.remove(0);
				message.status = COM_LINK_STAT_ERR_OPEN_FAILED;

         	if (CommLink.DebugComm)
            {
					System.out.println("Return with error from wait list: " +
						"\n  Action: " + message.action +
						"\n  Request: " + message.request +
						"\n  Controller: " + message.controller);
            }

				commLink.commManagerMailbox.putMessage(message);
			}
		}

		/**
		 * Runs on each 3-second tick: refreshes the transfer total while connected and ages the
		 * oldest sent message when no reply has been counted since the last tick.
		 */
		private void processExpiredTimer() {
			final boolean newMessagesReceived =
            (commLink.messagesReceived != commLink.lastMessagesReceived);

			// Example: with lastMessagesReceived at 0, one counted reply makes messagesReceived 1,
			// so this tick sees new traffic and resets the ticker, and this line sets
			// messagesReceived back to 0 for the next comparison.
			commLink.messagesReceived = commLink.lastMessagesReceived;
			if (commLink.linkState == CommLink.STATE_CONNECTED) {
				commLink.transferred =
					commLink.receivedByteCount +
					commLink.transmittedByteCount;
			}

			// Only the head of sentList is timed; the messages behind it keep ticker 0 until they
			// reach the head.
			if (sentList.size() > 0) {
				Message sentMessage = (Message) sentList.get(0);

				if (newMessagesReceived) {
					sentMessage.ticker = 0;
				}
				else {

					final ScheduleTime c = new ScheduleTime();
               if (CommLink.DebugComm)
               {
		          System.out.println(c.toString() +
						": inactive " +
						commLink.lastTransactions +
						" ticker " +
						sentMessage.ticker);
               }

					// The ticker must exceed 5. Counting 1, 2 … 6 over quiet ticks, the sixth
					// tick, about 18 seconds, triggers; a link reset follows only in
					// STATE_ATTEMPTING_CONNECTION.
					sentMessage.ticker++;
					final int timeoutTicks = 5;
					if (sentMessage.ticker > timeoutTicks) {

         	      if (CommLink.DebugComm)
                  {
				      	System.out.println("Timed out response ");
                  }

						if (commLink.linkState == CommLink.STATE_ATTEMPTING_CONNECTION) {
         	      	if (CommLink.DebugComm)
                  	{
					      	System.out.println("reset the Ethernet port");
                     }
							processInternalResetLink();
						}
					}
				}
			}
		}

		/**
		 * Asks the port for its current handle count, unlike getControllerCount, which returns the
		 * figure cached at the last successful open.
		 */
		private int processGetControllerCount() {
      	if (CommLink.DebugComm)
         {
				System.out.println("CommLink: processGetControllerCount() host is connected: " +
	         	(commLink.isConnected() ? "true" : "false"));
	         System.out.println("CommLink: processGetControllerCount() entered");
         }
			return commLink.ideCommPort.getHandleCount();
		}

		/**
		 * Extracts the body of a reply and forwards the message to the manager, then releases one
		 * waiting message, if any, whether or not the reply was valid.
		 */
		private void processIncomingMessage(final Message message) {
			// A payload without "<env:Header>" is only printed; it is neither counted nor passed
			// to the manager.
			final int offset = message.payload.indexOf("<env:Header>");
			if (offset == -1)
         {
      		if (CommLink.DebugComm)
	         {
	            System.out.println("CommLink: Invalid Message Received " +
               message.payload);
            }
         }
         else
         {
				final String resp = message.payload.substring(offset,message.payload.length());
				message.response = getBodyContents(resp);
	         // Transactions and received messages are counted only while CONNECTED, so replies
	         // that arrive during an open attempt do not count.
	         if (commLink.linkState == CommLink.STATE_CONNECTED) {
					commLink.transactions++;
					commLink.messagesReceived++;
				}

				commLink.commManagerMailbox.putMessage(message);
			}

			// Each processed reply lets exactly one waiting message go out; this path does not
			// check MAX_SENT.
			if (waitingToSendList.size() > 0) {
				Message newMessage = (Message) waitingToSendList.remove(0);
				newMessage.tag = Integer.toString(commLink.tag++);
				newMessage.ticker = 0;
				sentList.add(newMessage);
				transmitMessage(newMessage);
			}
		}

		/**
		 * Dispatches an internal request by its exact string; only DirectConnect, OpenLink and
		 * ControllerCount set responseStatus, and any other string matches no branch.
		 */
		private void processInternalMessage(final Message message) {
      	if (CommLink.DebugComm)
			{
	         if (!message.request.equals("ExpiredTimer"))
            {
					System.out.println("CommLink: processInternalMessage() for request: " +
	         		message.request);
            }
         }

			if (message.request.equals("ExpiredTimer")) {
				processExpiredTimer();
			}
         else if (message.request.equals("DirectConnect"))
         {
            message.responseStatus = processOpenDirectConnect(message.controller);
         }
			else if (message.request.equals("OpenLink")) {
				// An OpenLink message carries the IP address in payload and the server port in
				// argument0.
				message.responseStatus = processOpenLink(STATE_ATTEMPTING_OPEN,
                  message.payload, message.controller, (int)message.argument0);
			}
			else if (message.request.equals("CloseLink"))
			{
            System.out.println("was told to close link");
				processCloseLink(true);
			}
			else if (message.request.equals("ControllerCount")) {
				message.responseStatus = processGetControllerCount();
			}
			else if (message.request.equals("ResetLink")) {
				processInternalResetLink();
			}
			else if (message.request.equals("ScanDrive")) {
				processInternalScanDrive();
			}
			else if (message.request.equals("RemoveDrive")) {
				processInternalRemoveDrive(message);
			}
			else if (message.request.equals("Reconnect"))
			{
            System.out.println("was told to reconnect link");
				// Closed as non-user, so the status text reflects the prior state. After a
				// one-second pause it reopens with the current ipAddress, controller and
				// serverPort, not the new* fields used by reset.
				processCloseLink(false);
				goToSleep(1000);
				if (commLink.local && commLink.ipAddress.equals("0.0.0.0"))
               processOpenDirectConnect(commLink.controller);
				else
					processOpenLink(STATE_ATTEMPTING_REOPEN,
                  	commLink.ipAddress, commLink.controller, commLink.serverPort);
			}

			// The same message object goes back to the waiting caller after processing, carrying
			// the responseStatus set above.
			if (message.callBackValid)
			{
	         if (CommLink.DebugComm)
            {
					System.out.println("CommLink: processInternalMessage(): callBack is being invoked for request: " +
	         		message.request);
	         }
				message.callBackMailBox.putMessage(message);
			}
		}

		/**
		 * argument0 and argument1 carry the path and target ids that removeDrive stored.
		 */
		private void processInternalRemoveDrive(final Message message) {
			if (CommLink.DebugComm)
			{
		      System.out.println("Removing drive");
			}
			final int pathId = (int)message.argument0;
			final int targetId = (int)message.argument1;
			commLink.ideCommPort.RemoveDrive(message.controller,pathId,targetId);
		}

		/**
		 * The state before closing picks the reopen mode: a link caught attempting connection
		 * restarts as a fresh open, anything else as a reopen. It reuses the newIpAddress,
		 * newController and newServerPort of the last open. A direct local link is connected
		 * directly again, as Reconnect does.
		 */
		private void processInternalResetLink() {
			if (CommLink.DebugComm)
			{
				System.out.println("Resetting the link");
			}
			// Read before processCloseLink, which sets the state to INACTIVE.
			final int closingLinkState = commLink.linkState;
			processCloseLink(false);
			// A one-second pause separates the close from the new open.
			goToSleep(1000);
			if (commLink.local && commLink.ipAddress.equals("0.0.0.0"))
				processOpenDirectConnect(commLink.controller);
			else if (closingLinkState ==
            CommLink.STATE_ATTEMPTING_CONNECTION)
				processOpenLink(
                  STATE_ATTEMPTING_OPEN, commLink.newIpAddress,
         			commLink.newController, commLink.newServerPort);
			else
				processOpenLink(
                  STATE_ATTEMPTING_REOPEN, commLink.newIpAddress,
         			commLink.newController, commLink.newServerPort);
		}

		private void processInternalScanDrive() {
			if (CommLink.DebugComm)
			{
				System.out.println("Scanning drive");
			}
			// The boolean result is discarded on this queued path; scanDriveDirect returns it.
			commLink.ideCommPort.ScanDrive();
		}

		/**
		 * Responses are returned to commQueue as MAIL_SORT_INCOMING so they are handled in order with the
		 * other mail on this thread.
		 */
		private void processMessageResponse(final String resp, final Message message) {
			message.payload = resp;
			// Received traffic is logged only when debug.txt enabled logging; the log starts at
			// <env:Body>, or records the whole reply with an error line when that tag is missing.
			if (commLink.logFileName != null)
         {
				final int offset = resp.indexOf("<env:Body>");
				if (offset == -1)
				{
					ApplicationLog.put(commLink.logFileName,
                  	"Rcvd: **** ERROR: <env:Body> not found");
					ApplicationLog.put(commLink.logFileName,
                  	"Rcvd: " + resp);
				}
				else
				{
					ApplicationLog.put(commLink.logFileName,
						"Rcvd: " +
						resp.substring(offset, resp.length()));
				}
			}

			// Re-sorting as incoming makes run hand the message to processIncomingMessage.
			message.mailSort = Message.MAIL_SORT_INCOMING;
			commLink.commQueue.putMessage(message);
		}

      /**
       * Opens the direct local connection and accepts it only if at least one controller handle is
       * found. On success it reports a null-event change, then LinkUp as a LOCAL connection. On
       * failure it restores the saved display state and returns COM_LINK_STAT_ERR_NO_CONTROLLER;
       * the timer is not started on this path.
       */
      private int processOpenDirectConnect(final int controller)
      {
         int returnStatus = CommLink.COM_LINK_STAT_GOOD;
         final String openedLocal =
            "CommLink: successfully opened local connection";
         final String failedLocal =
            "CommLink: failed to open local connection";

         commLink.preserveCurrentState();
         commLink.ideCommPort.directConnect();
         if (validateConnection())
         {
            ApplicationLog.put(openedLocal);

	         if (CommLink.DebugComm)
				{
         		System.out.println(openedLocal);
            }

            commLink.commManager.linkStatusChange(null,null);
            establishConnection(CommLink.LOCAL_CONNECTION, controller);
         }
         else
         {
            ApplicationLog.put(failedLocal);

	         if (CommLink.DebugComm)
				{
		         System.out.println(failedLocal);
            }

            commLink.recoverPreviousState();
            returnStatus = CommLink.COM_LINK_STAT_ERR_NO_CONTROLLER;
         }

         return returnStatus;
      }

		/**
		 * Returns COM_LINK_STAT_ERR_OPEN_FAILED when the socket cannot be opened, with the port's
		 * error text kept in lastError. It returns COM_LINK_STAT_ERR_NO_CONTROLLER when the socket
		 * opens but reports zero controllers. Otherwise it establishes the link as REMOTE and
		 * returns COM_LINK_STAT_GOOD.
		 */
		private int processOpenEthernetLink(final String ipAddress, final int controller,
      	final int serverPort)
		{
			int returnStatus = CommLink.COM_LINK_STAT_GOOD;
         final String openedSocket = "CommLink: successfully opened socket to ";
         final String failedSocket = "CommLink: failed to open socket to ";

			if (commLink.ideCommPort.netConnect(ipAddress, serverPort))
			{
				if (validateConnection())
            {
					ApplicationLog.put(
                  	openedSocket + ipAddress);

		         if (CommLink.DebugComm)
				   {
   	   			System.out.println(
                  	openedSocket + ipAddress);
            	}

					// The wording follows the state that processOpenLink set, reopen or first
					// open.
					if (commLink.linkState == CommLink.STATE_ATTEMPTING_REOPEN)
					{
						commLink.offlineStatus = "Attempting to reconnect to controller...";
					}
					else
					{
						commLink.offlineStatus = "Attempting connection to controller...";
					}

					// ATTEMPTING_CONNECTION lasts only until establishConnection, two lines on,
					// sets CONNECTED.
					commLink.linkState = CommLink.STATE_ATTEMPTING_CONNECTION;
					commLink.offlineDetails = " ";
					commLink.commManager.linkStatusChange(null,null);
					establishConnection(CommLink.REMOTE_CONNECTION,controller);
				}
				else
				{
					returnStatus = CommLink.COM_LINK_STAT_ERR_NO_CONTROLLER;
				}
			}
			else
         {
				commLink.lastError = commLink.ideCommPort.getErrorLog();
				// newIpAddress here equals the ipAddress argument, since processOpenLink assigns
				// it just before this call.
				ApplicationLog.put(failedSocket +
               commLink.newIpAddress +
               ".\nReturned error: " + commLink.lastError);

         	if (CommLink.DebugComm)
         	{
               System.out.println(failedSocket +
                  commLink.newIpAddress +
                  ".\nReturned error: " + commLink.lastError);
				}

				returnStatus = CommLink.COM_LINK_STAT_ERR_OPEN_FAILED;
			}

			return returnStatus;
		}

		/**
		 * Saves the display state, shows the attempt, records the target in the new* fields,
		 * starts the timer and tries the Ethernet open. On any failure it stops the timer and
		 * restores the saved display fields; the new* fields keep the failed target, which a later
		 * reset reuses.
		 */
		private int processOpenLink(final int state, final String ipAddress, final int controller,
      	final int serverPort)
		{
			final String type = "connection...";

			commLink.preserveCurrentState();

			if (state == CommLink.STATE_ATTEMPTING_REOPEN)
			{
				// Example: a reopen of a remote link shows "Attempting to reopen Remote
				// connection...".
				commLink.offlineStatus =
               "Attempting to reopen " +
         		commLink.connectionType + " " + type;
			}
			else
			{
				commLink.offlineStatus =
            	"Attempting to open " +
               commLink.connectionType + " " + type;
			}

			commLink.offlineDetails = " ";
			commLink.linkState = state;
			commLink.newIpAddress = ipAddress;
			commLink.newController = controller;
			commLink.newServerPort = serverPort;
			commLink.commManager.linkStatusChange(null,null);
			// The timer starts before the attempt so that timeouts are counted during the open.
			timer.start();

			int retStatus =
         	processOpenEthernetLink(commLink.newIpAddress, commLink.newController,
         		commLink.newServerPort);
			if (retStatus != CommLink.COM_LINK_STAT_GOOD)
			{
				timer.stop();
				commLink.recoverPreviousState();
			}

			return retStatus;
		}

		/**
		 * A message goes straight out only if it is now the sole waiting message and fewer than
		 * MAX_SENT are outstanding. Example: both lists empty, so the waiting size is 1 after the
		 * add, 0 is below 4, and it transmits now; otherwise it waits for a reply to release it.
		 */
		private void processOutgoingMessage(final Message m) {
			waitingToSendList.add(m);
			if ((waitingToSendList.size() == 1) &&
            (sentList.size() < CommLink.MAX_SENT)) {
				Message nextMessage = (Message) waitingToSendList.remove(0);
				nextMessage.tag = Integer.toString(commLink.tag++);
				nextMessage.ticker = 0;
				sentList.add(nextMessage);
				transmitMessage(nextMessage);
			}
		}

		/**
		 * Fetches the EventEmail instance and asks it to receive; a non-null result is treated
		 * like a reply and posted back to commQueue as incoming mail on a new Message.
		 */
		private void processRemoteInput() {
         commLink.eventEmail = EventEmail.getEventEmail();
   		final String resp = commLink.eventEmail.Receive(" ", "");
	      if (resp != null)
         {
		      processMessageResponse(resp, new Message());
         }
		}

		/**
		 * The loop never ends; every request and reply is handled here one at a time, in arrival
		 * order.
		 */
		public void run() {

			while (true) {
		      // While remote access is wanted but not allowed, each pass only polls remote input
		      // and skips commQueue, so queued mail waits until that condition clears.
		      if (!DatabaseManager.RemoteAccessAllowed &&
            	DatabaseManager.RemoteAccessWanted)
	         {
   				processRemoteInput();
               continue;
            }

         	// get the next message waiting the receive
				final Message message =
               (Message) commLink.commQueue.getMessage(true);

				if (message.mailSort == Message.MAIL_SORT_INTERNAL)
				{
               processInternalMessage(message);
				}
				else if (message.mailSort == Message.MAIL_SORT_OUTGOING)
				{
					processOutgoingMessage(message);
				}
				else if (message.mailSort == Message.MAIL_SORT_INCOMING)
				{
					processIncomingMessage(message);
				}
            else
            {
					if (CommLink.DebugComm)
					{
						System.out.println("CommLink: Invalid Mail Sort Indicator: " +
                     message.mailSort);
					}
				}
			}
		}

		/**
		 * Wraps the request in the envelope, sends it and waits for the reply on this thread, so
		 * nothing else on commQueue is handled during the exchange.
		 */
		private void transmitMessage(final Message message) {
			// Build the header that goes with the message and send both.

			final String header =
				"<env:Header><si:Reference>" + message.tag +
				"</si:Reference>" +
				"<si:Direction>Request</si:Direction>" +
				"<si:Action>" + message.action +
				"</si:Action>" +
				"</env:Header>";

			final String xmlMessage =
				StartOfEnvelope + header +
				"<env:Body>" + message.request +
				"</env:Body></env:Envelope>";

			try
			{
	         // The log entry starts at <env:Body> because the envelope and header are the same on
	         // every request.
	         if (DebugComm && commLink.logFileName != null)
            {
					int offset = xmlMessage.indexOf("<env:Body>");
					ApplicationLog.put(commLink.logFileName,
						"Sent: " +
						xmlMessage.substring(offset, xmlMessage.length()));
            }

				final int offset = xmlMessage.indexOf("<env:Body>");
				System.out.println(
					"Sent:" +
						xmlMessage.substring(
							offset, xmlMessage.length()));

				// Sends the XML packet and returns the response XML packet
				final String resp =
					commLink.ideCommPort.exchange(message.controller, xmlMessage);
				// An empty or null reply counts as a transport failure; the modal dialog blocks
				// this thread until the user dismisses it, and then the head of sentList is
				// removed.
				if (resp == null || resp.equals(""))
				{
					// The error log is free text, give the user a chance to read it
					// before data is lost.
					commLink.lastError = commLink.ideCommPort.getErrorLog();
					if (commLink.lastError == null || commLink.lastError.equals(""))
					{
						JOptionPane.showMessageDialog(null,
							"Error was reported from the transport layer, and the error" +
							" description could not be retrieved!\n" +
							"Message was lost.", "Double Error", JOptionPane.ERROR_MESSAGE);
						commLink.lastError = "";
					}
					else
					{
						JOptionPane.showMessageDialog(null,
							"Error was reported from the transport layer!\n" +
							"Error description:\n" +
							commLink.lastError + "\n" +
							"Message was lost."	, "Error",
							JOptionPane.ERROR_MESSAGE);
					}
					sentList.remove(0);
				} // if (resp == null || resp.equals(""))
				else
				{
					int offset1 = resp.indexOf("<env:Body>");
					if (offset1 == -1)
					{
						System.out.println("Rcvd: **** ERROR: <env:Body> not found");
						System.out.println("Rcvd: " + resp);
					}
					else
					{
						System.out.println("Rcvd: " +
							resp.substring(offset1, resp.length()));
					}

					// Opens a file to store eopus and esava comm.
					NewXMLLine = resp + "\n";
					try
					{
						// A non-appending stream rewrites the session file with only this
						// response.
						outputStream = new FileOutputStream(XMLLogFile);
						outputStream.write(NewXMLLine.getBytes());
						outputStream.close();
					}
					catch (Exception e)
					{
						ErrorLog.put(e,"CommLink: transmitMessage(): Failed writing session file");

		   	      if (CommLink.DebugComm)
   		         {
         			System.out.println("CommLink: transmitMessage(): Failed writing session file");
         			}
					}

       			//Need to add a global flag have messages mirrored
					if (DatabaseManager.RemoteAccessAllowed)
                {
                  commLink.eventEmail = EventEmail.getEventEmail();
						commLink.eventEmail.Send(resp);
					}

	         	// The response is not handled here but posted back to commQueue as MAIL_SORT_INCOMING, so
	         	// processIncomingMessage runs later on this thread and only then sends the next
	         	// waiting message.
	         	final Message newMessage = (Message) sentList.remove(0);
               processMessageResponse(resp, newMessage);
			   }  // else
			}
			catch (Exception exception)
			{
				// A message whose exchange failed leaves sentList, so later messages still go out,
				// and goes back to the manager with an error status, so its caller isn't left
				// waiting.
				if (sentList.remove(message))
				{
					message.status = COM_LINK_STAT_ERR_OPEN_FAILED;
					commLink.commManagerMailbox.putMessage(message);
				}
				if (message != null)
					ErrorLog.put(
						exception,
						"Message Received: " + message.response);
				else
					ErrorLog.put(
						exception,
						"");
			}
		}

		/**
		 * Stores the port's current handle count in newControllerCount; a count of zero fails the
		 * open.
		 */
		private boolean validateConnection() {
			final String noControllers = "CommLink: no controllers found on the opened link";
			commLink.newControllerCount = commLink.ideCommPort.getHandleCount();
			if (commLink.newControllerCount == 0) {
				ApplicationLog.put(noControllers);

	         if (CommLink.DebugComm)
            {
					System.out.println(noControllers);
				}
				return false;
			}
			return true;
		}
	}


   //-------------------------------------------------------------------------
   //------------------------  CONSTRUCTOR: CommLink -------------------------
   //-------------------------------------------------------------------------


   CommLink(final CommManager commManager,
            final MessageQueue commManagerMailbox,
            final JavaToIdeComm ideCommPort, final boolean verbose)
   {
		// Starts with a new EventEmail; the link thread later replaces it with the instance from
		// EventEmail.getEventEmail().
		eventEmail = new EventEmail();
		this.commManager = commManager;
		this.commManagerMailbox = commManagerMailbox;
      this.ideCommPort = ideCommPort;
		this.verbose = verbose;
		linkState = CommLink.STATE_INACTIVE;
		upDownStatus = "Down";
		ipAddress =	"0.0.0.0";
		controller = 0;
		controllerCount = 0;
		controllerLabel = blankString;
		offlineStatus = "Link Disabled";
		offlineDetails = blankString;

		// For now, the existence of file "debug.txt" will determine whether or
		// not to log the comm session.
      File f = new File(System.getProperty("user.dir") +
      	System.getProperty("file.separator") + "debug.txt");

		// Communication logging is switched on only by the presence of debug.txt in the working
		// directory at construction time.
		if (f.exists())
		{
			logFileName = "CommLog.xml";
		}
		else
		{
			logFileName = null;
		}

		if (logFileName != null)
		{
			// The flush is called on the log name only when logging is enabled.
			ApplicationLog.flush(logFileName);
		}

		// commQueue must exist before the thread starts, because run and the timer callback both
		// read commLink.commQueue.
		commQueue = new MessageQueue();
		linkThread = new LinkThread(this);
      linkThread.start();
	}

	private void changeIpAddress(final String newIpAddress) {
		ipAddress = newIpAddress;
		commManager.linkStatusChange(null, null);
	}

	/**
	 * Updates the status on the caller's thread and returns at once; the actual close happens
	 * later on the link thread as a user close.
	 */
	public void closeLink()
	{
      System.out.println("received close link request");

		enabled = false;
		offlineStatus = "Closing link";
		offlineDetails = blankString;
		commManager.linkStatusChange(null, null);
      commQueue.putMessage(new Message(Message.MAIL_SORT_INTERNAL, "CloseLink"));
	}

	/**
	 * Returns the value cached at the last successful open, not a live query.
	 */
	public int getControllerCount() {
      System.out.println("received get controller count request");
		return controllerCount;
	}

	/**
	 * Builds a fresh event from the current local flag, address and controller, so it must be
	 * called after those fields are set.
	 */
	private CommLinkChangeEvent getEvent()
	{
		CommLinkChangeEvent event = new CommLinkChangeEvent();
		event.local = local;
		event.ipAddress = ipAddress;
		event.controller = controller;
		return event;
	}

	public String getLastError()
	{
		return lastError;
	}

	public int getLinkState()
	{
		return linkState;
	}

	/**
	 * Elapsed time is computed only while Up, otherwise a single space is returned. Example:
	 * 3725500 ms since timeStamp becomes 3725 seconds after integer division, which is passed to
	 * the Utility conversion.
	 */
	public String getLinkTime()
	{
		String strTime = " ";

		if (upDownStatus.equals("Up"))
		{
			final GregorianCalendar c = new GregorianCalendar();
			final Date newDate = c.getTime();
			final int time = (int) ((newDate.getTime() - timeStamp.getTime())/1000);
			strTime = Utility.covertSecondsToHourMinuteSecond(time);
		}
		return strTime;
	}

	public String getTransferred()
	{
		// transferred is refreshed only on timer ticks while connected, so this value can trail
		// the live byte counts by up to one tick.
		return Utility.byteCountLongToString(transferred);
	}

	public String getUpDownStatus()
	{
		return (upDownStatus);
	}

	public synchronized boolean isConnected()
	{
		return linkState == CommLink.STATE_CONNECTED;
	}

	/**
	 * Posts an OpenLink request and blocks until the link thread returns it through the callback
	 * queue. It must not be called from the link thread itself, which could then never process the
	 * request.
	 */
	public int openEthernetLink(final String newIpAddress,
                               final int controller, final int serverPort)
	{
      System.out.println("received open link (ethernet) request");

		final MessageQueue callBackMailBox = new MessageQueue();
		Message message = new Message(Message.MAIL_SORT_INTERNAL, "OpenLink");
		message.payload = newIpAddress;
		message.controller = controller;
		// The port travels in argument0 and is cast back to int in processInternalMessage.
		message.argument0 = serverPort;
		message.callBackMailBox = callBackMailBox;
		message.callBackValid = true;
		commQueue.putMessage(message);
		message = (Message) callBackMailBox.getMessage(true);
		System.out.println(
			"openEthernetLink: received the callBack message with the status of: " +
			message.responseStatus);

		return message.responseStatus;
	}

	/**
	 * Like openEthernetLink, but requests a direct local connection and blocks the same way for
	 * the result.
	 */
	public int openLocalLink(final int controller)
	{
      System.out.println("received open link (local) request");

		final MessageQueue callBackMailBox = new MessageQueue();
		Message message = new Message(Message.MAIL_SORT_INTERNAL, "DirectConnect");
		message.controller = controller;
		message.callBackMailBox = callBackMailBox;
		message.callBackValid = true;
		commQueue.putMessage(message);
		message = (Message) callBackMailBox.getMessage(true);
		System.out.println(
			"openLocalLink: received the callBack message with the status of: " +
			message.responseStatus);

		return message.responseStatus;
	}

	/**
	 * Saves only the display-related fields; the new* target fields and controllerCount are not
	 * part of the snapshot.
	 */
	private synchronized void preserveCurrentState()
	{
		prevLinkState = linkState;
		prevUpDownStatus = upDownStatus;
		prevIpAddress = ipAddress;
		prevController = controller;
		prevControllerLabel = controllerLabel;
		prevOfflineStatus = offlineStatus;
		prevOfflineDetails = offlineDetails;
	}

	/**
	 * Shows "Reconnecting" immediately, then queues the close-and-reopen work for the link thread.
	 */
	public void reconnect() {
      System.out.println("AAAAAA received reconnect request");

		offlineStatus = "Reconnecting";
		offlineDetails = blankString;
		commManager.linkStatusChange(null,null);
      commQueue.putMessage(new Message(Message.MAIL_SORT_INTERNAL, "Reconnect"));
	}

	/**
	 * Writes back the snapshot from the most recent preserveCurrentState call.
	 */
	private synchronized void recoverPreviousState()
	{
		linkState = prevLinkState;
		upDownStatus = prevUpDownStatus;
		ipAddress = prevIpAddress;
		controller = prevController;
		controllerLabel = prevControllerLabel;
		offlineStatus = prevOfflineStatus;
		offlineDetails = prevOfflineDetails;
	}

	/**
	 * Queued so the removal runs on the link thread in order with other link work.
	 */
	public void removeDrive(final int controller, final int pathId, final int targetId)
	{
		final Message message = new Message(Message.MAIL_SORT_INTERNAL, "RemoveDrive");
		message.controller = controller;
		message.argument0 = pathId;
		message.argument1 = targetId;
		commQueue.putMessage(message);
	}

	/**
	 * Calls the port on the caller's thread, outside the queue and concurrently with anything the
	 * link thread is doing.
	 */
	public void removeDriveDirect(final int controller, final int pathId, final int targetId) {
		ideCommPort.RemoveDrive(controller,pathId,targetId);
	}

	/**
	 * Shows "Resetting link", notifies the manager, then queues ResetLink for the link thread.
	 */
	public void resetLink()
	{
		offlineStatus = "Resetting link";
		offlineDetails = blankString;
		commManager.linkStatusChange(null,null);
		commQueue.putMessage(new Message(Message.MAIL_SORT_INTERNAL, "ResetLink"));
	}
	/**
	 * Performs exactly the same steps as resetLink.
	 */
	public void resetLinkState()
	{
		offlineStatus = "Resetting link";
		offlineDetails = blankString;
		commManager.linkStatusChange(null,null);
		commQueue.putMessage(new Message(Message.MAIL_SORT_INTERNAL, "ResetLink"));
	}
	public void scanDrive() {

		// The scan result is discarded when run through the queue.
		commQueue.putMessage(new Message(Message.MAIL_SORT_INTERNAL, "ScanDrive"));
	}

	/**
	 * Runs the scan on the caller's thread and returns the port's result.
	 */
	public boolean scanDriveDirect() {
		return ideCommPort.ScanDrive();
	}

	/**
	 * The message is posted as given, so the caller sets mailSort; MAIL_SORT_OUTGOING queues it
	 * for transmission, which uses its controller, action and request fields.
	 */
	public void sendMessage(Message message) {
		commQueue.putMessage(message);
	}
}   // class CommLink
