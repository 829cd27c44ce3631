/*
 * Keeps a queue of PendingActionsSendingTask instances and runs them one at a time. Each start
 * command queues a new task unless the SDK is not initialized or is in offline mode. Each task's
 * finish callback polls the next task. The service stops itself once no task is running and the
 * queue is empty.
 */
package co.midalor.sdk.internal.net.action.v2.pending;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveSystemManager;

import java.util.LinkedList;
import java.util.Queue;

public class PendingActionsSendingService extends Service implements PendingActionSendingStateListener {
	
	private AsyncTask<Void, Void, Void> currentTask;
	
	final Queue<AsyncTask<Void, Void, Void>> tasksQueue = new LinkedList<AsyncTask<Void, Void, Void>>();
	
	private void startNextTasksExecution(){
		synchronized (tasksQueue) {
			currentTask = tasksQueue.poll();
		}
		if (canStopSelf()){
			stopSelf();
		} else {
			currentTask.execute();
		}
	}
	
	private void startPendingOperationsSendingTask() {
		synchronized (tasksQueue) {
			tasksQueue.add(new PendingActionsSendingTask(this));
		}
		// Execution begins here only when nothing is running; otherwise the new task waits in the
		// queue until the current task reports it has finished through
		// onFinishPendingActionsSendOperation.
		if (currentTask==null){
			startNextTasksExecution();
		}
	}
	
	private boolean canStopSelf(){
		return currentTask==null&&tasksQueue.isEmpty();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onFinishPendingActionsSendOperation() {
		startNextTasksExecution();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!RaveSystemManager.isInitializedInternal()||MidaLor.isOfflineMode()) {
			if (canStopSelf()){
				stopSelf();
			}
		} else {
			startPendingOperationsSendingTask();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
