/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It holds the
 * activity the engine runs in, and keeps and prints each message the Java side sends to a
 * game object, so that a run or a test can read what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** The activity the game runs in; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every message sent so far, as "gameObject.method(message)". */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    /** Delivers a message to a method of a game object: kept and printed here. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        sentMessages.add(line);
        System.out.println("UnitySendMessage: " + line);
    }
}
