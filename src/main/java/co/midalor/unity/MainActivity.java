/*
 * Forwards the activity's visibility to the MidaLor SDK, calling onStart after the superclass has
 * started and onStop before the superclass stops.
 */
package co.midalor.unity;

import android.content.res.Configuration;

import co.midalor.sdk.MidaLor;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Makes the MidaLor SDK aware of the UnityPlayerActivity's life cycle.
 */
public class MainActivity extends UnityPlayerActivity {
    
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        // A configuration change is reported as a stop followed by a start, leaving the SDK
        // started after a full cycle.
        MidaLor.onStop( this );
        MidaLor.onStart( this );
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        MidaLor.onStart( this );
    }
    
    @Override
    protected void onStop() {
        MidaLor.onStop( this );
        super.onStop();
    }
    
}
