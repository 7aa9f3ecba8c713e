/*
 * Singleton SQLiteOpenHelper with one table, recent_search. It exposes an anonymous
 * RecentSearchDao whose suspend calls switch to Dispatchers.IO and use the helper's readable or
 * writable database. Rows come back newest first by timestamp. Any version change drops and
 * recreates the table.
 */
package com.ralvotor.newslens.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ralvotor.newslens.domains.search.RecentSearchDao
import com.ralvotor.newslens.models.RecentSearch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The NewsLens database (file "rw_newslens.db"), one per process: the recent image searches.
 * Calls run on the IO dispatcher.
 */
class RWNewsLensDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Made once per helper, so every caller of recentSearchDao() gets this same object.
     */
    private val recentSearchDao = object : RecentSearchDao {
        override suspend fun insert(recentSearch: RecentSearch) = withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("uri", recentSearch.uri)
                put("entity", recentSearch.entity)
                put("entityImage", recentSearch.entityImage)
                put("entityType", recentSearch.entityType)
                put("entityType2", recentSearch.entityType2)
                put("timestamp", recentSearch.timestamp)
            }
            // The id column is filled by AUTOINCREMENT and the row id that insert returns is not
            // used, so the passed RecentSearch's id is never written.
            writableDatabase.insert(TABLE_RECENT_SEARCH, null, values)
            // Makes the block return Unit, as the interface declares, instead of the Long from
            // insert.
            Unit
        }

        override suspend fun getAll(): List<RecentSearch> = withContext(Dispatchers.IO) {
            val list = ArrayList<RecentSearch>()
            // The null arguments select all columns and all rows, sorted by timestamp, newest
            // first.
            readableDatabase.query(
                TABLE_RECENT_SEARCH, null, null, null, null, null, "timestamp DESC"
            ).use { c ->
                while (c.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent
                    // from the cursor.
                    list.add(
                        RecentSearch(
                            uri = c.getString(c.getColumnIndexOrThrow("uri")),
                            entity = c.getString(c.getColumnIndexOrThrow("entity")),
                            entityImage = c.getString(c.getColumnIndexOrThrow("entityImage")),
                            entityType = c.getString(c.getColumnIndexOrThrow("entityType")),
                            entityType2 = c.getString(c.getColumnIndexOrThrow("entityType2")),
                            timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp")),
                            id = c.getLong(c.getColumnIndexOrThrow("id"))
                        )
                    )
                }
            }
            list
        }
    }

    /**
     * Called only when the database file is first created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE_RECENT_SEARCH (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uri TEXT NOT NULL, " +
                "entity TEXT NOT NULL, entityImage TEXT NOT NULL, entityType TEXT NOT NULL, " +
                "entityType2 TEXT NOT NULL, timestamp INTEGER NOT NULL)"
        )
    }

    /**
     * Drops the table on any version change, so all stored searches are lost before the table is
     * recreated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_RECENT_SEARCH")
        onCreate(db)
    }

    fun recentSearchDao(): RecentSearchDao = recentSearchDao

    companion object {
        private const val DATABASE_NAME = "rw_newslens.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_RECENT_SEARCH = "recent_search"

        @Volatile
        private var INSTANCE: RWNewsLensDatabase? = null

        /**
         * Double-checked locking: the second check inside synchronized stops two threads from each
         * building a helper. applicationContext keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context): RWNewsLensDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: RWNewsLensDatabase(context.applicationContext).also { INSTANCE = it }
            }
    }
}
