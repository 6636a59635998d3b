/*
 * Serves the admin's report flow. A name search finds students, then their parents, attempted
 * quizzes and per-attempt analysis (toppers and subject breakdown) are loaded, and a report with
 * remarks is sent to a parent; fetchReports lists reports. Every call goes through the shared load
 * helper with a result LiveData and an error LiveData, and most also have a loader. Only the
 * search keeps extra state: a generation counter that lets through just the latest query's result.
 * All subscriptions share one CompositeDisposable.
 */
package com.talnenia.connect.admin.views.parent.reports.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.main.RespAdminMessage
import com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages
import com.talnenia.connect.admin.model.parent.RespFetchAllParentsOfStudent
import com.talnenia.connect.admin.model.parent.RespFetchQuizSubjectAnalysis
import com.talnenia.connect.admin.model.parent.RespFetchQuizTopper
import com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes
import com.talnenia.connect.admin.model.parent.RespSearchStudentByName
import com.talnenia.connect.admin.repository.AdminParentRepository
import com.talnenia.parentmodule.remote.repository.load
import io.reactivex.disposables.CompositeDisposable

/** Students found by name, their parents and attempted quizzes, quiz analysis, and reports sent to parents. */
class AdminReportsViewModel(private val repository: AdminParentRepository) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _studentSearchList = MutableLiveData<List<RespSearchStudentByName>>()
    val studentSearchList: LiveData<List<RespSearchStudentByName>> = _studentSearchList
    private val _studentSearchListLoader = MutableLiveData<Boolean>()
    val studentSearchListLoader: LiveData<Boolean> = _studentSearchListLoader
    private val _studentSearchListError = MutableLiveData<String>()

    private val _parentList = MutableLiveData<List<RespFetchAllParentsOfStudent>>()
    val parentList: LiveData<List<RespFetchAllParentsOfStudent>> = _parentList
    private val _parentListError = MutableLiveData<String>()
    val parentListError: LiveData<String> = _parentListError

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

    private val _allStudentAttemptedQuizzesList = MutableLiveData<RespFetchStudentAttemptedQuizzes>()
    val allStudentAttemptedQuizzesList: LiveData<RespFetchStudentAttemptedQuizzes> = _allStudentAttemptedQuizzesList
    private val _fetchStudentAttemptedQuizzesLoader = MutableLiveData<Boolean>()
    val fetchStudentAttemptedQuizzesLoader: LiveData<Boolean> = _fetchStudentAttemptedQuizzesLoader
    private val _fetchStudentAttemptedQuizzesError = MutableLiveData<String>()
    val fetchStudentAttemptedQuizzesError: LiveData<String> = _fetchStudentAttemptedQuizzesError

    private val _receivedReports = MutableLiveData<List<RespFetchAllParentMessages>>()
    val receivedReports: LiveData<List<RespFetchAllParentMessages>> = _receivedReports
    private val _receivedReportsLoader = MutableLiveData<Boolean>()
    val receivedReportsLoader: LiveData<Boolean> = _receivedReportsLoader
    private val _receivedReportsError = MutableLiveData<String>()
    val receivedReportsError: LiveData<String> = _receivedReportsError

    private val _sendReportResponse = MutableLiveData<RespAdminMessage>()
    val sendReportResponse: LiveData<RespAdminMessage> = _sendReportResponse
    private val _sendReportLoader = MutableLiveData<Boolean>()
    val sendReportLoader: LiveData<Boolean> = _sendReportLoader
    private val _sendReportError = MutableLiveData<String>()
    val sendReportError: LiveData<String> = _sendReportError

    /**
     * Incremented on every setSearchText call, blank or not; each request remembers the number it
     * started with.
     */
    private var searchGeneration = 0

    /** Searches the institute's students by name; a blank text clears the list. */
    fun setSearchText(s: String) {
        // A result is kept only if no later search has begun. For example, typing "an" (generation
        // 1) then "ann" (generation 2): a late answer for "an" sees 1 != 2 and is dropped, so the
        // list never shows an older query. A blank text also bumps the counter, so an answer
        // arriving after clearing is ignored.
        val generation = ++searchGeneration
        if (s.isBlank()) _studentSearchList.value = emptyList()
        else compositeDisposable.load(repository.searchStudents(s.trim()), _studentSearchListLoader, _studentSearchListError) {
            if (generation == searchGeneration) _studentSearchList.value = it
        }
    }

    /**
     * No loader is passed here or for toppers, so these two fetches expose no progress state.
     */
    fun fetchParents(studentId: String) = compositeDisposable.load(repository.fetchParents(studentId), null, _parentListError) { _parentList.value = it }

    fun fetchQuizToppers(attemptId: String) =
        compositeDisposable.load(repository.fetchQuizToppers(attemptId), null, _quizToppersDataError) { _quizToppersData.value = it }

    /**
     * Subject analysis needs both the attempt and its quiz, while toppers need only the attempt.
     */
    fun fetchQuizSubjectAnalysis(attemptId: String, quizId: String) = compositeDisposable.load(
        repository.fetchQuizSubjectAnalysis(attemptId, quizId), _quizSubjectAnalysisLoader, _quizSubjectAnalysisError) { _quizSubjectAnalysis.value = it }

    fun fetchStudentAttemptedQuizzes(studentId: String) = compositeDisposable.load(repository.fetchStudentAttemptedQuizzes(studentId),
        _fetchStudentAttemptedQuizzesLoader, _fetchStudentAttemptedQuizzesError) { _allStudentAttemptedQuizzesList.value = it }

    fun fetchReports() = compositeDisposable.load(repository.fetchReports(), _receivedReportsLoader, _receivedReportsError) { _receivedReports.value = it }

    /**
     * Every field goes into the request map as given, nulls included.
     */
    fun sendStudentReport(attemptId: String?, adminRemarks: String?, parentId: String?, quizId: String?, studentId: String?) =
        compositeDisposable.load(repository.sendStudentReport(mapOf("attemptId" to attemptId, "adminRemarks" to adminRemarks,
            "parentId" to parentId, "quizId" to quizId, "studentId" to studentId)), _sendReportLoader, _sendReportError) { _sendReportResponse.value = it }

    /**
     * clear() keeps the container usable, so searching again afterwards still works.
     */
    fun disposeElements() = compositeDisposable.clear()
}
