/*
 * Loads the analysis of one quiz attempt as two separate requests, the toppers and the per-subject
 * results, each publishing through its own LiveData. Both run in one CompositeDisposable that
 * disposeElements clears. Only the subject analysis has a loading flag, so a screen showing a
 * progress bar follows that request alone.
 */
package com.talnenia.parentmodule.ui.quiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.parent.RespFetchQuizSubjectAnalysis
import com.talnenia.connect.admin.model.parent.RespFetchQuizTopper
import com.talnenia.parentmodule.remote.repository.ParentDashboardRepository
import com.talnenia.parentmodule.remote.repository.load
import io.reactivex.disposables.CompositeDisposable

/** One attempt's analysis: the quiz's toppers and the per-subject results. */
class ParentQuizViewModel(private val repository: ParentDashboardRepository) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _quizToppersData = MutableLiveData<RespFetchQuizTopper>()
    val quizToppersData: LiveData<RespFetchQuizTopper> = _quizToppersData
    private val _quizToppersDataError = MutableLiveData<String>()
    val quizToppersDataError: LiveData<String> = _quizToppersDataError

    private val _quizSubjectAnalysis = MutableLiveData<List<RespFetchQuizSubjectAnalysis>>()
    val quizSubjectAnalysis: LiveData<List<RespFetchQuizSubjectAnalysis>> = _quizSubjectAnalysis
    private val _quizSubjectAnalysisLoader = MutableLiveData<Boolean>()
    val quizSubjectAnalysisLoader: LiveData<Boolean> = _quizSubjectAnalysisLoader
    private val _quizSubjectAnalysisError = MutableLiveData<String>()
    val quizSubjectAnalysisError: LiveData<String> = _quizSubjectAnalysisError

    /**
     * Passes null for the loader, so fetching toppers shows no progress state; only the data or an
     * error is posted.
     */
    fun fetchQuizToppers(attemptId: String) = compositeDisposable.load(repository.fetchQuizTopper(attemptId), null, _quizToppersDataError) {
        _quizToppersData.postValue(it)
    }

    /**
     * The attempt id and the quiz id are both needed and are passed in that order. Both are
     * Strings, so swapping them still compiles.
     */
    fun fetchQuizSubjectAnalysis(attemptId: String, quizId: String) = compositeDisposable.load(
        repository.fetchQuizSubjectAnalysis(attemptId, quizId), _quizSubjectAnalysisLoader, _quizSubjectAnalysisError
    ) { _quizSubjectAnalysis.postValue(it) }

    /**
     * Clears both requests together, whichever one is still running.
     */
    fun disposeElements() = compositeDisposable.clear()
}
