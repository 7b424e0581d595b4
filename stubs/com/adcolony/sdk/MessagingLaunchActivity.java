// Stand-in for the ad SDK's screen that a tapped push notification opens (an ad service; not
// rebuilt here).
package com.adcolony.sdk;

import android.app.Activity;

public class MessagingLaunchActivity extends Activity {
}
