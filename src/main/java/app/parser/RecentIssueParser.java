/*
 * Turns a server response into a list of BookInfo entries for recent issues. parse checks the
 * status flag and hands the data array to parseIssues, which builds one BookInfo per element
 * through parseIssue; the result is kept for getIssues. Every field is read in its own try block,
 * so a missing or mistyped key leaves only that one property unset.
 */
package app.parser;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentIssueParser {

    /**
     * Starts as an empty list, so getIssues never returns null. parse replaces it only when status
     * is true and the data array can be read.
     */
    private ArrayList<com.ralvotor.app.core.BookInfo> issues = new ArrayList<>();

    private static com.ralvotor.app.core.BookInfo parseIssue(JSONObject json) {
        com.ralvotor.app.core.BookInfo issue = new com.ralvotor.app.core.BookInfo();

        try {
            issue.setTitle(json.getString("issueid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setSummary(json.getString("issuename"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setCoverUrl(json.getString("titleid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setThumbnailUrl(json.getString("titlename"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setCount(json.getInt("subscriptionid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setLabel(json.getString("subscription_title"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setPrice(json.getString("type"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setNote(json.getString("source"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setPublishDate(json.getString("time"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setFlag(json.getBoolean("read"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            issue.setAuthor(json.getString("file_type"));
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Runs after setPrice because the cover path reuses the stored type value through
        // getPrice. For issueid 42 and type pdf, the path ends in /42/pdf/300. A missing issueid
        // skips only this step.
        try {
            issue.setIsbn("https://www.bookstore.example/read/imageapi/coverforissue/" + json.getString("issueid") + "/" + issue.getPrice() + "/300");
            Log.d("SelfRecentParser", "Cover Image: " + issue.getIsbn());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return issue;
    }

    public static ArrayList<com.ralvotor.app.core.BookInfo> parseIssues(JSONArray jsonIssues) {
        ArrayList<com.ralvotor.app.core.BookInfo> issues = new ArrayList<>();

        try {
            // One try wraps the whole loop, so an element that is not a JSON object stops parsing
            // there and returns the entries built before it.
            for (int index = 0; index < jsonIssues.length(); ++index) {
                com.ralvotor.app.core.BookInfo issue = parseIssue(jsonIssues.getJSONObject(index));

                if (issue != null) {
                    issues.add(issue);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return issues;
    }

    public ArrayList<com.ralvotor.app.core.BookInfo> getIssues() {
        return issues;
    }

    public void parse(JSONObject jsonObject) {
        try {
            Boolean bStatus = jsonObject.getBoolean("status");

            // On a false status the method returns without touching issues, so the previous result
            // stays visible through getIssues.
            if (!bStatus) {
                return;
            }

            JSONArray jsonIssues = jsonObject.getJSONArray("data");
            issues = parseIssues(jsonIssues);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
