package co.midalor.sdk.core;

import android.content.Context;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.ui.RaveToastDisplay;
import co.midalor.sdk.ui.RaveToastImplementation;

/**
 * Rave SDK Notification Toast engine.
 */
public class RaveToast {
  /**
   * Shared by all callers and not synchronized. Created lazily as RaveToastImplementation when
   * first needed.
   */
  private static RaveToastDisplay impl;

  /**
   * Passing null makes the next show call fall back to the default implementation.
   */
  public static void setImplementation(RaveToastDisplay implementation) {
    impl = implementation;
  }

  /**
   * Show a custom Rave toast
   */
  public static void showToast(Context context, String text) {
    if (impl == null) {
      impl = new RaveToastImplementation();
    }

    impl.showToast(context, text);
  }

  /**
   * Show a welcome toast for the current user, if they have a display name
   */
  public static void showWelcomeToast(Context context, boolean personalize) {
    if (impl == null) {
      impl = new RaveToastImplementation();
    }

    // Requires a current user; a null result throws NullPointerException on the next line.
    RaveUser user = RaveUsers.getCurrent();
    String nickName = user.getDisplayName();
    // Null or empty names show nothing in either mode.
    if (nickName == null || nickName.compareTo("") == 0) {
      // No display name to show
      return;
    }

    if (personalize) {
      String welcome = RaveAssetsContext.getInstance().getString(context, "Welcome");
      // If getString returns "Welcome" and the name is "player1", this shows "Welcome, player1".
      String toastString = String.format("%s, %s", welcome, nickName);
      impl.showToast(context, toastString);
    } else {
      impl.showWelcomeUserToast(context, nickName);
    }
  }
}
