/*
 * Loads two Unity player classes by reflection once, when this class is initialized; each constant
 * holds the loaded class, or null when Class.forName cannot find it, so users must null-check
 * them.
 */
package com.brasatec.android.sdk.notifications;

import android.support.annotation.Nullable;
import android.util.Log;

final class UnityClasses {

    @Nullable
    static final Class<?> PLAYER_ACTIVITY;
    @Nullable
    static final Class<?> PLAYER;

    static {
        // A local is needed because a static final field must be assigned exactly once, which
        // assigning inside the try would not guarantee.
        Class<?> playerActivity = null;
        try {
            playerActivity = Class.forName(
                    "com.unity3d.player.UnityPlayerActivity");
        } catch (final ClassNotFoundException e) {
            // The missing class is only logged, not rethrown, so initialization still succeeds.
            Log.d("brasaTec", "Unity not in classpath");
        }
        PLAYER_ACTIVITY = playerActivity;

        Class<?> player = null;
        try {
            player = Class.forName(
                    "com.unity3d.player.UnityPlayer");
        } catch (final ClassNotFoundException e) {
            Log.d("brasaTec", "Unity not in classpath");
        }
        PLAYER = player;
    }

    //--------------------------------------------------------------------------
    //
    //  CONSTRUCTORS
    //
    //--------------------------------------------------------------------------

    private UnityClasses() {}
}
