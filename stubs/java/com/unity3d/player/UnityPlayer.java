package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer, not the real thing: only the two members the plug-ins call.
 * The game sets currentActivity; each message meant for a GameObject goes to android.util.Log (tag "Unity")
 * so that a run or a test can read what the game was told.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
