/*
 * Drives the CrossPromotion singleton through init, page load, show, close and errors. It plays
 * the promotion page by calling the WebViewClient and WebChromeClient installed on its single
 * WebView. Each callback is recorded as a string in events, so each test can assert the exact
 * order. A session needs init, then onPageFinished to become ready, then show, which starts
 * PromotionActivity from the game; that screen then displays the same WebView.
 */
package eu.galnetra.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

    private static final String LOAD_ERROR = "error: [CrossPromotion] - Error occurred during content loading.";

    private final List<String> events = new ArrayList<>();
    /**
     * There is one shared instance, and the tests call init on it again to start each new session.
     */
    private final CrossPromotion promotion = CrossPromotion.getInstance();
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        promotion.setCallbacks(new CrossPromotionCallbacks() {
            public void onInitialize() { events.add("initialize"); }
            public void onReady() { events.add("ready"); }
            public void onShow() { events.add("show"); }
            public void onClose() { events.add("close"); }
            public void onError(String error) { events.add("error: " + error); }
        });
    }

    private void init(String appId) {
        promotion.init(game, appId, "track-1", Orientation.PORTRAIT, "en", "DE");
    }

    // The promotion page's part, played through the WebView's own clients.
    private WebViewClient page() {
        return shadowOf(promotion.getWebView()).getWebViewClient();
    }

    private WebChromeClient script() {
        return shadowOf(promotion.getWebView()).getWebChromeClient();
    }

    private void pageFinished() {
        page().onPageFinished(promotion.getWebView(), "https://crosspromo.example/");
    }

    private void loadError() {
        // Reports a failed load to the page client; the expected outcome is the onError message
        // held in LOAD_ERROR.
        page().onReceivedError(promotion.getWebView(), -2, "host lookup", "https://crosspromo.example/");
    }

    /**
     * Runs the required order of init, onPageFinished and show, then builds the Intent that show
     * started into a created, started and resumed PromotionActivity.
     */
    private ActivityController<PromotionActivity> showAndOpenScreen() {
        init("app-1");
        pageFinished();
        promotion.show(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(PromotionActivity.class, started).setup();
    }

    @Test
    public void initLoadsThePromotionAddressOrReportsTheEmptyField() {
        init("app-1");
        Uri url = Uri.parse(shadowOf(promotion.getWebView()).getLastLoadedUrl());
        assertEquals("app-1", url.getQueryParameter("appId"));
        assertEquals("track-1", url.getQueryParameter("trackingId"));
        assertEquals("en", url.getQueryParameter("userLanguage"));
        assertEquals("DE", url.getQueryParameter("appLocation"));
        assertEquals("PORTRAIT", url.getQueryParameter("requestedOrientation"));
        // size is two integers and a decimal joined by x, for example 480x800x1.5.
        assertTrue(url.getQueryParameter("size").matches("\\d+x\\d+x[\\d.]+"));
        assertEquals("android", url.getQueryParameter("platform"));
        assertEquals(Arrays.asList("initialize"), events);

        events.clear();
        // An empty appId reports only the error; no initialize is recorded.
        init("");
        assertEquals(Arrays.asList("error: [CrossPromotion] - Init - AppId is null or empty."), events);
    }

    @Test
    public void pageFinishingMakesReadyUnlessAnErrorEndedTheSession() {
        init("app-1");
        // A LOG-level console line does not end the session, so onPageFinished still makes it
        // ready.
        script().onConsoleMessage(new ConsoleMessage("info", "page.js", 1, ConsoleMessage.MessageLevel.LOG));
        pageFinished();
        assertTrue(promotion.isReady());
        assertEquals(Arrays.asList("initialize", "ready"), events);

        init("app-1");
        events.clear();
        // Here the error comes before the page finishes, so the later onPageFinished must neither
        // make the session ready nor fire ready.
        loadError();
        pageFinished();
        assertFalse(promotion.isReady());
        assertEquals(Arrays.asList(LOAD_ERROR), events);

        init("app-1");
        events.clear();
        // An ERROR-level console line is reported with the same message as a load error.
        script().onConsoleMessage(new ConsoleMessage("boom", "page.js", 1, ConsoleMessage.MessageLevel.ERROR));
        assertEquals(Arrays.asList(LOAD_ERROR), events);
    }

    @Test
    public void showStartsTheScreenOnlyWhenReady() {
        init("app-1");
        // The page has not finished, so nothing is ready and no screen is started.
        promotion.show(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        PromotionActivity screen = showAndOpenScreen().get();
        assertEquals("javascript:sendShowEvent();", shadowOf(promotion.getWebView()).getLastLoadedUrl());
        // There are two initialize entries because showAndOpenScreen calls init again.
        assertEquals(Arrays.asList("initialize", "initialize", "ready", "show"), events);
        assertEquals(Orientation.PORTRAIT.value,
                screen.getIntent().getIntExtra(PromotionActivity.INTENT_ORIENTATION_KEY, -1));
        assertEquals(Orientation.PORTRAIT.value, screen.getRequestedOrientation());
        // The screen's content view is the promotion's own WebView instance.
        assertSame(promotion.getWebView(), shadowOf(screen).getContentView());

        // Showing again while the screen is up starts no second screen.
        promotion.show(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenOrWindowCloseSendsCloseOnceAndLinksOpenOutside() {
        ActivityController<PromotionActivity> screen = showAndOpenScreen();
        // A link the page follows is sent out from the screen as an ACTION_VIEW Intent.
        page().shouldOverrideUrlLoading(promotion.getWebView(), "https://store.example/game");
        Intent link = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://store.example/game", link.getDataString());
        // Back is ignored, and the screen stays open.
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());

        // Destroying the screen and then closing the window yield a single close. The second half
        // of the test uses the reverse order and also gets exactly one close.
        screen.pause().stop().destroy();
        script().onCloseWindow(promotion.getWebView());
        assertEquals(Arrays.asList("initialize", "ready", "show", "close"), events);

        screen = showAndOpenScreen();
        events.clear();
        script().onCloseWindow(promotion.getWebView());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("close"), events);
    }

    @Test
    public void anErrorWhileShowingFinishesTheScreenWithoutClose() {
        ActivityController<PromotionActivity> screen = showAndOpenScreen();
        events.clear();
        // A load error while the screen is shown finishes the screen and reports the error;
        // destroying it afterwards adds no close.
        loadError();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList(LOAD_ERROR), events);
    }
}
