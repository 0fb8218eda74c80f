/*
 * Binds HistoryArrList records to history_row views and turns a tap on a row or its checkbox into
 * a change of that record's checkbox mark ("1" checked, "0" not). Each tap is then forwarded to
 * the ListView with performItemClick, using R.id.CheckBox as the id, so the fragment's item-click
 * listener can apply its own selection rules before the adapter redraws with notifyDataSetChanged.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<HistoryArrList>{
    final static boolean DEBUG = false;
    final static String TAG = "#deb";

    Context con = null;

    private LayoutInflater layoutInflater_;

    /**
     * The list passed in is the one ArrayAdapter serves rows from, so a caller can add to it and
     * call notifyDataSetChanged without building a new adapter.
     */
    public HistoryListAdapter(final Context context, final int textViewResourceId,final List<HistoryArrList> objects) {
        super(context, textViewResourceId, objects);
        con = context;
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        final HistoryArrList item = getItem(position);

        // A new row view is inflated only when there is none to reuse; its child views are looked
        // up once and kept in a ViewHolder stored as the view's tag, which reused views read back.
        if (null == convertView) {
            convertView = layoutInflater_.inflate(R.layout.history_row, null);
            viewHolder = new ViewHolder();
            viewHolder.RelativeLayout0 = convertView.findViewById(R.id.RelativeLayout0);
            viewHolder.relativeLayout1 = convertView.findViewById(R.id.relativeLayout1);
            viewHolder.relativeLayout2 = convertView.findViewById(R.id.relativeLayout2);
            viewHolder.stKey = convertView.findViewById(R.id.stKey);
            viewHolder.disaster_id = convertView.findViewById(R.id.disaster_id);
            viewHolder.history_id = convertView.findViewById(R.id.history_id);
            viewHolder.is_read = convertView.findViewById(R.id.is_read);
            viewHolder.is_reference = convertView.findViewById(R.id.is_reference);
            viewHolder.regist_datetime = convertView.findViewById(R.id.regist_datetime);
            viewHolder.sendmail_kbn = convertView.findViewById(R.id.sendmail_kbn);
            viewHolder.sendmail_title = convertView.findViewById(R.id.sendmail_title);
            viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            viewHolder.CheckBoxMark = convertView.findViewById(R.id.CheckBoxMark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ViewHolder holder = viewHolder;
        // Every field is rebound on each call because a reused view still shows the previous
        // record's text.
        holder.stKey.setText(item.getStNo());
        holder.disaster_id.setText(item.getDisaster_id());
        holder.history_id.setText(item.getHistory_id());
        holder.is_read.setText(item.getIs_read());
        holder.is_reference.setText(item.getIs_reference());
        holder.regist_datetime.setText(item.getRegist_datetime());
        holder.sendmail_kbn.setText(item.getSendmail_kbn());
        holder.sendmail_title.setText(item.getSendmail_title());
        holder.CheckBoxMark.setText(item.getChecboxMark());

        // Listeners are set anew on each bind so they capture this call's item and position, not
        // those of the row the view last showed. By the time this runs, the checkbox has already
        // toggled itself, so isChecked gives the new state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
                if (holder.checkBox.isChecked())
                    item.setChecboxMark("1");
                else
                    item.setChecboxMark("0");
                ((ListView)parent).performItemClick(v, position, R.id.CheckBox);
                notifyDataSetChanged();

            }
        });

        // setChecked does not fire the OnClickListener set above, so restoring the state from the
        // mark here sends no click.
        if (item.getChecboxMark().equals("1")){
            holder.checkBox.setChecked(true);
        }else
            holder.checkBox.setChecked(false);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.requestFocus();
                v.setSelected(true);
                // Created inside a click callback, so it is tied to the main thread, and the work
                // posted below runs there after the 5 ms wait.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    // 少し待ってからメインスレッドで処理する
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                        }
                        // 待機後にメインスレッドで実行する
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The row stays disabled for 0.5 s, so a second tap within that
                                // time is ignored.
                                v.setEnabled(false);
                                final Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        v.setEnabled(true);
                                    }
                                }, 500); // 0.5秒後に処理を再開

                                // A row tap flips the checkbox in code to the reverse of its
                                // current state, because the checkbox's own listener does not run
                                // for a row tap.
                                if (holder.checkBox.isChecked())
                                {
                                    item.setChecboxMark("0");
                                    holder.checkBox.setChecked(false);
                                }
                                else
                                {
                                    item.setChecboxMark("1");
                                    holder.checkBox.setChecked(true);
                                }
                                ((ListView)parent).performItemClick(v, position, R.id.CheckBox);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        });


        return convertView;
    }



    /**
     * Caches the child views of one row view; the field names follow the view ids as they stand.
     */
    private static class ViewHolder {
        public LinearLayout RelativeLayout0;
        public LinearLayout relativeLayout1;
        public LinearLayout relativeLayout2;
        public TextView stKey;
        public TextView disaster_id;
        public TextView history_id;
        public TextView is_read;
        public TextView is_reference;
        public TextView regist_datetime;
        public TextView sendmail_kbn;
        public TextView sendmail_title;
        public CheckBox checkBox;
        public TextView CheckBoxMark;
    }

}
