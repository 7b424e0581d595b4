// Stand-in for the ad SDK's internal core (an ad service; not rebuilt here): only the members that
// the push service calls, plus the Context that the SDK's own start-up stores.
package com.adcolony.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class bv {

    // The SDK's store of received push messages.
    static class NotificationStore {
        final List<AdColonyPubServicesPushNotification> notifications = new ArrayList<>();

        void b(AdColonyPubServicesPushNotification notification) {
            notifications.add(notification);
        }
    }

    private static final bv instance = new bv();

    private final NotificationStore store = new NotificationStore();
    private Context context;
    private int nextNotificationId = 0;

    static bv aN() {
        return instance;
    }

    // What the SDK's start-up does with the app's Context.
    void setContext(Context context) {
        this.context = context;
    }

    Context j() {
        return context;
    }

    // The default small icon: the app's own icon.
    int ao() {
        return context.getApplicationInfo().icon;
    }

    int aJ() {
        return nextNotificationId;
    }

    void aK() {
        nextNotificationId++;
    }

    NotificationStore aL() {
        return store;
    }
}
