/*
 * A registration screen with five chained section spinners and one affiliation spinner, all filled
 * with fixed lists whose first entry is "-". Only the top level starts enabled.
 * SpinnerSelectedListener enables or disables lower levels from the chosen position, and re-runs
 * itself for the next level so a change cascades downward. The affiliation spinner gets no
 * listener and has no effect on the others.
 */
package jp.co.evtalor.bcpanpipush;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ユーザー登録画面
 */
public class UserRegistActivity extends AppCompatActivity {



    /**
     * Position 0 in each list is the "-" entry, which the listener treats as no choice. Spinners
     * report their first selection once they are laid out, so the listener also runs at start with
     * position 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist);

        Spinner spinner = (Spinner)findViewById(R.id.rootSectionSpinner);
        List<String> list = new ArrayList<>();
        list.add("-");
        list.add("役員");
        list.add("営業本部");
        list.add("開発本部");

        setSpinner(spinner, list);
        spinner.setOnItemSelectedListener(new UserRegistActivity.SpinnerSelectedListener());
        spinner.setEnabled(true);

        spinner = (Spinner)findViewById(R.id.secondSectionSpinner);
        list = new ArrayList<>();
        list.add("-");
        list.add("システム開発部");
        list.add("UXデザイン開発部");

        setSpinner(spinner, list);
        spinner.setOnItemSelectedListener(new UserRegistActivity.SpinnerSelectedListener());
        // Levels two to five start disabled; only the listener turns them on.
        spinner.setEnabled(false);

        spinner = (Spinner)findViewById(R.id.thredSectionSpinner);
        list = new ArrayList<>();
        list.add("-");
        list.add("システム保守");
        list.add("品質保証");

        setSpinner(spinner, list);
        spinner.setOnItemSelectedListener(new UserRegistActivity.SpinnerSelectedListener());
        spinner.setEnabled(false);

        spinner = (Spinner)findViewById(R.id.fourthSectionSpinner);
        list = new ArrayList<>();
        list.add("-");
        list.add("４階層");
        list.add("４階層２");

        setSpinner(spinner, list);
        spinner.setOnItemSelectedListener(new UserRegistActivity.SpinnerSelectedListener());
        spinner.setEnabled(false);

        spinner = (Spinner)findViewById(R.id.fifthSectionSpinner);
        list = new ArrayList<>();
        list.add("-");
        list.add("５階層");
        list.add("５階層２");

        setSpinner(spinner, list);
        spinner.setOnItemSelectedListener(new UserRegistActivity.SpinnerSelectedListener());
        spinner.setEnabled(false);

        spinner = (Spinner)findViewById(R.id.affiliationSpinner);
        list = new ArrayList<>();
        list.add("-");
        list.add("正社員");
        list.add("パート");
        list.add("アルバイト");

        // The affiliation spinner has no listener, so its choice changes no other spinner.
        setSpinner(spinner, list);

    }

    /**
     * スピナーセットメソッド
     * @param targetSpinner スピナーを指定する
     * @param itemList スピナーのリスト項目を指定する
     */
    private void setSpinner(Spinner targetSpinner, List itemList){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(adapter);
    }

    /**
     * スピナーの選択時のリスナークラス
     */
    public class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

        @SuppressLint("ResourceType")
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            Spinner spinner = (Spinner)parent;

            Spinner sp1 = (Spinner)findViewById(R.id.rootSectionSpinner);
            Spinner sp2 = (Spinner)findViewById(R.id.secondSectionSpinner);
            Spinner sp3 = (Spinner)findViewById(R.id.thredSectionSpinner);
            Spinner sp4 = (Spinner)findViewById(R.id.fourthSectionSpinner);
            Spinner sp5 = (Spinner)findViewById(R.id.fifthSectionSpinner);

            // Choosing "-" disables every level below; choosing an item enables only the next
            // level, and the levels below it again as far as their kept choices reach. Selections
            // below are kept, not reset. Example: root set to 役員 enables the second level only;
            // root back to "-" disables levels two to five.
            switch (spinner.getId()){
                case R.id.rootSectionSpinner :
                    //最初の選択に戻ったら、それ以下のスピナーは使用不可に
                    Log.d("debug", "view = " + view);
                    Log.d("debug", "position = " + position);
                    Log.d("debug", "id = " + id);
                    if(position == 0){
                        sp2.setEnabled(false);
                        sp3.setEnabled(false);
                        sp4.setEnabled(false);
                        sp5.setEnabled(false);
                    }else{
                        sp2.setEnabled(true);
                        // Re-applies the second level's rule with its kept choice, so the levels
                        // below follow it.
                        onItemSelected(sp2, sp2.getSelectedView(), sp2.getSelectedItemPosition(), sp2.getSelectedItemId());
                    }
                    break;
                case R.id.secondSectionSpinner :
                    Log.d("debug", "second view = " + view);
                    Log.d("debug", "second position = " + position);
                    Log.d("debug", "second id = " + id);
                    if(position == 0){
                        sp3.setEnabled(false);
                        sp4.setEnabled(false);
                        sp5.setEnabled(false);
                    }else{
                        sp3.setEnabled(true);
                        onItemSelected(sp3, sp3.getSelectedView(), sp3.getSelectedItemPosition(), sp3.getSelectedItemId());
                    }
                    break;
                case R.id.thredSectionSpinner :
                    Log.d("debug", "thred view = " + view);
                    Log.d("debug", "thred position = " + position);
                    Log.d("debug", "thred id = " + id);
                    if(position == 0){
                        sp4.setEnabled(false);
                        sp5.setEnabled(false);
                    }else{
                        sp4.setEnabled(true);
                        onItemSelected(sp4, sp4.getSelectedView(), sp4.getSelectedItemPosition(), sp4.getSelectedItemId());
                    }
                    break;
                case R.id.fourthSectionSpinner :
                    Log.d("debug", "fourth view = " + view);
                    Log.d("debug", "fourth position = " + position);
                    Log.d("debug", "fourth id = " + id);
                    // The fourth level is the last one with a case; the fifth has none, so the
                    // cascade stops here.
                    if(position == 0){
                        sp5.setEnabled(false);
                    }else{
                        sp5.setEnabled(true);
                    }
                    break;

            }
            Log.d("debug", "***********************************************************************");
        }

        /**
         * Only logs; the enabled state of every spinner stays as it was.
         */
        @Override
        public void onNothingSelected(AdapterView parent) {
            Log.d("debug", "onNothingSelected");
        }
    }
}
