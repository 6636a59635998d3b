/*
 * Holds the state of the parent-call screens: requested and scheduled call lists with live search,
 * plus deleting, cancelling, rescheduling and scheduling calls. Each list is fetched into a
 * private full list, and a MediatorLiveData recomputes the shown list whenever that full list or
 * its search text changes. The scheduling and rescheduling requests read their inputs from plain
 * fields that the screens fill through setters, so those setters must run before the request call.
 * Every request is subscribed through the load extension on the shared CompositeDisposable.
 */
package com.talnenia.connect.admin.views.parent.calls.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.model.main.RespAdminMessage
import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.admin.model.parent.RespFetchParentRequestedMeetings
import com.talnenia.connect.admin.model.parent.RespRescheduleUpcomingMeeting
import com.talnenia.connect.admin.model.parent.RespScheduleCallWithParent
import com.talnenia.connect.admin.model.zoom.RespFetchLicense
import com.talnenia.connect.admin.repository.AdminParentRepository
import com.talnenia.parentmodule.remote.repository.load
import io.reactivex.disposables.CompositeDisposable

/** Calls with parents: the calls parents asked for, the scheduled ones, and scheduling, moving, cancelling them. */
class ParentCallsViewModel(private val repository: AdminParentRepository) : ViewModel() {
    /**
     * Shared by every request, so disposeElements cancels them together.
     */
    private val compositeDisposable = CompositeDisposable()

    private val _allRequestedMeetings = MutableLiveData<List<RespFetchParentRequestedMeetings>>()
    /**
     * Starts as an empty string, so the search matches everything until text is entered.
     */
    private val searchRequestText = MutableLiveData("")
    private val _requestedMeetingsList = MediatorLiveData<List<RespFetchParentRequestedMeetings>>()
    val requestedMeetingsList: LiveData<List<RespFetchParentRequestedMeetings>> = _requestedMeetingsList
    private val _requestedMeetingsListLoader = MutableLiveData<Boolean>()
    val requestedMeetingsListLoader: LiveData<Boolean> = _requestedMeetingsListLoader
    private val _requestedMeetingsListError = MutableLiveData<String>()
    val requestedMeetingsListError: LiveData<String> = _requestedMeetingsListError

    private val _allScheduledMeetings = MutableLiveData<List<RespFetchAllScheduledMeetings>>()
    private val searchScheduledText = MutableLiveData("")
    private val _scheduledMeetingsList = MediatorLiveData<List<RespFetchAllScheduledMeetings>>()
    val scheduledMeetingsList: LiveData<List<RespFetchAllScheduledMeetings>> = _scheduledMeetingsList
    private val _scheduledMeetingsLoader = MutableLiveData<Boolean>()
    val scheduledMeetingsLoader: LiveData<Boolean> = _scheduledMeetingsLoader
    private val _scheduledMeetingsError = MutableLiveData<String>()
    val scheduledMeetingsError: LiveData<String> = _scheduledMeetingsError

    private val _deleteCallResponse = MutableLiveData<RespAdminMessage>()
    val deleteCallResponse: LiveData<RespAdminMessage> = _deleteCallResponse
    private val _deleteCallError = MutableLiveData<String>()
    val deleteCallError: LiveData<String> = _deleteCallError
    private val _cancelUpcomingMeetingResponse = MutableLiveData<RespAdminMessage>()
    val cancelUpcomingMeetingResponse: LiveData<RespAdminMessage> = _cancelUpcomingMeetingResponse
    private val _cancelUpcomingMeetingError = MutableLiveData<String>()
    val cancelUpcomingMeetingError: LiveData<String> = _cancelUpcomingMeetingError

    /**
     * Plain fields, not LiveData: nothing observes them and they only feed rescheduleCall.
     */
    private var rescheduleStartTime: String? = null
    private var rescheduleEndTime: String? = null
    private val _rescheduleCallResponse = MutableLiveData<RespRescheduleUpcomingMeeting>()
    val rescheduleCallResponse: LiveData<RespRescheduleUpcomingMeeting> = _rescheduleCallResponse
    private val _rescheduleCallLoader = MutableLiveData<Boolean>()
    val rescheduleCallLoader: LiveData<Boolean> = _rescheduleCallLoader
    private val _rescheduleCallError = MutableLiveData<String>()
    val rescheduleCallError: LiveData<String> = _rescheduleCallError

    /**
     * Inputs for scheduleRequestedCall, kept until overwritten, so a value left from an earlier
     * request is reused if its setter is not called again.
     */
    private var requestMeetingId: String? = null
    private var requestedCallStudentId: String? = null
    private var requestedCallParentId: String? = null
    private var requestCallStartTime: String? = null
    private var requestCallEndTime: String? = null
    private val _scheduleRequestedCallResponse = MutableLiveData<RespScheduleCallWithParent>()
    val scheduleRequestedCallResponse: LiveData<RespScheduleCallWithParent> = _scheduleRequestedCallResponse
    private val _scheduleCallResponseLoader = MutableLiveData<Boolean>()
    val scheduleCallResponseLoader: LiveData<Boolean> = _scheduleCallResponseLoader
    private val _scheduleCallResponseError = MutableLiveData<String>()
    val scheduleCallResponseError: LiveData<String> = _scheduleCallResponseError

    /**
     * Inputs for scheduleNewCall; selectedZoomLicense holds the chosen license's email.
     */
    private var newCallStudentId: String? = null
    private var newCallStartTime: String? = null
    private var newCallEndTime: String? = null
    private var selectedZoomLicense: String? = null
    private val _activeBatches = MutableLiveData<RespBatchesInOrganisation>()
    val activeBatches: LiveData<RespBatchesInOrganisation> = _activeBatches
    private val _zoomLicenses = MutableLiveData<List<RespFetchLicense>>()
    val zoomLicenses: LiveData<List<RespFetchLicense>> = _zoomLicenses
    private val _zoomLicensesError = MutableLiveData<String>()
    val zoomLicensesError: LiveData<String> = _zoomLicensesError
    private val _scheduleNewCallResponse = MutableLiveData<RespScheduleCallWithParent>()
    val scheduleNewCallResponse: LiveData<RespScheduleCallWithParent> = _scheduleNewCallResponse
    private val _scheduleNewCallResponseLoader = MutableLiveData<Boolean>()
    val scheduleNewCallResponseLoader: LiveData<Boolean> = _scheduleNewCallResponseLoader
    private val _scheduleNewCallResponseError = MutableLiveData<String>()
    val scheduleNewCallResponseError: LiveData<String> = _scheduleNewCallResponseError

    init {
        // Lowercases both sides, so matching ignores case: the search Ann matches the parent
        // Joanna. Blank text, including text of only spaces, keeps every request, and a null full
        // list makes the shown list null.
        val filterRequests = {
            val text = searchRequestText.value.orEmpty().lowercase()
            _requestedMeetingsList.value = _allRequestedMeetings.value?.filter {
                text.isBlank() || it.parentName.orEmpty().lowercase().contains(text) || it.studentName.orEmpty().lowercase().contains(text)
            }
        }
        // Sources only fire while the mediator has an active observer, so filtering happens while
        // a screen observes requestedMeetingsList.
        _requestedMeetingsList.addSource(_allRequestedMeetings) { filterRequests() }
        // The search text already holds a value, so this source fires as soon as the mediator
        // becomes active; the guard stops it from posting a null list before any fetch has
        // finished.
        _requestedMeetingsList.addSource(searchRequestText) { if (_allRequestedMeetings.value != null) filterRequests() }
        // A scheduled call matches on its student name or on any of its parents' names; for
        // example, the search ali matches a call whose second parent is Salim.
        val filterScheduled = {
            val text = searchScheduledText.value.orEmpty().lowercase()
            _scheduledMeetingsList.value = _allScheduledMeetings.value?.filter { meeting ->
                text.isBlank() || meeting.studentName.orEmpty().lowercase().contains(text) ||
                    meeting.parentIds.orEmpty().any { it.parentName.orEmpty().lowercase().contains(text) }
            }
        }
        _scheduledMeetingsList.addSource(_allScheduledMeetings) { filterScheduled() }
        _scheduledMeetingsList.addSource(searchScheduledText) { if (_allScheduledMeetings.value != null) filterScheduled() }
    }

    /**
     * Only the full list is stored; the shown list follows through the mediator, filtered by the
     * current search text.
     */
    fun fetchRequestedMeetingsList() = compositeDisposable.load(repository.fetchRequestedMeetings(),
        _requestedMeetingsListLoader, _requestedMeetingsListError) { _allRequestedMeetings.value = it }
    /**
     * Triggers a refilter through the mediator once the full list has loaded.
     */
    fun setSearchRequestText(s: String) { searchRequestText.value = s }

    fun fetchAllScheduledMeetings() = compositeDisposable.load(repository.fetchScheduledMeetings(),
        _scheduledMeetingsLoader, _scheduledMeetingsError) { _allScheduledMeetings.value = it }
    fun setSearchScheduledText(s: String) { searchScheduledText.value = s }

    /**
     * Delete and cancel hand load a null loader, so nothing here reports their progress.
     */
    fun deleteCall(meetingId: String?) =
        compositeDisposable.load(repository.deleteCall(meetingId), null, _deleteCallError) { _deleteCallResponse.value = it }
    fun cancelUpcomingMeeting(meetingId: String?) =
        compositeDisposable.load(repository.cancelCall(meetingId), null, _cancelUpcomingMeetingError) { _cancelUpcomingMeetingResponse.value = it }

    fun setRescheduleStartTime(s: String) { rescheduleStartTime = s }
    fun setRescheduleEndTime(s: String) { rescheduleEndTime = s }
    /**
     * Uses whatever start and end times were last set; a time that was never set is sent as null.
     */
    fun rescheduleCall(meetingId: String?) = compositeDisposable.load(
        repository.rescheduleCall(meetingId, rescheduleStartTime, rescheduleEndTime),
        _rescheduleCallLoader, _rescheduleCallError) { _rescheduleCallResponse.value = it }

    fun setRequestMeetingId(s: String?) { requestMeetingId = s }
    fun setRequestedCallStudentId(s: String?) { requestedCallStudentId = s }
    fun setRequestedCallParentId(s: String?) { requestedCallParentId = s }
    fun setRequestCallStartTime(s: String?) { requestCallStartTime = s }
    fun setRequestCallEndTime(s: String?) { requestCallEndTime = s }
    /**
     * The request body is a map with the meeting being answered, the student, the parent wrapped
     * in a list (empty when no parent id was set) and the times.
     */
    fun scheduleRequestedCall() = compositeDisposable.load(
        repository.scheduleCall(mapOf("meetingId" to requestMeetingId, "studentId" to requestedCallStudentId,
            "parentIds" to listOfNotNull(requestedCallParentId), "startTime" to requestCallStartTime, "endTime" to requestCallEndTime)),
        _scheduleCallResponseLoader, _scheduleCallResponseError) { _scheduleRequestedCallResponse.value = it }

    fun setSelectedNewCallStudentId(s: String?) { newCallStudentId = s }
    fun setSelectedZoomLicense(email: String?) { selectedZoomLicense = email }
    fun setNewCallStartTime(s: String?) { newCallStartTime = s }
    fun setNewCallEndTime(s: String?) { newCallEndTime = s }
    /**
     * Both loader and error are null, so a failed batch fetch leaves activeBatches unchanged and
     * nothing is reported here.
     */
    fun fetchActiveBatches() = compositeDisposable.load(repository.fetchActiveBatches(), null, null) { _activeBatches.value = it }
    fun fetchZoomLicenses() = compositeDisposable.load(repository.fetchZoomLicenses(), null, _zoomLicensesError) { _zoomLicenses.value = it }
    /**
     * Unlike scheduleRequestedCall, this sends no meetingId or parentIds; it sends the chosen
     * license email as licenseEmail instead.
     */
    fun scheduleNewCall() = compositeDisposable.load(
        repository.scheduleCall(mapOf("studentId" to newCallStudentId, "licenseEmail" to selectedZoomLicense,
            "startTime" to newCallStartTime, "endTime" to newCallEndTime)),
        _scheduleNewCallResponseLoader, _scheduleNewCallResponseError) { _scheduleNewCallResponse.value = it }

    /**
     * Drops all pending subscriptions; the container still accepts new loads afterwards.
     */
    fun disposeElements() = compositeDisposable.clear()
}
