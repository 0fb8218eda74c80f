package jp.co.evtalor.bcpanpipush;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts BBSFragment for one board (started by BBSParentList and BBSNewParentList). It forwards
 * Board_id and BBSViewFlg ("1") from its intent and sets ViewFlg to "1", so the fragment's back
 * arrow and right swipe finish this activity.
 */
public class BBSParentView extends FragmentActivity {

    final boolean DEBUG = false;
    final String TAG = "#deb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.Black));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bbs_parentview);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bbs_parentview);
        }

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) {
            return;
        }

        Intent i = getIntent();
        BBSFragment bbsFragment = new BBSFragment();
        Bundle args = new Bundle();
        args.putString("ViewFlg", "1");
        args.putString("Board_id", i.getStringExtra("Board_id"));
        args.putString("BBSViewFlg", i.getStringExtra("BBSViewFlg"));
        bbsFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.containers, bbsFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
