/*
 * Wraps a Gregorian calendar so fields read and write in display form: months 1 to 12, hours 1 to
 * 12 with a separate AM/PM, and two-digit years offset by 2000. getField and setField translate in
 * both directions, setTime parses a text timestamp through setField, and both toString forms print
 * through getStringField, which pads day, year, minute and second to two digits.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class ScheduleTime extends GregorianCalendar
{
  public ScheduleTime(long dateInSeconds)
	{
  	Date date = new Date(dateInSeconds);
  	setTime(date);
	}

  public ScheduleTime() 
	{
		super();
	}
	
  public int getField(int field)
	{
  	// Translates from Calendar's stored form: a stored MONTH of 0 returns 1, an HOUR of 0 returns
  	// 12, and YEAR keeps only its last two digits.
  	int value = super.get(field);
  	
  	//translate the month back to a value between 1 and 12
  	if (field == Calendar.MONTH)
  		value++;
  	
  	//transalte 0 to 12 for hours
  	if (field == Calendar.HOUR && value == 0)
    	value = 12;
    	
    //translate year to a two digit value
  	if (field == Calendar.YEAR)
    	value = value % 100;
    	
    return value;
	}
	
	private String getStringField(int field)
	{
  	int value = getField(field);
  	String stringValue;
  	
  	// AM_PM becomes text, and the padded fields turn 5 into "05", while month and hour stay
  	// unpadded.
  	if (field == Calendar.AM_PM)
  	{
    	if (value == Calendar.AM)
      	stringValue = "AM";
    	else 
      	stringValue = "PM";
  	}
  	else if ((field == Calendar.DAY_OF_MONTH ||
            field == Calendar.YEAR ||
            field == Calendar.MINUTE ||
            field == Calendar.SECOND) && value < 10)
    	stringValue = "0" + Integer.toString(value);
  	else
    	stringValue = Integer.toString(value);
    	
    return stringValue;
	}	

  /**
   * Reverses getField: month 1 is stored as 0, hour 12 as 0, and year n as n + 2000.
   */
  public void setField(int field, int value)
	{
  	//transalte month to a value between 0 to 11
  	if (field == Calendar.MONTH)
    	value--;
    	
  	//translate 12 to 0 for hours
  	if (field == Calendar.HOUR && value == 12)
    	value = 0;
    	
  	//translate two digit year to four digit year
  	if (field == Calendar.YEAR)
    	value += 2000;
    	
    super.set(field, value);	
	}
	
  //Set the time based on a string in the format:
  //  06/24/98 11:00:16 AM
  public void setTime(String value)
	{
  	int startingIndex = 0;
  	int endingIndex = 0;
  		
  	// Each field is the text between consecutive delimiters; a missing delimiter makes indexOf
  	// return -1 so substring or parseInt throws, which is logged, and fields already set stay in
  	// place.
  	try {
    	endingIndex = value.indexOf("/");
    	setField(Calendar.MONTH, Integer.parseInt(value.substring(startingIndex, endingIndex)));
    	
    	startingIndex = endingIndex + 1;
    	endingIndex = value.indexOf("/", startingIndex);
    	setField(Calendar.DAY_OF_MONTH, Integer.parseInt(value.substring(startingIndex, endingIndex)));
    	
    	startingIndex = endingIndex + 1;
    	endingIndex = value.indexOf(" ", startingIndex);
    	setField(Calendar.YEAR, Integer.parseInt(value.substring(startingIndex, endingIndex)));
    	
    	startingIndex = endingIndex + 1;
    	endingIndex = value.indexOf(":", startingIndex);
    	setField(Calendar.HOUR, Integer.parseInt(value.substring(startingIndex, endingIndex)));
    	
    	startingIndex = endingIndex + 1;
    	endingIndex = value.indexOf(":", startingIndex);
    	setField(Calendar.MINUTE, Integer.parseInt(value.substring(startingIndex, endingIndex)));
    	
    	startingIndex = endingIndex + 1;
    	endingIndex = value.indexOf(" ", startingIndex);
    	setField(Calendar.SECOND, Integer.parseInt(value.substring(startingIndex, endingIndex)));
    	
    	startingIndex = endingIndex + 1;
    	// Only a trailing "PM" is checked; any other ending is taken as AM.
    	if (value.endsWith("PM"))
      	setField(Calendar.AM_PM, Calendar.PM);
    	else 
      	setField(Calendar.AM_PM, Calendar.AM);
    }
  	catch(Exception exception) 
  	{
  		ErrorLog.put(exception, "");
    }
	}
	
	/**
	 * Ignores its argument and returns the same text as toString().
	 */
	public String toString(int dummy)
	{
  	return 	getStringField(Calendar.MONTH) + "/" +
    				getStringField(Calendar.DAY_OF_MONTH) + "/" +
    				getStringField(Calendar.YEAR) + " " +
    				getStringField(Calendar.HOUR) + ":" +
    				getStringField(Calendar.MINUTE) + ":" +
    				getStringField(Calendar.SECOND) + " " +
    				getStringField(Calendar.AM_PM);
    						
	}
	
	public String toString()
	{
  	return 	getStringField(Calendar.MONTH) + "/" +
    				getStringField(Calendar.DAY_OF_MONTH) + "/" +
    				getStringField(Calendar.YEAR) + " " +
    				getStringField(Calendar.HOUR) + ":" +
    				getStringField(Calendar.MINUTE) + ":" +
    				getStringField(Calendar.SECOND) + " " +
    				getStringField(Calendar.AM_PM);
	}	
}
