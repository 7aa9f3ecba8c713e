/*
 * Robolectric tests that drive the reader's screens in turn: the shelf and its archive, a title's
 * issues, the PDF and EPUB readers, Last Reads, Settings, a title page and the download list.
 * setUp logs the seeded reader in before each test. Each step that waits for loaded data is
 * asserted through Net.until. The helpers split the work: open builds a resumed activity, next
 * follows the activity a screen started, tab returns a shelf tab's list once rows show, and menu
 * fires one item of a row's toolbar menu.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.adapter.AttachedPagerAdapter;
import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.activity.PdfViewerActivity;
import com.android.viewerlib.epubviewer.EpubViewerActivity;
import com.ralvotor.app.activity.LastReadActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.SettingsActivity;
import com.ralvotor.app.activity.ShelfActivity;
import com.ralvotor.app.activity.ShelfTitleIssuesActivity;
import com.ralvotor.app.core.LoginPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    /** Log in as the seeded reader (media permission granted); frames run as the clock moves (Net.server). */
    @Before
    public void setUp() throws Exception {
        // Called first, before any activity is built, as StartTest's setUp also does.
        Net.server();
        // Granted before any screen is created, so screens that check READ_MEDIA_IMAGES find it
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("reader@paperstand.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("reader123");
        // The click only starts the login; setUp does not check which screen follows, only the
        // stored user data.
        login.findViewById(R.id.btn_login).performClick();
        // No test body runs unless LoginPrefs holds user data; otherwise setUp fails here.
        assertTrue(Net.until(() -> LoginPrefs.getUserData(RuntimeEnvironment.getApplication()) != null));
    }

    /**
     * With a null intent, a plain one naming cls is built; a given intent keeps its extras for the
     * activity to read while it is set up.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
    }

    /**
     * getNextStartedActivity takes the oldest intent that from started and not yet taken, so a
     * second call moves on to the next one; with none started, i is null and the call fails.
     * Reusing that intent passes its extras on.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    /** The list on a tab of the shelf (or archive) screen, once shown (tapped first when tap is true). */
    private static RecyclerView tab(Activity screen, int position, boolean tap) throws Exception {
        ViewPager pager = screen.findViewById(R.id.pager);
        // Waits for the pager's adapter and at least one page view before touching tabs or
        // fragments.
        assertTrue(Net.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0));
        // Child 0 of the tabs view holds the tab views, indexed by position. Archive callers pass
        // false and read tab 0, which shows without a tap.
        if (tap) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        AttachedPagerAdapter pages = (AttachedPagerAdapter) pager.getAdapter();
        // The page's fragment and its view exist only once the pager has built that page, so both
        // are waited for.
        assertTrue(Net.until(() -> pages.getFragment(position) != null && pages.getFragment(position).getView() != null));
        RecyclerView list = pages.getFragment(position).getView().findViewById(R.id.my_recycler_view);
        // Waits for both adapter items and laid-out rows, so callers can use getChildAt(0) at
        // once.
        assertTrue(Net.until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        return list;
    }

    /**
     * performIdentifierAction runs the item's handler as if it were chosen, without opening the
     * toolbar's overflow.
     */
    private static void menu(View row, int toolbar, int item) {
        ((Toolbar) row.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** My Shelf: a type's tab loads its first page of titles when tapped, and the next when its end shows. */
    @Test
    public void shelfTabLoadsTitlesAndPagesOn() throws Exception {
        // The tab at position 1 is the list the test calls newspapers; position 3 is comics.
        RecyclerView newspapers = tab(open(ShelfActivity.class, null), 1, true);
        // Scrolling to the last item shows the list's end, which should load the next page.
        newspapers.scrollToPosition(newspapers.getAdapter().getItemCount() - 1);
        // An exact count of 4 means the next page was added once.
        assertTrue(Net.until(() -> newspapers.getAdapter().getItemCount() == 4));
        // The list's context is cast back to the shelf activity, so the same screen moves on to
        // tab 3.
        RecyclerView comics = tab((Activity) newspapers.getContext(), 3, true);
        assertEquals("Captain Comet", ((TextView) comics.getChildAt(0).findViewById(R.id.tvTitleName)).getText().toString());
    }

    /** Archive a title from the shelf (a second archive before its reply is ignored), find it alone in the archive's tab, restore it. */
    @Test
    public void archivedTitleIsInArchiveAndRestores() throws Exception {
        ShelfActivity shelf = open(ShelfActivity.class, null);
        RecyclerView titles = tab(shelf, 1, true);
        View row = titles.getChildAt(0);
        // The name is read before archiving, for comparison with the archive's row.
        String name = ((TextView) row.findViewById(R.id.tvTitleName)).getText().toString();
        menu(row, R.id.toolbarShelfOptions, R.id.shelf_archive_title);
        // A second row is archived before the first reply; the single row in the archive tab below
        // shows it was ignored.
        menu(titles.getChildAt(1), R.id.toolbarShelfOptions, R.id.shelf_archive_title); // before the first reply: ignored
        assertTrue(Net.until(() -> "Successfully archived".equals(ShadowToast.getTextOfLatestToast())));
        // clickMenuItem chooses the shelf's options-menu action; next then checks that the archive
        // screen was started.
        shadowOf(shelf).clickMenuItem(R.id.action_archive);
        Activity archive = next(shelf, com.ralvotor.app.activity.ShelfArchiveActivity.class);
        RecyclerView archived = tab(archive, 0, false);
        assertEquals(1, archived.getChildCount());
        assertEquals(name, ((TextView) archived.getChildAt(0).findViewById(R.id.tvTitleName)).getText().toString());
        // In the archive the same menu item restores the title.
        menu(archived.getChildAt(0), R.id.toolbarShelfOptions, R.id.shelf_archive_title);
        assertTrue(Net.until(() -> "Successfully restored".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** As a shelf row's title link sends it. */
    private static Intent titleIssues(String titleId, String name, boolean archived) {
        // The extras built here are the ones a shelf row's title link sends: title_type is fixed
        // to newspaper, and is_archived picks the read issues.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShelfTitleIssuesActivity.class);
        return i.putExtra("title_id", titleId).putExtra("title_name", name).putExtra("is_archived", archived).putExtra("title_type", "newspaper");
    }

    /** A title's issues: unread ones paged 40 at a time, the filter kept on later pages; the read ones apart. */
    @Test
    public void titleIssuesFilterReadAndPageOn() throws Exception {
        // Volume 150045 is opened first so it counts as read before either issue list loads.
        Intent read = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class).putExtra("volume_id", "150045");
        PdfViewerActivity reader = open(PdfViewerActivity.class, read);
        assertTrue(Net.until(() -> text(reader, R.id.viewer_page_info).startsWith("Page 1 of 4")));
        GridView unread = open(ShelfTitleIssuesActivity.class, titleIssues("15001", "The Valley Courier", false)).findViewById(R.id.gvIssues);
        // The first page of unread issues holds exactly 40.
        assertTrue(Net.until(() -> unread.getAdapter() != null && unread.getAdapter().getCount() == 40));
        // Selecting index 39, the last loaded issue, shows the grid's end, and 44 = 40 + 4 unread
        // issues from the next page.
        unread.setSelection(39);
        assertTrue(Net.until(() -> unread.getAdapter().getCount() == 44));
        // With is_archived true, the same title is expected to list a single issue.
        GridView readOnes = open(ShelfTitleIssuesActivity.class, titleIssues("15001", "The Valley Courier", true)).findViewById(R.id.gvIssues);
        assertTrue(Net.until(() -> readOnes.getAdapter() != null && readOnes.getAdapter().getCount() == 1));
    }

    /** Read an issue from the shelf: the reader shows issue and page, turns the page; Last Reads lists it, delete removes it. */
    @Test
    public void readIssueThenDeleteItFromLastReads() throws Exception {
        ShelfActivity shelf = open(ShelfActivity.class, null);
        ((ViewGroup) tab(shelf, 1, true).getChildAt(0).findViewById(R.id.llThumbsContainer)).getChildAt(0).findViewById(R.id.cv).performClick();
        PdfViewerActivity reader = next(shelf, PdfViewerActivity.class);
        assertTrue(Net.until(() -> text(reader, R.id.viewer_page_info).equals("Page 1 of 6")));
        assertEquals("Sahyadri Varta - 12 Mar 2024", text(reader, R.id.viewer_title));
        // No wait follows the click: the page info is expected to change at once.
        reader.findViewById(R.id.viewer_next).performClick();
        assertEquals("Page 2 of 6", text(reader, R.id.viewer_page_info));
        // Last Reads is opened directly, not from the shelf.
        LastReadActivity lastReads = open(LastReadActivity.class, null);
        GridView grid = lastReads.findViewById(R.id.gvIssues);
        assertTrue(Net.until(() -> grid.getChildCount() > 0));
        int before = grid.getAdapter().getCount();
        assertEquals("Sahyadri Varta", ((TextView) grid.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        menu(grid.getChildAt(0), R.id.toolbar, R.id.lastread_delete);
        // The check reads ViewerSettings' stored list right after the delete, not the grid.
        assertEquals(before - 1, ViewerSettings.getInstance().getLastReads(lastReads).size());
        // The test expects the removed issue to be volume 50006.
        assertFalse(ViewerSettings.getInstance().getLastReads(lastReads).stream().anyMatch(v -> v.getVolumeId().equals("50006")));
    }

    /** After Settings deletes the offline data, Last Reads shows no downloads for an issue read before, also on a row reused from one that has them. */
    @Test
    public void lastReadsShowEachIssuesDownloads() throws Exception {
        // Issue 50006 is read, then storage is cleared, then 50004 is read, so only 50004 can
        // still have pages stored.
        for (String issue : new String[] {"50006", "50004"}) {
            PdfViewerActivity reader = open(PdfViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class).putExtra("volume_id", issue));
            assertTrue(Net.until(() -> text(reader, R.id.viewer_page_info).startsWith("Page 1 of")));
            // Only after the first issue is storage cleared.
            if (!issue.equals("50006")) continue;
            SettingsActivity settings = open(SettingsActivity.class, null);
            settings.findViewById(R.id.btn_clearstorage).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Net.until(() -> "Storage cleared.".equals(ShadowToast.getTextOfLatestToast())));
        }
        GridView grid = open(LastReadActivity.class, null).findViewById(R.id.gvIssues);
        assertTrue(Net.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2));
        // A fresh row for position 0 is expected to show the downloaded-pages bar.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pb_downloadedPages).getVisibility());
        // Passing that row as the reused view for position 1 checks that the adapter hides the bar
        // again instead of leaving it from position 0.
        assertEquals(View.GONE, grid.getAdapter().getView(1, row, grid).findViewById(R.id.pb_downloadedPages).getVisibility());
    }

    /** An issue the user doesn't own opens, however it is started, with its preview pages only. */
    @Test
    public void unownedIssueOpensOnlyItsPreview() throws Exception {
        // Volume 50010 is opened straight by volume_id rather than from the shelf, yet only its 2
        // preview pages are expected.
        Intent full = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class).putExtra("volume_id", "50010");
        PdfViewerActivity reader = open(PdfViewerActivity.class, full);
        assertTrue(Net.until(() -> text(reader, R.id.viewer_page_info).startsWith("Page 1 of 2")));
        reader.findViewById(R.id.viewer_next).performClick();
        // After one turn, page 2 is the last, so the next button is disabled.
        assertFalse(reader.findViewById(R.id.viewer_next).isEnabled());
    }

    /** A title's menu: a free title unsubscribes and subscribes again; a paid one whose subscription ended offers renewal. */
    @Test
    public void titleMenuSubscribesFreeAndRenewsPaid() throws Exception {
        ShelfActivity shelf = open(ShelfActivity.class, null);
        tab(shelf, 1, true);
        RecyclerView comics = tab(shelf, 3, true);
        // Exactly 2 rows are expected in this tab: row 0 a paid title, row 1 a free one.
        assertTrue(Net.until(() -> comics.getChildCount() == 2));
        // The item reading Unsubscribe shows the free title is subscribed now.
        Toolbar free = comics.getChildAt(1).findViewById(R.id.toolbarShelfOptions);
        assertEquals("Unsubscribe", free.getMenu().findItem(R.id.shelf_subscribe_title).getTitle().toString());
        free.getMenu().performIdentifierAction(R.id.shelf_subscribe_title, 0);
        assertTrue(Net.until(() -> "Successfully unsubscribed".equals(ShadowToast.getTextOfLatestToast())));
        // The same item is fired again, so its action must have flipped to subscribe.
        free.getMenu().performIdentifierAction(R.id.shelf_subscribe_title, 0);
        assertTrue(Net.until(() -> "Successfully subscribed".equals(ShadowToast.getTextOfLatestToast())));
        // For the paid title whose subscription ended, the item starts a screen instead of showing
        // a toast; the extras of that intent are checked.
        menu(comics.getChildAt(0), R.id.toolbarShelfOptions, R.id.shelf_subscribe_title);
        Intent renew = shadowOf(shelf).getNextStartedActivity();
        assertEquals("1010", renew.getStringExtra("publication_id"));
        assertEquals("Renew Subscription", renew.getStringExtra("subscription_type"));
    }

    /** A title not on the shelf: its page offers Preview, and the reader opens its preview pages only. */
    @Test
    public void titlePagePreviewOpensPreviewPages() throws Exception {
        // Title 1009 is not on the reader's shelf, so its page is expected to offer Preview.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PublicationActivity.class).putExtra("publication_id", "1009");
        PublicationActivity title = open(PublicationActivity.class, i);
        assertTrue(Net.until(() -> title.findViewById(R.id.btn_pdf).getVisibility() == View.VISIBLE));
        assertEquals("Preview", text(title, R.id.btn_pdf));
        title.findViewById(R.id.btn_pdf).performClick();
        // Its preview opens in the EPUB reader, not the PDF one.
        EpubViewerActivity reader = next(title, EpubViewerActivity.class);
        // The pattern accepts an optional space before (preview).
        assertTrue(Net.until(() -> text(reader, R.id.viewer_page_info).matches("Page 1 of 2 ?\\(preview\\)")));
    }

    /** Download an issue from a title's issues; the downloads list shows it downloaded. */
    @Test
    public void downloadedIssueIsInDownloads() throws Exception {
        GridView issues = open(ShelfTitleIssuesActivity.class, titleIssues("1003", "Dilli Samachar", false)).findViewById(R.id.gvIssues);
        assertTrue(Net.until(() -> issues.getChildCount() > 0));
        // The item queues the first issue for download.
        menu(issues.getChildAt(0), R.id.toolbar, R.id.shelf_download_vol);
        // Starting the download service is expected to open DownloadServiceActivity from the
        // issues screen, which next checks.
        ViewerSettings.getInstance().startDownloadService(issues.getContext());
        Activity downloads = next((Activity) issues.getContext(), com.android.viewerlib.serviceManager.DownloadServiceActivity.class);
        ListView list = downloads.findViewById(com.android.viewerlib.R.id.viewer_downloads_list);
        // Each list item's text is compared in full with the downloaded line until one matches.
        assertTrue(Net.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i).toString().equals("Dilli Samachar - 12 Mar 2024\nDownloaded: all 6 pages")) return true;
            return false;
        }));
    }
}
