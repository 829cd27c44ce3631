/*
 * Static entry points called from Unity that post their work to the UI thread of
 * UnityPlayer.currentActivity, so each call returns before the work runs. Every outcome goes back
 * through MidaLorStatics.UnityCompletionCallback together with the Unity class name, method name
 * and purchaseId the caller passed in. Each listener passes only its RaveException to Unity; its
 * other values are dropped. Initialization runs the SDK pre-init before the scene pack is set up.
 */
package co.midalor.unity;

import android.app.Activity;

import co.midalor.demoscenepack.RaveDemoScenePack;
import co.midalor.demoscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.demoscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.ui.scenes.AccountInfoSceneListener;
import co.midalor.sdk.ui.scenes.LoginSceneListener;

import com.unity3d.player.UnityPlayer;

/**
 * Demo calls that bridge Unity to the Rave demo scene pack and report results through Unity callbacks.
 */
public class RaveDemoStatics {
    
    /**
     * Pre-init runs synchronously on the calling thread; if it throws, that error is reported at
     * once and the scene pack is never initialized. Otherwise initialization is posted to the UI
     * thread and its completion error is forwarded.
     */
    public static void RaveDemoInitialize( String unityCallbackClassName, String unityCallbackMethodName, String purchaseId ) {
        try {
           MidaLorStatics.MidaLorPreInit();
        }
        catch ( RaveException e ) {
            MidaLorStatics.UnityCompletionCallback(unityCallbackClassName, unityCallbackMethodName, purchaseId, e);
            return;
        }
        
        // The scene pack receives the application context rather than the activity itself.
        UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                RaveDemoScenePack.initializeScenePack( UnityPlayer.currentActivity.getApplicationContext(), new RaveCompletionListener() {
                    @Override
                    public void onComplete( RaveException error ) {
                        MidaLorStatics.UnityCompletionCallback(unityCallbackClassName, unityCallbackMethodName, purchaseId, error );
                    }
                } );
                
            }
        } );
    }
    
    public static void RaveDemoShowAccountInfoScene( String unityCallbackClassName, String unityCallbackMethodName, String purchaseId ) {
        // The activity is read once and reused inside the Runnable, so the scene is built on the
        // same activity whose UI thread runs it.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                RaveAccountInfoScene accountInfoScene = new RaveAccountInfoScene( activity );
                accountInfoScene.setListener(new AccountInfoSceneListener() {
                    @Override
                    public void onSceneComplete( boolean didLoad, boolean wasUserInteractionCompleted, RaveException error ) {
                        MidaLorStatics.UnityCompletionCallback( unityCallbackClassName, unityCallbackMethodName, purchaseId, error );
                    }
                });
                accountInfoScene.show();
            }
        } );
    }
    
    public static void RaveDemoShowLoginScene( String unityCallbackClassName, String unityCallbackMethodName, String purchaseId ) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                RaveLoginScene loginScene = new RaveLoginScene( activity );
                loginScene.setListener(new LoginSceneListener() {
                    @Override
                    public void onSceneComplete( boolean didLoad, boolean wasUserInteractionCompleted, String accountId, boolean logonCompleted, RaveException error ) {
                        MidaLorStatics.UnityCompletionCallback( unityCallbackClassName, unityCallbackMethodName, purchaseId, error );
                    }
                });
                loginScene.show();
            }
        } );
    }

    /**
     * The cross-app login check also runs on the UI thread, and this method returns before it
     * starts.
     */
    public static void MidaLorCheckCrossAppLogin( final String unityCallbackClassName, final String unityCallbackMethodName, final String purchaseId ) {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // The listener is built by MidaLorStatics.CompletionCallback from the same
                // three callback arguments.
                RaveDemoScenePack.checkCrossAppLogin( MidaLorStatics.CompletionCallback( unityCallbackClassName, unityCallbackMethodName, purchaseId ) );
            }
        } );
    }
    
}
