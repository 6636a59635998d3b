/*
 * Loads a doubt's details, posts an answer and uploads an answer image through
 * AdminDoubtsRepository. Each call runs as an RxJava Single: the work is subscribed on the io
 * scheduler and the result is observed on the main thread. Results reach the screen only through
 * MutableLiveData fields, and all three calls report failures into the shared
 * errorMessageLiveData. Each call stores its observer, so disposeElements can cancel a pending
 * detail load or image upload.
 */
package com.talnenia.connect.admin.views.doubts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.talnenia.connect.admin.model.doubts.DoubtDetails
import com.talnenia.connect.admin.model.doubts.DoubtPostResponse
import com.talnenia.connect.admin.repository.AdminDoubtsRepository
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.utils.Constants

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class AdminAnswerViewModel(val doubtsRepository: AdminDoubtsRepository) : ViewModel() {
    private var doubtDetailsLiveData = MutableLiveData<DoubtDetails>()
    private lateinit var doubtDetailsObserver: DisposableSingleObserver<DoubtDetails>
    private lateinit var postAnswerObserver: DisposableSingleObserver<DoubtPostResponse>
    var errorMessageLiveData = MutableLiveData<String>()
    var imageUploadStatus = MutableLiveData<Boolean>()
    var postAnswerStatus = MutableLiveData<Boolean>()
    var uploadImageUrl = MutableLiveData<String>()
    lateinit var uploadFileDisposable: DisposableSingleObserver<UploadResponse>

    /**
     * Every call returns the same doubtDetailsLiveData instance. Any earlier detail request is
     * disposed first, so an older response cannot arrive after a newer one and overwrite it.
     */
    fun getDoubtDetails(doubtId: String): MutableLiveData<DoubtDetails> {
        val map = HashMap<String, String>()
        map["doubtId"] = doubtId
        if (::doubtDetailsObserver.isInitialized) doubtDetailsObserver.dispose()
        doubtDetailsObserver = object : DisposableSingleObserver<DoubtDetails>() {
            override fun onSuccess(doubtDetails: DoubtDetails) {
                doubtDetailsLiveData.postValue(doubtDetails)
            }

            override fun onError(e: Throwable) {
                errorMessageLiveData.postValue(e.localizedMessage)
            }
        }
        doubtsRepository.getDoubtDetails(map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(doubtDetailsObserver)
        return doubtDetailsLiveData
    }

    fun postAnswer(solutionBody: HashMap<String, String>) {
        // postAnswerStatus becomes false when a post starts and true only on success, so after an
        // error it stays false. Because this uses value= rather than postValue, postAnswer must be
        // called on the main thread.
        postAnswerStatus.value = false
        // Unlike the detail request, the previous post observer is not disposed here, so
        // overlapping posts each run to completion.
        postAnswerObserver = object : DisposableSingleObserver<DoubtPostResponse>() {
            override fun onSuccess(t: DoubtPostResponse) {
                // On success the server's message also goes through errorMessageLiveData, so that
                // channel carries success text as well as errors.
                errorMessageLiveData.postValue(t.message)
                postAnswerStatus.postValue(true)
            }

            override fun onError(e: Throwable) {
                errorMessageLiveData.postValue("Could not post answer! ${e.localizedMessage}")
            }

        }
        doubtsRepository.postAnswer(solutionBody).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(postAnswerObserver)
    }

    fun uploadImageToServer(body: MultipartBody.Part) {
        // imageUploadStatus is true while an upload is in flight, and both outcomes reset it to
        // false. A successful upload publishes the returned URL through uploadImageUrl.
        imageUploadStatus.value = true
        uploadFileDisposable = object : DisposableSingleObserver<UploadResponse>() {
            override fun onSuccess(t: UploadResponse) {
                uploadImageUrl.postValue(t.url)
                imageUploadStatus.postValue(false)

            }

            override fun onError(e: Throwable) {
                errorMessageLiveData.postValue(Constants.getErrorMessage(e))
                imageUploadStatus.postValue(false)

            }
        }
        doubtsRepository.uploadImage(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(uploadFileDisposable)
    }

    // Injected as a plain object, so onCleared never runs; the screen calls this in onDestroy. An
    // answer being posted is left to finish.
    fun disposeElements() {
        if (::doubtDetailsObserver.isInitialized) doubtDetailsObserver.dispose()
        if (::uploadFileDisposable.isInitialized) uploadFileDisposable.dispose()
    }
}
