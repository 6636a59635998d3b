/*
 * Wraps UserService calls for the profile screens. Each public loader sends one request with the
 * bearer token, and most also send the organisation id from Prefs. The result or error message
 * goes into a private MutableLiveData exposed read-only by its accessor. The profile,
 * bookmark-count and bookmark loaders also set loading to false on both success and failure.
 * Requests go through deliver with calls, which both disposeElements and onCleared pass to
 * cancelAll. The service defaults to ApiUtils.getUserService() and can be replaced through the
 * constructor.
 */
package com.talnenia.connect.ui.parent.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.model.bookmark.Bookmark
import com.talnenia.connect.data.model.bookmark.BookmarkCount
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.model.user.StreakData
import com.talnenia.connect.data.model.user.UserAttendance
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import okhttp3.MultipartBody
import retrofit2.Call

/** The signed-in user's profile, streak, subjects, attendance, bookmarks and profile photo upload. */
class ProfileViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    /**
     * Requests started here, for cancelAll.
     */
    private val calls = mutableListOf<Call<*>>()
    private val profile = MutableLiveData<Profile>()
    private val streak = MutableLiveData<StreakData>()
    private val subjects = MutableLiveData<List<Subjects>>()
    private val attendance = MutableLiveData<List<UserAttendance>>()
    private val bookmarkCounts = MutableLiveData<List<BookmarkCount>>()
    private val bookmarks = MutableLiveData<List<Bookmark>>()
    private val uploaded = MutableLiveData<UploadResponse>()
    private val updated = MutableLiveData<ResponseMessage>()
    private val loading = MutableLiveData<Boolean>()
    /**
     * A single error stream written by every loader.
     */
    private val error = MutableLiveData<String>()

    fun profileData(): LiveData<Profile> = profile
    fun streakData(): LiveData<StreakData> = streak
    fun subjectList(): LiveData<List<Subjects>> = subjects
    fun attendanceDataUser(): LiveData<List<UserAttendance>> = attendance
    fun bookmarkCountData(): LiveData<List<BookmarkCount>> = bookmarkCounts
    fun bookmarkListData(): LiveData<List<Bookmark>> = bookmarks
    fun uploadedFile(): LiveData<UploadResponse> = uploaded
    fun updatedProfile(): LiveData<ResponseMessage> = updated
    fun profileLoader(): LiveData<Boolean> = loading
    fun profileError(): LiveData<String> = error

    /**
     * Read on every call, so a changed organisation in Prefs applies to the next request.
     */
    private fun orgId() = Prefs.getString("my_organization", "")

    fun getUserProfile() {
        // loading is cleared before the profile is published, so an observer of both sees the
        // loader end first.
        service.getLearnerProfile(bearer(), mapOf("orgId" to orgId())).deliver(calls, {
            loading.value = false
            profile.value = it
        }, { loading.value = false; error.value = it })
    }

    fun getStreakData() {
        service.getStreak(bearer(), mapOf("orgId" to orgId())).deliver(calls, { streak.value = it }, { error.value = it })
    }

    /** The headers name the organisation ("orgId") whose subjects are listed. */
    fun getSubjectsForUser(headers: HashMap<String, String>) {
        // The body's orgId comes from the headers when present, else from Prefs. For example,
        // headers carrying orgId A send A even if Prefs holds B.
        service.getUserSubjects(bearer(), headers, mapOf("orgId" to (headers["orgId"] ?: orgId())))
            .deliver(calls, { subjects.value = it }, { error.value = it })
    }

    fun getStudentAttendance(startDate: String, endDate: String, batchId: String) {
        // Unlike most loaders here, no orgId is sent; the dates and batch id are passed on
        // unchanged.
        service.getStudentAttendance(bearer(), mapOf("startDate" to startDate, "endDate" to endDate, "batchId" to batchId))
            .deliver(calls, { attendance.value = it }, { error.value = it })
    }

    fun getAllBookmarkCount() {
        service.getBookmarkCount(bearer(), mapOf("orgId" to orgId())).deliver(calls, {
            loading.value = false
            bookmarkCounts.value = it
        }, { loading.value = false; error.value = it })
    }

    fun getBookMarkByCategory(category: String) {
        // Sends the category alongside the organisation id; the result lands in bookmarkListData.
        service.getBookmarksByCategory(bearer(), mapOf("orgId" to orgId(), "category" to category)).deliver(calls, {
            loading.value = false
            bookmarks.value = it
        }, { loading.value = false; error.value = it })
    }

    fun uploadFileToServer(part: MultipartBody.Part) {
        // Sends the multipart part as given. The result appears in uploadedFile and a failure in
        // the shared error.
        service.uploadLearningFile(bearer(), part).deliver(calls, { uploaded.value = it }, { error.value = it })
    }

    /**
     * Lets a screen hand pending requests to cancelAll without waiting for onCleared.
     */
    fun disposeElements() = calls.cancelAll()

    override fun onCleared() = calls.cancelAll()
}
