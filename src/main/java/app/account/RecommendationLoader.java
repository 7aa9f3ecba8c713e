/*
 * Fetches the user's recommended sections for the stored session key through the cached request
 * path. It hands the JSON response, or null on failure, to the activity, which is cast to
 * ObjectListener.
 */
package app.account;

import android.app.Activity;
import android.content.Context;

import app.listener.ObjectListener;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user recommendations.
 */
public class RecommendationLoader implements ResponseCallback {
  private final Context context;
  private final ApiClient apiRequest;
  private Activity activity;

  public RecommendationLoader(final Activity activity) {
    context = activity;
    this.activity = activity;
    apiRequest = new ApiClient(activity, this);
  }

  public void fetchRecommendations() {
    String loginKey = LoginPrefs.getUserData(context);
    // Without a stored session key no request is made, and the activity gets no callback at all.
    if (loginKey == null) {
      return;
    }
    String url = "https://api.paperstand.example/v2/usersections/session_key/" + loginKey;
    apiRequest.requestWithCache(url, Boolean.TRUE, "recommendation.volley.tag");
  }

  @Override
  public void onResponse(final JSONObject response, final String volleyTag) {
    if (volleyTag.equalsIgnoreCase("recommendation.volley.tag")) {
      try {
        // The whole response object is passed on, while a missing or false status gives null.
        if (response != null && response.has("status") && response.getBoolean("status")) {
          ((ObjectListener) activity).onObject(response);
        } else {
          ((ObjectListener) activity).onObject(null);
        }
      } catch (JSONException e) {
      }
    }
  }

  @Override
  public void onCancelled() {
  }

  @Override
  public void onError(final com.android.volley.VolleyError error, final String volleyTag) {
    // Network errors for this tag also report null, so every failure reaches the activity in the
    // same form.
    if (volleyTag.equalsIgnoreCase("recommendation.volley.tag")) {
      ((ObjectListener) activity).onObject(null);
    }
  }
}
