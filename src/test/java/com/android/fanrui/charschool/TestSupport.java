/*
 * Provides the steps every Robolectric test shares: starting StubServer, calling its JSON API
 * directly over HTTP, and signing up a user whose session is written into the "CharSchoolUser"
 * prefs that the app reads. Waiting helpers poll the main looper, because the app's requests
 * answer on background threads. Clicks reset the xUtils throttle by reflection, and
 * whileServerFails flips a static StubServer flag around a block. All state is static and lives
 * for the whole JVM, so tests stay apart by using fresh mobiles rather than cleanup.
 */
package com.android.fanrui.charschool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.fanrui.charschool.http.ServicePort;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;

/** Shared steps of the tests: the in-process stub server, clicks, waiting and a signed-up user. */
public final class TestSupport {

    /**
     * Counter mixed into newMobile, so two calls that read the same nanoTime still get different
     * last two digits.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();

    private TestSupport() {
    }

    /** Starts the stub server (once per JVM) before anything reads ServicePort. */
    public static void server() {
        StubServer.startOnce();
    }

    /** xUtils drops an @Event click within 300 ms of the last one (real clock); reset it first. */
    public static void click(View v) throws Exception {
        Field f = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        f.setAccessible(true);
        // The field is static, hence the null target. Zeroing it makes the next click look far
        // removed from the last one.
        f.setLong(null, 0L);
        // performClick returns false when the view has no click listener, so this also checks that
        // one is attached.
        assertTrue(v.performClick());
    }

    /** Runs the main looper until the condition holds (xUtils answers on its own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit of 10 seconds; when it passes, the loop fails with "timed out".
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs the main-thread callbacks that background threads have posted; the short
            // sleep lets those threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** What Glide loads into the view: the model of the request that it tags the view with. */
    public static Object glideModel(View v) throws Exception {
        // Expects the view's tag to be Glide's request object with a "model" field; any other tag
        // throws NoSuchFieldException.
        Field f = v.getTag().getClass().getDeclaredField("model");
        f.setAccessible(true);
        return f.get(v.getTag());
    }

    /** Steps of a test, run by {@link #whileServerFails}. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the stub server answers every call with a server error (503). */
    public static void whileServerFails(Steps steps) throws Exception {
        StubServer.unavailable = true;
        try {
            steps.run();
        } finally {
            // Cleared in finally, so a failing assertion inside the steps does not leave later
            // tests with a failing server.
            StubServer.unavailable = false;
        }
    }

    public static void waitForToast(final String text) throws Exception {
        // Checks only the latest toast, so an older toast with the same text passes at once;
        // callers reset ShadowToast when that matters.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Intent waitForStarted(final Activity from) throws Exception {
        // peek waits without consuming, and get then removes the intent it returns.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    public static String newMobile() {
        // Builds an 11-digit number in the range 13900000000 to 13999999999, because the added
        // part is at most 999999 * 100 + 99. Example: nanoTime % 1000000 = 123456 and counter 7
        // give 13900000000 + 12345600 + 7 = 13912345607.
        return String.valueOf(13900000000L + System.nanoTime() % 1000000 * 100 + MOBILES.incrementAndGet() % 100);
    }

    /** POSTs a JSON API call straight to the stub server. */
    public static JSONObject api(String url, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        // The Token header is sent even when empty, as it is for the sign-up calls.
        c.setRequestProperty("Token", token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getInputStream throws for an error status, so a 503 from the server fails the call here
        // instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The body must be a JSON object; anything else makes the constructor throw.
        return new JSONObject(out.toString("UTF-8"));
    }

    /**
     * Signs a new user up on the stub server and stores it the way the login screens do
     * (prefs "CharSchoolUser"). Returns the mobile.
     */
    public static String loggedInUser(String pwd) throws Exception {
        server();
        String mobile = newMobile();
        // The code request comes first; its reply is not used, and registration sends no code.
        api(ServicePort.GET_VERIFICATION_CODE, new JSONObject().put("Mobile", mobile), "");
        // substring(7) takes the last four digits of the 11-digit mobile for the user name.
        // ResultData holds the new user's id, token and profile.
        JSONObject r = api(ServicePort.USER_REGIST, new JSONObject().put("UserName", "用户" + mobile.substring(7))
                .put("Password", pwd).put("Image", "/sys/images/hzxt.png").put("Mobile", mobile), "").getJSONObject("ResultData");
        RuntimeEnvironment.getApplication().getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE).edit()
                .putInt("UserID", r.getInt("UserID"))
                .putString("UserName", r.getString("UserName"))
                .putString("RealName", r.getString("RealName"))
                .putString("Mobile", r.getString("Mobile"))
                .putString("Token", r.getString("Token"))
                .putString("Image", r.getString("Image"))
                .putString("Pwd", pwd)
                .putBoolean("LoginState", true)
                .commit();
        return mobile;
    }
}
