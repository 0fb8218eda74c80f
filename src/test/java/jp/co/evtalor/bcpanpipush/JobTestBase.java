package jp.co.evtalor.bcpanpipush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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

    /** Stores what a finished registration of the seed data's member leaves on the device. */
    protected void registerAs(String memberId) {
        St_Setting.Savefunc("ON", "Regist", con);
        St_Setting.Savefunc("ACME", "CompanyCode", con);
        St_Setting.Savefunc("tenant", "Sv_name", con);
        St_Setting.Savefunc(memberId, "member_id", con);
    }

    /** Runs what the main looper has due within the next ms milliseconds (handlers, callbacks). */
    protected static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
