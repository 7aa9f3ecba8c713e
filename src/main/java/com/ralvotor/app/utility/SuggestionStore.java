/*
 * Keeps search suggestions in a local SQLite table and answers prefix searches over it. The helper
 * creates the table on first open, with unique suggestion text. The constructor opens one writable
 * database that both methods reuse. Single quotes are stripped from input before it is stored or
 * matched.
 */
package com.ralvotor.app.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SuggestionStore {


    private SQLiteDatabase database;
    private SuggestionDbHelper suggestionDb;

    public SuggestionStore(Context context) {
        suggestionDb = new SuggestionDbHelper(context,
                "rw_suggestions_v4.db", null, 1);
        database = suggestionDb.getWritableDatabase();
    }


    public Cursor searchSuggestions(String keywords) {
        // Stripping quotes keeps the LIKE literal closed; for example "o'neil" searches for
        // "oneil%".
        keywords = keywords.replace("'", "");

        // A distinct query, grouped by suggestion, that returns every row whose text starts with
        // keywords. The caller owns the returned cursor and must close it.
        Cursor cursor = database.query(true, "suggestions", new String[]{"_id", "suggestion"}, "suggestion LIKE '" + keywords + "%'", null, "suggestion", null, null, null);

        return cursor;
    }


    public long addSuggestion(String suggestion) {
        suggestion = suggestion.replace("'", "");
        ContentValues formValues = new ContentValues();
        formValues.put("suggestion", suggestion);
        // insert returns -1 on error, which includes a suggestion already present, since the
        // unique column rejects it.
        return database.insert("suggestions", null, formValues);
    }


    private class SuggestionDbHelper extends SQLiteOpenHelper {

        public SuggestionDbHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE suggestions (_id integer primary key autoincrement, suggestion text unique);";
            db.execSQL(sql);
            Log.d("SUGGESTION", "DB CREATED");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
