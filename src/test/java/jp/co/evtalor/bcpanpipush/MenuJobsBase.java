package jp.co.evtalor.bcpanpipush;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the menu, notice and my-page job tests share: the started main menu and waiting for its screens. */
public abstract class MenuJobsBase extends JobTestBase {

    protected ActivityController<MenuView> menuController;

    static Fragment current(MenuView a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.containers);
    }

    /** The loaded menu list of the Home tab, or null while it loads. */
    static ListView menu(MenuView a) {
        Fragment f = current(a);
        if (!(f instanceof Menu_Fragment) || f.getView() == null) return null;
        ListView l = f.getView().findViewById(R.id.MenuList);
        return l.getAdapter() != null && l.getAdapter().getCount() == 14 ? l : null;
    }

    /** What Splash_Activity leaves for a registered member, then MenuView as Splash starts it. */
    MenuView startMenu() {
        registerAs("1001");
        St_Setting.Savefunc("0", "Hitory_Flg", con);
        Intent in = new Intent(con, MenuView.class).putExtra("views", "0").putExtra("topflg", "0");
        menuController = Robolectric.buildActivity(MenuView.class, in).setup();
        MenuView a = menuController.get();
        until(() -> menu(a) != null);
        return a;
    }

    static View row(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    static boolean shown(View row) {
        return row.findViewById(R.id.LinearLayout3).getVisibility() == View.VISIBLE;
    }

}
