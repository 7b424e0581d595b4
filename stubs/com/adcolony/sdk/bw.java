// Stand-in for the ad SDK's logger (an ad service; not rebuilt here): writes to android.util.Log.
package com.adcolony.sdk;

import android.util.Log;

class bw {

    static void b(String tag, String message, boolean flag) {
        Log.i(tag, message);
    }

    static void a(String tag, String message, Exception e, boolean flag) {
        Log.e(tag, message, e);
    }
}
