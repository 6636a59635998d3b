/*
 * Holds the state of the parent's call screens. Each request goes through
 * CompositeDisposable.load, which turns its loader on, then posts either the result or the error
 * message and turns the loader off. Each action owns a response, a loader and an error LiveData:
 * the private mutable ones are written here and the read-only ones are exposed. fetchParentCalls
 * fills two lists from one response. All subscriptions share one CompositeDisposable, which the
 * screen empties through disposeElements.
 */
package com.talnenia.parentmodule.ui.call.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.model.zoom.RespZoomKey
import com.talnenia.parentmodule.model.call.RespParentScheduleCall
import com.talnenia.parentmodule.remote.repository.ParentDashboardRepository
import com.talnenia.parentmodule.remote.repository.load
import io.reactivex.disposables.CompositeDisposable

/** Calls with the institute: requests the parent makes, meetings the admin scheduled (pending or accepted). */
class ParentCallsViewModel(private val repository: ParentDashboardRepository) : ViewModel() {
    /**
     * Each request started here is added to this container, so a single clear ends all of them.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * The pending and accepted lists come from the same fetch and are posted one after the other.
     */
    private val _pendingCalls = MutableLiveData<List<RespFetchAllScheduledMeetings>>()
    val pendingCalls: LiveData<List<RespFetchAllScheduledMeetings>> = _pendingCalls
    private val _acceptedCalls = MutableLiveData<List<RespFetchAllScheduledMeetings>>()
    val acceptedCalls: LiveData<List<RespFetchAllScheduledMeetings>> = _acceptedCalls
    private val _fetchCallsLoader = MutableLiveData<Boolean>()
    val fetchCallsLoader: LiveData<Boolean> = _fetchCallsLoader
    private val _fetchCallsError = MutableLiveData<String>()
    val fetchCallsError: LiveData<String> = _fetchCallsError

    private val _respondToMeetingResponse = MutableLiveData<RespParentScheduleCall>()
    val respondToMeetingResponse: LiveData<RespParentScheduleCall> = _respondToMeetingResponse
    private val _respondToMeetingLoader = MutableLiveData<Boolean>()
    val respondToMeetingLoader: LiveData<Boolean> = _respondToMeetingLoader
    private val _respondToMeetingError = MutableLiveData<String>()
    val respondToMeetingError: LiveData<String> = _respondToMeetingError

    private val _zoomTokensResponse = MutableLiveData<RespZoomKey>()
    val zoomTokensResponse: LiveData<RespZoomKey> = _zoomTokensResponse
    private val _zoomTokensLoader = MutableLiveData<Boolean>()
    val zoomTokensLoader: LiveData<Boolean> = _zoomTokensLoader
    private val _zoomTokensError = MutableLiveData<String>()
    val zoomTokensError: LiveData<String> = _zoomTokensError

    private val _requestCallResponse = MutableLiveData<RespParentScheduleCall>()
    val requestCallResponse: LiveData<RespParentScheduleCall> = _requestCallResponse
    private val _requestCallLoader = MutableLiveData<Boolean>()
    val requestCallLoader: LiveData<Boolean> = _requestCallLoader
    private val _requestCallError = MutableLiveData<String>()
    val requestCallError: LiveData<String> = _requestCallError

    /** One fetch, split by the meeting's status. */
    fun fetchParentCalls() = compositeDisposable.load(repository.getParentCalls(), _fetchCallsLoader, _fetchCallsError) { list ->
        _pendingCalls.postValue(list.filter { it.meetingStatus == "pending" })
        // For example, statuses pending, accepted and declined give one entry to each list. The
        // declined meeting, and any other status, appears in neither list.
        _acceptedCalls.postValue(list.filter { it.meetingStatus == "accepted" })
    }

    /**
     * accept chooses between accepting and declining in the repository call. The call lists are
     * not fetched again here.
     */
    fun respondToMeeting(meetingId: String, accept: Boolean) = compositeDisposable.load(
        repository.respondToMeeting(meetingId, accept), _respondToMeetingLoader, _respondToMeetingError
    ) { _respondToMeetingResponse.postValue(it) }

    /**
     * The tokens for joining the given meeting arrive in zoomTokensResponse, and failures arrive
     * in zoomTokensError.
     */
    fun fetchZoomTokens(meetingId: String) = compositeDisposable.load(
        repository.fetchZoomTokens(meetingId), _zoomTokensLoader, _zoomTokensError
    ) { _zoomTokensResponse.postValue(it) }

    fun requestCall(message: String, tutorId: String) = compositeDisposable.load(
        repository.requestCall(message, tutorId), _requestCallLoader, _requestCallError
    ) { _requestCallResponse.postValue(it) }

    /**
     * clear disposes the running requests but leaves the container usable, so later calls on this
     * view model still run.
     */
    fun disposeElements() = compositeDisposable.clear()
}
