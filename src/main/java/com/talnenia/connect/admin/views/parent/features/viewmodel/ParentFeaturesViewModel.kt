/*
 * Holds the on/off state of each parent feature as its own LiveData, so each switch on screen can
 * observe and set one value. fetchParentRights loads the saved rights, fills every switch with
 * false for any missing value, and then publishes the whole response. The setters change single
 * switches, and updateParentFeatures reads all switches back into one ParentRights and sends it.
 * Each network call reports progress and failure through its own loader and error LiveData. Their
 * subscriptions sit in one CompositeDisposable that disposeElements clears.
 */
package com.talnenia.connect.admin.views.parent.features.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.main.RespAdminMessage
import com.talnenia.connect.admin.model.parent.ParentRights
import com.talnenia.connect.admin.repository.AdminParentRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The features the institute opens to parents: fetched, switched one by one, then saved together. */
class ParentFeaturesViewModel(private val repository: AdminParentRepository) : ViewModel() {
    /**
     * Collects the fetch and update subscriptions so disposeElements can drop them together.
     */
    private val compositeDisposable = CompositeDisposable()

    private val _fetchFeaturesResponse = MutableLiveData<ParentRights>()
    val fetchFeaturesResponse: LiveData<ParentRights> = _fetchFeaturesResponse
    private val _fetchFeaturesLoader = MutableLiveData<Boolean>()
    val fetchFeaturesLoader: LiveData<Boolean> = _fetchFeaturesLoader
    private val _fetchFeaturesError = MutableLiveData<String>()
    val fetchFeaturesError: LiveData<String> = _fetchFeaturesError
    private val _updateFeaturesResponse = MutableLiveData<RespAdminMessage>()
    val updateFeaturesResponse: LiveData<RespAdminMessage> = _updateFeaturesResponse
    private val _updateFeaturesLoader = MutableLiveData<Boolean>()
    val updateFeaturesLoader: LiveData<Boolean> = _updateFeaturesLoader
    private val _updateFeaturesError = MutableLiveData<String>()
    val updateFeaturesError: LiveData<String> = _updateFeaturesError

    private val _announcement = MutableLiveData<Boolean>()
    val announcement: LiveData<Boolean> = _announcement
    private val _attendanceAnalytics = MutableLiveData<Boolean>()
    val attendanceAnalytics: LiveData<Boolean> = _attendanceAnalytics
    private val _feesPayment = MutableLiveData<Boolean>()
    val feesPayment: LiveData<Boolean> = _feesPayment
    private val _homeworkDetails = MutableLiveData<Boolean>()
    val homeworkDetails: LiveData<Boolean> = _homeworkDetails
    private val _oneOnOneCallWithAdminOrFaculty = MutableLiveData<Boolean>()
    val oneOnOneCallWithAdminOrFaculty: LiveData<Boolean> = _oneOnOneCallWithAdminOrFaculty
    private val _performanceEnhancementTips = MutableLiveData<Boolean>()
    val performanceEnhancementTips: LiveData<Boolean> = _performanceEnhancementTips
    private val _purchaseProducts = MutableLiveData<Boolean>()
    val purchaseProducts: LiveData<Boolean> = _purchaseProducts
    private val _quizAnalytics = MutableLiveData<Boolean>()
    val quizAnalytics: LiveData<Boolean> = _quizAnalytics
    private val _isPhone = MutableLiveData<Boolean>()
    val isPhone: LiveData<Boolean> = _isPhone
    private val _isWhatsapp = MutableLiveData<Boolean>()
    val isWhatsapp: LiveData<Boolean> = _isWhatsapp

    /**
     * These setters use value, not postValue, so they must run on the main thread. They only
     * change local state, and nothing reaches the server until updateParentFeatures is called.
     */
    fun setAnnouncement(b: Boolean) { _announcement.value = b }
    fun setAttendanceAnalytics(b: Boolean) { _attendanceAnalytics.value = b }
    fun setFeesPayment(b: Boolean) { _feesPayment.value = b }
    fun setHomeworkDetails(b: Boolean) { _homeworkDetails.value = b }
    fun setOneOnOneCallWithAdminOrFaculty(b: Boolean) { _oneOnOneCallWithAdminOrFaculty.value = b }
    fun setPerformanceEnhancementTips(b: Boolean) { _performanceEnhancementTips.value = b }
    fun setPurchaseProducts(b: Boolean) { _purchaseProducts.value = b }
    fun setQuizAnalytics(b: Boolean) { _quizAnalytics.value = b }
    fun setIsPhone(b: Boolean) { _isPhone.value = b }
    fun setIsWhatsapp(b: Boolean) { _isWhatsapp.value = b }

    fun fetchParentRights() {
        // postValue lets the call start from any thread. The success and error branches run on the
        // main thread because of observeOn, so they set value directly.
        _fetchFeaturesLoader.postValue(true)
        compositeDisposable.add(repository.fetchParentRights()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rights ->
                _fetchFeaturesLoader.value = false
                // Each nullable right falls back to false, so every switch has a definite state
                // after a fetch. For example, a response with quizAnalytics = null shows quiz
                // analytics as off.
                _announcement.value = rights.announcements ?: false
                _attendanceAnalytics.value = rights.attendanceAnalytics ?: false
                _feesPayment.value = rights.feesPayment ?: false
                _homeworkDetails.value = rights.homeworkDetails ?: false
                _oneOnOneCallWithAdminOrFaculty.value = rights.oneOnOneCallWithAdminOrFaculty ?: false
                _performanceEnhancementTips.value = rights.performanceEnhancementTips ?: false
                _purchaseProducts.value = rights.purchaseProducts ?: false
                _quizAnalytics.value = rights.quizAnalytics ?: false
                _isPhone.value = rights.isPhone ?: false
                _isWhatsapp.value = rights.isWhatsapp ?: false
                // The raw response is published last, so an observer of it finds every switch
                // LiveData already filled.
                _fetchFeaturesResponse.value = rights
            }, {
                _fetchFeaturesLoader.value = false
                // The throwable's message may be null, and then observers receive null.
                _fetchFeaturesError.value = it.message
            }))
    }

    fun updateParentFeatures() {
        // The rights are built from whatever the switches hold at call time. A switch that was
        // never fetched nor set is still null and is sent as null. The first constructor argument
        // is always passed as null here.
        val rights = ParentRights(null, announcement.value, attendanceAnalytics.value, feesPayment.value,
            homeworkDetails.value, oneOnOneCallWithAdminOrFaculty.value, performanceEnhancementTips.value,
            purchaseProducts.value, quizAnalytics.value, isPhone.value, isWhatsapp.value)
        _updateFeaturesLoader.postValue(true)
        compositeDisposable.add(repository.updateParentRights(rights)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _updateFeaturesLoader.value = false
                _updateFeaturesResponse.value = it
            }, {
                _updateFeaturesLoader.value = false
                _updateFeaturesError.value = it.message
            }))
    }

    /**
     * clear() disposes every pending subscription but leaves the container usable, so later fetch
     * or update calls still work.
     */
    fun disposeElements() = compositeDisposable.clear()
}
