import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
 * <p>Description: The event database transforms event information received from the storage controller
 *  physical format to parsed event descriptor information.  It also saves the event information to memory
 * and stores the same data to disk, so it can be retrieved later.</p>
 */

public class EventDatabase extends AbstractDatabase {

  private static EventDatabase eventDatabase;
  Runnable eventDatabaseChangeHandler;
  private ListTable eventTable;
  /*
    This flag indicates whether events the user should be informed of arrived during initialization.
    Instead of showing a pop up box while initializing, the flag is reported through
    initializationEvents().
  */
  private boolean initEvents;
  private PopUpBoxThread popUpBoxThread = null;
  /*
    Event indicators
  */
  public static int Event = 0;
  public static int EventsReceived = 0;
  public static int EventsExpected = 0;
  public static int CurrentEvent = 0;
  public static int EventTableIndex = 0;
  /*
    unitSeparator is the delimiter character for the event databasefile.
  */
  final char unitSeparator = 31;
  private DatabaseManager databaseManager;

  EventDatabase(DatabaseManager databaseManagerParameter) {
    super(databaseManagerParameter,"Event");
    initEvents = false;
    databaseManager = databaseManagerParameter;
  }

/**
 * This method updates the application event log.  This is used to record events that
 * occurred internally to the GUI application and are not storage controller generated.
 *
 * @param EventLevel String
 * @param EventMessage String
 */
  public synchronized void UpdateApplicationEvents(String EventLevel, String EventMessage){
    String month, day, year, hour, minute, second, filler, time, date, AMPM;
    String dateSeparator = "/";
    GregorianCalendar calendar = new GregorianCalendar();
    Date trialTime = new Date();

    calendar.setTime(trialTime);

    filler = "";
    int monthInt = calendar.get(Calendar.MONTH);
    monthInt++;
    month = filler + Integer.toString(monthInt);
    if (monthInt < 10) {
      filler = "0";
      month = filler + Integer.toString(monthInt);
    }

    filler = "";
    int dayInt = calendar.get(Calendar.DAY_OF_MONTH);
    day = filler + Integer.toString(dayInt);
    if (dayInt < 10) {
      filler = "0";
      day = filler + Integer.toString(dayInt);
    }

    filler = "";
    int yearInt = calendar.get(Calendar.YEAR);
    // Only the last two digits are kept, so a year such as 2007 becomes 7 and is then padded to
    // "07".
    yearInt = yearInt % 100; // for dates after 2000, we want only last two digits
    year = filler + Integer.toString(yearInt);
    if (yearInt < 10) {
      filler = "0";
      year = filler + Integer.toString(yearInt);
    }

    date = month + dateSeparator + day + dateSeparator + year;

    filler = "";
    // Calendar.HOUR is the 12-hour field, 0 to 11, so noon and midnight show as "00" and AM_PM
    // below tells them apart.
    int hourInt = calendar.get(Calendar.HOUR);
    hour = filler + Integer.toString(hourInt);
    if (hourInt < 10) {
      filler = "0";
      hour = filler + Integer.toString(hourInt);
    }

    filler = "";
    int minuteInt = calendar.get(Calendar.MINUTE);
    minute = filler + Integer.toString(minuteInt);
    if (minuteInt < 10) {
      filler = "0";
      minute = filler + Integer.toString(minuteInt);
    }

    filler = "";
    int secondInt = calendar.get(Calendar.SECOND);
    second = filler + Integer.toString(secondInt);
    if (secondInt < 10) {
      filler = "0";
      second = filler + Integer.toString(secondInt);
    }

    int AMPMvalue = calendar.get(Calendar.AM_PM);
    if (AMPMvalue == 0) {
      AMPM = "AM";
    }
    else
      AMPM = "PM";

    // A time of 3:05:09 in the afternoon is written as "03:05.09 PM", with a period before the
    // seconds.
    time = hour + ":" + minute + "." + second + " " + AMPM;

    EventDescriptor eventDescriptor = new EventDescriptor();
    eventDescriptor.EventDate = date;
    eventDescriptor.EventTime = time;
    eventDescriptor.EventType = "Application";
    eventDescriptor.EventLevel = EventLevel;
    eventDescriptor.EventMessage = EventMessage;
    // The first argument is the current table size, so new events are always appended and the
    // table stays in order of occurrence; EventTableIndex gives each entry a unique string key
    // until nuke() resets it to zero.
    eventTable.put(eventTable.size(), Integer.toString(EventTableIndex++), eventDescriptor);
    // Each field is wrapped in a pair of unit separator characters with a tab between fields;
    // readLogFile() finds fields only by those separators, so this layout and the one in
    // processNewData must stay identical.
    String logEvent = unitSeparator + eventDescriptor.EventDate + unitSeparator +
        "\t" + unitSeparator + eventDescriptor.EventTime + unitSeparator +
        "\t" + unitSeparator + eventDescriptor.EventType + unitSeparator +
        "\t" + unitSeparator + eventDescriptor.EventLevel + unitSeparator +
        "\t" + unitSeparator + eventDescriptor.EventMessage + unitSeparator + "\n";

    appendLogFile(logEvent);
    notifyListeners();
  }

/**
 * This method appends a new event to the existing event log file
 *
 * @param logMessage String
 */
  private void appendLogFile(String logMessage){
    // When log file generation is off, events are kept only in memory and nothing is written to
    // disk.
    if (!databaseManager.storageManagementUtility.logFileGen) {
      return ;
    }
    File logFile = new File(databaseManager.storageManagementUtility.logFilePath);

    try {
      if (!logFile.exists()) {
        logFile.createNewFile();
      }

      // The true argument opens the file in append mode so earlier events are kept.
      FileOutputStream eventLogFileOutputStream = new FileOutputStream(logFile, true);

      eventLogFileOutputStream.write(logMessage.getBytes());
      eventLogFileOutputStream.close();
    } catch (Exception e) {
      // If the log file is mishandled, we want to sideline exceptions.  If the log file
      // is causing problems, we want to continue without it, rather than lock up the app.
      e.printStackTrace();
    }
  }

/**
 * This method returns an event descriptor from the event table based on the list table index
 *
 * @param event Index of the list table that holds event descriptors
 * @return Event descriptor from the list table with the same index value as the method parameter
 */
  public synchronized EventDescriptor getEvent(int event) {
    // A copy is returned so callers cannot change the descriptor held in the table.
    return (EventDescriptor) ((EventDescriptor) eventTable.get(event)).clone();
  }

/**
 * Converts the event level from a string token to an integer level.
 *
 * @param eventLevel String
 * @return int
 */
  protected int getEventLevelValue(String eventLevel) {
    // Maps "Disabled" to 0, "Error" to 1, "Warning" to 2 and any other string to 3; lower values
    // are more severe. A null level throws NullPointerException.
    int eventLevelValue = 0 ;
    if (!eventLevel.equals("Disabled")) {
      eventLevelValue++ ;
      if (!eventLevel.equals("Error")) {
        eventLevelValue++ ;
        if (!eventLevel.equals("Warning")) {
          eventLevelValue++ ;
        }
      }
    }

    return eventLevelValue ;
  }

/**
 * This method returns and array list of all of the events.  Each element in the
 * ArrayList is an event descriptor.  The first element in the ArrayList is the least recent
 * event.  The last element in the ArrayList is the most recent event.
 *
 * @return ArrayList
 */
  public synchronized ArrayList getEventList() {
    ArrayList requestedEventList = new ArrayList();
    for (int event = 0; event < eventTable.size(); event++) {
      requestedEventList.add(((EventDescriptor) eventTable.get(event)).clone());
    }

    return requestedEventList;
  }

/**
 * This method reports whether events the user should be informed of
 * occurred before initialization was complete.
 *
 * @return boolean   true indicates events occurred before initialization completed
 */
  public boolean initializationEvents() {
    return initEvents;
  }

/**
 * Creates the event table, loads the saved event log file if log files are enabled and
 * requests the current events from the storage controller.
 */
  public void initialize() {
    // The table is created before readLogFile() because reading the log puts entries into it.
    super.initialize();
    eventTable = new ListTable();

    if (databaseManager.storageManagementUtility.logFileGen) {
      readLogFile();
    }

    // If events are available, we want to ask the storage controller for them
    if (updateCount > 0)
      getNew();
    else
      initializationComplete();

  }

/**
 * This method fires off a pop up box for a new event, unless one is already being shown.
 */
  public void newEventNotification() {
    // Only one pop up box is shown at a time; the thread clears this field when its box returns,
    // allowing the next one.
    if (popUpBoxThread == null) {
      popUpBoxThread = new PopUpBoxThread(this);
      popUpBoxThread.start();
    }
  }

/**
 * Clears the event table and resets the table index for events.
 * The listeners are notified of this cleansing condition.
 */
  public synchronized void nuke() {
    eventTable.clear();
    EventTableIndex = 0;
    notifyListeners();
  }


/**
 * This method asks the user whether to continue when the event log file is damaged.
 *
 * @return int  0 or 1.  Zero is yes.  One is no.
 */
  protected int popUpDamagedFileWarning() {
    int answer = JOptionPane.showConfirmDialog(null,
        "File holding the saved events appears to be damaged.\n" +
        "If you choose to continue, the rest of the event log file will be skipped.\n" +
        "If you choose not to continue, the application will exit back to the system.\n" +
        "Are you sure you want to continue?", "Event File Damage Warning", JOptionPane.YES_NO_OPTION);
    return answer;
  }

/**
 * This method processes incoming events from the storage controller.
 * It parses the incoming event data and creates an event descriptor object.  Each new descriptor is
 * written to the log file and sent to the event table, so it can hold all events in order of occurrence.
 * If the event level is one the user wants to be informed of, a pop up box is shown.
 *
 * @param message Message received from the storage controller that needs to be processed.
 */
  protected synchronized void processNewData(Message message){
    // The user's pop up level uses the same scale as event levels, so an event is shown when its
    // value is at or below this one.
    int appEventLevel = getEventLevelValue(databaseManager.storageManagementUtility.popUpLevel);
    // Only process events in state 3 or while initializing.
    if ((databaseManager.state != 3) && !initializing) {
      return;
    }

    try {
      XmlData xmlData = new XmlData(message.response);
      // Only the first element of the response is examined.
      if (xmlData.getNextElement()) {
        if (xmlData.element.equals("Fault")) {
          new FaultDescriptor(xmlData.elementValue);
        }
        else if (xmlData.element.equals("EventInfo")) {
          EventDescriptor eventDescriptor = new EventDescriptor(xmlData.elementValue);

          String logEvent = unitSeparator + eventDescriptor.EventDate + unitSeparator +
              "\t" + unitSeparator + eventDescriptor.EventTime + unitSeparator +
              "\t" + unitSeparator + eventDescriptor.EventType + unitSeparator +
              "\t" + unitSeparator + eventDescriptor.EventLevel + unitSeparator +
              "\t" + unitSeparator + eventDescriptor.EventMessage + unitSeparator + "\n";
          appendLogFile(logEvent);

          eventTable.put(eventTable.size(), Integer.toString(EventTableIndex++), eventDescriptor);

          int eventLevel = getEventLevelValue(eventDescriptor.EventLevel);
          // If the event level is set to a level the user wants to be informed of...
          if (eventLevel <= appEventLevel) {
            // While initializing, no pop up is shown; the flag is reported later through
            // initializationEvents().
            if (initializing) {
              initEvents = true;
            }
            else {
              newEventNotification();
            }
          }

          // A new event whose level passes the event options' filter starts the alerts chosen there.
          if (!initializing) {
            startAlerts(eventDescriptor);
          }
          EventsReceived++;
          // Events are requested one at a time; each received event triggers the next request
          // until updateCount events have arrived.
          if ( (EventsReceived) < updateCount) {
            getNew(); // Get the next event
          }
          else {
            if (initializing) {
              initializationComplete();
            }

            // The counter is reset so the next batch of updates is counted from zero.
            EventsReceived = 0;
            // When we have received the full complement of events, we
            // notify the user interface that the event data has changed.
            notifyListeners();
          }
        }
      }
    }

    catch(Exception exception) {
      // The failure is also recorded as an application event so it appears in the event list.
      UpdateApplicationEvents("Error", "EventDatabase Process New Event Exception");
      ErrorLog.put(exception, "EventDatabase Process New Event Exception\n" +
                   "Message " + message.response);
    }
  }

/**
 * Starts the alerts chosen and saved in the event options: beep and icon flash through IconAlert,
 * and an e-mail with the event through EventEmail.
 *
 * @param eventDescriptor the new event
 */
  private void startAlerts(EventDescriptor eventDescriptor) {
    // Building the options frame restores its saved filter into EventEmail.eventTypeCondition.
    EventOptionsFrame.getEventOptionsFrame(databaseManager);
    if (EventEmail.eventTypeCondition.indexOf(eventDescriptor.EventLevel) == -1) {
      return;
    }
    if (!EventOptionsFrame.preferences.get("beep", "0").equals("0") ||
        !EventOptionsFrame.preferences.get("iconflash", "0").equals("0")) {
      IconAlert.getIconAlert();
      IconAlert.StartIconAlert();
    }
    if (!EventOptionsFrame.preferences.get("email", "0").equals("0")) {
      final String message = eventDescriptor.EventDate + " " + eventDescriptor.EventTime + " " +
          eventDescriptor.EventType + " " + eventDescriptor.EventLevel + ": " + eventDescriptor.EventMessage;
      // Sent from its own thread, so a slow mail server does not hold up the controller's replies.
      new Thread() {
        public void run() {
          EventEmail.Send(message);
        }
      }.start();
    }
  }

/**
 * This method processes an incoming update counts message from the storage controller and
 * requests an event for each element while events are available.
 * @param  message Message received from the storage controller
 *
 */
  protected void processUpdateCountsMessage(Message message) {
    String data = message.response;
    try {
      XmlData xmlData = new XmlData(data);
      while (xmlData.getNextElement()) {
        // Only one request is issued here; later events are requested from processNewData as each
        // one arrives.
        if (updateCount > 0)
          getNew(); // Get the first event available
      }
    }

    catch(Exception exception) {
      UpdateApplicationEvents("Error", "Event Database Process Update Counts Exception " + data);
      ErrorLog.put(exception, "Event Database Process Update Counts Exception\n" +
                   "Controller " +  data);
    }
  }

/**
 * This method saves the event log file. It takes the event information from a specified log file, and appends it to a designated backup file.
 * The log file is then emptied.  The event table is also purged and the listeners are notified of the purge.
 * @param logFilePath Path to source file
 * @param backupFilePath  Path to destination file
 */
  public void purgeWithAppendSave(String logFilePath, String backupFilePath) {
    // beginIndex is the index of the start position of the event.
    // endIndex is the index of the end position of the event.
    int beginIndex = 0;
    int endIndex = 0;
    boolean append = true;

    try {
      File logFile = new File(logFilePath);
      File backupFile = new File(backupFilePath);
      int bytesRead = 0;
      int fileSize = (int)logFile.length();
      // The buffer is sized from the file length in bytes, and the whole buffer is written to the
      // backup even if fewer characters were read.
      char logData[] = new char[fileSize];
      FileReader logFileReader = new FileReader(logFile);
      FileWriter backupFileWriter = new FileWriter(backupFile, append);

      while (logFileReader.ready()) {
        //  Read the file data info the character array
        bytesRead += logFileReader.read(logData, bytesRead, fileSize - bytesRead);
      }

      logFileReader.close();

      backupFileWriter.write(logData);
      backupFileWriter.close();

      // The log is emptied only after the backup write has finished, so a failed backup write
      // leaves the log in place.
      logFile.delete();
      logFile.createNewFile();
      nuke();
    }

    catch(IOException exception) {
    }
  }

/**
 * This method clears all the event data from both the log file and the memory based event table.  It backs up a save file to the disk,
 * so the event data can be retrieved in case of emergency.  It notifies the user interface that the event data has changed.
 *
 * @param logFilePath Path to the log file
 * @param backupFilePath  Path to the backup file
 */
  public void purgeWithDeleteAndSave(String logFilePath,String backupFilePath) {
    File backupFile = new File(backupFilePath);
    File logFile = new File(logFilePath);

    try {
      // Any earlier backup is deleted first so the rename can take its name.
      backupFile.delete();
      logFile.renameTo(backupFile);
      logFile.createNewFile();
      nuke();
    }

    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

/**
 * Renames the log file to the designated save file, creates a new log file, and nukes the event table.
 * Event data is stored to disk, so it can be used later.
 *
 * @param logFilePath Path to the log file
 * @param saveFilePath  Path to the save file
 */
  public void purgeWithSave(String logFilePath, String saveFilePath) {
    File saveFile = new File(saveFilePath);
    File logFile = new File(logFilePath);

    try {
      // The renamed log keeps its events under the save file name, and a new empty log file is
      // created in its place.
      logFile.renameTo(saveFile);
      logFile.createNewFile();
      nuke();
    }

    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

/**
 * This method deletes the log file, permanently removing it from the disk.  It creates a new log file to accumulate events.  It then nukes the event table,
 * which notifies the listeners of the purge.
 *
 * @param logFilePath Path to the log file
 */
  public void purgeWithoutSave(String logFilePath) {
    File logFile = new File(logFilePath);

    try {
      logFile.delete();
      logFile.createNewFile();
      nuke();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

/**
 * On startup the event log file is transferred to the event database.  This preserves the event log
 * from each start of Sam to the next.
 */
  private void readLogFile() {
    // beginIndex is the index of the start position of the event
    // endIndex is the index of the end position of the event.
    int beginIndex = 0;
    int endIndex = 0;

    try {
      File logFile = new File(databaseManager.storageManagementUtility.logFilePath);
      int fileSize = (int)logFile.length();
      char logData[] = new char[fileSize];
      FileReader logFileReader = new FileReader(logFile);
      int bytesRead = 0;

      while (logFileReader.ready()) {
        //  Read the file data into the character array
        bytesRead += logFileReader.read(logData, bytesRead, fileSize - bytesRead);
      }

      logFileReader.close();
      String logDataString = new String(logData, 0, fileSize);

      // Each pass reads one event of five fields; each field lies between an opening and a closing
      // unit separator.
      while (endIndex <= fileSize) {
        EventDescriptor logFileEventDescriptor = new EventDescriptor();
        beginIndex = logDataString.indexOf(unitSeparator, beginIndex);
        endIndex = logDataString.indexOf(unitSeparator, beginIndex + 1);
        // No further separator means the end of the data has been reached cleanly.
        if (beginIndex < 0) {
          return;
        }
        else if ((beginIndex < 0) || (endIndex < 0)) {
          // A field without a closing separator means the file is damaged; answering yes keeps the
          // events read so far and skips the rest, answering no exits the application.
          if (popUpDamagedFileWarning() == 0) {
            return;
          }
          else
            System.exit(0);
        }
        logFileEventDescriptor.EventDate = logDataString.substring(beginIndex + 1, endIndex);

        // Moving past the closing separator makes the next search find the opening separator of
        // the next field.
        beginIndex = endIndex + 1;
        beginIndex = logDataString.indexOf(unitSeparator, beginIndex);
        endIndex = logDataString.indexOf(unitSeparator, beginIndex + 1);
        if ((beginIndex < 0) || (endIndex < 0)) {
          if (popUpDamagedFileWarning() == 0) {
            return;
          }
          else
            System.exit(0);
        }
        logFileEventDescriptor.EventTime = logDataString.substring(beginIndex + 1, endIndex);

        beginIndex = endIndex + 1;
        beginIndex = logDataString.indexOf(unitSeparator, beginIndex);
        endIndex = logDataString.indexOf(unitSeparator, beginIndex + 1);
        if ((beginIndex < 0) || (endIndex < 0)) {
          if (popUpDamagedFileWarning() == 0) {
            return;
          }
          else
            System.exit(0);
        }
        logFileEventDescriptor.EventType = logDataString.substring(beginIndex + 1, endIndex);

        beginIndex = endIndex + 1;
        beginIndex = logDataString.indexOf(unitSeparator, beginIndex);
        endIndex = logDataString.indexOf(unitSeparator, beginIndex + 1);
        if ((beginIndex < 0) || (endIndex < 0)) {
          if (popUpDamagedFileWarning() == 0) {
            return;
          }
          else
            System.exit(0);
        }
        logFileEventDescriptor.EventLevel = logDataString.substring(beginIndex + 1, endIndex);

        beginIndex = endIndex + 1;
        beginIndex = logDataString.indexOf(unitSeparator, beginIndex);
        endIndex = logDataString.indexOf(unitSeparator, beginIndex + 1);
        if ((beginIndex < 0) || (endIndex < 0)) {
          if (popUpDamagedFileWarning() == 0) {
            return;
          }
          else
            System.exit(0);
        }
        logFileEventDescriptor.EventMessage = logDataString.substring(beginIndex + 1, endIndex);

        beginIndex = endIndex + 1;

        eventTable.put(eventTable.size(), Integer.toString(EventTableIndex++), logFileEventDescriptor);
      }
    }
    //  This indicates the log file doesn't exist yet, which is acceptable.
    catch(IOException exception) {
    }
  }

/**
 * This method reads the event log file again into the event database and notifies the listeners.
 */
  public synchronized void reloadLogFile() {
    // The table is cleared first so reloaded events are not added on top of the events already
    // held.
    nuke();
    readLogFile();
    notifyListeners();
  }

  private static class PopUpBoxThread extends Thread {
    private final EventDatabase owner;

    private PopUpBoxThread(EventDatabase owner) {
      this.owner = owner;
    }

    public void run() {
      new PopUpBox(owner.databaseManager, "New event notification");
      // Runs after the pop up box constructor returns, allowing newEventNotification() to start
      // another box.
      owner.popUpBoxThread = null;
    }
  }
}
