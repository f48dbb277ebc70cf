import java.io.File;
import java.io.FileOutputStream;

// A simple application logger frame work class, which is a way of tracking the 
// changes to the database or other significant events so they can be reviewed at 
// a later time. When any event occurs within the database, if its sole purpose is 
// to tell the user that something has happened, the log add method can be called 
// to record that event.

public class ApplicationLog
{
	public static File CommLogfile;

	//--------------------------------------------------------------------------
	// flush
	//
	// Delete a specific LOGFILE
	
    static public void flush (String filename)
    {
        try
        {
            // The log file is resolved relative to the working directory the program was started
            // in.
            String fileToDelete = System.getProperty("user.dir") + System.getProperty("file.separator") + filename;
            
            CommLogfile = new File(fileToDelete);
            
            // Deleting the file is the only way this class clears a log; a failed delete is not
            // reported.
            if (CommLogfile.exists()) CommLogfile.delete();
        }
        
        catch(Exception e)
        {
    		ErrorLog.put(e,"Unable to delete " + filename);
        }
    }
    
    //--------------------------------------------------------------------------
    // flush
    // 
    // Delete the contents of the application log file
    
   static public void flush ()
   {
	   flush("AppLog.txt");
   }
    
	//--------------------------------------------------------------------------
	// put
	//
    // Add the formatted string to the specified log file

   static synchronized public void put(String filename, String event)
   {
       // Each entry opens the file in append mode, writes one line and closes it, so the file is
       // never held open between entries.
       try
       {
           ScheduleTime currentTime = new ScheduleTime();          
           // Each line is the time stamp, a colon and the event, for example "<time>: Volume
           // nuked".
           String logMsg = currentTime.toString() + ": " + event + "\n";           
           FileOutputStream logfile = new FileOutputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + filename, true);
           // Uses the platform's default character encoding.
           logfile.write(logMsg.getBytes());
           logfile.close();
       }
       
       catch (Exception e)
       {
    	   // Logging failures are sent to ErrorLog and never thrown, so callers keep running.
    	   ErrorLog.put(e,"Unable to log event to " + filename);
       }
   }

   //--------------------------------------------------------------------------
   // put
   //
   // Add the formatted string to the AppLog.txt file

   static synchronized public void put(String event)
   {
	   	put("AppLog.txt",event);
   }
}
