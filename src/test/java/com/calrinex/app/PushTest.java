/*
 * Checks push registration and delivery under Robolectric. Starting MainActivity registers with
 * the API and stores the id in the "MainActivity" preferences, a refused key makes GcmClient
 * answer false, and a RECEIVE broadcast starts GcmService, which posts a notification. Each test
 * calls setupProviders first and stop last. registrations() gains one entry per registering start,
 * so its size keeps growing across activity starts within a test.
 */
package com.calrinex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calrinex.api.GcmClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.calrinex.ApiServerStandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test reads the keys gcmRegistrationId and gcmAppVersionRegistrationId from these
     * preferences, so this name must match the one the app writes to.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        setupProviders();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Builds a fresh MainActivity and polls until the recorded registrations reach count. The
     * count is a running total for the test (1, 2, 3), not the number for this start. The lambda
     * cannot throw checked exceptions, so failures from registrations() are rethrown as
     * AssertionError.
     */
    private List<String> startMainAndWaitForRegistrations(int count) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> {
            try {
                return registrations().size() == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return registrations();
    }

    @Test
    public void firstStartRegistersStoresAndSendsAndLaterStartsResendStoredId() throws Exception {
        start(SAMPLE_DATA);
        List<String> sent = startMainAndWaitForRegistrations(1);
        String id = prefs.getString("gcmRegistrationId", null);
        assertNotNull(id);
        // 7 is the app version the id was stored under; a later start compares the stored version
        // with it.
        assertEquals(7, prefs.getInt("gcmAppVersionRegistrationId", 0));
        // The sent body is also the assertion message, so a failure shows what was actually sent.
        assertTrue(sent.get(0), sent.get(0).startsWith("registration_id=" + id));

        // A second start with the same stored id and version registers again, and its body is
        // identical to the first one.
        sent = startMainAndWaitForRegistrations(2);
        assertEquals(sent.get(0), sent.get(1));

        // an id stored under another app version counts as none
        prefs.edit().putInt("gcmAppVersionRegistrationId", 6).commit();
        // With the stored version lowered to 6, this third start must obtain a new id, store it,
        // and send that id.
        sent = startMainAndWaitForRegistrations(3);
        assertNotEquals(id, prefs.getString("gcmRegistrationId", null));
        assertTrue(sent.get(2).startsWith("registration_id=" + prefs.getString("gcmRegistrationId", null)));
    }

    @Test
    public void gcmClientAnswersFalseWhenKeyIsRefused() throws Exception {
        start(SAMPLE_DATA, "another-key");
        // null means no answer yet; the AtomicReference carries the callback's flag to the polling
        // loop.
        AtomicReference<Boolean> result = new AtomicReference<>();
        GcmClient.execute("id-1", context, (task, accepted) -> result.set(accepted));
        waitUntil(() -> result.get() != null);
        assertFalse(result.get());
        // A refused key leaves the server with no recorded registration.
        assertTrue(registrations().isEmpty());
    }

    @Test
    public void pushMessageBecomesNotificationThatOpensMainActivity() throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The category and package restrict the broadcast to this app's receiver.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.calrinex")
                .setPackage(context.getPackageName()).putExtra("message", "Room B opens at 10:00"));
        // Idling the main looper delivers the broadcast. The receiver's effect is a started
        // service, not a notification.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmService.class.getName(), started.getComponent().getClassName());

        // onHandleIntent is called directly on the created service, so the notification exists as
        // soon as the call returns.
        GcmService service = Robolectric.buildService(GcmService.class, started).create().get();
        service.onHandleIntent(started);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("default", posted.get(0).getChannelId());
        assertEquals("Room B opens at 10:00", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification fires its content intent, which targets MainActivity.
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // Cancelling first keeps the earlier notification from hiding the result of the next step.
        notifications.cancelAll();
        // Copying the started intent keeps its action and category. Only the message extra is
        // swapped for an unrelated one, and no notification should follow.
        Intent noMessage = new Intent(started);
        noMessage.removeExtra("message");
        service.onHandleIntent(noMessage.putExtra("other", "x"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
