/*
 * Robolectric tests of the NewsLens flow, run on a tall screen so that every result section lays
 * out at once. A JPEG is shared to the app with ACTION_SEND, and Upload is tapped. The intent that
 * ViewerActivity then starts is popped by next() and used by results() to build
 * SearchResultsActivity by hand. section() and texts() read the rows that are laid out. Each test
 * relies on setUp having run Net.server() and cleared the database singleton first.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.ralvotor.newslens.database.RWNewsLensDatabase;
import com.ralvotor.newslens.models.NewsLensData;
import com.ralvotor.newslens.ui.ViewerActivity;
import com.ralvotor.newslens.ui.recentsearches.RecentSearchesActivity;
import com.ralvotor.newslens.ui.searchresults.SearchResultsActivity;
import com.ralvotor.newslens.ui.storydetails.NewsLensStoryDetailsActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.StubServer;

/** NewsLens: a photo shared to the app is searched for entities and related stories. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class NewslensTest {
    /**
     * The application context used to build intents and to reach the package manager, the content
     * resolver and the app's file directories.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server and content providers must be up before any activity is built, since setup()
        // runs onCreate and may start a search at once.
        Net.server();
        // Each test is a fresh process: its own NewsLens database (the singleton outlives the app here).
        java.lang.reflect.Field db = RWNewsLensDatabase.class.getDeclaredField("INSTANCE");
        // getDeclaredField also finds non-public fields, and setAccessible lets the write through;
        // the null first argument to set targets the static field.
        db.setAccessible(true);
        db.set(null, null);
    }

    /** A shared photo is uploaded: its entities are chips and related stories show in sections. */
    @Test
    public void sharedPhotoShowsEntitiesAndStories() throws Exception {
        // upload() shares the photo and taps Upload, next() waits for the intent ViewerActivity
        // starts, and results() opens the results and waits for 3 section rows.
        SearchResultsActivity s = results(next(upload("mumbai_rain.jpg")), 3);
        assertEquals(List.of("Mumbai", "Monsoon"), texts(s.findViewById(R.id.entitiesRecyclerView), R.id.entityName));
        // The adapter's count is used rather than getChildCount, so items scrolled out of view in
        // the horizontal list still count.
        assertEquals(4, section(s, "Related Articles").getAdapter().getItemCount());
        assertEquals("City braces for heavy rain as monsoon arrives", texts(section(s, "Related Articles"), R.id.title).get(0));
    }

    @Test
    public void photoWithNothingKnownShowsNoInformation() throws Exception {
        ViewerActivity v = upload("beach_sunset.jpg");
        TextView status = v.findViewById(R.id.statusMessageTextView);
        // getText returns a CharSequence, so contentEquals compares the text, where equals on a
        // String could fail.
        assertTrue(Net.until(() -> "No information found in image".contentEquals(status.getText())));
        // getNextStartedActivity returns null when nothing was started, so no results screen
        // opened.
        assertNull(shadowOf(v).getNextStartedActivity());
    }

    @Test
    public void imageUrlIsSearched() throws Exception {
        // A URL extra replaces a shared stream, so nothing is uploaded and no Upload tap is
        // needed.
        Intent i = new Intent(app, ViewerActivity.class).putExtra("image_url", "https://api.newsapp.example/images/newslens/elephant-herd.png");
        NewsLensData d = next(Robolectric.buildActivity(ViewerActivity.class, i).setup().get()).getParcelableExtra("news_lens_data");
        assertEquals("Elephant", d.getEntities().get(0).getName());
    }

    /** Dropping the Monsoon chip and refreshing leaves the Mumbai stories only (no videos). */
    @Test
    public void droppingAnEntityNarrowsTheStories() throws Exception {
        SearchResultsActivity s = results(next(upload("mumbai_rain.jpg")), 3);
        RecyclerView chips = s.findViewById(R.id.entitiesRecyclerView);
        // Position 1 is the second chip, which the first test shows is Monsoon.
        chips.getLayoutManager().findViewByPosition(1).findViewById(R.id.entityName).performClick();
        s.findViewById(R.id.refreshEntitiesData).performClick();
        RecyclerView list = s.findViewById(R.id.newsLensResultsRecyclerView);
        // section() is null while the list reloads, so that check comes before the item count; the
        // count expected drops from 4 to 3.
        assertTrue(Net.until(() -> list.getChildCount() == 2 && section(s, "Related Articles") != null && section(s, "Related Articles").getAdapter().getItemCount() == 3));
    }

    @Test
    public void storyShowsTextAndVideoAndPhotoStoryItsGallery() throws Exception {
        SearchResultsActivity s = results(next(upload("cricket_rain.jpg")), 3);
        // Robolectric only records started activities, so each screen is built from the intent
        // next() pops.
        section(s, "Related Articles").getChildAt(0).findViewById(R.id.clickableOverlay).performClick();
        Activity story = Robolectric.buildActivity(NewsLensStoryDetailsActivity.class, next(s)).setup().get();
        assertEquals("Rain stops play in the second test", ((TextView) story.findViewById(R.id.heading)).getText().toString());
        assertTrue(((TextView) story.findViewById(R.id.desc)).getText().toString().contains("twelve overs"));
        assertEquals(View.VISIBLE, story.findViewById(R.id.video).getVisibility());
        story.findViewById(R.id.shareDefault).performClick();
        // The share click starts a chooser, whose EXTRA_INTENT holds the actual send intent; its
        // text is the heading, a newline, then the story link.
        Intent shared = next(story).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Rain stops play in the second test\nhttps://www.newsapp.example/story/19003", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The results activity is still alive, so its photo section can be clicked after the story
        // screen.
        section(s, "Related Photos").getChildAt(0).findViewById(R.id.clickableOverlay).performClick();
        Activity gallery = Robolectric.buildActivity(NewsLensStoryDetailsActivity.class, next(s)).setup().get();
        // The gallery fills its caption asynchronously, so the view is awaited before it is read.
        assertTrue(Net.until(() -> gallery.findViewById(R.id.captionTextView) != null));
        assertEquals("Waves at the sea wall", ((TextView) gallery.findViewById(R.id.captionTextView)).getText().toString());
    }

    /** Recent searches is an entry of its own; its newest row is the last search and reopens its results. */
    @Test
    public void recentSearchReopensItsResults() throws Exception {
        // Only the saved search matters here; the intent is popped and dropped.
        next(upload("elephant_tusker.jpg"));
        // The host's ImageDecoder (SDK 35, legacy graphics) can't decode a file's descriptor as a
        // device does: the thumbnail's saved copy goes, and the row shows without it.
        for (File d : app.getExternalMediaDirs()) new File(d, "rwnewslens/elephant_tusker.jpg").delete();
        new File(app.getFilesDir(), "elephant_tusker.jpg").delete();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        // Each activity in this package that answers the launcher intent is listed, to prove
        // Recent searches is its own entry.
        for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(launch, 0)) entries.add(ri.activityInfo.name);
        assertTrue(entries.contains(RecentSearchesActivity.class.getName()));
        // setClassName turns the same launcher intent into an explicit one for the activity being
        // built.
        Activity recents = Robolectric.buildActivity(RecentSearchesActivity.class, launch.setClassName(app, RecentSearchesActivity.class.getName())).setup().get();
        RecyclerView rows = recents.findViewById(R.id.recentSearchesRV);
        assertTrue(Net.until(() -> rows.getChildCount() > 0));
        assertEquals(List.of("Elephant"), texts(rows.getChildAt(0).findViewById(R.id.entitiesRecyclerView), R.id.entityName));
        rows.getChildAt(0).performClick();
        // An Elephant-only search yields one section row, so results waits for 1.
        SearchResultsActivity s = results(next(recents), 1);
        assertEquals("New corridor keeps elephants off the highway", texts(section(s, "Related Articles"), R.id.title).get(0));
    }

    /** With the server unreachable, the three story searches fail and one row says so (network is up), also in place of a search's results. */
    @Test
    public void failedSearchShowsAnErrorRow() throws Exception {
        SearchResultsActivity searched = results(next(upload("mumbai_rain.jpg")), 3);
        // Stopping the server makes the refresh and the later search fail at the connection.
        StubServer.stop();
        searched.findViewById(R.id.refreshEntitiesData).performClick();
        RecyclerView refreshed = searched.findViewById(R.id.newsLensResultsRecyclerView);
        assertTrue(Net.until(() -> refreshed.getChildCount() == 1 && refreshed.getChildAt(0).findViewById(R.id.errorTextView) != null));
        String json = "{\"entities\":[{\"name\":\"Cricket\",\"type\":\"SPORT\"}]}";
        // The screen is given both the raw JSON and the parsed data, as ViewerActivity's intent
        // would carry them.
        Intent i = new Intent(app, SearchResultsActivity.class).putExtra("json", json)
                .putExtra("news_lens_data", new Gson().fromJson(json, NewsLensData.class));
        RecyclerView list = Robolectric.buildActivity(SearchResultsActivity.class, i).setup().get().findViewById(R.id.newsLensResultsRecyclerView);
        assertTrue(Net.until(() -> list.getChildCount() == 1));
        // With no stories, the single row's error text is the no_items_found string.
        assertEquals(app.getString(R.string.no_items_found), texts(list, R.id.errorTextView).get(0));
    }

    /** A gallery app shares its photo name (a content Uri it serves) and Upload is tapped on the screen that opens. */
    private ViewerActivity upload(String name) throws Exception {
        Uri uri = Uri.parse("content://gallery.example/images/" + name);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 80x60 blank bitmap compressed at quality 90 gives real JPEG bytes to serve.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier makes a fresh stream on each open, so every read of the Uri starts at the
        // first byte.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        // The manifest decides which activity takes an image/jpeg share; the test opens that one,
        // not a hard-coded class.
        ResolveInfo ri = app.getPackageManager().resolveActivity(send, 0);
        ViewerActivity v = Robolectric.buildActivity(ViewerActivity.class, send.setClassName(app, ri.activityInfo.name)).setup().get();
        v.findViewById(R.id.uploadFile).performClick();
        return v;
    }

    private static Intent next(Activity a) throws Exception {
        // peek waits without consuming, so the intent is still there for the get below; it fails
        // after Net.until's 15 s.
        assertTrue(Net.until(() -> shadowOf(a).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent, so a later next() on the same activity sees
        // the one after it.
        return shadowOf(a).getNextStartedActivity();
    }

    private static SearchResultsActivity results(Intent i, int sections) throws Exception {
        SearchResultsActivity s = Robolectric.buildActivity(SearchResultsActivity.class, i).setup().get();
        RecyclerView list = s.findViewById(R.id.newsLensResultsRecyclerView);
        // Waiting for Related Articles too guards against rows counted before their labels bind.
        assertTrue(Net.until(() -> list.getChildCount() == sections && section(s, "Related Articles") != null));
        return s;
    }

    private static RecyclerView section(SearchResultsActivity s, String label) {
        RecyclerView list = s.findViewById(R.id.newsLensResultsRecyclerView);
        // Rows are matched by label, not position; texts() is recomputed each pass and assumes
        // every laid-out row has a label view.
        for (int i = 0; i < list.getChildCount(); i++)
            if (label.equals(texts(list, R.id.labelTextView).get(i))) return list.getChildAt(i).findViewById(R.id.childRecyclerView);
        // Null means no laid-out row carries that label, which the wait conditions treat as not
        // ready yet.
        return null;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, not every adapter item, and each must hold a TextView
        // with that id.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }
}
