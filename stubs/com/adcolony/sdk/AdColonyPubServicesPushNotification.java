// Stand-in for the ad SDK's record of a received push message (an ad service; not rebuilt here):
// the message's time, its two flags and its payload, as set.
package com.adcolony.sdk;

class AdColonyPubServicesPushNotification {

    long time;
    boolean flagA;
    boolean flagB;
    String payload;

    void a(long time) {
        this.time = time;
    }

    void a(boolean flag) {
        flagA = flag;
    }

    void b(boolean flag) {
        flagB = flag;
    }

    void a(String payload) {
        this.payload = payload;
    }
}
