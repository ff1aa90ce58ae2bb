/*
 * Exercises BitmapDownloadManager against a LocalHttpServer that answers with a fixed PNG. The
 * tests cover one download shared by two consumers, the file cache, retrying after a failed
 * download, and removing old cache files. setUp gives each test a new server and a manager from
 * freshBitmapDownloadManager. The consumer appends every bitmap it gets, null included, to
 * bitmaps, so tests can wait on the list's size.
 */
package egle.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import egle.android.net.LocalHttpServer;

import static com.calrinex.ApiServerStandIn.freshBitmapDownloadManager;
import static com.calrinex.ApiServerStandIn.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BitmapDownloadManagerTest {

    /** A 2x3 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests plant and read cache files in this folder, so it has to match the folder the manager
     * uses.
     */
    private final File cacheDir = new File(context.getCacheDir(), "BitmapDownloadManager");
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final BitmapDownloadManager.BitmapConsumer consumer = (url, bitmap) -> bitmaps.add(bitmap);
    private LocalHttpServer server;
    private BitmapDownloadManager manager;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        server.response = PNG;
        manager = freshBitmapDownloadManager(context);
    }

    @After
    public void tearDown() {
        // Each test's setUp starts a new server on a new free port, so the old one is stopped
        // here.
        server.close();
    }

    private File cacheFile(URL url) {
        // Cache files are named by the decimal URL hash code, so a negative hash gives a name such
        // as "-12345".
        return new File(cacheDir, Integer.toString(url.hashCode()));
    }

    @Test
    public void twoConsumersOfOneUrlShareOneDownloadThatIsCached() throws Exception {
        URL url = server.url("/logo.png");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("X-Client", "test");

        // Both requests are made before waiting; one server hit afterwards shows the second
        // request joined the first download instead of starting its own.
        assertTrue(manager.requestBitmap(url, properties, true, consumer));
        assertTrue(manager.requestBitmap(url, true, consumer));
        waitUntil(() -> bitmaps.size() == 2);

        assertEquals(1, server.hits.get());
        // The extra request property reaches the server as an HTTP header.
        assertEquals("test", server.headers.getFirst("X-Client"));
        assertSame(bitmaps.get(0), bitmaps.get(1));
        assertEquals(2, bitmaps.get(0).getWidth());
        assertEquals(3, bitmaps.get(0).getHeight());
        // The downloaded bytes are written to the cache file unchanged.
        assertArrayEquals(PNG, Files.readAllBytes(cacheFile(url).toPath()));
    }

    @Test
    public void cachedFileServesNextRequestAndIsTouched() throws Exception {
        URL url = server.url("/cached.png");
        File file = cacheFile(url);
        Files.write(file.toPath(), PNG);
        // An old timestamp, 1000 ms after the epoch, lets the test see whether the manager touches
        // the file.
        file.setLastModified(1000);

        // No wait follows: with the file cached, the consumer has already been called when
        // requestBitmap returns.
        manager.requestBitmap(url, true, consumer);

        assertEquals(1, bitmaps.size());
        assertEquals(3, bitmaps.get(0).getHeight());
        assertEquals(0, server.hits.get());
        // A newer last-modified time means age-based cleanup treats the file as recently used.
        assertTrue(file.lastModified() > 1000);
    }

    @Test
    public void failedDownloadGivesNullAndNextRequestDownloadsAgain() throws Exception {
        server.status = 404;
        URL url = server.url("/missing.png");

        // the consumer asks again from its callback
        manager.requestBitmap(url, true, (u, bitmap) -> {
            bitmaps.add(bitmap);
            // Asking again from inside the callback gives a second server hit, so a failed
            // download is neither cached nor left pending.
            manager.requestBitmap(u, true, consumer);
        });
        waitUntil(() -> bitmaps.size() == 2);

        assertNull(bitmaps.get(0));
        assertEquals(2, server.hits.get());
    }

    @Test
    public void cleanupRemovesFilesUntouchedForFiveMinutesOnly() throws Exception {
        long now = System.currentTimeMillis();
        File old = new File(cacheDir, "old");
        File recent = new File(cacheDir, "recent");
        Files.write(old.toPath(), PNG);
        Files.write(recent.toPath(), PNG);
        // Six and four minutes before now put the two files on either side of the five-minute
        // limit.
        old.setLastModified(now - 6 * 60 * 1000);
        recent.setLastModified(now - 4 * 60 * 1000);
        List<Integer> deleted = new ArrayList<>();

        manager.removeCachedFilesUnmodifiedSince(now, deleted::add);
        manager.removeCachedFilesUnmodifiedSince(now, deleted::add);
        // Both calls share the same time; the test waits for both callbacks, whose values must
        // arrive as 0 and then 1.
        waitUntil(() -> deleted.size() == 2);

        assertEquals(List.of(0, 1), deleted);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
