/*
 * Drives the board screens as a member would: opening boards and threads, posting articles and
 * comments, and attaching a photo from the camera or the gallery. The Photos provider and the
 * photos() setup serve one red 90×60 JPEG at PHOTO, both through MediaStore-style rows and as a
 * raw stream. allow, photoPicked and photoTaken consume the intents a screen starts, in the order
 * the screen starts them, and answer for the user. Rows are built through the adapter and polled
 * with until, because lists fill from background requests.
 */
package jp.co.evtalor.bcpanpipush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Boards, their articles, a thread with its comments, and new articles and comments with a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardJobsTest extends JobTestBase {

    /** The photo the camera or the gallery hands back: MediaStore rows served from one JPEG file. */
    public static class Photos extends ContentProvider {
        /**
         * This is set by photos() before each test, and query reads it on every call, so it must
         * be set before any screen touches PHOTO.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return Uri.withAppendedPath(uri, "7"); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            // A null projection is answered with display name, size and data columns.
            if (cols == null) cols = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.DATA};
            Object[] row = new Object[cols.length];
            // Each asked-for column gets the file's length for SIZE, its path for DATA, and its
            // name for anything else. For the 90×60 JPEG, DISPLAY_NAME is therefore "photo.jpg".
            for (int i = 0; i < cols.length; i++)
                row[i] = cols[i].equals(OpenableColumns.SIZE) ? file.length() : cols[i].equals(MediaStore.Images.Media.DATA) ? file.getPath() : file.getName();
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(row);
            return c;
        }
    }

    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");

    @Before
    public void photos() throws Exception {
        Photos.file = new File(con.getCacheDir(), "photo.jpg");
        Bitmap b = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(Photos.file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Photos.class, "media");
        // Opening a stream on PHOTO is served here, separately from the provider's query. The
        // checked IOException is wrapped because the supplier cannot throw it.
        shadowOf(con.getContentResolver()).registerInputStreamSupplier(PHOTO, () -> {
            try {
                return new FileInputStream(Photos.file);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A registered member as the menu leaves it. */
    private void member(String id) {
        registerAs(id);
        // The failure-alert test stores "1" here and then checks that the screen sets it back to
        // "0".
        St_Setting.Savefunc("0", "NewBordPic", con);
    }

    private static int rows(ListView l) {
        ListAdapter a = l == null ? null : l.getAdapter();
        // The paging footer is not counted. A missing list or adapter counts as 0, so until can
        // poll before the screen has set its adapter.
        return a == null ? 0 : a.getCount() - l.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the thread row's picture, decoded from the server's Base64, and gives its width. */
    private static int picture(View row) throws InterruptedException {
        ImageView v = row.findViewById(R.id.item_filePicview);
        // The picture is decoded off the main thread, so this polls until the drawable arrives;
        // the cast expects a BitmapDrawable.
        until(() -> v.getDrawable() != null);
        return ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    /** Another member's article, posted through the app's own request (op 36). */
    private void posted(String member, String board, String title) throws Exception {
        PostMessageTask t = new PostMessageTask(con);
        // Only member, board and title vary from call to call. get() blocks until the request
        // finishes, and a result above 0 means the server accepted the post.
        t.execute(t.API_URL() + "Board/postParentArticle", "36", "k", "Android", "acme", member, board, "0", title, "本文",
                "営業部", "佐藤花子", "0", "", "", "", "image/jpeg", "1", "");
        assertTrue(t.get() > 0);
    }

    private static String toast() {
        // Toasts here carry a custom view, so the text is read from its R.id.message child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static View row(ListView l, int i) {
        // Passing null as convertView builds a fresh row on each call, so it is not the row on
        // screen. The reuse tests pass an existing row instead.
        return l.getAdapter().getView(i, null, l);
    }

    /** Taps row i (the row's own click listener) and opens the screen it starts. */
    private static Activity tap(Activity a, ListView l, int i) throws InterruptedException {
        // The row's own click listener is tested here, not the ListView's item click.
        row(l, i).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    private Activity open(Class<? extends Activity> c, String... extras) {
        Intent in = new Intent(con, c);
        // Extras come in key, value pairs, so an odd count would index past the end.
        for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(c, in).setup().get();
    }

    /** The user allows what the screen asked for. */
    private static void allow(Activity a) {
        // A permission request shows up both as a started-for-result intent and as a started
        // intent. Both entries are taken off so that the next peek sees what the screen starts
        // after permission. The all-zero array means granted for each permission.
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        settle(100);
    }

    /** The gallery the screen started answers with the photo. */
    private static void photoPicked(Activity a) {
        // The chooser is taken off both queues like the permission request. The result's data is
        // PHOTO, which Photos then answers.
        shadowOf(a).getNextStartedActivity();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, req.getAction());
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(PHOTO));
        settle(100);
    }

    /** The camera the screen started writes the photo to its EXTRA_OUTPUT and answers without data. */
    private static void photoTaken(Activity a) {
        shadowOf(a).getNextStartedActivity();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera result carries no data, so the photo only arrives if the screen named PHOTO
        // as EXTRA_OUTPUT and reads it back from there.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.getAction());
        assertEquals(PHOTO, req.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, null);
        settle(100);
    }

    // ---- jobs ----

    @Test
    public void menuBoardShowsTheGeneralBoardOutsideSalesAndTheBoardListOpensItsThreads() throws Exception {
        // Menu row 5 is used as the board entry, through the list's item click rather than the
        // row's own listener.
        member("1001"); // 総務部, not in 営業部
        MenuView menu = Robolectric.buildActivity(MenuView.class).setup().get();
        ListView items = menu.findViewById(R.id.MenuList);
        until(() -> rows(items) > 5);
        items.performItemClick(row(items, 5), 5, items.getAdapter().getItemId(5));
        until(() -> rows(menu.findViewById(R.id.BBSList)) > 0);
        ListView arts = menu.findViewById(R.id.BBSList);
        assertEquals("全社の掲示板", ((TextView) menu.findViewById(R.id.TitleText)).getText().toString());
        // Two articles are expected: the important one at the top and one ordinary one.
        assertEquals(2, rows(arts));
        assertEquals("防災用品の配布について", text(row(arts, 0), R.id.Cust1));
        assertEquals(View.VISIBLE, row(arts, 0).findViewById(R.id.LinearLayout2).getVisibility()); // important

        menu.findViewById(R.id.BBS_LIST_BTN).performClick();
        Activity boards = next(menu);
        ListView bl = boards.findViewById(R.id.bbsList);
        until(() -> rows(bl) == 1);
        assertEquals("全社", text(row(bl, 0), R.id.Title));
        // Prent_cnt shows the article count, which agrees with the two rows the board showed.
        assertEquals("2", text(row(bl, 0), R.id.Prent_cnt));

        Activity board = tap(boards, bl, 0);
        assertTrue(board instanceof BBSParentView);
        ListView al = board.findViewById(R.id.BBSList);
        until(() -> rows(al) == 2);
        assertEquals("全社の掲示板", ((TextView) board.findViewById(R.id.TitleText)).getText().toString());

        // Row 1 is the ordinary article, whose thread holds only the article and no comments.
        Activity thread = tap(board, al, 1);
        assertTrue(thread instanceof BBSCommentList);
        ListView tl = thread.findViewById(R.id.BBSArticleList);
        until(() -> rows(tl) == 1);
        assertEquals("避難経路の確認", text(row(tl, 0), R.id.title));
    }

    @Test
    public void threadShowsArticlePictureAndCommentsAndAPostedCommentWithAGalleryPictureJoinsIt() throws Exception {
        member("1001");
        // Thread 701 holds the article with a picture and one comment, so two rows are expected.
        Activity t = open(BBSCommentList.class, "views", "1", "BBSTitle", "全社", "parent_id", "701", "board_id", "2");
        ListView tl = t.findViewById(R.id.BBSArticleList);
        until(() -> rows(tl) == 2);
        assertEquals("全社の掲示板", ((TextView) t.findViewById(R.id.TitleText)).getText().toString());
        View parent = row(tl, 0);
        assertEquals("各フロアに防災用品を配布しました。", text(parent, R.id.body));
        assertTrue(picture(parent) > 1);
        assertEquals("受け取りました。", text(row(tl, 1), R.id.body));

        // Picture opens a choice where Menu_2 is the gallery (asking for READ_MEDIA_IMAGES) and
        // Menu_1, used in a later test, is the camera.
        t.findViewById(R.id.Picture).performClick();
        t.findViewById(R.id.Menu_2).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, shadowOf(t).getLastRequestedPermission().requestedPermissions);
        allow(t);
        photoPicked(t);
        // The picked photo is previewed in img_from. After a successful send, both the preview and
        // the text field are cleared.
        assertEquals(View.VISIBLE, t.findViewById(R.id.img_from).getVisibility());
        ((EditText) t.findViewById(R.id.commentText)).setText("写真を送ります。");
        t.findViewById(R.id.fb_send).performClick();
        until(() -> rows(tl) == 3);
        View mine = row(tl, 2);
        assertEquals("写真を送ります。", text(mine, R.id.body));
        // This is the name registered for member 1001, so the app attached the sender itself.
        assertEquals("山田太郎", text(mine, R.id.from_name));
        assertTrue(picture(mine) > 1);
        assertEquals("", ((EditText) t.findViewById(R.id.commentText)).getText().toString());
        assertEquals(View.GONE, t.findViewById(R.id.img_from).getVisibility());
    }

    @Test
    public void newArticleWithACameraPhotoAppearsInItsBoardAndOpens() throws Exception {
        member("1001");
        Activity board = open(BBSParentView.class, "views", "1", "BBSViewFlg", "1", "Board_id", "2");
        ListView al = board.findViewById(R.id.BBSList);
        until(() -> rows(al) == 2);
        board.findViewById(R.id.BBS_NEWParrent_BTN).performClick();
        Activity form = next(board);
        // User2 is filled once the form's background load finishes, so a non-empty User2 marks the
        // form as ready.
        until(() -> ((EditText) form.findViewById(R.id.User2)).getText().length() > 0);
        assertEquals("対象：全社", ((TextView) form.findViewById(R.id.GroupSelect)).getText().toString());
        assertEquals("山田太郎", ((EditText) form.findViewById(R.id.MamberName)).getText().toString());
        assertEquals("総務部", ((EditText) form.findViewById(R.id.User2)).getText().toString());

        form.findViewById(R.id.CameraBtn).performClick();
        allow(form);
        photoTaken(form);
        // The label starts with DISPLAY_NAME from Photos.query, which is "photo.jpg".
        assertTrue(((TextView) form.findViewById(R.id.PicSelectBtn)).getText().toString().startsWith("photo.jpg"));
        ((EditText) form.findViewById(R.id.User1)).setText("消火器の点検");
        ((EditText) form.findViewById(R.id.TextView)).setText("来週点検します。");
        // Posting closes the form and starts the board again. The board then has three rows, with
        // the new article first.
        form.findViewById(R.id.PreViewBtn).performClick();
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertTrue(form.isFinishing());
        Activity again = next(form);
        assertTrue(again instanceof BBSParentView);
        ListView nl = again.findViewById(R.id.BBSList);
        until(() -> rows(nl) == 3);
        // An ordinary row's title is read from Cust1_1, while the important row's title is in
        // Cust1, as the first test reads it.
        assertEquals("消火器の点検", text(row(nl, 0), R.id.Cust1_1));

        Activity t = tap(again, nl, 0);
        ListView tl = t.findViewById(R.id.BBSArticleList);
        until(() -> rows(tl) == 1);
        View art = row(tl, 0);
        assertEquals("来週点検します。", text(art, R.id.body));
        assertEquals("総務部", text(art, R.id.from_section));
        assertTrue(picture(art) > 1);
    }

    @Test
    public void aCameraPhotoOnACommentAndAGalleryPhotoOnANewArticleReachTheirThreads() throws Exception {
        member("1001");
        // Thread 702 has no comments, so the article is its only row and the new comment becomes
        // row 1.
        Activity t = open(BBSCommentList.class, "views", "1", "BBSTitle", "全社", "parent_id", "702", "board_id", "2");
        ListView tl = t.findViewById(R.id.BBSArticleList);
        until(() -> rows(tl) == 1);
        t.findViewById(R.id.Picture).performClick();
        t.findViewById(R.id.Menu_1).performClick();
        allow(t);
        photoTaken(t);
        ((EditText) t.findViewById(R.id.commentText)).setText("現場の写真です。");
        t.findViewById(R.id.fb_send).performClick();
        until(() -> rows(tl) == 2);
        assertTrue(picture(row(tl, 1)) > 1);

        // Opening the form directly with the board's extras skips the board screen; GroupTitle and
        // Board_id choose where the article goes.
        Activity form = open(BBSNewParentList.class, "views", "1", "MemberName", "山田太郎", "GroupTitle", "全社", "Board_id", "2");
        until(() -> ((EditText) form.findViewById(R.id.User2)).getText().length() > 0);
        form.findViewById(R.id.PicSelectBtn).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, shadowOf(form).getLastRequestedPermission().requestedPermissions);
        allow(form);
        photoPicked(form);
        ((EditText) form.findViewById(R.id.User1)).setText("掲示物");
        ((EditText) form.findViewById(R.id.TextView)).setText("掲示物の写真です。");
        form.findViewById(R.id.PreViewBtn).performClick();
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        Activity board = next(form);
        ListView al = board.findViewById(R.id.BBSList);
        until(() -> rows(al) == 3);
        Activity art = tap(board, al, 0);
        ListView nl = art.findViewById(R.id.BBSArticleList);
        until(() -> rows(nl) == 1);
        assertTrue(picture(row(nl, 0)) > 1);
    }

    @Test
    public void aRowThatOpenedAnArticleOpensTheArticleItShowsWhenReused() throws Exception {
        member("1001");
        Activity board = open(BBSParentView.class, "views", "1", "BBSViewFlg", "1", "Board_id", "2");
        ListView al = board.findViewById(R.id.BBSList);
        until(() -> rows(al) == 2);
        // Row 1 is clicked and then rebound to position 0. It must come back enabled, so that the
        // reused row takes taps for the article it now shows.
        View r = row(al, 1);
        r.performClick();
        until(() -> shadowOf(board).getNextStartedActivity() != null);
        assertTrue(al.getAdapter().getView(0, r, al).isEnabled());
    }

    @Test
    public void aThreadRowReusedWhileItsPictureDecodesShowsNoneForAPostWithout() throws Exception {
        member("1001");
        Activity t = open(BBSCommentList.class, "views", "1", "BBSTitle", "全社", "parent_id", "701", "board_id", "2");
        ListView tl = t.findViewById(R.id.BBSArticleList);
        until(() -> rows(tl) == 2);
        // Row 0 starts decoding the article's picture. Rebinding the same view to the comment
        // before that finishes must not let the late picture land on it.
        View r = row(tl, 0); // the article, with a picture
        tl.getAdapter().getView(1, r, tl); // reused for the comment, which has none
        pump(2000);
        assertNull(((ImageView) r.findViewById(R.id.item_filePicview)).getDrawable());
    }

    // ---- slow network: the screen keeps answering while a request waits ----

    @Test
    public void boardLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        member("1001");
        Activity board = open(BBSParentView.class, "views", "1", "BBSViewFlg", "1", "Board_id", "2");
        // The slow-network check runs while the request started at open is still pending. The
        // following until checks that the load still completes.
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> rows(board.findViewById(R.id.BBSList)) == 2);
    }

    @Test
    public void boardListLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        member("1001");
        BBSParentList boards = (BBSParentList) open(BBSParentList.class, "views", "1", "BBSViewFlg", "0");
        // The first load must finish before the refresh, so that the refresh's request is the one
        // that runs while the network is slow.
        until(() -> rows(boards.findViewById(R.id.bbsList)) == 1);
        boards.onRefresh(); // the user pulls the list down
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> rows(boards.findViewById(R.id.bbsList)) == 1);
    }

    @Test
    public void threadLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        member("1001");
        BBSCommentList t = (BBSCommentList) open(BBSCommentList.class, "views", "1", "BBSTitle", "全社", "parent_id", "701", "board_id", "2");
        until(() -> rows(t.findViewById(R.id.BBSArticleList)) == 2);
        t.onRefresh(); // the user pulls the thread down
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> rows(t.findViewById(R.id.BBSArticleList)) == 2);
    }

    @Test
    public void aCommentIsPostedWithoutHoldingTheScreenOnASlowNetwork() {
        member("1001");
        Activity t = open(BBSCommentList.class, "views", "1", "BBSTitle", "全社", "parent_id", "702", "board_id", "2");
        ListView tl = t.findViewById(R.id.BBSArticleList);
        until(() -> rows(tl) == 1);
        ((EditText) t.findViewById(R.id.commentText)).setText("了解です。");
        t.findViewById(R.id.fb_send).performClick();
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> rows(tl) == 2);
    }

    @Test
    public void theNewArticleFormLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        member("1001");
        Activity form = open(BBSNewParentList.class, "views", "1", "MemberName", "山田太郎", "GroupTitle", "全社", "Board_id", "2");
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> ((EditText) form.findViewById(R.id.User2)).getText().length() > 0);
    }

    @Test
    public void aNewArticleIsPostedWithoutHoldingTheScreenOnASlowNetwork() {
        member("1001");
        Activity form = open(BBSNewParentList.class, "views", "1", "MemberName", "山田太郎", "GroupTitle", "全社", "Board_id", "2");
        until(() -> ((EditText) form.findViewById(R.id.User2)).getText().length() > 0);
        ((EditText) form.findViewById(R.id.User1)).setText("消火器の点検");
        ((EditText) form.findViewById(R.id.TextView)).setText("来週点検します。");
        form.findViewById(R.id.PreViewBtn).performClick();
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
    }

    // ---- rules and error paths ----

    @Test
    public void aBoardTheMemberCannotSeeShowsTheNotFoundToastAndNoRows() throws Exception {
        // Board 1 belongs to 営業部, so member 1001 of 総務部 gets the not-found toast and an empty
        // list.
        member("1001"); // 総務部: board 1 is 営業部's
        Activity board = open(BBSParentView.class, "views", "1", "BBSViewFlg", "1", "Board_id", "1");
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("掲示板の情報は見つかりませんでした。", toast());
        assertEquals(0, rows(board.findViewById(R.id.BBSList)));
    }

    @Test
    public void updateReloadsTheBoardAndLongBoardsPageInThirtyRowsUntilTheLastPage() throws Exception {
        member("1001");
        Activity board = open(BBSParentView.class, "views", "1", "BBSViewFlg", "1", "Board_id", "2");
        ListView al = board.findViewById(R.id.BBSList);
        until(() -> rows(al) == 2);
        // The 31 new posts plus the 2 earlier articles make 33. The first page holds 30 rows,
        // newest first, so row 0 is お知らせ31, and a footer marks that more pages follow.
        for (int i = 1; i <= 31; i++) posted("1002", "2", "お知らせ" + i);
        board.findViewById(R.id.BBS_update_BTN).performClick();
        until(() -> rows(al) == 30);
        assertEquals("お知らせ31", text(row(al, 0), R.id.Cust1_1));
        assertEquals("0", text(row(al, 0), R.id.Cust7)); // unread
        assertEquals(1, al.getFooterViewsCount());
        // Scrolling to row 29, the last row loaded, asks for the next page. The 3 rows it returns
        // make 33, with お知らせ1 at index 30 and the earlier important article at index 31.
        al.setSelection(29);
        until(() -> rows(al) == 33);
        assertEquals("防災用品の配布について", text(row(al, 31), R.id.Cust1));
        // The page of 3 was shorter than 30, so the footer goes and paging ends.
        al.setSelection(33);
        until(() -> al.getFooterViewsCount() == 0);
        assertEquals(33, rows(al));
        // More posts are added after the last page. Scrolling to the end again must ask for
        // nothing more, so the count stays at 33.
        for (int i = 32; i <= 200; i++) posted("1002", "2", "お知らせ" + i);
        al.setSelection(0);
        settle(100);
        al.setSelection(32);
        pump(2000);
        assertEquals(33, rows(al)); // the last page was reached: no further page is asked for
    }

    @Test
    public void backArrowClosesTheStandaloneBoard() throws Exception {
        member("1001");
        Activity board = open(BBSParentView.class, "views", "1", "BBSViewFlg", "1", "Board_id", "2");
        until(() -> rows(board.findViewById(R.id.BBSList)) == 2);
        board.findViewById(R.id.anpi_leftArrow_btn).performClick();
        assertTrue(board.isFinishing());
    }

    @Test
    public void aThreadThatCannotBeLoadedShowsTheFailureAlertWhoseOkLeaves() throws Exception {
        member("1001");
        // NewBordPic is set to "1" first, so that its reset to "0" after OK can be seen.
        St_Setting.Savefunc("1", "NewBordPic", con);
        // Parent 799 is not a thread the server knows, so the load fails.
        Activity t = open(BBSCommentList.class, "views", "1", "BBSTitle", "全社", "parent_id", "799", "board_id", "2");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "掲示板のデータ取得に失敗しました。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(t.isFinishing());
        assertEquals("0", St_Setting.Loadfunc("NewBordPic", con));
    }

    @Test
    public void aThreadThatCannotBeLoadedStillTakesTitleTapsAndFocusInItsFields() throws Exception {
        member("1001");
        Activity t = open(BBSCommentList.class, "views", "1", "BBSTitle", "全社", "parent_id", "799", "board_id", "2");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With the failure alert already shown, tapping the title and focusing the comment field
        // must not close the screen.
        t.findViewById(R.id.TitleText).performClick();
        settle(100);
        t.findViewById(R.id.commentText).requestFocus();
        pump(300);
        assertFalse(t.isFinishing());
    }

    @Test
    public void aCommentNeedsABodyAndAFailedPostKeepsItWithTheFailureToast() throws Exception {
        member("1001");
        posted("1002", "2", "一時的な記事");
        Activity t = open(BBSCommentList.class, "views", "1", "BBSTitle", "全社", "parent_id", "704", "board_id", "2");
        ListView tl = t.findViewById(R.id.BBSArticleList);
        until(() -> rows(tl) == 1);
        View send = t.findViewById(R.id.fb_send);
        EditText body = t.findViewById(R.id.commentText);
        ((EditText) t.findViewById(R.id.Titleed)).setText("件名だけ");
        assertFalse(send.isEnabled());
        body.setText("了解です。");
        assertTrue(send.isEnabled());
        body.setText("");
        assertFalse(send.isEnabled());

        body.setText("了解です。");
        // Once the server is reset, the article the comment targets no longer exists, so the post
        // fails.
        server.reset(); // the article is gone from the server
        send.performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("記事の投稿に失敗しました。", toast());
        // The body survives the failure so the member can send it again.
        assertEquals("了解です。", body.getText().toString());
    }

    @Test
    public void aNewArticleNeedsTitleAndBodyAndPostsNothingWithout() throws Exception {
        member("1001");
        Activity form = open(BBSNewParentList.class, "views", "1", "MemberName", "山田太郎", "GroupTitle", "全社", "Board_id", "2");
        until(() -> ((EditText) form.findViewById(R.id.User2)).getText().length() > 0);
        // With title and body both empty, the form shows the error dialog plus ErrorText1 and
        // ErrorText_view, while ErrorText2 stays hidden.
        form.findViewById(R.id.PreViewBtn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("入力項目エラー", shadowOf(d).getTitle().toString());
        assertEquals("必須項目を入力してください。", shadowOf(d).getMessage().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ErrorText1).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ErrorText_view).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ErrorText2).getVisibility());
        // Three seconds give any wrongly started request time to finish. The form must still have
        // started no screen and must not be finishing.
        settle(3000);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aMemberWithoutDetailsIsToldTheFormCannotBeUsedAndItCloses() throws Exception {
        member("1001");
        // With the member name "一般", the form raises its "cannot be used" dialog during setup, and
        // its OK closes the form.
        Activity form = open(BBSNewParentList.class, "views", "1", "MemberName", "一般", "GroupTitle", "全社", "Board_id", "2");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("記事作成に必要な情報を取得できませんでした。", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aCancelledCameraAttachesNothingToANewArticle() throws Exception {
        member("1001");
        Activity form = open(BBSNewParentList.class, "views", "1", "MemberName", "山田太郎", "GroupTitle", "全社", "Board_id", "2");
        until(() -> ((EditText) form.findViewById(R.id.User2)).getText().length() > 0);
        // The label is recorded before the camera opens, so that after the cancel it can be
        // checked unchanged.
        String label = ((TextView) form.findViewById(R.id.PicSelectBtn)).getText().toString();
        form.findViewById(R.id.CameraBtn).performClick();
        allow(form);
        shadowOf(form).getNextStartedActivity();
        Intent req = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(req, Activity.RESULT_CANCELED, null);
        settle(100);
        assertEquals(label, ((TextView) form.findViewById(R.id.PicSelectBtn)).getText().toString());
    }

    @Test
    public void theBoardPickedInTheBoardListReceivesTheNewArticle() throws Exception {
        // Member 1002 sees two boards in the picker, 全社 and 営業部.
        member("1002");
        org.robolectric.android.controller.ActivityController<BBSNewParentList> c = Robolectric.buildActivity(BBSNewParentList.class,
                new Intent(con, BBSNewParentList.class).putExtra("views", "1").putExtra("MemberName", "佐藤花子")
                        .putExtra("GroupTitle", "全社").putExtra("Board_id", "2")).setup();
        Activity form = c.get();
        until(() -> ((EditText) form.findViewById(R.id.User2)).getText().length() > 0);
        form.findViewById(R.id.GRBtn).performClick();
        // The form is paused while the picker is in front and resumed after the picker finishes,
        // as it would be on a device, so the pick shows on return.
        c.pause();
        Activity pick = next(form);
        ListView bl = pick.findViewById(R.id.bbsList);
        until(() -> rows(bl) == 2);
        // Row 1 is 営業部. Tapping it closes the picker, and the form's target changes to 対象：営業部.
        row(bl, 1).performClick();
        until(pick::isFinishing);
        c.resume();
        assertEquals("対象：営業部", ((TextView) form.findViewById(R.id.GroupSelect)).getText().toString());
        ((EditText) form.findViewById(R.id.User1)).setText("商談予定");
        ((EditText) form.findViewById(R.id.TextView)).setText("来週の商談予定です。");
        form.findViewById(R.id.PreViewBtn).performClick();
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        Activity board = next(form);
        ListView al = board.findViewById(R.id.BBSList);
        // The new article goes to 営業部's board, which then shows two rows with the new one first.
        until(() -> rows(al) == 2);
        assertEquals("営業部の掲示板", ((TextView) board.findViewById(R.id.TitleText)).getText().toString());
        assertEquals("商談予定", text(row(al, 0), R.id.Cust1_1));
    }
}
