/*
 * Full-screen activity that displays the shared CrossPromotion WebView and ends the session when
 * it is destroyed. On creation it hides system UI, applies any orientation passed by show, uses
 * the shared WebView as its content, and links itself so links and closing can use it. It
 * reapplies the full-screen flags whenever its window focus changes.
 */
package eu.galnetra.crosspromo;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

@SuppressWarnings({"WeakerAccess", "deprecation"})
public class PromotionActivity extends Activity {

    public static final String INTENT_ORIENTATION_KEY = "REQUESTED_ORIENTATION";

    private void setInterface() {
        // The constants are separate bits, so adding them acts as a bitwise OR; navigation is
        // hidden only on devices without a permanent menu key.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !ViewConfiguration.get(this).hasPermanentMenuKey() ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0;
        flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? flags + (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN) + (ViewConfiguration.get(this).hasPermanentMenuKey() ? 0 : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) : flags;
        flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? flags + View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : flags;

        // On versions older than API 14, or with a menu key before API 16, no flag applies and the
        // visibility call is skipped.
        if (flags > 0) {
            getWindow().getDecorView().getRootView().setSystemUiVisibility(flags);
        }

        // -1 marks a missing or unset extra, in which case the activity keeps its default
        // orientation.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(PromotionActivity.INTENT_ORIENTATION_KEY) && getIntent().getExtras().getInt(PromotionActivity.INTENT_ORIENTATION_KEY, -1) != -1) {
            this.setRequestedOrientation(getIntent().getExtras().getInt(PromotionActivity.INTENT_ORIENTATION_KEY));
        }
    }

    // The back key is ignored, so the activity ends only through close or triggerError finishing
    // it.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setInterface();

            setContentView(CrossPromotion.getInstance().getWebView());
            // Linked only after the content view is set; if that step throws, this activity is not
            // linked yet, so finish is called directly.
            CrossPromotion.getInstance().setLinkedActivity(this);
        } catch (Exception e) {
            CrossPromotion.getInstance().triggerError("Error occurred during rendering Activity.");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fires onClose when the activity goes away, unless an error already ended the session.
        CrossPromotion.getInstance().close();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs again on each focus change, so the full-screen flags are restored when the window
        // regains focus.
        setInterface();
    }
}
