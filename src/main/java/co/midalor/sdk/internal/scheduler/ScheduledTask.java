package co.midalor.sdk.internal.scheduler;

/**
 * A task RaveScheduler runs on an activity start once its execution time has come.
 */
public interface ScheduledTask {

    /**
     * @return when the task is due, in milliseconds since the epoch
     */
    long getExecutionTime();

    /**
     * Runs the task.
     */
    void doTask();

    /**
     * @return the id RaveScheduler.removeTask(int) finds the task by
     */
    int getTaskId();
}
