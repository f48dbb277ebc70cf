import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The bridge's own test driver names a fixed address and port 4242; the bridge points every
 * netConnect address at this machine, so it reaches a stand-in here.
 */
public class JavaToIdeCommTest
{
    @Test
    public void mainExchangesTheDriverVersionRequestWithTheStandIn() throws Exception
    {
        // Port 4242 must match the driver's fixed port; basedir is the build's property, with the
        // working directory as fallback.
        ControllerStandIn standIn = ControllerStandIn.start(4242,
                System.getProperty("basedir", ".") + "/stubs/java/controller.txt");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main reports only by printing, so standard output is captured, with autoflush on.
        System.setOut(new PrintStream(printed, true));
        try
        {
            JavaToIdeComm.main(new String[0]);
        }
        finally
        {
            // Restored and stopped even when main throws, so later tests keep the console and the
            // port.
            System.setOut(out);
            standIn.stop();
        }
        String text = printed.toString();
        assertTrue(text, text.contains("connected to host"));
        assertTrue(text, text.contains("Handle count is 2"));
        assertTrue(text, text.contains("<si:RaidDriverVersion><si:Version>"));
    }
}
