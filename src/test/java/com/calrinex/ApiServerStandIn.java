package com.calrinex;

import android.content.Context;
import android.os.Looper;

import com.calrinex.content.FacoContentProvider;
import com.squareup.picasso.PicassoProvider;

import egle.android.graphics.BitmapDownloadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the API stand-in (stubs/apiserver) in its own process on the port the app's
 * api_url_host names, and waits on the app's main looper. One JVM at a time holds the port.
 */
public final class ApiServerStandIn {

    public static final Path SAMPLE_DATA = Paths.get("stubs/apiserver/data");
    public static final String API_KEY = "calrinex-dev-key";
    public static final String PORT = "8443";

    private static FileChannel portLock;
    private static Process process;
    private static Path records;

    private ApiServerStandIn() {
    }

    /**
     * (Re)starts the stand-in on dataDir; returns the file its gcm.php registrations go to.
     */
    public static Path start(Path dataDir) throws IOException, InterruptedException {
        return start(dataDir, API_KEY);
    }

    public static synchronized Path start(Path dataDir, String apiKey) throws IOException, InterruptedException {
        stop();
        if (portLock == null) {
            portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "calrinex-apiserver-" + PORT + ".lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            portLock.lock();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (process != null) {
                    process.destroy();
                }
            }));
        }
        records = Files.createTempFile("gcm-records", ".txt");
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/apiserver/ApiServer.java", dataDir.toString(), PORT, apiKey, records.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening")) {
            System.out.println("ApiServer: " + line);
        }
        assertTrue("API stand-in did not start", line != null);
        return records;
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    /**
     * The form bodies the stand-in accepted at gcm.php.
     */
    public static List<String> registrations() throws IOException {
        return records == null ? new ArrayList<String>() : Files.readAllLines(records);
    }

    /**
     * A copy of the sample data, for a test that changes it.
     */
    public static Path copyOfSample() throws IOException {
        Path copy = Files.createTempDirectory("apidata");
        try (Stream<Path> files = Files.walk(SAMPLE_DATA)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(SAMPLE_DATA.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        return copy;
    }

    /**
     * BitmapDownloadManager is a singleton that outlives each test's data folder and main looper
     * (a download a test left running never reports back): start it afresh.
     */
    public static BitmapDownloadManager freshBitmapDownloadManager(Context context) throws ReflectiveOperationException {
        BitmapDownloadManager manager = BitmapDownloadManager.getInstance(null);
        Field cacheDir = BitmapDownloadManager.class.getDeclaredField("cacheDir");
        cacheDir.setAccessible(true);
        cacheDir.set(manager, null);
        Field tasks = BitmapDownloadManager.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        tasks.set(manager, new HashMap<>());
        return BitmapDownloadManager.getInstance(context);
    }

    /**
     * Registers the app's content providers, as Android does from the manifest.
     */
    public static void setupProviders() {
        Robolectric.setupContentProvider(FacoContentProvider.class,
                RuntimeEnvironment.getApplication().getString(R.string.faco_content_provider_authority));
        Robolectric.setupContentProvider(PicassoProvider.class, "com.calrinex.com.squareup.picasso");
    }

    /**
     * Holds the AsyncTasks started from now on until the returned release runs them, e.g. until a
     * screen has been laid out.
     */
    public static Runnable holdBackgroundTasks() {
        List<Runnable> held = new ArrayList<>();
        ExecutorService pool = Executors.newCachedThreadPool();
        boolean[] released = {false};
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            synchronized (held) {
                if (!released[0]) {
                    held.add(task);
                    return;
                }
            }
            pool.execute(task);
        });
        return () -> {
            synchronized (held) {
                released[0] = true;
                held.forEach(pool::execute);
            }
        };
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil(condition, Duration.ZERO);
    }

    /**
     * Runs the main looper until condition holds, moving the clock on by step each round (for
     * delayed work on other loopers); background tasks run on their own threads.
     */
    public static void waitUntil(BooleanSupplier condition, Duration step) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
