package app.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;

import app.listener.DataListener;
import app.parser.UserProfileParser;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter will work with the model to load content and / or deliver it to the view
 */

public class ProfilePresenter implements ResponseCallback {
    /**
     * The activity is cast to DataListener for every result, so it must implement it.
     */
    private final Context appContext;
    /**
     * Static, so all instances share the value until setProfile or clearProfile changes it.
     * Loading a profile does not set it.
     */
    public static  ApiRequest sProfile;
    private Activity activity;
    /**
     * Our request services
     */
    private ApiClient requestHelper;
    private JSONObject profileJson;

    /**
     * Written by the background parse and read in onPostExecute. Each load overwrites it.
     */
    private ApiRequest loadedProfile;

    public ProfilePresenter(Activity a) {
        this.appContext = a;
        this.activity = a;
        // Create our request helper
        requestHelper = new ApiClient(a, this);
    }

    /**
     * =================================================================================================
     * Volley Calls
     * =================================================================================================
     */

    public static ApiRequest getProfile() {
        return sProfile;
    }

    public static void setProfile(ApiRequest profile) {
        sProfile = profile;
    }

    public static void clearProfile() {
        sProfile = null;
    }

    /**
     * Send the request to the server
     */
    private void requestProfile(String tag) {
        // Build endpoint
        String endpoint = "https://api.digitalkiosk.example/v2/user/profile/get/";

        // Request the profile
        requestHelper.requestWithCache(endpoint, Boolean.TRUE, tag);
    }

    /**
     * Send the request to the server -
     * Just get the lookup lists that we need
     */
    public void requestLookup(String lookup_type) {

        // Build endpoint
        String endpoint = "https://api.digitalkiosk.example/v1/user/profile/getlookup/";
        // The session key goes in the path here, while the update calls send it as a post field.
        // The lookup types are fixed.
        endpoint += "session_key/" + LoginPrefs.getUserData(appContext);
        endpoint += "/lookup_type/" + "interest,language,country";

        // Request the lookup
        requestHelper.requestWithSession(endpoint, Boolean.TRUE, "load.lookup.volley.tag");
    }

    /**
     * Send the request to the server
     */
    public void loadProfile() {
        // The tag only decides the callback: a load ends in onNewItem and a reload in onItem. Both
        // use the same cached endpoint.
        requestProfile("load.profile.volley.tag");
    }

    /**
     * Send the request to the server
     */
    public void reloadProfile() {
        requestProfile("reload.profile.volley.tag");
    }

    /**
     * Post data to the profile endpoint to set new values for the user's interests
     */
    public void updateInterests(String type, JSONArray items) {
        // Build endpoint and params

        String endpoint = "https://api.digitalkiosk.example/v1/user/profile/updateinterest";
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            params.put("session_key", LoginPrefs.getUserData(appContext));
            params.put("interest_type", type);
            params.put("interests", items.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Post the interests
        requestHelper.postRequest(endpoint, "update.interest.volley.tag", params);
    }

    /**
     * Post data to the profile endpoint to update the user's profile fields
     */
    public void updateProfileField(String type, String item) {
        // Build endpoint and params
        String endpoint;
        // The type picks the endpoint and is also the field name. Example: type "username", item
        // "reader1" posts session_key and username=reader1 to setusername. Types other than
        // "user_image" go to updateuserdata.
        if (type.equals("username")) {
            endpoint = "https://api.digitalkiosk.example/v1/user/profile/";
            endpoint += "setusername";
        } else if (type.equals("user_image")) {
            endpoint = "https://api.digitalkiosk.example/v1/user/profile/";
            endpoint += "updateuserimage";
        } else {
            endpoint = "https://api.digitalkiosk.example/v1/user/profile/";
            endpoint += "updateuserdata";
        }

        HashMap<String, String> params = new HashMap<String, String>();

        try {
            params.put("session_key", LoginPrefs.getUserData(appContext));
            params.put(type, item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Post the profile field
        requestHelper.postRequest(endpoint, "update.profile.volley.tag", params);
    }

    /**
     * =================================================================================================
     * Volley Handlers
     * =================================================================================================
     */

    @Override
    public void onResponse(JSONObject response, String message) {
        // One try covers every tag. A JSON error is only logged and the listener gets no callback.
        try {
            // Check which request we're responding to
            if (message.equalsIgnoreCase("load.profile.volley.tag")
                    || message.equalsIgnoreCase("reload.profile.volley.tag")) {

                // Check for success and show the profile
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    // Save JSON
                    profileJson = response;
                    // Call method to deliver profile data, then update the ui
                    loadProfileData(message);
                } else {
                    // Something went wrong - no data
                    ((DataListener) activity).onPending();
                }

            } else if (message.equalsIgnoreCase("update.profile.volley.tag")
                    || message.equalsIgnoreCase("update.interest.volley.tag")) {

                // Check for success
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    ((DataListener) activity).onDone();
                } else {
                    // Something went wrong - no data
                    JSONObject errorResponse = null;
                    // The listener receives the server's error object, or null when there is none.
                    if (response != null && response.has("error")) {
                        errorResponse = response.getJSONObject("error");
                    }
                    ((DataListener) activity).onUpdate(errorResponse);
                }
            } else if (message.equalsIgnoreCase("load.lookup.volley.tag")) {

                // Check for success and deliver the lookup data
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    // A missing "data" object throws into the catch below, so no callback is made.
                    JSONObject data = response.getJSONObject("data");

                    ((DataListener) activity).onData(data);
                } else {
                    // Something went wrong - no data
                    ((DataListener) activity).onUpdate(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, String message) {
        // A failed load or reload reports onPending. A failed lookup and a failed field or
        // interest update report onUpdate(null).
        if (message.equalsIgnoreCase("load.profile.volley.tag")
                || message.equalsIgnoreCase("reload.profile.volley.tag")) {
            ((DataListener) activity).onPending();
        } else if (message.equalsIgnoreCase("update.profile.volley.tag")
                || message.equalsIgnoreCase("update.interest.volley.tag")) {
            ((DataListener) activity).onUpdate(null);
        } else if (message.equalsIgnoreCase("load.lookup.volley.tag")) {
            ((DataListener) activity).onUpdate(null);
        }
    }

    @Override
    public void onCancelled() {

    }

    private void loadProfileData(String string) {
        // Check if we have parsed values we can use
        if (profileJson == null) {
            // We didn't get JSON
            ((DataListener) activity).onPending();
            return;
        }
        // Parse the json on another thread
        new ProfileLoadTask(string).execute();
    }

    /**
     * Get a readable version of the profile
     *
     * @param profile -
     *                the Profile to use
     * @return a String representing the profile
     */
    public String getDisplayName(ApiRequest profile) {
        // Joins the endpoint and host with a space. Example: "id1" and "x@y" give "id1 x@y", while
        // a null or empty endpoint with host "x@y" gives " x@y".
        String id = profile.getEndpoint();
        String until = profile.getPath();
        String email = profile.getHost();

        if (id == null || id == "" || id.isEmpty()) {
            id = "";
        }

        if (email != null && email != "" && !email.isEmpty()) {
            id += " " + email;
        }

        if (!id.isEmpty() || until == null || until == "" || until.isEmpty()) {
            return id;
        }

        return until;
    }

    public static String getSessionJson(Context context) {
        // Null when no user data is stored. Otherwise a one-field object such as
        // {"session_key":"k1"}.
        String sessionKey = LoginPrefs.getUserData(context);
        if (sessionKey == null) return sessionKey;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session_key", sessionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Success means the parser produced a profile. Otherwise the listener gets onPending, the same
     * as a failed response.
     */
    private class ProfileLoadTask extends AsyncTask<String, Integer, Boolean> {

        String tag;

        public ProfileLoadTask(String tag) {
            this.tag = tag;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Create a parser
            UserProfileParser parser = new UserProfileParser(appContext);
            parser.parse(profileJson);

            loadedProfile = parser.getProfile();
            return (loadedProfile != null);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Check if we got the data
            if (success) {
                if (tag.equalsIgnoreCase("load.profile.volley.tag")) {
                    ((DataListener) activity).onNewItem(loadedProfile);
                } else
                    ((DataListener) activity).onItem(loadedProfile);
            } else {
                ((DataListener) activity).onPending();
            }
        }
    }
}
