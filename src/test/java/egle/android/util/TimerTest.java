/*
 * Tests Timer on the main looper, whose clock advance() moves forward so that timeouts fall due
 * and run. The shared timer's listener counts timeouts in the field. The tests cover single-shot
 * and repeating timers, stop and restart dropping a pending timeout, restarting from inside the
 * listener, and negative intervals.
 */
package egle.android.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    private int timeouts;
    private final Timer timer = new Timer(t -> timeouts++);

    private void advance(long millis) {
        // idleFor runs every main-looper task that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void singleShotFiresOnceThenStops() {
        timer.setSingleShot(true);
        timer.start(100);

        advance(99);
        assertEquals(0, timeouts);
        // The timeout runs at exactly 100 ms, not at 99.
        advance(1);
        assertEquals(1, timeouts);
        advance(1000);
        assertEquals(1, timeouts);
        assertFalse(timer.isActive());
    }

    @Test
    public void repeatingFiresEveryInterval() {
        timer.start(100);

        advance(350);
        // Over 350 ms a 100 ms timer fires at 100, 200 and 300, so three times.
        assertEquals(3, timeouts);
        assertTrue(timer.isActive());
    }

    @Test
    public void stopDropsQueuedTimeout() {
        timer.start(100);
        advance(50);
        timer.stop();

        advance(1000);
        assertEquals(0, timeouts);
    }

    @Test
    public void restartDropsTimeoutOfEarlierStart() {
        timer.start(100);
        advance(50);
        // Restarting at 50 ms times the next timeout from that point, so it comes at 150 ms and
        // the one due at 100 never runs.
        timer.start(100);

        advance(99);
        assertEquals(0, timeouts);
        advance(1);
        assertEquals(1, timeouts);
    }

    @Test
    public void listenerRestartingTheTimerGetsOneTimeoutAnInterval() {
        Timer singleShot = new Timer(t -> {
            // On the first timeout the listener restarts the single-shot timer with its last
            // interval, so a second timeout comes at 200 ms, and then the timer stops.
            if (++timeouts == 1) t.start();
        });
        singleShot.setSingleShot(true);
        singleShot.start(100);
        advance(200);
        assertEquals(2, timeouts);
        assertFalse(singleShot.isActive());

        int[] repeats = {0};
        Timer repeating = new Timer(t -> {
            if (++repeats[0] == 1) t.start();
        });
        repeating.start(100);
        advance(300);
        // A repeating timer restarted inside its listener still fires once per interval: three
        // times in 300 ms, not more.
        assertEquals(3, repeats[0]);
    }

    @Test
    public void negativeIntervalIsIgnored() {
        timer.start(-5);
        assertFalse(timer.isActive());

        timer.setInterval(200);
        // The negative value is ignored, so the timer keeps 200 ms.
        timer.setInterval(-1);
        timer.start();
        advance(199);
        assertEquals(0, timeouts);
        advance(1);
        assertEquals(1, timeouts);
    }
}
