/*
 * Shows two user accounts side by side and asks whether to merge them, reporting the answer to a
 * merge decision listener. Callers set the two users and the listener before the view is built.
 * When the view is created, each side is filled from its user, and a tap on either button closes
 * the scene and then reports true for merge or false for cancel.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;

public class RaveMergeDecisionScene extends DemoSceneContext {

    public static final String SCENE_NAME = "MergeDecision";

    private static final String TAG = RaveMergeDecisionScene.class.getSimpleName();

    private RaveUser currentUser = null;
    private RaveUser otherUser = null;

    private UserProfilePictureWidget currentProfilePictureWidget = null;
    private UserProfilePictureWidget otherProfilePictureWidget = null;
    /**
     * Must be set before either button can be tapped, since both tap handlers call it with no null
     * check.
     */
    private RaveMergePolicy.RaveMergeDecisionListener mergeDecisionListener;

    public RaveMergeDecisionScene(Activity context) {
        super(context);

        addOnTapListeners();
    }

    /**
     * Each handler finishes the scene first and then gives the decision: true for merge, false for
     * cancel.
     */
    private void addOnTapListeners() {
        addOnTapListener("handleMerge", new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                mergeDecisionListener.mergeDecision(true);
            }
        });

        addOnTapListener("handleCancel", new View.OnClickListener() {
            public void onClick(View v){
                finish();
                mergeDecisionListener.mergeDecision(false);
            }
        });
    }

    @Override
    protected String getCSSResourceFileName() {
        return "MergeDecisionScene.css";
    }

    @Override
    protected String getXmlResourceFileName() {
        return "MergeDecisionScene.xml";
    }

    /**
     * Lists linked providers, treating a null or empty id as not linked. A user with both ids
     * gives "Connected: Facebook GoogleId"; with neither, just "Connected:".
     */
    private String connectedTextForUser(RaveUser user) {
        String connectedTo = "Connected:";

        if (user.getFacebookId() != null && !user.getFacebookId().isEmpty()) {
            connectedTo = connectedTo.concat(" Facebook");
        }

        if (user.getGoogleId() != null && !user.getGoogleId().isEmpty()) {
            connectedTo = connectedTo.concat(" GoogleId");
        }

        return connectedTo;
    }

    /**
     * Fills both sides from the users set beforehand; a null user leaves its side untouched, and
     * any element missing from the layout is skipped.
     */
    @Override
    public void onSceneViewCreated(final ViewGroup viewGroup) {
        Log.d(TAG, "Showing merge decision scene");

        if (null != currentUser) {
            currentProfilePictureWidget = findWidgetById("current-user-profile", UserProfilePictureWidget.class);
            if (null != currentProfilePictureWidget) {
                currentProfilePictureWidget.setUser(currentUser);
            }

            TextView currentUserDisplayNameLabel = (TextView) findViewByXMLId("current-user-displayname");
            if (null != currentUserDisplayNameLabel) {
                currentUserDisplayNameLabel.setText(currentUser.getDisplayName());
            }

            TextView currentUserEmailLabel = (TextView) findViewByXMLId("current-user-email");
            if (null != currentUserEmailLabel) {
                currentUserEmailLabel.setText(currentUser.getEmail());
            }

            TextView currentUserConnectedLabel = (TextView) findViewByXMLId("current-user-connected");
            if (null != currentUserConnectedLabel) {
                currentUserConnectedLabel.setText(connectedTextForUser(currentUser));
            }
        }

        if (null != otherUser) {
            otherProfilePictureWidget = findWidgetById("other-user-profile", UserProfilePictureWidget.class);
            if (null != otherProfilePictureWidget) {
                otherProfilePictureWidget.setUser(otherUser);
            }

            TextView otherUserDisplayNameLabel = (TextView) findViewByXMLId("other-user-displayname");
            if (null != otherUserDisplayNameLabel) {
                otherUserDisplayNameLabel.setText(otherUser.getDisplayName());
            }

            TextView otherUserEmailLabel = (TextView) findViewByXMLId("other-user-email");
            if (null != otherUserEmailLabel) {
                otherUserEmailLabel.setText(otherUser.getEmail());
            }

            TextView otherUserConnectedLabel = (TextView) findViewByXMLId("other-user-connected");
            if (null != otherUserConnectedLabel) {
                otherUserConnectedLabel.setText(connectedTextForUser(otherUser));
            }
        }
    }

    public void setMergeDecisionListener(RaveMergePolicy.RaveMergeDecisionListener listener) {
        mergeDecisionListener = listener;
    }

    /**
     * Read only when the view is created, so it has to be set before the scene is shown.
     */
    public void setCurrentUser(RaveUser user) {
        currentUser = user;
    }

    public void setOtherUser(RaveUser user) {
        otherUser = user;
    }

}
