/*
 * Keeps offline videos in the offline_video table and splits the rows by downloadProgress against
 * COMPLETE. A row at or above 100 is complete, and a row below 100 or with NULL progress is
 * incomplete. The read and delete methods reuse these same two conditions, so each row falls in
 * exactly one group. Inserts replace any row with the same id, and updateProgress changes only the
 * progress column.
 */
package com.talnenia.connect.persistance.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.talnenia.connect.persistance.local.Database
import com.talnenia.connect.persistance.model.OfflineVideo

/** Videos saved for offline viewing: complete ones (progress 100) and those still downloading. */
class OfflineVideoDao(private val database: Database) {

    fun insert(video: OfflineVideo) {
        val values = ContentValues().apply {
            put("id", video.id)
            put("name", video.name)
            put("thumbnailUrl", video.thumbnailUrl)
            put("path", video.path)
            put("size", video.size)
            put("duration", video.duration)
            put("downloadProgress", video.downloadProgress)
        }
        // CONFLICT_REPLACE makes a second insert with the same id overwrite the whole old row,
        // progress included.
        database.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateProgress(id: Int, progress: Int) {
        val values = ContentValues().apply { put("downloadProgress", progress) }
        // If no row has this id, nothing is changed.
        database.writableDatabase.update(TABLE, values, "id = ?", arrayOf(id.toString()))
    }

    fun getCompletedVideos(): List<OfflineVideo> = query("downloadProgress >= ?")

    /**
     * NULL must be named here: in SQL, NULL < 100 is not true, so without IS NULL a row with no
     * progress would be in neither list.
     */
    fun getIncompleteVideos(): List<OfflineVideo> = query("downloadProgress IS NULL OR downloadProgress < ?")

    fun deleteVideo(id: Int) {
        database.writableDatabase.delete(TABLE, "id = ?", arrayOf(id.toString()))
    }

    fun deleteCompletedVideos() {
        database.writableDatabase.delete(TABLE, "downloadProgress >= ?", arrayOf(COMPLETE))
    }

    fun deleteIncompleteVideos() {
        database.writableDatabase.delete(TABLE, "downloadProgress IS NULL OR downloadProgress < ?", arrayOf(COMPLETE))
    }

    /**
     * Each condition passed here has exactly one placeholder, and it is bound to COMPLETE. A
     * condition with any other number of ? would fail.
     */
    private fun query(where: String): List<OfflineVideo> =
        database.readableDatabase.query(TABLE, null, where, arrayOf(COMPLETE), null, null, "id").use { c ->
            val list = ArrayList<OfflineVideo>()
            while (c.moveToNext()) list.add(read(c))
            list
        }

    /**
     * Numeric columns are checked with isNull first, because getLong or getInt may return 0 for
     * NULL and hide an unknown size, duration or progress.
     */
    private fun read(c: Cursor) = OfflineVideo(
        c.getInt(c.getColumnIndexOrThrow("id")),
        c.getString(c.getColumnIndexOrThrow("name")),
        c.getString(c.getColumnIndexOrThrow("thumbnailUrl")),
        c.getString(c.getColumnIndexOrThrow("path")),
        c.getColumnIndexOrThrow("size").let { if (c.isNull(it)) null else c.getLong(it) },
        c.getColumnIndexOrThrow("duration").let { if (c.isNull(it)) null else c.getInt(it) },
        c.getColumnIndexOrThrow("downloadProgress").let { if (c.isNull(it)) null else c.getInt(it) }
    )

    private companion object {
        const val TABLE = "offline_video"
        // This is text because selection arguments are Strings. SQLite converts the bound value to
        // a number when comparing it with the INTEGER column, so 99 compares below 100 numerically
        // rather than as text.
        const val COMPLETE = "100"
    }
}
