/*
 * Exercises SplashActivity's sync against data served after start. The first test shows one splash
 * filling every FacoContract table, the stored Info, the guest symposium file and the Syncer
 * settings, showing two banners, asking for fine location and finishing six seconds later. The
 * second test edits a writable copy of the sample data to show that rows change only when
 * version.php changes. The third builds a splash before any start call, so the sync fails and the
 * close or retry dialog decides the outcome.
 */
package com.calrinex.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.calrinex.R;
import com.calrinex.content.FacoContract;
import com.calrinex.content.Syncer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static com.calrinex.ApiServerStandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        setupProviders();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    static int count(Context context, android.net.Uri uri) {
        // This query has no projection, selection or order. A URI the provider does not match
        // yields a null cursor, and cursor.getCount() then throws.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Starts a splash and waits until its sync has ended (progress hidden or a dialog up). */
    static SplashActivity syncedSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One condition covers both outcomes: progress hidden after success, or a dialog after
        // failure. A dialog left over from earlier would end the wait at once, which is why the
        // failure test resets ShadowAlertDialog before building its second splash.
        waitUntil(() -> splash.findViewById(R.id.progress).getVisibility() != View.VISIBLE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    @Test
    public void syncStoresEveryListAndSplashClosesAfterSixSeconds() throws Exception {
        start(SAMPLE_DATA);
        SplashActivity splash = syncedSplash();

        // These row counts are the sizes of the lists in SAMPLE_DATA.
        assertEquals(7, count(context, FacoContract.ScheduleEvents.getUri(context)));
        assertEquals(2, count(context, FacoContract.LiveSurgeries.getUri(context)));
        assertEquals(2, count(context, FacoContract.SatelliteActivities.getUri(context)));
        assertEquals(7, count(context, FacoContract.Locations.getUri(context)));
        assertEquals(5, count(context, FacoContract.Partners.getUri(context)));
        assertEquals(3, count(context, FacoContract.Speakers.getUri(context)));
        assertEquals("calrinex", com.calrinex.content.Info.unserializeStored(context).getTwitterUser());
        assertTrue(new String(Files.readAllBytes(Syncer.getGuestSymposiumFile(context).toPath())).contains("Guest symposium"));
        assertEquals("2023.1", Syncer.getLocalVersion(context));
        assertEquals("https://registration.example.org/calrinex2023", Syncer.getOnlineRegistrationUrl(context));
        assertEquals("Satellite symposia at a glance", Syncer.getSatellitesQuadrantText(context));

        // two different banners, and the location permission asked for
        Object bl1 = shadowOf(((ImageView) splash.findViewById(R.id.bl1)).getDrawable()).getCreatedFromResId();
        // Both banner views must be created from different drawable resources.
        Object bl2 = shadowOf(((ImageView) splash.findViewById(R.id.bl2)).getDrawable()).getCreatedFromResId();
        assertNotEquals(bl1, bl2);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        // Six seconds of main-looper time must pass after the sync before the splash finishes
        // itself.
        assertFalse(splash.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sameVersionDownloadsNothingAndNewVersionReplacesRows() throws Exception {
        // copyOfSample gives a writable copy, so the edits below never touch SAMPLE_DATA.
        Path data = copyOfSample();
        start(data);
        syncedSplash();
        // Only speakers.php changes here, and the version stays 2023.1.
        Files.write(data.resolve("speakers.php"), "[{\"nombre\": \"Only one\", \"localidad\": \"X\"}]".getBytes());

        syncedSplash();
        // Still 3 speakers, so a sync under an unchanged version leaves the tables as they were.
        assertEquals(3, count(context, FacoContract.Speakers.getUri(context)));

        // Bumping the version makes the next sync reload. Speakers drop from 3 rows to the single
        // edited one, while schedule events stay at 7, so rows are replaced rather than appended.
        Files.write(data.resolve("version.php"), "{\"version\": \"2023.2\"}".getBytes());
        syncedSplash();
        assertEquals(1, count(context, FacoContract.Speakers.getUri(context)));
        assertEquals(7, count(context, FacoContract.ScheduleEvents.getUri(context)));
        assertEquals("2023.2", Syncer.getLocalVersion(context));

        // a sync with no completion still records the new version
        Files.write(data.resolve("version.php"), "{\"version\": \"2023.3\"}".getBytes());
        // A null completion is allowed, and the sync runs in the background, so the test polls for
        // the stored version.
        Syncer.sync(context, null);
        waitUntil(() -> "2023.3".equals(Syncer.getLocalVersion(context)));
    }

    @Test
    public void failedFirstSyncOffersCloseAndRetry() throws Exception {
        // No start call precedes this splash, so its sync fails and it shows the generic error
        // dialog.
        SplashActivity closed = syncedSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.error_generic), shadowOf(dialog).getMessage().toString());
        // the six seconds pass with the dialog open: the splash waits for the answer
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(closed.isFinishing());
        assertTrue(dialog.isShowing());
        // The negative button closes the splash.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());

        ShadowAlertDialog.reset();
        // This splash also fails, because start is only called afterwards. The positive button
        // then retries against the now-served data.
        SplashActivity retried = syncedSplash();
        start(SAMPLE_DATA);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A non-null local version means the retried sync stored its data. After that the
        // six-second close applies as usual.
        waitUntil(() -> Syncer.getLocalVersion(context) != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(retried.isFinishing());
    }
}
