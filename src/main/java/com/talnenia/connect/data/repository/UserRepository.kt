package com.talnenia.connect.data.repository

import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import io.reactivex.Single
import okhttp3.MultipartBody

/** The signed-in user's own calls: uploading a file (homework submissions, doubt attachments). */
class UserRepository(private val service: UserService = ApiUtils.getUserService()) {

    fun uploadFileToServer(body: MultipartBody.Part): Single<UploadResponse> = service.uploadFile(bearer(), body)
}
