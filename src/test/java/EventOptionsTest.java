/*
 * Drives the Event Options frame and the Log File configuration box of one running program, with a
 * local SMTP server catching the mail. The tests share the static program, the mail server and the
 * Event Log window, and they run in name order because each builds on the last. Test a saves the
 * alert and mail options that b relies on, c turns log generation on for the later tests, and d
 * moves the log file that e then purges. Helpers add controller events, search the event table and
 * read files.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Event Log > Options: the event options, the alerts and the e-mail a new event starts, and the
 * event log file with its purges and browse, from the options and from the Configuration box.
 * The mail server is GreenMail on 127.0.0.1, port 25, since the program sets only the host.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventOptionsTest
{
    static StorageManagementUtility program;
    static GreenMail mail;
    /**
     * The Event Log window stays open for the whole class; options() and test b find their menu
     * items in it.
     */
    static java.awt.Window eventLog;

    @BeforeClass
    public static void startProgramAndMailServer() throws Exception
    {
        // Files left by an earlier run are deleted, so each test starts only from files it writes
        // itself; delete returns false for a file that is not there and nothing is thrown.
        for (String left : new String[] {"eventlog.evl", "events-backup.bak", "other.evl", "fresh.evl"})
            new File(left).delete();
        mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        program = RunningProgram.start();
        RunningProgram.click(program.menubar.eventLogMenuItem);
        eventLog = RunningProgram.window("Event Log");
    }

    @AfterClass
    public static void stopMailServer()
    {
        mail.stop();
    }

    static EventOptionsFrame options() throws Exception
    {
        // The window is looked up by title first so the frame is on screen before its instance is
        // taken from getEventOptionsFrame, which the tests then use directly.
        RunningProgram.click(RunningProgram.menuItem(eventLog, "Event Log Options"));
        RunningProgram.window("Event Options");
        return EventOptionsFrame.getEventOptionsFrame(program.databaseManager);
    }

    /** An event the controller reports from now on. */
    static void controllerEvent(String level, String message)
    {
        synchronized (RunningProgram.standIn)
        {
            RunningProgram.model().events.add(new String[] {"12/12/26", "09:00.00 AM", "Device", level, message});
        }
    }

    static boolean logged(String message)
    {
        // A linear scan with exact equality: a message matches only an event whose whole text is
        // the same.
        for (Object event : program.databaseManager.eventDatabase.getEventList())
            if (((EventDescriptor) event).EventMessage.equals(message))
                return true;
        return false;
    }

    static String read(String path)
    {
        try
        {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        }
        catch (java.io.IOException missing)
        {
            // A file that is missing or unreadable comes back as an empty string, so the isEmpty
            // checks below hold both for an emptied file and for one that is gone.
            return "";
        }
    }

    @Test
    public void a_theOptionsAreSavedAndShownAgainOnTheNextOpen() throws Exception
    {
        EventOptionsFrame frame = options();
        // The fields are set on the Swing thread; Error with Beep, Icon Flash and Email ticked
        // sets up the alert and the mail that test b expects for an error event.
        RunningProgram.onSwing(() -> {
            frame.ErrorCheckBox.setSelected(true);
            frame.BeepCheckBox.setSelected(true);
            frame.IconFlashCheckBox.setSelected(true);
            frame.EmailCheckBox.setSelected(true);
            frame.SMTPHostField.setText("127.0.0.1");
            frame.FromField.setText("array@localhost");
            frame.ToField.setText("admin@localhost");
            frame.SubjectField.setText("Array event");
        });
        RunningProgram.click(frame.OKButton);
        RunningProgram.waitUntil("the options closed", () -> !frame.isShowing());
        // The host is read straight from the saved preferences, which shows that OK stored the
        // options and did not only close the frame.
        assertEquals("127.0.0.1", EventOptionsFrame.preferences.get(EventEmail.MAILSMTPHOST, ""));

        // the next start builds the frame from what was saved
        EventOptionsFrame[] again = new EventOptionsFrame[1];
        RunningProgram.onSwing(() -> again[0] = new EventOptionsFrame(program.databaseManager));
        assertEquals("127.0.0.1", again[0].SMTPHostField.getText());
        assertEquals("array@localhost", again[0].FromField.getText());
        assertEquals("admin@localhost", again[0].ToField.getText());
        assertEquals("Array event", again[0].SubjectField.getText());
        assertTrue(again[0].ErrorCheckBox.isSelected() && again[0].EmailCheckBox.isSelected());
        // Warning was never ticked above, so it must come back unticked rather than follow Error.
        assertFalse(again[0].WarningCheckBox.isSelected());
        // The log field must show the program's current log file path.
        assertEquals(program.logFilePath, again[0].LogFileField.getText());
    }

    @Test
    public void b_aNewEventInTheFilterStartsTheAlertsAndIsMailed() throws Exception
    {
        // Failing device 6 makes the controller report an error, which falls in the filter set by
        // test a; the mail body must name the device.
        RunningProgram.standIn.command("fail 6");
        RunningProgram.waitUntil("the alert", () -> IconAlert.flashTimer != null && IconAlert.flashTimer.isRunning());
        // Exactly one mail is expected here; the count is checked again after the warning.
        RunningProgram.waitUntil("the mail", () -> mail.getReceivedMessages().length == 1);
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("Array event", sent.getSubject());
        assertEquals("admin@localhost", sent.getAllRecipients()[0].toString());
        assertEquals("array@localhost", sent.getFrom()[0].toString());
        assertTrue(String.valueOf(sent.getContent()), String.valueOf(sent.getContent()).contains("Device 6"));

        // Turning the alert off must stop the flash timer that the new event started.
        RunningProgram.click(RunningProgram.menuItem(eventLog, "Turn off current alert"));
        RunningProgram.waitUntil("the alert off", () -> !IconAlert.flashTimer.isRunning());

        // a warning is not in the filter
        controllerEvent("Warning", "Fan slow");
        RunningProgram.waitUntil("the warning", () -> logged("Fan slow"));
        // There is nothing to wait for when the check is that no alert and no mail follow, so a
        // fixed second gives them time to appear before the assertions.
        Thread.sleep(1000);
        assertFalse(IconAlert.flashTimer.isRunning());
        assertEquals(1, mail.getReceivedMessages().length);
    }

    static void choose(String title, String path) throws Exception
    {
        // The chooser is found inside the dialog with the given title; setting the file and
        // approving it on the Swing thread acts as the user's choice.
        JFileChooser chooser = RunningProgram.find((Container) RunningProgram.window(title), JFileChooser.class, null);
        RunningProgram.onSwing(() -> {
            chooser.setSelectedFile(new File(path));
            chooser.approveSelection();
        });
    }

    @Test
    public void c_theLogFileTakesEachEventAndPurgesWithAndWithoutSaving() throws Exception
    {
        String log = program.logFilePath, backup = new File("events-backup.bak").getAbsolutePath();
        Container box = RunningProgram.configuration("Log File");
        RunningProgram.onSwing(() -> RunningProgram.find(box, JRadioButton.class, "Enabled").setSelected(true));
        // After OK, logFileGen turning true shows that the setting took effect.
        RunningProgram.click(box, "OK");
        RunningProgram.waitUntil("log generation", () -> program.logFileGen);
        controllerEvent("Informational", "Battery charged");
        RunningProgram.waitUntil("the event in the file", () -> read(log).contains("\u001fBattery charged\u001f"));
        // Turning generation on also writes the Event Writer's start-up record to the file.
        assertTrue(read(log).contains("Event Writer starting up"));

        // purge, saving to a new file
        Container purge = RunningProgram.configuration("Log File");
        RunningProgram.click(purge, "Purge");
        RunningProgram.answer("Purge Events Validation", "Yes");
        choose("Save As", backup);
        // The purge must empty the log and put the event into the new backup file, and the event
        // must also leave the table.
        RunningProgram.waitUntil("the purge", () -> read(log).isEmpty() && read(backup).contains("Battery charged"));
        RunningProgram.waitUntil("the table emptied", () -> !logged("Battery charged"));

        // purge again, appending to that file
        controllerEvent("Informational", "Battery low");
        RunningProgram.waitUntil("the event in the file", () -> read(log).contains("Battery low"));
        RunningProgram.click(purge, "Purge");
        RunningProgram.answer("Purge Events Validation", "Yes");
        choose("Save As", backup);
        // Choosing an existing backup raises a second question; No there keeps the file and
        // appends to it, as the check for both batteries shows.
        RunningProgram.answer("New Event Log Backup File Validation", "No");
        RunningProgram.waitUntil("the append", () -> read(log).isEmpty()
                && read(backup).contains("Battery charged") && read(backup).contains("Battery low"));

        // and without saving
        controllerEvent("Informational", "Battery replaced");
        RunningProgram.waitUntil("the event in the file", () -> read(log).contains("Battery replaced"));
        RunningProgram.click(purge, "Purge");
        // No at the purge question purges without asking for a backup file.
        RunningProgram.answer("Purge Events Validation", "No");
        RunningProgram.waitUntil("the purge", () -> read(log).isEmpty() && !logged("Battery replaced"));
        RunningProgram.click(purge, "OK");
    }

    @Test
    public void d_browseAppendsToAnExistingLogAndLoadsIt() throws Exception
    {
        File other = new File("other.evl");
        // other.evl already holds one record, so the test can tell loading the file apart from
        // starting it fresh.
        Files.write(other.toPath(), RunningProgram.logRecord("12/01/26", "08:00.00 AM", "Device", "Warning", "Old warning"));
        Container box = RunningProgram.configuration("Log File");
        RunningProgram.click(box, "Browse");
        choose("Open", other.getAbsolutePath());
        // No to the new-file question keeps the file's records, and the old warning then shows up
        // in the event table.
        RunningProgram.answer("New Event Log File Validation", "No");
        RunningProgram.waitUntil("the loaded log", () -> logged("Old warning"));
        RunningProgram.click(box, "OK");
        // After OK the program's log path is the chosen file, and a new event is appended after
        // the old record.
        assertEquals(other.getAbsolutePath(), program.logFilePath);
        controllerEvent("Informational", "Cache flushed");
        RunningProgram.waitUntil("the event appended", () ->
                read(other.getPath()).contains("Old warning") && read(other.getPath()).contains("Cache flushed"));
    }

    /**
     * NAME_ASCENDING runs this after d_browse because 't' sorts after 'b'; here the chosen file
     * does not exist, no question is answered, and OK alone must make it the log and create it.
     */
    @Test
    public void d_thenBrowseStartsALogFileThatDoesNotExistYet() throws Exception
    {
        File fresh = new File("fresh.evl");
        Container box = RunningProgram.configuration("Log File");
        RunningProgram.click(box, "Browse");
        choose("Open", fresh.getAbsolutePath());
        RunningProgram.click(box, "OK");
        RunningProgram.waitUntil("the new log file", () -> fresh.getAbsolutePath().equals(program.logFilePath));
        assertTrue(fresh.exists());
    }

    @Test
    public void e_theOptionsPurgeTheEventWritersLog() throws Exception
    {
        EventOptionsFrame frame = options();
        // The options frame shows the same log file as the program, the one chosen in the previous
        // test.
        assertEquals(program.logFilePath, frame.LogFileField.getText());
        RunningProgram.click(frame.PurgeLogButton);
        // the question stands in the middle of the screen
        java.awt.Window save = RunningProgram.window("Save ?");
        // Only the width is checked: with a 1920-pixel screen and a 400-pixel dialog, the left
        // edge must be at 760.
        java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // the window system reports the place once it has handled the moves made while the dialog was built
        RunningProgram.waitUntil("the question centred", () -> (screen.width - save.getWidth()) / 2 == save.getX());
        RunningProgram.click((Container) save, "No");
        // No purges the log without saving, and the old warning loaded in test d must leave the
        // event table too.
        RunningProgram.waitUntil("the purge", () -> read(program.logFilePath).isEmpty() && !logged("Old warning"));
        RunningProgram.click(frame.CancelButton);
    }
}
