/*
 * Keeps one process-wide SQLite helper and opens its writable database in the constructor, which
 * makes the framework run onCreate or onUpgrade before any query. getInstance returns that
 * instance and calls the notification and user interest cleanup helpers on every call, not only
 * when the instance is first created. The delete, insert, update and query methods all run against
 * that same open handle.
 */
package com.ralvotor.app.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppDatabase extends SQLiteOpenHelper {

    private SQLiteDatabase database;
    private static final String DATABASE_NAME = "rw_v4.db";
    private static final int DATABASE_VERSION = 2;

    private static AppDatabase instance;

    protected AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        database = this.getWritableDatabase();
    }

    /**
     * A table name that matches no case falls through the switch and creates nothing.
     */
    private void createTable(SQLiteDatabase database, String table) {
        switch (table) {
            case "notification": {
                new NotificationDao().createTable(database);
                break;
            }
            case "user_interest": {
                new UserInterestStore().createTable(database);
                break;
            }
        }
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) instance = new AppDatabase(context);
        runMigrations(instance);
        return instance;
    }

    /**
     * Removes stale rows from the notification and user interest tables.
     * Runs every time getInstance() is invoked.
     */
    private static void runMigrations(AppDatabase appDatabase) {
        NotificationDao notificationDao = new NotificationDao();
        notificationDao.deleteOldNotifications(appDatabase);
        UserInterestStore interestStore = new UserInterestStore();
        interestStore.pruneOldInterests(appDatabase);
    }

    public boolean deleteRow(String table, int id) {
        // The clause is built by concatenation, so id 7 gives "_id =7". The result is true when at
        // least one row was removed.
        return database.delete(table, "_id =" + id, null) > 0;
    }

    public int deleteAll(String table) {
        // The clause "1" matches every row, so the result is the number of rows removed.
        return database.delete(table, "1", null);
    }

    protected long insertRow(String table, String nullColumnHack, ContentValues data) {
        return this.database.insert(table, nullColumnHack, data);
    }

    public boolean updateRows(String table, ContentValues data) {
        // With no where clause, every row in the table receives the values.
        return database.update(table, data, null, null) > 0;
    }

    protected Cursor rawQuery(String sql) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            Log.e("AppDatabase", "rawQuery failed: " + sql, e);
        }
        // Returns null when the query throws, so callers must check for null before reading.
        return cursor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "notification");
        createTable(db, "user_interest");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On upgrade only the user interest table is created; the notification table is left as it
        // stands.
        createTable(db, "user_interest");
    }
}
