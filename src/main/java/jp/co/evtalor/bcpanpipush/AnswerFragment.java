/*
 * Shows the answer screen for the stored history entry: its date and title, the user's sections,
 * and buttons to the group list and the answer statistics. onActivityCreated sets the status bar
 * and back navigation and wires the buttons. It then fills the title from the stored "History"
 * JSON and starts getMember, whose worker thread posts Member/getMember; on success the UI-thread
 * callback calls getSections, which posts Section/getSection, after which getSectionList rebuilds
 * the section list and the comma-joined ids. stSec is written by onResume and by both callbacks,
 * and is what ListBtn checks and Statics_List sends; iCountSel and iCountList come from onResume.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerFragment extends Fragment {

	final boolean DEBUG = true;
	final String TAG = "#deb";

	/**
	 * Static so the worker-thread code and the later callbacks reach the same dialog; the failure
	 * and success steps check it for null before dismissing.
	 */
	public static SpinningProgressDialog progressDialog;
	/**
	 * Section ids for the statistics screen; while empty, ListBtn shows the no-information dialog
	 * instead of opening statistics.
	 */
	private String stSec        = "";
	private String stTitleName;
	/**
	 * Set by onResume: how many sections are selected and how many Sections_List holds;
	 * Statics_List compares the two.
	 */
	private int    iCountSel    =  0;
	private int    iCountList   =  0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.answer_fragment, container, false);
		view.startAnimation( AnimationUtils.loadAnimation( this.getContext(), R.anim.fadein) );

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// API 30 and above gets a black status bar, earlier versions the anpi color; the flag
		// changes are the same in both branches.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getActivity().getWindow().setStatusBarColor((getResources().getColor(R.color.Black)));
		}else{
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getActivity().getWindow().setStatusBarColor((getResources().getColor(R.color.anpi)));
		}


		final ImageButton  leftArrowBtn  = (ImageButton) getActivity().findViewById(R.id.anpi_leftArrow_btn);
		TextView           leftArrowdummy= (TextView)getActivity().findViewById(R.id.anpi_leftArrowdummy);

		// With no arguments getArguments() returns null and this line throws; the empty catch then
		// leaves both views as the layout defines them.
		try {
			// "0" shows the dummy in place of the back arrow and adds no swipe; any other value
			// shows the arrow and lets a right swipe on the scroll view go back.
			if (this.getArguments().getString("ViewFlg").equals("0")) {
				leftArrowdummy.setVisibility(View.VISIBLE);
				leftArrowBtn.setVisibility(View.GONE);
			} else {
				leftArrowdummy.setVisibility(View.GONE);
				leftArrowBtn.setVisibility(View.VISIBLE);
				ScrollView scr = (ScrollView) getActivity().findViewById(R.id.Scroll);
				scr.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
					@Override
					public void onSwipeRight() {
						AnswerFragment.this.getActivity().onBackPressed();
					}
				});
			}
		}catch(Exception e){

		}

		leftArrowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Kept disabled for 1000 ms so quick repeated taps press back only once.
				v.setEnabled(false);

				getActivity().onBackPressed();

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable(){ public void run() { v.setEnabled(true); }
				}, 1000);
			}
		});

		// 所属部署一覧
		Button GRBtn = (Button)getActivity().findViewById(R.id.GRBtn);
		GRBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Handler handler = new Handler();
				// The 2 ms delay moves the screen change to a later main-thread message, after
				// this click handling returns.
				handler.postDelayed(new GroupBtnHandler(), 2);
			}
		});

		// 関連回答一覧
		Button ListBtn = (Button)getActivity().findViewById(R.id.ListBtn);
		ListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(stSec.length() != 0){
					final Handler handler = new Handler();
					handler.postDelayed(new Statics_List(), 2);
				}else{
					final Context cons = getContext();
					new AlertDialog.Builder(new ContextThemeWrapper(cons,R.style.AwesomeDialogTheme)).
							setTitle("情報").
							setMessage("現在、閲覧できる情報がありません。").
							setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { }
							}).
							show();
				}
			}
		});

		getHistoryList("History",this.getActivity());
	}

	private void getHistoryList(String KeyName,Context con){
		TextView  HistroyTitle = (TextView) getActivity().findViewById(R.id.HistroyTitle);

		try {
			//取得したHistory_IDのHistoryListからcontentを取得
			//jsonデータを展開
			JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(KeyName, con));
			jsonObject = jsonObject.getJSONObject("HistoryList");
			jsonObject = jsonObject.getJSONObject("1");

			HistroyTitle.setText(jsonObject.getString("regist_datetime") + "\r\n" + jsonObject.getString("sendmail_title"));

		} catch (JSONException e) {
			e.printStackTrace();
			HistroyTitle.setText("");
		}

        // 所属を取得して表示
		getMember(this.getActivity());

	}

    public boolean getMember(final Context con){
        // One-element array so the posted runnable, an inner class, can write the flag.
        final Boolean[] Flag = {true};

        //状態表示のリスナクリア
        St_Setting.Removefunc("InputView", con);

        String stKey = "API_KEY_PLACEHOLDER";
        final String stHash   = St_Setting.encryptStr(stKey);

        final Handler handler = new Handler();
        new Thread(new Runnable() { public void run() {
            // Dismissed later by getMember or getSections on failure, or by getSectionList.
            progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
            progressDialog.show(getActivity().getFragmentManager(), "progress");
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) { }

            final PostMessageTask mPtask = new PostMessageTask(con.getApplicationContext());
            // Arguments go in a fixed order: URL, "12", hashed key, "Android", company code,
            // member id; await() below blocks this worker thread, not the UI, until the task
            // finishes.
            mPtask.execute(mPtask.API_URL()+"Member/getMember"
                    ,"12"
                    ,stHash
                    ,"Android"
                    ,St_Setting.Loadfunc("companycode",con)
                    ,St_Setting.Loadfunc("member_id",con)
            );
            mPtask.await();

            // handler was created on the main thread in onActivityCreated's call chain, so the
            // result is handled on the UI thread, where getSections and the list update must run.
            handler.post(new Runnable(){ public void run() {

                try {
                    SharedPreferences Data = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                    // A negative value means the request failed; getSections is not called, so
                    // the progress dialog is dismissed here.
                    if(mPtask.get()<0){
                        Flag[0] = false;

                        if(progressDialog != null){ progressDialog.dismiss();	}
                    }else {
                        Flag[0] = true;
						// On success the "section_id" read from the stored "Sections" data becomes
						// stSec and is passed on as SecID.
						stSec = St_Setting.JsonfuncLSecPosLoad("Sections","section_id",con);
						
						getSections(stSec,con);
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }});
        }}).start();
        return Flag[0];
    }

	public boolean getSections(final String SecID, final Context cont){
		final Boolean[] Flag = {true};
		String stKey = "API_KEY_PLACEHOLDER";
		final String stHash   = St_Setting.encryptStr(stKey);

		final Handler handler = new Handler();
		new Thread(new Runnable() { public void run() {
			final PostMessageTask mPtask = new PostMessageTask(cont.getApplicationContext());
			// Same order as the member request, with "13", then the section id and the history id
			// read from the stored "History" data.
			mPtask.execute(mPtask.API_URL()+"Section/getSection"
					,"13"
					,stHash
					,"Android"
					,St_Setting.Loadfunc("companycode",cont)
					,SecID
					,St_Setting.getGroupHistory_ID("History",cont)
			);
			mPtask.await();

			handler.post(new Runnable(){ public void run() {
				// The screen may have been left or rebuilt (turned) while the request ran; its
				// views are then gone.
				if (!isAdded()) { return; }
				try {
					SharedPreferences Data = cont.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
					if(mPtask.get()<0){
						Flag[0] = false;

						//取得に失敗
						if(progressDialog != null){ progressDialog.dismiss();	}
					}else {
						Flag[0] = true;

						//セクションリストの表示
						//Sections_ALL_List
						stSec = getSectionList("Sections_ALL_List",cont);
						St_Setting.Savefunc(stSec,"GroupNames",cont);
					}
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}});
		}}).start();
		return Flag[0];
	}

	/**
	 * Walks two levels of the stored "Sections" object and collects every leaf's "id". For
	 * {"Sections":{"a":{"x":{"id":"10"},"y":{"id":"11"}}}} the buffer becomes "10,11," and the
	 * trim below yields "10,11"; order follows keys() iteration. No sections give "", and a JSON
	 * error also returns "" after dismissing the dialog.
	 */
	private String getSectionList(final String stName,Context cons){
		//セクション名を一覧表示
		try {
			StringBuffer sb = new StringBuffer();

			JSONObject jsonObject      = new JSONObject(St_Setting.Loadfunc(stName, cons));
			JSONObject NamejsonObject1 = jsonObject.getJSONObject("Sections");

			Iterator<String> it1  = NamejsonObject1.keys();
			while(it1.hasNext()) {
				String ikey1         = it1.next();
				JSONObject NamejsonObject2 = NamejsonObject1.getJSONObject(ikey1);
				Iterator<String> it2 = NamejsonObject2.keys();

				while (it2.hasNext()) {
					String ikey2         = it2.next();
					JSONObject jobj      = NamejsonObject2.getJSONObject(ikey2);

					sb.append(jobj.getString("id")).append(",");
				}
			}

			String	GroupID;
			GroupID               = sb.toString();
			// 末尾のカンマを除く
			if (GroupID.length() > 0) {
				GroupID           = GroupID.substring(0, GroupID.length()-1);
			}

			List<String> Item = new ArrayList<String>();
			// The list shows this single fixed row whatever ids were found; the ids only feed the
			// return value.
			Item.add("対象：すべて");

					ArrayAdapter aAdapter = new ArrayAdapter<String>(cons, android.R.layout.simple_list_item_1,Item) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							TextView view = (TextView) super.getView(position, convertView, parent);
							view.setTextSize(14);
							view.setHeight(50);
							view.setMinimumHeight(50);
							return view;
						}

						// Every row reports itself disabled, so tapping it does nothing.
						@Override
						public boolean isEnabled(int position){
							//"無効"
							return false;
						}
					};
			final ListView ListviewSec = (ListView)this.getActivity().findViewById(R.id.ListviewSec);
			ListviewSec.setAdapter(aAdapter);
			ListviewSec.invalidateViews();

			if(progressDialog != null){ progressDialog.dismiss();	}
			return GroupID;

		} catch (JSONException e) {
			e.printStackTrace();

			if(progressDialog != null){progressDialog.dismiss();}
			return "";
		}
	}

	/**
	 * Sets RetFlg to "1", then opens GroupList with KaisoNo "1" and an empty KaisoCode;
	 * REORDER_TO_FRONT brings an existing GroupList forward instead of stacking a new one.
	 */
	private class GroupBtnHandler implements Runnable{
		public void run(){
			St_Setting.Savefunc("1", "RetFlg", getActivity());

			Intent intent = new Intent(getContext(), GroupList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("views", "0");
			intent.putExtra("topflg","0");
			intent.putExtra("KaisoNo","1");
			intent.putExtra("KaisoCode","");
			intent.putExtra("histry_flg","1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	/**
	 * Picks the statistics screen from the onResume counts: exactly one selected section opens
	 * StaticsListController titled with that section's name; otherwise StaticsList gets KAISOFLG
	 * "ALL" when every listed section is selected, else "KAISO". E.g. 3 of 3 gives "ALL", 2 of 5
	 * gives "KAISO", and 1 of 1 takes the first branch.
	 */
	private class Statics_List implements Runnable{
		public void run(){
			St_Setting.Savefunc("1", "RetFlg", getActivity());

			if(iCountSel == 1){
				//一括管理者、特定管理所属で選択した場合（回覧した場合との比較処理）
				Intent intent = new Intent(getContext(), StaticsListController.class);
				intent.putExtra("views",    "0");
				intent.putExtra("topflg",   "0");
				intent.putExtra("Category", "2");
				intent.putExtra("KaisoNo", "1");
				intent.putExtra("Titles",stTitleName);
				intent.putExtra("KaisoCode",stSec);
				intent.putExtra("coice_section",stSec);
				intent.putExtra("StatFlg","***");

				// In this branch KAISOFLG is stored in settings rather than sent as an extra as
				// the StaticsList branch does.
				St_Setting.Savefunc("1_KAISO","KAISOFLG",getContext());


				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}else{
				//回覧したものの集計
				Intent intent = new Intent(getContext(), StaticsList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra  ("views",    "0");
				intent.putExtra  ("topflg",   "0");
				intent.putExtra  ("Titles",    "回答一覧");                                        //表示見出し
				intent.putExtra  ("Category","2");                                                  //処理区分 2かんり
				intent.putExtra  ("KaisoNo","1");                                                   //回覧の数
				intent.putExtra  ("StatFlg","");                                                    //見出しの判定
				intent.putExtra("KaisoCode",stSec);                                                 //回覧先
				if(iCountSel == iCountList) {intent.putExtra  ("KAISOFLG","ALL");                   //回覧、アンケート判定 ALL＝全社
				}else                       {intent.putExtra  ("KAISOFLG","KAISO");     }

				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		}
	}

	/**
	 * Shows the given names as 50-pixel, disabled rows, then hands the list to
	 * St_Setting.setListViewHeightBasedOnChildren.
	 */
	private void ListDataView(ArrayList stSecLabel){
		//セクション名を一覧表示
		ArrayAdapter aAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_list_item_1, stSecLabel) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextSize(14);
				view.setHeight(50);
				view.setMinimumHeight(50);
				return view;
			}

			@Override
			public boolean isEnabled(int position){
				return false;
			}
		};
		final ListView ListviewSec = (ListView)this.getActivity().findViewById(R.id.ListviewSec);
		ListviewSec.setAdapter(aAdapter);

		St_Setting.setListViewHeightBasedOnChildren(ListviewSec);
	}

	@Override
	public void onResume() {
		super.onResume();

		//一括管理者、または特定管理所属の場合は何処から操作なしの状態だったら
		//無回答が表示されないようにする
		ArrayList Item = new ArrayList<>();
		try {
			// A non-empty id from Sections_First means sections were chosen; their names fill the
			// list and the counts below decide the title.
			stSec = St_Setting.JsonfuncLSectionCode("Sections_First", "id", this.getContext());
			if (stSec.length() != 0) {
				Item = St_Setting.JsonfuncUserSecLoad("Sections_First", "Sections","name", this.getActivity());

				//上記Itemは一括管理者で実行もできるため、選択数とリストの数が一致する場合は
				//iCountSel＝iCountListにする

				//選択リスト数を保存
				iCountSel = Item.size();
				//リスト数を取得してこれに一致する場合は全社(iCountSel＝iCountList)
				iCountList = St_Setting.JsonfuncLSectionCount("Sections_List", this.getContext());

				// E.g. 1 of 1 selected keeps that name as the title; 4 of 4 collapses the list to
				// one "すべて" row and leaves the title unset; 2 of 5 lists both names and titles
				// with the first.
				if (iCountSel == iCountList) {
					//一括管理者かセキュリティーを外した場合
					if (iCountList == 1) {
						//全社が存在しないため1部署のみのの場合
						try {
							stTitleName = Item.get(0).toString();
						} catch (Exception ef) {
							stTitleName = "";
						}
					} else {
						Item = new ArrayList<String>();
						Item.add("すべて");
					}
				} else {
					//管理所属がある場合
					try {
						stTitleName = Item.get(0).toString();
					} catch (Exception ef) {
						stTitleName = "";
					}
				}
				//セクション名を一覧表示
				ListDataView(Item);
			}else{
				// With no chosen sections, the ids saved by getSections are reused and the list is
				// left as it is.
				stSec = St_Setting.Loadfunc("GroupNames", this.getActivity());
			}
		}catch(Exception e){
			// Any failure clears stSec, so ListBtn then shows the no-information dialog, and the
			// list gets one blank row.
			stSec = "";
			Item.add("");
			ListDataView(Item);
		}
	}
}
