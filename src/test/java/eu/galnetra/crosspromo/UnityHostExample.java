/*
 * Plays Unity's side of a game against the bridge: it sets the current Activity, calls the bridge,
 * and acts out the page loading and the window closing. It then returns the messages that
 * UnityPlayer logged under the tag Unity, as what the game received.
 */
package eu.galnetra.crosspromo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import eu.galnetra.crosspromo.unity.BNEEUnityBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part (its current Activity, the game's calls to the bridge) and the
 * promotion page's part, and prints each message the game received.
 * Run with: mvn -B test -Dtest='*HostExample'
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    static List<String> playGame(String appId) {
        // Clears the log and resets the bridge's singleton, so each call starts fresh with a new
        // Activity and reports only its own messages.
        ShadowLog.clear();
        BNEEUnityBridge.INSTANCE = null;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        BNEEUnityBridge.InitializeInstance();
        BNEEUnityBridge.GetInstance().Init(appId, "track-1", 7, "en", "DE");
        WebView page = CrossPromotion.getInstance().getWebView();
        // With an empty appId, Init only reports an error, so the page, show and screen steps are
        // skipped.
        if (!appId.isEmpty()) {
            shadowOf(page).getWebViewClient().onPageFinished(page, "https://crosspromo.example/");
            BNEEUnityBridge.GetInstance().Show();
            Intent screen = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
            // Starts the screen that Show requested, then closes the window from the page to end
            // the session.
            Robolectric.buildActivity(PromotionActivity.class, screen).setup();
            shadowOf(page).getWebChromeClient().onCloseWindow(page);
        }

        List<String> received = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            received.add(item.msg);
        }
        return received;
    }

    @Test
    public void run() {
        for (String appId : new String[] {"app-1", ""}) {
            System.out.println("Game with appId '" + appId + "' received:");
            for (String message : playGame(appId)) {
                System.out.println("  " + message);
            }
        }
    }
}
