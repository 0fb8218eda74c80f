/*
 * Starts the app at Splash_Activity and follows each screen it opens, for up to ten hops. Along
 * the way it grants every permission request and answers the QR scanner once with start.qr. It
 * stops at the first screen that starts nothing, or that starts something outside the app. It then
 * prints that screen's class, its fragment in R.id.containers and any open dialog, and draws its
 * window to a PNG. The variables a, requested and qr carry this state from one hop to the next.
 */
package jp.co.evtalor.bcpanpipush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The program's start on these machines (not a test): launches Splash_Activity under Robolectric
 * against the stand-in API server, follows the screens it opens until it settles, prints the screen
 * reached and saves its picture. Options (system properties): start.member=ID starts with that
 * member's registration stored; start.qr=CODE is fed to the QR scanner; start.png=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTestBase {

    @Test
    public void start() throws Exception {
        String member = System.getProperty("start.member", "");
        String qr = System.getProperty("start.qr", "");
        // The registration has to be stored before Splash_Activity is built, so that its first
        // launch already sees a registered member.
        if (!member.isEmpty()) registerAs(member);
        Activity a = org.robolectric.Robolectric.buildActivity(Splash_Activity.class).setup().get();
        pump(3000);
        String requested = "";
        // The loop is capped at ten hops so that screens which keep starting each other cannot run
        // forever; it ends early once no intent is waiting.
        for (int i = 0; i < 10; i++) {
            Intent in = shadowOf(a).peekNextStartedActivity();
            if (in == null) break;
            // A permission request is taken off the queue and granted in full. The all-zero result
            // array reads as PERMISSION_GRANTED for each permission, so the screen goes on as if
            // the user had tapped allow.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(in.getAction())) {
                // The user allows what the screen asks for.
                shadowOf(a).getNextStartedActivity();
                org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
                shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
                int[] granted = new int[req.requestedPermissions.length];
                a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
                pump(3000);
                continue;
            }
            // Anything outside the app's package, or the com.journeyapps scanner, is not followed.
            // It is recorded in requested and ends the loop, except for one scan answered with
            // start.qr. Clearing qr makes a second scan request stop the loop.
            if (in.getComponent() == null || !in.getComponent().getPackageName().equals(a.getPackageName())
                    || in.getComponent().getClassName().startsWith("com.journeyapps")) {
                requested = " (requested " + (in.getComponent() != null ? in.getComponent().getClassName() : in.getAction()) + ")";
                if (qr.isEmpty() || !requested.contains("CaptureActivity")) break;
                shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().putExtra("SCAN_RESULT", qr));
                qr = "";
                requested = "";
                pump(3000);
                continue;
            }
            // Any other intent is for one of the app's own screens, and that screen becomes the
            // current one.
            a = next(a);
            pump(3000);
        }
        // The result reads like "MenuView showing SomeFragment with dialog: text", where each
        // suffix is added only when it applies.
        String screen = a.getClass().getSimpleName() + requested;
        if (a instanceof FragmentActivity) {
            Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.containers);
            if (f != null) screen += " showing " + f.getClass().getSimpleName();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may belong to an earlier screen, so it is reported only while it is
        // still showing.
        if (dialog != null && dialog.isShowing()) screen += " with dialog: " + shadowOf(dialog).getMessage();
        System.out.println("SCREEN REACHED: " + screen);

        View root = a.getWindow().getDecorView();
        // A window that was never laid out reports a size of 0, so a 480×800 frame is used
        // instead; it is then measured and laid out at exactly that size before drawing.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        String png = System.getProperty("start.png", "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PICTURE: " + png);
    }
}
