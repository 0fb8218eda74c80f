package jp.co.evtalor.bcpanpipush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** What the job tests share: the stand-in API server, a stored registration, moving between screens. */
public abstract class JobTestBase {
    protected ApiServer server;
    protected Context con;

    @Before
    public void startServer() {
        server = ApiServer.start();
        server.reset();
        con = RuntimeEnvironment.getApplication();
    }

    interface Edit { void apply(JSONObject d) throws Exception; }

    /** Reseeds the stand-in server from data.json changed by edit (for this test only). */
    void seed(Edit edit) throws Exception {
        JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        edit.apply(d);
        Path p = Files.createTempFile("job-data", ".json");
        Files.write(p, d.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("server.data", p.toString());
        try { server.reset(); } finally { System.clearProperty("server.data"); }
    }

    /** Stores what a finished registration of the seed data's member leaves on the device (with op 0's tenant keys). */
    protected void registerAs(String memberId) {
        St_Setting.Savefunc("ON", "Regist", con);
        St_Setting.Savefunc("ACME", "CompanyCode", con);
        St_Setting.Savefunc("tenant", "Sv_name", con);
        St_Setting.Savefunc(memberId, "member_id", con);
        St_Setting.Savefunc("acme", "companycode", con);
        St_Setting.Savefunc("https://tenant.example.com/anpi/ACME/", "baseurl", con);
    }

    /** Runs what the main looper has due within the next ms milliseconds (handlers, callbacks). */
    protected static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until cond holds (the app's worker threads sleep and post back in real time); fails after 20 s. */
    protected static void until(BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 20_000; !cond.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle(200);
            sleep(20);
        }
        settle(200);
    }

    /** Runs the main looper together with the app's worker threads for about ms of real time. */
    protected static void pump(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            settle(200);
            sleep(50);
        }
        settle(1000);
    }

    /**
     * Runs the main looper for about 2 s of real time while each server answer takes 3 s; fails
     * when one of its turns waits for the network (the UI thread blocked, not responding).
     */
    protected void staysResponsiveWhileTheNetworkIsSlow() {
        server.delay(3000);
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            long t = System.currentTimeMillis();
            settle(200);
            if (System.currentTimeMillis() - t > 1500) throw new AssertionError("the UI thread waited for the network");
            sleep(50);
        }
        server.delay(0);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A progress spinner is on screen. */
    protected static boolean spinning() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    /** The message alert on screen (progress spinners left aside), or null. */
    protected static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing())
                return (AlertDialog) shown.get(i);
        return null;
    }

    /** A finger's quick swipe to the right near the top of the view (its header), through the window as a touch comes. */
    protected static void swipeRight(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        float y = at[1] + Math.min(v.getHeight() / 2f, 20f), x = at[0] + v.getWidth() * 0.2f, dx = v.getWidth() * 0.3f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + 2 * dx, y, 0));
        settle(500);
    }

    /** Creates and resumes the activity that `from` started last; fails when it started none. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            settle(3000);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
