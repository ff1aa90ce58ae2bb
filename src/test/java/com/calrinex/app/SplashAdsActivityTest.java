/*
 * Checks SplashAdsActivity, which syncs like the plain splash and then flips its ViewFlipper from
 * child 0 to an ad image from ads.php. The ad stays up for its showSeconds but at least three
 * seconds, and a tap opens the ad's URL. shownAd builds the activity between holdBackgroundTasks
 * and the release it returns, then waits for the progress view to hide and the flipper to show
 * child 1. Each test then advances main-looper time to see when the splash finishes.
 */
package com.calrinex.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.calrinex.R;
import com.calrinex.content.Syncer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static com.calrinex.ApiServerStandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsActivityTest {

    @Before
    public void setUp() {
        setupProviders();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /** A splash whose ad is up and whose sync is over; the ad's size is known once laid out. */
    static SplashAdsActivity shownAd() throws Exception {
        Runnable release = holdBackgroundTasks();
        SplashAdsActivity splash = Robolectric.buildActivity(SplashAdsActivity.class).setup().get();
        release.run();
        ViewFlipper flipper = splash.findViewById(R.id.flipper);
        waitUntil(() -> splash.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        // Picasso hands results over in batches, after a delay on its own looper
        waitUntil(() -> flipper.getDisplayedChild() == 1, Duration.ofMillis(50));
        return splash;
    }

    @Test
    public void syncsAndShowsRandomAdForItsSecondsAndTapOpensItsUrl() throws Exception {
        start(SAMPLE_DATA);
        SplashAdsActivity splash = shownAd();

        assertEquals("2023.1", Syncer.getLocalVersion(splash));
        ImageView ad = splash.findViewById(R.id.ad);
        assertNotNull(ad.getDrawable());
        // 3.9 seconds after the ad appears, the sample ad is still up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertFalse(splash.isFinishing());

        // A tap both starts an ACTION_VIEW intent for the ad's URL and finishes the splash.
        ad.performClick();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.org/sponsor-ad", opened.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adShownAtLeastThreeSecondsAndNoAdsClosesAfterSync() throws Exception {
        Path data = copyOfSample();
        // A single ad that asks for only one second shows the three-second floor at work.
        Files.write(data.resolve("ads.php"), "[{\"image\": \"https://localhost:8443/api/ads/ad1.png\", \"showSeconds\": 1}]".getBytes());
        start(data);
        SplashAdsActivity shortAd = shownAd();
        // Traced: not finishing at 2900 ms, then finishing once another 100 ms brings the total to
        // 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(shortAd.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shortAd.isFinishing());

        Files.write(data.resolve("ads.php"), "[]".getBytes());
        // An empty ad list means the flipper never reaches child 1, so shownAd cannot be used
        // here. The splash finishes straight after the sync, and child 0 stays displayed.
        SplashAdsActivity noAd = Robolectric.buildActivity(SplashAdsActivity.class).setup().get();
        waitUntil(noAd::isFinishing);
        assertEquals(0, ((ViewFlipper) noAd.findViewById(R.id.flipper)).getDisplayedChild());
    }
}
