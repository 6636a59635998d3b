package com.talnenia.connect.persistance.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.local.Database

/** The offline quiz answers, one row per question id. */
class ApplicationDao(private val database: Database) {

    /** Adds the question's row, replacing one with the same id. */
    fun insertUserResponse(response: QuizUserResponse) {
        database.writableDatabase.insertWithOnConflict(TABLE, null, values(response), SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Writes every field of the row with the response's question id. */
    fun updateUserResponse(response: QuizUserResponse) {
        database.writableDatabase.update(TABLE, values(response), "ques_id = ?", arrayOf(response.ques_id))
    }

    /** The row of the question, or null when it has none. */
    fun getQuestionStatusById(id: String): QuizUserResponse? =
        database.readableDatabase.query(TABLE, null, "ques_id = ?", arrayOf(id), null, null, null).use { cursor ->
            if (!cursor.moveToFirst()) return null
            QuizUserResponse().apply {
                ques_id = cursor.getString(cursor.getColumnIndexOrThrow("ques_id"))
                optionId = cursor.getString(cursor.getColumnIndexOrThrow("optionId"))
                optionValue = cursor.getString(cursor.getColumnIndexOrThrow("optionValue"))
                ques_status = cursor.getInt(cursor.getColumnIndexOrThrow("ques_status"))
                passage_id = cursor.getString(cursor.getColumnIndexOrThrow("passage_id"))
            }
        }

    /** The question's status (0 when it has no row). */
    fun queStatus(id: String): Int = getQuestionStatusById(id)?.ques_status ?: 0

    fun deleteAllData() {
        database.writableDatabase.delete(TABLE, null, null)
    }

    private fun values(response: QuizUserResponse) = ContentValues().apply {
        put("ques_id", response.ques_id)
        put("optionId", response.optionId)
        put("optionValue", response.optionValue)
        put("ques_status", response.ques_status)
        put("passage_id", response.passage_id)
    }

    private companion object {
        const val TABLE = "quiz_user_response"
    }
}
