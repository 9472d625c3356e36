/*
 * Runs ExampleActivity under Robolectric as a JUnit test and prints the lines it logged. main lets
 * the launcher run as a plain program: it hands the test to JUnitCore and turns the result into an
 * exit code. launch must keep idling the main looper, because the ad answers arrive only as
 * messages posted there.
 */
package com.brarinex.connectadsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The host: Robolectric stands in for an Android device. It builds ExampleActivity, lets the main
 * looper run until the events stop coming (two quiet seconds, thirty at the most), and prints them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleLauncher.class);
        // Each failure's stack trace is printed. The process then exits with 1 if any test failed
        // and 0 otherwise, so a calling script can check the result.
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws InterruptedException {
        // setup() takes the activity through create and resume, so onCreate has already started
        // init before the wait loop begins.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        int seen = 0;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
            // Messages posted to the main looper run only when it is idled here. Answers posted
            // while earlier ones run are drained in the same call.
            shadowOf(Looper.getMainLooper()).idle();
            int now = ShadowLog.getLogsForTag(ExampleActivity.TAG).size();
            // Any new line restarts the two-second quiet window. For example, lines at 0.1 s and
            // 0.5 s end the loop at about 2.5 s.
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) System.out.println(item.msg);
    }
}
