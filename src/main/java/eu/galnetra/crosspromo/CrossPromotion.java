/*
 * Runs a single shared cross-promotion session whose content is a web page loaded into a WebView
 * that is kept between calls. init checks its arguments, resets the state flags, and replaces any
 * earlier WebView with a new one that loads a URL built from the arguments and the screen size.
 * When the page finishes loading the session becomes ready, and show then starts
 * PromotionActivity, which displays the same WebView and registers itself as the linked activity.
 * Loading errors, console errors, a window-close request from the page and the activity's
 * destruction all end the session through triggerError or close. After that, init must be called
 * again before show works.
 */
package eu.galnetra.crosspromo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * This class is the main class for displaying the cross promotion.
 */
@SuppressWarnings({"SameParameterValue", "SpellCheckingInspection"})
public class CrossPromotion {

    // The one shared instance holds the WebView and the linked Activity in a static field, which
    // is why the lint warning about leaking context is suppressed.
    @SuppressLint("StaticFieldLeak")
    private static final CrossPromotion instance = new CrossPromotion();

    // Evaluates to "[CrossPromotion]" and prefixes every message passed to onError.
    private static final String TAG = "[" + CrossPromotion.class.getSimpleName() + "]";

    // Query parameter keys
    private static final String APP_ID_KEY = "appId";
    private static final String TRACKING_ID_KEY = "trackingId";
    private static final String ORIENTATION_KEY = "requestedOrientation";
    private static final String USER_LANGUAGE_KEY = "userLanguage";
    private static final String APP_LOCATION_KEY = "appLocation";
    private static final String SIZE_KEY = "size";
    private static final String PLATFORM_KEY = "platform";

    // Recreated by each successful init; PromotionActivity uses it as its content view.
    private WebView webView;
    private CrossPromotionCallbacks callbacks;
    // Set when a page load finishes; only counts while ended is false, as isReady shows.
    private boolean ready = false;
    // Set by close and triggerError and cleared only by init, so it blocks readiness, show and
    // repeated close callbacks.
    private boolean ended = false;
    // Set once show has launched the activity and cleared only by init, so one init allows at most
    // one successful show.
    private boolean showing = false;
    private Orientation orientation;
    private Activity linkedActivity = null;

    // Uri.Builder encodes each key and value, so a language such as "en US" reaches the page as
    // "en+US" or "en%20US" rather than breaking the query; the platform parameter is always
    // "android".
    private String buildUrl(Context context, String appId, String trackingId,
                            Orientation orientation, String userLanguage,
                            String appLocation) {
        return Uri.parse("https://crosspromo.example/")
                .buildUpon()
                .appendQueryParameter(APP_ID_KEY, appId)
                .appendQueryParameter(TRACKING_ID_KEY, trackingId)
                .appendQueryParameter(USER_LANGUAGE_KEY, userLanguage)
                .appendQueryParameter(APP_LOCATION_KEY, appLocation)
                .appendQueryParameter(ORIENTATION_KEY, orientation.toString())
                .appendQueryParameter(SIZE_KEY, getSize(context))
                .appendQueryParameter(PLATFORM_KEY, "android")
                .build()
                .toString();
    }

    /**
     * Get a singleton instance of the CrossPromotion
     *
     * @return an instance of the CrossPromotion
     */
    public static CrossPromotion getInstance() {
        return instance;
    }

    // Portrait gives width x height; landscape swaps them, so both orientations report the same
    // order, e.g. 1080x1920 at density 2.625 gives "1080x1920x2.625" either way.
    private String getSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ? String.valueOf(metrics.widthPixels) + "x" + metrics.heightPixels + "x" + metrics.density
                : String.valueOf(metrics.heightPixels) + "x" + metrics.widthPixels + "x" + metrics.density;
    }

    private void setReady(boolean value) {
        ready = value;

        // Fires onReady on every call with true while the session has not ended, so a page that
        // finishes loading more than once reports ready more than once.
        if (isReady() && callbacks != null) {
            callbacks.onReady();
        }
    }

    void close() {
        // The ended guard means onClose fires at most once per init and never after triggerError
        // has already ended the session.
        if (!ended) {
            ended = true;

            if (linkedActivity != null)
                linkedActivity.finish();
            if (callbacks != null)
                callbacks.onClose();
        }
    }

    WebView getWebView() {
        return this.webView;
    }


    /**
     * Initialize CrossPromotion with given data.
     *
     * @param context              context that needs to be provided to create the WebView.
     * @param appId                id for the app.
     * @param trackingId           id that will be used for tracking.
     * @param requestedOrientation orientation that will be used to display ads. Orientation is fixed while
     *                             ads are displayed.
     * @param userLanguage         language of the user.
     * @param appLocation          location that will be used for tracking.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context, String appId, String trackingId,
                     Orientation requestedOrientation, String userLanguage,
                     String appLocation) {
        try {

            // Checks run in order and only the first failure is reported, each through
            // triggerError, which also marks the session ended.
            if (context == null)
                triggerError("Init - Context is null or empty.");
            else if (appId == null || appId.isEmpty())
                triggerError("Init - AppId is null or empty.");
            else if (trackingId == null || trackingId.isEmpty())
                triggerError("Init - TrackingId is null or empty.");
            else if (requestedOrientation == null)
                triggerError("Init - RequestedOrientation is null or empty.");
            else if (userLanguage == null || userLanguage.isEmpty())
                triggerError("Init - UserLanguage is null or empty.");
            else if (appLocation == null || appLocation.isEmpty())
                triggerError("Init - AppLocation is null or empty.");
            else {
                // Clearing the flags lets a session that was closed or failed start over, as
                // onError's contract requires.
                ended = false;
                ready = false;
                showing = false;

                // Destroying the previous WebView stops its page and clients from firing callbacks
                // into the new session.
                if (webView != null)
                    webView.destroy();

                webView = null;
                webView = new WebView(context);
                WebViewClient webViewClient = new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Without this check, a page finishing after an error or close would make
                        // the session ready again.
                        if (!ended) {
                            getInstance().setReady(true);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Any of these loading failures, including an HTTP error status or an SSL
                        // error, ends the session through triggerError.
                        triggerError("Error occurred during content loading.");
                    }

                    // The request-based overload is used from API 24, and the string overload
                    // below covers older versions; both route through openUrl.
                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return openUrl(request.getUrl());
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return openUrl(Uri.parse(url));
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        triggerError("Error occurred during content loading.");
                    }

                    @Override
                    public void onReceivedHttpError(
                            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        triggerError("Error occurred during content loading.");
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        triggerError("Error occurred during content loading.");
                    }

                    // Links are opened outside the WebView
                    private boolean openUrl(Uri url) {
                        // Always returns true, so the WebView never navigates itself; if no
                        // activity has been linked yet, the link is dropped without opening
                        // anything.
                        if (linkedActivity != null) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, url);
                            linkedActivity.startActivity(browserIntent);
                        }
                        return true;
                    }
                };

                WebChromeClient webChromeClient = new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        // Only ERROR-level console messages end the session; returning true for
                        // every message stops them from reaching the default console log.
                        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                            triggerError("Error occurred during content loading.");
                        }
                        return true;
                    }

                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        // Lets the page end the session by closing its window, which finishes the
                        // linked activity and fires onClose.
                        close();
                    }
                };

                webView.setWebChromeClient(webChromeClient);
                webView.setWebViewClient(webViewClient);

                this.orientation = requestedOrientation;

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);

                // Built after the orientation is stored, because show later passes the same
                // orientation's value to the activity.
                String url = buildUrl(context, appId, trackingId, this.orientation, userLanguage, appLocation);
                webView.loadUrl(url);

                // Fires right after the load is queued, so onInitialize normally comes before
                // onReady.
                if (callbacks != null) {
                    callbacks.onInitialize();
                }
            }
        } catch (Exception e) {
            // Any exception, for example while creating the WebView, ends the session like a
            // validation failure.
            triggerError("Init failed. Try again later.");
        }
    }

    /**
     * Check if CrossPromotion is prepared to be showed
     *
     * @return boolean indicating if any ads are ready or not
     */
    public boolean isReady() {
        // ended overrides ready, so a page that loaded before an error or close cannot be shown.
        return !ended && ready;
    }


    /**
     * Set up callbacks.
     *
     * @param listener implementation of {@link CrossPromotionCallbacks}
     */
    public void setCallbacks(CrossPromotionCallbacks listener) {
        this.callbacks = listener;
    }


    /**
     * Method used to store Activity needed for internal triggering of callbacks.
     *
     * @param activity from which ads are displayed
     */
    void setLinkedActivity(Activity activity) {
        this.linkedActivity = activity;
    }


    /**
     * Method used to show CrossPromotion in a new Activity
     *
     * @param context needed to be able to display content
     */
    public void show(Context context) {
        try {
            if (isReady() && !showing) {
                Intent promotionIntent = new Intent(context, PromotionActivity.class);
                // PromotionActivity reads this int extra and locks its orientation to it.
                promotionIntent.putExtra(PromotionActivity.INTENT_ORIENTATION_KEY, orientation.value);
                context.startActivity(promotionIntent);

                // Runs the loaded page's sendShowEvent function in the same WebView that the
                // activity will display.
                webView.loadUrl("javascript:sendShowEvent();");

                if (callbacks != null) {
                    callbacks.onShow();
                }

                // Set only after every step succeeds; if starting the activity throws, showing
                // stays false and triggerError ends the session instead.
                showing = true;
            }
        } catch (Exception e) {
            triggerError("Show failed. Try again later.");
        }
    }

    // Reports first, then finishes any linked activity, then marks the session ended; onError
    // callbacks still see the previous ended value.
    void triggerError(String error) {
        if (callbacks != null) {
            callbacks.onError(TAG + " - " + error);
        }

        if (linkedActivity != null) {
            linkedActivity.finish();
        }

        ended = true;
    }
}
