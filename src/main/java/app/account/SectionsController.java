/*
 * Fetches a page of catalog sections, parses it off the main thread, and reports either the list
 * or an empty result to the activity cast to WebListListener. requestSections stores the URL.
 * onResponse keeps a successful body, while onError falls back to the cached response for that
 * same URL, and both paths run SectionsTask. cancel sets a flag that onResponse, onError and
 * onPostExecute each check, so a cancelled controller stops reporting. Error code 1102 clears
 * canLoadMore.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.listener.WebListListener;
import app.parser.SectionParser;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.CatalogData;
import com.ralvotor.app.core.RequestQueueHelper;
import com.ralvotor.app.core.ResponseCallback;

import java.util.ArrayList;

import com.android.volley.VolleyError;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionsController implements ResponseCallback {
    private ArrayList<CatalogData> sections;
    private JSONObject sectionsJson;
    private final Context context;
    private final ApiClient requester;
    private Activity activity;
    private String sectionsUrl;
    /**
     * Cleared only when the server answers with error code 1102; nothing here sets it back to
     * true.
     */
    private Boolean canLoadMore = true;
    private boolean cancelled;

    public SectionsController(Activity activity) {
        this.context = activity;
        this.activity = activity;
        requester = new ApiClient(activity, this);
    }

    /**
     * Both callers assign sectionsJson just before calling. The null branch reports empty instead
     * of starting a task.
     */
    private void loadSections() {
        if (sectionsJson == null) {
            ((WebListListener) activity).onEmpty();
            return;
        }
        new SectionsTask().execute();
    }

    public Boolean getCanLoadMore() {
        return canLoadMore;
    }

    /** Once cancelled, the controller reports nothing more to the activity. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        if (tag.equalsIgnoreCase("sections.volley.tag") && !cancelled) {
            try {
                // Only a body whose "status" is true is parsed. A JSONException thrown while
                // reading the body is swallowed, so the activity gets no callback.
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    sectionsJson = response;
                    loadSections();

                } else {
                    if (response.has("error")) {
                        JSONObject error = response.getJSONObject("error");
                        if (error.has("code")) {
                            int errorCode = error.getInt("code");
                            if (errorCode == 1102)
                                canLoadMore = false;
                        }
                    }
                    ((WebListListener) activity).onEmpty();

                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        if (cancelled)
            return;
        // fall back to the cached copy of the last response
        String dataJson = RequestQueueHelper.getInstance(activity).getCachedResponse(sectionsUrl, activity, 0);
        if (dataJson != null) {
            try {
                sectionsJson = new JSONObject(dataJson);
            } catch (JSONException e) {
                e.printStackTrace();
                ((WebListListener) activity).onEmpty();
                return;
            }
            loadSections();
        } else
            ((WebListListener) activity).onEmpty();
    }

    @Override
    public void onCancelled() {
    }

    private class SectionsTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            boolean returnValue = false;
            SectionParser parser = new SectionParser();
            parser.parse(sectionsJson);
            sections = parser.getSections();
            // True only when the parser produced at least one section.
            if (sections != null && sections.size() > 0)
                returnValue = true;
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Checked again because cancel may be called while parsing runs.
            if (cancelled)
                return;

            if (!result) {
                ((WebListListener) activity).onEmpty();
                return;
            } else {
                ((WebListListener) activity).onList(sections);
            }
        }

    }

    public void requestSections(String url, String lastItemId) {
        sectionsUrl = url;
        // Paging: with lastItemId "42" the request goes to url plus "/last_id/42"; null requests
        // the first page.
        if (lastItemId != null)
            sectionsUrl = sectionsUrl + "/last_id/" + lastItemId;
        requester.requestWithSession(sectionsUrl, true,
                "sections.volley.tag");
    }
}
