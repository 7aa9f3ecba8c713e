/*
 * Logs which issues a user interacts with into a user_interest table and summarises those rows
 * into top languages and tags. recordInterest writes one row per tag of an issue, or one row with
 * no tag, stamped with the user id, paid flag, language, type, action and times in milliseconds.
 * Reads run raw SQL on the RalvotorApplication.cache database and count rows grouped by a column.
 * They merge the given user's rows with anonymous rows stored under user 0. pruneOldInterests
 * limits the table by row count and age on a database passed in.
 */
package com.ralvotor.app.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.viewerlib.model.Issue;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.SortableEntry;

import app.account.ProfilePresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInterestStore {

    /**
     * There is no IF NOT EXISTS, so on a database that already has the table the statement throws
     * and the catch silently ignores it.
     */
    protected void createTable(SQLiteDatabase database) {

        try {
            String sql = "CREATE TABLE user_interest("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_id int(20) DEFAULT 0,"
                    + "title_id int(20) DEFAULT 0,"
                    + "is_paid int(1) DEFAULT 0,"
                    + "language varchar(100) DEFAULT 0,"
                    + "tag_key varchar(100) DEFAULT NULL,"
                    + "type varchar(100),"
                    + "action_taken varchar(100) DEFAULT NULL,"
                    + "last_access int(20),"
                    + "created_on int(20)" + ");";
            database.execSQL(sql);

        } catch (Exception e) {
        }

    }


    private long insertInterest(ContentValues cv) {
        return RalvotorApplication.cache.insertRow("user_interest", null, cv);
    }

    /**
     * Returns a cursor already moved to its first row, or null if the query throws. The caller is
     * responsible for closing it.
     */
    private Cursor getTitleInterest(int issueId) {
        Cursor cur = null;
        try {
            String sql = "SELECT * FROM user_interest WHERE title_id = "
                    + issueId;
            cur = RalvotorApplication.cache.rawQuery(sql);
            cur.moveToFirst();
        } catch (Exception e) {
        }

        return cur;
    }


    // Removes rows beyond the newest 1000 and rows older than 180 days
    public void pruneOldInterests(AppDatabase ralvotorDatabase) {
        Date d = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(d);
        // The cutoff is 180 days before now, in milliseconds, the same unit recordInterest writes
        // into created_on.
        cal.add(Calendar.DAY_OF_MONTH, -180);
        long time = cal.getTime().getTime();

        try {
            // In SQLite, LIMIT -1 means no upper bound, so the subquery selects every id after the
            // newest 1000. Those rows are deleted, along with any row older than the cutoff.
            String delete = "DELETE FROM user_interest WHERE _id IN " +
                    "(SELECT _id FROM user_interest " +
                    "ORDER BY _id DESC LIMIT -1 OFFSET 1000) or created_on < " + time;
            // The DELETE is issued as a query. The cursor is stepped once and then closed, and any
            // failure is swallowed.
            Cursor cursor = ralvotorDatabase.rawQuery(delete);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception ignore) {
        }

    }

    /**
     * Returns at most two languages, most frequent first. The list is empty when there are no rows
     * or when the query fails and yields null.
     */
    public ArrayList<String> getLanguages(int userId) {
        ArrayList<String> langList = new ArrayList<String>();
        String topLangs;
        Cursor cur = getTopValues(userId, "language");
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                topLangs = cur.getString(cur.getColumnIndex("language"));
                langList.add(topLangs);
                cur.moveToNext();
            }
        }
        if (cur != null) {
            cur.close();
        }
        return langList;
    }

    public Cursor getTopValues(int userId, String column) {
        Cursor cur = null;
        try {

            // column is concatenated into the SQL, so it must be a real column name. For
            // "language" with rows en, en, en, hi, hi, ta, the query returns en with score 3, then
            // hi with score 2.
            String sql = "SELECT " + column + ",count(" + column + ") as  " +
                    "score from user_interest " +
                    "WHERE user_id = 0 or user_id = " + userId + " GROUP BY " + column + " " +
                    "order by COUNT(" + column + ") DESC LIMIT 2";
            cur = RalvotorApplication.cache.rawQuery(sql);
            cur.moveToFirst();

        } catch (Exception e) {

        }
        return cur;
    }

    public Cursor getTopTags(int userId) {
        Cursor cur = null;
        try {

            // In SQLite, + yields NULL when either side is NULL and count skips NULLs, so rows
            // recorded without a tag score 0. Rows typed newspaper are excluded, and at most 10
            // tag and type pairs come back, highest score first.
            String sql = "SELECT tag_key,type,count(tag_key+type) as  " +
                    "score from user_interest " +
                    "WHERE (user_id = 0 or user_id = " + userId + ") " +
                    "and type != 'newspaper' " +
                    "GROUP BY tag_key,type " +
                    "order by score DESC " +
                    "LIMIT 10";
            cur = RalvotorApplication.cache.rawQuery(sql);
            cur.moveToFirst();

        } catch (Exception e) {

        }
        return cur;
    }

    /**
     * Each entry carries tag_key as its label and type as its value, in the cursor's score order.
     * Scores are not copied into the entries.
     */
    public ArrayList<SortableEntry> getTopTagItems(int userId) {
        ArrayList<SortableEntry> tags = new ArrayList<SortableEntry>();
        String label, value;
        int score;
        Map<String, Integer> stats = new HashMap<>();
        Map<String, Integer> typeStats = new HashMap<>();
        Cursor cur = getTopTags(userId);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                label = cur.getString(cur.getColumnIndex("tag_key"));
                value = cur.getString(cur.getColumnIndex("type"));
                score = cur.getInt(cur.getColumnIndex("score"));
                stats.put(label, score);
                typeStats.put(value, score);
                SortableEntry entry = new SortableEntry();
                entry.setLabel(label);
                entry.setValue(value);
                tags.add(entry);
                cur.moveToNext();

            }
        }
        if (cur != null) {
            cur.close();
        }
        return tags;
    }

    /**
     * issue.getId() must parse as an int, and a non-empty price must parse as a double or be the
     * text "null". Otherwise an uncaught NumberFormatException ends the call before any row is
     * written.
     */
    public void recordInterest(Context context, String condition, Issue issue) {
        Cursor titleCursor = getTitleInterest(Integer.parseInt(issue.getId()));
        if (titleCursor != null) {
            titleCursor.close();
        }

        String userId;
        String email = LoginPrefs.getUserData(context);
        ApiRequest userDetail;
        // A logged-in user with a loaded profile is recorded under the profile's tag, which must
        // parse as an int below. Everyone else is stored as "0", and those rows are included in
        // every user's summaries.
        if (email != null && (userDetail = ProfilePresenter.getProfile()) != null) {
            userId = userDetail.getTag();
        } else {
            userId = "0";
        }


        String price = issue.getPrice();
        int isPaid = 0;
        // For example, "0" or "null" gives isPaid 0, while "12.5" gives 1.
        if (price != null && !price.isEmpty() && !price.equalsIgnoreCase("null") && Double.parseDouble(issue.getPrice()) > 0) {
            isPaid = 1;
        }
        ContentValues cv = new ContentValues();
        cv.put("user_id", Integer.parseInt(userId));
        cv.put("title_id", issue.getId());
        cv.put("is_paid", isPaid);
        cv.put("language", issue.getLanguage());
        // Types are lowercased so that the 'newspaper' filter in getTopTags matches regardless of
        // the original case.
        cv.put("type", issue.getType().toLowerCase());

        cv.put("action_taken", condition);
        cv.put("last_access", (new Date()).getTime());
        cv.put("created_on", (new Date()).getTime());

        // If getTags() is not valid JSON array text, the outer catch drops the error and no row is
        // written.
        try {
            // one row per tag, or a single row without a tag
            JSONArray jsonArray = new JSONArray(issue.getTags());
            if (jsonArray.length() == 0) {
                cv.put("tag_key", (String) null);

                insertInterest(cv);
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The same ContentValues is reused on every pass and only tag_key changes,
                        // so all tag rows share the other columns. An element without a "key"
                        // field is logged and skipped.
                        cv.put("tag_key", jsonObject.getString("key"));
                        insertInterest(cv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException ignore) {
        }
    }

}
