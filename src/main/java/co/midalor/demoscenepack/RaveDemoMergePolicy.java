/*
 * Answers the SDK's user-merge question by showing a RaveMergeDecisionScene on the current
 * activity with the other and current users. It passes the decision listener to that scene instead
 * of deciding here.
 */
package co.midalor.demoscenepack;

import android.util.Log;

import co.midalor.demoscenepack.ui.scene.impl.RaveMergeDecisionScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;

public class RaveDemoMergePolicy implements RaveMergePolicy {

	@Override
	public void makeUserMergeDecision(RaveMergeUser otherUser, RaveMergeDecisionListener listener) {
		Log.d("RaveDemoMergePolicy", "Something is happening!");
		RaveMergeDecisionScene scene = new RaveMergeDecisionScene(MidaLor.getManager().getCurrentActivity());
		scene.setOtherUser(otherUser);
		scene.setCurrentUser(MidaLor.getCurrentUser());
		scene.setMergeDecisionListener(listener);
		scene.show();
	}
}
