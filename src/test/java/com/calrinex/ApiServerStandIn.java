package com.calrinex;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
    public static synchronized Path start(Path dataDir) throws IOException, InterruptedException {
        stop();
        if (portLock == null) {
            portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "calrinex-apiserver-" + PORT + ".lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            portLock.lock();
        }
        records = Files.createTempFile("gcm-records", ".txt");
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/apiserver/ApiServer.java", dataDir.toString(), PORT, API_KEY, records.toString())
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
        for (File file : SAMPLE_DATA.toFile().listFiles()) {
            if (file.isFile()) {
                Files.copy(file.toPath(), copy.resolve(file.getName()));
            }
        }
        return copy;
    }

    /**
     * Runs the main looper until condition holds; background tasks run on their own threads.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
