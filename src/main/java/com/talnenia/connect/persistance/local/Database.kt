/*
 * Opens the app's SQLite file through SQLiteOpenHelper. The helper calls onCreate when the
 * database is first created, which makes all three tables. The helper also hands out one DAO per
 * table, and each DAO reads and writes through this helper.
 */
package com.talnenia.connect.persistance.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.talnenia.connect.persistance.dao.AddressDao
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.persistance.dao.OfflineVideoDao

/** The app's local SQLite database: offline quiz answers, saved addresses and offline videos. */
class Database(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    /**
     * Column names here must match the strings the DAOs use, because getColumnIndexOrThrow throws
     * on a missing column.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // ques_id is the primary key, so ApplicationDao's replace-on-conflict insert keeps one
        // answer per question.
        db.execSQL(
            "CREATE TABLE quiz_user_response (ques_id TEXT PRIMARY KEY NOT NULL, optionId TEXT, " +
                "optionValue TEXT, ques_status INTEGER NOT NULL DEFAULT 0, passage_id TEXT)"
        )
        db.execSQL(
            "CREATE TABLE address (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, line_1 TEXT, " +
                "line_2 TEXT, city TEXT, state TEXT, pin_code TEXT, contact TEXT)"
        )
        // id is supplied by the caller, not generated, which lets OfflineVideoDao replace or
        // update a row by its id.
        db.execSQL(
            "CREATE TABLE offline_video (id INTEGER PRIMARY KEY NOT NULL, name TEXT, thumbnailUrl TEXT, " +
                "path TEXT, size INTEGER, duration INTEGER, downloadProgress INTEGER)"
        )
    }

    /**
     * With VERSION at 1 this is never called. Raising VERSION for a changed schema needs matching
     * steps here, or existing installs keep the old tables.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A single version so far.
    }

    /**
     * Each call builds a new DAO holding only this helper, so several can exist side by side.
     */
    fun applicationDao() = ApplicationDao(this)

    fun addressDao() = AddressDao(this)

    fun offlineVideoDao() = OfflineVideoDao(this)

    companion object {
        const val NAME = "connect.db"
        const val VERSION = 1
    }
}
