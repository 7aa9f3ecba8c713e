/*
 * Opens the detail screen for the first title in a catalog JSON file and checks that the name it
 * shows matches that entry's name. The file path comes from the stubs.data system property and
 * defaults to stubs/data/catalog.json.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvotor.app.activity.PublicationActivity;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicationTest {
    @Before
    public void setUp() throws Exception {
        Net.server();
    }

    /** Opening a title by id (as the shelf and splash do) loads its detail and shows its name. */
    @Test
    public void openTitleShowsItsName() throws Exception {
        String path = System.getProperty("stubs.data", "stubs/data/catalog.json");
        // The whole file is parsed and titles[0] is taken, so an empty titles array makes get(0)
        // throw and fails the test before any screen starts.
        JsonObject title = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path))))
                .getAsJsonObject().getAsJsonArray("titles").get(0).getAsJsonObject();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicationActivity.class);
        intent.putExtra("publication_id", title.get("id").getAsString());
        // setup() drives the activity through create, start and resume, so it has already asked
        // for the detail that matches publication_id.
        PublicationActivity screen = Robolectric.buildActivity(PublicationActivity.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.tv_title);
        // The name is read only after ll_content becomes visible, because the detail arrives after
        // setup returns; if Net.until gives up, assertTrue fails the test.
        assertTrue(Net.until(() -> screen.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE));
        assertEquals(title.get("name").getAsString(), name.getText().toString());
    }
}
