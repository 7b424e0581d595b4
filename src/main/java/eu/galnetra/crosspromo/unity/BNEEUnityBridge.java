/*
 * Lets Unity drive CrossPromotion and receive its events. Creating the bridge registers it as the
 * callbacks of the shared CrossPromotion, so the most recently constructed bridge is the one that
 * receives events. Init and Show post their work to the UI thread of the current Unity activity,
 * where the WebView is created and used. Each callback logs, then sends a UnitySendMessage to the
 * "BNEECrossPromo" object with a matching Trigger method name.
 */
package eu.galnetra.crosspromo.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import eu.galnetra.crosspromo.CrossPromotion;
import eu.galnetra.crosspromo.CrossPromotionCallbacks;
import eu.galnetra.crosspromo.Orientation;

public class BNEEUnityBridge implements CrossPromotionCallbacks {

    /**
     * Public and mutable; GetInstance and InitializeInstance create it only when it is null.
     */
    public static BNEEUnityBridge INSTANCE = null;

    public static BNEEUnityBridge GetInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BNEEUnityBridge();
        }
        return INSTANCE;
    }

    /**
     * Does the same lazy creation as GetInstance but returns nothing and logs that the bridge
     * exists.
     */
    public static void InitializeInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BNEEUnityBridge();
        }
        Log.i("[BNEE - CrossPromo]", "Bridge instance is ready");
    }

    public BNEEUnityBridge() {
        CrossPromotion.getInstance().setCallbacks(this);
    }

    public void Init(final String appId, final String trackingId, final int requestedOrientation, final String userLanguage, final String appLocation) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only the value 7 maps to PORTRAIT; every other int, for example 6 or 0, maps to
                // LANDSCAPE.
                CrossPromotion.getInstance().init(UnityPlayer.currentActivity, appId, trackingId,
                        requestedOrientation == 7 ? Orientation.PORTRAIT : Orientation.LANDSCAPE, userLanguage, appLocation);
            }
        });
    }

    public void Show() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                CrossPromotion.getInstance().show(UnityPlayer.currentActivity);
            }
        });
    }

    @Override
    public void onClose() {
        Log.i("[BNEE - CrossPromo]", "onClose Triggered");
        // The constant third argument is passed because UnitySendMessage requires a message string
        // even when no data is sent.
        UnityPlayer.UnitySendMessage("BNEECrossPromo", "TriggerOnClose", "emptyForNow");
    }

    @Override
    public void onError(String error) {
        Log.e("[BNEE - CrossPromo]", "onError Triggered - " + error);
        // The error text already carries the "[CrossPromotion]" prefix added by triggerError.
        UnityPlayer.UnitySendMessage("BNEECrossPromo", "TriggerOnError", error);
    }

    @Override
    public void onInitialize() {
        Log.i("[BNEE - CrossPromo]", "onInitialize Triggered");
        UnityPlayer.UnitySendMessage("BNEECrossPromo", "TriggerOnInitialize", "emptyForNow");
    }

    @Override
    public void onReady() {
        Log.i("[BNEE - CrossPromo]", "onReady Triggered");
        UnityPlayer.UnitySendMessage("BNEECrossPromo", "TriggerOnReady", "emptyForNow");
    }

    @Override
    public void onShow() {
        Log.i("[BNEE - CrossPromo]", "onShow Triggered");
        UnityPlayer.UnitySendMessage("BNEECrossPromo", "TriggerOnShow", "emptyForNow");
    }
}
