/*
 * Holds one task's state as read from XML name/value elements, and derives numeric sort keys, a
 * progress percentage and an estimated time remaining from it. Each constructor resets the object
 * with nuke(). parseXml fills fields through the XML-to-field pairs in fieldNameLookUp and then
 * calls deriveProgress. deriveProgress turns time strings into numbers with convertToSeconds and
 * keeps a short window of tick and block deltas across successive parseXml calls on the same
 * object. compare and getFieldValue index the same pair table, so one column number picks the
 * field for both sorting and display.
 */
import java.util.ArrayList;

class TaskDescriptor extends AbstractDescriptor
{
	public long task;
	public String status;
	public String priority;
	public String operation;
	public String parameters;
	public String type;
	public String interval;
	public String startTime;
	public String endTime;
	public String updateCount;
	public String errorCategory;
	public String errorDescription;
	public String progress;
	public String remaining;
	public long tickCount;
	public long blocksDone;
	public long totalBlocks;
	public boolean active;
	public boolean done;
	public boolean valid;
	static final int FIELD_TASK_ID = 0;
	static final int FIELD_OPERATION = 1;
	static final int FIELD_PARAMETERS = 2;
	static final int FIELD_STATE = 3;
	static final int FIELD_PRIORITY = 4;
	static final int FIELD_TYPE = 5;
	static final int FIELD_INTERVAL = 6;
	static final int FIELD_PROGRESS = 7;
	static final int FIELD_REMAINING = 8;
	static final int FIELD_START_TIME = 9;
	static final int FIELD_END_TIME = 10;
	static final String[] fieldNames =
	{
	    "Task",
	    "Operation",
	    "Parameters",
	    "Status",
	    "Priority",
	    "Progress",
	    "Start Time",
	    "End Time",
	    "Remaining"
    };
	/**
	 * Eleven sample strings, one for each FIELD_ index from 0 to 10.
	 */
	static final String[] fieldContentsMaxWidth =
	{
	    "X Task X",
	    "XX Reconfigure RAID Set XX",
	    "X Raid Set 31, Member 15 X",
	    "XX Status XX",
	    "X Priority X",
	    "X Progress X",
	    "XX 00:00:00 00/00/00 XX",
	    "XX 00:00:00 00/00/00 XX",
	    "XX XXXXXXX XX",
	    "XX XXXXXXX XX",
	    "XX XXXXXXX XX"
	};
	ArrayList data;
	ArrayList field;
	public int intInterval;
	public int startTimeSeconds;
	public int endTimeSeconds;
	public int remainingSeconds;
	public int intProgress;
	public int intPriority;
	public int sampleCount;
	/**
	 * Recent positive tick and block deltas, kept in matching order; deriveProgress sums them for
	 * the rate and then trims each list to MAX_SAMPLES.
	 */
	ArrayList deltaTicksList;
	ArrayList deltaBlocksList;
	/**
	 * Counters seen on the previous deriveProgress call, from which the next deltas are taken.
	 */
	long lastTickCount;
	long lastBlocksDone;
	int blocksPerTick;
	int lastBlocksPerTick;
	public int internalUpdateCount;

	final int STATE_MASK = 0x0000007f;
	final int PENDING = 0x00000001;
	final int ACTIVE = 0x00000002;
	final int SUSPENDED = 0x00000004;
	final int CANCELED = 0x00000008;
	final int COMPLETED = 0x00000010;
	final int FAILED = 0x00000020;
	final int BLOCKED = 0x00000040;
	final int MAX_SAMPLES = 5;
	final int MIN_SAMPLE_COUNT = 5;

	private boolean DebugTask = false;

	/**
	 * Drops the rate history, so the next active deriveProgress call only records a baseline and
	 * the call after that starts a fresh window; lastTickCount and lastBlocksDone are left
	 * unchanged.
	 */
	public void clearRemainingTime()
	{
		remaining = "N/A";

		sampleCount = 0;
		deltaTicksList.clear();
		deltaBlocksList.clear();

		internalUpdateCount++;
	}

  /**
   * Copies each value field; data and field get new shallow ArrayList copies, but the two delta
   * lists are the same objects, so resetting or sampling on either object changes both.
   */
  public Object clone()
  {
  	TaskDescriptor task = new TaskDescriptor();

  	task.task = this.task;
  	task.status = this.status;
  	task.priority = this.priority;
  	task.operation = this.operation;
  	task.parameters = this.parameters;
  	task.type = this.type;
  	task.interval = this.interval;
  	task.startTime = this.startTime;
  	task.endTime = this.endTime;
  	task.updateCount = this.updateCount;
  	task.errorCategory= this.errorCategory;
  	task.errorDescription= this.errorDescription;
  	task.progress = this.progress;
  	task.remaining = this.remaining;
  	task.totalBlocks = this.totalBlocks;
  	task.active = this.active;
  	task.done = this.done;
  	task.valid = this.valid;
  	task.intInterval = this.intInterval;
  	task.intPriority = this.intPriority;
  	task.intProgress = this.intProgress;
  	task.startTimeSeconds = this.startTimeSeconds;
  	task.endTimeSeconds = this.endTimeSeconds;
  	task.remainingSeconds = this.remainingSeconds;
  	task.sampleCount = this.sampleCount;
  	task.deltaTicksList = this.deltaTicksList;
  	task.deltaBlocksList = this.deltaBlocksList;
  	task.tickCount = this.tickCount;
  	task.blocksDone = this.blocksDone;
  	task.blocksPerTick = this.blocksPerTick;
  	task.lastTickCount = this.lastTickCount;
  	task.lastBlocksDone = this.lastBlocksDone;
  	task.lastBlocksPerTick = this.lastBlocksPerTick;
  	task.internalUpdateCount = this.internalUpdateCount;
  	task.data = (ArrayList) this.data.clone();
  	task.field = (ArrayList) this.field.clone();
		return task;
  }

	// pairs of XML element name and field name
	private String[] fieldNameLookUp =
	{
    "Task",           "task",
    "Operation",      "operation",
    "Params",         "parameters",
    "Status",         "status",
    "Priority",       "priority",
    "Progress",       "progress",
    "StartTime",      "startTime",
    "EndTime",        "endTime",
    "Remaining",      "remaining",
    "UpdateCount",    "updateCount",
    "CompletedUnits", "blocksDone",
    "TotalUnits",     "totalBlocks",
    "TickCount",      "tickCount",
    "Ticker",         "tickCount1",
    "Ticker",         "tickCount1",
    "Ticker",         "tickCount1",
    "Ticker",         "tickCount1",
    "Ticker",         "tickCount1",
    "Ticker",         "tickCount1",
    "Ticker",         "tickCount1"
  };

  /**
   * Resets to defaults before parsing, so fields with no element in the XML keep their placeholder
   * values.
   */
  TaskDescriptor(String data)
  {
	  nuke();
	  parseXml(data);
  }

  TaskDescriptor()
  {
	  nuke();
  }

	public int compare(TaskDescriptor task, SortDescriptor sortDescriptor)
	{
		if(task == null)
		{
			return 0;
		}
		// Pairs are (XML name, field name), so the field name for sort column n sits at index
		// 2n+1; for example, column 3 reads "status". Any compareFields result of 1 or more counts
		// as positive.
		long result = compareFields(fieldNameLookUp[sortDescriptor.field * 2 + 1], task);
		// ASCENDING reverses the order of compareFields; any other direction keeps it.
		if(sortDescriptor.direction == SortDescriptor.ASCENDING)
		{
			if(result >= 1)
				return(-1);
			else if(result == 0)
				return(0);
			else
				return(1);
		}
		else
		{
			if(result >= 1)
				return(1);
			else if(result == 0)
				return(0);
			else
				return(-1);
		}
	}

	 public int compare(DeviceDescriptor compareDevice, SortDescriptor sortDescriptor)
	 {
		  // Same column mapping as the task overload, but with no null check on the argument.
		  long result = compareFields(fieldNameLookUp[sortDescriptor.field * 2 + 1], compareDevice);
		  if(sortDescriptor.direction == SortDescriptor.ASCENDING)
		  {
			  if(result >= 1)
				  return(-1);
			  else if(result == 0)
				  return(0);
			  else
				  return(1);
		  }
		  else
		  {
			  if(result >= 1)
				  return(1);
			  else if(result == 0)
				  return(0);
			  else
				  return(-1);
		  }
   }

   /**
    * Parses "M/D/Y h:m:s AM|PM" into one ordering number that counts 31-day months and 372-day
    * years, so it is not an elapsed-seconds count. A missing separator or a non-numeric part
    * throws inside the try and yields 0. For example, "01/02/03 04:05:06 AM" gives 6 + 300 + 14400
    * + 172800 + 2678400 + 96422400 = 99288306.
    */
   private int convertToSeconds(String time)
   {
  	 final int CLK_K_SECONDS_PER_MINUTE = 60;
    	final int CLK_K_MINUTES_PER_HOUR = 60;
    	final int CLK_K_HOURS_PER_DAY = 24;
		final int CLK_K_MAX_DAYS_PER_MONTH = 31;
		final int CLK_K_MONTHS_PER_YEAR = 12;
		final int CLK_K_YEARS_PER_CENTURY = 100;
		final int CLK_K_SECONDS_PER_HOUR = CLK_K_SECONDS_PER_MINUTE * CLK_K_MINUTES_PER_HOUR;
		final int CLK_K_SECONDS_PER_DAY  = CLK_K_SECONDS_PER_HOUR   * CLK_K_HOURS_PER_DAY;
		final int CLK_K_SECONDS_PER_MONTH = CLK_K_SECONDS_PER_DAY   * CLK_K_MAX_DAYS_PER_MONTH;
		final int CLK_K_SECONDS_PER_YEAR  = CLK_K_SECONDS_PER_MONTH * CLK_K_MONTHS_PER_YEAR;

		int j = 0;
   		int month;
   		int date;
   		int year;
   		int hours;
   		int minutes;
   		int seconds;

   		try
   		{
   			int pos = 0;
   			j = time.indexOf("/", pos);
   			month = Integer.parseInt(time.substring(pos, j));
  			pos = j + 1;

   			j = time.indexOf("/", pos);
   			date = Integer.parseInt(time.substring(pos, j));
   			pos = j + 1;
  			j = time.indexOf(" ", pos);
   			year = Integer.parseInt(time.substring(pos, j));
   			pos = j + 1;

   			// Searches from the start of the string; this still finds the first colon because the
   			// date part contains none.
   			j = time.indexOf(":");
   			hours = Integer.parseInt(time.substring(pos, j));
   			pos = j + 1;

   			j = time.indexOf(":", pos);
   			minutes = Integer.parseInt(time.substring(pos, j));
   			pos = j + 1;

   			j = time.indexOf(" ", pos);
   			seconds = Integer.parseInt(time.substring(pos, j));
   			pos = j + 1;

   			j = time.length();
			String period = time.substring(pos, j);
			// Only an exact "PM" shifts the hour; any other period text leaves it as parsed.
			if(period.equals("PM"))
				hours += 12;
   		}
   		catch(Exception e)
   		{
   			return 0;
		}

   		// The sum is int arithmetic, so year fields in the high sixties or above push it past
   		// Integer.MAX_VALUE and it wraps.
   		return	
   		seconds +
   		minutes * CLK_K_SECONDS_PER_MINUTE +
   		hours   * CLK_K_SECONDS_PER_HOUR +
	   date    * CLK_K_SECONDS_PER_DAY +
   		month   * CLK_K_SECONDS_PER_MONTH +
   		year    * CLK_K_SECONDS_PER_YEAR;
  }

	/**
	 * Recomputes sort keys and display text from the parsed fields and advances the remaining-time
	 * estimate, so each active call consumes one sample. The placeholders "Immediately" and "N/A"
	 * map to Integer.MAX_VALUE instead of a real number.
	 */
	public void deriveProgress()
	{
		TaskDescriptor task = this;
    	final int CLK_K_SECONDS_PER_MINUTE = 60;
    	final int CLK_K_MINUTES_PER_HOUR = 60;
    	final int CLK_K_HOURS_PER_DAY = 24;
		final int CLK_K_MAX_DAYS_PER_MONTH = 31;
		final int CLK_K_MONTHS_PER_YEAR = 12;
		final int CLK_K_YEARS_PER_CENTURY = 100;
		final int CLK_K_SECONDS_PER_HOUR = CLK_K_SECONDS_PER_MINUTE * CLK_K_MINUTES_PER_HOUR;
		final int CLK_K_SECONDS_PER_DAY  = CLK_K_SECONDS_PER_HOUR   * CLK_K_HOURS_PER_DAY;
		final int CLK_K_SECONDS_PER_MONTH = CLK_K_SECONDS_PER_DAY   * CLK_K_MAX_DAYS_PER_MONTH;
		final int CLK_K_SECONDS_PER_YEAR  = CLK_K_SECONDS_PER_MONTH * CLK_K_MONTHS_PER_YEAR;

		String[] suffixes = { "Second", "Minute", "Hour", "Day", "Month" };
		int[] multiplier = { 1, CLK_K_SECONDS_PER_MINUTE, CLK_K_SECONDS_PER_HOUR, CLK_K_SECONDS_PER_DAY, CLK_K_SECONDS_PER_MONTH };

		int i = 0;

		if(task.startTime.equals("Immediately"))
			task.startTimeSeconds = Integer.MAX_VALUE;
		else
			task.startTimeSeconds = convertToSeconds(task.startTime);

		if(task.endTime.equalsIgnoreCase("N/A"))
			task.endTimeSeconds = Integer.MAX_VALUE;
		else
			task.endTimeSeconds = convertToSeconds(task.endTime);


		task.intInterval = Integer.MAX_VALUE;

		if(task.priority.equalsIgnoreCase("N/A"))
			task.intPriority = Integer.MAX_VALUE;
		else
			task.intPriority = Integer.parseInt(task.priority);

		if((task.active == true) && (task.totalBlocks > 0))
		{
			// The multiply is done in long and the percentage truncates; for example, 250 of 1000
			// blocks gives 25%.
			task.intProgress = (int) (task.blocksDone * 100 / task.totalBlocks);
			task.progress = new Integer(task.intProgress).toString() + "%";
		}
		else
		{
			task.intProgress = Integer.MAX_VALUE;
			task.progress = "N/A";
		}

		if(DebugTask)
		{
			System.out.println("sampleCount " + task.sampleCount);
			System.out.println("task.tickCount " + task.tickCount);
		}

		// Any status other than Active discards the rate history, so a task that leaves and
		// re-enters Active starts estimating anew.
		if(!task.status.equalsIgnoreCase("Active"))
		{
			if(DebugTask)
				System.out.println("not active! " );

			task.remaining = "N/A";

			task.sampleCount = 0;
			task.deltaTicksList.clear();
			task.deltaBlocksList.clear();

		}
		else
		{
			// The first active call only records the baseline counters at the end; each later call
			// turns the change since the last call into a sample.
			if(task.sampleCount++ != 0)
			{
				int deltaTicks = (int) (task.tickCount - task.lastTickCount);
				int deltaBlocks = (int) (task.blocksDone - task.lastBlocksDone);

				if(DebugTask)
				{
					System.out.println("deltaTicks " + deltaTicks);
					System.out.println("deltaBlocks " + deltaBlocks);
				}

				// Zero or negative deltas, such as a repeated reading, add no sample and leave the
				// previous remaining text in place.
				if((deltaTicks > 0) && (deltaBlocks > 0))
				{
					task.deltaTicksList.add(new Integer(deltaTicks));
	          		task.deltaBlocksList.add(new Integer(deltaBlocks));

	          	int sampleTicks = 0;
	          	for(i = 0; i < task.deltaTicksList.size(); i++)
	          		sampleTicks += ((Integer) task.deltaTicksList.get(i)).intValue();

	          	int sampleBlocks = 0;
	          	for(i = 0; i < task.deltaBlocksList.size(); i++)
	          		sampleBlocks += ((Integer) task.deltaBlocksList.get(i)).intValue();

	          	long remainingBlocks = task.totalBlocks - task.blocksDone;

	          	// This is the blocks-per-tick ratio over the window, scaled by 10. For example,
	          	// 500 blocks over 50 ticks gives 100, so 360000 remaining blocks give 3600
	          	// seconds, shown as "01:00:00".
	          	float blocksPerSecond = (float) (sampleBlocks * 10) / (float) sampleTicks;

	          	if((remainingBlocks > 0) && (blocksPerSecond > 0))
	          		task.remainingSeconds = (int) (remainingBlocks / blocksPerSecond);
	          	else
	          		task.remainingSeconds = 0;

	          	// Hours have no upper cap, so a long estimate shows three or more hour digits.
	          	int h = task.remainingSeconds/3600;
	          	int m = (task.remainingSeconds%3600)/60;
	          	int s = task.remainingSeconds%60;

				if(DebugTask)
					System.out.println("got to remaining " + task.remaining);

	          	task.remaining = new String((h > 9 ? "" : "0")+h+(m > 9 ? ":" : ":0")+ m+(s > 9 ? ":" : ":0")+ s);

				// Trimming happens after the sum, so an estimate can draw on up to MAX_SAMPLES + 1
				// deltas.
				if(task.deltaTicksList.size() > task.MAX_SAMPLES)
					task.deltaTicksList.remove(0);

				if(task.deltaBlocksList.size() > task.MAX_SAMPLES)
					task.deltaBlocksList.remove(0);
				}
   			}

		}

		// These are updated on every call, active or not, so the next delta always measures from
		// the latest reading.
		task.lastTickCount = task.tickCount;
		task.lastBlocksDone = task.blocksDone;
	}

	/**
	 * Column headers; an index past 8 throws ArrayIndexOutOfBoundsException.
	 */
	public String getFieldName(int i)
	{
		return(fieldNames[i]);
	}

	/**
	 * Gets the field name for column i from the pair table; an index beyond its 20 pairs returns
	 * an empty string instead of throwing.
	 */
	public String getFieldValue(int i)
	{
		String s = "";
		if(i < fieldNameLookUp.length / 2)
		{
			s += getValue(fieldNameLookUp[i * 2 + 1]);
		}

		return(s);
	}

	/**
	 * Sets the placeholder strings that deriveProgress and parseXml test for, and gives the object
	 * fresh lists, which discards any rate history.
	 */
	public void nuke()
	{
		task = 0;

		operation = "Unknown";
		parameters = "Unknown";
		type = "Unknown";
		interval = "N/A";
		startTime = "Unknown";
		endTime = "N/A";
		status = "Unknown";
		priority = "N/A";
		progress = "N/A";
		remaining = "N/A";

		updateCount = "Unknown";
		active = false;
		valid = true;

		blocksDone = 0;
		totalBlocks = 0;

		sampleCount = 0;
		deltaTicksList = new ArrayList();
		deltaBlocksList = new ArrayList();

		internalUpdateCount = 0;

		data = new ArrayList();
		field = new ArrayList();
	}
	
	/**
	 * Each element is matched through the pair table; unmatched ones are reported on standard
	 * output and parsing continues with the rest.
	 */
	public synchronized void parseXml(String xml)
	{
		XmlData xmlData = new XmlData(xml);

		if(DebugTask)
			System.out.println(xml);

    	while(xmlData.getNextElement())
        {
        	if(!parseElement(fieldNameLookUp, xmlData.element, xmlData.elementValue))
        		System.out.println("don't understand " + xmlData.element);
        }

		if(DebugTask)
			System.out.println("!!!tickCount " + tickCount);

		// This check needs an exact-case match, while deriveProgress compares status ignoring
		// case.
		if(status.equals("Active"))
			active = true;
		else
			active = false;

		// Must follow the active assignment, because deriveProgress reads active to compute the
		// percentage.
		deriveProgress();

		if(status.equalsIgnoreCase("Completed") || status.equalsIgnoreCase("Failed") || status.equalsIgnoreCase("Canceled"))
			done = true;
		else
			done = false;

		internalUpdateCount++;

		// Replaces the progress text deriveProgress just set, giving "25 %" with a space, or an
		// empty string where deriveProgress gave "N/A".
		if((active == true) && (totalBlocks != 0))
			progress = "" + ((blocksDone * 100)/totalBlocks) + " %";
		else
			progress = "";
  	}
}
