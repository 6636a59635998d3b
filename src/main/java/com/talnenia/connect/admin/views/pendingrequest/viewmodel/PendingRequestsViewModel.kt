/*
 * Keeps the last fetched, unfiltered request lists privately and derives what the screens see from
 * them. showStudents applies a tab's search text and ticked batch filters, and showParents applies
 * the new/existing choice, so changing a search or filter needs no network call. Each fetch stores
 * the full list, then calls the matching show method. Every approve, reject or restore goes
 * through act, which publishes the server's reply and then refetches both tabs of that kind. The
 * fetch methods set LiveData with value, so callers must be on the main thread.
 */
package com.talnenia.connect.admin.views.pendingrequest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.main.RespAdminMessage
import com.talnenia.connect.admin.model.parent.RespFetchParentPendingRequests
import com.talnenia.connect.admin.model.pendingrequest.RespFetchStudentPendingRequests.PendingBatchFilter
import com.talnenia.connect.admin.model.pendingrequest.RespFetchStudentPendingRequests.PendingRequest
import com.talnenia.connect.admin.repository.PendingRequestsRepository
import com.talnenia.connect.admin.repository.Requests
import com.talnenia.connect.utils.Constants
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Join requests of students (pending and rejected, searched by name or phone and filtered by batch)
 * and link requests of parents (filtered by new or existing student), with their actions.
 */
class PendingRequestsViewModel(private val repository: PendingRequestsRepository) : ViewModel() {
    private val disposables = CompositeDisposable()

    /**
     * These are the unfiltered lists from each tab's last fetch; the published LiveData only ever
     * holds filtered views of them.
     */
    private var allPending = listOf<PendingRequest>()
    private var allRejected = listOf<PendingRequest>()
    /**
     * Raw search texts per tab, trimmed only when applied.
     */
    private var pendingSearch = ""
    private var rejectedSearch = ""
    private val studentPendingRequests = MutableLiveData<List<PendingRequest>>()
    private val studentRejectedRequests = MutableLiveData<List<PendingRequest>>()
    private val studentPendingRequestsLoader = MutableLiveData<Boolean>()
    val studentPendingRequestsError = MutableLiveData<String>()
    val pendingStudentsFilters = MutableLiveData<List<PendingBatchFilter>>()
    val rejectedStudentsFilters = MutableLiveData<List<PendingBatchFilter>>()
    val approveStudentPendingRequestResponse = MutableLiveData<RespAdminMessage>()
    val approveStudentPendingRequestError = MutableLiveData<String>()
    val rejectStudentPendingRequestResponse = MutableLiveData<RespAdminMessage>()
    val rejectStudentPendingRequestError = MutableLiveData<String>()
    val restoreStudentPendingRequestResponse = MutableLiveData<RespAdminMessage>()
    val restoreStudentPendingRequestError = MutableLiveData<String>()

    private var allParentPending = listOf<RespFetchParentPendingRequests>()
    private var allParentRejected = listOf<RespFetchParentPendingRequests>()
    val parentPendingRequests = MutableLiveData<List<RespFetchParentPendingRequests>>()
    val parentRejectedRequests = MutableLiveData<List<RespFetchParentPendingRequests>>()
    /**
     * Hold the current tab filters: pending uses 0 to 3, rejected uses 4 to 7, as described at the
     * setters.
     */
    val parentPendingFilter = MutableLiveData<Int>()
    val parentRejectedFilter = MutableLiveData<Int>()
    val parentPendingRequestsLoader = MutableLiveData<Boolean>()
    val parentPendingRequestsError = MutableLiveData<String>()
    val approveParentPendingRequestResponse = MutableLiveData<RespAdminMessage>()
    val approvePendingRequestError = MutableLiveData<String>()
    val rejectParentPendingRequestResponse = MutableLiveData<RespAdminMessage>()
    val rejectPendingRequestError = MutableLiveData<String>()
    val restoreParentPendingRequestResponse = MutableLiveData<RespAdminMessage>()
    val restoreParentPendingRequestError = MutableLiveData<String>()

    val allBatchesList = MutableLiveData<List<BatchesItem>>()
    val allBatchesListError = MutableLiveData<String>()
    val updateUserBatch = MutableLiveData<RespAdminMessage>()
    val updateUserBatchLoader = MutableLiveData<Boolean>()
    val updateUserBatchError = MutableLiveData<String>()

    fun getStudentPendingRequests(): LiveData<List<PendingRequest>> = studentPendingRequests
    fun getStudentRejectedRequests(): LiveData<List<PendingRequest>> = studentRejectedRequests
    fun getStudentPendingRequestsLoader(): LiveData<Boolean> = studentPendingRequestsLoader

    /** Pending (true) or rejected (false) join requests, with the batches they ask for. */
    fun fetchStudentPendingRequest(pending: Boolean) {
        studentPendingRequestsLoader.value = true
        Requests.run(disposables, repository.fetchStudentRequests(pending), { resp ->
            studentPendingRequestsLoader.value = false
            // Null lists in the response become empty, so the tab shows nothing rather than
            // keeping old rows.
            val requests = resp.pendingRequests.orEmpty()
            val filters = resp.batches.orEmpty()
            // The batch filters are replaced by the fetched ones, so ticks on the old filter items
            // are not carried over; the new items' own isSelected decides.
            if (pending) {
                allPending = requests
                pendingStudentsFilters.value = filters
            } else {
                allRejected = requests
                rejectedStudentsFilters.value = filters
            }
            // Filtering runs after both the list and the filters are stored, so the shown list
            // uses the current search and the new filters.
            showStudents(pending)
        }, { e ->
            studentPendingRequestsLoader.value = false
            studentPendingRequestsError.value = Constants.getErrorMessage(e)
        })
    }

    fun setPendingSearchText(text: String) {
        // Only stores the text and re-filters the cached list; nothing is fetched.
        pendingSearch = text
        showStudents(true)
    }

    fun setRejectedSearchText(text: String) {
        rejectedSearch = text
        showStudents(false)
    }

    /** Applies the ticked batch filters of the pending (1) or rejected (2) tab, or clears them. */
    fun applyFilters(type: Int, clear: Boolean) {
        // Any type other than 1 is treated as the rejected tab.
        val filters = if (type == 1) pendingStudentsFilters else rejectedStudentsFilters
        if (clear) {
            // Unticks the items in place, then reassigns the same list so the filters' observers
            // are notified. Without clear, whatever ticks the items already carry are applied.
            filters.value?.forEach { it.isSelected = false }
            filters.value = filters.value
        }
        showStudents(type == 1)
    }

    /**
     * The three student actions differ only in the action word and in the holders that receive the
     * reply or the error.
     */
    fun approveStudentPendingRequest(userId: String = "", isAll: Boolean = false) =
        studentAction("approve", userId, isAll, approveStudentPendingRequestResponse, approveStudentPendingRequestError)

    fun rejectStudentPendingRequest(userId: String = "", isAll: Boolean = false) =
        studentAction("reject", userId, isAll, rejectStudentPendingRequestResponse, rejectStudentPendingRequestError)

    fun restoreStudentPendingRequest(userId: String = "", isAll: Boolean = false) =
        studentAction("restore", userId, isAll, restoreStudentPendingRequestResponse, restoreStudentPendingRequestError)

    fun fetchParentPendingRequests(pending: Boolean) {
        parentPendingRequestsLoader.value = true
        Requests.run(disposables, repository.fetchParentRequests(pending), { list ->
            parentPendingRequestsLoader.value = false
            // Only the fetched tab is replaced and re-filtered; the other keeps its cached list.
            if (pending) allParentPending = list else allParentRejected = list
            showParents(pending)
        }, { e ->
            parentPendingRequestsLoader.value = false
            parentPendingRequestsError.value = Constants.getErrorMessage(e)
        })
    }

    /** 0 all, 1 new students only, 2 existing students only, 3 both. */
    fun setParentPendingFilter(filter: Int) {
        // The value is stored before filtering because showParents reads it back.
        parentPendingFilter.value = filter
        showParents(true)
    }

    /** 4 all, 5 new students only, 6 existing students only, 7 both. */
    fun setParentRejectedFilter(filter: Int) {
        // showParents shifts rejected values down by 4, so both tabs share one filter rule.
        parentRejectedFilter.value = filter
        showParents(false)
    }

    fun approveParentPendingRequest(parentId: String = "", userId: String = "", approveAll: Boolean = false) =
        parentAction("approve", parentId, userId, approveAll, approveParentPendingRequestResponse, approvePendingRequestError)

    fun rejectParentPendingRequest(parentId: String = "", userId: String = "", rejectAll: Boolean = false) =
        parentAction("reject", parentId, userId, rejectAll, rejectParentPendingRequestResponse, rejectPendingRequestError)

    fun restoreParentPendingRequest(parentId: String = "", userId: String = "", restoreAll: Boolean = false) =
        parentAction("restore", parentId, userId, restoreAll, restoreParentPendingRequestResponse, restoreParentPendingRequestError)

    fun fetchAllBatches() {
        Requests.run(disposables, repository.fetchAllBatches(), { allBatchesList.value = it },
            { allBatchesListError.value = Constants.getErrorMessage(it) })
    }

    /**
     * On success only the pending parent list is refetched, not the rejected one.
     */
    fun assignBatchToUser(batchId: String, userId: String) {
        updateUserBatchLoader.value = true
        Requests.run(disposables, repository.assignBatchToUser(batchId, userId), {
            updateUserBatchLoader.value = false
            updateUserBatch.value = it
            fetchParentPendingRequests(true)
        }, {
            updateUserBatchLoader.value = false
            updateUserBatchError.value = Constants.getErrorMessage(it)
        })
    }

    fun disposeElements() = disposables.clear()

    private fun studentAction(
        action: String, userId: String, isAll: Boolean,
        response: MutableLiveData<RespAdminMessage>, error: MutableLiveData<String>
    ) = act(repository.studentAction(action, userId, isAll), response, error) {
        // Both tabs are refetched after any student action, so each reflects it; the two fetches
        // run independently.
        fetchStudentPendingRequest(true)
        fetchStudentPendingRequest(false)
    }

    private fun parentAction(
        action: String, parentId: String, userId: String, isAll: Boolean,
        response: MutableLiveData<RespAdminMessage>, error: MutableLiveData<String>
    ) = act(repository.parentAction(action, parentId, userId, isAll), response, error) {
        fetchParentPendingRequests(true)
        fetchParentPendingRequests(false)
    }

    private fun act(
        call: Single<RespAdminMessage>, response: MutableLiveData<RespAdminMessage>,
        error: MutableLiveData<String>, refresh: () -> Unit
    ) {
        // The reply is published before the refresh starts; on failure nothing is refetched.
        Requests.run(disposables, call, {
            response.value = it
            refresh()
        }, { error.value = Constants.getErrorMessage(it) })
    }

    private fun showStudents(pending: Boolean) {
        val all = if (pending) allPending else allRejected
        // The search is trimmed before matching, so " ann " becomes "ann".
        val search = (if (pending) pendingSearch else rejectedSearch).trim()
        // Holds the ids of the ticked batch filters; when none is ticked, no batch restriction
        // applies.
        val selected = (if (pending) pendingStudentsFilters else rejectedStudentsFilters).value.orEmpty()
            .filter { it.isSelected == true }.map { it._id }.toSet()
        // A request is kept when it passes two tests. First, its batch is in the ticked set, or
        // nothing is ticked. Second, the search is empty, or the name contains it ignoring case,
        // or the phone contains it as typed. For example, search "ann" with batch B ticked keeps
        // "Anna" in B but drops "Anna" in C.
        val shown = all.filter { request ->
            (selected.isEmpty() || request.batchId in selected) &&
                (search.isEmpty() || request.userName.orEmpty().contains(search, true) ||
                    request.userPhone.orEmpty().contains(search))
        }
        (if (pending) studentPendingRequests else studentRejectedRequests).value = shown
    }

    private fun showParents(pending: Boolean) {
        val all = if (pending) allParentPending else allParentRejected
        // Rejected values 4 to 7 become 0 to 3. A null pending filter counts as 0 and a null
        // rejected one as 4, so both fall back to showing all. For example, rejected filter 6
        // becomes 2, which means existing students only.
        val filter = (if (pending) parentPendingFilter.value ?: 0 else (parentRejectedFilter.value ?: 4) - 4)
        // Values 3 (both) and 0 reach else and show every request, as does any unknown value.
        val shown = when (filter) {
            1 -> all.filter { it.studentType.equals("new", true) }
            2 -> all.filter { it.studentType.equals("existing", true) }
            else -> all
        }
        (if (pending) parentPendingRequests else parentRejectedRequests).value = shown
    }
}
