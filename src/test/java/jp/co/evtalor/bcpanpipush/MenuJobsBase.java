package jp.co.evtalor.bcpanpipush;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** What the menu, notice and my-page job tests share: the started main menu and waiting for its screens. */
public abstract class MenuJobsBase extends JobTestBase {

    protected ActivityController<MenuView> menuController;

    interface Edit { void apply(JSONObject d) throws Exception; }

    /** Reseeds the stand-in server from data.json changed by edit (for this test only). */
    void seed(Edit edit) throws Exception {
        JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        edit.apply(d);
        Path p = Files.createTempFile("menu-data", ".json");
        Files.write(p, d.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("server.data", p.toString());
        try { server.reset(); } finally { System.clearProperty("server.data"); }
    }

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
