/*
 * Loads a publisher's sections, and its tags of a given type, with session requests. Each response
 * is parsed on an AsyncTask and the result is handed to the PublisherActivity. The two replies are
 * told apart by volley tag and stored in sectionJson and tagJson, which the parse tasks read in
 * the background. A failed section load calls showLoadError, while a failed tag load calls
 * loadNextSection with null tags instead of an error.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;

import app.parser.CategoryParser;
import app.parser.PublisherResponse;

import com.ralvotor.app.activity.PublisherActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ArchiveEntry;
import com.ralvotor.app.core.PublicationDetail;
import com.ralvotor.app.core.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads publisher details with sections.
 */
public class PublisherLoader implements ResponseCallback {
  private final Context context;
  /**
   * Set by fetchTags and sent back with every tag result, including failures. If two tag fetches
   * overlap, both results carry the later type.
   */
  private String tagType;
  private PublisherActivity activity;
  private PublicationDetail publisherSections;
  /**
   * Written on the main thread before the parse task starts, and read in doInBackground.
   */
  private JSONObject sectionJson;
  private JSONObject tagJson;

  public PublisherLoader(PublisherActivity activity) {
    this.context = activity;
    this.activity = activity;
  }

  private void loadSections() {
    if (sectionJson == null) {
      activity.showLoadError();
    } else {
      // A new task is created on each call, because an AsyncTask instance can run only once.
      new SectionParseTask().execute();
    }
  }

  private void loadTags() {
    if (tagJson == null) {
      activity.loadNextSection(null, tagType);
    } else {
      new TagParseTask().execute();
    }
  }

  @Override
  public void onResponse(final JSONObject response, final String volleyTag) {
    try {
      if (volleyTag.equalsIgnoreCase("publisher.section.volley.tag")) {
        // A null response, a missing status or a false status all count as a section failure.
        if (response == null || !response.has("status") || !response.getBoolean("status")) {
          activity.showLoadError();
        } else {
          sectionJson = response;
          loadSections();
        }
      } else if (volleyTag.equalsIgnoreCase("publisher.tags.volley.tag")) {
        if (response != null && response.has("status") && response.getBoolean("status")) {
          tagJson = response;
          loadTags();
        } else {
          activity.loadNextSection(null, tagType);
        }
      }
    } catch (JSONException e) {
    }
  }

  @Override
  public void onError(com.android.volley.VolleyError error, String volleyTag) {
    if (volleyTag.equalsIgnoreCase("publisher.section.volley.tag")) {
      activity.showLoadError();
    } else if (volleyTag.equalsIgnoreCase("publisher.tags.volley.tag")) {
      activity.loadNextSection(null, tagType);
    }
  }

  @Override
  public void onCancelled() {
  }

  public void fetchSections(String pubId, final Boolean cache) {
    new ApiClient(context, this).requestWithSession(
        "https://api.paperstand.example/v2/publishersections/publisher_id/" + pubId, Boolean.TRUE,
        "publisher.section.volley.tag");
  }

  public void fetchTags(String pubId, String tagType) {
    this.tagType = tagType;
    new ApiClient(context, this).requestWithSession(
        "https://api.paperstand.example/v1/tag/gettagsbypublisher/publisher_id/" + pubId
            + "/tag_type/" + tagType, Boolean.TRUE,
        "publisher.tags.volley.tag");
  }

  private class SectionParseTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... params) {
      PublisherResponse publisherResponse = new PublisherResponse();
      publisherResponse.parse(sectionJson);
      // publisherSections is a field of the loader, so it is written in the background and read
      // later in onPostExecute.
      publisherSections = publisherResponse.getPublisher();
      return (publisherSections != null);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      // The success flag is ignored, so a null publisher is passed on as it is.
      activity.onPublisherLoaded(publisherSections);
    }
  }

  private class TagParseTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Belongs to this task, so each tag parse has its own result list.
     */
    private ArrayList<ArchiveEntry> tags;

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... params) {
      CategoryParser categoryParser = new CategoryParser(context);
      tags = categoryParser.parseCategories(tagJson);
      return (tags != null);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      // tags may be null when the parser returned null, and it is passed on together with the
      // current tagType.
      activity.loadNextSection(tags, tagType);
    }
  }
}
