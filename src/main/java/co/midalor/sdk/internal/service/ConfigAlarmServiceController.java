/*
 * A process-wide singleton that periodically asks the config manager to fetch config bundle
 * metadata on a one-thread scheduled executor and reports each outcome as a local broadcast.
 * Callers must call initService first, which supplies the mediator, config manager and broadcast
 * manager, then startAlarmService; stopAlarmService shuts the executor down. Each run posts a done
 * broadcast on success or a fail broadcast carrying an error message and code, and start and stop
 * post their own start and stop broadcasts.
 */
package co.midalor.sdk.internal.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveConfigManager;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.util.logger.RaveLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConfigAlarmServiceController {
    private static final String TAG = ConfigAlarmServiceController.class.getSimpleName();
          
    public static final String CONFIG_ALARM_SERVICE_SYNC_START = "CONFIG_ALARM_SERVICE_SYNC_START";
    public static final String CONFIG_ALARM_SERVICE_SYNC_DONE = "CONFIG_ALARM_SERVICE_SYNC_DONE";
    public static final String CONFIG_ALARM_SERVICE_SYNC_FAIL = "CONFIG_ALARM_SERVICE_SYNC_FAIL";
    public static final String CONFIG_ALARM_SERVICE_SYNC_STOP = "CONFIG_ALARM_SERVICE_SYNC_STOP";
    public static final String CONFIG_ALARM_SERVICE_SYNC_RESULT = "CONFIG_ALARM_SERVICE_SYNC_RESULT";

    public static final String CONFIG_ALARM_SERVICE_ERROR_MESSAGE = "CONFIG_ALARM_SERVICE_ERROR_MESSAGE";
    public static final String CONFIG_ALARM_SERVICE_ERROR_CODE = "CONFIG_ALARM_SERVICE_ERROR_CODE";
    public static final String CONFIG_ALARM_CONFIG_UPDATE_ACTION = "CONFIG_ALARM_CONFIG_UPDATE_ACTION";
    public static final String CONFIG_ALARM_APP_UPDATE_ACTION = "CONFIG_ALARM_APP_UPDATE_ACTION";
    /**
     * Error code put in fail broadcasts when the fetch call itself throws, as opposed to a
     * RaveException reported with its own code.
     */
    public static final int DEF_ERROR_CODE = 0;
    

    private RaveSessionMediator mMediator;
    private RaveConfigManager mConfigManager;
    private static ConfigAlarmServiceController instance;
    
    /**
     * Created once with the singleton and never replaced, so after stopAlarmService shuts it down
     * a later start cannot schedule on it and scheduleAtFixedRate rejects the task.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private  LocalBroadcastManager mLocalBroadcastManager;
          
    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls get the same
     * object.
     */
    public static synchronized ConfigAlarmServiceController getInstance(){
      if(instance == null){
        instance = new ConfigAlarmServiceController();
      }
      
      return instance;
    }
  
    
    /**
     * Must run before startAlarmService, which checks only mMediator but then also uses the config
     * manager and the broadcast manager.
     */
    public void initService(Context context, RaveSessionMediator mediator, RaveConfigManager configManager){
        mMediator = mediator;
        mConfigManager = configManager;
        mLocalBroadcastManager =  LocalBroadcastManager.getInstance(context);       
                
        
    }

    public void startAlarmService(Context context) throws Exception{
        RaveLog.i(TAG, "startAlarmService at " + System.currentTimeMillis());
        // Stops a start that comes before initService.
        if (mMediator == null) {
          throw new Exception("ConfigAlarmServiceController not initialized");          
        }
      
          
                
        RaveLog.i(TAG, "startAlarmService at " + System.currentTimeMillis());        
             
        SchedulerTask task =  new SchedulerTask();
       
        // Initial delay 0 runs the first fetch at once, then every RaveConfigUpdateInterval
        // seconds, e.g. a setting of 300 gives fetches at 0 s, 300 s and 600 s; a zero or negative
        // interval makes scheduleAtFixedRate throw IllegalArgumentException. Calling start twice
        // puts a second periodic task on the same thread.
        scheduler.scheduleAtFixedRate(task, 0, RaveSettings.getAsInteger("RaveConfigUpdateInterval"), TimeUnit.SECONDS);                        
        RaveLog.i(TAG, "update interval:"+RaveSettings.get("RaveConfigUpdateInterval")); 
        // The start broadcast goes out only after scheduling has succeeded.
        mLocalBroadcastManager.sendBroadcast(new Intent(CONFIG_ALARM_SERVICE_SYNC_START));

    }

    public void stopAlarmService(Context context)  throws Exception{
        RaveLog.i(TAG, "stopAlarmService at " + System.currentTimeMillis());        
        if(scheduler == null || scheduler.isShutdown()){
          throw new Exception("Service is alredy terminated");
        }
        // shutdown cancels future periodic runs by default but lets a run already in progress
        // finish.
        scheduler.shutdown();
        mLocalBroadcastManager.sendBroadcast(new Intent(CONFIG_ALARM_SERVICE_SYNC_STOP));
    }

    
    

    /**
     * Task executed by alarm service periodically to fetch the config bundle metadata
     * Posts local broadcast with update status
     */
    private class SchedulerTask implements Runnable {

      
      
      private IOperationManager.IOperationCallback mOperationCallbackListener = new IOperationManager.IOperationCallback() {
        @Override
        public void error(int errorCode, String errorDesc) {
         
        }
        
        @Override
        public void publishResult(int resultCode, Object resultObj) {
           
        }
      };
      
        private void postError(Exception ex){
          
          // Builds the message from the class name and the message, e.g. an IllegalStateException
          // with message "timeout" yields "IllegalStateException:timeout".
          String errorString = ex.getClass().getSimpleName()+":"+ ex.getMessage();
          
          Intent intent = new Intent(CONFIG_ALARM_SERVICE_SYNC_FAIL);                                                                                                 
          intent.putExtra(CONFIG_ALARM_SERVICE_ERROR_MESSAGE, errorString);
          intent.putExtra(CONFIG_ALARM_SERVICE_ERROR_CODE, DEF_ERROR_CODE);
          mLocalBroadcastManager.sendBroadcast(intent);          
        
        }
        /**
         * Used for failures the config manager reports through the completion listener, keeping
         * their own error code.
         */
        private void postError(int errorCode,  String error){
          
        
          Intent intent = new Intent(CONFIG_ALARM_SERVICE_SYNC_FAIL);
                                                                                                    
          intent.putExtra(CONFIG_ALARM_SERVICE_ERROR_MESSAGE, error);
          intent.putExtra(CONFIG_ALARM_SERVICE_ERROR_CODE, errorCode);
          mLocalBroadcastManager.sendBroadcast(intent);          
        
        }
      
        @Override
        public void run() {
            RaveLog.i(TAG, "run at " + System.currentTimeMillis());
            // Catching here keeps the periodic schedule alive, since a run that throws makes the
            // scheduled executor suppress all later runs of that task. Only exceptions thrown
            // synchronously by the fetch call land here; failures reported later arrive through
            // onComplete.
            try {
              mConfigManager.fetchConfigBundleMetadata(new RaveCompletionListener(){

                @Override
                public void onComplete(RaveException problem) {
                        // A null problem means the fetch succeeded.
                        if(problem  != null){
                          RaveLog.i(TAG, "error code:"+problem.getErrorCode() +" message:"+problem.getMessage());
                          postError(problem.getErrorCode(), problem.getMessage());
                          
                        }else{
                          
                          Intent intent = new Intent(CONFIG_ALARM_SERVICE_SYNC_DONE);                                                                                                 
                         
                          mLocalBroadcastManager.sendBroadcast(intent);
                        }                       
                        
                }});                           
                                

            } catch (Exception ex) {
                RaveLog.e(TAG, null, ex);
                postError(ex);                
                
            }                   
        }
        
 
    }


}
