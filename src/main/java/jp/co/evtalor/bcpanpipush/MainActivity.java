/*
 * Runs a QR-based registration screen: on creation it styles the window, requests the Firebase
 * messaging token, clears any stored group code and launches a ZXing scan. The scan result comes
 * back through onActivityResult, where a cancelled scan closes the activity and any content goes
 * to QRRead. QRRead splits the code on "@", "+" and "." into group code, server name and company
 * code, stores them with St_Setting and calls getAuth_. Codes that fail the format check show an
 * alert whose button starts another scan. The token fetch completes asynchronously, before or
 * after the scan returns.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.regex.Pattern;

public class MainActivity extends Activity {
    final boolean DEBUG = false;
    final String TAG = "#deb";

    private float px;
    /**
     * Context for the St_Setting calls and the dialog theme wrapper; it is the activity itself.
     */
    private Context con = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the status bar is drawn black, while earlier versions go
        // fullscreen instead; in both branches requestWindowFeature must come before
        // setContentView or the framework throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.Black));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_main);

        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_main);

        }

        /****************************************
         Firebaseトークン
         ***************************************/
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // The token arrives on a callback; a failed fetch is only logged and leaves the stored
        // token as it was.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        String oldToken;

                        oldToken = St_Setting.Loadfunc("tokens", con);


                        // Stores the token only when it differs from the saved one, so later
                        // launches with the same token write nothing; Loadfunc must return a
                        // non-null string here because equals is called on it.
                        if (!(oldToken.equals(token)) || oldToken.length() == 0) {
                            // データ保存処理
                            St_Setting.Savefunc(token, "tokens", getApplication());

                        }
                    }
                });
        /**************************************
         グループコード初期化
         **************************************/
        // グループコード削除
        St_Setting.Removefunc("GroupCode", con);

        /**************************************
         QRコード読込
         **************************************/
        IntentIntegrator integrator = new IntentIntegrator(this);
        // デフォルトからのプロパティ変更
        integrator.setOrientationLocked(false);
        // Opens the scanner; its result is delivered to onActivityResult.
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gives null for request codes that are not the scanner's, and those
        // go to the superclass; a non-null result with null contents means the scan was cancelled,
        // so the activity finishes.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null && result.getContents() == null) {
            finish();
        } else {
            if (result != null) {
                // QRコードの読み取り
                QRRead(result.getContents());
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }

    }

    /**
     * Clears earlier registration values, then picks a layout: an "@" together with "mail." is the
     * mail form, and any other "@" is the domain form. Every accepted branch saves Sv_name and
     * CompanyCode and passes the company code first, then the server name, to getAuth_.
     */
    private void QRRead(String qr_code) {
        St_Setting.removeData("GroupCode", con);
        St_Setting.removeData("Sv_name_", con);
        St_Setting.removeData("CompanyCode_", con);

        // The mail form (a "mail." address) needs a "+" before "@" (server+company); without one it
        // is refused like a code without "@".
        if (qr_code.indexOf("@") >= 0 && (qr_code.indexOf("mail.") < 0 || qr_code.lastIndexOf("+", qr_code.indexOf("@")) >= 0)) {

            if (qr_code.indexOf("mail.") >= 0) {
                // Pattern.quote is needed because "+" and "." are regex metacharacters for split.
                String[] createArray1 = qr_code.split(Pattern.quote("@"));
                String[] createArray2 = createArray1[0].split(Pattern.quote("+"));
                if (createArray2.length == 3) {
                    St_Setting.Savefunc(createArray2[0], "GroupCode", con);
                    St_Setting.Savefunc(createArray2[1], "Sv_name", con);
                    St_Setting.Savefunc(createArray2[2], "CompanyCode", con);
                    St_Setting.getAuth_(con, createArray2[2], createArray2[1]);

                    // 所属型
                } else {
                    St_Setting.Savefunc(createArray2[0], "Sv_name", con);
                    St_Setting.Savefunc(createArray2[1], "CompanyCode", con);
                    St_Setting.getAuth_(con, createArray2[1], createArray2[0]);
                }
            } else {
                String[] createArray1 = qr_code.split(Pattern.quote("@"));
                String[] createArray2 = createArray1[1].split(Pattern.quote("."));
                String[] createArray3 = createArray1[0].split(Pattern.quote("+"));
                // Checks for "+" in the local part before "@".
                if (createArray1[0].indexOf("+") >= 0) {
                    St_Setting.Savefunc(createArray3[0], "GroupCode", con);
                    St_Setting.Savefunc(createArray2[0], "Sv_name", con);
                    St_Setting.Savefunc(createArray3[1], "CompanyCode", con);
                    St_Setting.getAuth_(con, createArray3[1], createArray2[0]);

                    // 所属型
                } else {
                    St_Setting.Savefunc(createArray2[0], "Sv_name", con);
                    St_Setting.Savefunc(createArray3[0], "CompanyCode", con);
                    St_Setting.getAuth_(con, createArray3[0], createArray2[0]);
                }
            }
        } else {
            // A code without "@" (or a mail form without "+") shows an alert, and confirming it
            // starts a new scan.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
                    .setTitle("\u8b66\u544a").setMessage(
                            "\u30e6\u30fc\u30b6\u30fc\u767b\u9332\u7528\nQR\u30b3\u30fc\u30c9\u3092\u8aad\u307f\u8fbc\u3093\u3067\u4e0b\u3055\u3044\u3002");
            // Confirming restarts the scan from the outer activity, so the user stays in the scan
            // loop until a valid code is read or the scan is cancelled.
            builder.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /**************************************
                     QRコード読込
                     **************************************/
                    IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                    // デフォルトからのプロパティ変更
                    integrator.setOrientationLocked(false);
                    integrator.initiateScan();


                }
            }).show();

            Log.d("readQR:", "QR\u30b3\u30fc\u30c9\u30a8\u30e9\u30fc");
        }


    }


    /**
     * Returns false without calling super, so the Activity's default key-down handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
