package com.ralvotor.app.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotificationDao {

    private final static String table = "notification";
    private final static String createSql = "CREATE TABLE " + table + " ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "title varchar(255) DEFAULT NULL,"
            + "message varchar(1000) DEFAULT NULL,"
            + "content varchar(100) DEFAULT NULL,"
            + "volContentType varchar(100),"
            + "notitype varchar(100),"
            + "image varchar(100) DEFAULT NULL,"
            + "isread int(2) DEFAULT 0,"
            + "created_on int(20)"
            + ");";

    /**
     * CREATE TABLE without IF NOT EXISTS fails when the table already exists. That error is
     * swallowed, so repeated calls are harmless.
     */
    protected void createTable(SQLiteDatabase database) {
        try {
            database.execSQL(createSql);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes notifications whose created_on is more than 30 days before now, so created_on must
     * hold epoch milliseconds. For example, now = 1,700,000,000,000 gives a cutoff of
     * 1,697,408,000,000.
     */
    public void deleteOldNotifications(AppDatabase appDatabase) {
        Date currentDate = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(currentDate);
        cal.add(Calendar.DATE, -30);
        Date threeMonthsAgo = cal.getTime();
        long threeMonthsAgoMillis = threeMonthsAgo.getTime();
        try {
            String deleteSql = "DELETE FROM " + table + " WHERE created_on < " + threeMonthsAgoMillis;
            Cursor cursor = appDatabase.rawQuery(deleteSql);
            // A DELETE sent through rawQuery only executes when the cursor is first moved; without
            // this step no rows are removed.
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {

        }
    }

    public boolean deleteById(int id) {
        return RalvotorApplication.cache.deleteRow(table, id);
    }

    public int deleteAll() {
        return RalvotorApplication.cache.deleteAll(table);
    }

    public int countUnread() {
        String selectSql = "SELECT * FROM " + table + " WHERE isread = 0";
        Cursor cursor = null;
        try {
            cursor = RalvotorApplication.cache.rawQuery(selectSql);
            cursor.moveToFirst();
        } catch (Exception e) {

        }
        int count = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) cursor.close();
        return count;
    }

    /**
     * Returns rows newest first, positioned at the first row, or null if the query failed. The
     * caller must close it.
     */
    public Cursor getAll() {
        String selectSql = "SELECT * FROM " + table + " ORDER BY created_on DESC";
        Cursor cursor = null;
        try {
            cursor = RalvotorApplication.cache.rawQuery(selectSql);
            cursor.moveToFirst();
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * There is no where clause, so every row is marked read. Returns true if at least one row
     * changed.
     */
    public boolean markAllRead() {
        ContentValues data = new ContentValues();
        data.put("isread", 1);
        return RalvotorApplication.cache.updateRows(table, data);
    }

    public long insert(ContentValues data) {
        // Returns the new row id, or -1 if the insert failed.
        return RalvotorApplication.cache.insertRow(table, null, data);
    }
}
