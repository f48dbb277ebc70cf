/**
 * Implemented by pages that take a task schedule (TaskManagerPage).
 */
public interface ScheduleTaskInterface
{
    /**
     * Hands the chosen task schedule to the implementing page.
     */
    void updateTaskSchedule(TaskSchedule taskSchedule);
}
