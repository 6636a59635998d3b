/*
 * Runs two fetches, a folder's contents and a subfolder's files, each with its own loader, result
 * and error LiveData. The sort value travels in the request map. Each request is handed to deliver
 * with the shared calls list, and onCleared passes that list to cancelAll. These methods set
 * values directly, so they must be called on the main thread.
 */
package com.talnenia.connect.views.content.mycontentfiles.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.model.content.FilesItem
import com.talnenia.connect.model.content.RespFolderWiseContent
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call

/** A content folder's subfolders and files, and a subfolder's files, sorted as the sort dialog picks (-1 A-Z, 1 Z-A). */
class MyContentFilesViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    val folderWiseContent = MutableLiveData<List<RespFolderWiseContent>>()
    val folderLoader = MutableLiveData<Boolean>()
    val folderError = MutableLiveData<String>()
    val subfolderFilesList = MutableLiveData<List<FilesItem>>()
    val subfolderLoader = MutableLiveData<Boolean>()
    val subfolderError = MutableLiveData<String>()

    fun callFolderWiseContentApi(folderId: String, sort: Int) {
        // Set before the request and cleared in both callbacks, so a spinner stops on success and
        // on failure alike.
        folderLoader.value = true
        service.fetchFolderWiseContent(bearer(), mapOf("folderId" to folderId, "sort" to sort)).deliver(calls, {
            folderLoader.value = false
            // The loader goes false before data arrives, so a data observer already sees loading
            // finished. With two overlapping fetches, the one that completes last wins.
            folderWiseContent.value = it
        }, {
            folderLoader.value = false
            folderError.value = it
        })
    }

    fun callSubfolderWiseContentApi(folderId: String, sort: Int) {
        subfolderLoader.value = true
        service.fetchSubfolderWiseContent(bearer(), mapOf("folderId" to folderId, "sort" to sort)).deliver(calls, {
            subfolderLoader.value = false
            subfolderFilesList.value = it
        }, {
            subfolderLoader.value = false
            subfolderError.value = it
        })
    }

    override fun onCleared() = calls.cancelAll()
}
