/*
 * Shows the user's family list, fetched from the server each time the screen comes to the
 * foreground. onCreate sets up the window and title and lets the back arrow or a right swipe on
 * the title bar close the screen. onResume calls getFamily, which sends the request on a worker
 * thread and posts the result back to the calling thread, where getStaticsist parses the JSON
 * stored under Family_List into rows. On success the rows are a * row, one ** row per family entry
 * and a *** row.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyList extends Activity {
	final boolean DEBUG = true;
	final String TAG = "#deb";
	private Context con = this;
	private FamilyArrList Familytems = new FamilyArrList();
	private FamilyArrListAdapter FamilyArrListAdapters;
	private ListView listView;
	private SpinningProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// color
			getWindow().setStatusBarColor(getResources().getColor(R.color.Black));

			// requestWindowFeature has to come before setContentView, so both branches call it
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.family_list);

		} else {
			// API20以下
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.family_list);

		}

		// Clears any stored family list left from an earlier visit; onResume then fetches a fresh
		// one.
		St_Setting.Removefunc("Family_List", con);
		// With english_flg set to 1, the title shows both the Japanese and the English text.
		if (St_Setting.Loadfunc("english_flg", con).equals("1")) {
			TextView titleText = (TextView) findViewById(R.id.mytitle);
			titleText.setText("家族情報\r\nFamily information");
		}
		final ImageButton leftArrow = (ImageButton) findViewById(R.id.leftArrow);
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				finish();
				// Called right after finish so that closing uses the slide animation; the swipe
				// handler below closes the screen the same way.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});

		// タイトル（スワイプ、メニュー起動）
		final ConstraintLayout constraintLayoutTitle = (ConstraintLayout) findViewById(R.id.FamilyListTitle);
		constraintLayoutTitle.setOnTouchListener(new OnSwipeTouchListener(FamilyList.this) {
			@Override
			public void onSwipeRight() {

				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// リストをセット（サーバからも取得）
		getFamily(con);
	}

	// 家族情報取得
	public boolean getFamily(final Context con) {
		// A one-element array lets the anonymous Runnable write a result, which a plain local
		// could not, since captured locals must be effectively final.
		Boolean[] bflg = { true };
		St_Setting.Removefunc("InputView", con);

		// パスワードのハッシュ化
		String stHash = St_Setting.encryptStr("YOUR_API_PASS");

		// ダイアログ
		final Handler handler = new Handler();
		// The worker thread shows the dialog, waits 100 ms, then sends the request and waits for it.
		// The result is posted to the handler, which belongs to the thread that called getFamily, so
		// the list is built on that thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
				progressDialog.show(((Activity) con).getFragmentManager(), "progress");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				// 家族一覧をサーバから取得
				PostMessageTask mtask = new PostMessageTask(con.getApplicationContext());
				// The request targets API_URL plus Family/getFamily and carries the hashed value
				// and the stored company code and member id.
				mtask.execute(mtask.API_URL() + "Family/getFamily", "21", stHash, "Android", St_Setting.Loadfunc("companycode", con), St_Setting.Loadfunc("member_id", con), "17");
				// Waiting here keeps the posted code from running until the task has finished, so
				// get in the callback reads a finished result.
				mtask.await();
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);
							// マイナス値の場合に終了
							int n = mtask.get();
							// A negative count is a failure: for n = -1 the flag becomes false and
							// the stored Family_List is removed before the rebuild, while any n of
							// 0 or more keeps it; either branch then rebuilds the list and
							// dismisses the dialog.
							if (n < 0) {
								// 失敗の場合
								bflg[0] = false;
								St_Setting.Removefunc("Family_List", con);
								getStaticsist("Family_List");
								if (progressDialog != null) {
									progressDialog.dismiss();
								}

							} else {
								bflg[0] = true;
								getStaticsist("Family_List");

								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}

						} catch (ExecutionException e) {
							e.printStackTrace();

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		t.start();
		return bflg[0];
	}

	/**
	 * Rebuilds the list from the JSON string stored under stName, expecting a Family object whose
	 * values are objects with family_id, mail, member_id, mobile_id, name, name_kana and
	 * regist_datetime. For example, two entries give four rows: *, **, **, ***. A missing key or
	 * an unparseable string throws JSONException and sends control to the catch path.
	 */
	private void getStaticsist(final String stName) {
		final List<FamilyArrList> items = new ArrayList<FamilyArrList>();

		// JSONの取得
		JSONObject json;
		try {

			json = new JSONObject(St_Setting.Loadfunc(stName, con));
			JSONObject jsonObj = json.getJSONObject("Family");

			// 先頭行を追加
			this.Familytems = new FamilyArrList();
			this.Familytems.setCateGory("*");
			this.Familytems.setFamily_id("");
			this.Familytems.setMail("");
			this.Familytems.setMember_id("");
			this.Familytems.setMobile_id("");
			this.Familytems.setName("");
			this.Familytems.setName_kana("");
			this.Familytems.setRegist_datetime("");
			items.add(this.Familytems);

			Iterator<String> iteratorKeys = jsonObj.keys();
			while (iteratorKeys.hasNext()) {
				String key = iteratorKeys.next();
				JSONObject jsonObjFamily = jsonObj.getJSONObject(key);
				this.Familytems = new FamilyArrList();

				this.Familytems.setCateGory("**");
				this.Familytems.setFamily_id(jsonObjFamily.getString("family_id"));
				this.Familytems.setMail(jsonObjFamily.getString("mail"));
				this.Familytems.setMember_id(jsonObjFamily.getString("member_id"));
				this.Familytems.setMobile_id(jsonObjFamily.getString("mobile_id"));
				this.Familytems.setName(jsonObjFamily.getString("name"));
				this.Familytems.setName_kana(jsonObjFamily.getString("name_kana"));
				this.Familytems.setRegist_datetime(jsonObjFamily.getString("regist_datetime"));

				items.add(this.Familytems);
			}
			// 最終行を追加（カテゴリ***）
			this.Familytems = new FamilyArrList();
			this.Familytems.setCateGory("***");
			this.Familytems.setFamily_id("");
			this.Familytems.setMail("");
			this.Familytems.setMember_id("");
			this.Familytems.setMobile_id("");
			this.Familytems.setName("");
			this.Familytems.setName_kana("");
			this.Familytems.setRegist_datetime("");
			items.add(this.Familytems);

			// A new adapter is built on each call and handed to the list view, replacing any
			// earlier one.
			FamilyArrListAdapters = new FamilyArrListAdapter(con, 0, items);

			FamilyArrListAdapters.notifyDataSetChanged();

			listView = (ListView) findViewById(R.id.FamilyList);

			listView.invalidateViews();
			listView.setAdapter(FamilyArrListAdapters);

		} catch (JSONException e) {
			e.printStackTrace();
			// 取得できない場合は先頭行と最終行のみ表示
			this.Familytems = new FamilyArrList();

			this.Familytems.setCateGory("*");
			this.Familytems.setFamily_id("");
			this.Familytems.setMail("");
			this.Familytems.setMember_id("");
			this.Familytems.setMobile_id("");
			this.Familytems.setName("");
			this.Familytems.setName_kana("");
			this.Familytems.setRegist_datetime("");
			items.add(this.Familytems);

			// 最終行を追加（カテゴリ***）
			this.Familytems = new FamilyArrList();

			this.Familytems.setCateGory("***");
			this.Familytems.setFamily_id("");
			this.Familytems.setMail("");
			this.Familytems.setMember_id("");
			this.Familytems.setMobile_id("");
			this.Familytems.setName("");
			this.Familytems.setName_kana("");
			this.Familytems.setRegist_datetime("");
			items.add(this.Familytems);

			FamilyArrListAdapters = new FamilyArrListAdapter(con, 0, items);

			FamilyArrListAdapters.notifyDataSetChanged();

			listView = (ListView) findViewById(R.id.FamilyList);

			listView.invalidateViews();
			listView.setAdapter(FamilyArrListAdapters);
		}
	}
}
