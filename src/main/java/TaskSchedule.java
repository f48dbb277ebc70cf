/**
 * Holds schedule settings for a task plus flags for which of them may be edited; the defaults are
 * an immediate one-time run at priority 100 with a "1 Week" repeat interval.
 */
class TaskSchedule
{
	boolean editStartTime;
	boolean editPriority;
	boolean editRepeatInterval;
	boolean editPerformTask;
	boolean startImmediately;
	boolean performOnce;
	ScheduleTime startTime;
	int priority;
	String repeatInterval;

	public TaskSchedule()
	{
		editStartTime = true;
		editPriority = true;
		editRepeatInterval = false;
		editPerformTask = true;

		startImmediately = true;
		performOnce = true;
		priority = 100;

		startTime = new ScheduleTime();
		repeatInterval = "1 Week";
	}
}
