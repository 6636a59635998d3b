/*
 * Issues four authorised requests through UserService and routes each call's result and error
 * message into its own pair of LiveData. Every call starts through deliver with the shared calls
 * list. onCleared hands that list to cancelAll.
 */
package com.talnenia.connect.views.liveclass.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.model.marketplace.RespCourseLiveList
import com.talnenia.connect.model.marketplace.RespMeetingList
import com.talnenia.connect.model.marketplace.RespZoomTokens
import com.talnenia.connect.model.zoom.ResponseItem
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call

/** The student's scheduled live classes: of the batches (coaching, dashboard row), of purchased courses, and a meeting's tokens. */
class ScheduledLiveViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    /**
     * Calls made by this ViewModel, passed to deliver on every request and to cancelAll when
     * cleared.
     */
    private val calls = mutableListOf<Call<*>>()
    val allLiveClassLiveData = MutableLiveData<RespMeetingList>()
    val allLiveErrorLiveData = MutableLiveData<String>()
    val coachingLiveData = MutableLiveData<List<ResponseItem>>()
    val coachingErrorLiveData = MutableLiveData<String>()
    val coursesLiveData = MutableLiveData<RespCourseLiveList>()
    val courseErrorLiveData = MutableLiveData<String>()
    val zoomTokensResponse = MutableLiveData<RespZoomTokens>()
    val zoomTokenError = MutableLiveData<String>()

    /**
     * Built on each request, so the organisation currently in Prefs is used; a missing one is sent
     * as an empty string.
     */
    private fun org(): Map<String, Any> = mapOf("orgId" to Prefs.getString("my_organization", ""))

    fun getAllLiveClasses() {
        service.fetchUpcomingLiveClasses(bearer(), org()).deliver(calls, { allLiveClassLiveData.value = it }, { allLiveErrorLiveData.value = it })
    }

    fun getCoachingLiveClasses(batchId: String) {
        // Adds batchId to the organisation map: for batch "b1" the body holds orgId and batchId
        // "b1".
        service.fetchCoachingLiveClasses(bearer(), org() + ("batchId" to batchId))
            .deliver(calls, { coachingLiveData.value = it }, { coachingErrorLiveData.value = it })
    }

    fun getLiveClassesOfMarketplace() {
        service.fetchCourseLiveClasses(bearer(), org()).deliver(calls, { coursesLiveData.value = it }, { courseErrorLiveData.value = it })
    }

    fun fetchZoomTokens(zoomMeetingId: String) {
        // Only the meeting id is sent here, without the organisation.
        service.fetchZoomTokens(bearer(), mapOf("zoomMeetingId" to zoomMeetingId))
            .deliver(calls, { zoomTokensResponse.value = it }, { zoomTokenError.value = it })
    }

    override fun onCleared() = calls.cancelAll()
}
