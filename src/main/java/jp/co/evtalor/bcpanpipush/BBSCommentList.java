package jp.co.evtalor.bcpanpipush;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSCommentList extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    final boolean DEBUG = false;
    /**
     * Log tag used by the decode-failure logs at the end of onActivityResult's picker branch.
     */
    final String TAG = "#deb";
    /**
     * The activity itself as a Context. The loaders cast it back to Activity to reach
     * getFragmentManager for the progress dialog, and pass it to St_Setting and PostMessageTask.
     */
    private final Context con = this;

    private TextView TitleText;
    private ListView listView;
    private EditText TitleEdit;
    private EditText commentText;
    private ImageButton NotificationBtn;
    private ImageButton SendBtn;
    private ImageButton backBtn;
    /**
     * Starts as "0". getList overwrites it with each child row's childs_max_count, so after a load
     * it holds the value of the last child read.
     */
    private String stMaxCount = "0";
    /**
     * Thread id from the launching intent's parent_id extra. Every reload and every post uses it.
     */
    private String stparent_id = "";
    /**
     * Board id from the board_id extra. The value "-1" makes onCreate show SpaceTitle and hide the
     * back button. It also makes the first getList scroll to the last row and then set this field
     * to "", so later posts send an empty board id.
     */
    private String stboard_id = "";

    private InputMethodManager inputMethodManager;

    /**
     * Request codes for startActivityForResult. The picker uses REQUEST_GET_IMAGE and the camera
     * uses REQUEST_GET_CAPTURE, and onActivityResult branches on them.
     */
    static final int REQUEST_GET_IMAGE = 100;
    static final int REQUEST_GET_CAPTURE = 200;
    private String stInput;
    /**
     * Base64 text of the scaled attachment image, sent as item_file. It is null until the first
     * image arrives, and it is set to "" by the delete button and by getList after a successful
     * post.
     */
    private String Base64String;
    /**
     * MediaStore row inserted before the camera starts. The camera is told through EXTRA_OUTPUT to
     * write into it, and onActivityResult reads the photo back from it, so the field must still
     * hold the uri when the result arrives.
     */
    private Uri mImageUri;
    /**
     * Local path of the attachment. onActivityResult sets it and the delete button and getList
     * clear it along with the image, but postChildArticle is never given it.
     */
    private String stFilePaths;
    /**
     * Attachment name, sent as item_name with the post.
     */
    private String stFileName;
    /**
     * Preview strip for the attachment. It is made visible when an image loads, and hidden by the
     * delete button or after a successful post.
     */
    private LinearLayout Camera_PictureFrame;
    private ImageView sendImageView;
    private Button sendImageViewdel;
    /**
     * True while the attachment menu in mainLayout is open. While it is set, onKeyDown closes the
     * menu instead of leaving the screen.
     */
    private Boolean backPicKey;
    private LinearLayout mainLayout;
    /**
     * Title and message of the rationale dialog that alert() shows before a permission request on
     * the paths below API 33.
     */
    String title = "権限チェック";
    String message = "この機能を使用する際には権限を許可する必要があります。";

    /**
     * Single slot for the spinner. Each show replaces the reference, so the step that ends a chain
     * dismisses whichever dialog was shown last. After a post, the dialog opened by SendBtn stays
     * up until getChildArticle or getList dismisses it.
     */
    private SpinningProgressDialog progressDialog;

    /**
     * Latest title and comment text, kept by the TextWatchers and sent as the post's title and
     * body. getList sets both to "" after a successful post.
     */
    private String stUser1;
    private String stUser2;
    /**
     * Last EditText that edTag's focus listener saw, for fields passed to edTag.
     */
    private EditText textUser;
    private Boolean bErrorChk;
    private float px;
    /**
     * Sender name and section copied from the parent article in getList. Both are passed to
     * postChildArticle, but the request carries only the section; the stored bbsName setting is
     * sent where the name would go.
     */
    private String stfrom_name;
    private String stfrom_section;

    /**
     * Rebuilt by every getList call and null until the first load finishes. For that reason the
     * focus and title listeners check it before calling notifyDataSetChanged.
     */
    private BBS_DetelltAdapter BBS_DetelltAdapter;
    /**
     * Rows shown in the list, with parent articles first and then child comments. getList only
     * appends, so every load must start from a fresh list.
     */
    private List<BBS_DetealListArr> objects = new ArrayList<>();
    /**
     * Working row reused by getList. A new instance is made before each row is filled, so each row
     * added to objects is a distinct object.
     */
    private BBS_DetealListArr BBSParentItems = new BBS_DetealListArr();
    private BBS_DetealListArr BBSParentItemschild = new BBS_DetealListArr();
    private BBS_DetealListArr BBSParentItemsFiles =new BBS_DetealListArr();
    /**
     * Path of the captured photo, resolved by getPaths and copied into stFilePaths.
     */
    private String  filePath;
    /**
     * Footer view, cached by getFooter after its first inflation.
     */
    View mFooter;
    /**
     * Notification toggle. Notificationflag drives the icon, and NofFlg holds the same state as
     * "1" or "0", which is sent as notice_flg. Both return to off after a successful post.
     */
    private boolean Notificationflag = false;
    private String NofFlg = "0";

    /**
     * Request codes for the permission paths used on API 33 and above. onRequestPermissionsResult
     * handles them alongside the older codes.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3000;
    private static final int PICTURE_PERMISSION_REQUEST_CODE =4000;

    /**
     * Pull-to-refresh container. A swipe calls onRefresh, which reloads the thread.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;



    /**
     * Sets up the window, clears data stored by an earlier thread, wires every control and starts
     * the first load with getListBoard. The listeners keep shared fields (text copies, attachment,
     * notification flag) that postChildArticle reads when Send is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, which both branches respect;
        // calling it afterwards throws. From Lollipop on, the status bar is drawn black; older
        // versions hide it by going full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bbs_commentlist);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bbs_commentlist);
        }

        // Removes the parent list, child list and kbn value saved by an earlier load, so getList
        // cannot build rows from another thread's data. The app badge is also reset to zero.
        St_Setting.Removefunc("ParentArticleList", con);
        St_Setting.Removefunc("ChildArticle", con);
        St_Setting.Removefunc("bbs_kbn", con);
        St_Setting.setBadge(getApplicationContext(), 0);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.Red, R.color.Green, R.color.Blue, R.color.anpi);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Intent intent = getIntent();
        // The title extra is read and discarded. TitleText is filled later from the parent's
        // bord_title in getList.
        intent.getStringExtra("BBSTitle");
        stparent_id = intent.getStringExtra("parent_id");
        stboard_id = intent.getStringExtra("board_id");

        //添付ファイル
        Camera_PictureFrame = findViewById(R.id.img_from);
        // Preview image and its delete button, both inside Camera_PictureFrame.
        sendImageView = (ImageView) findViewById(R.id.img_send);
        sendImageViewdel = (Button) findViewById(R.id.img_del);

        //スレッド一覧
        listView = (ListView) findViewById(R.id.BBSArticleList);
        TitleEdit = (EditText) findViewById(R.id.Titleed);
        // When the title field gains focus, the adapter is reattached and the list scrolls to its
        // last row. This is skipped when the list holds exactly one row. The Handler is created on
        // the main thread, so the posted block runs there even though a new thread is the one that
        // posts it.
        TitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (objects.size() != 1) {
                        final Handler handler = new Handler();
                        new Thread() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setAdapter(BBS_DetelltAdapter);
                                        listView.setSelection(objects.size() - 1);
                                        if (BBS_DetelltAdapter != null) {
                                            BBS_DetelltAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                }
            }
        });
        // After every edit, stUser1 is set to the title text. SendBtn sends this copy, not the
        // view's text.
        TitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    stUser1 = s.toString();
                } catch (Exception e) {
                }
            }
        });

        commentText = (EditText) findViewById(R.id.commentText);

        // Same scroll-to-last-row behavior as the title field, applied to the comment field.
        commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (objects.size() != 1) {
                        final Handler handler = new Handler();
                        new Thread() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setAdapter(BBS_DetelltAdapter);
                                        listView.setSelection(objects.size() - 1);
                                        if (BBS_DetelltAdapter != null) {
                                            BBS_DetelltAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                }
            }
        });
        // Keeps stUser2 and stInput equal to the comment text and switches SendBtn with it. An
        // empty comment greys the button out and disables it; any other text turns it blue and
        // enables it. Only the comment is therefore required, and the title may be empty. For
        // example, typing "a" enables the button and deleting back to "" disables it again.
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strCommentText = s.toString();
                try {
                    stUser2 = s.toString();
                    stInput = strCommentText;
                    if (strCommentText.length() == 0) {
                        SendBtn.setEnabled(false);

                        SendBtn.setColorFilter(Color.parseColor("#dcdcdc"));
                        SendBtn.setBackgroundResource(R.drawable.listitem_color4);
                    } else {
                        SendBtn.setColorFilter(Color.parseColor("#1e90ff"));
                        SendBtn.setBackgroundResource(R.drawable.family_send_btn);
                        SendBtn.setEnabled(true);
                    }
                } catch (Exception e) {
                }
            }
        });

        // Flips the flag, its icon and NofFlg together and shows a toast naming the new state. The
        // button is disabled for 2 seconds so a quick second tap cannot flip it straight back.
        NotificationBtn = (ImageButton) findViewById(R.id.NotificationBtn);
        NotificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                if(Notificationflag){
                    St_Setting.toastMake("コメントの通知オフ", con, BBSCommentList.this);
                    NotificationBtn.setImageResource(R.drawable.ic_bbs_off_notifications_off_24);
                    Notificationflag = false;
                    NofFlg = "0";
                }else{
                    St_Setting.toastMake("コメントの通知オン", con, BBSCommentList.this);
                    NotificationBtn.setImageResource(R.drawable.ic_bbs_on_notifications_24);
                    Notificationflag = true;
                    NofFlg = "1";
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 2000);
            }
        });

        // Send starts grey and disabled, and the comment TextWatcher enables it once there is
        // text.
        SendBtn = (ImageButton) findViewById(R.id.fb_send);
        SendBtn.setColorFilter(Color.parseColor("#dcdcdc"));

        SendBtn.setEnabled(false);
        SendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is disabled for one second against repeated taps, and the keyboard is
                // hidden before any request starts.
                view.setEnabled(false);
                inputMethodManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                final Handler handler = new Handler();
                // The post is made only on API 23 and above; on older versions the click just
                // hides the keyboard and re-enables the button. The mime type "image/jpeg" and
                // item_forward "1" are sent whether or not an image is attached. Base64String and
                // stFileName go as they stand, which is null before any image has been chosen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                    progressDialog.show(((Activity) con).getFragmentManager(), "progress");
                    // The dialog is shown before the posted call runs. postChildArticle then makes
                    // its request on its own thread, and the dialog is dismissed either in its
                    // failure branch or at the end of the reload chain.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            postChildArticle(stboard_id, stUser1, stUser2, stfrom_section, stfrom_name, NofFlg, Base64String, stFileName, "image/jpeg", "1", stparent_id, con);
                        }
                    });
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });
        // The back button is made focusable in touch mode and given focus. Several handlers repeat
        // this step to pull focus off the two text fields.
        backBtn = findViewById(R.id.anpi_leftArrow_btn);
        backBtn.setFocusableInTouchMode(true);
        backBtn.requestFocus();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                //親記事一覧へ
                St_Setting.Savefunc("0", "NewBordPic", con);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                 new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });
        // Board id "-1" shows the SpaceTitle view and hides the back button. getList also scrolls
        // this case to the last row on its first load.
        if(stboard_id.equals("-1")) {
            TextView spacetitle = findViewById(R.id.SpaceTitle);
            spacetitle.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.GONE);

        }

        TitleText = (TextView) findViewById(R.id.TitleText);

        // Tapping the title moves focus off the fields and scrolls back to row 0, the first parent
        // article. The scroll is posted to the list's queue, and the adapter is reattached before
        // it.
        TitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                backBtn.setFocusableInTouchMode(true);
                backBtn.requestFocus();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(BBS_DetelltAdapter);
                        listView.setSelection(0);
                        if (BBS_DetelltAdapter != null) {
                            BBS_DetelltAdapter.notifyDataSetChanged();
                        }
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // The attachment menu starts closed.
        backPicKey = false;
        mainLayout = (LinearLayout) findViewById(R.id.MenuParent);

        // Opens the attachment menu and sets backPicKey so the back key closes the menu before
        // anything else.
        ImageButton Picture = (ImageButton) findViewById(R.id.Picture);
        Picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                inputMethodManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Animation anime = AnimationUtils.loadAnimation(con,
                        R.anim.in_animation);
                // The menu appears with the in-animation. The out-animation hides it again from
                // Menu_1, Menu_2, Menu_3 and the back key.
                mainLayout.startAnimation(anime);
                mainLayout.setVisibility(View.VISIBLE);
                backPicKey = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // Camera item: closes the menu, then goes through the permission checks for the running
        // API level. Each path, whether it launches the camera or starts a request, ends by
        // re-enabling the button after one second.
        Button Menu_1 = (Button) findViewById(R.id.Menu_1);
        Menu_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                listView.setFocusableInTouchMode(true);
                listView.requestFocus();
                backPicKey = false;
                Animation anime = AnimationUtils.loadAnimation(con, R.anim.out_animation);
                mainLayout.startAnimation(anime);
                mainLayout.setVisibility(View.GONE);

                // On API 33 and above, requestCameraPermission13 asks for CAMERA. The camera then
                // starts from onRequestPermissionsResult under CAMERA_PERMISSION_REQUEST_CODE when
                // the grant arrives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13以降
                    requestCameraPermission13();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    }, 1000);
                    return;
                } else if (PermissionChecker.checkSelfPermission(BBSCommentList.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    PermissionChecker.checkSelfPermission(BBSCommentList.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    PermissionChecker.checkSelfPermission(BBSCommentList.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Below API 33 without CAMERA, requestPermission shows the rationale dialog,
                    // and alert() issues the requests once it is confirmed.
                    requestPermission(REQUEST_CODE_CAMERA_PERMISSION);
                } else {
                    // With CAMERA granted, up to API 22 the camera opens at once, API 23 and 24
                    // also need READ_EXTERNAL_STORAGE, and from API 25 the branch below repeats
                    // that read check.
                    if (Build.VERSION.SDK_INT <= 24) {
                        if (Build.VERSION.SDK_INT <= 22) {
                            // The MediaStore title is the current time in milliseconds followed by
                            // ".jpg". Two captures share a name only if they start in the same
                            // millisecond.
                            String path = System.currentTimeMillis() + ".jpg";
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, path);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            // Inserts an empty image row and hands its uri to the camera as
                            // EXTRA_OUTPUT, so the full-size photo is written there.
                            // onActivityResult reads it back through mImageUri.
                            mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

                            // The photo comes back to onActivityResult under REQUEST_GET_CAPTURE.
                            startActivityForResult(intent, REQUEST_GET_CAPTURE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                }
                            }, 1000);
                            return;
                        } else {
                            // API 23 and 24 open the camera only when READ_EXTERNAL_STORAGE is
                            // also granted.
                            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                String path = System.currentTimeMillis() + ".jpg";
                                String shortext = Environment.getExternalStorageDirectory() + path;
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, path);
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                Intent intent = new Intent();
                                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                                startActivityForResult(intent, REQUEST_GET_CAPTURE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setEnabled(true);
                                    }
                                }, 1000);
                                return;
                            } else {
                                // shouldShowRequestPermissionRationale returns false on the first
                                // request and after the user has chosen not to be asked again. In
                                // those cases the toast warns that the app cannot run without the
                                // grant.
                                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Toast toast = Toast.makeText(BBSCommentList.this, "許可されないとアプリが実行できません", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                // Both storage permissions are requested under
                                // REQUEST_CODE_CAMERA_PERMISSION. That code's result handler opens
                                // the camera when the first permission is granted.
                                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_CAMERA_PERMISSION);
                            }
                        }
                    } else {
                        // From API 25 up to 32, the camera opens only with READ_EXTERNAL_STORAGE
                        // granted. Otherwise both storage permissions are requested under the
                        // camera code, without a toast.
                        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // 許可されている
                            String path = System.currentTimeMillis() + ".jpg";
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, path);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                            startActivityForResult(intent, REQUEST_GET_CAPTURE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                }
                            }, 1000);
                            return;
                        } else {
                            // 許可されていない
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            }
                            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_CAMERA_PERMISSION);
                        }
                    }
                }
                // Reached only by the paths that started a permission request instead of
                // returning.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // Picture item: closes the menu and follows the same pattern as the camera item. It checks
        // WRITE_EXTERNAL_STORAGE first and launches an image picker instead of the camera.
        Button Menu_2 = (Button) findViewById(R.id.Menu_2);
        Menu_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                listView.setFocusableInTouchMode(true);
                listView.requestFocus();
                backPicKey = false;
                Animation anime = AnimationUtils.loadAnimation(con, R.anim.out_animation);
                mainLayout.startAnimation(anime);
                mainLayout.setVisibility(View.GONE);

                // On API 33 and above picking goes through requestPicturePermission13, which asks
                // for READ_MEDIA_IMAGES; the picker opens from onRequestPermissionsResult only if
                // that is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPicturePermission13();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    }, 1000);
                    return;
                } else if (PermissionChecker.checkSelfPermission(BBSCommentList.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Without WRITE_EXTERNAL_STORAGE, the rationale dialog leads to a request
                    // under REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION, whose granted result
                    // opens the picker.
                    requestPermission(REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
                } else {
                    if (Build.VERSION.SDK_INT <= 24) {
                        if (Build.VERSION.SDK_INT <= 22) {
                            Intent intent;
                            // Before API 19, ACTION_GET_CONTENT accepts any image. From API 19,
                            // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the choice to
                            // JPEG documents that can be opened as streams.
                            if (Build.VERSION.SDK_INT < 19) {
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                            } else {
                                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/jpeg");
                            }
                            try {
                                // Any exception from the launch is printed, and the button is
                                // still re-enabled after one second.
                                startActivityForResult(
                                        Intent.createChooser(intent, "アプリを選択…"),
                                        REQUEST_GET_IMAGE);
                            } catch (Exception e) {
                                System.out.println("browseClick :" + e);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                }
                            }, 1000);
                            return;
                        } else {
                            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                Intent intent;
                                if (Build.VERSION.SDK_INT < 19) {
                                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                } else {
                                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/jpeg");
                                }
                                try {
                                    startActivityForResult(
                                            Intent.createChooser(intent, "アプリを選択…"),
                                            REQUEST_GET_IMAGE);
                                } catch (Exception e) {
                                    System.out.println("browseClick :" + e);
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setEnabled(true);
                                    }
                                }, 1000);
                                return;
                            } else {
                                // 許可されていない
                                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Toast toast = Toast.makeText(BBSCommentList.this, "許可されないとアプリが実行できません", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                // Only READ_EXTERNAL_STORAGE is requested here, and the request
                                // goes under REQUEST_CODE_CAMERA_PERMISSION.
                                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_CODE_CAMERA_PERMISSION);

                            }
                        }
                    } else {
                        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // 許可されている
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            // From API 25 with read access granted, the picker uses
                            // ACTION_GET_CONTENT for any image type, wrapped in a chooser.
                            Intent chooser = Intent.createChooser(intent, "アプリを選択…");
                            getIntent().setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The picked image comes back to onActivityResult under
                            // REQUEST_GET_IMAGE.
                            startActivityForResult(chooser, REQUEST_GET_IMAGE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                }
                            }, 1000);
                            return;
                        } else {
                            // 許可されていない
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                Toast toast = Toast.makeText(BBSCommentList.this, "許可されないとアプリが実行できません", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_CODE_CAMERA_PERMISSION);
                        }
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // Cancel item: only closes the menu and releases any fixed screen orientation.
        Button Menu_3 = (Button) findViewById(R.id.Menu_3);
        Menu_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                backPicKey = false;
                Animation anime = AnimationUtils.loadAnimation(con,
                        R.anim.out_animation);
                mainLayout.startAnimation(anime);
                mainLayout.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // Drops the attachment. The preview is cleared and Base64String, stFilePaths and
        // stFileName become "", so the next post carries no image data.
        sendImageViewdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                //添付したファイルを削除する
                backPicKey = false;
                sendImageView.setImageBitmap(null);
                Base64String = "";
                stFilePaths = "";
                stFileName = "";
                Animation anime = AnimationUtils.loadAnimation(con,
                        R.anim.out_animation);
                Camera_PictureFrame.startAnimation(anime);
                Camera_PictureFrame.setVisibility(View.GONE);
                backBtn.setFocusableInTouchMode(true);
                backBtn.requestFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // A fresh list before the first load, because getList appends to objects.
        objects = new ArrayList<>();
        getListBoard(stparent_id, con);
    }

    /**
     * Each time a finger lifts anywhere on the screen, the keyboard is hidden for both fields and
     * focus moves to the back button. The event is then passed to super, so the touched view still
     * gets its normal handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = event.getAction();
        if (action==MotionEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(TitleEdit.getWindowToken(), 0);
            backBtn.setFocusableInTouchMode(true);
            backBtn.requestFocus();
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * Walks up from the view through each ancestor and asks every focusable child other than the
     * view itself to take focus. Each successful request moves focus again, so the last child
     * reached ends up holding it.
     */
    private void releaseFocus(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child != view && child.isFocusable()) {
                        child.requestFocus();
                    }
                }
            }
            parent = parent.getParent();
        }
    }
    /**
     * Starts the first load. It shows the progress dialog, fetches the parent article, then chains
     * to getChildArticle with true, which makes getList keep the input fields. The sleep and the
     * request run on the worker thread. All view work runs through the handler on the calling
     * thread, so this must be called from the main thread.
     */
    public Boolean getListBoard(final String parent_id, final Context con) {

        // One-element array so the posted block can write the flag. The method returns it right
        // after starting the thread, while the block runs later on this same thread, so the caller
        // receives the initial true.
        final Boolean[] bflg = new Boolean[1];
        bflg[0] = true;
        //プログレス開始。
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
        // On failure the spinner is dismissed below. Otherwise it stays up through getChildArticle
        // and is dismissed there or in getList.
        progressDialog.show(((Activity) con).getFragmentManager(), "progress");

        // Hash passed as the third request argument; the other three loaders compute it the same
        // way.
        final String stHash = St_Setting.encryptStr("API_HASH_KEY_PLACEHOLDER");
        // Created on the calling thread, so results are posted back to that thread. This is why
        // the method must be called from the main thread.
        final Handler[] handler = {new Handler()};


        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Waits 300 ms before the request; an interrupt only cuts the wait short.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }

                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                // Asks Board/getParentArticle for this parent id, adding the company code, base
                // url and member id read from stored settings.
                postMessageTask.execute(postMessageTask.API_URL() + "Board/getParentArticle", "37", stHash, "Android", St_Setting.Loadfunc("companycode", con), St_Setting.Loadfunc("baseurl", con),parent_id,St_Setting.Loadfunc("member_id", con));
                // await() runs on the worker thread, so any waiting for the request happens off
                // the main thread.
                postMessageTask.await();

                handler[0].post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //親記事読み込み
                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            Integer postResult = null;
                            // The request has completed, so getChildArticle starts only after it.
                            postResult = postMessageTask.get();
                            // A negative result means the fetch failed. An alert with a single OK
                            // button stores "0" under NewBordPic and closes the screen, and the
                            // child list is not fetched.
                            if (postResult < 0) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(con,
                                        R.style.AwesomeDialogTheme));
                                alertDialog.setTitle("");
                                // アラートダイアログのメッセージを設定します
                                alertDialog.setMessage("掲示板のデータ取得に失敗しました。");
                                alertDialog.setPositiveButton("ＯＫ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        St_Setting.Savefunc("0", "NewBordPic", con);
                                        finish();
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                    }
                                });
                                // アラートダイアログを表示します。
                                alertDialog.show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                bflg[0] = false;

                            } else {

                                getChildArticle(parent_id, true, con);
                                bflg[0] = true;
                            }


                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();


        return bflg[0];
    }

    /**
     * Fetches the child comments of child_id on a worker thread after a 100 ms wait, then builds
     * the list with getList on the calling thread. bSendFlg is inverted on the way. True, from
     * getListBoard, makes getList keep the form; false, from SetListBoard after a post, makes it
     * clear the form and scroll to the last row. Like the other loaders, it must be called on the
     * main thread.
     */
    public Boolean getChildArticle(final String child_id, final Boolean bSendFlg, final Context con) {

        final Boolean[] bflg = new Boolean[1];
        bflg[0] = true;

        final String stHash = St_Setting.encryptStr("API_HASH_KEY_PLACEHOLDER");
        final Handler[] handler = {new Handler()};

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                // Board/getChildArticle receives the company code, base url and id, but not the
                // member id that the parent request sends.
                postMessageTask.execute(postMessageTask.API_URL() + "Board/getChildArticle", "38", stHash, "Android", St_Setting.Loadfunc("companycode", con), St_Setting.Loadfunc("baseurl", con), child_id);
                postMessageTask.await();

                handler[0].post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            //子スレッド取得
                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                            Integer postResult = null;
                            postResult = postMessageTask.get();
                            // Both outcomes render the list. On failure getList still runs on
                            // whatever is currently stored under "ChildArticle", and the spinner
                            // is dismissed either way.
                            if (postResult < 0) {
                                if (!(bSendFlg)) {
                                    getList("ParentArticleList", "BoardParents", "ChildArticle", "BoardChilds", true, con);
                                    bflg[0] = true;
                                } else {
                                    getList("ParentArticleList", "BoardParents", "ChildArticle", "BoardChilds", false,con);
                                    bflg[0] = true;
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                bflg[0] = false;

                            } else {
                                if (!(bSendFlg)) {
                                    getList("ParentArticleList", "BoardParents", "ChildArticle", "BoardChilds", true, con);
                                    bflg[0] = true;
                                } else {
                                    getList("ParentArticleList", "BoardParents", "ChildArticle", "BoardChilds", false,con);
                                    bflg[0] = true;
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }    bflg[0] = true;

                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();

        return bflg[0];

    }

    /**
     * Sends a new child comment on a worker thread. On success it reloads the thread from a fresh
     * list through SetListBoard. The from_name parameter is not part of the request; the stored
     * bbsName setting is sent in its place. Must be called on the main thread, where the result is
     * handled.
     */
    public boolean postChildArticle(final String stboard_id, final String Child_title, final String Child_body, final String from_section, final String from_name, final String notice_flg, final String item_file, final String item_name, final String item_mime, final String item_forward, final String parent_id,final Context con) {
        final Boolean[] bflg = new Boolean[1];
        bflg[0] = true;

        final String stHash = St_Setting.encryptStr("API_HASH_KEY_PLACEHOLDER");
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The 100 ms wait applies on API 23 and above, which are the only versions where
                // SendBtn calls this method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());

                // Arguments in order: company code, member id, board id, title, body, section,
                // stored bbsName, notice flag, base url, image Base64, image name, mime type,
                // forward flag and parent id.
                postMessageTask.execute(postMessageTask.API_URL() + "Board/postChildArticle", "39", stHash, "Android", St_Setting.Loadfunc("companycode", con), St_Setting.Loadfunc("member_id", con)
                        , stboard_id, Child_title, Child_body, from_section, St_Setting.Loadfunc("bbsName", con), notice_flg, St_Setting.Loadfunc("baseurl", con), item_file, item_name, item_mime, item_forward, parent_id);
                postMessageTask.await();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                            Integer postResult = null;

                            postResult = postMessageTask.get();

                            // On failure a toast is shown and the spinner dismissed. The form
                            // keeps its text and attachment, so the same post can be sent again.
                            // On success the spinner stays up for the reload chain.
                            if (postResult < 0) {
                                bflg[0] = false;
                                St_Setting.toastMake("記事の投稿に失敗しました。", con, BBSCommentList.this);
                                if(progressDialog!=null){
                                    progressDialog.dismiss();                            }
                                }
                            else{
                                bflg[0] = true;
                                // The list is replaced first because the reload appends to it.
                                objects = new ArrayList<>();
                                SetListBoard(stparent_id, con);
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return bflg[0];
    }

    /**
     * Reload used after a successful post. It fetches the parent like getListBoard but opens no
     * spinner of its own, since the one shown by SendBtn is still up, and it waits 100 ms instead
     * of 300 ms. It then chains to getChildArticle with false, so getList clears the form and
     * scrolls to the last row.
     */
    public  Boolean  SetListBoard(final String parent_id, final Context con){

        final Boolean[] bflgOB = new Boolean[1];
        bflgOB[0] = true;
        final String stHash = St_Setting.encryptStr("API_HASH_KEY_PLACEHOLDER");
        final Handler[] handler = {new Handler()};

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                postMessageTask.execute(postMessageTask.API_URL() + "Board/getParentArticle", "37", stHash, "Android", St_Setting.Loadfunc("companycode", con), St_Setting.Loadfunc("baseurl", con),parent_id,St_Setting.Loadfunc("member_id", con));
                postMessageTask.await();

                handler[0].post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //親記事読み込み
                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            Integer postResult = null;
                            postResult = postMessageTask.get();
                            // Failure shows the same alert as getListBoard, with the button text
                            // taken from R.string.Kakunin, and leaves the screen on confirm.
                            if (postResult < 0) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(con,
                                        R.style.AwesomeDialogTheme));
                                alertDialog.setTitle("");
                                alertDialog.setMessage("掲示板のデータ取得に失敗しました。");
                                alertDialog.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        St_Setting.Savefunc("0", "NewBordPic", con);
                                        finish();
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                    }
                                });
                                alertDialog.show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                bflgOB[0] = false;
                            } else {
                                //子スレッド一覧を取得

                                getChildArticle(parent_id, false, con);
                                bflgOB[0] = true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
        return bflgOB[0];

    }

    /**
     * Builds the rows on the main thread from two JSON objects read from settings. stLabel holds
     * parents keyed by row number, with their fields under KeyName; stChildLabel holds children,
     * with fields under ChildKeyName. Each entry's "Files" object maps slot keys "1" to "10" to
     * attachment data. When bSendLfg is true, the form is cleared and the list scrolls to the last
     * row. The spinner is dismissed at the end whatever happens.
     */
    private void getList(final String stLabel, final String KeyName, final String stChildLabel , final String ChildKeyName, final Boolean bSendLfg, final Context con) {

        try {
            // If the parent JSON cannot be parsed, or lacks a field read here, the outer catch
            // skips everything down to the dismissal. No new adapter is set, so the list keeps the
            // adapter it already had.
            JSONObject allLabels = new JSONObject(St_Setting.Loadfunc(stLabel, con));
            for (Iterator<String> l = allLabels.keys(); l.hasNext(); ) {

                String stLabelNo = l.next();
                JSONObject oneLabel = allLabels.getJSONObject(stLabelNo);
                JSONObject SubKey = oneLabel.getJSONObject(KeyName);

                BBSParentItems = new BBS_DetealListArr();
                BBSParentItems.setCategory("*");
                BBSParentItems.setNo(stLabelNo);
                BBSParentItems.setParent_id(SubKey.getString("parent_id"));
                BBSParentItems.setMember_id(SubKey.getString("member_id"));
                BBSParentItems.settitle(SubKey.getString("title"));
                BBSParentItems.setBody(SubKey.getString("body"));
                // The parent's sender name and section are stored in fields. With more than one
                // parent, the last one read wins, and its section goes out with the next post.
                stfrom_name = SubKey.getString("from_name");
                stfrom_section = SubKey.getString("from_section");
                BBSParentItems.setFrom_name(stfrom_name);
                BBSParentItems.setFrom_section(stfrom_section);
                BBSParentItems.setKbn(SubKey.getString("kbn"));
                // kbn is also saved under "bbs_kbn", which onCreate clears. With several parents,
                // the last one read is kept.
                St_Setting.Savefunc(SubKey.getString("kbn"), "bbs_kbn", con);
                String st_bord_title = SubKey.getString("bord_title");
                // The header shows the board title followed by a fixed Japanese suffix meaning "'s
                // bulletin board".
                TitleText.setText(st_bord_title + "の掲示板");
                BBSParentItems.setBord_title(st_bord_title);
                BBSParentItems.setImportant(SubKey.getString("important"));
                BBSParentItems.setFirst_datetime(SubKey.getString("first_datetime"));
                BBSParentItems.setRegist_datetime(SubKey.getString("regist_datetime"));

                // Unlike a child, a parent without a "Files" object throws to the outer catch and
                // stops the whole load.
                JSONObject jsonObject = oneLabel.getJSONObject("Files");
                // Parent attachments: only slot "1" is sorted by mime type. JPEG, GIF, PNG or an
                // empty mime go to the picture fields, and anything else goes to File1. Slots "2"
                // to "10" fill File2 to File10 whatever their type, and any other key is ignored.
                // For example, {"1": a PDF, "2": a PNG} fills File1 and File2 and leaves the
                // picture fields unset.
                for (Iterator<String> fl = jsonObject.keys(); fl.hasNext(); ) {
                    String stFile = fl.next();
                    JSONObject stJsonObject = jsonObject.getJSONObject(stFile);
                    if (stFile.equals("1")) {
                        // The mime lookup sits outside the slot's own try, so a slot "1" without
                        // item_mime aborts the whole load through the outer catch.
                        String mime = stJsonObject.getString("item_mime");
                        if (mime.equals("image/jpeg") || mime.equals("image/gif") || mime.equals("image/png") || mime.equals("")) {
                            // If any of the five fields is missing, the catch sets all five fields
                            // of that slot to "", so no slot is left half filled.
                            try {
                                BBSParentItems.setItem_namePic(stJsonObject.getString("item_name"));
                                BBSParentItems.setItem_mimePic(stJsonObject.getString("item_mime"));
                                BBSParentItems.setItem_filePic(stJsonObject.getString("item_file"));
                                BBSParentItems.setItem_pathPic(stJsonObject.getString("item_path"));
                                BBSParentItems.setItem_filePicSize(stJsonObject.getString("item_size"));
                            } catch (JSONException e) {
                                BBSParentItems.setItem_namePic("");
                                BBSParentItems.setItem_mimePic("");
                                BBSParentItems.setItem_filePic("");
                                BBSParentItems.setItem_pathPic("");
                                BBSParentItems.setItem_filePicSize("");
                            }
                        } else {
                            try {
                                BBSParentItems.setItem_nameFile1(stJsonObject.getString("item_name"));
                                BBSParentItems.setItem_mimeFile1(stJsonObject.getString("item_mime"));
                                BBSParentItems.setItem_fileFile1(stJsonObject.getString("item_file"));
                                BBSParentItems.setItem_pathFile1(stJsonObject.getString("item_path"));
                                BBSParentItems.setItem_fileFileSize1(stJsonObject.getString("item_size"));
                            } catch (JSONException e) {
                                BBSParentItems.setItem_nameFile1("");
                                BBSParentItems.setItem_mimeFile1("");
                                BBSParentItems.setItem_fileFile1("");
                                BBSParentItems.setItem_pathFile1("");
                                BBSParentItems.setItem_fileFileSize1("");
                            }
                        }
                    }
                    // Slots "2" to "10" repeat the same pattern, each with its own setters and its
                    // own reset to "" on a missing field.
                    if (stFile.equals("2")) {
                        try {
                            BBSParentItems.setItem_nameFile2(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile2(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile2(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile2(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize2(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile2("");
                            BBSParentItems.setItem_mimeFile2("");
                            BBSParentItems.setItem_fileFile2("");
                            BBSParentItems.setItem_pathFile2("");
                            BBSParentItems.setItem_fileFileSize2("");
                        }
                    }
                    if (stFile.equals("3")) {
                        try {
                            BBSParentItems.setItem_nameFile3(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile3(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile3(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile3(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize3(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile3("");
                            BBSParentItems.setItem_mimeFile3("");
                            BBSParentItems.setItem_fileFile3("");
                            BBSParentItems.setItem_pathFile3("");
                            BBSParentItems.setItem_fileFileSize3("");
                        }
                    }
                    if (stFile.equals("4")) {
                        try {
                            BBSParentItems.setItem_nameFile4(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile4(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile4(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile4(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize4(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile4("");
                            BBSParentItems.setItem_mimeFile4("");
                            BBSParentItems.setItem_fileFile4("");
                            BBSParentItems.setItem_pathFile4("");
                            BBSParentItems.setItem_fileFileSize4("");
                        }
                    }
                    if (stFile.equals("5")) {
                        try {
                            BBSParentItems.setItem_nameFile5(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile5(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile5(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile5(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize5(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile5("");
                            BBSParentItems.setItem_mimeFile5("");
                            BBSParentItems.setItem_fileFile5("");
                            BBSParentItems.setItem_pathFile5("");
                            BBSParentItems.setItem_fileFileSize5("");
                        }
                    }
                    if (stFile.equals("6")) {
                        try {
                            BBSParentItems.setItem_nameFile6(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile6(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile6(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile6(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize6(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile6("");
                            BBSParentItems.setItem_mimeFile6("");
                            BBSParentItems.setItem_fileFile6("");
                            BBSParentItems.setItem_pathFile6("");
                            BBSParentItems.setItem_fileFileSize6("");
                        }
                    }
                    if (stFile.equals("7")) {
                        try {
                            BBSParentItems.setItem_nameFile7(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile7(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile7(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile7(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize7(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile7("");
                            BBSParentItems.setItem_mimeFile7("");
                            BBSParentItems.setItem_fileFile7("");
                            BBSParentItems.setItem_pathFile7("");
                            BBSParentItems.setItem_fileFileSize7("");
                        }
                    }
                    if (stFile.equals("8")) {
                        try {
                            BBSParentItems.setItem_nameFile8(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile8(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile8(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile8(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize8(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile8("");
                            BBSParentItems.setItem_mimeFile8("");
                            BBSParentItems.setItem_fileFile8("");
                            BBSParentItems.setItem_pathFile8("");
                            BBSParentItems.setItem_fileFileSize8("");
                        }
                    }
                    if (stFile.equals("9")) {
                        try {
                            BBSParentItems.setItem_nameFile9(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile9(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile9(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile9(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize9(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile9("");
                            BBSParentItems.setItem_mimeFile9("");
                            BBSParentItems.setItem_fileFile9("");
                            BBSParentItems.setItem_pathFile9("");
                            BBSParentItems.setItem_fileFileSize9("");
                        }
                    }
                    if (stFile.equals("10")) {
                        try {
                            BBSParentItems.setItem_nameFile10(stJsonObject.getString("item_name"));
                            BBSParentItems.setItem_mimeFile10(stJsonObject.getString("item_mime"));
                            BBSParentItems.setItem_fileFile10(stJsonObject.getString("item_file"));
                            BBSParentItems.setItem_pathFile10(stJsonObject.getString("item_path"));
                            BBSParentItems.setItem_fileFileSize10(stJsonObject.getString("item_size"));
                        } catch (JSONException e) {
                            BBSParentItems.setItem_nameFile10("");
                            BBSParentItems.setItem_mimeFile10("");
                            BBSParentItems.setItem_fileFile10("");
                            BBSParentItems.setItem_pathFile10("");
                            BBSParentItems.setItem_fileFileSize10("");
                        }
                    }
                }
                // Every parent is added before any child, so parents lead the list.
                objects.add(BBSParentItems);
            }
            // A broken child list stops reading children but still shows what was read
            try {
                JSONObject allLabelsChild = new JSONObject(St_Setting.Loadfunc(stChildLabel, con));
                for (Iterator<String> l = allLabelsChild.keys(); l.hasNext(); ) {
                    String stLabelNo = l.next();
                    JSONObject oneLabel = allLabelsChild.getJSONObject(stLabelNo);
                    JSONObject SubKey = oneLabel.getJSONObject(ChildKeyName);

                    // Child rows get an empty parent_id and board title, and important fixed at
                    // "0". Unlike parents, no section is set.
                    BBSParentItems = new BBS_DetealListArr();
                    BBSParentItems.setCategory("*");
                    BBSParentItems.setNo(stLabelNo);
                    BBSParentItems.setParent_id("");

                    BBSParentItems.setMember_id(SubKey.getString("member_id"));
                    BBSParentItems.settitle(SubKey.getString("title"));
                    BBSParentItems.setBody(SubKey.getString("body"));
                    String stChildFromName = SubKey.getString("from_name");
                    BBSParentItems.setFrom_name(stChildFromName);
                    BBSParentItems.setKbn(SubKey.getString("kbn"));
                    BBSParentItems.setBord_title("");

                    BBSParentItems.setImportant("0");
                    BBSParentItems.setFirst_datetime(SubKey.getString("first_datetime"));
                    BBSParentItems.setRegist_datetime(SubKey.getString("regist_datetime"));

                    // Each child overwrites stMaxCount, so after the loop it holds the last
                    // child's value.
                    stMaxCount = SubKey.getString("childs_max_count");
                    // A broken file entry stops reading files, the child item is still added
                    try {
                        JSONObject jsonObject = oneLabel.getJSONObject("Files");
                        for (Iterator<String> fl = jsonObject.keys(); fl.hasNext(); ) {
                            String stFile = fl.next();
                            JSONObject stJsonObject = jsonObject.getJSONObject(stFile);
                            // For children the mime is checked in every slot. Any JPEG, GIF, PNG
                            // or empty-mime slot writes the single set of picture fields, so a
                            // later image slot replaces an earlier one. Non-images reach File1
                            // only from slot "1", while slots "2" to "10" fill their File fields
                            // whatever the type. An image in slot "3" therefore fills both the
                            // picture fields and File3.
                            String stmime = stJsonObject.getString("item_mime");
                            if(stmime.equals("image/jpeg") || stmime.equals("image/gif") || stmime.equals("image/png") || stmime.equals("")) {
                                try {
                                    BBSParentItems.setItem_namePic(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimePic(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_filePic(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathPic(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_filePicSize(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_namePic("");
                                    BBSParentItems.setItem_mimePic("");
                                    BBSParentItems.setItem_filePic("");
                                    BBSParentItems.setItem_pathPic("");
                                    BBSParentItems.setItem_filePicSize("");
                                }
                            }else {
                                if (stFile.equals("1")) {
                                    try {
                                        BBSParentItems.setItem_nameFile1(stJsonObject.getString("item_name"));
                                        BBSParentItems.setItem_mimeFile1(stJsonObject.getString("item_mime"));
                                        BBSParentItems.setItem_fileFile1(stJsonObject.getString("item_file"));
                                        BBSParentItems.setItem_pathFile1(stJsonObject.getString("item_path"));
                                        BBSParentItems.setItem_fileFileSize1(stJsonObject.getString("item_size"));
                                    } catch (JSONException e) {
                                        BBSParentItems.setItem_nameFile1("");
                                        BBSParentItems.setItem_mimeFile1("");
                                        BBSParentItems.setItem_fileFile1("");
                                        BBSParentItems.setItem_pathFile1("");
                                        BBSParentItems.setItem_fileFileSize1("");
                                    }
                                }
                            }
                            if (stFile.equals("2")) {
                                try {
                                    BBSParentItems.setItem_nameFile2(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile2(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile2(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile2(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize2(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile2("");
                                    BBSParentItems.setItem_mimeFile2("");
                                    BBSParentItems.setItem_fileFile2("");
                                    BBSParentItems.setItem_pathFile2("");
                                    BBSParentItems.setItem_fileFileSize2("");
                                }
                            }
                            if (stFile.equals("3")) {
                                try {
                                    BBSParentItems.setItem_nameFile3(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile3(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile3(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile3(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize3(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile3("");
                                    BBSParentItems.setItem_mimeFile3("");
                                    BBSParentItems.setItem_fileFile3("");
                                    BBSParentItems.setItem_pathFile3("");
                                    BBSParentItems.setItem_fileFileSize3("");
                                }
                            }
                            if (stFile.equals("4")) {
                                try {
                                    BBSParentItems.setItem_nameFile4(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile4(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile4(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile4(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize4(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile4("");
                                    BBSParentItems.setItem_mimeFile4("");
                                    BBSParentItems.setItem_fileFile4("");
                                    BBSParentItems.setItem_pathFile4("");
                                    BBSParentItems.setItem_fileFileSize4("");
                                }
                            }
                            if (stFile.equals("5")) {
                                try {
                                    BBSParentItems.setItem_nameFile5(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile5(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile5(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile5(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize5(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile5("");
                                    BBSParentItems.setItem_mimeFile5("");
                                    BBSParentItems.setItem_fileFile5("");
                                    BBSParentItems.setItem_pathFile5("");
                                    BBSParentItems.setItem_fileFileSize5("");
                                }
                            }
                            if (stFile.equals("6")) {
                                try {
                                    BBSParentItems.setItem_nameFile6(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile6(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile6(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile6(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize6(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile6("");
                                    BBSParentItems.setItem_mimeFile6("");
                                    BBSParentItems.setItem_fileFile6("");
                                    BBSParentItems.setItem_pathFile6("");
                                    BBSParentItems.setItem_fileFileSize6("");
                                }
                            }
                            if (stFile.equals("7")) {
                                try {
                                    BBSParentItems.setItem_nameFile7(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile7(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile7(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile7(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize7(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile7("");
                                    BBSParentItems.setItem_mimeFile7("");
                                    BBSParentItems.setItem_fileFile7("");
                                    BBSParentItems.setItem_pathFile7("");
                                    BBSParentItems.setItem_fileFileSize7("");
                                }
                            }
                            if (stFile.equals("8")) {
                                try {
                                    BBSParentItems.setItem_nameFile8(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile8(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile8(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile8(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize8(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile8("");
                                    BBSParentItems.setItem_mimeFile8("");
                                    BBSParentItems.setItem_fileFile8("");
                                    BBSParentItems.setItem_pathFile8("");
                                    BBSParentItems.setItem_fileFileSize8("");
                                }
                            }
                            if (stFile.equals("9")) {
                                try {
                                    BBSParentItems.setItem_nameFile9(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile9(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile9(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile9(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize9(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile9("");
                                    BBSParentItems.setItem_mimeFile9("");
                                    BBSParentItems.setItem_fileFile9("");
                                    BBSParentItems.setItem_pathFile9("");
                                    BBSParentItems.setItem_fileFileSize9("");
                                }
                            }
                            if (stFile.equals("10")) {
                                try {
                                    BBSParentItems.setItem_nameFile10(stJsonObject.getString("item_name"));
                                    BBSParentItems.setItem_mimeFile10(stJsonObject.getString("item_mime"));
                                    BBSParentItems.setItem_fileFile10(stJsonObject.getString("item_file"));
                                    BBSParentItems.setItem_pathFile10(stJsonObject.getString("item_path"));
                                    BBSParentItems.setItem_fileFileSize10(stJsonObject.getString("item_size"));
                                } catch (JSONException e) {
                                    BBSParentItems.setItem_nameFile10("");
                                    BBSParentItems.setItem_mimeFile10("");
                                    BBSParentItems.setItem_fileFile10("");
                                    BBSParentItems.setItem_pathFile10("");
                                    BBSParentItems.setItem_fileFileSize10("");
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    objects.add(BBSParentItems);
                }
            } catch (JSONException e) {
            }

            // A new adapter over objects is made on every load. setAdapter resets the scroll
            // position, and the scrolls to the last row below are posted 500 ms later.
            BBS_DetelltAdapter = new BBS_DetelltAdapter(con, 0, objects);
            BBS_DetelltAdapter.notifyDataSetChanged();
            Animation anime_sort = AnimationUtils.loadAnimation(con, R.anim.bbs_fadein);
            listView.startAnimation(anime_sort);
            listView.setVisibility(View.VISIBLE);
            listView.invalidateViews();
            listView.setAdapter(BBS_DetelltAdapter);

            // Only the first load for board "-1" scrolls to the last row, because stboard_id is
            // cleared to "" right away. Later loads and posts see the empty id.
            if (stboard_id.equals("-1")) {
                stboard_id = "";
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Selects the last row, counted from the adapter attached above.
                        listView.setSelection(listView.getCount() - 1);
                    }
                }, 500);

                backBtn.setFocusableInTouchMode(true);
                backBtn.requestFocus();
            }

            // After a successful post the form is reset: both texts and their copies, the image,
            // its Base64 and names, the preview strip and the notification flag. The list then
            // scrolls to the last row 500 ms later. setText("") on the comment also fires its
            // TextWatcher, which disables SendBtn again.
            if (bSendLfg) {
                TitleEdit.setText("");
                commentText.setText("");
                stUser1 = "";
                stUser2 = "";
                sendImageView.setImageBitmap(null);
                Base64String = "";
                stFilePaths = "";
                stFileName = "";
                Camera_PictureFrame.setVisibility(View.GONE);

                NotificationBtn.setImageResource(R.drawable.ic_bbs_off_notifications_off_24);
                Notificationflag = false;
                NofFlg = "0";


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listView.getCount() - 1);
                    }
                }, 500);
                backBtn.setFocusableInTouchMode(true);
                backBtn.requestFocus();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success and after a JSON failure, so the spinner closes in both cases.
        if(progressDialog!=null){
            progressDialog.dismiss();                            }
        }
    /**
     * Inflates the footer layout once and returns the cached view after that. It is inflated with
     * no parent, so no layout params from a parent are applied.
     */
    private View getFooter() {
        if (mFooter == null) {
            mFooter = getLayoutInflater().inflate(R.layout.listview_footer3, null);
        }
        return mFooter;
    }

    /**
     * Used on API 33 and above. Both branches request CAMERA in the same way. When the permission
     * is already held, the system reports the grant without showing a dialog, so
     * onRequestPermissionsResult receives a result under CAMERA_PERMISSION_REQUEST_CODE on either
     * branch.
     */
    private void requestCameraPermission13() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // 許可されている
            ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.CAMERA },
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            // 許可されていない
            ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.CAMERA },
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Checks WRITE_EXTERNAL_STORAGE but asks for READ_MEDIA_IMAGES in both branches. The picker
     * opens from onRequestPermissionsResult under PICTURE_PERMISSION_REQUEST_CODE only when
     * READ_MEDIA_IMAGES is granted; when it is denied, nothing happens.
     */
    private void requestPicturePermission13() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 許可されている
            ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.READ_MEDIA_IMAGES },
                    PICTURE_PERMISSION_REQUEST_CODE);
        } else {
            // 許可されていない
            ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.READ_MEDIA_IMAGES },
                    PICTURE_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Codes for the paths below API 33. Camera and storage-read requests use 1000, and the
     * picker's write-storage path uses 2000.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1000;
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 2000;

    /**
     * Maps the code to its single permission and shows the rationale dialog. Any other code does
     * nothing.
     */
    private void requestPermission(final int requestCode) {

        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION:
                final String[] permissionCamera = { android.Manifest.permission.CAMERA };

                alert(requestCode, permissionCamera, title, message);
                break;

            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION:
                final String[] permissionWriteExtStorage =
                        { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

                alert(requestCode, permissionWriteExtStorage, title, message);
                break;
        }
    }
    /**
     * Shows the rationale with a single confirm button. The requests start only when that button
     * is pressed, so closing the dialog any other way requests nothing.
     */
    private void alert(final int requestCode, final String[] manifestPermission, String title,
                       String message) {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // On confirm, two requests are issued: first the caller's permissions under the
                // caller's code, then CAMERA and WRITE_EXTERNAL_STORAGE under
                // REQUEST_CODE_CAMERA_PERMISSION.
                ActivityCompat.requestPermissions(BBSCommentList.this, manifestPermission, requestCode);
                requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_CAMERA_PERMISSION);
            }
        };
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AwesomeDialogTheme))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.Kakunin, onClickListener)
                .create()
                .show();
    }
    /**
     * Continues the camera or picker flow after a permission dialog. Only grantResults[0], the
     * first permission of the request, is checked. A request for READ and WRITE storage in which
     * READ is granted and WRITE denied therefore proceeds. An empty result array, which an
     * interrupted request yields, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera code up to API 24: READ_EXTERNAL_STORAGE decides between opening the
                    // camera and asking again for both storage permissions. A denial of that new
                    // request stops here, because grantResults[0] is then not granted.
                    if (Build.VERSION.SDK_INT <= 24) {
                        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            String path = System.currentTimeMillis() + ".jpg";
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, path);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                            startActivityForResult(intent, REQUEST_GET_CAPTURE);
                        } else {
                            // 許可されていない
                            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    REQUEST_CODE_CAMERA_PERMISSION);
                        }
                    } else {
                        // Above API 24 the check is on WRITE_EXTERNAL_STORAGE instead, and a
                        // missing grant asks for it again under the camera code.
                        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // 許可されている
                            String path = System.currentTimeMillis() + ".jpg";
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, path);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                            startActivityForResult(intent, REQUEST_GET_CAPTURE);
                        } else {
                            // 許可されていない
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    REQUEST_CODE_CAMERA_PERMISSION);
                        }
                    }
                }
                break;

            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION:
                // Storage grant for the picker. Up to API 24, the GET_CONTENT intent also asks for
                // openable content, and a launch failure is printed; later versions launch without
                // the try.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT <= 24) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            startActivityForResult(
                                    Intent.createChooser(intent, "アプリを選択…"),
                                    REQUEST_GET_IMAGE);
                        } catch (Exception e) {
                            System.out.println("browseClick :" + e);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(
                                Intent.createChooser(intent, "画像を選択…"),
                                REQUEST_GET_IMAGE);
                    }

                }
                break;

            // API 33 camera request: a grant opens the camera with a new MediaStore row. A denial
            // falls back to asking for the two storage permissions under the older camera code.
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String path = System.currentTimeMillis() + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, path);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(intent, REQUEST_GET_CAPTURE);
                } else {
                    requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            REQUEST_CODE_CAMERA_PERMISSION);
                }
                break;

            case PICTURE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "画像を選択…"), REQUEST_GET_IMAGE);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Turns a camera or picker result into the attachment: a scaled bitmap encoded into
     * Base64String, a name in stFileName, a path in stFilePaths, and a preview in sendImageView
     * with the preview strip shown. Up to API 24, each request code is handled in its own branch,
     * which returns early; later versions use the blocks that follow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT <= 24) {
            if (REQUEST_GET_CAPTURE == requestCode) {
                // API 22 and 23 read the photo from mImageUri whether or not data is set, send it
                // at half size and preview the full bitmap. A 4000×3000 photo is sent as
                // 2000×1500.
                if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 23) {
                    if(mImageUri !=null) {
                        try {
                            Bitmap bitmap = St_Setting.createBitmapFromUri(con, mImageUri);
                            Bitmap bitmaps = St_Setting.resize(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                            Base64String = St_Setting.Base64convert(bitmaps);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            contentValues.put(MediaStore.Images.Media.DATA, mImageUri.getPath());
                            // A second MediaStore row is inserted, with its DATA column set to the
                            // uri's path.
                            con.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            filePath = getPaths(mImageUri);
                            stFilePaths = filePath;
                            stFileName = getFileName(mImageUri);
                            sendImageView.setImageBitmap(bitmap);
                            Camera_PictureFrame.setVisibility(View.VISIBLE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Other versions up to 24 need a non-null data intent. The photo is halved and
                    // passed through rotateImageIfRequired with its uri, and that same bitmap is
                    // both sent and previewed.
                    if (data != null) {
                        try {
                            Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(mImageUri));
                            Bitmap resized = St_Setting.getScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2);
                            resized = St_Setting.rotateImageIfRequired(resized, con, mImageUri);
                            Base64String = St_Setting.Base64convert(resized);

                            filePath = getPaths(mImageUri);
                            stFilePaths = filePath;
                            stFileName = getFileName(mImageUri);
                            sendImageView.setImageBitmap(resized);
                            Camera_PictureFrame.setVisibility(View.VISIBLE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without data, the MediaStore rows whose DATA column equals the path
                        // resolved for mImageUri are deleted.
                        filePath = getPaths(mImageUri);
                        con.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { filePath });
                    }
                }
                return;
            }

            if (REQUEST_GET_IMAGE == requestCode) {
                // Picker on API 22 and 23: the spinner is shown, a worker thread waits 100 ms, and
                // the decoding runs back on the main thread. The image is sent at a quarter of its
                // size, so 4000×3000 becomes 1000×750, and the preview comes from the file through
                // handleSamplingAndRotationBitmap. Any failure only dismisses the spinner.
                if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 23) {
                    if (data != null) {
                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(((Activity) con).getFragmentManager(), "progress");
                        try {
                            final Handler handler = new Handler();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                InputStream is = getContentResolver().openInputStream(data.getData());
                                                Bitmap bmp = BitmapFactory.decodeStream(is);
                                                is.close();
                                                Bitmap resized = St_Setting.resize(bmp, bmp.getWidth()/ 4, bmp.getHeight() / 4);

                                                Base64String = St_Setting.Base64convert(resized);

                                                String wholeID = DocumentsContract.getDocumentId(data.getData());
                                                // Document ids have the form "type:number", for
                                                // example "image:42". The number is the MediaStore
                                                // _ID used to look up the file path. An id without
                                                // ":" throws, and the catch absorbs it.
                                                String id = wholeID.split(":")[1];
                                                String[] column = {MediaStore.Images.Media.DATA};
                                                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
                                                cursor.moveToFirst();
                                                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(column[0]));
                                                cursor.close();
                                                File file = new File(filePath);
                                                stFilePaths = file.getPath();
                                                stFileName = file.getName();

                                                Bitmap bitmap = St_Setting.handleSamplingAndRotationBitmap(con, Uri.fromFile(file));
                                                sendImageView.setImageBitmap(bitmap);
                                                Camera_PictureFrame.setVisibility(View.VISIBLE);
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }
                                    });
                                }
                            }).start();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Other versions up to 24 send the picked image at full size. The preview is
                    // decoded back from the Base64 text, resized to one pixel more than the
                    // original in each direction, cropped, then rotated using the file's uri.
                    if (data != null) {
                        try {
                            InputStream is = getContentResolver().openInputStream(data.getData());
                            Bitmap bmp = BitmapFactory.decodeStream(is);
                            is.close();
                            Base64String = St_Setting.Base64convert(bmp);

                            String wholeID = DocumentsContract.getDocumentId(data.getData());
                            String id = wholeID.split(":")[1];
                            String[] column = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
                            cursor.moveToFirst();
                            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(column[0]));
                            cursor.close();
                            File file = new File(imagePath);
                            stFilePaths = file.getPath();
                            stFileName = file.getName();

                            Bitmap bitmap = St_Setting.Bitmapconvert(Base64String);
                            bitmap = St_Setting.resize(bitmap, bmp.getWidth() + 1, bmp.getHeight() + 1);
                            bitmap = St_Setting.getCroppedBitmap(bitmap);
                            Uri photoUri = Uri.fromFile(file);
                            sendImageView.setImageBitmap(St_Setting.rotateImageIfRequired(bitmap, con, photoUri));
                            Camera_PictureFrame.setVisibility(View.VISIBLE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
        }

        // Camera result above API 24. With a data intent, the photo is shrunk to a quarter when
        // wider than 720 px and to a third otherwise: 4032×3024 becomes 1008×756, and 720×480
        // becomes 240×160. The Base64 is taken before rotation, and only the preview is rotated.
        if (requestCode == REQUEST_GET_CAPTURE) {
            if (data != null) {
                try {
                    Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(mImageUri));
                    Bitmap resized;

                    if (bmp.getWidth() > 720) {
                        resized = St_Setting.getScaledBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight() / 4);
                    } else {
                        resized = St_Setting.getScaledBitmap(bmp, bmp.getWidth() / 3, bmp.getHeight() / 3);
                    }
                    Base64String = St_Setting.Base64convert(resized);

                    Bitmap bitmap = null;

                    // This block runs only above API 24, so the N check holds and bitmap is
                    // assigned here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        bitmap = St_Setting.rotateImageIfRequired(resized, con, mImageUri);
                    }
                    sendImageView.setImageBitmap(null);

                    filePath = getPaths(mImageUri);
                    stFilePaths = filePath;
                    stFileName = getFileName(mImageUri);

                    sendImageView.setImageBitmap(bitmap);
                    Camera_PictureFrame.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a data intent, which a camera app may return when EXTRA_OUTPUT is set,
                // the photo is shrunk to a third and rotated before encoding. In this branch the
                // sent image is the rotated one.
                try {
                    Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(mImageUri));
                    Bitmap resized = St_Setting.getScaledBitmap(bmp, bmp.getWidth() / 3, bmp.getHeight() / 3);
                    resized = St_Setting.rotateImageIfRequired(resized, con, mImageUri);
                    Base64String = St_Setting.Base64convert(resized);

                    filePath = getPaths(mImageUri);
                    stFilePaths = filePath;
                    stFileName = getFileName(mImageUri);

                    sendImageView.setImageBitmap(resized);
                    Camera_PictureFrame.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Picker result above API 24. API 25 and 26 halve images wider than 720 px and keep
        // smaller ones at full size; later versions take a third. On API 30, for example, a
        // 3000×2000 image becomes 1000×666 after integer division.
        if (requestCode == REQUEST_GET_IMAGE) {
            if (data != null) {
                try {
                    InputStream is = getContentResolver().openInputStream(data.getData());
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    Bitmap resized;
                    if (Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 26) {
                        if (bmp.getWidth() > 720) {
                            resized = St_Setting.getScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2);
                        } else {
                            resized = St_Setting.getScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight());
                        }
                    } else {
                        resized = St_Setting.getScaledBitmap(bmp, bmp.getWidth() / 3, bmp.getHeight() / 3);
                    }
                    Base64String = St_Setting.Base64convert(resized);
                    is.close();

                    Cursor cursor = con.getContentResolver().query(data.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    cursor.close();
                    // The picked content is copied into the app's files directory under the
                    // provider's display name, and the copy's path is kept.
                    stFilePaths = getCopyFilePath(data.getData(), con);
                    stFileName = St_Setting.getFileDisplayNameFromUri(con,data.getData());

                    // The preview is decoded back from the Base64 text, grown by one pixel each
                    // way and cropped.
                    Bitmap bitmap = St_Setting.Bitmapconvert(Base64String);
                    bitmap = St_Setting.resize(bitmap, resized.getWidth() + 1, resized.getHeight() + 1);
                    Bitmap cropped = St_Setting.getCroppedBitmap(bitmap);
                    // Above API 24 this check always holds. The preview is rotated using the
                    // picked uri, and Base64String is replaced by a rotated copy of the resized
                    // image, so the image sent is the rotated one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        sendImageView.setImageBitmap(null);
                        Uri photoUri = data.getData();
                        Bitmap a = St_Setting.rotateImageIfRequired(cropped, con, photoUri);
                        a = St_Setting.resize(a, a.getWidth(), a.getHeight());
                        sendImageView.setImageBitmap(a);

                        a = St_Setting.rotateImageIfRequired(resized, con, photoUri);
                        a = St_Setting.resize(a, a.getWidth(), a.getHeight());
                        Base64String = St_Setting.Base64convert(a);
                    } else {
                        sendImageView.setImageBitmap(null);
                        Bitmap image = St_Setting.rotepic(cropped, St_Setting.RoteView(con));
                        Bitmap preview = St_Setting.resize(image, image.getWidth() / 3, image.getHeight() / 3);
                        sendImageView.setImageBitmap(St_Setting.rotepic(preview, St_Setting.RoteView(con)));
                        Bitmap rotated = St_Setting.rotepic(bitmap, St_Setting.RoteView(con));
                        Bitmap a = St_Setting.resize(rotated, rotated.getWidth() / 2, rotated.getHeight() / 2);
                        Base64String = St_Setting.Base64convert(a);
                    }
                    Camera_PictureFrame.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "FileNotFoundException()" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d(TAG, "IOException()" + e.toString());
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Copies a content uri into the app's private files directory under the provider's display
     * name and returns the copy's path, or null on failure. new File(name).getName() keeps only
     * the last part of the name, so a display name of "../a.jpg" becomes "a.jpg". The canonical
     * path check then refuses any target outside the directory. An existing file with the same
     * name is overwritten.
     */
    private static String getCopyFilePath(Uri contentUri, Context con) {
        Cursor returnCursor = con.getContentResolver().query(contentUri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = new File(returnCursor.getString(nameIndex)).getName();
        File file = new File(con.getFilesDir(), name);
        try {
            String baseDir = con.getFilesDir().getCanonicalPath() + File.separator;
            // The trailing separator in baseDir makes a sibling directory whose name merely starts
            // with the same text, such as "files2", fail the prefix test.
            if (!file.getCanonicalPath().startsWith(baseDir)) {
                return null;
            }
            InputStream inputStream = con.getContentResolver().openInputStream(contentUri);
            FileOutputStream outputStream = new FileOutputStream(file);
            int read = 0;
            // The buffer is the reported available byte count, capped at 1 MiB. For example,
            // 300,000 available bytes give a 300,000-byte buffer, and 5,000,000 give 1,048,576.
            int maxBufferSize = 1 * 1024 * 1024;
            int bytesAvailable = inputStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            // available() may report 0; a zero-length buffer would never reach end of stream
            if (bufferSize <= 0) {
                bufferSize = maxBufferSize;
            }
            final byte[] buffers = new byte[bufferSize];
            // Copies until read returns -1. Each write uses the count actually read, so a short
            // final read writes only those bytes.
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            return null;
        } finally {
            // The cursor is closed on every exit from the try, including the early null return.
            if (returnCursor != null){
                returnCursor.close();
    }}
        return file.getPath();
    }

    /**
     * Resolves a uri to its MediaStore DATA path through managedQuery. The activity manages that
     * cursor, so it is not closed here. When the query returns null, the uri's own path is
     * returned instead.
     */
    private String getPaths(Uri uri) {
        String imagePath = "";
        Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } else {
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Same query as getPaths, but keeps only the last segment of the DATA path:
     * "/storage/emulated/0/DCIM/123.jpg" gives "123.jpg". The null-cursor fallback returns the
     * whole uri path, not just its last segment.
     */
    private String getFileName(Uri uri) {
        String fileName;
        String imagePath = "";
        Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

            Uri i = Uri.parse(imagePath);
            fileName = i.getLastPathSegment();
        } else {
            fileName = uri.getPath();
        }
        return fileName;
    }
    /**
     * While the attachment menu is open, back closes it and returns before super, so the screen
     * stays. Otherwise the activity finishes with the slide animation, skipping the NewBordPic
     * step the back button performs, and still passes the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPicKey) {
                backPicKey = false;
                Animation anime = AnimationUtils.loadAnimation(con,
                        R.anim.out_animation);
                mainLayout.startAnimation(anime);
                mainLayout.setVisibility(View.GONE);
                return false;
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Enter pressed in the field hides the keyboard and is consumed, so no line break is inserted;
     * other keys pass through.
     */
    private void edText(EditText ed) {
        ed.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm_2 = (InputMethodManager) con.getSystemService(INPUT_METHOD_SERVICE);
                    imm_2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Records the view in textUser on every focus change. Losing focus also updates it, because
     * the focus flag is not checked.
     */
    private void edTag(final EditText ed) {
        ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (view instanceof EditText) {
                    textUser = (EditText) view;
                }
            }
        });
    }
    /**
     * Stops the swipe spinner at once, because getListBoard shows its own progress dialog during
     * the reload. The reload then starts from a fresh list and keeps the form, since getListBoard
     * passes true to getChildArticle.
     */
    @Override
    public void onRefresh(){
        mSwipeRefreshLayout.setRefreshing(false);
        objects = new ArrayList<>();
        getListBoard(stparent_id, con);
    }
}
