/*
 * Loads the doubt filter's choices from AdminDoubtsRepository into two LiveData, one for subjects
 * and one for chapters. Failures from either request go to the shared filterError. Subjects are
 * requested and observed through a single call. Chapters are requested by subject id and read from
 * getChapterList.
 */
package com.talnenia.connect.admin.views.doubts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.doubts.FilterItem
import com.talnenia.connect.admin.repository.AdminDoubtsRepository
import com.talnenia.connect.admin.repository.Requests
import com.talnenia.connect.utils.Constants
import io.reactivex.disposables.CompositeDisposable

/** The subjects and chapters the doubt filter offers. */
class FilterFragmentViewModel(private val doubtsRepository: AdminDoubtsRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val subjects = MutableLiveData<List<FilterItem>>()
    private val chapters = MutableLiveData<List<FilterItem>>()
    /**
     * Public and mutable, so callers outside this class can also set it.
     */
    val filterError = MutableLiveData<String>()

    /** Loads the subjects and returns where they arrive. */
    fun getAllSubjects(): LiveData<List<FilterItem>> {
        Requests.run(disposables, doubtsRepository.getSubjects(), { subjects.value = it },
            { filterError.value = Constants.getErrorMessage(it) })
        return subjects
    }

    /**
     * The result replaces the previous subject's chapters, and no loading flag is raised.
     */
    fun getChaptersInASubject(subjectId: String) {
        Requests.run(disposables, doubtsRepository.getChapters(subjectId), { chapters.value = it },
            { filterError.value = Constants.getErrorMessage(it) })
    }

    fun getChapterList(): LiveData<List<FilterItem>> = chapters

    override fun onCleared() {
        disposables.clear()
    }
}
