/*
 * Checks search under Robolectric: suggestions in Home's search box, result matching, paging,
 * sorting, the facet filter and the empty message. search starts SearchResultsActivity with an
 * ACTION_SEARCH query, and tests wait on its public results list and its static isLoading flag.
 * The SearchableFromManifest shadow, installed for every test by @Config, lets the SearchView find
 * its searchable configuration. openFilter and applyResult carry one filter round trip: the first
 * starts SearchFilterActivity from the intent the results screen asked for, and the second hands
 * that screen's result intent back. ViewGroupHelper gives a screen a real size so its lists create
 * rows.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.SearchFilterActivity;
import com.ralvotor.app.activity.SearchResultsActivity;
import com.ralvotor.app.activity.VolumeActivity;
import com.ralvotor.app.core.OfferDetails;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.SearchableFromManifest.class)
public class SearchTest {
    /** The host's SearchManager answers no searchable info; the system reads it from the manifest's meta-data, as here. */
    @Implements(SearchManager.class)
    public static class SearchableFromManifest {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            XmlPullParser xml = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA)
                    .loadXmlMetaData(app.getPackageManager(), "android.app.searchable");
            Method m = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, XmlPullParser.class, ComponentName.class);
            m.setAccessible(true);
            return (SearchableInfo) m.invoke(null, app, xml, name);
        }
    }

    @Before
    public void setUp() throws Exception {
        Net.server();
        // isLoading is static, so it is cleared before each test to keep a value left from earlier
        // from holding back the waits on it.
        SearchResultsActivity.isLoading = false;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SearchResultsActivity search(String query) {
        // An explicit class plus the QUERY extra stands in for the search the system would start;
        // setup runs the activity's lifecycle, which begins the query.
        Intent i = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchResultsActivity.class);
        return Robolectric.buildActivity(SearchResultsActivity.class, i.putExtra(SearchManager.QUERY, query)).setup().get();
    }

    private static List<String> names(SearchResultsActivity s) {
        List<String> out = new ArrayList<>();
        // Each result becomes "termsUrl|category|termsText", so a test can check a prefix or a
        // "|magazine|" part with plain string methods.
        for (OfferDetails o : s.results) out.add(o.getTermsUrl() + "|" + o.getCategory() + "|" + o.getTermsText());
        return out;
    }

    /** Typing in Home's search box shows server suggestions; picking one starts the search for it. */
    /** A search started while another screen's search still loads shows its own results. */
    @Test
    public void searchStartedWhileAnotherLoadsShowsItsResults() throws Exception {
        SearchResultsActivity first = search("English");
        SearchResultsActivity second = search("Harbor");
        // The first screen is finished after the second has started, so the second must still
        // receive results while the first one's load ends.
        first.finish();
        assertTrue(Net.until(() -> second.results.size() > 0));
    }

    @Test
    public void suggestionPickedFromHomeSearchBoxStartsItsSearch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar bar = home.findViewById(R.id.toolbar);
        // The menu is waited on because the search item may not exist right after setup.
        assertTrue(Net.until(() -> bar.getMenu().findItem(R.id.action_search) != null));
        bar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView box = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // false sets the text without submitting it, so only suggestions are requested.
        box.setQuery("harb", false);
        assertTrue(Net.until(() -> box.getSuggestionsAdapter().getCount() >= 2));
        Cursor c = box.getSuggestionsAdapter().getCursor();
        List<String> shown = new ArrayList<>();
        // Column 1 of the suggestion cursor holds the text each row shows.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) shown.add(c.getString(1));
        assertTrue(shown.toString(), shown.contains("The Harbor Ledger") && shown.contains("Harbor Lane Media"));
        AutoCompleteTextView text = box.findViewById(androidx.appcompat.R.id.search_src_text);
        // The item click listener of the box's text field is invoked at the suggestion's position,
        // as a tap would do; that starts the search.
        text.getOnItemClickListener().onItemClick(null, null, shown.indexOf("The Harbor Ledger"), 0);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_SEARCH, started.getAction());
        assertEquals(SearchResultsActivity.class.getName(), started.getComponent().getClassName());
        // The query sent is the picked suggestion's full text, not the typed "harb".
        assertEquals("The Harbor Ledger", started.getStringExtra(SearchManager.QUERY));
    }

    /** Results hold only matches, related searches show, a tap opens the title or the issue. */
    @Test
    public void resultsMatchTheQueryAndOpenTheirPage() throws Exception {
        SearchResultsActivity s = search("The Harbor Ledger");
        ListView list = s.findViewById(R.id.lv_titleList);
        // Exactly four results match this query.
        assertTrue(Net.until(() -> list.getAdapter().getCount() == 4));
        for (String n : names(s)) assertTrue(n, n.startsWith("The Harbor Ledger|newspaper|"));
        // Related searches count as shown once rl_related has more than one child.
        assertTrue(Net.until(() -> ((android.view.ViewGroup) s.findViewById(R.id.rl_related)).getChildCount() > 1));
        // Row 0 is a title and row 1 an issue, so the same tap opens different screens.
        list.getAdapter().getView(0, null, list).findViewById(R.id.GridItem).performClick();
        Intent title = nextStarted();
        assertEquals(PublicationActivity.class.getName(), title.getComponent().getClassName());
        // A title row passes its OfferDetails, whose termsText is "title".
        assertEquals("title", ((OfferDetails) title.getSerializableExtra("publication")).getTermsText());
        list.getAdapter().getView(1, null, list).findViewById(R.id.GridItem).performClick();
        Intent issue = nextStarted();
        assertEquals(VolumeActivity.class.getName(), issue.getComponent().getClassName());
        assertNotNull(issue.getStringExtra("volume_id"));
    }

    /** Sorting reloads page 1 in the chosen order; scrolling near the end loads page 2. */
    @Test
    public void sortThenScrollLoadsTheNextPage() throws Exception {
        SearchResultsActivity s = search("English");
        ListView list = s.findViewById(R.id.lv_titleList);
        // The first page holds 20 results, and the wait also requires loading to have ended.
        assertTrue(Net.until(() -> !SearchResultsActivity.isLoading && s.results.size() == 20));
        s.findViewById(R.id.ll_sort).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_price_h2l).performClick();
        // Picking a sort reloads page 1, so the count goes back to 20 in the new order.
        assertTrue(Net.until(() -> !SearchResultsActivity.isLoading && s.results.size() == 20));
        assertEquals("Journal of Applied Botany", s.results.get(0).getTermsUrl());
        // The sort label shows the chosen order on a second line.
        assertEquals("SORT BY \nPrice - High to Low", ((TextView) s.findViewById(R.id.tv_sort)).getText().toString());
        // Laying out before and after setSelection(15) makes the list build rows and report the
        // scroll to its listener, which loads page 2 near the end.
        ViewGroupHelper.layout(s);
        list.setSelection(15);
        ViewGroupHelper.layout(s);
        assertTrue(Net.until(() -> s.results.size() > 20));
    }

    /** A facet picked on the filter screen narrows the results; clearing it widens them again. */
    @Test
    public void facetNarrowsAndClearWidens() throws Exception {
        SearchResultsActivity s = search("English");
        assertTrue(Net.until(() -> !SearchResultsActivity.isLoading && s.results.size() == 20));
        SearchFilterActivity filter = openFilter(s);
        ListView values = filter.findViewById(R.id.content_list_view);
        int magazines = -1;
        for (int i = 0; i < values.getAdapter().getCount(); i++)
            if (((TextView) values.getChildAt(i).findViewById(R.id.tv_item)).getText().toString().startsWith("Magazines ("))
                magazines = i;
        assertTrue("no Magazines facet", magazines >= 0);
        // Ticking the Magazines box and applying ends the filter screen with a result.
        values.getChildAt(magazines).findViewById(R.id.cbox).performClick();
        filter.findViewById(R.id.ll_applychanges).performClick();
        applyResult(s, filter);
        // The magazine facet narrows the 20 first-page results to 8, all in category magazine.
        assertTrue(Net.until(() -> !SearchResultsActivity.isLoading && s.results.size() == 8));
        for (String n : names(s)) assertTrue(n, n.contains("|magazine|"));

        filter = openFilter(s);
        filter.findViewById(R.id.ll_clear).performClick();
        // A final copy of filter is needed because the lambda cannot capture the reassigned
        // variable.
        SearchFilterActivity f = filter;
        assertTrue(Net.until(() -> ((ListView) f.findViewById(R.id.content_list_view)).getChildCount() > 0));
        CheckBox first = ((ListView) filter.findViewById(R.id.content_list_view)).getChildAt(0).findViewById(R.id.cbox);
        // After clear, the first value must be unticked.
        assertTrue(!first.isChecked());
        filter.findViewById(R.id.ll_applychanges).performClick();
        applyResult(s, filter);
        // Applying with nothing ticked brings back the full first page of 20.
        assertTrue(Net.until(() -> !SearchResultsActivity.isLoading && s.results.size() == 20));
    }

    private static SearchFilterActivity openFilter(SearchResultsActivity s) throws Exception {
        s.findViewById(R.id.ll_filter).performClick();
        // The results screen opens the filter with startActivityForResult, so its intent is taken
        // from the shadow's record of that call.
        Intent i = shadowOf(s).getNextStartedActivityForResult().intent;
        SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, i).setup().get();
        ListView values = filter.findViewById(R.id.content_list_view);
        // The filter list only builds rows during layout, so the screen is given a size before
        // waiting for rows.
        ViewGroupHelper.layout(filter);
        assertTrue(Net.until(() -> values.getChildCount() > 0));
        return filter;
    }

    private static void applyResult(SearchResultsActivity s, SearchFilterActivity filter) {
        // Apply must have finished the filter screen before its result is read.
        assertTrue(filter.isFinishing());
        // The request intent names SearchFilterActivity so the shadow can match it to the recorded
        // call and pass its request code, with RESULT_OK and the filter's result intent, to the
        // results screen.
        shadowOf(s).receiveResult(new Intent(s, SearchFilterActivity.class), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    /** A search that matches nothing says so. */
    @Test
    public void noMatchShowsEmptyMessage() throws Exception {
        SearchResultsActivity s = search("zzqx");
        TextView empty = s.findViewById(R.id.no_data_text);
        // The message appears only after the empty reply arrives.
        assertTrue(Net.until(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("No result found", empty.getText().toString());
    }

    /** Lays a screen's views out at a phone's size, as a device does before the user scrolls or taps rows. */
    static final class ViewGroupHelper {
        static void layout(Activity a) {
            View root = a.getWindow().getDecorView();
            // Both sides are measured EXACTLY at 1080 by 1920 pixels, then laid out over the same
            // bounds, so lists have room for rows and can report scrolls.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
    }
}
