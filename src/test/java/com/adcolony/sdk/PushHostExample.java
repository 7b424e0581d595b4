package com.adcolony.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the app's start-up step that gives the SDK its Context, and Google push's part,
 * delivering two messages to the service; prints each notification posted.
 * Run with: mvn -B test -Dtest='*HostExample'
 */
@RunWith(RobolectricTestRunner.class)
public class PushHostExample {

    // A message as the ad SDK's server sends it: a notification bundle and the SDK's own entry.
    static Bundle message(String title, String body, String color, String payload) {
        Bundle values = new Bundle();
        values.putString("title", title);
        values.putString("body", body);
        // A null colour is stored as a null string rather than left out.
        values.putString("color", color);
        Bundle message = new Bundle();
        message.putBundle("notification", values);
        // This entry sits beside the notification bundle; a message without it is posted but not
        // stored.
        message.putString("adColonyPubServices", payload);
        return message;
    }

    private static void deliver(Bundle message) {
        // GcmListenerService takes "from" out of the extras and passes it as the sender, so
        // onMessageReceived sees only the other keys.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message);
        received.putExtra("from", "1234567890");
        // Each delivery builds and starts a new service instance, as a separate push would.
        Robolectric.buildService(AdColonyPubServicesPushGcmListenerService.class, received).create().startCommand(0, 1);
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        // The service needs bv's Context before any message arrives.
        bv.aN().setContext(app);

        deliver(message("Daily reward", "Your chest is ready to open.", "#3366CC", "{\"campaign\":\"daily\"}"));
        Bundle second = new Bundle();
        // A data message with neither a notification bundle nor the SDK's entry still gives a
        // notification.
        second.putString("message", "plain data message");
        deliver(second);

        System.out.println("Messages stored by the SDK: " + bv.aN().aL().notifications.size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            System.out.println("Notification: title=" + shown.extras.getString(Notification.EXTRA_TITLE)
                    + ", text=" + shown.extras.getString(Notification.EXTRA_TEXT)
                    + "; tapping opens " + tap.getComponent().getShortClassName() + " with " + tap.getExtras());
        }
    }
}
