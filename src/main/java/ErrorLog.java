/*
 * Writes exception reports to two files in the working directory. The report is appended to
 * Errors.txt followed by a separator line, and LastError.txt is overwritten with the same report
 * alone. put builds a header from the host name, OS, Java runtime, time and caller message.
 * recordError then writes the header, the exception message if any and the stack trace, adds the
 * border only when asked, and closes the stream.
 */
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.GregorianCalendar;

public class ErrorLog
  implements GlobalConstants
  {

    public ErrorLog()
      {
      }

    /**
     * Synchronized so reports from concurrent put calls do not interleave in the files; any
     * failure to open or write is swallowed.
     */
    public static synchronized void put(Exception exception, String callerMessage)
      {
	String system;

	try
	  {
	    // A failed host lookup gives Unknown rather than stopping the report.
	    system = InetAddress.getLocalHost().getHostName();
	  }
	catch (Exception except)
	  {
	    system = "Unknown";
	  }

	try
	  {
	    GregorianCalendar c = new GregorianCalendar();
	    Date timeStamp = c.getTime();
	    String details = "Application Exception\n" + "App:  smu.jar version X.0.0\n" + "Sys:  " + system + "\n" + "OS:   " + System.getProperty("os.name") + " version " + System.getProperty("os.version") + "\n" + "Java: JRE version " + System.getProperty("java.version") + " from " + System.getProperty("java.vendor") + "\n" + "Time: " + timeStamp.toString() + "\n\n" + callerMessage + "\n";

	    FileOutputStream totalErrorStream = new FileOutputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "Errors.txt", true);
	    FileOutputStream lastErrorStream = new FileOutputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "LastError.txt");

	    recordError(totalErrorStream, exception, details, true);
	    recordError(lastErrorStream, exception, details, false);
	  }
	catch (Exception consumed)
	  {
	  }
      }
    private static void recordError(FileOutputStream outputStream, Exception exception, String details, boolean border)
      {
	String borderString = "\n--------------------------------------------------------------------------------\n\n";

	try
	  {
	    outputStream.write(details.getBytes());

	    if (exception.getMessage() != null)
	      {
		outputStream.write(exception.getMessage().getBytes());
	      }

	    exception.printStackTrace(new PrintStream(outputStream));

	    if (border)
	      {
		outputStream.write(borderString.getBytes());
	      }
	    outputStream.close();
	  }
	catch(Exception consumed)
	  {
	  }
      }
  }
