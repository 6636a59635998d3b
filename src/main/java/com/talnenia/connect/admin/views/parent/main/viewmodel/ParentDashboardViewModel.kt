/*
 * Backs the admin's parent dashboard with three server calls: updating organisation details,
 * fetching all announcements and creating one. Each call goes through the shared load helper with
 * its own loader and error LiveData, plus a success block that stores the result. The announcement
 * response is stored whole, and the screen observes a list mapped from it. A separate
 * coroutine-driven index advances the intro feature carousel. Subscriptions are held in one
 * CompositeDisposable that disposeElements clears.
 */
package com.talnenia.connect.admin.views.parent.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talnenia.connect.admin.model.main.RespAdminMessage
import com.talnenia.connect.admin.repository.AdminParentRepository
import com.talnenia.parentmodule.remote.repository.load
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The admin's parent portal: its intro and onboarding flags, and the announcements sent to parents. */
class ParentDashboardViewModel(private val repository: AdminParentRepository) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _updateOrgResponse = MutableLiveData<RespAdminMessage>()
    val updateOrgResponse: LiveData<RespAdminMessage> = _updateOrgResponse
    private val _updateOrgLoader = MutableLiveData<Boolean>()
    val updateOrgLoader: LiveData<Boolean> = _updateOrgLoader
    private val _updateOrgError = MutableLiveData<String>()
    val updateOrgError: LiveData<String> = _updateOrgError

    private val _allAnnouncements = MutableLiveData<RespFetchAllAnnouncements>()
    val allAnnouncementsList: LiveData<MutableList<RespFetchAllAnnouncements.Announcement>> =
        Transformations.map(_allAnnouncements) { it.announcements.orEmpty().toMutableList() }
    private val _fetchAnnouncementsLoader = MutableLiveData<Boolean>()
    val fetchAnnouncementsLoader: LiveData<Boolean> = _fetchAnnouncementsLoader
    private val _fetchAnnouncementsError = MutableLiveData<String>()
    val fetchAnnouncementsError: LiveData<String> = _fetchAnnouncementsError

    private val _createAnnouncementResponse = MutableLiveData<RespAdminMessage>()
    val createAnnouncementResponse: LiveData<RespAdminMessage> = _createAnnouncementResponse
    private val _createAnnouncementLoader = MutableLiveData<Boolean>()
    val createAnnouncementLoader: LiveData<Boolean> = _createAnnouncementLoader
    private val _createAnnouncementError = MutableLiveData<String>()
    val createAnnouncementError: LiveData<String> = _createAnnouncementError

    /**
     * Starts at 0, so the carousel's first observer gets page 0 before any timer fires.
     */
    private val _currentFeatureIndex = MutableLiveData(0)
    val currentFeatureIndex: LiveData<Int> = _currentFeatureIndex

    /**
     * Each of these three calls hands load its request, its own loader and error holders, and a
     * block that stores a successful result.
     */
    fun updateOrgDetails(data: HashMap<String, Any>) =
        compositeDisposable.load(repository.updateOrgDetails(data), _updateOrgLoader, _updateOrgError) { _updateOrgResponse.value = it }

    fun fetchAllParentAnnouncements() = compositeDisposable.load(
        repository.fetchAllAnnouncements(), _fetchAnnouncementsLoader, _fetchAnnouncementsError) { _allAnnouncements.value = it }

    fun createParentAnnouncement(text: String) = compositeDisposable.load(
        repository.createAnnouncement(text), _createAnnouncementLoader, _createAnnouncementError) { _createAnnouncementResponse.value = it }

    /** After a pause, moves the feature carousel to its next page (of three); the page's observer calls again. */
    fun startFeaturesViewPager() {
        viewModelScope.launch {
            // viewModelScope cancels this wait when the ViewModel is cleared, so no page change
            // arrives after the screen is gone. The index wraps with % 3, so from page 2 the next
            // value is 0.
            delay(3000)
            _currentFeatureIndex.value = ((_currentFeatureIndex.value ?: 0) + 1) % 3
        }
    }

    fun disposeElements() = compositeDisposable.clear()
}
