/*
 * Passes messages between callers and a CommLink, and sends link status changes out to listeners.
 * The sendMessage overloads build outgoing messages and hand them to the link when it is
 * connected; otherwise they fail them at once. The MessageQueue mailbox is created here and shared
 * with CommLink. A background thread started in the constructor drains it, clearing the main-page
 * wait and calling each message's handler or error handler. linkStatusChange notifies the
 * registered change listeners and then queues the update runnables on the Swing event thread. The
 * remaining methods forward straight to the link.
 */
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class CommManager implements GlobalConstants {
    public CommLink commLink;
    private DatabaseManager databaseManager;
    private String enclosure;
    private HostConnectionManager hostConnectionManager;
    private JavaToIdeComm ideCommPort;
    /**
     * Holds CommLinkChangeListener objects, each called by linkStatusChange for every link change.
     */
    private ArrayList listenerList;
    private String logFileName;
    /**
     * One queue is shared by CommLink, addMessageHandler and the processing thread, which takes
     * its work only from here.
     */
    private MessageQueue mailbox;
    private MessageProcessingThread messageProcessingThread;
    /**
     * Holds plain Runnable update hooks, scheduled on the Swing event thread after every link
     * status change.
     */
    private ArrayList notifyList;
    private StorageManagementUtility storageManagementUtility;

    public CommManager(final StorageManagementUtility storageManagementUtility, final HostConnectionManager hostConnectionManager, final boolean verbose) {
        this.storageManagementUtility = storageManagementUtility;
        this.hostConnectionManager = hostConnectionManager;
        // The mailbox must exist before the CommLink is built, because the link's constructor
        // receives it.
        this.mailbox = new MessageQueue();
        this.notifyList = new ArrayList();
        this.listenerList = new ArrayList();
        this.ideCommPort = new JavaToIdeComm();
        try {
            // A construction failure is logged and leaves commLink null; sendMessage and the
            // opens check for that, so no link is ever opened and no other accessor is reached.
            this.commLink = new CommLink(this, this.mailbox, this.ideCommPort, verbose);
        }
        catch (Exception ex) {
            ErrorLog.put(ex, "CommManager: the comm link could not be built");
        }
        // The thread is started inside the constructor and holds this manager, so it can read the
        // mailbox and the storage utility while the rest of construction finishes.
        this.messageProcessingThread = new MessageProcessingThread(this);
        this.messageProcessingThread.start();
        // Communication logging is enabled when a debug.txt exists in the working directory
        final File file = new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "debug.txt");
        if (file.exists()) {
            this.logFileName = "CommLog.xml";
        }
        else {
            this.logFileName = null;
        }
        // ApplicationLog.flush is called only when debug.txt was found; otherwise logFileName
        // stays null.
        if (this.logFileName != null) {
            ApplicationLog.flush(this.logFileName);
        }
    }

    public synchronized void addChangeListener(final CommLinkChangeListener listener) {
        this.listenerList.add(listener);
    }

    public void addDatabaseManager(final DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * The handler is not stored here. It is queued in the mailbox as a message whose request is
     * AddMessageHandler, so it reaches the processing thread in queue order with the other
     * messages.
     */
    public void addMessageHandler(final String action, final AbstractMessageHandler messageHandler) {
        final Message message = new Message();
        message.request = "AddMessageHandler";
        message.messageHandler = messageHandler;
        this.mailbox.putMessage(message);
    }

    public synchronized void addUpdateListener(final Runnable updateListener) {
        this.notifyList.add(updateListener);
    }

    public void closeConnection() {
        // The link is closed only while its enabled flag is set, so calling this on a link that is
        // not enabled does nothing.
        if (this.commLink.enabled) {
            this.commLink.closeLink();
        }
    }

    public CommLink getCommLink() {
        // Gives out the link only while upDownStatus is exactly "Up" and returns null otherwise,
        // so callers must check the result.
        if (this.commLink.upDownStatus.equals("Up")) {
            return this.commLink;
        }
        return null;
    }

    public int getControllerCount() {
        return this.commLink.getControllerCount();
    }

    public String getLastError() {
        return this.commLink.getLastError();
    }

    public boolean linkActive() {
        return this.commLink.upDownStatus.equals("Up");
    }

    /**
     * With a null event no listener is called, but the update runnables below are still scheduled.
     * For example, with two listeners and change "LinkDown", each listener's linkDown receives its
     * own clone, either at once or later on the Swing event thread.
     */
    public void linkStatusChange(final CommLinkChangeEvent event, final String change) {
        if (event != null) {
            for (int i = 0; i < this.listenerList.size(); ++i) {
                final CommLinkChangeListener commLinkChangeListener = (CommLinkChangeListener)this.listenerList.get(i);
                final CommLinkChangeEvent listenerEvent = (CommLinkChangeEvent)event.clone();
                // Any change string other than "LinkUp" is treated as link down. Each listener
                // gets its own clone so one listener cannot alter the event another sees, on the
                // Swing event thread when it asks for that.
                final Runnable call = new Runnable() {
                    public void run() {
                        if (change.equals("LinkUp")) {
                            commLinkChangeListener.linkUp(listenerEvent);
                        }
                        else {
                            commLinkChangeListener.linkDown(listenerEvent);
                        }
                    }
                };
                if (commLinkChangeListener.executeByEventDispatchThread()) {
                    SwingUtilities.invokeLater(call);
                }
                else {
                    call.run();
                }
            }
        }
        // Update runnables always run later on the Swing event thread, after every listener has
        // been called or scheduled.
        for (int j = 0; j < this.notifyList.size(); ++j) {
            SwingUtilities.invokeLater((Runnable)this.notifyList.get(j));
        }
    }

    public int openLocalConnection(final int controller) {
        // Without a link, both open methods return COM_LINK_STAT_ERR_OPEN_FAILED instead of a
        // status from the link.
        if (this.commLink == null) return CommLink.COM_LINK_STAT_ERR_OPEN_FAILED;
        return this.commLink.openLocalLink(controller);
    }

    public int openRemoteConnection(final String ipAddress, final int controller, final int serverPort) {
        if (this.commLink == null) return CommLink.COM_LINK_STAT_ERR_OPEN_FAILED;
        return this.commLink.openEthernetLink(ipAddress, controller, serverPort);
    }

    public void reconnectConnection() {
        this.commLink.reconnect();
    }

    public synchronized void removeChangeListener(final CommLinkChangeListener listener) {
        this.listenerList.remove(listener);
    }

    public void removeDriveRequest(final int controller, final int pathId, final int targetId) {
        this.commLink.removeDrive(controller, pathId, targetId);
    }

    public synchronized void removeUpdateListener(final Runnable updateListener) {
        // Matches by reference (==) and removes only the first match, so a runnable added twice
        // needs two calls.
        for (int i = 0; i < this.notifyList.size(); ++i) {
            if (this.notifyList.get(i) == updateListener) {
                this.notifyList.remove(i);
                break;
            }
        }
    }

    public void resetLink() {
        this.commLink.resetLink();
    }

    public void scanDriveRequest() {
        this.commLink.scanDrive();
    }

    public void sendMessage(final String action, final String request, final AbstractMessageHandler messageHandler) {
        final Message message = new Message();
        // Both convenience overloads set mailSort to MAIL_SORT_OUTGOING; the first takes its controller from the
        // host connection manager.
        message.mailSort = Message.MAIL_SORT_OUTGOING;
        // The controller is read from the host connection manager at the moment of sending, not
        // when the handler was set up.
        message.controller = this.hostConnectionManager.getNexusController();
        message.action = action;
        message.request = request;
        message.messageHandler = messageHandler;
        this.sendMessage(message);
    }

    public void sendMessage(final int controller, final String action, final String request, final AbstractMessageHandler messageHandler) {
        final Message message = new Message();
        message.mailSort = Message.MAIL_SORT_OUTGOING;
        message.controller = controller;
        message.action = action;
        message.request = request;
        message.messageHandler = messageHandler;
        this.sendMessage(message);
    }

    public void sendMessage(final Message message) {
        // When there is no connected link the message never reaches CommLink: it is marked with
        // STATUS_LINK_DOWN and its error handler is called synchronously on the caller's thread.
        if (this.commLink == null || !this.commLink.isConnected()) {
            message.status = Message.STATUS_LINK_DOWN;
            if (message.messageHandler != null) {
                message.messageHandler.dispatchErrorHandler(message);
            }
            return;
        }
        // The wait set here is cleared by the processing thread when a message carrying
        // mainPageWait is taken from the mailbox.
        if (message.mainPageWait) {
            this.storageManagementUtility.setWait();
        }
        this.commLink.sendMessage(message);
    }

    private static class MessageProcessingThread extends Thread
    {
        static final String commThread = "CommManager Thread - ";
        private final CommManager commManager;
        
        private MessageProcessingThread(final CommManager commManager) {
            this.commManager = commManager;
        }
        
        @Override
        public void run() {
            // The loop never ends; each pass takes one message with getMessage(true) and handles
            // it by its status.
            while (true) {
                Message message = null;
                try {
                    message = (Message)this.commManager.mailbox.getMessage(true);
                    // Status is checked before the handler. Any status other than STATUS_GOOD
                    // takes the error path, and the wait is cleared before any handler runs, so
                    // the page wait ends even if the handler throws.
                    if (message.status != Message.STATUS_GOOD) {
                        System.out.println("CommManager Thread - No Good Status: " + message.status);
                        if (message.mainPageWait) {
                            this.commManager.storageManagementUtility.clearWait();
                        }
                        if (message.messageHandler == null) {
                            System.out.println("CommManager Thread - No Message Handler Specified for:\n  Action: " + message.action + "\n  Request: " + message.request + "\n  Response: " + message.response);
                            // A failed message with no handler is only printed, and the loop moves
                            // to the next message.
                            continue;
                        }
                        System.out.println("CommManager Thread - Calling error handler method for:\n  Action: " + message.action + "\n  Request: " + message.request + "\n  Controller:" + message.controller);
                        message.messageHandler.dispatchErrorHandler(message);
                    }
                    else if (message != null && message.messageHandler != null) {
                        if (message.mainPageWait) {
                            this.commManager.storageManagementUtility.clearWait();
                        }
                        message.messageHandler.dispatchMessageHandler(message);
                    }
                    else if (message == null) {
                        System.out.println("CommManager Thread - Null message received");
                    }
                    else {
                        System.out.println("CommManager Thread - No Message Handler Specified for:\n  Action: " + message.action + "\n  Request: " + message.request + "\n  Response: " + message.response);
                    }
                }
                catch (Exception ex) {
                    if (message != null) {
                        ErrorLog.put(ex, "CommManager Thread - Exception: Message Received:\n  Action: " + message.action + "\n  Request: " + message.request + "\n  Response: " + message.response);
                    }
                    else {
                        ErrorLog.put(ex, "CommManager Thread - Exception");
                    }
                }
            }
        }
    }
}
