/*
 * Starts one MockWebServer for the whole test run the first time url() is called. Tests can then
 * override answers by path, run init against it and wait on the main looper. init, initWithConfig
 * and initInNewActivity build on each other, and every init goes through the system property that
 * carries the API URL.
 */
package com.brarinex.connectadsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves the stand-in ConnectAd server's files (stubs/connectad-server) on this machine, with
 * their connected ad URLs pointed at it, and points the library's init at it.
 */
public class StandInServer {

    /** Answers that replace a file, by path; an empty one is sent as 204 No Content. */
    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    /** The paths asked for, oldest first. */
    public static final List<String> paths = new CopyOnWriteArrayList<>();
    private static MockWebServer server;
    /**
     * Resolved against the working directory's parent, so tests must run from a directory that
     * sits beside stubs.
     */
    private static final Path FILES = Paths.get("..", "stubs", "connectad-server");

    /**
     * Synchronized so concurrent callers start only one server; later calls just return its root
     * URL.
     */
    public static synchronized String url() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath();
                    paths.add(path);
                    // Drops the leading slash so the request path resolves inside FILES.
                    Path file = FILES.resolve(path.substring(1));
                    try {
                        // An override wins over the file. In file bodies, the host written in the
                        // stub files is replaced by this server's URL, so the ad links they
                        // contain come back here.
                        String body = answers.containsKey(path) ? answers.get(path) : Files.isRegularFile(file)
                                ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("http://127.0.0.1:8135/", url()) : null;
                        // Gives 404 when neither an override nor a file exists, 204 for an empty
                        // override, and otherwise 200 with the body; a read error gives 500.
                        if (body == null) return new MockResponse().setResponseCode(404);
                        return body.isEmpty() ? new MockResponse().setResponseCode(204) : new MockResponse().setBody(body);
                    } catch (IOException e) {
                        return new MockResponse().setResponseCode(500);
                    }
                }
            });
            // Port 0 takes any free port on the loopback address.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        }
        return server.url("/").toString();
    }

    /** Runs connectAdInit against this server as an app does, and waits until it has finished. */
    public static void init(Context context) throws IOException {
        System.setProperty("connectad.api.url", url());
        Recorder recorder = new Recorder();
        ConnectAd.connectAdInit(context, recorder);
        waitFor(() -> !recorder.events.isEmpty());
        // Any other first event, such as onInitializationFailed, fails the calling test with the
        // recorded events.
        if (!recorder.events.contains("onInitializationFinished")) throw new AssertionError(recorder.events.toString());
    }

    /** Runs the init again against the stand-in's config with one part of it replaced. */
    public static void initWithConfig(Context context, String part, String replacement) throws IOException {
        String config = new String(Files.readAllBytes(FILES.resolve("appbyidnew/135")), StandardCharsets.UTF_8);
        // String.replace swaps every occurrence of part. The answer stays in answers until a test
        // clears it.
        answers.put("/appbyidnew/135", config.replace(part, replacement).replace("http://127.0.0.1:8135/", url()));
        init(context);
    }

    /** An activity after an init against this server, with both ad SDKs back at no fill. */
    public static Activity initInNewActivity() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        init(activity);
        // Reset after init, so every unit starts unfilled and the loaded lists are empty.
        MobileAds.resetForTest();
        MoPub.resetForTest();
        return activity;
    }

    /** Keeps ads out of the given class through ConnectAd.IsShowAdFunc. */
    public static void refuseAdsIn(final Class adClass) {
        ConnectAd.IsShowAdFunc = new ConnectAd.IsShowAdListener() {
            @Override
            public boolean isShowAd() {
                return false;
            }

            @Override
            public Class[] getAvailClass() {
                return new Class[]{adClass};
            }
        };
    }

    /** Lets the main looper run until the condition holds, for ten seconds at the most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs the tasks posted to the main looper, then sleeps 5 ms so other threads can make
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so a callback posted in the meantime also runs
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
