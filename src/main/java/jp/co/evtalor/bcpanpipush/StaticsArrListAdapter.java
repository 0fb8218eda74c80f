/*
 * Binds StaticsArrList entries to rows of a statistics list and turns taps on those rows into
 * navigation to StaticsListController. getView inflates a row once per recycled view, caches its
 * child views in a ViewHolder stored as the view's tag, and copies the item's fields into those
 * TextViews. It then reads the values back from the TextViews to decide how the row looks and
 * behaves. An item whose No is "0" becomes a heading. Other rows get a summary chosen by Category,
 * plus click handlers that briefly disable the row and start the next screen with extras taken
 * from its text.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter over a list of StaticsArrList items; getView always inflates statics_row, whatever
 * resource id the constructor receives.
 */
public class StaticsArrListAdapter extends ArrayAdapter<StaticsArrList> {
	private LayoutInflater layoutInflater_;
	/**
	 * Context used to start activities; the row click casts it to Activity, so it must be an
	 * Activity when rows are tapped.
	 */
	Context con;
	static final boolean DEBUG=false;
	static final String TAG="#deb";

	/**
	 * Caches the child views of one inflated row so that a recycled row skips the findViewById
	 * lookups.
	 */
	static private class ViewHolder {
		public RelativeLayout Relay;
		public TextView Category;
		public TextView No;
		public TextView HISTORYTEXT;

		public TextView section_id;
		public TextView sec_id1;
		public TextView sec_id2;
		public TextView sec_id3;
		public TextView sec_id4;
		public TextView sec_id5;
		public TextView code;
		public TextView name;
		public TextView etc;
		public TextView send;
		public TextView unanswered;
		public TextView answer;
		public TextView percent;
		public TextView child_count;
		public ImageButton right_arrow;
		public TextView Coice_section;

	}



	/**
	 * The inflater is fetched once here and reused by getView for every new row.
	 */
	public StaticsArrListAdapter(Context context,int textViewResourceId,  List<StaticsArrList> objects) {
		super(context, textViewResourceId, objects);
		con=context;

			layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// 特定の行(position)のデータを得る
		final StaticsArrList item = getItem(position);

		final ViewHolder holder;
		// convertViewは使いまわされている可能性があるのでnullの時だけ新しく作る
		if (null == convertView) {
			// Inflated without a parent, so the root layout parameters are not resolved against
			// the ListView.
			convertView = layoutInflater_.inflate(R.layout.statics_row, null);

			// ViewHolder生成
			holder = new ViewHolder();
			holder.Relay = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout);
			holder.Category = (TextView)convertView.findViewById(R.id.Category);
			holder.No = (TextView)convertView.findViewById(R.id.No);
			holder.HISTORYTEXT=(TextView)convertView.findViewById(R.id. HistoryText);
			holder.section_id=(TextView)convertView.findViewById(R.id. sec_row1);
			holder.sec_id1=(TextView)convertView.findViewById(R.id. sec_row2);
			holder.sec_id2=(TextView)convertView.findViewById(R.id. sec_row3);
			holder.sec_id3=(TextView)convertView.findViewById(R.id. sec_row4);
			holder.sec_id4=(TextView)convertView.findViewById(R.id. sec_row5);
			holder.sec_id5=(TextView)convertView.findViewById(R.id. sec_row6);
			holder.code=(TextView)convertView.findViewById(R.id. sec_row7);
			holder.name=(TextView)convertView.findViewById(R.id. TextName);
			holder.etc=(TextView)convertView.findViewById(R.id. TextPercent);
			holder.send=(TextView)convertView.findViewById(R.id. sec_row8);
			holder.unanswered=(TextView)convertView.findViewById(R.id. sec_row9);
			holder.answer=(TextView)convertView.findViewById(R.id. sec_row10);
			holder.percent=(TextView)convertView.findViewById(R.id. sec_row11);
			holder.child_count=(TextView)convertView.findViewById(R.id. sec_row12);
			holder.right_arrow=(ImageButton)convertView.findViewById(R.id. right_arrow);
			holder.Coice_section=(TextView)convertView.findViewById(R.id. sec_row13);



			// tagに入れた登録
			convertView.setTag(holder);
		} else {
			// 以前に生成されていたViewHolderを取り出す
			// 画面外に出たViewは再利用されることがある
			// その場合、以前生成したViewの参照が残っているので、ViewHolderを取り出し、そこから参照を取り出す
			holder = (ViewHolder)convertView.getTag();

		}

			// Viewに情報を設定
			holder.Category.setText(item.getCateGory());
			// Later decisions read these TextViews rather than the item, so they must hold the
			// item's values before the branches below run.
			holder.No.setText(item.getNo());
			holder.section_id.setText(item.getsection_id());
			holder.sec_id1.setText(item.getsec_id1());
			holder.sec_id2.setText(item.getsec_id2());
			holder.sec_id3.setText(item.getsec_id3());
			holder.sec_id4.setText(item.getsec_id4());
			holder.sec_id5.setText(item.getsec_id5());
			holder.code.setText(item.getcode());
			holder.name.setText(item.getname());
			holder.send.setText(item.getsend());
			holder.unanswered.setText(item.getunanswered());
			holder.answer.setText(item.getanswer());
			holder.percent.setText(item.getpercent());
			holder.child_count.setText(item.getchild_count());
			holder.Coice_section.setText(item.getCoice_section());
			// Reset to the normal background first, because a recycled view may still carry the
			// heading background set below.
			holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
		// データをセット
		if (holder.No.getText().toString().equals("0")){
			// A No of "0" marks a heading: the normal row layout is hidden and only the item's
			// name is shown in the history text view.
			holder.Relay.setBackgroundResource(R.drawable.listitem_color2);
			holder.Relay.setVisibility(View.GONE);
			holder.HISTORYTEXT.setVisibility(View.VISIBLE);
			holder.HISTORYTEXT.setText(item.getname());
			// A recycled view may carry a normal row's click listener; a heading opens nothing.
			convertView.setOnClickListener(null);

		}else{

			// Visibility is set in both branches because a recycled view may come from the other
			// kind of row.
			holder.Relay.setVisibility(View.VISIBLE);
			holder.HISTORYTEXT.setVisibility(View.GONE);
			holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
			// The arrow is shown whenever the child count text is anything other than exactly "0".
			if (holder.child_count.getText().toString().equals("0")){
				holder.right_arrow.setVisibility(View.GONE);
			}else{
				holder.right_arrow.setVisibility(View.VISIBLE);
			}
			// Category text must parse as an integer; Integer.valueOf throws NumberFormatException
			// otherwise, for example on an empty string.
			final int category = Integer.valueOf(holder.Category.getText().toString());
			switch (category) {
			case 1:
			case 2:

	 // Categories 1 and 2 show answers over sent with a percentage; answer "12", send "40",
	 // percent "30" gives 返答数：12 / 40（30％）.
	 String	percent = "返答数："+ holder.answer.getText().toString()+" / "+
				holder.send.getText().toString()+"（"+holder.percent.getText().toString()+"％）";

				holder.etc.setText(percent);
				break;
			case 3:

				// Category 3 shows only the unanswered count; any other category leaves etc
				// unchanged.
				String unanswered = "対象者："+holder.unanswered.getText().toString()+" 人 ";
				holder.etc.setText(unanswered);
				break;
			default:
				break;
			}
			// Forwards an arrow tap to the ListView's item click listener with R.id.right_arrow as
			// the id, so the listener can tell it apart from a row tap; parent must be a ListView
			// for the cast.
			holder.right_arrow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((ListView)parent).performItemClick(v, position, R.id.right_arrow);
				}

			});
			// A new listener is attached on every bind, replacing the one from the row this view
			// showed before.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {
					v.requestFocus();
						 v.setSelected(true);
						 // Created on the UI thread inside onClick, so runnables posted to it run
						 // on the UI thread.
						 final Handler handler = new Handler();
				         new Thread(new Runnable() {
				               @Override
				               public void run() {
				                        try {
				                              // Waits 5 ms off the UI thread before handing
				                              // control back; an interrupt just ends the wait
				                              // early.
				                              Thread.sleep(5);
				                        }catch (InterruptedException e){
				                        }

				                        handler.post(new Runnable() {
				                              @Override
				                              public void run() {
				                                    // UIスレッド用処理
				                            	  // 連打防止のため一時的に無効化する
				                            	  v.setEnabled(false);
				                            	  // Re-enables the row 500 ms later; while it is
				                            	  // disabled, further taps are ignored.
				                            	  new Handler().postDelayed(new Runnable() {
				                                        public void run() {
				                                              v.setEnabled(true);
				                                        }
				                                  }, 500);
				                              	// Read from the holder at this point, so the values
				                              	// come from whatever item the view shows when the
				                              	// posted runnable runs.
				                              	final int	category = Integer.valueOf(holder.Category.getText().toString());
					           					switch (category) {
					           					  case 1:
					           						  Intent intent = new Intent(con,StaticsListController.class);

					           						  // Categories 1 and 2 open the next screen only when
					           						  // the answer count is non-zero; a non-numeric answer
					           						  // text throws here.
					           						  if (Integer.valueOf(holder.answer.getText().toString()) != 0){

						           							// Category 1 passes coice_section and an empty
						           							// StatFlg, while categories 2 and 3 pass item_no,
						           							// copied from No, and StatFlg "***".
						           							intent.putExtra("views", "0");
						           							intent.putExtra("topflg", "0");
						           							intent.putExtra("Category", holder.Category.getText().toString());
						           							intent.putExtra("KaisoNo", holder.No.getText().toString());
							           						intent.putExtra("Titles", holder.name.getText().toString());

							           						intent.putExtra("KaisoCode", holder.section_id.getText().toString());
							           						intent.putExtra("coice_section", holder.Coice_section.getText().toString());
							           						intent.putExtra("StatFlg", "");
							           						con.startActivity(intent);
					           						  ((Activity) con).overridePendingTransition(
					                        				    R.anim.slide_in_right, R.anim.slide_out_right);
					                        			  	  // notifyDataSetChanged asks the list to rebind its
					                        			  	  // visible rows after the next screen has been
					                        			  	  // started.
					                        			  	  notifyDataSetChanged();

					           						  }
						           						break;

						           					  case 2:
						           						  Intent intent2 = new Intent(con,StaticsListController.class);

						           						 if (Integer.valueOf(holder.answer.getText().toString()) != 0){

						           							 intent2.putExtra("views", "0");
						           							 intent2.putExtra("topflg", "0");
						           							 intent2.putExtra("Category", holder.Category.getText().toString());
						           							 intent2.putExtra("KaisoNo", holder.No.getText().toString());
						           							 intent2.putExtra("Titles", holder.name.getText().toString());

						           							 intent2.putExtra("KaisoCode", holder.section_id.getText().toString());
						           							 intent2.putExtra("item_no", holder.No.getText().toString());
						           							 intent2.putExtra("StatFlg", "***");
						           							 con.startActivity(intent2);
						           							 ((Activity) con).overridePendingTransition(
					                                      			      R.anim.slide_in_right, R.anim.slide_out_right);
						           							 notifyDataSetChanged();


						           						 }
						           						  break;

						           					  case 3:
						           						  // Category 3 navigates only when the unanswered
						           						  // count is non-zero, and it sends the same extras as
						           						  // category 2.
						           						  if (Integer.valueOf(holder.unanswered.getText().toString()) != 0){
						           							Intent intent3 = new Intent(con,StaticsListController.class);

							           							intent3.putExtra("views", "0");
							           							intent3.putExtra("topflg", "0");
							           							intent3.putExtra("Category", holder.Category.getText().toString());
							           							intent3.putExtra("KaisoNo", holder.No.getText().toString());
							           							intent3.putExtra("Titles", holder.name.getText().toString());

							           							intent3.putExtra("KaisoCode", holder.section_id.getText().toString());
							           							intent3.putExtra("item_no", holder.No.getText().toString());
							           							intent3.putExtra("StatFlg", "***");
							           							con.startActivity(intent3);
							           							 ((Activity) con).overridePendingTransition(
				                                     			    R.anim.slide_in_right, R.anim.slide_out_right);
							           						 notifyDataSetChanged();

						           						  }
						           						break;

						           					  default:
								           					break;

						           					}
				                              }
				                        });
				               }
				         }).start(); // スレッドの起動
				}

			});
		}


		// Headings are returned with no row click listener; normal rows are returned with both
		// listeners attached.
		return convertView;
	}



}
