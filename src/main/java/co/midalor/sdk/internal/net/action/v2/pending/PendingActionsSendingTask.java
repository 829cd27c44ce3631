/*
 * Background task that sends every stored pending action still marked unsent through the
 * ManagersController and marks each one as sent as it goes. Afterwards it clears the whole table
 * if no unsent rows remain. It then tells the owning service it has finished, so the next queued
 * task can start.
 */
package co.midalor.sdk.internal.net.action.v2.pending;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.dao.PendingAction;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.controllers.ManagersController;
import co.midalor.sdk.internal.util.BundleUtils;

import java.util.List;

class PendingActionsSendingTask extends AsyncTask<Void, Void, Void> {
	
	private final static int DEFAULT_ACTION_TIMEOUT = 0;
	
	private final Service service;
	
	public PendingActionsSendingTask(Service service){
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
        RaveSessionMediator sessionMediator = MidaLor.getManager().getMediator();
        PendingActionDao pendingActionDao = sessionMediator.getDaoSession().getPendingActionDao();
        List<PendingAction> pendingActions = getUnsentPendingActions(pendingActionDao);
        ManagersController managersController = sessionMediator.getManagerController();
        for (PendingAction pendingAction : pendingActions) {
        	Intent intent = new Intent();
        	// Each stored action holds a serialized Bundle, and its extras are restored onto a
        	// fresh Intent before sending.
        	intent.putExtras(BundleUtils.deserializeBundle(pendingAction.getAction()));
        	managersController.sendAction(-1, intent,DEFAULT_ACTION_TIMEOUT);
        	// Each row is marked and updated right after its own send, so a run that stops partway
        	// leaves only the rows it did not reach marked unsent.
        	pendingAction.setSent(true);
        	pendingActionDao.update(pendingAction);
		}
        removeAllPendingActionsIfEverythingSent(pendingActionDao);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (service instanceof PendingActionSendingStateListener){
			((PendingActionSendingStateListener)service).onFinishPendingActionsSendOperation();
		}
	}
	
	private static void removeAllPendingActionsIfEverythingSent(PendingActionDao pendingActionDao){
		synchronized (pendingActionDao) {
	        // The unsent rows are queried again under a lock on the DAO to catch actions added
	        // while the loop ran; deleteAll runs only when none are found, so new rows are not
	        // wiped.
	        if (getUnsentPendingActions(pendingActionDao).size()>0){
	        	//not sent operation was added for list
	        	return;
	        }
	        pendingActionDao.deleteAll();
		}
	}
	
	private static List<PendingAction> getUnsentPendingActions(PendingActionDao pendingActionDao){
        return pendingActionDao.queryBuilder().where(PendingActionDao.Properties.Sent.eq(false)).list();
	}

}
