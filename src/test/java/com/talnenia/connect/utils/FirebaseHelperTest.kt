/*
 * Writes a started quiz attempt through FirebaseHelper, using ids and the timer held in Prefs,
 * then reads it back from FirebaseHelper.ref. The attempt sits at active-attempts/quiz/user/0,
 * with its attempt id and remaining time. Deleting by quiz and user must then remove the user's
 * whole node.
 */
package com.talnenia.connect.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FirebaseHelperTest {

    /**
     * Registers a one-shot listener, idles the main looper so the callback runs, and returns what
     * it received. If no data arrived, as on cancellation, `last` stays null and `!!` fails the
     * test.
     */
    private fun snapshot(): DataSnapshot {
        var last: DataSnapshot? = null
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { last = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        }
        FirebaseHelper.ref.addListenerForSingleValueEvent(listener)
        ShadowLooper.idleMainLooper()
        return last!!
    }

    @Test
    fun aStartedAttemptIsKeptWhereTheInstructionsScreenLooksForItUntilDeleted() {
        // The write reads the user, quiz, attempt and timer from these Prefs keys through Utils.
        Prefs.putString("user_id", "u1")
        Prefs.putString("current_quiz_id", "q9")
        Prefs.putString("attempt_id", "a5")
        Prefs.putLong("quiz_timer", 45L)

        FirebaseHelper.setUserExamStartOnFirebase(Utils(RuntimeEnvironment.getApplication()))

        // The attempt is stored as element "0" under the quiz and user.
        val attempt = snapshot().child("active-attempts").child("q9").child("u1").child("0")
        assertEquals("a5", attempt.child("attemptId").value)
        // Read back with `as Long` by the instructions screen.
        assertEquals(45L, attempt.child("timeRemaning").value as Long)

        FirebaseHelper.deleteQuizValuesonFirebase("q9", "u1")
        // The user's whole node under the quiz is gone, not only element "0".
        assertFalse(snapshot().child("active-attempts").child("q9").child("u1").exists())
    }
}
