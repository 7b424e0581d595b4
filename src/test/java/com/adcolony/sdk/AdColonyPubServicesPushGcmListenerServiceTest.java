/*
 * Checks the push listener service under Robolectric by handing messages to onMessageReceived.
 * Each test then reads what the SDK's shared core stored and what the NotificationManager shadow
 * shows as posted. setUp must give bv.aN() a Context before the service is built, as the app's
 * start-up does. The first test covers a full SDK message and a bare one. The second covers the
 * fallbacks for an unknown icon name and a bad colour, and a named custom sound.
 */
package com.adcolony.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdColonyPubServicesPushGcmListenerServiceTest {

    private Application app;
    private AdColonyPubServicesPushGcmListenerService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives the app a real icon id, which bv.ao() returns as the default small icon, so the
        // fallback assertions have a known value to compare with.
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        bv.aN().setContext(app);
        service = Robolectric.setupService(AdColonyPubServicesPushGcmListenerService.class);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageIsStoredWhenItIsTheSdksAndPostedEitherWay() {
        // This is the live list held by bv's static instance, so it is not assumed to be empty;
        // growth is measured from storedBefore.
        List<AdColonyPubServicesPushNotification> stored = bv.aN().aL().notifications;
        int storedBefore = stored.size();
        service.onMessageReceived("1234", PushHostExample.message("New level", "Play it now", "#FF0000", "{\"id\":7}"));

        assertEquals(storedBefore + 1, stored.size());
        assertEquals("{\"id\":7}", stored.get(storedBefore).payload);
        Notification shown = posted().get(0);
        assertEquals("New level", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play it now", shown.extras.getString(Notification.EXTRA_TEXT));
        // The colour string "#FF0000" is expected to come out as opaque red, 0xFFFF0000.
        assertEquals(Color.RED, shown.color);
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MessagingLaunchActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the same payload string under the SDK's key.
        assertEquals("{\"id\":7}", tap.getStringExtra("adColonyPubServices"));
        assertTrue(tap.getBooleanExtra("receivedInForeground", false));

        // This Bundle has neither a "notification" entry nor the SDK key, so nothing is stored,
        // yet a second notification is still posted with the app icon, the default colour and no
        // payload extra.
        service.onMessageReceived("1234", new Bundle());
        assertEquals(storedBefore + 1, stored.size());
        assertEquals(2, posted().size());
        Notification plain = posted().get(1);
        assertEquals(android.R.drawable.sym_def_app_icon, plain.getSmallIcon().getResId());
        assertEquals(Notification.COLOR_DEFAULT, plain.color);
        assertFalse(shadowOf(plain.contentIntent).getSavedIntent().hasExtra("adColonyPubServices"));
    }

    @Test
    public void anUnknownIconABadColourOrACustomSoundStillGiveANotification() {
        // An app whose package holds the raw resource "fallbackring", as a game holds its sounds.
        bv.aN().setContext(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "android";
            }
        });
        Bundle message = PushHostExample.message("Sale", "Gems half price", "not a colour", "{}");
        message.getBundle("notification").putString("icon", "no_such_icon");
        service.onMessageReceived("1234", message);
        Notification shown = posted().get(0);
        assertEquals(android.R.drawable.sym_def_app_icon, shown.getSmallIcon().getResId());
        assertEquals(Notification.COLOR_DEFAULT, shown.color);

        message = PushHostExample.message("Sale", "Gems half price", null, "{}");
        message.getBundle("notification").putString("sound", "fallbackring");
        service.onMessageReceived("1234", message);
        Notification withSound = posted().get(1);
        int soundId = app.getResources().getIdentifier("fallbackring", "raw", "android");
        assertEquals(Uri.parse("android.resource://android/" + soundId), withSound.sound);
        assertEquals(0, withSound.defaults & Notification.DEFAULT_SOUND);
    }
}
