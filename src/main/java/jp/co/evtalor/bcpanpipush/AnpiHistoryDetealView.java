/*
 * Hosts Anpi_Fragment for one history item. onCreate takes history_id and sendmail_kbn from the
 * intent, clears the support back stack, and puts a new fragment into R.id.containers with those
 * values plus ViewFlg and AnPiHistoryViewFlg set to "1". The back key finishes the activity with a
 * slide-left animation.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AnpiHistoryDetealView extends FragmentActivity {

    final boolean DEBUG = true;
    final String TAG = "#deb";
    public static SpinningProgressDialog progressDialog;
    private Context con;
    /**
     * Copied from the intent in onCreate so the fragment runnable can read them.
     */
    private String history_id;
    private String sendmail_kbn;

    public AnpiHistoryDetealView() {
        super();
        con = this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.Black));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.anpihistory_detealview);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.anpihistory_detealview);
        }

        Intent i = getIntent();
        this.history_id = i.getStringExtra("history_id");
        this.sendmail_kbn = i.getStringExtra("sendmail_kbn");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The first call pops the top entry and the second pops every entry; both are queued and
        // run in order ahead of the transaction committed below, so the new fragment starts on an
        // empty back stack.
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // onCreate runs on the main thread, so runOnUiThread runs this at once: the commit comes
        // on the main thread, before any state can be saved.
        runOnUiThread(
                new Runnable() {
                    public void run() {
                        final Anpi_Fragment anpi_fragment = new Anpi_Fragment();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // The fragment enters sliding in from the right; the pop animations slide
                        // left.
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);

                        Bundle args = new Bundle();
                        args.putString("ViewFlg", "1");
                        args.putString("AnPiHistoryViewFlg", "1");
                        args.putString("history_id", history_id);
                        args.putString("sendmail_kbn", sendmail_kbn);
                        anpi_fragment.setArguments(args);

                        transaction.replace(R.id.containers, anpi_fragment);
                        // Recorded on the back stack under the name TAG, but the back key override
                        // below finishes the activity instead of popping it.
                        transaction.addToBackStack("TAG");
                        transaction.commit();
                    }
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // finish followed by overridePendingTransition plays the slide-left exit, and the
                // activity below, such as AnpiHistoryDeteal, shows again.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
