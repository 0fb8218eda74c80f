/*
 * Fills list rows from BBS_DetealListArr items, building each row from the bbs_deleal_row layout
 * and caching its child views in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookups. getView copies the item's values into TextViews and then reads those TextViews back to
 * choose visibility and to set up click handlers, so each setText must come before the checks that
 * read it. When the item has a picture MIME type, the picture is converted and scaled on a
 * background thread and handed to the adapter's Handler for display, guarded by the image view's
 * tag. Up to ten attachment slots go through setFiles, which turns each non-image attachment into
 * a button that opens the file with an Intent.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

//掲示板用アダプター

public class BBS_DetelltAdapter extends ArrayAdapter<BBS_DetealListArr> {
    static final boolean DEBUG = false;
    static final String TAG = "#deb";

    /**
     * Obtained once from the constructor's context and reused by getView for every newly inflated
     * row.
     */
    private LayoutInflater layoutInflater_;
    /**
     * Created when the adapter is constructed, so it is bound to that thread's Looper; the picture
     * thread posts its finished bitmap through it, and the view update runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The context given to the constructor, kept for the adapter's lifetime and used by the click
     * listeners to start viewer activities.
     */
    Context con;//コンテキストを受け取る変数



    /**
     * The list goes to ArrayAdapter, which serves getItem and the row count; textViewResourceId is
     * passed only to the superclass, because getView inflates its own layout.
     */
    public BBS_DetelltAdapter(Context context, int textViewResourceId, List<BBS_DetealListArr> objects) {
        super(context, textViewResourceId, objects);
        con = context;//コンテキスト受け取り
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs for each visible position. The row is fully bound only when the item's category text is
     * "*"; for any other category only the category text is set, and the view is returned holding
     * whatever else it already showed.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        // 特定の行(position)のデータを得る
        final BBS_DetealListArr item = getItem(position);

        // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
        if (null == convertView) {
            // Fresh rows only: inflate the layout and resolve every child once, so later binds of
            // this same view read the holder instead of searching the view tree.
            convertView = layoutInflater_.inflate(R.layout.bbs_deleal_row, null);
            // さらに holder を生成
            holder = new ViewHolder();
            holder.RelativeLayout = convertView.findViewById(R.id.RelativeLayout);
            holder.Backgroundcolor = convertView.findViewById(R.id.BackGroundColor);

            holder.LinearLayoutTitle = convertView.findViewById(R.id.LinearLayoutTitle);
            holder.Category = convertView.findViewById(R.id.Category);//カテゴリ(固定)
            holder.No = convertView.findViewById(R.id.No);
            holder.parent_id = convertView.findViewById(R.id.parent_id);
            holder.member_id = convertView.findViewById(R.id.member_id);
            holder.title = convertView.findViewById(R.id.title);
            holder.body = convertView.findViewById(R.id.body);
            holder.from_name = convertView.findViewById(R.id.from_name);
            holder.from_section = convertView.findViewById(R.id.from_section);
            holder.kbn = convertView.findViewById(R.id.kbn);
            holder.bord_title = convertView.findViewById(R.id.bord_title);
            holder.important_Mark = convertView.findViewById(R.id.important_Mark);
            holder.important = convertView.findViewById(R.id.important);
            holder.first_datetime = convertView.findViewById(R.id.first_datetime);
            holder.regist_datetime = convertView.findViewById(R.id.regist_datetime);

            //画像
            holder.item_namePic = convertView.findViewById(R.id.item_namePic);
            holder.item_mimePic = convertView.findViewById(R.id.item_mimePic);
            holder.item_filePic = convertView.findViewById(R.id.item_filePic);
            holder.item_pathPic = convertView.findViewById(R.id.item_pathPic);
            holder.item_filePicView = convertView.findViewById(R.id.item_filePicview);
            holder.item_filePicSize = convertView.findViewById(R.id.item_filePicSize);

            //ファイル1
            holder.item_nameFile1 = convertView.findViewById(R.id.item_nameFile1);
            holder.item_mimeFile1 = convertView.findViewById(R.id.item_mimeFile1);
            holder.item_fileFile1 = convertView.findViewById(R.id.item_fileFile1);
            holder.item_pathFile1 = convertView.findViewById(R.id.item_pathFile1);
            holder.item_fileFileSize1 = convertView.findViewById(R.id.item_fileFileSize1);

            //ファイル2
            holder.item_nameFile2 = convertView.findViewById(R.id.item_nameFile2);
            holder.item_mimeFile2 = convertView.findViewById(R.id.item_mimeFile2);
            holder.item_fileFile2 = convertView.findViewById(R.id.item_fileFile2);
            holder.item_pathFile2 = convertView.findViewById(R.id.item_pathFile2);
            holder.item_fileFileSize2 = convertView.findViewById(R.id.item_fileFileSize2);

            //ファイル3
            holder.item_nameFile3 = convertView.findViewById(R.id.item_nameFile3);
            holder.item_mimeFile3 = convertView.findViewById(R.id.item_mimeFile3);
            holder.item_fileFile3 = convertView.findViewById(R.id.item_fileFile3);
            holder.item_pathFile3 = convertView.findViewById(R.id.item_pathFile3);
            holder.item_fileFileSize3 = convertView.findViewById(R.id.item_fileFileSize3);

            //ファイル4
            holder.item_nameFile4 = convertView.findViewById(R.id.item_nameFile4);
            holder.item_mimeFile4 = convertView.findViewById(R.id.item_mimeFile4);
            holder.item_fileFile4 = convertView.findViewById(R.id.item_fileFile4);
            holder.item_pathFile4 = convertView.findViewById(R.id.item_pathFile4);
            holder.item_fileFileSize4 = convertView.findViewById(R.id.item_fileFileSize4);

            //ファイル5
            holder.item_nameFile5 = convertView.findViewById(R.id.item_nameFile5);
            holder.item_mimeFile5 = convertView.findViewById(R.id.item_mimeFile5);
            holder.item_fileFile5 = convertView.findViewById(R.id.item_fileFile5);
            holder.item_pathFile5 = convertView.findViewById(R.id.item_pathFile5);
            holder.item_fileFileSize5 = convertView.findViewById(R.id.item_fileFileSize5);

            //ファイル6
            holder.item_nameFile6 = convertView.findViewById(R.id.item_nameFile6);
            holder.item_mimeFile6 = convertView.findViewById(R.id.item_mimeFile6);
            holder.item_fileFile6 = convertView.findViewById(R.id.item_fileFile6);
            holder.item_pathFile6 = convertView.findViewById(R.id.item_pathFile6);
            holder.item_fileFileSize6 = convertView.findViewById(R.id.item_fileFileSize6);

            //ファイル7
            holder.item_nameFile7 = convertView.findViewById(R.id.item_nameFile7);
            holder.item_mimeFile7 = convertView.findViewById(R.id.item_mimeFile7);
            holder.item_fileFile7 = convertView.findViewById(R.id.item_fileFile7);
            holder.item_pathFile7 = convertView.findViewById(R.id.item_pathFile7);
            holder.item_fileFileSize7 = convertView.findViewById(R.id.item_fileFileSize7);

            //ファイル8
            holder.item_nameFile8 = convertView.findViewById(R.id.item_nameFile8);
            holder.item_mimeFile8 = convertView.findViewById(R.id.item_mimeFile8);
            holder.item_fileFile8 = convertView.findViewById(R.id.item_fileFile8);
            holder.item_pathFile8 = convertView.findViewById(R.id.item_pathFile8);
            holder.item_fileFileSize8 = convertView.findViewById(R.id.item_fileFileSize8);

            //ファイル9
            holder.item_nameFile9 = convertView.findViewById(R.id.item_nameFile9);
            holder.item_mimeFile9 = convertView.findViewById(R.id.item_mimeFile9);
            holder.item_fileFile9 = convertView.findViewById(R.id.item_fileFile9);
            holder.item_pathFile9 = convertView.findViewById(R.id.item_pathFile9);
            holder.item_fileFileSize9 = convertView.findViewById(R.id.item_fileFileSize9);

            //ファイル10
            holder.item_nameFile10 = convertView.findViewById(R.id.item_nameFile10);
            holder.item_mimeFile10 = convertView.findViewById(R.id.item_mimeFile10);
            holder.item_fileFile10 = convertView.findViewById(R.id.item_fileFile10);
            holder.item_pathFile10 = convertView.findViewById(R.id.item_pathFile10);
            holder.item_fileFileSize10 = convertView.findViewById(R.id.item_fileFileSize10);


            // One button per attachment slot, paired by number with the name, MIME, path and size
            // views of the same slot.
            holder.parentFileBtn1  = convertView.findViewById(R.id.parentFileBtn1);
            holder.parentFileBtn2 = convertView.findViewById(R.id.parentFileBtn2);
            holder.parentFileBtn3 = convertView.findViewById(R.id.parentFileBtn3);
            holder.parentFileBtn4 = convertView.findViewById(R.id.parentFileBtn4);
            holder.parentFileBtn5 = convertView.findViewById(R.id.parentFileBtn5);
            holder.parentFileBtn6 = convertView.findViewById(R.id.parentFileBtn6);
            holder.parentFileBtn7 = convertView.findViewById(R.id.parentFileBtn7);
            holder.parentFileBtn8 = convertView.findViewById(R.id.parentFileBtn8);
            holder.parentFileBtn9 = convertView.findViewById(R.id.parentFileBtn9);
            holder.parentFileBtn10 = convertView.findViewById(R.id.parentFileBtn10);

            // convertView に tag として登録
            convertView.setTag(holder);

        } else {
            // convertViewが再利用の場合は tag から holder を取得
            holder = (ViewHolder) convertView.getTag();
        }

        //holderのところにすべて値をセット
        holder.Category.setText(item.getCategory());//カテゴリ(固定)

        // The test reads back the TextView that was just set, so it compares the item's category
        // text; setText with null leaves empty text, which fails this test.
        if(holder.Category.getText().toString().equals("*")){
            holder.No.setText(item.getNo());
            holder.parent_id.setText(item.getParent_id());
            holder.member_id.setText(item.getMember_id());
            holder.title.setText(item.getTitle());

            // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in
            // the body clickable; the mask is set before setText so the new text is scanned when
            // it is assigned.
            holder.body.setAutoLinkMask(Linkify.ALL);//リンク
            holder.body.setLinkTextColor(Color.parseColor("#0000ff"));//リンク色
            holder.body.setText(item.getBody());

            holder.from_name.setText(item.getFrom_name());
            holder.from_section.setText(item.getFrom_section());
            holder.kbn.setText(item.getKbn());
            holder.bord_title.setText(item.getBord_title());

            // The important flag is stored in a TextView and read back below to choose how the
            // title area is shown.
            holder.important.setText(item.getImportant());
            holder.first_datetime.setText(item.getFirst_datetime());
            holder.regist_datetime.setText(item.getRegist_datetime());


            // Picture name, MIME type and path are stored in TextViews so the click listener can
            // read them from the holder at tap time.
            holder.item_namePic.setText(item.getItem_namePic());
            holder.item_mimePic.setText(item.getItem_mimePic());
            holder.item_pathPic.setText(item.getItem_pathPic());
            holder.item_filePicSize.setText(item.getItem_filePicSize());



            //ファイル１
            holder.item_nameFile1.setText(item.getItem_nameFile1());
            holder.item_mimeFile1.setText(item.getItem_mimeFile1());
            holder.item_fileFile1.setText(item.getItem_fileFile1());
            holder.item_pathFile1.setText(item.getItem_pathFile1());
            holder.item_fileFileSize1.setText(item.getItem_fileFileSize1());

            //ファイル２
            holder.item_nameFile2.setText(item.getItem_nameFile2());
            holder.item_mimeFile2.setText(item.getItem_mimeFile2());
            holder.item_fileFile2.setText(item.getItem_fileFile2());
            holder.item_pathFile2.setText(item.getItem_pathFile2());
            holder.item_fileFileSize2.setText(item.getItem_fileFileSize2());

            //ファイル３
            holder.item_nameFile3.setText(item.getItem_nameFile3());
            holder.item_mimeFile3.setText(item.getItem_mimeFile3());
            holder.item_fileFile3.setText(item.getItem_fileFile3());
            holder.item_pathFile3.setText(item.getItem_pathFile3());
            holder.item_fileFileSize3.setText(item.getItem_fileFileSize3());

            //ファイル４
            holder.item_nameFile4.setText(item.getItem_nameFile4());
            holder.item_mimeFile4.setText(item.getItem_mimeFile4());
            holder.item_fileFile4.setText(item.getItem_fileFile4());
            holder.item_pathFile4.setText(item.getItem_pathFile4());
            holder.item_fileFileSize4.setText(item.getItem_fileFileSize4());

            //ファイル５
            holder.item_nameFile5.setText(item.getItem_nameFile5());
            holder.item_mimeFile5.setText(item.getItem_mimeFile5());
            holder.item_fileFile5.setText(item.getItem_fileFile5());
            holder.item_pathFile5.setText(item.getItem_pathFile5());
            holder.item_fileFileSize5.setText(item.getItem_fileFileSize5());

            //ファイル６
            holder.item_nameFile6.setText(item.getItem_nameFile6());
            holder.item_mimeFile6.setText(item.getItem_mimeFile6());
            holder.item_fileFile6.setText(item.getItem_fileFile6());
            holder.item_pathFile6.setText(item.getItem_pathFile6());
            holder.item_fileFileSize6.setText(item.getItem_fileFileSize6());

            //ファイル７
            holder.item_nameFile7.setText(item.getItem_nameFile7());
            holder.item_mimeFile7.setText(item.getItem_mimeFile7());
            holder.item_fileFile7.setText(item.getItem_fileFile7());
            holder.item_pathFile7.setText(item.getItem_pathFile7());
            holder.item_fileFileSize7.setText(item.getItem_fileFileSize7());

            //ファイル８
            holder.item_nameFile8.setText(item.getItem_nameFile8());
            holder.item_mimeFile8.setText(item.getItem_mimeFile8());
            holder.item_fileFile8.setText(item.getItem_fileFile8());
            holder.item_pathFile8.setText(item.getItem_pathFile8());
            holder.item_fileFileSize8.setText(item.getItem_fileFileSize8());

            //ファイル９
            holder.item_nameFile9.setText(item.getItem_nameFile9());
            holder.item_mimeFile9.setText(item.getItem_mimeFile9());
            holder.item_fileFile9.setText(item.getItem_fileFile9());
            holder.item_pathFile9.setText(item.getItem_pathFile9());
            holder.item_fileFileSize9.setText(item.getItem_fileFileSize9());

            //ファイル１０
            holder.item_nameFile10.setText(item.getItem_nameFile10());
            holder.item_mimeFile10.setText(item.getItem_mimeFile10());
            holder.item_fileFile10.setText(item.getItem_fileFile10());
            holder.item_pathFile10.setText(item.getItem_pathFile10());
            holder.item_fileFileSize10.setText(item.getItem_fileFileSize10());

            // Three cases: important "1" shows the title area and the mark; otherwise a non-empty
            // title shows the title area without the mark, and an empty title hides the title
            // area, leaving the mark's visibility as it was.
            if(holder.important.getText().toString().equals("1")){//タイトル
                holder.LinearLayoutTitle.setVisibility(View.VISIBLE);
                holder.important_Mark.setVisibility(View.VISIBLE);
            }else {
                if (holder.title.getText().toString().length() != 0) {
                    holder.LinearLayoutTitle.setVisibility(View.VISIBLE);
                    holder.important_Mark.setVisibility(View.GONE);
                } else {
                    holder.LinearLayoutTitle.setVisibility(View.GONE);

                }
            }
            // The picture block runs only when the picture MIME text is non-empty. An empty MIME
            // hides the image view instead. The tag marks the item the view now shows.
            holder.item_filePicView.setTag(item);
            if(holder.item_mimePic.getText().toString().length() !=0){//画像

                holder.item_filePicView.setVisibility(View.VISIBLE);
                // API 26 and above use the fadein animation and older levels use bbs_fadein; the
                // fade starts before the bitmap arrives from the background thread.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    Animation anmt = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                    holder.item_filePicView.startAnimation(anmt);
                }else{
                    Animation anmt = AnimationUtils.loadAnimation(getContext(), R.anim.bbs_fadein);
                    holder.item_filePicView.startAnimation(anmt);
                }

                // A new thread is started on each bind that has a picture; conversion, resizing
                // and cropping run on it, and only the view update is posted back through handler.
                new Thread(new Runnable() {//変換用スレッド

                    @Override
                    public void run() {
                        // bmpSrc supplies only the dimensions for the size rule below and is
                        // recycled later in the posted block.
                        Bitmap bmpSrc = St_Setting.Bitmapconvert(item.getItem_filePic());
                        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                        Display disp = wm.getDefaultDisplay();
                        // Display width in pixels selects one of two size rules.
                        final float px = disp.getWidth();//機種でのwidth
                        final int portWidth;
                        final int portheight;
                        // Example: a 300x200 source on a 720-wide display keeps 300x200; on a
                        // 1080-wide display it becomes 700x700 (300 + 400, 200 + 500).
                        if(px <=720) {//720以下のサイズ端末
                            portWidth = bmpSrc.getWidth();
                            portheight = bmpSrc.getHeight();
                        }else{//720より大きいサイズ端末　横幅に合わせる
                            portWidth = bmpSrc.getWidth() + 400;
                            portheight = bmpSrc.getHeight() + 500;
                        }

                        // St_Setting.resize receives a fresh conversion of the same picture text,
                        // scaled to the target size computed above.
                        Bitmap bitmap = St_Setting.resize(St_Setting.Bitmapconvert(item.getItem_filePic()), portWidth,portheight);//メイン用
                        Bitmap bitmapRound = St_Setting.getCroppedBitmap(bitmap);//丸済み

                        // The resized bitmap is recycled once getCroppedBitmap has returned; from
                        // here on only bitmapRound is used.
                        if (bitmap != null && !bitmap.isRecycled()) {//ラウンド処理後にリサイクル
                            bitmap.recycle();
                        }
                        // Everything in this block runs on the handler's thread, where the
                        // ImageView may be touched.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmapRound2;

                                // Displays 720 wide or narrower keep the cropped size, and wider
                                // ones halve it; continuing the 1080-wide example, 700x700 becomes
                                // 350x350 through integer division.
                                if(px <=720) {
                                    bitmapRound2 = St_Setting.getScaledBitmap(bitmapRound, bitmapRound.getWidth(), bitmapRound.getHeight());//クリック別用
                                }else{
                                    bitmapRound2 = St_Setting.getScaledBitmap(bitmapRound, bitmapRound.getWidth()/2, bitmapRound.getHeight()/2);//クリック別用
                                }
                                // Cropped and source bitmaps are recycled once the scaled copy
                                // exists; bitmapRound2 is the only bitmap placed on the view.
                                if (bitmapRound != null && !bitmapRound.isRecycled()) {//リサイクル
                                    bitmapRound.recycle();
                                    bmpSrc.recycle();

                                }
                                // A row recycled for another item since the decode began keeps
                                // what that item shows.
                                if (holder.item_filePicView.getTag() != item) {
                                    return;
                                }
                                // Clearing first removes the previous bitmap from the view before
                                // the new one is set.
                                holder.item_filePicView.setImageBitmap(null);//新しく上書き

                                holder.item_filePicView.setImageBitmap(bitmapRound2);

                                // The listener reads path, MIME type and name from the holder when
                                // tapped, not from item, so it opens whatever the row shows at
                                // that moment.
                                holder.item_filePicView.setOnClickListener(new View.OnClickListener() {//画像クリックで別画面に拡大画像の表示
                                    @Override
                                    public void onClick(final View v) {
                                        // The view is disabled on tap and re-enabled 1000 ms later
                                        // by the delayed runnable, so a quick second tap does not
                                        // start the viewer twice.
                                        v.setEnabled(false);
                                        String filePath = holder.item_pathPic.getText().toString();

                                        // API 24 and below open the path directly as an
                                        // ACTION_VIEW Uri; higher levels set the Uri with the
                                        // picture MIME type and wrap it in a chooser titled with
                                        // the picture name.
                                        if (android.os.Build.VERSION.SDK_INT <= 24) {//Nougat(7.0)以下
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));//パスでのファイル開く処理用
                                            con.startActivity(intent);// 新しい画面のアクティビティを起動

                                        } else {//それ以上
                                            Intent intent = new Intent();
                                            intent.setDataAndType(Uri.parse(filePath), holder.item_mimePic.getText().toString());// MIME typeを引数にね
                                            Intent chooser = Intent.createChooser(intent, holder.item_namePic.getText().toString());// チューザーのタイトル
                                            con.startActivity(chooser);
                                        }
                                        //引数はタイムをミリ秒で
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                v.setEnabled(true);
                                            }
                                        }, 1000);
                                    }//</v>
                                });//</set>


                            }//</run>
                        });

                    }//</run>
                }).start();



            }else {//</if>
                // No picture MIME type: the image view is removed from the layout and no
                // background thread is started.
                holder.item_filePicView.setVisibility(View.GONE);
            }

            // Each call reads the slot's views written above, so these calls must stay after that
            // block; the slots are handled independently, so an empty slot does not affect the
            // others.
            setFiles(holder.parentFileBtn1, holder.item_pathFile1, holder.item_mimeFile1, holder.item_nameFile1, holder.item_fileFileSize1);
            setFiles(holder.parentFileBtn2, holder.item_pathFile2, holder.item_mimeFile2, holder.item_nameFile2, holder.item_fileFileSize2);
            setFiles(holder.parentFileBtn3, holder.item_pathFile3, holder.item_mimeFile3, holder.item_nameFile3, holder.item_fileFileSize3);
            setFiles(holder.parentFileBtn4, holder.item_pathFile4, holder.item_mimeFile4, holder.item_nameFile4, holder.item_fileFileSize4);
            setFiles(holder.parentFileBtn5, holder.item_pathFile5, holder.item_mimeFile5, holder.item_nameFile5, holder.item_fileFileSize5);
            setFiles(holder.parentFileBtn6, holder.item_pathFile6, holder.item_mimeFile6, holder.item_nameFile6, holder.item_fileFileSize6);
            setFiles(holder.parentFileBtn7, holder.item_pathFile7, holder.item_mimeFile7, holder.item_nameFile7, holder.item_fileFileSize7);
            setFiles(holder.parentFileBtn8, holder.item_pathFile8, holder.item_mimeFile8, holder.item_nameFile8, holder.item_fileFileSize8);
            setFiles(holder.parentFileBtn9, holder.item_pathFile9, holder.item_mimeFile9, holder.item_nameFile9, holder.item_fileFileSize9);
            setFiles(holder.parentFileBtn10, holder.item_pathFile10, holder.item_mimeFile10, holder.item_nameFile10, holder.item_fileFileSize10);
        }

        // The same view is returned whether freshly inflated or recycled, and it carries its
        // holder in its tag.
        return convertView;
    }

    /**
     * Keeps direct references to one row's views so getView resolves them only once per inflated
     * row; an instance is stored as that row's tag.
     */
    private static class ViewHolder {

        public RelativeLayout RelativeLayout;
        public LinearLayout Backgroundcolor;

        public LinearLayout LinearLayoutTitle;
        public Button parentFileBtn1;
        public Button parentFileBtn2;
        public Button parentFileBtn3;
        public Button parentFileBtn4;
        public Button parentFileBtn5;
        public Button parentFileBtn6;
        public Button parentFileBtn7;
        public Button parentFileBtn8;
        public Button parentFileBtn9;
        public Button parentFileBtn10;

        /**
         * Many of these TextViews act as storage: getView writes item values into them and reads
         * them back for visibility decisions and click handlers.
         */
        public TextView Category;//カテゴリ(固定)
        public TextView No;
        public TextView parent_id;
        public TextView member_id;
        public TextView title;
        public TextView body;
        public TextView from_name;
        public TextView from_section;
        public TextView kbn;
        public TextView bord_title;
        public TextView important_Mark;
        public TextView important;
        public TextView first_datetime;
        public TextView regist_datetime;

        //画像
        public TextView item_namePic;
        public TextView item_mimePic;
        public TextView item_filePic;
        public TextView item_pathPic;
        /**
         * Its tag holds the item currently bound to the row, compared by reference when the
         * background decode finishes.
         */
        public ImageView item_filePicView;
        public TextView item_filePicSize;

        //ファイル1
        public TextView item_nameFile1;
        public TextView item_mimeFile1;
        public TextView item_fileFile1;
        public TextView item_pathFile1;
        public TextView item_fileFileSize1;

        //ファイル2
        public TextView item_nameFile2;
        public TextView item_mimeFile2;
        public TextView item_fileFile2;
        public TextView item_pathFile2;
        public TextView item_fileFileSize2;

        //ファイル3
        public TextView item_nameFile3;
        public TextView item_mimeFile3;
        public TextView item_fileFile3;
        public TextView item_pathFile3;
        public TextView item_fileFileSize3;

        //ファイル4
        public TextView item_nameFile4;
        public TextView item_mimeFile4;
        public TextView item_fileFile4;
        public TextView item_pathFile4;
        public TextView item_fileFileSize4;

        //ファイル5
        public TextView item_nameFile5;
        public TextView item_mimeFile5;
        public TextView item_fileFile5;
        public TextView item_pathFile5;
        public TextView item_fileFileSize5;

        //ファイル6
        public TextView item_nameFile6;
        public TextView item_mimeFile6;
        public TextView item_fileFile6;
        public TextView item_pathFile6;
        public TextView item_fileFileSize6;

        //ファイル7
        public TextView item_nameFile7;
        public TextView item_mimeFile7;
        public TextView item_fileFile7;
        public TextView item_pathFile7;
        public TextView item_fileFileSize7;

        //ファイル8
        public TextView item_nameFile8;
        public TextView item_mimeFile8;
        public TextView item_fileFile8;
        public TextView item_pathFile8;
        public TextView item_fileFileSize8;

        //ファイル9
        public TextView item_nameFile9;
        public TextView item_mimeFile9;
        public TextView item_fileFile9;
        public TextView item_pathFile9;
        public TextView item_fileFileSize9;

        //ファイル10
        public TextView item_nameFile10;
        public TextView item_mimeFile10;
        public TextView item_fileFile10;
        public TextView item_pathFile10;
        public TextView item_fileFileSize10;

    }//</VIEWHolder>

    /**
     * Sets up one attachment button from the TextViews of its slot; every decision comes from
     * their current text, so they must already be bound for this item.
     */
    private void setFiles(final Button FileViewsBtn, final TextView item_pathFileData, final TextView item_mimeFileData, final TextView item_nameFileData, final TextView item_fileFileSizeData){
        // JPEG, GIF and PNG MIME types, and an empty MIME type, hide the button; any other value
        // goes on to the name check. The comparison is exact and case-sensitive, so "image/JPEG"
        // would not match.
        if(item_mimeFileData.getText().toString().equals("image/jpeg") ||item_mimeFileData.getText().toString().equals("image/gif") ||item_mimeFileData.getText().toString().equals("image/png") || item_mimeFileData.getText().toString().equals("")){
            FileViewsBtn.setVisibility(View.GONE);

        }else {
            try{
                // A name is required to show the button; an empty name hides it even when a MIME
                // type is present.
                if (item_nameFileData.getText().toString().length() != 0 ){

                    // The label is the name followed by the size in parentheses; for example, name
                    // report.pdf and size 120KB give "report.pdf(120KB)".
                    FileViewsBtn.setText(item_nameFileData.getText().toString() + "(" + item_fileFileSizeData.getText().toString() + ")");

                    FileViewsBtn.setVisibility(View.VISIBLE);

                    // Each bind sets a new listener that replaces any earlier one on this button;
                    // it captures the slot's TextViews rather than their values, so a tap reads
                    // whatever the row shows at that time.
                    FileViewsBtn.setOnClickListener(new View.OnClickListener() {//ボタンクリックでファイルを開く
                        @Override
                        public void onClick(final View v) {
                            // The button is disabled on tap and re-enabled 1000 ms later, so rapid
                            // taps start one activity.
                            v.setEnabled(false);
                            String filePath = item_pathFileData.getText().toString();


                            if (android.os.Build.VERSION.SDK_INT <= 24) {//Nougat(7.0)以下
                                Intent intent = new Intent(Intent.ACTION_VIEW);//パスでのファイル開く処理用
                                // On API 24 and below, the path is appended to a fixed web viewer
                                // address and opened as text/html instead of being handed to an
                                // app by its own MIME type.
                                intent.setDataAndType(Uri.parse("https://docs.google.com/gview?embedded=true&url="+ filePath), "text/html");

                                con.startActivity(intent);// 新しい画面のアクティビティを起動

                            } else {//それ以上
                                Intent intent = new Intent();
                                // Above API 24, the path is opened with the slot's own MIME type
                                // through a chooser titled with the file name.
                                intent.setDataAndType(Uri.parse(filePath), item_mimeFileData.getText().toString());// MIME typeを引数にね
                                Intent chooser = Intent.createChooser(intent, item_nameFileData.getText().toString());// チューザーのタイトル
                                con.startActivity(chooser);
                            }
                            //引数はタイムをミリ秒で
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                }
                            }, 1000);
                        }//</v>
                    });//</set>

                } else {
                    FileViewsBtn.setVisibility(View.GONE);
                }
            }catch (Exception e){
                // Any exception while setting up the button hides it, so one bad slot does not
                // stop the remaining setFiles calls in getView.
                FileViewsBtn.setVisibility(View.GONE);
            }
        }

    }
}
