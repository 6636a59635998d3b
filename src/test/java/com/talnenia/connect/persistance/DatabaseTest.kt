/*
 * Exercises three DAOs from Database against the Robolectric application context: quiz answers
 * kept offline, saved addresses, and offline videos split by their last progress value. A new
 * Database is built for each test instance and closed after the test.
 */
package com.talnenia.connect.persistance

import org.robolectric.RuntimeEnvironment
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.local.Database
import com.talnenia.connect.persistance.model.OfflineVideo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    private val database = Database(RuntimeEnvironment.getApplication())

    @After
    fun close() = database.close()

    /**
     * Builds an answer with only id, status, option and passage set; status defaults to 0.
     */
    private fun response(id: String, status: Int = 0, option: String? = null, passage: String? = null) =
        QuizUserResponse().apply { ques_id = id; ques_status = status; optionId = option; passage_id = passage }

    @Test
    fun offlineAnswersAreInsertedUpdatedReadAndCleared() {
        val dao = database.applicationDao()
        dao.insertUserResponse(response("q1", passage = "p1"))
        dao.insertUserResponse(response("q2"))
        // A freshly inserted answer reads back status 0.
        assertEquals(0, dao.queStatus("q1"))

        dao.updateUserResponse(response("q1", status = 1, option = "o3", passage = "p1"))
        val stored = dao.getQuestionStatusById("q1")!!
        assertEquals(1, stored.ques_status)
        assertEquals("o3", stored.optionId)
        assertEquals("p1", stored.passage_id)
        // Updating q1 leaves q2's status untouched.
        assertEquals(0, dao.queStatus("q2"))

        // A re-insert (the quiz screen does one on resume) replaces the row instead of failing.
        dao.insertUserResponse(response("q1", status = 5))
        assertEquals(5, dao.queStatus("q1"))

        assertNull(dao.getQuestionStatusById("missing"))
        // A missing id gives null for the row but 0 for the status, the same value as a stored
        // status of 0, so queStatus alone cannot tell an absent answer from an unanswered one.
        assertEquals(0, dao.queStatus("missing"))

        dao.deleteAllData()
        assertNull(dao.getQuestionStatusById("q1"))
        assertNull(dao.getQuestionStatusById("q2"))
    }

    @Test
    fun addressesComeBackInTheOrderTheyWereSaved() {
        val dao = database.addressDao()
        dao.insertAddress(Address("Asha", "12 Lake Rd", "Flat 2", "Pune", "MH", "411001", "9876543210"))
        dao.insertAddress(Address("Ravi", "4 Hill St", null, "Delhi", "DL", "110001", "9123456780"))

        val all = dao.getAllAddress()
        // Rows come back in insertion order, and a null second line reads back as null. Comparing
        // a new Address with the stored row passes only because Address compares by value.
        assertEquals(listOf("Asha", "Ravi"), all.map { it.name })
        assertEquals(Address("Ravi", "4 Hill St", null, "Delhi", "DL", "110001", "9123456780"), all[1])
    }

    @Test
    fun offlineVideosSplitIntoCompleteAndStillDownloading() {
        val dao = database.offlineVideoDao()
        dao.insert(OfflineVideo(1, "Algebra", null, "/v/1.mp4", 2048L, 45, 100))
        dao.insert(OfflineVideo(2, "Optics", null, null, null, 30, 40))
        dao.insert(OfflineVideo(3, "Cells", null, null, null, 20, null))

        // Only video 1, whose last argument is 100, counts as complete; 40 and null both leave a
        // video incomplete.
        assertEquals(listOf(1), dao.getCompletedVideos().map { it.id })
        assertEquals(listOf(2, 3), dao.getIncompleteVideos().map { it.id })

        // Raising video 2 to 100 moves it into the complete list.
        dao.updateProgress(2, 100)
        assertEquals(listOf(1, 2), dao.getCompletedVideos().map { it.id })

        // Only incomplete rows are removed; both complete videos remain.
        dao.deleteIncompleteVideos()
        assertEquals(emptyList<Int>(), dao.getIncompleteVideos().map { it.id })
        assertEquals(2, dao.getCompletedVideos().size)
    }
}
