/*
 * Reads a single user profile from a response's data object into an ApiRequest. parse checks
 * status and stores the result of parseProfile, which getProfile then returns. Each scalar field
 * is read in its own try, while the interests and languages arrays are turned into lists of
 * id-to-name pairs.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileParser {
    /**
     * Null until a parse call succeeds with a true status and an object-valued data. A false
     * status keeps any earlier profile.
     */
    private ApiRequest profile;

    public UserProfileParser(Context context) {
    }

    private ApiRequest parseProfile(JSONObject jsonObject) {
        ApiRequest user = new ApiRequest();

        try {
            user.setTag(jsonObject.getString("id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            user.setPath(jsonObject.getString("username"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            user.setEndpoint(jsonObject.getString("first_name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            user.setHost(jsonObject.getString("last_name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            user.setQueryString(jsonObject.getString("email"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            user.setContentType(jsonObject.getString("gender"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            user.setCacheKey(jsonObject.getString("dob"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            user.setBody(jsonObject.getString("country_name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            user.setMethod(jsonObject.getString("about"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            user.setToken(jsonObject.getString("image"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each entry becomes a pair of its id and name, so [{"id":"3","name":"Comics"}] yields one
        // pair (3, Comics), and duplicate ids are kept as separate pairs. If one entry lacks id or
        // name, the exception leaves the loop and setParams is skipped, which drops the whole
        // list.
        try {
            JSONArray jsonInterests = jsonObject.getJSONArray("interests");
            List<NameValuePair> params = new ArrayList<>();

            for (int index = 0; index < jsonInterests.length(); ++index) {
                JSONObject jsonInterest = jsonInterests.getJSONObject(index);

                String key = jsonInterest.getString("id");
                String value = jsonInterest.getString("name");
                params.add(new BasicNameValuePair(key, value));
            }

            user.setParams(params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built the same way as interests but stored through setHeaders. A failure here does not
        // affect the interests list already set.
        try {
            JSONArray jsonLanguages = jsonObject.getJSONArray("languages");
            List<NameValuePair> headers = new ArrayList<>();

            for (int index = 0; index < jsonLanguages.length(); ++index) {
                JSONObject jsonLanguage = jsonLanguages.getJSONObject(index);
                String key = jsonLanguage.getString("id");
                String value = jsonLanguage.getString("name");
                headers.add(new BasicNameValuePair(key, value));
            }

            user.setHeaders(headers);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read last, after both arrays, and in its own try, so it is set even when either array
        // fails.
        try {
            user.setUrl(jsonObject.getString("mobile_number"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    public ApiRequest getProfile() {
        return profile;
    }

    public void parse(JSONObject jsonObject) {
        try {
            Boolean bStatus = jsonObject.getBoolean("status");

            if (!bStatus) {
                return;
            }

            JSONObject jsonProfile = jsonObject.getJSONObject("data");
            // data must be a JSON object. Any exception, including one from a missing status,
            // leaves profile unchanged.
            profile = parseProfile(jsonProfile);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
