/*
 * Shows a web page full-screen inside a WebView. The intent extra "views" picks the page: "1"
 * loads the help URL from resources, and anything else loads a base URL read back from St_Setting.
 * The title text follows the same choice. The back arrow closes the activity with a slide
 * animation. The device back key first walks back through the WebView's own page history and only
 * closes the activity when there is no page left to go back to. The webView field is set in
 * onCreate and read in onKeyDown, which checks it for null first.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Web画面
 * <p>
 *     views "1" はヘルプ（R.string.help_url）、"0" は管理者ログイン（Negotiate/getAuth で保存した baseurl）。
 * </p>
 */
public class WebAdmin extends Activity {

    final boolean DEBUG = false;
    final String TAG = "#deb";
    /**
     * Used as the Context for St_Setting.Loadfunc when the stored URL is read in onCreate.
     */
    private Context con = this;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android5.0以上はステータスバーの色を指定する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
            // The window feature must be requested before setContentView adds content, or Android
            // throws; both branches therefore keep this order.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_webadmin);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_webadmin);
        }

        // 表示するページ
        String views = getIntent().getStringExtra("views");
        String stUrl;
        TextView title = (TextView) findViewById(R.id.WebTitle);
        // The constant comes first, so a missing extra (null) does not throw and takes the admin
        // branch, like any value other than "1".
        if ("1".equals(views)) {
            // ヘルプ
            title.setText(R.string.webadmin_title_help);
            stUrl = getString(R.string.help_url);
        } else {
            // 管理者ログイン
            title.setText(R.string.webadmin_title_admin);
            stUrl = St_Setting.Loadfunc("baseurl", con);
        }

        // 前の画面に戻るボタンを押したとき
        ImageButton leftArrow = (ImageButton) findViewById(R.id.leftArrow);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // 右から左にスライド
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // リンク先もこの画面で開く
        webView.setWebViewClient(new WebViewClient());
        // An empty URL leaves the WebView blank instead of loading anything.
        if (stUrl.length() != 0) {
            webView.loadUrl(stUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻るボタンを押したとき：ページを戻れる間はページを戻る
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                // Returning true consumes the key, so the activity stays open while there is page
                // history to walk back.
                return true;
            }
            // This is reached only with no page history; the key event still falls through to
            // super.onKeyDown below.
            finish();
            // 右から左にスライド
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        // Keys other than back get the Activity's default handling unchanged.
        return super.onKeyDown(keyCode, event);
    }
}
