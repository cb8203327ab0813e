/*
 * Stand-in for Unity's UnityPlayer. Unity is a whole engine and is not rebuilt here: this class
 * only holds the current activity and records every message that the Java side sends to Unity's
 * scripts, so that a reader (or a test) can see what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as "GameObject.Method(message)", oldest first. */
    public static final List<String> sent = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        sent.add(line);
        Log.i("Unity", line);
    }
}
