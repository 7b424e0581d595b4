// Stand-in for Unity's player (the engine that loads this plug-in; not rebuilt here): holds the
// game's current Activity and logs each message sent to a game object, so a run can see what the
// game received.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Only logs; Unity itself calls the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
