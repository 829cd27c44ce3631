/*
 * Shows a long toast built from a scene layout. setMessage stores the text and whether it is a
 * user name, and setCssEngine optionally supplies styling. showWidget builds a new view, styles
 * it, fills its toast-label and shows it. resetPreviousBuildingResult runs after every call,
 * whether or not a view was built.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.valrabex.cssengine.CSSEngine;

public class WelcomeBackToastWidget extends AbsPWidgetBuilder {
	
	public static final String	PEGASUS_XML_TAG		= "welcome-back-toast-widget";
	private static final String	TAG					= WelcomeBackToastWidget.class
															.getSimpleName();
	public static final String	XML_RESOURCE_NAME	= "WelcomeBackToastWidget.xml";
	public static final String	CSS_RESOURCE_NAME	= "WelcomeBackToastWidget.css";

	private CSSEngine			mCssEngine;
	private View				currentToastView;
	private String message;
        private boolean isUserName;

	public WelcomeBackToastWidget() {
		super();
	}

	public void setCssEngine(CSSEngine cssEngine) {
		this.mCssEngine = cssEngine;
	}
        
        //Fills the toast label; a user name is substituted into the label's own format text
        protected void setupTextViewInsideWidget (final View widgetView) {
                View toastLabelView = XMLSceneUtils.findXMLViewById(widgetView, "toast-label");
                
                if (toastLabelView instanceof TextView) {
                        TextView toastLabelTextView = (TextView) toastLabelView;
                        // The text-class and no-suggestions flags are ORed into the existing input
                        // type rather than replacing it.
                        toastLabelTextView.setInputType(toastLabelTextView.getInputType() | android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        toastLabelTextView.setEllipsize(TextUtils.TruncateAt.END);
                        
                        if (isUserName) {
                                String toastLabelOriginal = toastLabelTextView.getText().toString();
                                // The label uses "%@" as its placeholder; turning it into "%s"
                                // lets String.format insert the message, so "Welcome back, %@!"
                                // with player1 becomes "Welcome back, player1!". Any other % in
                                // the label is also read by String.format.
                                String labelWithUserName = toastLabelOriginal.replace("%@", "%s");
                                toastLabelTextView.setText(String.format(labelWithUserName, message));
                        } else {
                                toastLabelTextView.setText(message);
                        }
                }
        }
	
	/**
	 * Must be called before showWidget, which reads both fields when filling the label.
	 */
	public void setMessage(String message, boolean isUsername) {
		this.message = message;
                this.isUserName = isUsername;
	}
	
	 public void showWidget(Context context) {
	        // A null view skips the toast entirely, but the reset below still runs.
	        currentToastView = createNewView(context);
	        if (currentToastView != null) {
	            if (mCssEngine != null) {
	                mCssEngine.applyToHierarchy(currentToastView);
	            }
	            //replace the label
	            setupTextViewInsideWidget(currentToastView);
	            Toast toast = new Toast(context);
	            toast.setDuration(Toast.LENGTH_LONG);
	            toast.setView(currentToastView);
	            toast.show();
	        }
	        resetPreviousBuildingResult();
	    }
}
