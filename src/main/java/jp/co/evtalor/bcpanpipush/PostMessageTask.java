/*
 * Sends one HTTPS POST to a server on a background thread and stores parts of the JSON reply, with
 * the operation chosen by a number. params[0] is the full request URL, params[1] is the operation
 * number as a decimal string, and the later entries are that operation's fields, read by fixed
 * position. doInBackground first checks connectivity, then builds a form-encoded query (or, for
 * operations 36 and 39, a multipart body), posts it, and reads the body only on HTTP 200. It then
 * parses return_code; a negative code puts the server message in the "DataMessage" preferences and
 * is returned, while success hands the reply or chosen fields to St_Setting and returns the
 * operation number. Callers read that Integer through get(), optionally after await().
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is an AsyncTask that runs once per execute call. It also acts as a dialog cancel
 * listener, so dismissing a dialog it is attached to cancels the request. The context given to the
 * constructor is used on the worker thread for connectivity, resources, package info, preferences
 * and every St_Setting call.
 */
@SuppressWarnings("ALL")
public class PostMessageTask extends AsyncTask<String, String, Integer> implements DialogInterface.OnCancelListener {
    /**
     * Result returned after the reply switch: each success case sets it to its own operation
     * number, and the JSON failure path sets it to -1. The int declared where the HTTP status is
     * read is a separate local inside the request block, so reading the status never changes this
     * field.
     */
    private int res = 0;
    final boolean DEBUG = false;
    /**
     * Log tag used by onCancelled, onCancel, one return-code log and the print of a non-200 HTTP
     * status.
     */
    final String TAG = "#deb";
    private String ErrMessages = "";
    private String ErrMes = "";

    /**
     * Set once in the constructor and used on the background thread, so it must be non-null before
     * execute is called.
     */
    private Context context;

    private Boolean FlgPre;

    private Boolean FlgPre2;


    /**
     * Only keeps the context; no request is built or sent until execute runs doInBackground with
     * the parameter array.
     */
    public PostMessageTask(Context c) {

        context = c;

    }


    /**
     * Returns the text of the SERVER string resource. doInBackground does not call this; it posts
     * to whatever URL arrives in params[0].
     */
    public String API_URL() {

        return (String) context.getResources()

                .getText(R.string.SERVER);

    }

    /**
     * Waits on the calling worker thread until the request has ended, so that the thread whose
     * handler reads the result never waits for the network: its get() then returns at once. A
     * failed or interrupted wait is left for that get() to report.
     */
    public void await() {
        // get() blocks until doInBackground returns; if the task was cancelled it throws
        // CancellationException instead, and that is dropped here along with any execution
        // failure.
        try { get(); } catch (Exception e) { }
    }


    /**
     * Every case reads fixed indexes of params, so the array must be long enough for the chosen
     * operation; an index beyond it, or a non-numeric params[1], throws before the request block
     * and is not caught here. All values are trimmed before use. The return value is the operation
     * number on success, the server's negative return_code on a reported failure, and -1 when
     * there is no network, no readable body or no parseable JSON.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected Integer doInBackground(String... params) {
        // Uses the application context for the check; with no usable network the method returns -1
        // at once, sends nothing and stores no message.
        if (netWorkCheck(context.getApplicationContext())) {
            // Only the query part of this builder is used: getEncodedQuery below turns the
            // collected parameters into the form-encoded request body.
            Uri.Builder builder = new Uri.Builder();

            // Multipart送信（36, 39）用の項目
            String apikey = "";
            String os = "";
            String companycode = "";
            String member_id = "";
            String board_id = "";
            String parent_important = "";
            String parent_title = "";
            String parent_body = "";
            String parent_id = "";
            String child_title = "";
            String child_body = "";
            String from_section = "";
            String from_name = "";
            String notice_flg = "";
            String dirname = "";
            String item_file = "";
            String item_name = "";
            String item_mime = "";
            String item_forward = "";
            String FilePath = "";

            // Picks the body fields for the operation. An operation number with no case here adds
            // nothing to the builder.
            switch (Integer.valueOf(params[1])) {
                case 0://APIKEY取得
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("dirname", params[4].trim())
                            .appendQueryParameter("server", params[5].trim());
                    break;
                case 1://部署情報登録
                    // appendQueryParameter percent-encodes each value and joins the pairs with '&'
                    // in call order. For example, params {url, "1", " K ", "A", "C1", "D"} yields
                    // the body apikey=K&os=A&companycode=C1&destination=D, with the spaces around
                    // K removed by trim.
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("destination", params[5].trim());
                    break;
                case 2://ルートセクション取得
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim());
                    // params[5] names which contact field to send and params[6] holds its value;
                    // any value other than "sms" or "mail" sends neither field.
                    if (params[5].equals("sms")) {
                        builder.appendQueryParameter("sms", params[6].trim());
                    }
                    if (params[5].equals("mail")) {
                        builder.appendQueryParameter("mail", params[6].trim());
                    }

                    break;
                case 3://ユーザ情報登録
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("code", params[5].trim())
                            .appendQueryParameter("view_mode_section", "");
                    break;
                case 4://ユーザ名変更
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("code", params[5].trim())
                            .appendQueryParameter("name", params[6].trim());
                    break;

                case 5://部署一覧を取る
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("id", params[5].trim())
                            .appendQueryParameter("view_mode_section", "");
                    break;
                case 6://　ポジションリストを取ります。
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("id", params[5].trim())
                            .appendQueryParameter("sort_type", params[6].trim());
                    break;
                case 7://状態欄つけるか消すか
                    // The caller supplies a ready query in params[5] and it is used whole;
                    // encodedQuery inserts it without encoding, so it must already be
                    // percent-encoded. Indexes 2 to 4 are not read for this operation.
                    builder.encodedQuery(params[5].trim());
                    break;
                case 8://次ボタンからの部署登録
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("id", params[5].trim());
                    break;
                case 9://ユーザの部署一覧を取る
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("section_id", params[5].trim())
                            .appendQueryParameter("sort_type", params[6].trim());
                    break;
                case 10://投稿STYLE_GRID
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("sort_type", params[5].trim())
                            .appendQueryParameter("member_id", params[6].trim())
                            .appendQueryParameter("page", params[7].trim())
                            .appendQueryParameter("maxcol", params[8].trim());
                    break;
                case 11:// 履歴一覧API
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("member_id", params[5].trim());
                    break;
                case 12:
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("id", params[5].trim());
                    break;
                case 13:
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("id", params[5].trim())//me
                            .appendQueryParameter("history_id", params[6].trim());
                    break;
                case 14:
                    // Operations 14 to 18, 20, 22, 23, 25, 32, 33, 40 and 41 all take the
                    // complete, already encoded body from params[2] and read no other index.
                    builder.encodedQuery(params[2].trim());
                    break;
                case 15:
                    builder.encodedQuery(params[2].trim());
                    break;
                case 16:
                    builder.encodedQuery(params[2].trim());
                    break;
                case 17:
                    builder.encodedQuery(params[2].trim());
                    break;
                case 18:
                    builder.encodedQuery(params[2].trim());
                    break;
                case 19:
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("id", params[5].trim());
                    break;
                case 20:
                    builder.encodedQuery(params[2].trim());
                    break;
                case 21:
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("member_id", params[5].trim())
                            .appendQueryParameter("sort_type", params[6].trim());
                    break;
                case 22:
                    builder.encodedQuery(params[2].trim());
                    break;
                case 23:
                    builder.encodedQuery(params[2].trim());
                    break;
                case 24://位置情報処理
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("latitude", params[5].trim())
                            .appendQueryParameter("longitude", params[6].trim())
                            .appendQueryParameter("join_flg", params[7].trim());

                    break;
                case 25://個別メール
                    builder.encodedQuery(params[2].trim());
                    break;
                case 26://安否機能投稿メール
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("sort_type", params[5].trim())
                            .appendQueryParameter("member_id", params[6].trim())
                            .appendQueryParameter("page", params[7].trim())
                            .appendQueryParameter("maxcol", params[8].trim())
                            .appendQueryParameter("automail_flg", params[9].trim());
                    break;
                case 27://投稿STATUS
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("sort_type", params[5].trim())
                            .appendQueryParameter("member_id", params[6].trim())
                            .appendQueryParameter("page", params[7].trim())
                            .appendQueryParameter("maxcol", params[8].trim())
                            .appendQueryParameter("sendmail_kbn", params[9].trim());
                    break;
                case 28://投稿リスト
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("sort_type", params[5].trim())
                            .appendQueryParameter("member_id", params[6].trim())
                            .appendQueryParameter("page", params[7].trim())
                            .appendQueryParameter("maxcol", params[8].trim())
                            .appendQueryParameter("sendmail_kbn", params[9].trim());
                    break;

                case 29:
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("sort_type", params[5].trim())
                            .appendQueryParameter("member_id", params[6].trim())
                            .appendQueryParameter("page", params[7].trim())
                            .appendQueryParameter("maxcol", params[8].trim())
                            .appendQueryParameter("sendmail_kbn", params[9].trim());
                    break;
                case 30://投稿未読リスト
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("sort_type", params[5].trim())
                            .appendQueryParameter("member_id", params[6].trim())
                            .appendQueryParameter("page", params[7].trim())
                            .appendQueryParameter("maxcol", params[8].trim())
                            .appendQueryParameter("board_id", params[9].trim());
                    break;

                case 31://投稿お気に入りリスト
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("sort_type", params[5].trim())
                            .appendQueryParameter(St_Setting.funcKey(context), params[6].trim())
                            .appendQueryParameter("page", params[7].trim())
                            .appendQueryParameter("maxcol", params[8].trim());
                    break;

                case 32://履歴詳細
                    builder.encodedQuery(params[2].trim());
                    break;
                case 33://削除
                    builder.encodedQuery(params[2].trim());
                    break;
                case 34:
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("member_id", params[5].trim());
                    break;
                case 35://getListParentArticleList
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("section_id", params[5].trim())
                            .appendQueryParameter("page", params[6].trim())
                            .appendQueryParameter("maxcol", params[7].trim());
                    break;
                case 36://親記事投稿 送信用Multipart
                    // No query is built for operation 36; these values are held for the multipart
                    // body written below. params[14] is base64 text of the attachment, and
                    // params[18] is a file path deleted after the upload on newer Android
                    // versions.
                    apikey = params[2].trim();
                    os = params[3].trim();
                    companycode = params[4].trim();
                    member_id = params[5].trim();
                    board_id = params[6].trim();
                    parent_important = params[7].trim();
                    parent_title = params[8].trim();
                    parent_body = params[9].trim();
                    from_section = params[10].trim();
                    from_name = params[11].trim();
                    notice_flg = params[12].trim();
                    dirname = params[13].trim();
                    item_file = params[14].trim();
                    item_name = params[15].trim();
                    item_mime = params[16].trim();
                    item_forward = params[17].trim();
                    FilePath = params[18].trim();
                    break;
                case 37://親記事一覧
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("dirname", params[5].trim())
                            .appendQueryParameter("parent_id", params[6].trim())
                            .appendQueryParameter("member_id", params[7].trim());
                    break;
                case 38://子記事一覧
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("dirname", params[5].trim())
                            .appendQueryParameter("child_id", params[6].trim());
                    break;
                case 39://子記事投稿 送信用Multipart
                    apikey = params[2].trim();
                    os = params[3].trim();
                    companycode = params[4].trim();
                    member_id = params[5].trim();
                    board_id = params[6].trim();
                    // trim on a null entry throws NullPointerException, so a null title is turned
                    // into an empty title instead of ending the task.
                    try {
                        child_title = params[7].trim();
                    } catch (Exception e) {
                        child_title = "";
                    }

                    child_body = params[8].trim();
                    from_section = params[9].trim();
                    from_name = params[10].trim();
                    notice_flg = params[11].trim();
                    dirname = params[12].trim();
                    // A null at index 13, 14 or 15 leaves the file and name empty, which drops the
                    // attachment part below; item_mime keeps whatever was read before the failure
                    // or stays empty. An empty params[13] has the same effect.
                    try {
                        item_file = params[13].trim();
                        item_name = params[14].trim();
                        item_mime = params[15].trim();
                    } catch (Exception e) {
                        item_file = "";
                        item_name = "";
                    }
                    item_forward = params[16].trim();
                    parent_id = params[17].trim();
                    break;
                case 40://初期登録用++
                    builder.encodedQuery(params[2].trim());
                    break;
                case 41://初期登録用++
                    builder.encodedQuery(params[2].trim());
                    break;
                case 42://担当者からのセクション一覧
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("view_mode_section", "");
                    break;
                case 43://部署一覧を取る
                    builder.appendQueryParameter("apikey", params[2].trim())
                            .appendQueryParameter("os", params[3].trim())
                            .appendQueryParameter("companycode", params[4].trim())
                            .appendQueryParameter("id", params[5].trim())//me
                            .appendQueryParameter("history_id", params[6].trim());//history
                    break;

            }

            String OBJS = "";

            BufferedReader br = null;

            HttpsURLConnection conn = null;

            // Collects the response lines; it stays empty unless a 200 body is read, and an empty
            // buffer makes the method return -1.
            StringBuffer sb = new StringBuffer();

            // The multipart branches do not use this; they build their own body from the values
            // set in cases 36 and 39.
            String query = builder.build().getEncodedQuery();
            String PATHS = params[0];//パスの取得
            try {
                URL url = new URL(PATHS);
                // The cast requires an https URL in params[0]; an http URL throws
                // ClassCastException, which the catch below absorbs, so the call returns -1.
                conn = (HttpsURLConnection) url.openConnection();
                // Waits up to 20 seconds to connect and up to 50 seconds for each read; a timeout
                // throws, is caught below, and ends in -1 if no body was collected.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(50000);
                // POSTメソッド指定 // POSTデータ送信許可
                if (params[1].equals("36")) {
                    // Part order follows HashMap iteration, not the order of these put calls, so
                    // the server must accept the fields in any order.
                    Map<String, String> Head = new HashMap<>();
                    Head.put("apikey", apikey);
                    Head.put("os", os);
                    Head.put("companycode", companycode);
                    Head.put("BoardParents[1][parent_important]", parent_important);
                    Head.put("BoardParents[1][board_id]", board_id);
                    Head.put("BoardParents[1][parent_title]", parent_title);
                    Head.put("BoardParents[1][parent_body]", parent_body);
                    Head.put("BoardParents[1][from_section]", from_section);
                    Head.put("BoardParents[1][from_name]", from_name);
                    Head.put("BoardParents[1][member_id]", member_id);
                    Head.put("BoardParents[1][notice_flg]", notice_flg);
                    Head.put("dirname", dirname);
                    Head.put("item_forward", item_forward);
                    // The attachment fields are added only when base64 text was supplied; an empty
                    // item_file sends the text fields alone.
                    if (item_file.length() != 0) {
                        Head.put("Attachments[1][item_file]", item_file);
                        Head.put("Attachments[1][item_name]", item_name);
                        Head.put("Attachments[1][item_mime]", item_mime);
                    }

                    // The 32-character boundary comes from St_Setting.getRandomString and
                    // separates every part of the body and the closing line.
                    String randamString = St_Setting.getRandomString(32);
                    StringBuilder request_text = new StringBuilder();
                    Set<String> key = Head.keySet();
                    // Each key gets a boundary line followed by its headers and value as plain
                    // text; the headers and value of the file key are not written here, because
                    // its decoded bytes go into the binary part after the text.
                    for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                        String keys = it.next();
                        String values = Head.get(keys);
                        request_text.append("--").append(randamString).append("\r\n");
                        // ファイル部分はテキスト部分の後にバイナリで送信
                        if (!keys.equals("Attachments[1][item_file]")) {
                            request_text.append("Content-Disposition: form-data; name=\"").append(keys).append("\"\r\n");
                            request_text.append("Content-Length:").append(values.length()).append("\r\n");
                            request_text.append("Content-Type: text/plain").append("\r\n");
                            request_text.append("\r\n");
                            request_text.append(values);
                            request_text.append("\r\n");
                        }
                    }

                    // Streams the body in chunks of the default size instead of buffering it whole
                    // before sending.
                    conn.setChunkedStreamingMode(0);

                    conn.setRequestProperty("User-Agent", "HTTPSMultiPart/1.0.0 (Linux; Android;)");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setRequestProperty("Accept-Language", "ja");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + randamString + "; charset=UTF-8");
                    conn.setRequestProperty("Content-Length", String.valueOf(request_text.toString().length()));
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // getOutputStream opens the connection and sends the headers, so every request
                    // property above must already be set; setting one afterwards throws
                    // IllegalStateException.
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // テキスト部分をHTTP Bodyに設定
                    byte[] request_text_bytes = request_text.toString().getBytes(StandardCharsets.UTF_8);
                    dos.write(request_text_bytes);

                    if (item_file.length() != 0) {
                        // Base64 text that cannot be decoded throws IllegalArgumentException,
                        // which the outer catch absorbs, ending the call with -1.
                        byte[] send_byte = Base64.decode(item_file, Base64.DEFAULT);
                        dos.writeBytes("--" + randamString + "\r\n");
                        dos.write(("Content-Disposition: form-data; name=\"Attachments[1][item_file]\"; filename=\"" + item_name + "\"" + "\r\n").getBytes(StandardCharsets.UTF_8));
                        // The part header always says image/jpeg; the caller's MIME string travels
                        // only as the separate item_mime text field.
                        dos.writeBytes("Content-Type: " + "image/jpeg" + "\r\n");
                        dos.writeBytes("Content-Length: " + item_file.length() + "\r\n");

                        dos.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
                        dos.writeBytes("\r\n");
                        dos.write(send_byte);
                        dos.writeBytes("\r\n");
                        // On Android 8.1 (API 27) and later the source file at params[18] is
                        // deleted once its bytes are written, before any reply is read, so it is
                        // gone even if the upload then fails. On older versions the file stays.
                        // File.delete returns false rather than throwing when the file is missing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            File file = new File(FilePath);
                            file.delete();
                        }
                    }

                    // The boundary followed by "--" closes the multipart body.
                    dos.writeBytes("--" + randamString + "--" + "\r\n");

                    dos.flush();
                    dos.close();
                    // The connection was already opened by getOutputStream, so this call does
                    // nothing more; the request completes when the response code is read.
                    conn.connect();
                } else if (params[1].equals("39")) {
                    // Same body layout as operation 36, but the fields use the BoardChilds prefix,
                    // parent_id is added, and the source file is never deleted.
                    Map<String, String> Head = new HashMap<>();
                    Head.put("apikey", apikey);
                    Head.put("os", os);

                    Head.put("companycode", companycode);

                    Head.put("BoardChilds[1][board_id]", board_id);
                    Head.put("BoardChilds[1][parent_id]", parent_id);
                    Head.put("BoardChilds[1][child_title]", child_title);
                    Head.put("BoardChilds[1][child_body]", child_body);
                    Head.put("BoardChilds[1][from_section]", from_section);
                    Head.put("BoardChilds[1][from_name]", from_name);
                    Head.put("BoardChilds[1][notice_flg]", notice_flg);
                    Head.put("dirname", dirname);
                    Head.put("item_forward", item_forward);
                    Head.put("BoardChilds[1][member_id]", member_id);

                    if (item_file.length() != 0) {
                        Head.put("Attachments[1][item_file]", item_file);
                        Head.put("Attachments[1][item_name]", item_name);
                        Head.put("Attachments[1][item_mime]", item_mime);
                    }

                    String randamString = St_Setting.getRandomString(32);
                    StringBuilder request_text = new StringBuilder();
                    Set<String> key = Head.keySet();
                    for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                        String keys = it.next();
                        String values = Head.get(keys);
                        request_text.append("--").append(randamString).append("\r\n");
                        // ファイル部分の差分は転送の直前に対応
                        if (!keys.equals("Attachments[1][item_file]")) {
                            request_text.append("Content-Disposition: form-data; name=\"").append(keys).append("\"\r\n");
                            request_text.append("Content-Length:").append(values.length()).append("\r\n");
                            request_text.append("Content-Type: text/plain").append("\r\n");
                            request_text.append("\r\n");
                            request_text.append(values);
                            request_text.append("\r\n");
                        }
                    }
                    conn.setChunkedStreamingMode(0);
                    conn.setRequestProperty("User-Agent", "HTTPSMultiPart/1.0.0 (Linux; Android;)");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setRequestProperty("Accept-Language", "ja");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + randamString + "; charset=UTF-8");
                    conn.setRequestProperty("Content-Length", String.valueOf(request_text.toString().length()));
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // テキスト部分をHTTP Bodyに設定
                    byte[] request_text_bytes = request_text.toString().getBytes(StandardCharsets.UTF_8);
                    dos.write(request_text_bytes);

                    if (item_file.length() != 0) {
                        byte[] send_byte = Base64.decode(item_file, Base64.DEFAULT);
                        dos.writeBytes("--" + randamString + "\r\n");
                        dos.write(("Content-Disposition: form-data; name=\"Attachments[1][item_file]\"; filename=\"" + item_name + "\"" + "\r\n").getBytes(StandardCharsets.UTF_8));
                        dos.writeBytes("Content-Type: " + "image/jpeg" + "\r\n");
                        dos.writeBytes("Content-Length: " + item_file.length() + "\r\n");

                        dos.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
                        dos.writeBytes("\r\n");
                        dos.write(send_byte);
                        dos.writeBytes("\r\n");
                    }

                    dos.writeBytes("--" + randamString + "--" + "\r\n");

                    dos.flush();
                    dos.close();
                    conn.connect();
                } else {
                    // Operations 20, 40 and 41 are sent with a JSON content type and a short
                    // header set. Their body is still params[2] exactly as given, because
                    // encodedQuery passes it through unchanged.
                    if (!params[1].equals("20") && !params[1].equals("40") && !params[1].equals("41")) {
                        conn.setRequestProperty("Accept-encording", "identity");
                        conn.setRequestProperty("Cache-Control", "no-cache");
                        conn.setRequestProperty("Accept-Language", "ja");
                        // Every other form request carries a fixed client version header, the
                        // device type and, in sd_apl_os_ver, the app's versionName from Versions.
                        conn.setRequestProperty("sd_apl_ver", "5.04");
                        conn.setRequestProperty("sd_apl_device", "Android");
                        conn.setRequestProperty("sd_apl_os_ver", Versions(context));
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    } else {
                        conn.setRequestProperty("Accept-Language", "jp");
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        conn.setRequestProperty("User-Agent", "Android");
                    }

                    // Output and the POST method are set before getOutputStream, which fixes both
                    // when it opens the connection.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");

                    OutputStreamWriter out;

                    // No charset is given, so the platform default is used, which is UTF-8 on
                    // Android; the appendQueryParameter bodies are percent-encoded ASCII either
                    // way.
                    out = new OutputStreamWriter(conn.getOutputStream());

                    out.write(query);//Objects

                    out.close();

                    conn.connect();
                }
                // This local shadows the res field only inside the request block; the field that
                // doInBackground returns is set later by the reply switch.
                int res = conn.getResponseCode();

                // Only 200 has its body read; any other status is printed and leaves sb empty, so
                // the method returns -1 without storing a message.
                if (res == HttpURLConnection.HTTP_OK) {

                    InputStream in = conn.getInputStream();

                    String encoding = conn.getContentEncoding();

                    // With no Content-Encoding header, or one that names no charset (a compression
                    // such as gzip), the body is decoded as UTF-8.
                    if (null == encoding || !Charset.isSupported(encoding)) {

                        encoding = "UTF-8";

                    }

                    InputStreamReader inReader = new InputStreamReader(in, encoding);

                    br = new BufferedReader(inReader);

                    String line = null;

                    // readLine drops line breaks, so a body spread over several lines is joined
                    // with nothing between the lines; JSON stays valid because its strings cannot
                    // contain raw line breaks.
                    while ((line = br.readLine()) != null) {

                        sb.append(line);

                    }

                    br.close();

                    inReader.close();

                    in.close();

                } else {

                    System.out.println(TAG + res);

                }

            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                // Runs on success and failure alike, releasing the connection once the body is
                // read or the attempt has failed.
                if (null != conn) {
                    conn.disconnect();
                }

            }

            OBJS = sb.toString();

            // No body, whether from a non-200 status or a failed request, returns -1 without
            // touching any stored value.
            if (OBJS.equals("")) {

                return -1;
            }

            try {

                // A body that is not a JSON object throws JSONException here; the catch at the end
                // stores a fixed error text and sets the result to -1.
                JSONObject obj = new JSONObject(OBJS);
                // Failure messages for the caller to show go to the "message" key of these
                // preferences, written synchronously with commit before the method returns.
                SharedPreferences stData = context.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editData = stData.edit();

                int parent_return_code = 0;
                // For the parent and child article lists, a missing return_code counts as 1, so
                // the reply is treated as a success and only the presence of key "1" decides the
                // outcome.
                if (params[1].equals("37") || params[1].equals("38")) {
                    parent_return_code = 1;
                    try {
                        parent_return_code = Integer.parseInt(obj.getString("return_code"));
                    } catch (JSONException e) {
                        parent_return_code = 1;
                    }
                } else {
                    // getString also converts a numeric JSON value to text, so return_code may be
                    // sent as a number or a string. When the key is missing, JSONException sends
                    // every other operation to the catch and a result of -1.
                    parent_return_code = Integer.parseInt(obj.getString("return_code"));
                }

                // Each case follows one pattern: a negative code stores the server message and is
                // returned as the result, while any other code stores the reply or chosen fields
                // and sets res to the case number. For example, operation 8 with
                // {"return_code":"0"} stores the whole text under Sections_List and returns 8,
                // while {"return_code":"-2","message":"m"} stores "m" and returns -2.
                switch (Integer.valueOf(params[1])) {
                    case 0://APIKEY取得
                        // On success seven fields are copied in turn; if one is missing, the ones
                        // before it are already stored, JSONException skips the rest, and the
                        // result is -1.
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            Log.d("#deb_return_code:", obj.getString("return_code") + "\n"
                                    + "Message:" + obj.getString("message")
                            );
                            return parent_return_code;
                        }

                        St_Setting.Savefunc(obj.getString("companycode"), "companycode", context);
                        St_Setting.Savefunc(obj.getString("baseurl"), "baseurl", context);
                        St_Setting.Savefunc(obj.getString("version"), "version", context);
                        St_Setting.Savefunc(obj.getString("map_flg"), "map_flg", context);
                        St_Setting.Savefunc(obj.getString("english_flg"), "english_flg", context);
                        St_Setting.Savefunc(obj.getString("registed"), "registed", context);
                        St_Setting.Savefunc(obj.getString("registed_max"), "registed_max", context);
                        res = 0;
                        break;
                    case 1://authkey取得
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            Log.d(TAG + "return_code:", obj.getString("return_code") + "\n"
                                    + "Message:" + obj.getString("message")
                            );
                            return parent_return_code;
                        }
                        // The old authkey is removed before the new one is saved, so a missing
                        // authkey in the reply leaves none stored and the result is -1.
                        St_Setting.Removefunc("authkey", context);
                        St_Setting.Savefunc(obj.getString("authkey"), "authkey", context);
                        res = 1;
                        break;

                    case 2://部署情報取得 非同期にて
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        // The reply nests Members and Sections under key "1"; both must be
                        // present, while Positions is optional and its absence is ignored.
                        JSONObject Key2 = obj.getJSONObject("1");
                        JSONObject MemberSave = Key2.getJSONObject("Members");
                        JSONObject SectionSave = Key2.getJSONObject("Sections");
                        St_Setting.Savefunc(MemberSave.toString(), "Members", context);
                        St_Setting.Savefunc(SectionSave.toString(), "Sections", context);
                        try {
                            //はここではまだ取得できないため
                            St_Setting.Savefunc(Key2.getJSONObject("Positions").toString(), "Positions", context);
                        } catch (JSONException e) {
                        }
                        res = 2;
                        break;

                    case 3://初期のセクション取得
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Sections_First", context);
                        res = 3;
                        break;
                    case 4://ユーザ情報登録
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        JSONObject Key1 = obj.getJSONObject("1");
                        JSONObject MemberS = Key1.getJSONObject("Members");
                        JSONObject SectionS = Key1.getJSONObject("Sections");
                        St_Setting.Savefunc(MemberS.toString(), "Members", context);
                        St_Setting.Savefunc(SectionS.toString(), "Sections", context);
                        // Besides storing the member and section data, this marks the user as
                        // registered through St_Setting.SetRegisted.
                        St_Setting.SetRegisted(1, context);
                        try {
                            //はここではまだ取得できないため
                            St_Setting.Savefunc(Key1.getJSONObject("Positions").toString(), "Positions", context);
                        } catch (JSONException e) {
                        }

                        res = 4;

                        break;
                    case 5://「名乗る」
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        // The same reply text is stored under three keys, overwriting all three.
                        St_Setting.Savefunc(OBJS, "Sections_User", context);
                        St_Setting.Savefunc(OBJS, "Sections_First", context);
                        St_Setting.Savefunc(OBJS, "Sections_First_temp", context);
                        res = 5;
                        break;
                    case 6://ポジションリストを取ります。
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Positions_User", context);
                        res = 6;
                        break;
                    case 7://状態欄ナシ→ORUSE
                        // Code -405 stores its message only under errMes, not in the DataMessage
                        // preferences; every other negative code stores it in both.
                        if (parent_return_code == -405) {
                            //デモ使用期限切れ
                            St_Setting.Savefunc(obj.getString("message"), "errMes", context);
                            return parent_return_code;
                        } else if (parent_return_code < 0) {
                            //二重登録　ID　等
                            St_Setting.Savefunc(obj.getString("message"), "errMes", context);
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        // The member id is read from Members, then entry "1", then member_id. If
                        // any level is missing, the method returns the non-negative return_code,
                        // for example 0, instead of 7, and nothing is stored.
                        try {
                            JSONObject mb = obj.getJSONObject("Members");
                            JSONObject id = mb.getJSONObject("1");
                            String memberid = id.getString("member_id");
                            St_Setting.Savefunc(memberid, "member_id", context);
                            St_Setting.Savefunc("ON", "Regist", context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return parent_return_code;
                        }
                        res = 7;
                        break;
                    case 8://次ボタンからの部署登録
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Sections_List", context);
                        res = 8;
                        break;
                    case 9://ユーザの部署一覧を取る
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Positions_List", context);
                        res = 9;
                        break;
                    case 10://投稿STYLE_GRID
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "History", context);
                        res = 10;
                        break;
                    case 11:// 履歴一覧API
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Menu", context);
                        res = 11;
                        break;
                    case 12:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        JSONObject Key13 = obj.getJSONObject("1");
                        JSONObject MemberS13 = Key13.getJSONObject("Members");
                        JSONObject SectionS13 = Key13.getJSONObject("Sections");
                        St_Setting.Savefunc(MemberS13.toString(), "Members", context);
                        St_Setting.Savefunc(SectionS13.toString(), "Sections", context);
                        // The member's name is stored on its own under bbsName, in addition to the
                        // full Members and Sections objects.
                        St_Setting.Savefunc(MemberS13.getString("name"), "bbsName", context);
                        res = 12;
                        break;
                    case 13://Section_List全表示用
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Sections_ALL_List", context);
                        St_Setting.Savefunc(OBJS, "Sections_List", context);

                        res = 13;
                        break;
                    case 14://Static統計 業種・業態・DataList
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }

                        St_Setting.Savefunc(OBJS, "Statics_List", context);
                        res = 14;
                        break;
                    case 15://分析
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Statics_List_Deteal", context);
                        res = 15;
                        break;
                    case 16:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Statics_Anser_Deteal", context);
                        res = 16;
                        break;
                    case 17://getReferenceHistoryList
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "getReferenceHistory_List", context);
                        res = 17;
                        break;
                    case 18://未回答者取得
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "getListUnanswered_List", context);
                        res = 18;
                        break;
                    case 19:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        JSONObject Key19 = obj.getJSONObject("1");
                        JSONObject MemberS19 = Key19.getJSONObject("Members");
                        JSONObject SectionS19 = Key19.getJSONObject("Sections");
                        St_Setting.Savefunc(MemberS19.toString(), "Members", context);
                        St_Setting.Savefunc(SectionS19.toString(), "Sections", context);
                        try {
                            //はここではまだ取得できないため
                            St_Setting.Savefunc(Key19.getJSONObject("Positions").toString(), "Positions", context);
                        } catch (JSONException e) {
                        }

                        res = 19;
                        break;
                    case 20:
                        if (parent_return_code == -405) {
                            //デモ使用期限切れ
                            St_Setting.Savefunc(obj.getString("message"), "errMes", context);
                            return parent_return_code;
                        } else if (parent_return_code < 0) {
                            St_Setting.Savefunc(obj.getString("message"), "errMes", context);
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }

                        res = 20;
                        break;
                    case 21:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Family_List", context);
                        res = 21;
                        break;
                    case 22:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        res = 22;
                        break;
                    case 23:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "getHistoryDetail_List", context);

                        res = 23;
                        break;
                    case 24:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "getLocation_List", context);
                        // Besides the whole reply, the prefecture, city and town fields are stored
                        // separately; if any one is missing, the result is -1.
                        St_Setting.Savefunc(obj.getString("location_pref"), "prif_item", context);
                        St_Setting.Savefunc(obj.getString("location_city"), "city_item", context);
                        St_Setting.Savefunc(obj.getString("location_town"), "town_item", context);
                        res = 24;
                        break;
                    case 25://個別メール
                        if (parent_return_code < 0) {
                            St_Setting.Savefunc(obj.getString("message"), "errMes", context);
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        res = 25;
                        break;
                    case 26://Status
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "History_List", context);
                        res = 26;
                        break;
                    case 27://安否機能投稿ALL
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Anpi_History_List1", context);
                        res = 27;
                        break;
                    case 28://安否機能投稿Status
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Anpi_History_List2", context);
                        res = 28;
                        break;
                    case 29://安否機能投稿リスト
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Anpi_History_List3", context);
                        res = 29;
                        break;
                    case 30://通常投稿
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Anpi_ListBoard_List", context);
                        res = 30;
                        break;
                    case 31://安否機能投稿詳細
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Anpi_FamilyBoard_List", context);
                        res = 31;
                        break;
                    case 32://履歴詳細
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }

                        St_Setting.Savefunc(OBJS, "getHistoryDetail_View", context);
                        res = 32;
                        break;
                    case 33://status
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }

                        res = 33;
                        break;
                    case 34:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Anpi_FamilyBoard_List", context);
                        res = 34;
                        break;
                    case 35://getListParentArticleList
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }

                        // getString is used only to test that BoardList exists; without it the
                        // server message is stored and -1 is returned even though return_code was
                        // not negative.
                        try {
                            // BoardListが無い場合は例外
                            obj.getString("BoardList");
                            St_Setting.Savefunc(OBJS, "getListParentArticleList", context);
                        } catch (JSONException e) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return -1;
                        }

                        res = 35;
                        break;
                    case 36:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        res = 36;
                        break;
                    case 37://親記事一覧
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        // The reply must contain key "1"; otherwise the stored list is replaced
                        // with an empty string and -1 is returned, so no earlier list stays
                        // stored.
                        try {
                            // "1"が無い場合は例外
                            obj.getString("1");
                            St_Setting.Savefunc(OBJS, "ParentArticleList", context);
                        } catch (JSONException e) {
                            St_Setting.Savefunc("", "ParentArticleList", context);
                            return -1;
                        }

                        res = 37;
                        break;
                    case 38://子記事一覧
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        try {
                            // "1"が無い場合は例外
                            obj.getString("1");
                            St_Setting.Savefunc(OBJS, "ChildArticle", context);
                        } catch (JSONException e) {
                            St_Setting.Savefunc("", "ChildArticle", context);
                            return -1;
                        }

                        res = 38;
                        break;
                    case 39:
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        res = 39;
                        break;
                    case 40:
                        if (parent_return_code < 0) {
                            St_Setting.Savefunc(obj.getString("message"), "errMes", context);
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }

                        res = 40;
                        break;
                    case 41:
                        if (parent_return_code < 0) {
                            St_Setting.Savefunc(obj.getString("message"), "errMes", context);
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }

                        // The same family_id value is stored through FirstSavefunc and under three
                        // keys, member_id among them.
                        St_Setting.FirstSavefunc(obj.getString("family_id"), "familyID", context);
                        St_Setting.Savefunc(obj.getString("family_id"), "familyID", context);
                        St_Setting.Savefunc(obj.getString("family_id"), "family_id", context);
                        St_Setting.Savefunc(obj.getString("family_id"), "member_id", context);
                        res = 41;
                        break;

                    case 42:
                        if (parent_return_code < 0) {
                            // Unlike the other cases, the stored message gets "3" placed in front
                            // of the server text.
                            editData.putString("message", "3" + obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }
                        St_Setting.Savefunc(OBJS, "Sections_First_temp", context);
                        res = 42;
                        break;
                    case 43://部署一覧を取る
                        if (parent_return_code < 0) {
                            editData.putString("message", obj.getString("message"));
                            editData.commit();
                            return parent_return_code;
                        }

                        St_Setting.Savefunc(OBJS, "Sections_List", context);
                        res = 43;
                        break;
                }

            } catch (JSONException e) {

                // The failure is written to SdLog and the stack trace is printed before the fixed
                // error text is stored.
                SdLog.put("#deb_Jsonエラー:" + e.getMessage());

                e.printStackTrace();

                // A fixed error text replaces errMes for the caller; the DataMessage preferences
                // are not changed on this path.
                St_Setting.Savefunc("サーバの接続に失敗しました。", "errMes", context);

                res = -1;

            }

            // Returns the field: the case number after a success, or -1 after a JSON failure.
            return res;

        } else {

            // No usable network: nothing is sent and nothing is stored.
            return -1;

        }

    }


    @Override

    protected void onPostExecute(Integer result) {
        // Adds nothing; callers read the result through get() or await().
        super.onPostExecute(result);

    }


    @Override

    protected void onCancelled() {

        // Only logs. doInBackground never checks isCancelled, so a started request runs to its end
        // even after cancellation.
        Log.d(TAG, "onCancelled");

    }


    @Override

    public void onCancel(DialogInterface dialog) {

        // Cancelling the dialog cancels this task with interruption allowed, after which get()
        // throws CancellationException instead of returning the result.
        Log.d(TAG, "Dialog onCancell... calling cancel(true)");

        this.cancel(true);

    }


    // アプリのバージョン名取得

    private String Versions(Context stContext) {
        // Returns the app's versionName, or "-1" when the package cannot be found; "-" is only the
        // starting value before the lookup.
        String VerMei = "-";
        PackageManager manager = stContext.getApplicationContext().getPackageManager();

        PackageInfo info = null;
        try {
            // GET_ACTIVITIES asks for the app's activities as well, but only versionName is read
            // from the result.
            info = manager.getPackageInfo(stContext.getApplicationContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            VerMei = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            VerMei = "-1";
        }

        return VerMei;
    }

    // ネットワーク接続確認

    public static boolean netWorkCheck(Context ctx) {

        // 本当はgetApplicationContext()を使った方がいいらしい…

        // 接続状況を取得

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(

                Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection. Only WIFI and MOBILE types count as
        // connected, so any other network type also makes doInBackground return -1.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();


        // 接続状況を見て処理を決める

        if (networkInfo != null &&

                (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||

                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {

            // 接続済み要求通信を行う

            return true;

        }

        // 未接続の場合の処理

        return false;

    }

    /**
     * Builds up to iNum ASCII letters and digits from random bytes. Example: if filtering leaves
     * "q7Zk" and iNum is 3, the result is "q7Z". The result is shorter than iNum when fewer
     * characters survive the filter.
     */
    private String getRandomString(int iNum) {
        byte[] oBa = new byte[256];
        // Random is not a cryptographic source; its bytes only feed the character filter below.
        new Random().nextBytes(oBa);

        // Random bytes decoded as UTF-8 keep the ASCII bytes as characters and turn invalid
        // sequences into replacement characters, which the next step removes.
        String oS = new String(oBa, Charset.forName("UTF-8"));
        StringBuffer buf = new StringBuffer();
        // Keeps only A–Z, a–z and 0–9, so every character left already passes the letter-or-digit
        // test in the loop.
        oS = oS.replaceAll("[^A-Za-z0-9]", "");
        // Appends characters until iNum reaches zero; the rest of the string is scanned but
        // nothing more is added.
        for (int i = 0; i < oS.length(); i++) {
            if (Character.isLetter(oS.charAt(i)) && iNum > 0 || Character.isDigit(oS.charAt(i)) && iNum > 0) {
                buf.append(oS.charAt(i));
                iNum--;
            }
        }

        oS = buf.toString();
        return oS;
    }
}
