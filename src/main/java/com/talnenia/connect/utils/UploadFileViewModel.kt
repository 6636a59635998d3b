/*
 * Runs each upload as an Rx subscription held in a CompositeDisposable: the request runs on an io
 * thread and its outcome is set on the main thread, where LiveData.value may be written, into one
 * of two LiveData. Observers see only the latest value, so a later upload's result replaces an
 * earlier one.
 */
package com.talnenia.connect.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.repository.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody

/** Uploads a file for FileUploadHelper; the served file's url, or the failure's text, is published through LiveData. */
class UploadFileViewModel(private val userRepository: UserRepository) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val fileUpload = MutableLiveData<UploadResponse>()
    private val uploadError = MutableLiveData<String>()

    fun getFileUploadLiveData(): LiveData<UploadResponse> = fileUpload
    fun getUploadErrorLiveData(): LiveData<String> = uploadError

    fun uploadFileToServer(body: MultipartBody.Part) {
        disposables.add(
            userRepository.uploadFileToServer(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ fileUpload.value = it }, { uploadError.value = Constants.getErrorMessage(it) })
        )
    }

    /**
     * Clearing disposes every running upload, so neither LiveData is written after the ViewModel
     * ends.
     */
    override fun onCleared() = disposables.clear()
}
