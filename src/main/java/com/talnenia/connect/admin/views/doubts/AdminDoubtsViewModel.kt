/*
 * Fetches doubts for a subject, chapter and answer-type filter through AdminDoubtsRepository. It
 * publishes the list, a loading flag and error text as LiveData for AdminDoubtsActivity to
 * observe.
 */
package com.talnenia.connect.admin.views.doubts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.doubts.RespAdminDoubt
import com.talnenia.connect.admin.repository.AdminDoubtsRepository
import com.talnenia.connect.admin.repository.Requests
import com.talnenia.connect.utils.Constants
import io.reactivex.disposables.CompositeDisposable

/** The organisation's doubts as the admin filters them. */
class AdminDoubtsViewModel(private val doubtsRepository: AdminDoubtsRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val doubts = MutableLiveData<List<RespAdminDoubt>>()
    private val loader = MutableLiveData<Boolean>()
    private val error = MutableLiveData<String>()

    fun doubtsList(): LiveData<List<RespAdminDoubt>> = doubts
    fun doubtsLoader(): LiveData<Boolean> = loader
    fun doubtsError(): LiveData<String> = error

    /**
     * Each call replaces the whole list rather than adding to it. The loader is lowered before the
     * list or error is set, so observers see it off first. A failure leaves the previous list in
     * place.
     */
    fun fetchDoubts(subjectId: String, chapter: String, answerType: String) {
        loader.value = true
        Requests.run(disposables, doubtsRepository.getDoubts(subjectId, chapter, answerType), {
            loader.value = false
            doubts.value = it
        }, {
            loader.value = false
            error.value = Constants.getErrorMessage(it)
        })
    }

    /**
     * Clears pending requests when the ViewModel is discarded.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
