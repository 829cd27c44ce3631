/*
 * Shows the signed-in user's account screen: the layout is built only in landscape, from one of
 * two XML files chosen by whether Google Play services classes can be loaded, then styled with
 * CSS. Views and widgets are found by XML id in onSceneViewCreated, and the name labels and
 * profile picture are filled from the cached user on start and refreshed from the server on
 * resume. A picked profile picture is uploaded and then the remote profile is updated. Facebook,
 * Google and Phonebook connect widgets are keyed by plugin name in two maps, and a shared click
 * group gates their toggles. Scene completion is reported to the listener at most once per view
 * creation, either when the user signs out or when the scene is destroyed.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.demoscenepack.ui.scene.DemoDialogScene;
import co.midalor.demoscenepack.ui.scene.DemoSceneContext;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.ui.RaveClickGroup;
import co.midalor.sdk.ui.RaveConnectController;
import co.midalor.sdk.ui.scenes.AccountInfoSceneListener;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class RaveAccountInfoScene extends DemoSceneContext {

    /**
     * Used in the error log written when the listener's onSceneComplete callback throws.
     */
    public static final String                 SCENE_NAME   = "AccountInfo";
    private static final String                TAG          = RaveAccountInfoScene.class.getSimpleName();
    private AccountInfoSceneListener           accountInfoListener;
    private boolean                            isDebugMode  = MidaLor.isDebugMode();
    protected boolean                          dismissProgress;
    private View                               signInView;
    private View                               userInfoView;
    protected TextView                         userNameView;
    private TextView                           myDisplayNameView;
    private Switch                             switchDebugModeView;
    /**
     * Set by callbackSceneComplete and cleared at the end of onSceneViewCreated; onDestroy reports
     * a completion with userTriggeredBack false only when nothing has reported one since the views
     * were created.
     */
    private boolean                            callbackDone = false;
    /**
     * Root for the picture and plus-button lookups in setProfilePicture and setPlusVisibility;
     * onSceneViewCreated points it at the info view.
     */
    private View                               activeInfoView;
    private EditProfilePictureWidget           profilePictureWidget;
    /**
     * Passed to every configured connect widget and enabled on each landscape resume;
     * getPluginToggleListener ignores taps while it is disabled.
     */
    private RaveClickGroup                     clickGroup   = new RaveClickGroup();
    private HashMap<String, RaveConnectWidget>    connectWidgets = new HashMap<String, RaveConnectWidget>();
    /**
     * The constructor fills the controller map for all three plugin names before any widget is
     * configured, so configureConnectWidget always finds a controller to pass to init. The widget
     * map only gets entries for widgets found in the layout.
     */
    private HashMap<String, RaveConnectController> connectControllers = new HashMap<String, RaveConnectController>();


    /**
     * In portrait nothing is loaded, which leaves every view field null. XML is loaded before CSS
     * because the styles apply to the views the XML adds to containerView.
     */
    @Override
    protected void onSetupContentView(ViewGroup containerView) {
        if (!isLandscape()) {
            return;
        }
        loadSceneXML(getXmlResourceFileName(), containerView);
        applyCSS(getCSSResourceFileName(), containerView);
    }

    /**
     * Probes for a Google Play services class with Class.forName; either a missing class or a
     * failed class definition counts as absent. For example, an app without that library gets
     * "AccountInfoSceneNoGoogle.xml".
     */
    protected String getXmlResourceFileName() {
        // Attempt to load google classes
        boolean includesGooglePlay = false;
        try {
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            // Class now loaded
            includesGooglePlay = true;
        }
        catch (NoClassDefFoundError exception) {}
        catch (ClassNotFoundException exception) {}
        if (!includesGooglePlay) {
            return "AccountInfoSceneNoGoogle.xml";
        } else {
            return "AccountInfoScene.xml";
        }
    }

    protected String getCSSResourceFileName() {
        return "AccountInfoScene.css";
    }



    /**
     * Labels are first filled from cached user data, then updateUserInfo asks the server for fresh
     * data. Enabling the click group last lets connect toggles respond only once the screen is
     * refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLandscape()) {
            return;
        }
        updateLabels();
        updateUserInfo();
        clickGroup.enable();
    }



    @Override
    public void onStart() {
        super.onStart();
        fillInDataFromCache(); // initialize content from cached data
    }

    /**
     * userNameView is still null before the views are created, or in portrait, so nothing is set
     * then. This cached fill shows the real name, while updateLabels later shows the username. The
     * display-name view is assumed present whenever the user-name view is, since both are assigned
     * together.
     */
    protected void fillInDataFromCache() {
        RaveUser u = MidaLor.getCurrentUser();
        if (u != null && userNameView != null) {
            userNameView.setText(u.getRealName());
            myDisplayNameView.setText(u.getDisplayName());
        }

        setProfilePicture();
    }

    public void setListener(AccountInfoSceneListener accountInfoListener) {
        this.accountInfoListener = accountInfoListener;
    }

    public void onStop() {
        super.onStop();

    }

    /**
     * If the user never triggered completion, the listener still hears about it here with
     * userTriggeredBack false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!callbackDone) {
            callbackSceneComplete(false);
        }
    }

    @Override
    public void onSceneViewCreated(ViewGroup containerView) {
        RaveLog.d(TAG, "onSceneViewCreated");
        if (!isLandscape()) {
            return;
        }

        userNameView = (TextView) findViewByXMLId("user-name-label");
        myDisplayNameView = (TextView) findViewByXMLId("display-name-label");
        signInView = findViewByXMLId("sign-in-view");
        userInfoView = findViewByXMLId("info-view");
        // Only the info view is ever made active; the sign-in view is looked up but not used in
        // the code shown.
        activeInfoView = userInfoView;

        View forceDisconnectSwitch = findViewByXMLId("force-disconnect-switch");
        // Switch exists only from API 14. The instanceof check also skips a missing view or a view
        // of another type.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && forceDisconnectSwitch instanceof Switch) {
            switchDebugModeView = (Switch) forceDisconnectSwitch;
        }

        profilePictureWidget = findWidgetById("profile-picture-widget", EditProfilePictureWidget.class);
        if (profilePictureWidget != null) { // Widget was found. Set it up.
            if (profilePictureWidget != null) {
                profilePictureWidget.setSceneContext(this);
                // Errors from the widget get a dedicated dialog when there is no network, show the
                // exception's messages otherwise, and are ignored when null.
                profilePictureWidget.setListener(new EditProfilePictureWidget.ProfilePictureListener() {

                    @Override
                    public void onError(RaveException error) {
                        if (error instanceof RaveNoNetworkException){
                            showNoConnectionDialog();
                        } else if (error != null) {
                            showErrorAlertDialog(error.getMessages());
                        }
                    }

                    @Override
                    public void profilePictureSelected(String localURL) {
                        // At this point we have the image stored locally and we want to upload the file to the server.
                        MidaLor.getProgress().show("Uploading picture...", null);
                        profilePictureWidget.uploadPhoto(localURL, new RaveCompletionListener() {

                            @Override
                            public void onComplete(RaveException error) {
                                MidaLor.getProgress().dismiss();
                                if (error != null){
                                    if (error instanceof RaveNoNetworkException){
                                        showNoConnectionDialog();
                                    } else {
                                        showErrorAlertDialog(error.getLocalizedMessage());
                                    }
                                    return;
                                }

                                MidaLor.getProgress().show("Updating profile", null);
                                // update remote profile with uploaded image
                                MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {

                                    @Override
                                    public void onComplete(RaveException error) {
                                        MidaLor.getProgress().dismiss();
                                        // On success setProfilePicture reads the picture URL from
                                        // the refreshed current user, so the new picture appears.
                                        if (error == null) {
                                            setProfilePicture();
                                        } else if (error instanceof RaveNoNetworkException){
                                            showNoConnectionDialog();
                                        } else {
                                            showErrorAlertDialog(error.getLocalizedMessage());
                                        }
                                    }
                                });
                            }});
                    }
                });
            }
        }

        // These plugin names must match the keys in connectControllers and the names passed to
        // getPluginToggleListener in addOnTapListeners.
        configureConnectWidget("Facebook", "facebook-connect-widget");
        configureConnectWidget("Google", "google-connect-widget");
        configureConnectWidget("Phonebook", "phonebook-connect-widget");

        // Hide the GameCenter section
        View gameCenterRoot = findViewByXMLId("game-center-root");
        if (gameCenterRoot != null) {
            gameCenterRoot.setVisibility(View.GONE);
        }
        
        // Runs after the widgets are configured; it rearranges layout params and removes a view
        // from the bottom container.
        removeIOsSpecificView();

        // reset
        callbackDone = false;
    }
    
    /**
     * The bottom view's height becomes wrap-content even if the later lookups fail. The sign-out
     * container is anchored below the common social networks section with no top margin, and only
     * then is the iOS view removed, so the sign-out button stays in place after the removal.
     */
    private void removeIOsSpecificView(){
        View bottomViewFound = findViewByXMLId("bottom-view");
        if (!(bottomViewFound instanceof ViewGroup)){
            return;
        }
        ViewGroup bottomView = (ViewGroup) bottomViewFound;
        
        ViewGroup.LayoutParams bottomViewLayoutParams =  bottomView.getLayoutParams();
        if (bottomViewLayoutParams != null){
            bottomViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        
        View commonSocialNetworksLayout = findViewByXMLId("common-social-networks");
        View iOSSpecificView = findViewByXMLId("ios-specific-view");
        View signOutButtonContainer = findViewByXMLId("sign-out-button-container");
        if ((commonSocialNetworksLayout == null) || (iOSSpecificView == null) || (signOutButtonContainer == null))
            return;

        ViewGroup.LayoutParams signOutButtonLayout = signOutButtonContainer.getLayoutParams();
        if (signOutButtonLayout instanceof PCustomLayout.LayoutParams) {
            PCustomLayout.LayoutParams signOutLayoutParams = (PCustomLayout.LayoutParams) signOutButtonLayout;
            signOutLayoutParams.addRule(RelativeLayout.BELOW, commonSocialNetworksLayout.getId());
            signOutLayoutParams.topMargin = 0;
        }
        
        bottomView.removeView(iOSSpecificView);
    }

	/**
	 * Runs after a successful user refresh: it hides the spinner, redraws labels and picture, and
	 * dismisses any global progress dialog.
	 */
	private void onNewMe() {
        showBusy(false);
        updateLabels();
        MidaLor.getProgress().dismiss();
    }

    /**
     * The flag is set before the listener is called. Anything the listener throws is logged and
     * swallowed so it cannot break the scene's own teardown or sign-out path. The second and third
     * arguments are always false and null here.
     */
    protected void callbackSceneComplete(final boolean userTriggeredBack){
        AccountInfoSceneListener debugHandler = accountInfoListener;
        callbackDone = true;
        if(debugHandler != null){
            try{
            	debugHandler.onSceneComplete(userTriggeredBack, false, null);
            }catch(Throwable exc){
                RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of " + accountInfoListener.getClass().getName() + " listening to " + SCENE_NAME, exc);
            }
        }
    }

    /**
     * Labels are redrawn at once from cached data and again after the server refresh succeeds; a
     * failed refresh is ignored and the cached text is kept.
     */
    protected void refreshControls(){
        updateLabels();
        MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                if(error == null){
                    updateLabels();
                }
            }
        });
    }

    /**
     * One button toggles the session: a logged-in user is logged out, otherwise a guest login
     * starts. Completion is reported and the scene finished right away, without waiting for either
     * async call, so their callbacks may run after the scene has finished.
     */
    protected View.OnClickListener getLogoutListener(){

        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if(MidaLor.isLoggedIn()){
                    MidaLor.logOut(new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException error) {
                            if(error != null){
                                // The toast uses the tapped view's context rather than the
                                // scene's.
                                Toast.makeText(v.getContext(), getLocalizedString("Error logging out"), Toast.LENGTH_SHORT).show();
                            }else{
                                updateUserInfo();
                            }
                        }
                    });
                }else{

                    MidaLor.loginAsGuest(new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException error) {
                            if(error != null){
                                Toast.makeText(v.getContext(), getLocalizedString("Error logging in as guest"), Toast.LENGTH_SHORT).show();
                            }else{
                                updateUserInfo();
                            }
                        }
                    });
                }
                // Complete and close the scene
                callbackSceneComplete(true);
                finish();

            }
        };
    }
    
    /**
     * The spinner appears only when the scene is still open, the user is not a known guest, and
     * the network is available. A refresh is always requested while logged in, and refreshControls
     * requests another one when the network is up. Logged-out users only get updateLabels, which
     * changes nothing then.
     */
    protected void updateUserInfo(){
        if(MidaLor.isLoggedIn()){

            if(!isFinished() && (MidaLor.getCurrentUser() == null || !MidaLor.getCurrentUser().isGuest())){
                if(MidaLor.isNetworkAvailable()){
                    showBusy(true);
                }
            }

            MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {

                @Override
                public void onComplete(RaveException error) {
                    // A failed refresh only hides the spinner; the labels keep their cached
                    // values.
                    if(error != null){
                        RaveLog.e(TAG, "Error - "+error.getMessage(), error);
                        showBusy(false);
                    }else{
                        onNewMe();
                    }
                }
            });
            if(MidaLor.isNetworkAvailable()){
                refreshControls();
            }
        }else{
            updateLabels();
        }
    }


    /**
     * Guests get blank name labels; other users get their username and display name. When logged
     * out the labels keep whatever text they had. The name views must already exist, which holds
     * only after landscape view creation.
     */
    public void updateLabels() {
        if (MidaLor.isLoggedIn()) {
            if (MidaLor.getCurrentUser() != null) {
                if(MidaLor.getCurrentUser().isGuest()){
                    userNameView.setText("");
                    myDisplayNameView.setText("");
                }else{
                    userNameView.setText(MidaLor.getCurrentUser().getUsername());
                    myDisplayNameView.setText(MidaLor.getCurrentUser().getDisplayName());
                }
            }
            setProfilePicture();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the spinner's space in the layout, so showing it does not
     * shift other views.
     */
    @Override
    protected void showBusy(boolean busy) {
        PProgressBar progressBar = (PProgressBar) findViewByXMLId("busy");
        if (progressBar != null) {
            progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Does nothing unless the profile picture widget was found. The log text says GONE for any
     * value other than VISIBLE.
     */
    private void setPlusVisibility(int visibility) {
        if (profilePictureWidget == null) {
            return;
        }

        View plusImage = XMLSceneUtils.findXMLViewById(activeInfoView, "add-picture-image");
        View plusButton = XMLSceneUtils.findXMLViewById(activeInfoView, "add-picture-button");

        if (plusImage instanceof ImageView) {
            RaveLog.d(TAG, "Found plus image, setting visibility " + (visibility == View.VISIBLE ? "VISIBLE" : "GONE"));
            plusImage.setVisibility(visibility);
        }
        if (plusButton instanceof Button) {
            RaveLog.d(TAG, "Found plus button, setting visibility " + (visibility == View.VISIBLE ? "VISIBLE" : "GONE"));
            plusButton.setVisibility(visibility);
        }
    }

    /**
     * A null or empty URL shows the bundled default icon; otherwise ImageLoader loads the URL into
     * the view. The plus image and button are shown whenever the picture view is found.
     */
    private void setProfilePicture() {
        if (isFinished()) {
            return;
        }
        View foundPrimaryPictureView = XMLSceneUtils.findXMLViewById(activeInfoView, "primary-profile-picture-view");

        if (foundPrimaryPictureView instanceof ImageView) {

            String pictureURL = null;
            if(MidaLor.getCurrentUser() != null){
                pictureURL = MidaLor.getCurrentUser().getPictureURL();
            }

            // No picture URL, use the default image
            if (pictureURL == null || pictureURL.isEmpty()) {
                ((ImageView) foundPrimaryPictureView).setImageBitmap(RaveAssetsContext.getInstance().getImage(getContext(), "Images/profile_icon.png"));
            } else {
                ImageLoader.getInstance().displayImage(pictureURL, ((ImageView) foundPrimaryPictureView));
            }

            setPlusVisibility(View.VISIBLE);
        }
    }


    /**
     * Missing widgets are skipped and never enter connectWidgets. The UI observer is built from
     * the widget's own connected message.
     */
    private void configureConnectWidget(String pluginName, String xmlId){
    	RaveConnectWidget connectWidget = findWidgetById(xmlId, RaveConnectWidget.class);
    	if (connectWidget == null) {
    		return;
    	}
    	connectWidget.setPluginKeyName(pluginName);
    	connectWidget.init(this, connectControllers.get(pluginName), getConnectMessageObserver(connectWidget.getConnectedMessage()));
    	connectWidget.setClickGroup(clickGroup);
        connectWidgets.put(pluginName, connectWidget);
    }

    /**
     * An alert appears only when the widget is toggled on and it has a message; toggling off shows
     * nothing.
     */
    protected RaveConnectWidget.RaveConnectWidgetUIObserver getConnectMessageObserver(final String message){
        return new RaveConnectWidget.RaveConnectWidgetUIObserver() {
            @Override
            public void onWidgetToggle(boolean toCheckTo) {
                if(toCheckTo && message != null){
                    showMessageAlertDialog(getLocalizedString(message));
                }
            }
        };
    }

    /**
     * Taps are ignored while the click group is disabled. Without a network a no-connection dialog
     * is shown instead of toggling. The widget is looked up by plugin name when the tap happens,
     * not when the listener is made.
     */
    protected View.OnClickListener getPluginToggleListener(final String pluginName){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickGroup.isEnabled){
                    return;
                }
                
                if (MidaLor.isNetworkAvailable()) {
                    RaveConnectWidget connectWidget = connectWidgets.get(pluginName);
                    connectWidget.toggle();
                } else {
                    showNoConnectionDialog();
                }
            }
        };
    }
    
    /**
     * These handler names are bound in the constructor, before any layout is loaded, and are
     * matched by name to tap handlers declared in the scene XML.
     */
    private void addOnTapListeners() {
        addOnTapListener("handleSignOut", getLogoutListener());
        addOnTapListener("toggleFacebook", getPluginToggleListener("Facebook"));
        addOnTapListener("toggleGoogle", getPluginToggleListener("Google"));
        addOnTapListener("togglePhonebook", getPluginToggleListener("Phonebook"));
    }
    
    /**
     * Controllers must exist before onSceneViewCreated calls configureConnectWidget, which passes
     * them to each widget's init.
     */
    public RaveAccountInfoScene(Activity context) {
        super(context);
        
        connectControllers.put("Facebook", new RaveConnectController("Facebook"));
        connectControllers.put("Google", new RaveConnectController("Google"));
        connectControllers.put("Phonebook", new RaveConnectController("Phonebook"));

        addOnTapListeners();
    }

    /**
     * The picture widget sees the result first, such as an image chosen from the picker, before
     * the base scene handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (profilePictureWidget != null) {
            profilePictureWidget.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismiss handler that takes no action on dismissal, cancelled or not.
     */
    class DialogDismissHandler implements DemoDialogScene.DismissHandler {

        @Override
        public void onDismiss(boolean cancelled) {
        }

    }

}
