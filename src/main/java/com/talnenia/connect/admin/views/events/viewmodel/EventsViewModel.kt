/*
 * Holds the event list and the outcomes of creating and deleting an event as LiveData for a screen
 * to observe. Each action sends one repository call through Requests.run with the shared
 * disposables. Its success writes one of three result holders. Any failure writes the text from
 * Constants.getErrorMessage into the single error holder, so a screen watching eventError cannot
 * tell which action failed. disposeElements and onCleared both clear the same composite.
 */
package com.talnenia.connect.admin.views.events.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.batch.RespBatchAction
import com.talnenia.connect.admin.model.event.DescriptionLink
import com.talnenia.connect.admin.model.event.RespViewEvents
import com.talnenia.connect.admin.repository.AdminEventsRepository
import com.talnenia.connect.admin.repository.Requests
import com.talnenia.connect.utils.Constants
import io.reactivex.disposables.CompositeDisposable

/** The organisation's events: the list, a new event for chosen batches, and deleting one. */
class EventsViewModel(private val eventsRepository: AdminEventsRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val events = MutableLiveData<List<RespViewEvents>>()
    private val createSuccess = MutableLiveData<RespBatchAction>()
    private val deleteSuccess = MutableLiveData<RespBatchAction>()
    private val error = MutableLiveData<String>()

    fun eventsList(): LiveData<List<RespViewEvents>> = events
    fun eventCreateSuccess(): LiveData<RespBatchAction> = createSuccess
    fun eventDeleteSuccess(): LiveData<RespBatchAction> = deleteSuccess
    fun eventError(): LiveData<String> = error

    fun fetchEvents() {
        Requests.run(disposables, eventsRepository.fetchEvents(), { events.value = it }, { error.value = Constants.getErrorMessage(it) })
    }

    /** start and end are UTC times; a recurring event repeats [noOfTimes] times every [freq] [recurType]. */
    fun createEvents(
        start: String, end: String, batchIds: ArrayList<String>, type: String, name: String, desc: String,
        link: DescriptionLink, isRecurring: Boolean, freq: String, recurType: String, noOfTimes: String
    ) {
        // Keys are the request's field names and values are typed Any?, so the batch list, the
        // link object and the Boolean fit in one map. A one-off event carries only these eight
        // keys.
        val event = hashMapOf<String, Any?>(
            "scheduleStart" to start, "scheduleEnd" to end, "batches" to batchIds, "type" to type,
            "title" to name, "description" to desc, "descriptionLink" to link, "isRecurring" to isRecurring
        )
        // The three recurrence fields are added only when isRecurring is true; otherwise freq,
        // recurType and noOfTimes are dropped even if the caller filled them.
        if (isRecurring) {
            event["frequency"] = freq
            event["recurType"] = recurType
            event["noOfTimes"] = noOfTimes
        }
        Requests.run(disposables, eventsRepository.createEvent(event), { createSuccess.value = it },
            { error.value = Constants.getErrorMessage(it) })
    }

    fun deleteEvents(eventId: String) {
        Requests.run(disposables, eventsRepository.deleteEvent(eventId), { deleteSuccess.value = it },
            { error.value = Constants.getErrorMessage(it) })
    }

    fun disposeElements() {
        // clear, unlike dispose, leaves the composite open, so later fetch, create or delete calls
        // can pass it to Requests.run again.
        disposables.clear()
    }

    override fun onCleared() {
        disposables.clear()
    }
}
