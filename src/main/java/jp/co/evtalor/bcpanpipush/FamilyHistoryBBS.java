/*
 * A full-screen activity that only hosts FamilyBBSFragment in R.id.containers, passing ViewFlg "1"
 * and backflg "1" so the fragment's back arrow and swipe finish this activity. The hardware back
 * key finishes it too, with the same left slide the fragment's goBack uses.
 */
package jp.co.evtalor.bcpanpipush;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts FamilyBBSFragment when a family-board row of the notice list is tapped. The fragment
 * gets ViewFlg "1" and backflg "1": its back arrow and swipe finish this activity.
 */
public class FamilyHistoryBBS extends FragmentActivity {

    final boolean DEBUG = false;
    final String TAG = "#deb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lollipop and up get a black, opaque status bar; older versions hide it with fullscreen.
        // In both branches requestWindowFeature comes before setContentView, as the window rejects
        // feature requests once content is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.Black));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.family_history_bbs);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.family_history_bbs);
        }

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) {
            return;
        }

        FamilyBBSFragment familyBBS = new FamilyBBSFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ViewFlg", "1");
        bundle.putString("backflg", "1");
        familyBBS.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace keeps exactly one fragment in the container.
        transaction.replace(R.id.containers, familyBBS);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every key, back included, still goes on to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the whole screen.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
