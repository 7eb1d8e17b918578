// Stand-in for the Unity engine's player, a host that is not rebuilt: only the members the app calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Logs what would reach the game: object, method and text. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // The real method passes this to the game instead.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
