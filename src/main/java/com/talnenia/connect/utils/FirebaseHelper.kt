package com.talnenia.connect.utils

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.pixplicity.easyprefs.library.Prefs

/**
 * The realtime database and push topics the quiz screens use. A running attempt is kept at
 * active-attempts/<quiz id>/<user id>/0 (attempts, attemptId, timeRemaning in minutes), where the
 * instructions screen looks for an attempt to resume.
 */
object FirebaseHelper {

    val ref: DatabaseReference @JvmName("refValue") get() = getRef()

    fun getRef(): DatabaseReference = FirebaseDatabase.getInstance().reference

    /** Records that the user started the current quiz attempt. */
    fun setUserExamStartOnFirebase(utils: Utils) {
        val attempt = HashMap<String, Any>()
        attempt["attempts"] = 1L
        attempt["attemptId"] = utils.currentAttemptId
        attempt["timeRemaning"] = Prefs.getLong("quiz_timer", DEFAULT_MINUTES)
        activeAttempt(utils.currentQuizId, Prefs.getString("user_id", "")).setValue(attempt)
    }

    /** Forgets the user's running attempt of the quiz (a new attempt starts instead). */
    fun deleteQuizValuesonFirebase(quizId: String, userId: String) {
        activeAttempt(quizId, userId).setValue(null)
    }

    /** Subscribes this device to the push topic of [id] (a batch id, or EVERYONE); [group] names its kind. */
    fun subscribeUserToNotifications(group: String, id: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(id)
    }

    private fun activeAttempt(quizId: String, userId: String) =
        getRef().child("active-attempts").child(quizId).child(userId).child("0")

    private const val DEFAULT_MINUTES = 180L
}
