/*
 * Supports the ask-doubt and answer-doubt screens. Each method hands one repository request to
 * deliver with the shared calls list and publishes the result into its own LiveData, read through
 * the matching getter. Every failure goes to the single error LiveData exposed by doubtsError().
 * onCleared cancels the calls still held.
 */
package com.talnenia.connect.ui.parent.doubts.askdoubts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.repository.DoubtsRepository
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.model.ResponseMessage
import okhttp3.MultipartBody
import retrofit2.Call

/** Asking a doubt (chapters of a subject, image upload, post) and answering one. */
class AskDoubtViewModel(private val repository: DoubtsRepository) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    private val chapters = MutableLiveData<List<Chapters>>()
    private val doubtPosted = MutableLiveData<ResponseMessage>()
    private val answerPosted = MutableLiveData<String>()
    private val uploaded = MutableLiveData<UploadResponse>()
    /**
     * Only ever set to false here, when an upload ends either way; nothing in this class sets it
     * to true.
     */
    private val uploading = MutableLiveData<Boolean>()
    private val error = MutableLiveData<String>()

    fun chapterList(): LiveData<List<Chapters>> = chapters
    fun doubtsResult(): LiveData<ResponseMessage> = doubtPosted
    fun postAnswerResponse(): LiveData<String> = answerPosted
    fun uploadedFile(): LiveData<UploadResponse> = uploaded
    fun uploadLoader(): LiveData<Boolean> = uploading
    fun doubtsError(): LiveData<String> = error

    fun getChaptersInASubject(subjectId: String) {
        repository.getChapters(subjectId).deliver(calls, { chapters.value = it }, { error.value = it })
    }

    fun postDoubt(body: Map<String, Any>) {
        // The body map is passed to the repository unchanged.
        repository.postDoubt(body).deliver(calls, { doubtPosted.value = it }, { error.value = it })
    }

    fun postAnswerToDoubt(body: Map<String, Any>) {
        // If the response has no message, observers get the fixed text "Answer posted" instead.
        repository.postAnswer(body).deliver(calls, { answerPosted.value = it.message ?: "Answer posted" },
            { error.value = it })
    }

    fun uploadFileToServer(part: MultipartBody.Part) {
        // The loader flag is cleared before the result is published, so observers of uploadLoader
        // are notified before observers of uploadedFile.
        repository.upload(part).deliver(calls, {
            uploading.value = false
            uploaded.value = it
        }, { uploading.value = false; error.value = it })
    }

    override fun onCleared() = calls.cancelAll()
}
