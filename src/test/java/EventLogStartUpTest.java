import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * With log generation on, the event log file written before is read back at start-up.
 */
public class EventLogStartUpTest
{
    @Test
    public void theSavedEventsComeBackAtStartUp() throws Exception
    {
        File log = new File("startup.evl").getAbsoluteFile();
        Files.write(log.toPath(), RunningProgram.logRecord("11/30/26", "10:00.00 PM", "RAID", "Error", "Last week's failure"));
        RunningProgram.startLocalStandIn("controller.txt");
        Preferences configuration = Preferences.userRoot().node("/Sam/System/Configuration");
        configuration.putBoolean("logfilegen", true);
        configuration.put("logfilepath", log.getPath());
        StorageManagementUtility.main(new String[0]);
        StorageManagementUtility program = RunningProgram.mainWindow();

        // Index 0 must be the record read from the file, ahead of any event the controller reports
        // after start-up.
        EventDescriptor first = (EventDescriptor) program.databaseManager.eventDatabase.getEventList().get(0);
        assertEquals("Last week's failure", first.EventMessage);
        assertEquals("11/30/26", first.EventDate);
        // and the controller's events are added to the same file
        RunningProgram.waitUntil("the new events in the file", () -> {
            try
            {
                return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Controller 0 started");
            }
            catch (java.io.IOException e)
            {
                // A failed read counts as not yet written, so the wait goes on instead of failing
                // the test.
                return false;
            }
        });
    }
}
