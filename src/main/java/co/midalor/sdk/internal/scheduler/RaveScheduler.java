/*
 * Holds a list of timed tasks and, when polled, runs each task whose execution time has passed;
 * callers add tasks and remove them by object or by id, and every access to the list is guarded by
 * the instance lock.
 */
package co.midalor.sdk.internal.scheduler;

import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

public class RaveScheduler {

  private static final String TAG = RaveScheduler.class.getSimpleName();

  private List<ScheduledTask> scheduledTasksList = new ArrayList<ScheduledTask>();

  public void addTask(ScheduledTask task) {
    synchronized (this) {
      scheduledTasksList.add(task);
    }
  }


  public void checkTasksAndExecute() {
    synchronized (this) {
      for (ScheduledTask task : scheduledTasksList) {
        // Due tasks are not removed after running, so a task runs again on each later call until
        // it is removed.
        if (task.getExecutionTime() <= System.currentTimeMillis()) {
          RaveLog.i(TAG, "Executing task " + task.getClass().getSimpleName());
          task.doTask();
        }
      }
    }
  }



  public boolean removeTask(int taskId) {
    synchronized (this) {
      for (ScheduledTask task : scheduledTasksList) {
        if (task.getTaskId() == taskId) {
          // Returns right after the removal, so the loop never goes on over the changed list.
          return scheduledTasksList.remove(task);
        }
      }
      return false;
    }
  }

  public void removeTask(ScheduledTask scheduledTask) {
    synchronized (this) {
      scheduledTasksList.remove(scheduledTask);
    }
  }
}
