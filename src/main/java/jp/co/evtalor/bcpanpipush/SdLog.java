package jp.co.evtalor.bcpanpipush;

import android.util.Log;

/**
 * ログ出力（logcat）
 */
public class SdLog {

    private static final String TAG = "#deb_SdLog";

    public static void put(String text) {
        Log.d(TAG, String.valueOf(text));
    }
}
