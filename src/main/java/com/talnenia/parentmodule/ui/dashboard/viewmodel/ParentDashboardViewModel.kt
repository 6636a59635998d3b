/*
 * Backs the parent dashboard by loading students, attendance, quizzes, homework, products, tutors,
 * announcements, notifications, reading material, pending fees and feature rights from
 * ParentDashboardRepository, and exposing each result through read-only LiveData. Every fetch
 * follows one pattern: build a single-shot observer, set its loader flag to true, run the
 * repository Single on the IO scheduler, deliver on the main thread, then add the observer to one
 * shared CompositeDisposable. On success the data stream and the loader are updated. On failure
 * the loader is cleared and an error string from Constants.getErrorMessage is posted. The two quiz
 * searches filter a kept unfiltered copy of the last response, and disposeElements tears down
 * every subscription at once.
 */
package com.talnenia.parentmodule.ui.dashboard.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.notification.RespReceivedNotification
import com.talnenia.connect.admin.model.parent.ParentRights
import com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.utils.Constants
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements
import com.talnenia.parentmodule.model.attendance.RespFetchAllAttendance
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent
import com.talnenia.parentmodule.model.homework.RespFetchAllHomework
import com.talnenia.parentmodule.model.interestingreads.RespFetchInterestingReads
import com.talnenia.parentmodule.model.products.RespFetchRecommendedProducts
import com.talnenia.parentmodule.model.quiz.RespFetchAllQuizzes
import com.talnenia.parentmodule.model.quiz.RespFetchAttemptedQuizzes
import com.talnenia.parentmodule.model.tutor.AdminFacultyDetails
import com.talnenia.parentmodule.remote.repository.ParentDashboardRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ParentDashboardViewModel(private val dashboardRepository: ParentDashboardRepository) : ViewModel() {

    /**
     * Dashboard-wide busy flag driven only by startDashboardLoader's timer, not by any network
     * call.
     */
    private val _dashboardLoader = MutableLiveData<Boolean>()
    val dashboardLoader: LiveData<Boolean> = _dashboardLoader

    private val _studentsList = MutableLiveData<List<RespGetStudentsForParent>>()
    val studentsList: LiveData<List<RespGetStudentsForParent>> = _studentsList

    private val _studentsListLoader = MutableLiveData<Boolean>()
    val studentsListLoader: LiveData<Boolean> = _studentsListLoader

    private val _studentsListError = MutableLiveData<String>()
    val studentsListError: LiveData<String> = _studentsListError

    private val _allAttendanceList = MutableLiveData<List<RespFetchAllAttendance.Attendance>>()
    val allAttendanceList: LiveData<List<RespFetchAllAttendance.Attendance>> = _allAttendanceList

    private val _fetchAttendanceResponse = MutableLiveData<RespFetchAllAttendance>()
    val fetchAttendanceResponse: LiveData<RespFetchAllAttendance> = _fetchAttendanceResponse

    private val _fetchAttendanceLoader = MutableLiveData<Boolean>()
    val fetchAttendanceLoader: LiveData<Boolean> = _fetchAttendanceLoader

    private val _fetchAttendanceError = MutableLiveData<String>()
    val fetchAttendanceError: LiveData<String> = _fetchAttendanceError

    /**
     * Unfiltered copy of the last all-quizzes response. searchAllQuizzes filters from here, so
     * narrowing the search and then widening it again can bring back quizzes that an earlier
     * filter removed.
     */
    private val _originalAllQuizzesList = MutableLiveData<RespFetchAllQuizzes>()

    /**
     * Holds the list as currently filtered: the full response after a fetch, and a rebuilt
     * response with only the matching upcoming quizzes after a search.
     */
    private val _allQuizzesList = MutableLiveData<RespFetchAllQuizzes>()
    val allQuizzesList: LiveData<RespFetchAllQuizzes> = _allQuizzesList

    private val _fetchAllQuizzesLoader = MutableLiveData<Boolean>()
    val fetchAllQuizzesLoader: LiveData<Boolean> = _fetchAllQuizzesLoader

    private val _fetchAllQuizzesError = MutableLiveData<String>()
    val fetchAllQuizzesError: LiveData<String> = _fetchAllQuizzesError

    private val _searchAllQuizzesText = MutableLiveData<String>()

    /**
     * Unfiltered copy of the last attempted-quizzes response and the only source
     * searchAttemptedQuizzes filters. Until a fetch succeeds it is null and a search yields an
     * empty list.
     */
    private val _originalAllStudentAttemptedQuizzesList = MutableLiveData<RespFetchStudentAttemptedQuizzes>()

    private val _allStudentAttemptedQuizzesList = MutableLiveData<RespFetchStudentAttemptedQuizzes>()
    val allStudentAttemptedQuizzesList: LiveData<RespFetchStudentAttemptedQuizzes> = _allStudentAttemptedQuizzesList

    private val _fetchStudentAttemptedQuizzesLoader = MutableLiveData<Boolean>()
    val fetchStudentAttemptedQuizzesLoader: LiveData<Boolean> = _fetchStudentAttemptedQuizzesLoader

    private val _fetchStudentAttemptedQuizzesError = MutableLiveData<String>()
    val fetchStudentAttemptedQuizzesError: LiveData<String> = _fetchStudentAttemptedQuizzesError

    private val _searchAttemptedQuizText = MutableLiveData<String>()

    /**
     * Filled by fetchAttemptedQuizzes, which has no loader flag. A null quizData in the response
     * becomes an empty list here.
     */
    private val _allAttemptedQuizList = MutableLiveData<List<RespFetchAttemptedQuizzes.QuizData>>()
    val allAttemptedQuizList: LiveData<List<RespFetchAttemptedQuizzes.QuizData>> = _allAttemptedQuizList
    private val _fetchQuizzesError = MutableLiveData<String>()
    val fetchQuizzesError: LiveData<String> = _fetchQuizzesError

    private val _allHomeworkList = MutableLiveData<List<RespFetchAllHomework>>()
    val allHomeworkList: LiveData<List<RespFetchAllHomework>> = _allHomeworkList
    private val _fetchHomeworksError = MutableLiveData<String>()
    val fetchHomeworksError: LiveData<String> = _fetchHomeworksError

    private val _recommendedProductsList = MutableLiveData<List<RespFetchRecommendedProducts.Data>>()
    val recommendedProductsList: LiveData<List<RespFetchRecommendedProducts.Data>> = _recommendedProductsList

    private val _fetchProductsLoader = MutableLiveData<Boolean>()
    val fetchProductsLoader: LiveData<Boolean> = _fetchProductsLoader

    private val _fetchProductsError = MutableLiveData<String>()
    val fetchProductsError: LiveData<String> = _fetchProductsError

    private val _allTutorsList = MutableLiveData<List<AdminFacultyDetails>>()
    val allTutorsList: LiveData<List<AdminFacultyDetails>> = _allTutorsList

    private val _fetchTutorsLoader = MutableLiveData<Boolean>()
    val fetchTutorsLoader: LiveData<Boolean> = _fetchTutorsLoader

    private val _fetchTutorsError = MutableLiveData<String>()
    val fetchTutorsError: LiveData<String> = _fetchTutorsError

    private val _allAnnouncementsList = MutableLiveData<List<RespFetchAllAnnouncements.Announcement>>()
    val allAnnouncementsList: LiveData<List<RespFetchAllAnnouncements.Announcement>> = _allAnnouncementsList

    private val _fetchAnnouncementsLoader = MutableLiveData<Boolean>()
    val fetchAnnouncementsLoader: LiveData<Boolean> = _fetchAnnouncementsLoader

    private val _fetchAnnouncementsError = MutableLiveData<String>()
    val fetchAnnouncementsError: LiveData<String> = _fetchAnnouncementsError

    private val _receivedNotificationsList = MutableLiveData<List<RespReceivedNotification>>()
    val receivedNotificationsList: LiveData<List<RespReceivedNotification>> = _receivedNotificationsList

    private val _receivedNotificationLoader = MutableLiveData<Boolean>()
    val receivedNotificationLoader: LiveData<Boolean> = _receivedNotificationLoader

    private val _receivedNotificationError = MutableLiveData<String>()
    val receivedNotificationError: LiveData<String> = _receivedNotificationError

    private val _interestingReadsList = MutableLiveData<List<RespFetchInterestingReads>>()
    val interestingReadsList: LiveData<List<RespFetchInterestingReads>> = _interestingReadsList

    private val _interestingReadsListLoader = MutableLiveData<Boolean>()
    val interestingReadsListLoader: LiveData<Boolean> = _interestingReadsListLoader

    private val _interestingReadsListError = MutableLiveData<String>()
    val interestingReadsListError: LiveData<String> = _interestingReadsListError

    private val _pendingFeesList = MutableLiveData<List<RespStudentFees>>()
    val pendingFeesList: LiveData<List<RespStudentFees>> = _pendingFeesList

    private val _pendingFeesListError = MutableLiveData<String>()
    val pendingFeesListError: LiveData<String> = _pendingFeesListError

    private val _fetchFeaturesResponse = MutableLiveData<ParentRights>()
    val fetchFeaturesResponse: LiveData<ParentRights> = _fetchFeaturesResponse

    private val _fetchFeaturesError = MutableLiveData<String>()
    val fetchFeaturesError: LiveData<String> = _fetchFeaturesError

    /**
     * Kept so each new call can cancel the coroutine started by the previous call of the same kind
     * before launching its own.
     */
    private var loaderJob: Job? = null
    private var searchAllQuizzesJob: Job? = null
    private var searchAttemptedQuizzesJob: Job? = null

    /** Disposables list */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Each of these is reassigned on every call of its fetch method. The earlier observer stays
     * inside compositeDisposable, so an older request still in flight still delivers. If two calls
     * overlap, whichever response arrives last wins.
     */
    private lateinit var getStudentsListDisposable: DisposableSingleObserver<List<RespGetStudentsForParent>>
    private lateinit var fetchAttendanceDisposable: DisposableSingleObserver<RespFetchAllAttendance>
    private lateinit var fetchQuizzesDisposable: DisposableSingleObserver<RespFetchAttemptedQuizzes>
    private lateinit var fetchAllQuizzesDisposable: DisposableSingleObserver<RespFetchAllQuizzes>
    private lateinit var fetchProductsDisposable: DisposableSingleObserver<RespFetchRecommendedProducts>
    private lateinit var fetchTutorsDisposable: DisposableSingleObserver<List<AdminFacultyDetails>>
    private lateinit var fetchHomeworksDisposable: DisposableSingleObserver<List<RespFetchAllHomework>>
    private lateinit var fetchAnnouncementsDisposable: DisposableSingleObserver<RespFetchAllAnnouncements>
    private lateinit var receivedNotificationDisposable: DisposableSingleObserver<List<RespReceivedNotification>>
    private lateinit var interestingReadsListDisposable: DisposableSingleObserver<List<RespFetchInterestingReads>>
    private lateinit var fetchStudentAttemptedQuizzesDisposable: DisposableSingleObserver<RespFetchStudentAttemptedQuizzes>
    private lateinit var pendingFeesListDisposable: DisposableSingleObserver<List<RespStudentFees>>
    private lateinit var fetchFeaturesDisposable: DisposableSingleObserver<ParentRights>

    /**
     * postValue makes this safe to call from any thread. If several values are posted before the
     * main thread runs, observers see only the last one.
     */
    private fun setDashboardLoader(loader: Boolean) {
        _dashboardLoader.postValue(loader)
    }

    /**
     * Each call restarts the 3000 ms window. For example, calls at t=0 and t=2000 ms cancel the
     * first timer, so the flag goes false at t=5000 ms rather than t=3000 ms. The job runs in
     * viewModelScope, so it ends when the ViewModel is cleared.
     */
    fun startDashboardLoader() {
        loaderJob?.cancel()
        loaderJob = viewModelScope.launch {
            setDashboardLoader(true)
            delay(3000)
            setDashboardLoader(false)
        }
    }

    /**
     * Loads the students linked to the parent. The loader is set false on both paths so a failed
     * request never leaves a spinner showing.
     */
    fun getStudentsForParent() {
        getStudentsListDisposable = object: DisposableSingleObserver<List<RespGetStudentsForParent>>() {
            override fun onSuccess(t: List<RespGetStudentsForParent>) {
                _studentsList.postValue(t)
                _studentsListLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _studentsListLoader.postValue(false)
                _studentsListError.postValue(Constants.getErrorMessage(e))
            }
        }
        // Posted before subscribing so the flag is true before any result can reset it.
        _studentsListLoader.postValue(true)
        // subscribeOn moves the request to an IO thread; observeOn brings onSuccess and onError
        // back to the Android main thread.
        dashboardRepository.getStudentsForParent()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getStudentsListDisposable)

        // Registered so disposeElements can cancel the request. Once compositeDisposable has been
        // disposed, RxJava disposes anything added to it straight away, so fetches made after
        // disposeElements do not deliver.
        compositeDisposable.add(getStudentsListDisposable)
    }

    /**
     * searchDate is passed unchanged to the repository, and the empty-string default is forwarded
     * as is. Both the whole response and its attendance list are published, so screens can read
     * other fields of the response as well as the list.
     */
    fun fetchAllAttendance(searchDate: String = "") {
        fetchAttendanceDisposable = object : DisposableSingleObserver<RespFetchAllAttendance>() {
            override fun onSuccess(t: RespFetchAllAttendance) {
                _fetchAttendanceResponse.postValue(t)
                // A response with no attendance gives an empty list, so observers never receive
                // null here.
                _allAttendanceList.postValue(t.attendance ?: listOf())
                _fetchAttendanceLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _fetchAttendanceLoader.postValue(false)
                _fetchAttendanceError.postValue(Constants.getErrorMessage(e))
            }
        }
        _fetchAttendanceLoader.postValue(true)

        dashboardRepository.fetchAllAttendance(searchDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchAttendanceDisposable)

        compositeDisposable.add(fetchAttendanceDisposable)
    }

    /**
     * A successful fetch resets both the unfiltered copy and the displayed list to the same
     * response, which discards any filter applied earlier.
     */
    fun fetchAllQuizzes() {
        fetchAllQuizzesDisposable = object : DisposableSingleObserver<RespFetchAllQuizzes>() {
            override fun onSuccess(t: RespFetchAllQuizzes) {
                _originalAllQuizzesList.postValue(t)
                _allQuizzesList.postValue(t)
                _fetchAllQuizzesLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _fetchAllQuizzesLoader.postValue(false)
                _fetchAllQuizzesError.postValue(Constants.getErrorMessage(e))
            }
        }

        _fetchAllQuizzesLoader.postValue(true)

        dashboardRepository.fetchAllQuizzes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchAllQuizzesDisposable)

        compositeDisposable.add(fetchAllQuizzesDisposable)
    }

    /**
     * Records the text and filters at once. There is no debounce, so each keystroke triggers a new
     * search that cancels the previous one.
     */
    fun setSearchAllQuizzesText(searchText: String) {
        _searchAllQuizzesText.postValue(searchText)
        searchAllQuizzes(searchText)
    }

    /**
     * Matching is a case-insensitive substring test on quizName over the upcoming quizzes only.
     * For example, text "Math" becomes "math" and keeps "Mathematics Test", while a quiz whose
     * quizName is null is dropped. Blank text such as "  " restores the full upcoming list.
     */
    private fun searchAllQuizzes(text: String) {
        searchAllQuizzesJob?.cancel()
        searchAllQuizzesJob = viewModelScope.launch {
            // Filter from the unfiltered response so clearing the search restores every quiz
            val source = _originalAllQuizzesList.value ?: _allQuizzesList.value
            val list = source?.quizData?.upcoming ?: listOf()
            if (text.isNotBlank()) {
                val myList = list.filter { it.quizName?.lowercase()?.contains(text.lowercase()) ?: false }
                // Only upcoming is passed to the rebuilt QuizData, so the displayed response
                // carries just the filtered upcoming list.
                _allQuizzesList.postValue(RespFetchAllQuizzes(RespFetchAllQuizzes.QuizData(upcoming = myList)))
            } else {
                _allQuizzesList.postValue(RespFetchAllQuizzes(RespFetchAllQuizzes.QuizData(upcoming = list)))
            }
        }
    }

    /**
     * Like fetchAllQuizzes, a success resets both the unfiltered copy and the displayed list to
     * the same response.
     */
    fun fetchStudentAttemptedQuizzes() {
        fetchStudentAttemptedQuizzesDisposable = object : DisposableSingleObserver<RespFetchStudentAttemptedQuizzes>() {
            override fun onSuccess(t: RespFetchStudentAttemptedQuizzes) {
                _originalAllStudentAttemptedQuizzesList.postValue(t)
                _allStudentAttemptedQuizzesList.postValue(t)
                _fetchStudentAttemptedQuizzesLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _fetchStudentAttemptedQuizzesLoader.postValue(false)
                _fetchStudentAttemptedQuizzesError.postValue(Constants.getErrorMessage(e))
            }
        }

        _fetchStudentAttemptedQuizzesLoader.postValue(true)

        dashboardRepository.fetchStudentAttemptedQuizzes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchStudentAttemptedQuizzesDisposable)

        compositeDisposable.add(fetchStudentAttemptedQuizzesDisposable)
    }

    /**
     * Records the text and filters immediately, cancelling any attempted-quiz search still
     * pending.
     */
    fun setSearchAttemptedQuizText(searchText: String) {
        _searchAttemptedQuizText.postValue(searchText)
        searchAttemptedQuizzes(searchText)
    }

    /**
     * Uses the same case-insensitive quizName substring test as searchAllQuizzes. Unlike that
     * method, it reads only the unfiltered copy, with no fallback to the displayed list. Blank
     * text republishes the whole unfiltered list.
     */
    private fun searchAttemptedQuizzes(text: String) {
        searchAttemptedQuizzesJob?.cancel()
        searchAttemptedQuizzesJob = viewModelScope.launch {
            val list = _originalAllStudentAttemptedQuizzesList.value?.quizData ?: listOf()
            if (text.isNotBlank()) {
                val myList = list.filter { it.quizName?.lowercase()?.contains(text.lowercase()) ?: false }
                _allStudentAttemptedQuizzesList.postValue(RespFetchStudentAttemptedQuizzes(myList))
            } else {
                _allStudentAttemptedQuizzesList.postValue(RespFetchStudentAttemptedQuizzes(list))
            }
        }
    }

    /**
     * Has no loader flag. Callers learn the outcome only through allAttemptedQuizList or
     * fetchQuizzesError.
     */
    fun fetchAttemptedQuizzes() {
        fetchQuizzesDisposable = object : DisposableSingleObserver<RespFetchAttemptedQuizzes>() {
            override fun onSuccess(t: RespFetchAttemptedQuizzes) {
                _allAttemptedQuizList.postValue(t.quizData ?: listOf())
            }

            override fun onError(e: Throwable) {
                _fetchQuizzesError.postValue(Constants.getErrorMessage(e))
            }
        }

        dashboardRepository.fetchAttemptedQuizzes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchQuizzesDisposable)

        compositeDisposable.add(fetchQuizzesDisposable)
    }

    /**
     * Also has no loader flag. The homework list is posted exactly as the repository returns it.
     */
    fun fetchAllHomework() {
        fetchHomeworksDisposable = object : DisposableSingleObserver<List<RespFetchAllHomework>>() {
            override fun onSuccess(t: List<RespFetchAllHomework>) {
                _allHomeworkList.postValue(t)
            }

            override fun onError(e: Throwable) {
                _fetchHomeworksError.postValue(Constants.getErrorMessage(e))
            }
        }

        dashboardRepository.fetchAllHomework()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchHomeworksDisposable)

        compositeDisposable.add(fetchHomeworksDisposable)
    }

    /**
     * The page and limit defaults of 1 and 5 are passed straight to the repository. Each call
     * replaces the posted list rather than appending to it, so loading page 2 shows only that
     * page.
     */
    fun fetchRecommendedProducts(page: Int = 1, limit: Int = 5) {
        fetchProductsDisposable = object : DisposableSingleObserver<RespFetchRecommendedProducts>() {
            override fun onSuccess(t: RespFetchRecommendedProducts) {
                // A null data field becomes an empty list.
                _recommendedProductsList.postValue(t.data ?: listOf())
                _fetchProductsLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _fetchProductsLoader.postValue(false)
                _fetchProductsError.postValue(Constants.getErrorMessage(e))
            }
        }

        _fetchProductsLoader.postValue(true)

        dashboardRepository.fetchRecommendedProducts(page, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchProductsDisposable)

        compositeDisposable.add(fetchProductsDisposable)
    }

    /**
     * Posts the tutor list as returned and clears the loader on both success and failure.
     */
    fun fetchAllTutors() {
        fetchTutorsDisposable = object : DisposableSingleObserver<List<AdminFacultyDetails>>() {
            override fun onSuccess(t: List<AdminFacultyDetails>) {
                _allTutorsList.postValue(t)
                _fetchTutorsLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _fetchTutorsLoader.postValue(false)
                _fetchTutorsError.postValue(Constants.getErrorMessage(e))
            }
        }

        _fetchTutorsLoader.postValue(true)

        dashboardRepository.fetchAllTutors()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchTutorsDisposable)

        compositeDisposable.add(fetchTutorsDisposable)
    }

    /**
     * Publishes only the announcements field of the response, using an empty list when it is null.
     */
    fun fetchAllParentAnnouncements() {
        fetchAnnouncementsDisposable = object : DisposableSingleObserver<RespFetchAllAnnouncements>() {
            override fun onSuccess(t: RespFetchAllAnnouncements) {
                _allAnnouncementsList.postValue(t.announcements ?: listOf())
                _fetchAnnouncementsLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _fetchAnnouncementsLoader.postValue(false)
                _fetchAnnouncementsError.postValue(Constants.getErrorMessage(e))
            }
        }

        _fetchAnnouncementsLoader.postValue(true)

        dashboardRepository.fetchAllAnnouncements()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchAnnouncementsDisposable)

        compositeDisposable.add(fetchAnnouncementsDisposable)
    }

    /**
     * Same loader pattern as the other fetches. The list is posted unchanged.
     */
    fun fetchReceivedNotifications() {
        receivedNotificationDisposable = object : DisposableSingleObserver<List<RespReceivedNotification>>() {
            override fun onSuccess(t: List<RespReceivedNotification>) {
                _receivedNotificationsList.postValue(t)
                _receivedNotificationLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _receivedNotificationLoader.postValue(false)
                _receivedNotificationError.postValue(Constants.getErrorMessage(e))
            }
        }

        _receivedNotificationLoader.postValue(true)

        dashboardRepository.fetchReceivedNotifications()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(receivedNotificationDisposable)

        compositeDisposable.add(receivedNotificationDisposable)
    }

    /**
     * Same loader pattern. The list is posted unchanged.
     */
    fun fetchInterestingReads() {
        interestingReadsListDisposable = object : DisposableSingleObserver<List<RespFetchInterestingReads>>() {
            override fun onSuccess(t: List<RespFetchInterestingReads>) {
                _interestingReadsList.postValue(t)
                _interestingReadsListLoader.postValue(false)
            }

            override fun onError(e: Throwable) {
                _interestingReadsListLoader.postValue(false)
                _interestingReadsListError.postValue(Constants.getErrorMessage(e))
            }
        }

        _interestingReadsListLoader.postValue(true)

        dashboardRepository.fetchInterestingReads()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(interestingReadsListDisposable)

        compositeDisposable.add(interestingReadsListDisposable)
    }

    /**
     * Has no loader flag. Success posts the fee list as returned; failure posts only an error
     * string.
     */
    fun fetchStudentPendingPayments() {
        pendingFeesListDisposable = object : DisposableSingleObserver<List<RespStudentFees>>() {
            override fun onSuccess(t: List<RespStudentFees>) {
                _pendingFeesList.postValue(t)
            }

            override fun onError(e: Throwable) {
                _pendingFeesListError.postValue(Constants.getErrorMessage(e))
            }
        }

        dashboardRepository.fetchPendingFees()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pendingFeesListDisposable)

        compositeDisposable.add(pendingFeesListDisposable)
    }

    /**
     * Writes each right into Prefs as a boolean, treating a null right as false, so a feature the
     * response omits ends up disabled. Some keys do not match the field names:
     * performanceEnhancementTips maps to is_interesting_reads_allowed, purchaseProducts to
     * is_marketplace_allowed, and oneOnOneCallWithAdminOrFaculty to is_zoom_call_allowed. Screens
     * reading these keys see the values from the last successful call.
     */
    fun setFetchFeatures(t: ParentRights) {
        Prefs.putBoolean("is_announcement_allowed", t.announcements ?: false)
        Prefs.putBoolean("is_attendance_allowed", t.attendanceAnalytics ?: false)
        Prefs.putBoolean("is_fees_allowed", t.feesPayment ?: false)
        Prefs.putBoolean("is_homework_allowed", t.homeworkDetails ?: false)
        Prefs.putBoolean("is_zoom_call_allowed", t.oneOnOneCallWithAdminOrFaculty ?: false)
        Prefs.putBoolean("is_interesting_reads_allowed", t.performanceEnhancementTips ?: false)
        Prefs.putBoolean("is_marketplace_allowed", t.purchaseProducts ?: false)
        Prefs.putBoolean("is_quiz_allowed", t.quizAnalytics ?: false)
        Prefs.putBoolean("is_phone_call_allowed", t.isPhone ?: false)
        Prefs.putBoolean("is_whatsapp_allowed", t.isWhatsapp ?: false)
    }

    /**
     * On failure nothing is written to Prefs, so any values saved by an earlier success stay in
     * place.
     */
    fun fetchParentRights() {
        fetchFeaturesDisposable = object : DisposableSingleObserver<ParentRights>() {
            override fun onSuccess(t: ParentRights) {
                // Prefs is written before the response is posted, so an observer reacting to
                // fetchFeaturesResponse already finds the new flags in Prefs.
                setFetchFeatures(t)
                _fetchFeaturesResponse.postValue(t)
            }

            override fun onError(e: Throwable) {
                _fetchFeaturesError.postValue(Constants.getErrorMessage(e))
            }
        }

        dashboardRepository.fetchParentFeatureRights()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fetchFeaturesDisposable)

        compositeDisposable.add(fetchFeaturesDisposable)
    }

    /**
     * Disposing the composite stops delivery for every fetch still in flight. The isDisposed check
     * only avoids disposing twice. The composite is never recreated, so this belongs at the end of
     * the ViewModel's use; fetches after it do not deliver.
     */
    fun disposeElements() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }
}
