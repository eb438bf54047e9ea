/*
 * Covers the PIN lock that the shop WebviewActivity asks for, and the PIN reset started from a Pin
 * OTP push. PinPrefs is written directly before any screen is built. When a PIN is stored and
 * asking is on, the shop starts UserPinUnlockActivity for a result as it is created. The test
 * plays that result back with receiveResult. The reset test runs the messaging service with a push
 * intent, takes the intent from the notification it posts, and types through the lock screen.
 */
package com.edu.sm.diag.medfit.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.pinlock.UserPinUnlockActivity;
import com.edu.sm.diag.medfit.services.MyFBMessagingService;
import com.edu.sm.diag.medfit.utilities.preferences.PinPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PIN lock on a protected screen (the shop page) and the reset from the Pin OTP push
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context the screens use, so its writes are visible to them.
     */
    private final PinPrefs pinPrefs = new PinPrefs(app);

    private ActivityController<WebviewActivity> openShop() {
        return Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("url", "https://shop.example/")).setup();
    }

    /**
     * Types a PIN and presses OK; returning the lock lets the calls be chained.
     */
    private static UserPinUnlockActivity type(UserPinUnlockActivity lock, String pin) {
        ((EditText) lock.findViewById(R.id.et_pin)).setText(pin);
        lock.findViewById(R.id.btn_pin_ok).performClick();
        return lock;
    }

    @Test
    public void protectedScreenGoesOnOnlyWithTheRightPin() {
        // Without a stored PIN, the shop starts no other screen.
        assertNull(shadowOf(openShop().get()).getNextStartedActivity());
        pinPrefs.savePin("1234", 100);
        pinPrefs.setAskPin(true);

        ActivityController<WebviewActivity> shop = openShop();
        ShadowActivity.IntentForResult ask = shadowOf(shop.get()).getNextStartedActivityForResult();
        assertEquals(UserPinUnlockActivity.class.getName(), ask.intent.getComponent().getClassName());
        UserPinUnlockActivity lock = Robolectric.buildActivity(UserPinUnlockActivity.class, ask.intent).setup().get();
        // A wrong PIN leaves the lock open and shows a toast.
        assertFalse(type(lock, "9999").isFinishing());
        assertEquals("Wrong PIN, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(type(lock, "1234").isFinishing());
        // Feeds the lock's result code to the shop as if the lock had just returned.
        shadowOf(shop.get()).receiveResult(ask.intent, shadowOf(lock).getResultCode(), null);
        // A pause and resume after unlocking must not ask for the PIN again.
        shop.pause().resume();
        assertFalse(shop.get().isFinishing());
        assertNull(shadowOf(shop.get()).getNextStartedActivityForResult());

        // Leaving the lock without the PIN closes the protected screen.
        shop = openShop();
        ask = shadowOf(shop.get()).getNextStartedActivityForResult();
        // RESULT_CANCELED from the lock makes the shop finish.
        shadowOf(shop.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shop.get().isFinishing());
    }

    @Test
    public void pinOtpMessageResetsThePinWithTheMasterPin() {
        pinPrefs.savePin("1234", 100);
        // The mpin extra carries the master PIN 5678 that the reset screen expects.
        Intent push = new Intent(app, MyFBMessagingService.class).putExtra("type", "Pin OTP")
                .putExtra("mpin", "5678").putExtra("notif_v2_sent", "n_77");
        Robolectric.buildService(MyFBMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps the notification's PendingIntent to the intent it would start.
        Intent reset = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        UserPinUnlockActivity lock = Robolectric.buildActivity(UserPinUnlockActivity.class, reset).setup().get();
        // The old PIN 1234 is not accepted on the reset screen.
        assertFalse(type(lock, "1234").isFinishing());
        // The master PIN 5678 is accepted without finishing; the two-digit 12 that follows does
        // not finish the screen either.
        assertFalse(type(type(lock, "5678"), "12").isFinishing());
        // 4321 is taken as the new PIN and closes the reset screen.
        assertTrue(type(lock, "4321").isFinishing());

        // A fresh lock with no reset extras accepts 4321, which shows the new PIN was saved.
        UserPinUnlockActivity next = Robolectric.buildActivity(UserPinUnlockActivity.class).setup().get();
        assertTrue(type(next, "4321").isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
    }
}
