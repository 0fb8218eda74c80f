/*
 * Lets a member compose and post a new parent article to a board, with a title, a body, a section,
 * a read-only member name, two yes/no flags and an optional image attachment. On creation,
 * getMember runs on a worker thread and hands off to getSections, which may lock the section field
 * to the only section returned. The gallery and camera buttons go through runtime permission
 * checks that depend on the API level, and the granted paths end in onActivityResult. That method
 * fills the shared attachment fields: Base64String, stFilePaths and stFileName. The send button
 * validates three fields and then calls postParentArticle, which opens BBSParentView when the
 * server returns a non-negative result.
 */
package jp.co.evtalor.bcpanpipush;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * One TextWatcher (this Activity) serves all four text fields; afterTextChanged tells them apart
 * by the tag of the field that last had focus, not by the Editable it receives.
 */
public class BBSNewParentList extends Activity implements
		OnCheckedChangeListener, TextWatcher,KeyboardVisibility.OnKeyboardVisibilityListener{
	final boolean DEBUG = false;
	final String TAG = "#deb";
	private float px;
	/**
	 * Tagged "1"; validated on send against ErrorView1 and paired with ClearBtn1.
	 */
	private EditText mUser1;
	/**
	 * Tagged "2"; validated on send against ErrorText_view and has no clear button.
	 */
	private EditText TextViews;
	/**
	 * Tagged "3"; validated on send against ErrorView2, and getSections may fill it and disable
	 * it.
	 */
	private EditText mUser2;
	private ImageView ClearBtn1;
	private ImageView ClearBtn2;
	private ImageView ClearBtn3;
	/**
	 * Bound to R.id.MamberName, the same view that onResume fills with MemberName and disables;
	 * tagged "4" and never validated.
	 */
	private EditText mUser3;
	private TextView ErrorText_view;
	/**
	 * The EditText that most recently gained focus, set by the listener from edTag; stays null
	 * until some field is focused, and afterTextChanged relies on it.
	 */
	private EditText textUser;
	private TextView ErrorView1;
	private TextView ErrorView2;
	private TextView ErrorView3;
	private Uri cameraImageUri = null;
	/**
	 * The Activity itself, used as the context for dialogs, St_Setting storage calls and starting
	 * activities.
	 */
	private final Context con = this;
	/**
	 * When true, ErrorCheckEdit flags empty fields. The send button sets it, and typing into
	 * fields tagged 1, 3 or 4 clears it again.
	 */
	private Boolean bErrorCheck;
	/**
	 * MemberName and Board_id come from the launching intent in onResume; a group chosen elsewhere
	 * and saved by St_Setting overrides Board_id.
	 */
	private String stUser1,stUser2,stUser3,stTextViews,MemberName,Board_id;
	private SpinningProgressDialog progressDialog;
	/**
	 * Attachment image as a Base64 string produced by St_Setting.Base64convert; an empty string
	 * means nothing is attached and is what the cancel button sets.
	 */
	private String Base64String;
	/**
	 * The two flag strings hold "0" or "1" and are sent as they are. stFilePaths and stFileName
	 * describe the attachment for the upload.
	 */
	private String stImportantCheckBox,stCheckBoxNotice,filePath,stFilePaths,stFileName;
	private Boolean bErrorChk;
	/**
	 * Field set to the same view as the local PicSelectBtn in onCreate; onActivityResult and the
	 * cancel button write the file label through it.
	 */
	TextView PicSelectBtn;
	ImageButton CancelBtn;
	/**
	 * Permission request codes: each one selects a branch in onRequestPermissionsResult, and the
	 * codes 3000 and 4000 are only requested on API 33 and above.
	 */
	private static final int REQUEST_CODE_CAMERA_PERMISSION = 1000;
	private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 2000;
	/**
	 * Activity result codes that tell onActivityResult whether a gallery pick or a camera capture
	 * came back.
	 */
	static final int REQUEST_GET_IMAGE = 100;
	static final int REQUEST_GET_CAPTURE = 200;
	/**
	 * Title and message of the explanatory dialog that alert shows before asking for CAMERA or
	 * WRITE_EXTERNAL_STORAGE.
	 */
	String title = "権限チェック";
	String message = "この機能を使用する際には権限を許可する必要があります。";
	private static final int CAMERA_PERMISSION_REQUEST_CODE = 3000;
	private static final int PICTURE_PERMISSION_REQUEST_CODE = 4000;
	/**
	 * MediaStore row inserted before each camera launch and passed as EXTRA_OUTPUT;
	 * onActivityResult reads the photo back from it, so it must be set before REQUEST_GET_CAPTURE
	 * returns.
	 */
	private Uri mImageUri;
	/**
	 * Section id loaded from stored JSON after getMember succeeds, then passed to getSections.
	 */
	private String stSec="";
	/**
	 * True means the next onResume reloads the intent extras and any stored group; it starts true
	 * and is set again when GRBtn opens the list screen.
	 */
	private Boolean BackLock=true;


	/**
	 * Runs the reload only while BackLock is true, so returning from the camera or gallery does
	 * not overwrite Board_id or the target label.
	 */
	@Override
	protected void onResume(){

		super.onResume();
		if(BackLock) {
			BackLock=false;
			Intent intent = getIntent();
			String group = intent.getStringExtra("GroupTitle");
			MemberName = intent.getStringExtra("MemberName");
			Board_id = intent.getStringExtra("Board_id");
			TextView GroupSelect = findViewById(R.id.GroupSelect);
			String GroupTitle = St_Setting.Loadfunc("GroupTitle", con);
			// An empty stored GroupTitle means no group was picked elsewhere, so the intent's
			// GroupTitle extra labels the target and the Board_id extra is kept.
			if (GroupTitle.length() == 0) {
				GroupSelect.setText("対象：" + group);
			} else {
				GroupSelect.setText("対象：" + GroupTitle);
				Board_id = St_Setting.Loadfunc("GroupBoard_id", con);
				// Both stored keys are removed after they are read, so a later reload falls back
				// to the intent extras unless a new group is saved.
				St_Setting.Removefunc("GroupBoard_id", con);
				St_Setting.Removefunc("GroupTitle", con);
			}
			EditText MamberName = findViewById(R.id.MamberName);
			// The member name is shown but cannot be edited; getSections decides separately
			// whether the section field stays editable.
			MamberName.setEnabled(false);
			MamberName.setText(MemberName);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and both branches keep that
		// order; only API 21 and above also sets the status bar color.
		if(Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.bbs_new_view);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.bbs_new_view);
		}
		mUser1 = (EditText) findViewById(R.id.User1);

		TextViews = (EditText) findViewById(R.id.TextView);
		mUser2 = (EditText) findViewById(R.id.User2);

		mUser3 = (EditText) findViewById(R.id.MamberName);

		bErrorCheck = false;
		ErrorView1 = findViewById(R.id.ErrorText1);
		ErrorView2 = findViewById(R.id.ErrorText2);
		ErrorView3 = findViewById(R.id.ErrorText3);
		ErrorText_view = findViewById(R.id.ErrorText_view);

		ClearBtn1 = findViewById(R.id.ClearBtn1);
		ClearBtn2 = (ImageView) findViewById(R.id.ClearBtn2);
		ClearBtn3 = (ImageView) findViewById(R.id.ClearBtn3);
		// Clear icons start hidden; ClearBtn shows one once its field holds at least one
		// character.
		ClearBtn1.setVisibility(View.GONE);
		ClearBtn2.setVisibility(View.GONE);
		ClearBtn3.setVisibility(View.GONE);
		// These tag strings are the case labels in afterTextChanged, so changing a tag here
		// requires the same change there.
		mUser1.setTag("1");
		TextViews.setTag("2");
		mUser2.setTag("3");
		mUser3.setTag("4");
		// Single-line text input; together with edText, pressing Enter closes the keyboard instead
		// of moving on.
		mUser1.setInputType(InputType.TYPE_CLASS_TEXT);
		mUser1.addTextChangedListener(this);
		TextViews.addTextChangedListener(this);
		mUser2.setInputType(InputType.TYPE_CLASS_TEXT);
		mUser2.addTextChangedListener(this);
		mUser3.setInputType(InputType.TYPE_CLASS_TEXT);
		mUser3.addTextChangedListener(this);
		// Focus listeners record the focused field in textUser, because afterTextChanged only
		// receives the Editable and not the view.
		edTag(mUser1);
		edTag(TextViews);
		edTag(mUser2);
		edTag(mUser3);
		EdFocusOut(ClearBtn1,mUser1);
		EdFocusOut(ClearBtn2,mUser2);
		EdFocusOut(ClearBtn3,mUser3);
		edText(mUser1);
		edText(mUser2);
		edText(mUser3);
		stUser1 = "";
		stUser2 = "";
		stUser3 = "";
		stTextViews = "";
		// Each checkbox mirrors its state into a "0"/"1" string on click; postParentArticle sends
		// those strings, not the checkbox state.
		CheckBox Important_CheckBox = (CheckBox)findViewById(R.id.Important_CheckBox);
		Important_CheckBox.setChecked(false);
		stImportantCheckBox="0";
		Important_CheckBox.setOnClickListener(new CheckBox.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					stImportantCheckBox = "1";
				}else{
					stImportantCheckBox = "0";
				}
			}
		});
		CheckBox CheckBoxNotice = (CheckBox)findViewById(R.id.CheckBoxNotice);
		CheckBoxNotice.setChecked(false);
		stCheckBoxNotice="0";
		CheckBoxNotice.setOnClickListener(new CheckBox.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					stCheckBoxNotice = "1";
				}else{
					stCheckBoxNotice = "0";
				}
			}
		});

		PicSelectBtn = (TextView) findViewById(R.id.PicSelectBtn);

		Button PreViewBtn = (Button) findViewById(R.id.PreViewBtn);
		// Disables the button at once and re-enables it one second later on every path, so a
		// double tap cannot post twice.
		PreViewBtn.setOnClickListener(/*「送信」イベント*/new OnClickListener() {
			public void onClick(final View v) {
				v.setEnabled(false);
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Turning validation on before the three checks is what lets an empty field return
				// true; all three run, so every empty field is marked, not just the first.
				bErrorCheck = true;
				Boolean EditError1 = ErrorCheckEdit(mUser1,ErrorView1);
				Boolean EditError2 = ErrorCheckEdit(mUser2,ErrorView2);
				Boolean EditError3 = ErrorCheckEdit(TextViews,ErrorText_view);

				// All three required fields are non-empty; the member name field is not part of
				// this check.
				if(EditError1 == false && EditError2 == false && EditError3 == false) {
					// stFilePaths is still null only if no attachment was ever loaded, so all
					// three attachment values are set to empty strings to keep nulls out of the
					// request.
					if (stFilePaths == null) {
						stFilePaths="";
						stFileName="";
						Base64String="";
					}
					//通信

					final Handler handler = new Handler();
					// Only on API 23 and above is the progress dialog shown and the post queued;
					// on older versions this path just re-enables the button.
					if (Build.VERSION.SDK_INT >= 23) {
					progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
					progressDialog.show(((Activity)con).getFragmentManager(), "progress");
					// Posting to the handler runs the upload on a later main-thread pass, after
					// the progress dialog's show call has been queued.
					handler.post(new Runnable() {
						@Override
						public void run() {
							postParentArticle(Board_id, stImportantCheckBox, mUser1.getText().toString(), TextViews.getText().toString(), mUser2.getText().toString(), mUser3.getText().toString(), stCheckBoxNotice, Base64String, stFileName, "image/jpeg", "1", stFilePaths, con);
						}
					});
					}
					Handler hdl = new Handler();
					hdl.postDelayed(new Runnable() {
						@Override
						public void run() {
							v.setEnabled(true);
						}
					}, 1000);
				}else {
					new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
							.setTitle("入力項目エラー")
							.setMessage("必須項目を入力してください。")
							.setPositiveButton(R.string.Kakunin,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
					Handler hdl = new Handler();
					hdl.postDelayed(new Runnable() {
						@Override
						public void run() {
							v.setEnabled(true);
						}
					}, 1000);
				}
			}
		});
		// Opens BBSParentList with a slide transition and sets BackLock, so the group saved there
		// is picked up on the next onResume.
		Button GrBtn = (Button) findViewById(R.id.GRBtn);
		GrBtn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				v.setEnabled(false);
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				BackLock=true;
				Intent intent;
				intent = new Intent(con,BBSParentList.class);
				intent.putExtra("views","1");
				intent.putExtra("BBSViewFlg","1");
				con.startActivity(intent);
				((Activity)con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				Handler hdl = new Handler();
				hdl.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);
			}
		});
		// Local final Button bound to the same view as the PicSelectBtn field; the click listener
		// below uses this local.
		final Button PicSelectBtn = (Button) findViewById(R.id.PicSelectBtn);
		PicSelectBtn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				// On API 33+ the picker is never opened here; requestPicturePermission13 asks for
				// READ_MEDIA_IMAGES, and the PICTURE_PERMISSION_REQUEST_CODE result opens it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requestPicturePermission13();
					Handler hdl = new Handler();
					hdl.postDelayed(new Runnable() {
						@Override
						public void run() {
							v.setEnabled(true);
						}
					}, 1000);
					return;
				} else {
				// Below API 33, WRITE_EXTERNAL_STORAGE is required first; without it, alert
				// explains and requests it under code 2000, whose result opens the picker.
				int permissionResult = PermissionChecker.checkSelfPermission(BBSNewParentList.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionResult != PackageManager.PERMISSION_GRANTED) {
						requestPermission(REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
					} else {
						// Up to API 22, runtime permissions are granted at install, so the picker
						// opens directly: ACTION_GET_CONTENT for any image below API 19,
						// ACTION_OPEN_DOCUMENT limited to JPEG from 19 on.
						if (Build.VERSION.SDK_INT <= 24) {
						if (Build.VERSION.SDK_INT <= 22) {
							if (Build.VERSION.SDK_INT < 19) {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								// startActivityForResult throws if no app can handle the intent;
								// the exception is printed and the screen stays as it was.
								try {
									startActivityForResult(Intent.createChooser(intent, "アプリを選択…"), REQUEST_GET_IMAGE);
								} catch (Exception e) {
									System.out.println("browseClick :" + e);
								}
							} else {
								Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/jpeg");
									try {
										startActivityForResult(Intent.createChooser(intent, "アプリを選択…"), REQUEST_GET_IMAGE);
									} catch (Exception e) {
										System.out.println("browseClick :" + e);
									}
							}
							Handler hdl = new Handler();
							hdl.postDelayed(new Runnable() {
								@Override
								public void run() {
									v.setEnabled(true);
								}
							}, 1000);
							return;
						} else {
							// On API 23 and 24, READ_EXTERNAL_STORAGE is also checked before the
							// document picker opens.
							int permissionResult_WRITE_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
							if (permissionResult_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
								if (Build.VERSION.SDK_INT < 19) {
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									try {
										startActivityForResult(Intent.createChooser(intent, "アプリを選択…"), REQUEST_GET_IMAGE);
									} catch (Exception e) {
										System.out.println("browseClick :" + e);
									}
								} else {
									Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/jpeg");
									try {
										startActivityForResult(Intent.createChooser(intent, "アプリを選択…"), REQUEST_GET_IMAGE);
									} catch (Exception e) {
										System.out.println("browseClick :" + e);
									}
								}
								Handler hdl = new Handler();
								hdl.postDelayed(new Runnable() {
									@Override
									public void run() {
										v.setEnabled(true);
									}
								}, 1000);
								return;
							} else {
								// shouldShowRequestPermissionRationale is false on the first
								// request and after "don't ask again", so the toast appears in
								// those cases before the request.
								if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
									Toast.makeText(BBSNewParentList.this, "許可されないとアプリが実行できません",
											Toast.LENGTH_SHORT).show();
								}
								String[] permissions = {
										Manifest.permission.READ_EXTERNAL_STORAGE
								};
								requestPermissions(permissions, REQUEST_CODE_CAMERA_PERMISSION);
							}
						}
					} else {
						// From API 25 up to 32, READ_EXTERNAL_STORAGE gates an ACTION_GET_CONTENT
						// chooser for any image type.
						int permissionResult_WRITE_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
						if (permissionResult_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							Intent intentchooser = Intent.createChooser(intent, "アプリを選択…");
							startActivityForResult(intentchooser, REQUEST_GET_IMAGE);
							Handler hdl = new Handler();
							hdl.postDelayed(new Runnable() {
								@Override
								public void run() {
									v.setEnabled(true);
								}
							}, 1000);
							return;
						} else {
							if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
								Toast.makeText(BBSNewParentList.this, "許可されないとアプリが実行できません",
										Toast.LENGTH_SHORT).show();
							}
							String[] permissions = {
									Manifest.permission.READ_EXTERNAL_STORAGE
							};
							requestPermissions(permissions, REQUEST_CODE_CAMERA_PERMISSION);
						}
						}
					}
				}
				// Reached only by paths that ended in a permission request rather than a return,
				// so the button comes back after one second on those paths too.
				Handler hdl = new Handler();
				hdl.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);
			}
		});
		ImageButton CameraBtn = (ImageButton) findViewById(R.id.CameraBtn);
		CameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				// On API 33+ the camera is reached through requestCameraPermission13; the
				// CAMERA_PERMISSION_REQUEST_CODE result creates the MediaStore row and launches
				// the capture.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requestCameraPermission13();
					Handler hdl = new Handler();
					hdl.postDelayed(new Runnable() {
						@Override
						public void run() {
							v.setEnabled(true);
						}
					}, 1000);
					return;
				} else {
					int permissionResult = PermissionChecker.checkSelfPermission(BBSNewParentList.this,
							Manifest.permission.CAMERA);
					// Without CAMERA, requestPermission shows the explanatory dialog, and its OK
					// button requests CAMERA under REQUEST_CODE_CAMERA_PERMISSION.
					if (permissionResult != PackageManager.PERMISSION_GRANTED) {
						int permissionResult_READ_EXTERNAL_STORAGE = PermissionChecker.checkSelfPermission(BBSNewParentList.this,
								Manifest.permission.READ_EXTERNAL_STORAGE);
						int permissionResult_WRITE_EXTERNAL_STORAGE = PermissionChecker.checkSelfPermission(BBSNewParentList.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						requestPermission(REQUEST_CODE_CAMERA_PERMISSION);
					} else {
						if (Build.VERSION.SDK_INT <= 24) {
							if (Build.VERSION.SDK_INT <= 22) {
								// Each capture gets a new MediaStore row titled with the current
								// millisecond count plus ".jpg"; the camera writes the full-size
								// photo to that URI instead of returning a thumbnail.
								String fileName = System.currentTimeMillis() + ".jpg";
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.TITLE, fileName);
								values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
								mImageUri = getContentResolver()
										.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

								Intent intent = new Intent();
								intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
								startActivityForResult(intent, REQUEST_GET_CAPTURE);
								Handler hdl = new Handler();
								hdl.postDelayed(new Runnable() {
									@Override
									public void run() {
										v.setEnabled(true);
									}
								}, 1000);
								return;
							} else {
								// On API 23 and 24, READ_EXTERNAL_STORAGE must be granted too,
								// because onActivityResult reads the photo back from the
								// MediaStore row.
								int permissionResult_WRITE_EXTERNAL_STORAGES = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
								if (permissionResult_WRITE_EXTERNAL_STORAGES == PackageManager.PERMISSION_GRANTED) {
									String fileName = System.currentTimeMillis() + ".jpg";
									ContentValues values = new ContentValues();
									values.put(MediaStore.Images.Media.TITLE, fileName);
									values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
									mImageUri = getContentResolver()
											.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

									Intent intent = new Intent();
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
									startActivityForResult(intent, REQUEST_GET_CAPTURE);
									Handler hdl = new Handler();
									hdl.postDelayed(new Runnable() {
										@Override
										public void run() {
											v.setEnabled(true);
										}
									}, 1000);
									return;
								} else {
									if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
										Toast.makeText(BBSNewParentList.this, "許可されないとアプリが実行できません",
												Toast.LENGTH_SHORT).show();
									}
									String[] permissionCamera = {
											Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE
									};
									requestPermissions(permissionCamera, REQUEST_CODE_CAMERA_PERMISSION);
								}
							}
						} else {
							// Above API 24 the same READ check applies, and the intent is built
							// with the action passed to the constructor.
							int permissionResult_WRITE_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
							if (permissionResult_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
								String fileName = System.currentTimeMillis() + ".jpg";
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.TITLE, fileName);
								values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
								mImageUri = getContentResolver()
										.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
								startActivityForResult(intent, REQUEST_GET_CAPTURE);
								Handler hdl = new Handler();
								hdl.postDelayed(new Runnable() {
									@Override
									public void run() {
										v.setEnabled(true);
									}
								}, 1000);
								return;
							} else {
								boolean s = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
								String[] permissions_WRITE_EXTERNAL_STORAGE = {
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE
								};
								requestPermissions(permissions_WRITE_EXTERNAL_STORAGE, REQUEST_CODE_CAMERA_PERMISSION);
							}
						}
					}
				}
				Handler hdl = new Handler();
				hdl.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);
			}
		});
		// Resets the label and greys the cancel icon; onActivityResult turns the icon red once an
		// image is loaded. Only Base64String is cleared, not the stored path or name.
		CancelBtn = (ImageButton) findViewById(R.id.CancelBtn);
		CancelBtn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				PicSelectBtn.setText(R.string.BBS_NEW_FILE);
				CancelBtn.setColorFilter(0xffcccccc);
				Base64String = "";
				Handler hdl = new Handler();
				hdl.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);
			}
		});
		// Stores "0" under NewBordPic, as every exit from this screen does, then closes it with
		// the leftward slide.
		final ImageButton btn = (ImageButton)findViewById(R.id.anpi_leftArrow_btn);
		btn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				St_Setting.Savefunc("0","NewBordPic",con);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				Handler hdl = new Handler();
				hdl.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);
			}
		});
		try {
			// MemberName is only set in onResume, so the extra is read here. The empty catch also
			// covers a missing extra. In that case no dialog is shown and getMember runs.
			if(getIntent().getStringExtra("MemberName").equals("一般")){
				// Confirming closes the screen, and the return below keeps getMember from starting
				// for this member name.
				new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
						.setTitle("警告")
						.setMessage("記事作成に必要な情報を取得できませんでした。")
						.setPositiveButton(R.string.Kakunin,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										St_Setting.Savefunc("0","NewBordPic",con);
										finish();
										overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
									}
								}).show();
				return;
			}
		}catch (Exception e){
		}
		// Starts the member and section lookups, which show and later dismiss the shared progress
		// dialog.
		getMember(con);
	}
	/**
	 * Consumes only the Enter key-down, closing the soft keyboard so Enter adds nothing to the
	 * field; every other key goes on to the field.
	 */
	private void edText(final EditText ed){
		ed.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
				}
				return false;
			}
		});
	};
	/**
	 * Records whichever field gains focus; afterTextChanged uses that field's tag to decide which
	 * state string and error view to update.
	 */
	private void edTag(final EditText ed){
		ed.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (v instanceof EditText) {
					textUser = (EditText) v;
				}
			}
		});
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
			// API 33+ camera path: once CAMERA is granted, a MediaStore row is inserted and the
			// capture launches; if refused, storage permissions are requested under
			// REQUEST_CODE_CAMERA_PERMISSION.
			case CAMERA_PERMISSION_REQUEST_CODE:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					String fileName = System.currentTimeMillis() + ".jpg";
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, fileName);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					mImageUri = getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
					startActivityForResult(intent, REQUEST_GET_CAPTURE);
				}else{
					String[] permissions_WRITE_EXTERNAL_STORAGE = {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
					requestPermissions(permissions_WRITE_EXTERNAL_STORAGE, REQUEST_CODE_CAMERA_PERMISSION);
				}
				break;
			// API 33+ gallery path: a grant opens an ACTION_GET_CONTENT chooser for any image, and
			// a refusal does nothing.
			case PICTURE_PERMISSION_REQUEST_CODE:
				Log.d(TAG, "写真選択用:"+requestCode);
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent = Intent.createChooser(intent, "画像を選択…");
					startActivityForResult(intent, REQUEST_GET_IMAGE);
				}
				break;
			// After a grant, the camera launches only if READ_EXTERNAL_STORAGE (API 24 and below)
			// or WRITE_EXTERNAL_STORAGE (above) is also held; otherwise storage is requested again
			// under this same code.
			case REQUEST_CODE_CAMERA_PERMISSION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (Build.VERSION.SDK_INT <= 24) {
						if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							String fileName = System.currentTimeMillis() + ".jpg";
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, fileName);
							values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
							mImageUri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

							Intent intent = new Intent();
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
							startActivityForResult(intent, REQUEST_GET_CAPTURE);
						} else {
							String[] permissions_READ_EXTERNAL_STORAGE = {
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							};
							requestPermissions(permissions_READ_EXTERNAL_STORAGE, REQUEST_CODE_CAMERA_PERMISSION);
						}
					} else {
						if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							String fileName = System.currentTimeMillis() + ".jpg";
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, fileName);
							values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
							mImageUri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
							startActivityForResult(intent, REQUEST_GET_CAPTURE);
						} else {
							boolean s = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
							String[] permissions_WRITE_EXTERNAL_STORAGE = {
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							};
							requestPermissions(permissions_WRITE_EXTERNAL_STORAGE, REQUEST_CODE_CAMERA_PERMISSION);
						}
					}
				}
				break;
			}
			// After WRITE_EXTERNAL_STORAGE is granted the gallery chooser opens; only up to API 24
			// is it limited to openable content.
			case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT <= 24) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						try {
							startActivityForResult(Intent.createChooser(intent, "アプリを選択…"), REQUEST_GET_IMAGE);
						} catch (Exception e) {
							System.out.println("browseClick :" + e);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						Intent intentchooser = Intent.createChooser(intent, "アプリを選択…");
						startActivityForResult(intentchooser, REQUEST_GET_IMAGE);
					}
				}
			}
		}
	}
	/**
	 * Returns true only when the field is empty and bErrorCheck is on; for example, an empty title
	 * after pressing send shakes the field and shows its error, and any other case hides the
	 * error.
	 */
	private Boolean ErrorCheckEdit(EditText ed,TextView ErrorView){
		Boolean RetBool = false;

		if((ed.getText().toString().length() == 0)&&(bErrorCheck == true)){
			ErrorView.setVisibility(View.VISIBLE);
			RetBool = true;
			final Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			ed.setBackgroundColor(Color.parseColor("#ff6347"));
			ed.setBackgroundResource(R.drawable.bbs_edittext_bg);
			ed.startAnimation(animation);
		}else {
			ErrorView.setVisibility(View.GONE);
			ed.setBackgroundColor(Color.parseColor("#f0e68c"));
			ed.setBackgroundResource(R.drawable.bbs_edittext_bg);
		}
		return RetBool;
	}
	/**
	 * The clear icon first moves focus to its field, so textUser points at that field when
	 * setText("") triggers afterTextChanged, which then hides the icon through ClearBtn.
	 */
	private void EdFocusOut(ImageView img,final EditText ed) {
		img.setVisibility(View.GONE);
		img.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(final View v) {
				ed.requestFocus(View.FOCUS_UP);
				ed.setText("");
			}
		});
	}
	/**
	 * Shows the icon for one or more characters and hides it for empty text; a null text throws
	 * inside the try and the icon is hidden as well.
	 */
	private void ClearBtn(String text,final ImageView img){
		img.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (v instanceof EditText) {
					textUser = (EditText) v;
				}
			}
		});
		try{
			if(text.length() >= 1){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.GONE);
			}
		}catch (Exception e){
			img.setVisibility(View.GONE);
		}
	}
	/**
	 * Requests CAMERA whether or not it is already held, so onRequestPermissionsResult always
	 * runs; when the permission is already granted the result comes back as granted and the camera
	 * opens from there.
	 */
	private void requestCameraPermission13() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
		} else {
			// Request the permission
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
		}
	}
	/**
	 * Likewise always requests READ_MEDIA_IMAGES, whichever way the WRITE_EXTERNAL_STORAGE check
	 * goes, so the picker opens from the permission result.
	 */
	private void requestPicturePermission13() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, PICTURE_PERMISSION_REQUEST_CODE);
		} else {
			// Request the permission
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, PICTURE_PERMISSION_REQUEST_CODE);
		}
	}
	/**
	 * Maps each request code to the permission it explains and shows the dialog; codes other than
	 * these two do nothing.
	 */
	private void requestPermission(int code) {
		switch (code) {
			case REQUEST_CODE_CAMERA_PERMISSION:
				alert(code, new String[]{Manifest.permission.CAMERA}, title, message);
				break;
			case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION:
				alert(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, title, message);
				break;
			default:
				break;
		}
	}

	/**
	 * The permission request is issued only when the user presses OK in the dialog, not when the
	 * dialog appears.
	 */
	private void alert(final int code, final String[] manifestPermission, String title, String message) {
		final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(BBSNewParentList.this, manifestPermission, code);
				switch (code) {
					case REQUEST_CODE_CAMERA_PERMISSION:
						// For the camera code up to API 24, OK also issues a
						// WRITE_EXTERNAL_STORAGE request under the same code; above API 24 it
						// opens the camera at once if CAMERA is already held.
						if (Build.VERSION.SDK_INT <= 24) {
							int permissionResult_WRITE_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							boolean s = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
							String[] permissions_WRITE_EXTERNAL_STORAGE = {
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							};
							requestPermissions(permissions_WRITE_EXTERNAL_STORAGE, REQUEST_CODE_CAMERA_PERMISSION);
						} else {
							int permissionResult_WRITE_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.CAMERA);
							if (permissionResult_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
								String fileName = System.currentTimeMillis() + ".jpg";
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.TITLE, fileName);
								values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
								mImageUri = getContentResolver()
										.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
								startActivityForResult(intent, REQUEST_GET_CAPTURE);
							}
						}
						break;
					case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION:
						break;
					default:
						break;
				}

			}
		};
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AwesomeDialogTheme))
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.Kakunin, clickListener)
				.create()
				.show();
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Up to API 24 the handling depends on the request code and the exact API level;
		// resultCode is not checked in this branch.
		if(Build.VERSION.SDK_INT <= 24) {

			if (REQUEST_GET_CAPTURE == requestCode) {
				// On API 22 and 23 a capture is decoded by St_Setting.createBitmapFromUri and
				// halved per side; for example, 4000×3000 becomes 2000×1500 before Base64
				// encoding.
				if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 23) {
				try {
					final Bitmap bitmap = St_Setting.createBitmapFromUri(con, mImageUri);
					Bitmap scaledBitmap = St_Setting.getScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2);

                           Base64String = St_Setting.Base64convert(scaledBitmap);

					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					values.put(MediaStore.Images.Media.DATA, mImageUri.getPath());
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					// getPaths resolves the row's file path through the DATA column so that
					// File.length can give the size for the label.
					filePath = getPaths(mImageUri);

					File file = new File(filePath);
					long length = file.length();

					// The label shows the file name, then a line break, then the formatted size in
					// parentheses.
					String stFileName = getFileName(mImageUri) + "\r\n(" + android.text.format.Formatter.formatFileSize(con, length) + ")";
					PicSelectBtn.setText(stFileName);
					CancelBtn.setColorFilter(0xffff0000);

					stFilePaths = filePath;
					this.stFileName = getFileName(mImageUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				} else {
					// On other versions up to API 24, a capture with non-null data is halved per
					// side and rotated, and its label shows half the file's byte length.
					if (data != null) {
						try {
							Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mImageUri));
							Bitmap scaledBitmap = St_Setting.getScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2);
							Bitmap bitmap2 = St_Setting.rotateImageIfRequired(scaledBitmap, con, mImageUri);


							//添付ファイルの情報
							Base64String = St_Setting.Base64convert(bitmap2);

							filePath = getPaths(mImageUri);

							File file = new File(filePath);
							long length = file.length();

							String stFileName = (getFileName(mImageUri) + "\r\n(" + android.text.format.Formatter.formatFileSize(con, length/2) + ")");
							PicSelectBtn.setText(stFileName);
							CancelBtn.setColorFilter(0xffff0000);

							stFilePaths = filePath;
							this.stFileName = getFileName(mImageUri);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// With null data, the MediaStore entries whose DATA equals this row's path
						// are deleted.
						filePath = getPaths(mImageUri);

						getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
					}
				}
			} else if (REQUEST_GET_IMAGE == requestCode) {
				// A gallery pick on API 22 or 23 is shrunk to a third per side, for example
				// 3000×2400 to 1000×800, before encoding.
				if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 23) {
					if (data != null) {
						try {
							InputStream in = getContentResolver().openInputStream(data.getData());
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							Bitmap scaledBitmap = St_Setting.getScaledBitmap(bitmap, bitmap.getWidth()/3, bitmap.getHeight()/3);

							in.close();
							//添付ファイルの情報
							Base64String = St_Setting.Base64convert(scaledBitmap);

							//データ
							String[] splited = DocumentsContract.getDocumentId(data.getData()).split(":");
							String id = splited[1];
							String[] column = { MediaStore.Images.Media.DATA };
							String sel = MediaStore.Images.Media._ID + "=?";
							Cursor cursor = getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
							// The cursor is expected to hold exactly the matching row; the DATA
							// path gives the file name and size shown to the user.
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
							String filePath = cursor.getString(columnIndex);
							cursor.close();

							File file = new File(filePath);
							String fileName = file.getName();
							Long Size = file.length();

							// The label shows a fifth of the file length; for example, 5,000,000
							// bytes is formatted as 1,000,000.
							String stFileName = fileName + "\r\n(" + android.text.format.Formatter.formatFileSize(con, Size / 5) + ")";
							PicSelectBtn.setText(stFileName);
							CancelBtn.setColorFilter(0xffff0000);

							stFilePaths = file.getPath();
							this.stFileName = file.getName();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// On other versions up to API 24 a picked image is encoded at full size, and
					// the label shows the real file size.
					if (data != null) {
						try {
							InputStream in = getContentResolver().openInputStream(data.getData());
							Bitmap bitmap = BitmapFactory.decodeStream(in);

							in.close();
							//添付ファイルの情報
							Base64String = St_Setting.Base64convert(bitmap);

							//データ
							String[] splited = DocumentsContract.getDocumentId(data.getData()).split(":");
							String id = splited[1];
							String[] column = { MediaStore.Images.Media.DATA };
							String sel = MediaStore.Images.Media._ID + "=?";
							Cursor cursor = getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
							String filePath = cursor.getString(columnIndex);
							cursor.close();

							File file = new File(filePath);
							String fileName = file.getName();
							Long Size = file.length();

							String stFileName = fileName + "\r\n(" + android.text.format.Formatter.formatFileSize(con, Size) + ")";
							PicSelectBtn.setText(stFileName);
							CancelBtn.setColorFilter(0xffff0000);

							stFilePaths = file.getPath();
							this.stFileName = file.getName();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else {
			// Above API 24, a capture is handled the same way whether or not data is null. The
			// photo is read back from mImageUri, shrunk to a third per side and rotated. A cancelled
			// capture attaches nothing.
			if (requestCode == REQUEST_GET_CAPTURE && resultCode == RESULT_OK) {
				// Both data branches below carry out identical steps on mImageUri.
				if (data != null) {
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mImageUri));
						Bitmap scaledBitmap = St_Setting.getScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3);
						Bitmap bitmap2 = St_Setting.rotateImageIfRequired(scaledBitmap, con, mImageUri);


						//添付ファイルの情報
						Base64String = St_Setting.Base64convert(bitmap2);

						filePath = getPaths(mImageUri);

						File file = new File(filePath);
						long length = file.length();

						// The label shows a quarter of the file length; for example, 8,000,000
						// bytes is formatted as 2,000,000.
						String stFileName = (getFileName(mImageUri) + "\r\n(" + android.text.format.Formatter.formatFileSize(con, length / 4) + ")");
						PicSelectBtn.setText(stFileName);
						CancelBtn.setColorFilter(0xffff0000);

						stFilePaths = filePath;
						this.stFileName = getFileName(mImageUri);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
				/*
				Uri が null の場合は [ Intent.EXTRA_OUTPUT ] を
				付加したカメラアプリで撮影した場合です
				*/

						Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mImageUri));
						Bitmap scaledBitmap = St_Setting.getScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3);

						Bitmap bitmap2 = St_Setting.rotateImageIfRequired(scaledBitmap, con, mImageUri);


						//添付ファイルの情報
						Base64String = St_Setting.Base64convert(bitmap2);

						filePath = getPaths(mImageUri);

						File file = new File(filePath);
						long length = file.length();

						String stFileName = getFileName(mImageUri) + "\r\n(" + android.text.format.Formatter.formatFileSize(con, length / 4) + ")";
						PicSelectBtn.setText(stFileName);
						CancelBtn.setColorFilter(0xffff0000);

						stFilePaths = filePath;
						this.stFileName = getFileName(mImageUri);
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
			} else if (requestCode == REQUEST_GET_IMAGE) {
				if (data != null) {
					try {
						InputStream in = getContentResolver().openInputStream(data.getData());
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						Bitmap scaledBitmap;
						// Only images wider than 720 px are halved, so 1440×1080 becomes 720×540
						// while 720×1280 keeps its size; rotation uses the picked URI's
						// orientation data.
						if(bitmap.getWidth() > 720) {
							scaledBitmap = St_Setting.getScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
						}else{
							scaledBitmap = St_Setting.getScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
						}

						Bitmap bitmap2 = St_Setting.rotateImageIfRequired(scaledBitmap, con, data.getData());

						in.close();

						//添付ファイルの情報
						Base64String = St_Setting.Base64convert(bitmap2);
						// The display name and size come from the provider's OpenableColumns
						// rather than a file path, so this also works for URIs with no DATA
						// column; the label shows a quarter of the size.
						Cursor cursor = con.getContentResolver().query(data.getData(), null, null, null, null);
						int fileNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
						int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
						cursor.moveToFirst();
						String fileName = cursor.getString(fileNameIndex);
						Long fileSize = cursor.getLong(sizeIndex);
						String fileSizeStr = Formatter.formatFileSize(con, fileSize/4);
						cursor.close();

						String stFileName = fileName + "\r\n(" + fileSizeStr + ")";
						PicSelectBtn.setText(stFileName);
						CancelBtn.setColorFilter(0xffff0000);

						// The picked content is copied into the app's files directory and that
						// copy's path is sent; if copying fails the path becomes null.
						stFilePaths = getCopyFilePath(data.getData(), con);
						this.stFileName = St_Setting.getFileDisplayNameFromUri(con, data.getData());

					} catch (FileNotFoundException e) {
						Log.d(TAG, "FileNotFoundException()"+e.toString());
						e.printStackTrace();
					} catch (IOException e) {
						Log.d(TAG, "IOException()"+e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Copies a content URI's bytes into a file in the app's files directory, named after the
	 * provider's display name. It returns the copy's path, or null if opening, reading or writing
	 * throws.
	 */
	private static String getCopyFilePath(Uri uri, Context context) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		cursor.moveToFirst();
		String name = cursor.getString(nameIndex);
		// Keep only the last path segment so the copy stays inside the files directory
		File file = new File(context.getFilesDir(), new File(name).getName());
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			outputStream = new FileOutputStream(file);
			int read = 0;
			// The buffer is available() capped at 1 MiB, for example 300,000 bytes gives a
			// 300,000-byte buffer, and a non-positive estimate falls back to 1 MiB; the loop still
			// reads until -1, so this only sets the chunk size.
			int maxBufferSize = 1 * 1024 * 1024;
			int bytesAvailable = inputStream.available();
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			if (bufferSize <= 0) {
				bufferSize = maxBufferSize;
			}
			final byte[] buffers = new byte[bufferSize];
			while ((read = inputStream.read(buffers)) != -1) {
				outputStream.write(buffers, 0, read);
			}
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return file.getPath();
	}
    
    /**
     * Two-pass decode: the first pass reads only the dimensions, then the sample size doubles
     * while both halved sides stay at least 72. For example, 1000×800 halves to 500×400, 250×200
     * and 125×100, giving scale 8, before 62×50 stops the loop.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        //Bitmapのサイズ取得のみ
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);

        //サイズ取得
        int width_tmp = options.outWidth;
        int height_tmp = options.outHeight;

        int scale = 1;

        //Bitmapのサイズの最小値
        int minSize = 72;

        while(true){
            //リサイズ後のサイズ
            width_tmp = width_tmp/2;
            height_tmp = height_tmp/2;

            //最小値より小さければループを抜ける
            if(width_tmp < minSize || height_tmp < minSize){
                break;
            }
            scale *= 2;
        }

        //読み込み済みのBitmap情報をクリアし、サイズを設定
        options = new BitmapFactory.Options();
        // A fresh Options object is used, so inJustDecodeBounds is false again and the second
        // decode returns real pixels at 1/scale per side.
        options.inSampleSize = scale;

        //実際に読み込み
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);
    }


	/**
	 * Reads the DATA column through managedQuery, which ties the cursor to this Activity's
	 * lifecycle; a null cursor falls back to the URI's own path, and an empty cursor makes
	 * getString throw.
	 */
	private String getPaths(Uri selectedImaeUri) {

		String[] columunis = {MediaStore.Images.Media.DATA};

		Cursor cursor = managedQuery(selectedImaeUri, columunis,  null, null, null);
		if(cursor != null)
		{
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}else
		{
			return selectedImaeUri.getPath();
		}
	}
	/**
	 * Takes the last segment of the DATA path, for example ".../DCIM/1234.jpg" gives "1234.jpg";
	 * with a null cursor it returns the whole URI path instead of a bare name.
	 */
	private String getFileName(Uri selectedImaeUri) {

		String[] columunis = {MediaStore.Images.Media.DATA};

		Cursor cursor = managedQuery(selectedImaeUri, columunis,  null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
			Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
			return uri.getLastPathSegment();
		}else{
			return selectedImaeUri.getPath();
		}
	}
	/**
	 * Runs the post on a new thread and blocks that thread on mTask.await, then hands the result
	 * back to the thread that created handler; the returned flag is read right after the thread
	 * starts, so callers get its initial true.
	 */
	public boolean postParentArticle(final String stboard_id,final String parent_important,final String parent_title,final String parent_body,final String from_section,final String from_name,final String notice_flg,final String item_file,final String item_name,final String item_mime,final String item_forward, final String stFilePath, final Context con) {

		// Created on the calling thread, so this must be called from the main thread for the
		// result runnable to touch views and start activities.
		final Handler handler = new Handler();
		final Boolean[] bflg = {true};
		final String stHash = St_Setting.encryptStr("YOUR_API_SECRET");
		Runnable r = new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);    } catch (InterruptedException e) {
				}
				PostMessageTask mTask = new PostMessageTask(con.getApplicationContext());
				// The request arguments combine stored values loaded from St_Setting (companycode,
				// member_id, baseurl) with the form values and attachment passed in.
				mTask.execute(mTask.API_URL() + "Board/postParentArticle","36",stHash,"Android",St_Setting.Loadfunc("companycode",con),St_Setting.Loadfunc("member_id",con),stboard_id,parent_important,parent_title,parent_body,from_section,from_name,notice_flg,St_Setting.Loadfunc("baseurl",con),item_file,item_name,item_mime,item_forward, stFilePath);
				mTask.await();
				handler.post(new Runnable() {       public void run() {
					try {

						SharedPreferences pref = con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);
						// A negative result means failure.
						final int res = mTask.get();

						// On failure only the progress dialog is dismissed; the form keeps its
						// contents so the user can press send again.
						if(res < 0){
							bflg[0] = false;
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}else{
							bflg[0] = true;

                      Handler hdl = new Handler();
                      // After a one-second delay, opens BBSParentView for the Board_id field
                      // rather than the stboard_id argument, finishes this screen, then dismisses
                      // the dialog.
                      hdl.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              St_Setting.Savefunc("0","NewBordPic",con);
                              Intent intent = new Intent(con, BBSParentView.class);
                              St_Setting.Savefunc("0","NewBordPic",con);
                              intent.putExtra("views","1");
                              intent.putExtra("BBSViewFlg","1");
                              intent.putExtra("Board_id", Board_id);
                              con.startActivity(intent);
                              finish();
                              ((Activity)con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                              if (progressDialog != null) {
									progressDialog.dismiss();
                              }
                          }
                      }, 1000);

						}
						}catch(ExecutionException e1){
							e1.printStackTrace();
						}catch(InterruptedException e1){
							e1.printStackTrace();
						}
					}});       }
		};
		Thread t =new Thread(r);
		t.start();
		return bflg[0];
	}
	/**
	 * Shows the progress dialog that getSections dismisses on success, waits one second on a
	 * worker thread, then calls Member/getMember; the returned flag is read before the worker
	 * finishes.
	 */
	public boolean getMember(final Context con) {
		final Boolean[] bflg = {true};
		progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
		progressDialog.show(((Activity)con).getFragmentManager(), "progress");
        St_Setting.Removefunc("InputView",con);
        final String stHash = St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);    } catch (InterruptedException e) {
                }
                PostMessageTask mTask = new PostMessageTask(con.getApplicationContext());
                mTask.execute(mTask.API_URL() + "Member/getMember","19",stHash,"Android",St_Setting.Loadfunc("companycode",con),St_Setting.Loadfunc("member_id",con));
                mTask.await();
                handler.post(new Runnable() {       public void run() {
                    try {
                        SharedPreferences pref = con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);
                        final int res = mTask.get();
                        // On failure the dialog shows the text saved under "message" in the
                        // DataMessage preferences and cannot be dismissed by back or an outside
                        // tap.
                        if(res < 0){
                            bflg[0] = false;
                            new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
                                    .setTitle("情報")
                                    .setCancelable(false)
                                    .setMessage(pref.getString("message", ""))
                                    .setPositiveButton(R.string.Kakunin,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            }).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }else{
                            bflg[0] = true;
                            // On success the section id is read from stored JSON and getSections
                            // is chained, so the two lookups always run in this order.
                            stSec = St_Setting.JsonfuncLSecPosLoad("Sections","section_id",con);
                            getSections(stSec,con);
                        }
                    }catch(ExecutionException e1){
                        e1.printStackTrace();
                    }catch(InterruptedException e1){
                        e1.printStackTrace();
                    }
                }});       }
        };
        Thread t =new Thread(r);
        t.start();
        return bflg[0];
	}
    /**
     * Fetches the section for SecID on a worker thread and reports the outcome on the calling
     * thread's handler; both outcomes dismiss the shared progress dialog.
     */
    public boolean getSections(final String SecID, final Context con) {
        final Boolean[] bflg = {true};

        final String stHash = St_Setting.encryptStr("YOUR_API_SECRET");
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);    } catch (InterruptedException e) {
                }
                PostMessageTask mTask = new PostMessageTask(con.getApplicationContext());
                mTask.execute(mTask.API_URL() + "Section/getSection","5",stHash,"Android",St_Setting.Loadfunc("companycode",con),SecID);
                mTask.await();
                handler.post(new Runnable() {       public void run() {
                    try {
                        SharedPreferences pref = con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);
                        final int res = mTask.get();

                        if(res < 0){
                            bflg[0] = false;
                            new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
                                    .setTitle("情報")
                                    .setMessage("グループの取得に失敗しました。")
                                    .setPositiveButton(R.string.Kakunin,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            }).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }else{
                            /* Parse the JSON string and insert into ArrayList*/
                            bflg[0] = true;

                            ArrayList<String> allUserArray = new ArrayList<>();
                            // Loads the section names from stored JSON; exactly one name locks
                            // mUser2 to that name with grey styling, and zero or several names
                            // leave it editable.
                            allUserArray = St_Setting.JsonfuncUserSecLoad("Sections_First","Sections","name",con);

                            if(allUserArray.size() == 1){
                                mUser2.setEnabled(false);
                                mUser2.setText(allUserArray.get(0).toString());
                                mUser2.setTextColor(getResources().getColor(R.color.Gray));
                                mUser2.setBackgroundResource(R.drawable.bbs_button_bg);
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }catch(ExecutionException e1){
                        e1.printStackTrace();
                    }catch(InterruptedException e1){
                        e1.printStackTrace();
                    }
                }});       }
        };
        Thread t =new Thread(r);
        t.start();
        return bflg[0];

    }
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	/**
	 * Updates the state string of the last-focused field and refreshes its error and clear icon.
	 * Fields 1, 3 and 4 switch validation off first, so typing only hides errors; field 2 leaves
	 * bErrorCheck set, so emptying the body after a failed send shows its error again.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		try {
			switch (textUser.getTag().toString()) {
			case "1":
					bErrorCheck = false;
					stUser1 = s.toString();
					ErrorCheckEdit(mUser1,ErrorView1);
					ClearBtn(stUser1,ClearBtn1);
				break;
			case "2":
				stTextViews = s.toString();
				ErrorCheckEdit(TextViews,ErrorText_view);
                break;
			case "3":
				bErrorCheck = false;
				stUser2 = s.toString();
				ErrorCheckEdit(mUser2,ErrorView2);
				ClearBtn(stUser2,ClearBtn2);
				break;
			case "4":
				bErrorCheck = false;
				stUser3 = s.toString();
				ClearBtn(stUser3,ClearBtn3);
				break;
			}
		}catch(Exception ignored){
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back follows the same exit path as the arrow button: store "0" under NewBordPic, finish,
		// slide left.
		case KeyEvent.KEYCODE_BACK:
			St_Setting.Savefunc("0","NewBordPic",con);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onVisibilityChanged(boolean visible) {}

	/**
	 * Two passes over the URI: the first, with inJustDecodeBounds, reads only the dimensions, and
	 * the second decodes with the computed sample size. It returns null and shows a toast if the
	 * URI cannot be opened.
	 */
	public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {

			// 【ファイルの読み取り】
			// Bitmapのサイズ読み取り
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Bitmap のサイズ(解像度)を読み込む
			options.inJustDecodeBounds = true;

			InputStream stream = getContentResolver().openInputStream(uri);

			BitmapFactory.decodeStream(stream, null, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Bitmap の読み込み
			options.inJustDecodeBounds = false;

			// 画像のピクセルデータ部分を読み込む
			stream =  getContentResolver().openInputStream(uri);

			bitmap = BitmapFactory.decodeStream(stream, null, options);

		} catch (FileNotFoundException e) {

			e.printStackTrace();

			// メッセージ表示
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}

		return bitmap;
	}

	/**
	 * Returns 1 when the image fits within the requested size; otherwise it divides the smaller
	 * side by its matching request and rounds. For example, 4000×3000 for 800×600 gives
	 * round(3000/600) = 5, and 1000×2000 for 500×500 gives round(1000/500) = 2.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// 画像の高さと幅
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// 画像の横縦サイズが小さい方を基準に縮小サイズを決める（本来は大きい方を基準にすべきかも）
			if(width > height) {

				inSampleSize = Math.round((float)height / (float)reqHeight);

			} else {

				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}

		return inSampleSize;
	}
}
