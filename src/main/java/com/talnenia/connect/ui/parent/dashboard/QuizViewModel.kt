/*
 * Holds one LiveData for each result of the legacy quiz tab. Each fetch method hands one
 * repository call to deliver along with calls. On success it writes its own LiveData; on failure
 * it writes the shared error LiveData. Screens read the private MutableLiveData through the getter
 * methods, while eventData is exposed as mutable. disposeElements and onCleared both cancel the
 * calls in that list.
 */
package com.talnenia.connect.ui.parent.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.model.events.RespEvents
import com.talnenia.connect.data.model.archive.ArchiveAttempt
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.data.repository.QuizRepository
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.quizrevamp.model.display.DataItem
import retrofit2.Call

/** The student's batches and the quizzes of a batch (legacy quiz tab), past attempts, streak and events. */
class QuizViewModel(private val repository: QuizRepository) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    private val userBatches = MutableLiveData<List<Batche>>()
    private val batchQuizzes = MutableLiveData<List<DataItem>>()
    private val attempts = MutableLiveData<List<ArchiveAttempt>>()
    private val error = MutableLiveData<String>()
    /**
     * Only ever set to false here, when a quiz or attempt request ends either way; nothing in this
     * class sets it to true.
     */
    private val loading = MutableLiveData<Boolean>()
    val eventData = MutableLiveData<List<RespEvents>>()

    fun userBatchesResult(): LiveData<List<Batche>> = userBatches
    fun batchQuizzesResult(): LiveData<List<DataItem>> = batchQuizzes
    fun getAttemptListData(): LiveData<List<ArchiveAttempt>> = attempts
    fun batchError(): LiveData<String> = error
    fun loader(): LiveData<Boolean> = loading

    fun getAllBatchesForUser(orgId: String) {
        // Entries whose batches field is null are dropped, and each remaining one is copied into a
        // new Batche, with a null id or name becoming an empty string. For example, three entries
        // with one null batches give two Batche items.
        repository.getBatches(orgId).deliver(calls, { list ->
            userBatches.value = list.mapNotNull { it.batches }.map { b ->
                Batche().apply { id = b._id.orEmpty(); name = b.name.orEmpty() }
            }
        }, { error.value = it })
    }

    fun getAllQuizzesForBatch(batchId: String) {
        repository.getQuizzesOfBatch(batchId).deliver(calls, {
            loading.value = false
            batchQuizzes.value = it.data
        }, { loading.value = false; error.value = it })
    }

    fun getAllAttemptList(quizId: String) {
        repository.getAttempts(quizId).deliver(calls, {
            loading.value = false
            attempts.value = it
        }, { loading.value = false; error.value = it })
    }

    fun storeStreakOnServer() {
        // The success result is ignored, so only a failure is reported, through error.
        repository.storeStreak().deliver(calls, { }, { error.value = it })
    }

    fun getEventsCall() {
        repository.getEvents().deliver(calls, { eventData.value = it }, { error.value = it })
    }

    /**
     * Does the same cancelling as onCleared, for a screen that stops listening before the view
     * model is cleared.
     */
    fun disposeElements() = calls.cancelAll()

    override fun onCleared() = calls.cancelAll()
}
