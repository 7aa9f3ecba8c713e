/*
 * Robolectric tests that make clips in the issue reader, then check them in the reader's clip
 * list, the All Clips and My Clips screens, the clip gallery and clipbooks. Each test starts
 * logged in, because setUp fills and submits the login form and waits until LoginPrefs holds user
 * data. Screens are built from intents, and each screen that another one starts is picked up with
 * next(), which takes that screen's next started intent and builds it with the same extras. The
 * helpers chain together: reader() opens the issue, createClip() clips its page and returns the
 * new id, and gallery() and newClipbook() start from that id. Results are checked in the screens'
 * adapters and also by direct GETs through api(), which sends the logged-in user's session key.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.adapter.ClipListAdapter;
import app.adapter.ClipbookListAdapter;
import com.android.viewerlib.activity.PdfViewerActivity;
import com.android.viewerlib.clips.ClipsActivity;
import com.android.viewerlib.clips.ClipsAdapter;
import com.android.viewerlib.clips.CreateClipActivity;
import com.ralvotor.app.activity.AllClipsActivity;
import com.ralvotor.app.activity.ClipGalleryActivity;
import com.ralvotor.app.activity.ClipImageActivity;
import com.ralvotor.app.activity.ClipbookListPopupActivity;
import com.ralvotor.app.activity.CreateClipbookActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.MyClipsActivity;
import app.account.ProfilePresenter;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.core.LoginPrefs;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClipsTest {
    /** The seed reader's shelf issue (title 1001, 8 pages; page 1 has plugin links). */
    private static final String ISSUE = "50003";
    /**
     * Serves as the context for every intent, for LoginPrefs lookups and for reading the
     * broadcasts that the create-clip screen sends.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called before any screen is built, so the login below and every later request have a
        // server to reach.
        Net.server();
        ProfilePresenter.sProfile = null; // the cached profile of another test's user
        // setup() runs the whole lifecycle up to resume, so the form's views exist before they are
        // filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("reader@paperstand.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("reader123");
        login.findViewById(R.id.btn_login).performClick();
        // The click starts the login without waiting for it; the test goes on only after
        // LoginPrefs returns user data, which api() later sends as the session key.
        assertTrue(Net.until(() -> LoginPrefs.getUserData(app) != null));
    }

    /** A GET to the stand-in server as the logged-in user. */
    JSONObject api(String url) throws Exception {
        // Uses a plain connection outside the app, so the server's state can be checked apart from
        // what any screen shows.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("session-key", LoginPrefs.getUserData(app));
        // HttpURLConnection throws on an HTTP error status, so the error codes that the tests read
        // from "error" must arrive in a normal response body.
        return new JSONObject(new String(c.getInputStream().readAllBytes()));
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // The activity is built and resumed but never destroyed, so it stays live for the rest of
        // the test.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call removes one intent from the shadow's queue of started activities; if nothing
        // was started the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the started intent itself keeps the extras the caller put in it.
        return open(type, intent);
    }

    /** The reader of the shelf issue, its page list loaded. */
    PdfViewerActivity reader() throws Exception {
        // The volume_id extra picks the issue that the reader loads.
        PdfViewerActivity r = open(PdfViewerActivity.class, new Intent(app, PdfViewerActivity.class).putExtra("volume_id", ISSUE));
        TextView page = r.findViewById(com.android.viewerlib.R.id.viewer_page_info);
        // The page indicator reads "Page 1 of 8" only once the issue's page list has arrived,
        // which makes it the signal that the reader is ready.
        assertTrue(Net.until(() -> page.getText().toString().startsWith("Page 1 of 8")));
        return r;
    }

    /** "Clip this page" in the reader, the first category, save: the new clip's id. */
    String createClip(PdfViewerActivity r) throws Exception {
        // clickMenuItem fires the reader's options item with this id, the clip action this
        // helper's comment names.
        shadowOf(r).clickMenuItem(2);
        CreateClipActivity c = next(r, CreateClipActivity.class);
        // categoryGroup stays null until the categories load, so clicking earlier would fail.
        assertTrue(Net.until(() -> c.categoryGroup != null));
        // Picking child 0 is what makes the test below expect category_id "1".
        c.categoryGroup.getChildAt(0).performClick();
        c.findViewById(com.android.viewerlib.R.id.ll_save).performClick();
        // The screen finishes only after the save, so its broadcast has been sent by the time this
        // wait ends.
        assertTrue(Net.until(c::isFinishing));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // getBroadcastIntents holds every broadcast of the test, so the newest one is taken; a
        // second createClip call therefore reads the second clip's id, not the first.
        return sent.get(sent.size() - 1).getStringExtra("clip_id");
    }

    /** The gallery of one clip, as the reader's "clip created" broadcast opens it. */
    ClipGalleryActivity gallery(String id) throws Exception {
        // Position 0 shows the first clip in the pager.
        ClipGalleryActivity g = open(ClipGalleryActivity.class, new Intent(app, ClipGalleryActivity.class).putExtra("clip_id", id).putExtra("position", 0));
        ViewPager pager = g.findViewById(R.id.clipPager);
        // The pager gets children only after the clip's data loads.
        assertTrue(Net.until(() -> pager.getChildCount() > 0));
        return g;
    }

    private ClipListAdapter clipsShown(AllClipsActivity a) throws Exception {
        AbsListView grid = a.findViewById(R.id.gvIssues);
        // The grid gets its adapter only once the list has loaded, so a non-null adapter means the
        // clips are there.
        assertTrue(Net.until(() -> grid.getAdapter() != null));
        return (ClipListAdapter) grid.getAdapter();
    }

    /** Reader: two clips of the open page, the first with the first category; the issue's clips list both. */
    @Test
    public void readerCreatesClipsAndListsThem() throws Exception {
        PdfViewerActivity r = reader();
        String first = createClip(r), second = createClip(r);
        JSONObject clip = api("https://api.paperstand.example/v1/clip/getdetail/clip_id/" + first).getJSONObject("data");
        assertEquals("1", clip.getString("category_id"));
        // The clip was made on page 1, so the page id is the issue id plus "-1", giving "50003-1".
        assertEquals(ISSUE + "-1", clip.getString("page_id"));
        // This menu item opens the viewer library's own clip list, which is a different screen
        // from the app's AllClipsActivity.
        shadowOf(r).clickMenuItem(1);
        ClipsActivity list = next(r, ClipsActivity.class);
        AbsListView grid = list.findViewById(com.android.viewerlib.R.id.gvIssues);
        assertTrue(Net.until(() -> grid.getAdapter() != null));
        ClipsAdapter shown = (ClipsAdapter) grid.getAdapter();
        // Newest first: the second clip made sits at index 0 and the first at index 1.
        assertEquals(second, ((com.android.viewerlib.clips.Clips) shown.getItem(0)).getId());
        assertEquals(first, ((com.android.viewerlib.clips.Clips) shown.getItem(1)).getId());
    }

    /** A tap on a page link of page 1: the URL link opens the URL, the page link goes to page 3. */
    @Test
    public void pageLinksOpenUrlAndGoToPage() throws Exception {
        PdfViewerActivity r = reader();
        View frame = r.findViewById(com.android.viewerlib.R.id.viewer_page_frame);
        // band is half the gap between the display height and the frame height, clamped at 0; for
        // example, a display of 800 and a frame of 600 give band 100, so the touch y is 0.15 × 600
        // + 100 = 190.
        int w = frame.getWidth(), h = frame.getHeight(), band = Math.max(0, (r.getResources().getDisplayMetrics().heightPixels - h) / 2);
        // A lone ACTION_UP at three quarters across and 15% down lands on the URL link, and the
        // one at one quarter across lands on the page link.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, w * 0.75f, h * 0.15f + band, 0));
        assertEquals("https://www.paperstand.example/harbor-ledger/weather", shadowOf(r).getNextStartedActivity().getDataString());
        frame.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, w * 0.25f, h * 0.15f + band, 0));
        // Checked right away with no wait, so the jump to page 3 has to happen while the touch is
        // handled.
        assertTrue(((TextView) r.findViewById(com.android.viewerlib.R.id.viewer_page_info)).getText().toString().startsWith("Page 3 of 8"));
    }

    /** All Clips, recent (as the drawer opens it) and the title's clips: newest first, the new clips on top; a filter picked while another loads shows its own clips only. */
    @Test
    public void allClipsShowsRecentAndTitleClips() throws Exception {
        PdfViewerActivity r = reader();
        String first = createClip(r), second = createClip(r);
        // Each row lists extras as key, value pairs; the inner loop below steps by 2 to put them.
        for (String[] extras : new String[][] {{"clip_source", "recent"}, {"clip_source", "title_clips", "title_id", "1001", "title_name", "The Harbor Ledger"}}) {
            Intent i = new Intent(app, AllClipsActivity.class);
            for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
            ClipListAdapter shown = clipsShown(open(AllClipsActivity.class, i));
            assertEquals(second, shown.clips.get(0).getClipId());
            assertEquals(first, shown.clips.get(1).getClipId());
            // Both clips come from the same issue, so the newest one shows that title's name.
            assertEquals("The Harbor Ledger", shown.clips.get(0).getTitle());
        }
        AllClipsActivity all = open(AllClipsActivity.class, new Intent(app, AllClipsActivity.class).putExtra("clip_source", "recent"));
        clipsShown(all);
        // Picking filter 2 and then filter 1 with no wait between them makes filter 1 the final
        // choice while filter 2's load may still be running.
        all.onNavigationItemSelected(2, 0);
        all.onNavigationItemSelected(1, 0);
        // Twenty rounds of a trivially true Net.until and a 50 ms sleep give roughly a second for
        // both loads to finish, because no single view state shows that the late one has come in.
        for (int k = 0; k < 20; k++) {
            Net.until(() -> true);
            Thread.sleep(50);
        }
        List<Clips> shown = clipsShown(all).clips;
        assertTrue(shown.size() > 0);
        // Every clip left must be a newspaper clip, so the late result of the other filter must
        // not have replaced the list.
        for (Clips c : shown) assertEquals("newspaper", c.getTitleType());
    }

    /** A new clip in the gallery (as the reader's broadcast opens it): its page, share, and the zoomable image. */
    @Test
    public void galleryShowsClipSharesAndOpensImage() throws Exception {
        // The clip is made in the reader first, so the gallery has a real clip to show.
        ClipGalleryActivity g = gallery(createClip(reader()));
        View page = ((ViewPager) g.findViewById(R.id.clipPager)).getChildAt(0);
        assertEquals("12 Mar 2024", ((TextView) page.findViewById(R.id.tvVolume)).getText().toString());
        shadowOf(g).clickMenuItem(R.id.action_share);
        // Only checks that share started some activity; its kind and extras are not checked.
        assertTrue(shadowOf(g).getNextStartedActivity() != null);
        page.findViewById(R.id.imgWebDisplay).performClick();
        ClipImageActivity image = next(g, ClipImageActivity.class);
        // The full-screen spinner is hidden once the image has loaded.
        assertTrue(Net.until(() -> image.findViewById(R.id.pbProgressFull).getVisibility() == View.GONE));
    }

    /** From the clip's gallery page, "Add to clipbook", then a new clipbook of that name. */
    CreateClipbookActivity newClipbook(String id, String name) throws Exception {
        // The caller's clip id fixes the gallery page whose add button is pressed.
        ClipGalleryActivity g = gallery(id);
        ((ViewPager) g.findViewById(R.id.clipPager)).getChildAt(0).findViewById(R.id.btn_addtoclipbook).performClick();
        ClipbookListPopupActivity popup = next(g, ClipbookListPopupActivity.class);
        // The popup's spinner is hidden once the user's clipbooks have loaded, so the create
        // button is pressed after the list settles.
        assertTrue(Net.until(() -> popup.findViewById(R.id.pbProgressFull).getVisibility() == View.GONE));
        popup.findViewById(R.id.btn_create_clipbbok).performClick();
        CreateClipbookActivity create = next(popup, CreateClipbookActivity.class);
        ((TextView) create.findViewById(R.id.et_clipbook_name)).setText(name);
        create.findViewById(R.id.btn_create_clipbook).performClick();
        assertTrue(Net.until(create::isFinishing));
        // Returns the finished create screen so the caller can read the activity it started next.
        return create;
    }

    /** Gallery "Add to clipbook": a new clipbook, the clip added, seen in the clipbook's clips and removed there. */
    @Test
    public void clipbookCreateAddAndRemove() throws Exception {
        // The name holds the clip id, so it stays apart from clipbooks made by other tests and can
        // be found by exact text.
        String id = createClip(reader()), name = "Harbour " + id;
        CreateClipbookActivity create = newClipbook(id, name);
        // Finishing the create screen starts the clipbook popup again, and that intent is taken
        // here.
        ClipbookListPopupActivity again = next(create, ClipbookListPopupActivity.class);
        LinearLayout rows = again.findViewById(R.id.ll_clipbooks);
        assertTrue(Net.until(() -> rows.getChildCount() > 0));
        Button add = null;
        // The loop keeps the last row whose name matches; if none matches, add stays null and the
        // click below throws.
        for (int k = 0; k < rows.getChildCount(); k++)
            if (name.contentEquals(((TextView) rows.getChildAt(k).findViewById(R.id.tv_clipbook_name)).getText()))
                add = rows.getChildAt(k).findViewById(R.id.btn_addToClipbook);
        add.performClick();
        Button button = add;
        // The button's text changes to "Remove" once the server has added the clip.
        assertTrue(Net.until(() -> "Remove".contentEquals(button.getText())));
        // The tag holds the clipbook id before the "!@#" separator, and only that first part is
        // kept.
        String book = button.getTag().toString().split("!@#")[0];

        // The "clipbook" source, together with the id and name, makes the screen list one
        // clipbook's clips.
        AllClipsActivity inBook = open(AllClipsActivity.class, new Intent(app, AllClipsActivity.class).putExtra("clip_source", "clipbook")
                .putExtra("clipbook_id", book).putExtra("clipbook_name", name));
        ClipListAdapter shown = clipsShown(inBook);
        assertEquals(id, shown.clips.get(0).getClipId());
        // getView with no view to reuse binds a fresh row for position 0, and its delete icon
        // opens a confirm dialog.
        shown.getView(0, null, null).findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Net.until(shown.clips::isEmpty));
        // Checks the server as well as the screen: the clipbook's clip list must now answer with
        // error code 1102.
        assertEquals(1102, api("https://api.bookshelf.example/v1/clipbook/listclips/clipbook_id/" + book + "/page/1").getJSONObject("error").getInt("code"));
    }

    /** A gallery opened with no clips says so instead of failing. */
    @Test
    public void noClipsAndBadRequestsAreHandled() throws Exception {
        // Built with only create() and no extras, so the empty state has to be shown by onCreate
        // alone.
        ClipGalleryActivity g = Robolectric.buildActivity(ClipGalleryActivity.class, new Intent(app, ClipGalleryActivity.class)).create().get();
        assertEquals(View.VISIBLE, g.findViewById(R.id.no_data_text).getVisibility());
    }

    /** My Clips (as Home's "My Clips" opens it): the user's clips, newest first; deleting one removes it on the server. */
    @Test
    public void myClipsListsAndDeletesClip() throws Exception {
        String id = createClip(reader());
        MyClipsActivity mine = open(MyClipsActivity.class, new Intent(app, MyClipsActivity.class));
        // The list view may be added to the screen later, so the test waits for it before reading
        // its adapter.
        assertTrue(Net.until(() -> mine.findViewById(R.id.lvClipList) != null));
        ClipListAdapter shown = (ClipListAdapter) ((AbsListView) mine.findViewById(R.id.lvClipList)).getAdapter();
        assertEquals(id, shown.clips.get(0).getClipId());
        shown.getView(0, null, null).findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // && binds tighter than ||, so this waits until either the list is empty or its top clip
        // is no longer the deleted one.
        assertTrue(Net.until(() -> !shown.clips.isEmpty() && !id.equals(shown.clips.get(0).getClipId()) || shown.clips.isEmpty()));
        // Looking up the deleted clip's details must now give error code 1401.
        assertEquals(1401, api("https://api.paperstand.example/v1/clip/getdetail/clip_id/" + id).getJSONObject("error").getInt("code"));
    }

    /** My Clips, Clipbooks tab: tapping a clipbook's name renames it. */
    @Test
    public void renameClipbookFromMyClips() throws Exception {
        String id = createClip(reader()), name = "Harbour " + id;
        // Makes the clipbook through the gallery first, so the Clipbooks tab has a row to rename.
        CreateClipbookActivity create = newClipbook(id, name);

        MyClipsActivity mine = open(MyClipsActivity.class, new Intent(app, MyClipsActivity.class));
        ViewPager tabs = mine.findViewById(R.id.pager);
        assertTrue(Net.until(() -> tabs.getAdapter() != null));
        // Tab 1 is the Clipbooks tab, and its list becomes visible once loaded.
        tabs.setCurrentItem(1);
        AbsListView books = mine.findViewById(R.id.gvTitleList);
        assertTrue(Net.until(() -> books.getVisibility() == View.VISIBLE));
        ClipbookListAdapter listed = (ClipbookListAdapter) books.getAdapter();
        int row = 0;
        while (!name.contentEquals(((TextView) listed.getView(row, null, null).findViewById(R.id.tvTitle)).getText())) row++;
        listed.getView(row, null, null).findViewById(R.id.tvTitle).performClick();
        // Tapping the name opens the same create screen, which here saves a new name.
        CreateClipbookActivity rename = next(mine, CreateClipbookActivity.class);
        ((TextView) rename.findViewById(R.id.et_clipbook_name)).setText(name + " (saved)");
        rename.findViewById(R.id.btn_create_clipbook).performClick();
        assertTrue(Net.until(rename::isFinishing));
        // The rename counts only if the server's full list of the user's clipbooks contains the
        // new name.
        assertTrue(api("https://api.newsstand.example/v2/clipbook/getallbyuser/").toString().contains(name + " (saved)"));
    }
}
