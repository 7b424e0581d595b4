package com.adcolony.sdk;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GcmListenerService;

// This is a Background Service that wakes the application when a push notification is received.
// It stores the notification in the list of un-viewed notifications.
// It launches a notification into the notification bar.

public class AdColonyPubServicesPushGcmListenerService
        extends GcmListenerService {

    private static final String TAG = "AdColonyPubServicesPushGcmListenerService";

    private NotificationManagerCompat notificationManager;

    /**
     * Only messages carrying an "adColonyPubServices" entry are stored here; other messages are
     * still shown but leave no record.
     */
    private void storeNotification(Bundle bundle) {
        AdColonyPubServicesPushNotification notification = new AdColonyPubServicesPushNotification();
        notification.a(System.currentTimeMillis());
        Object adColonyPubServicesData = bundle.get("adColonyPubServices");
        if (adColonyPubServicesData != null) {
            notification.b(true);
            notification.a(adColonyPubServicesData.toString());
            notification.a(true);
            bv.aN().aL().b(notification);
        }
    }

    /**
     * Push notification received, push down into statusbar.
     *
     * @param from The Google project number (From Console).
     */
    @Override
    public void onMessageReceived(String from, Bundle originalBundle) {
        bw.b(TAG, "OnMessageReceived", true);
        showNotification(from, originalBundle);
    }

    private void showNotification(String from, Bundle originalBundle){
        bw.b(TAG, "gcm notification bundle=" + originalBundle.toString(), true);
        // Set before storing and before the bundle is copied into the launch intent, so both see
        // the flag.
        originalBundle.putBoolean("receivedInForeground", true);
        storeNotification(originalBundle); //store any adc push messages

        notificationManager = NotificationManagerCompat.from(this);

        NotificationCompat.Builder builder;
        int color;
        int iconId = -1;
        int soundId = 0;
        String content = null;
        String title = null;
        String sound = null;
        String icon = null;

        Bundle notificationValues = originalBundle.getBundle("notification");

        if (notificationValues != null) {

            //Extract any of the possible variables sent with the message.
            title = notificationValues.getString("title");
            content = notificationValues.getString("body");
            String htmlColor = notificationValues.getString("color");
            sound = notificationValues.getString("sound");
            icon = notificationValues.getString("icon");

            //Use the values we got or assign defaults as needed; a colour that does not parse
            //gets the default too.
            try {
                color = htmlColor != null ? Color.parseColor(htmlColor) : Color.WHITE;
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                color = Color.WHITE;
            }
        } else {
            color = Color.WHITE;
        }


        String packageName = null;
        if (bv.aN().j() != null) {
            packageName = bv.aN().j().getPackageName();
            if (packageName != null) {
                if (sound != null) {
                    soundId = bv.aN().j().getResources().getIdentifier(sound, "raw", packageName);
                }
                if (icon != null) {
                    iconId = bv.aN().j().getResources().getIdentifier(icon, "drawable", packageName);
                }
            }
        }


        int smallIcon;
        try {
            // -1 means no icon name was sent or no package name was resolved, and 0 that no
            // drawable has that name; in either case bv.aN().ao() supplies the icon.
            smallIcon = iconId == -1 || iconId == 0 ? bv.aN().ao() : iconId;

            //Build the Intent.
            Intent intent = new Intent(this, MessagingLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtras(originalBundle);
            // The notification's id as request code gives each notification its own PendingIntent,
            // so a new message does not overwrite the extras that earlier ones open with.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, bv.aN().aJ(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Start building the notification.
            builder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setSmallIcon(smallIcon)
                    .setContentIntent(pendingIntent);


            //Set fields only if they're defined, otherwise the defaults are used.
            if (title != null) {
                builder.setContentTitle(title);
            }

            if (content != null) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                        .setContentText(content);
            }

            // getIdentifier returns 0 when no raw resource has that name, which skips the custom
            // sound. The default sound would play in place of a custom one, so it is only asked
            // for when no custom sound was set.
            if ((soundId != 0) && (packageName != null)) {
                builder.setSound(Uri.parse("android.resource://" + packageName + "/" + soundId));
            } else {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }

            // Both the white default and an explicit "#FFFFFF" leave the builder's color unset.
            if (color != Color.WHITE) {
                builder.setColor(color);
            }

            //Notify.
            notificationManager.notify(bv.aN().aJ(), builder.build());
            bv.aN().aK();

        } catch (Exception e) {
            // Rendering failures are logged and not rethrown; the message has already been stored
            // by this point.
            bw.a(TAG, "Received Push Message but could not render it in the status bar: error Message =" + e.getMessage(), e, false);
        }
    }
}
