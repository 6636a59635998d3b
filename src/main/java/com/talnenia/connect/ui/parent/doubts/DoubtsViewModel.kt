/*
 * Provides the data for the doubt-reading screens. Each method starts one repository request
 * through deliver with the shared calls list and puts its result into its own LiveData. Every
 * failure goes to one shared error LiveData, read through subjectError(), so a single observer
 * sees the failures of every request. onCleared cancels the calls still held.
 */
package com.talnenia.connect.ui.parent.doubts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.data.model.doubts.ParticularDoubt
import com.talnenia.connect.data.repository.DoubtsRepository
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import retrofit2.Call

/** Doubts the student reads: subjects, the doubts of a subject, own doubts, one doubt with its answers. */
class DoubtsViewModel(private val repository: DoubtsRepository) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    private val subjects = MutableLiveData<List<Subjects>>()
    private val doubtsBySubject = MutableLiveData<List<Doubt>>()
    private val myDoubts = MutableLiveData<List<Doubt>>()
    private val particularDoubt = MutableLiveData<ParticularDoubt>()
    private val error = MutableLiveData<String>()

    fun allSubjectResult(): LiveData<List<Subjects>> = subjects
    fun allDoubtsBySubject(): LiveData<List<Doubt>> = doubtsBySubject
    fun myDoubtsData(): LiveData<List<Doubt>> = myDoubts
    fun particularDoubtData(): LiveData<ParticularDoubt> = particularDoubt
    fun subjectError(): LiveData<String> = error

    fun getAllSubjects() {
        repository.getAllSubjects().deliver(calls, { subjects.value = it }, { error.value = it })
    }

    /**
     * Called with only subjectId, this passes an empty answerType on to the repository unchanged.
     */
    fun getAllDoubtsBySubject(subjectId: String, answerType: String = "") {
        // Each response replaces the list, so if requests for two subjects overlap, whichever
        // response arrives last is the one shown.
        repository.getDoubtsBySubject(subjectId, answerType).deliver(calls, { doubtsBySubject.value = it }, { error.value = it })
    }

    fun fetchMyDoubts() {
        repository.getMyDoubts().deliver(calls, { myDoubts.value = it }, { error.value = it })
    }

    fun getAllDoubtDetails(doubtId: String) {
        repository.getDoubtDetails(doubtId).deliver(calls, { particularDoubt.value = it }, { error.value = it })
    }

    fun storeBookMarkOnServer(body: HashMap<String, Any>) {
        // The response is ignored; only a failure is published, through error.
        repository.storeBookmark(body).deliver(calls, { }, { error.value = it })
    }

    /**
     * Cancels the pending requests when the view model is cleared.
     */
    override fun onCleared() = calls.cancelAll()
}
