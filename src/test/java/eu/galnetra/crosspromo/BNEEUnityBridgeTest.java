/*
 * Checks, through UnityHostExample.playGame, which messages the game object BNEECrossPromo
 * receives from the bridge, and which orientation the int passed to Init becomes.
 */
package eu.galnetra.crosspromo;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import eu.galnetra.crosspromo.unity.BNEEUnityBridge;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BNEEUnityBridgeTest {

    @Test
    public void theGameHearsEveryEventOfItsPromotion() {
        assertEquals(Arrays.asList(
                "BNEECrossPromo.TriggerOnInitialize(emptyForNow)",
                "BNEECrossPromo.TriggerOnReady(emptyForNow)",
                "BNEECrossPromo.TriggerOnShow(emptyForNow)",
                "BNEECrossPromo.TriggerOnClose(emptyForNow)"), UnityHostExample.playGame("app-1"));
        assertEquals(Arrays.asList(
                "BNEECrossPromo.TriggerOnError([CrossPromotion] - Init - AppId is null or empty.)"),
                UnityHostExample.playGame(""));
    }

    @Test
    public void anyOrientationButSevenIsLandscape() {
        // Runs first so that UnityPlayer.currentActivity is set and a bridge instance exists. The
        // second Init, with 6, then reloads the shared WebView, whose last URL must name
        // LANDSCAPE.
        UnityHostExample.playGame("app-1");
        BNEEUnityBridge.GetInstance().Init("app-1", "track-1", 6, "en", "DE");
        Uri url = Uri.parse(Shadows.shadowOf(CrossPromotion.getInstance().getWebView()).getLastLoadedUrl());
        assertEquals("LANDSCAPE", url.getQueryParameter("requestedOrientation"));
    }
}
