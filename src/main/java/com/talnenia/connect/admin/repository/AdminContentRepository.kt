/*
 * Forwards content-library and video-library calls to the user service with a bearer header. Typed
 * requests pass through unchanged. Subfolder and folder-file edits are built here as maps with the
 * stored organisation id, and they share two endpoints that take an action word: "add", "update"
 * or "delete". Every value is read from preferences when a method runs, so a new login or
 * organisation switch needs no new repository. Nothing here reads or checks a response.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.content.ReqAddLecture
import com.talnenia.connect.admin.model.content.ReqCreateVideoClass
import com.talnenia.connect.admin.model.content.ReqCreateVideoSection
import com.talnenia.connect.admin.model.content.ReqDeleteClass
import com.talnenia.connect.admin.model.content.ReqDeleteSection
import com.talnenia.connect.admin.model.content.ReqFetchLectureLog
import com.talnenia.connect.admin.model.content.ReqFetchVideoBatch
import com.talnenia.connect.admin.model.content.ReqFolderDelete
import com.talnenia.connect.admin.model.content.ReqFolderUpdate
import com.talnenia.connect.admin.model.content.ReqLectureDelete
import com.talnenia.connect.admin.model.content.ReqLecturesList
import com.talnenia.connect.admin.model.content.ReqStoreFolder
import com.talnenia.connect.admin.model.content.ReqUpdateLecture
import com.talnenia.connect.admin.model.content.ReqUpdateVideoClass
import com.talnenia.connect.admin.model.content.ReqUpdateVideoSection
import com.talnenia.connect.model.content.ReqBatchWiseContent
import com.talnenia.connect.model.liveclasses.ReqVideoDetails
import com.talnenia.connect.retrofit.ApiUtils
import okhttp3.MultipartBody

/**
 * The content library (folders per batch, their subfolders and files) and the video library (classes per batch,
 * their sections and lectures, and who watched a lecture).
 */
class AdminContentRepository {
    private val service get() = ApiUtils.getUserService()
    /**
     * This is rebuilt from the stored "token" on each access, so a refreshed token is used at
     * once.
     */
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun fetchBatchWiseContent(req: ReqBatchWiseContent) = service.fetchBatchWiseContent(auth, req)
    fun storeFolder(req: ReqStoreFolder) = service.storeFolder(auth, req)
    fun updateFolder(req: ReqFolderUpdate) = service.updateFolder(auth, req)
    fun deleteFolder(req: ReqFolderDelete) = service.deleteFolder(auth, req)

    /**
     * Creating and renaming a subfolder use the same saveSubFolder call. Creating names the parent
     * under parentFolderId, while renaming names the folder itself under folderId.
     */
    fun addSubFolder(parentFolderId: String, name: String) =
        service.saveSubFolder(auth, "add", hashMapOf("parentFolderId" to parentFolderId, "name" to name, "orgId" to orgId))

    fun editSubFolder(folderId: String, name: String) =
        service.saveSubFolder(auth, "update", hashMapOf("folderId" to folderId, "name" to name, "orgId" to orgId))

    /** The subfolders and files of a folder. */
    fun fetchFolderFiles(folderId: String) = service.fetchFolderFiles(auth, hashMapOf("folderId" to folderId, "orgId" to orgId))

    /**
     * This sends only the multipart part and attaches it to no folder. addFile is the call that
     * names a folder and a url.
     */
    fun uploadFile(file: MultipartBody.Part) = service.uploadFile(auth, file)

    /**
     * The map is typed String to Any because downloadable is a Boolean among strings. It is sent
     * with the action "add".
     */
    fun addFile(folderId: String, name: String, url: String, contentType: String, downloadable: Boolean) =
        service.saveFolderFile(
            auth, "add", hashMapOf<String, Any>(
                "folderId" to folderId, "name" to name, "url" to url, "contentType" to contentType,
                "downloadable" to downloadable, "orgId" to orgId
            )
        )

    /**
     * Renaming and deleting name the file under the key "id", not "fileId". They use the actions
     * "update" and "delete" on the same endpoint as addFile.
     */
    fun renameFile(fileId: String, name: String) =
        service.saveFolderFile(auth, "update", hashMapOf<String, Any>("id" to fileId, "name" to name, "orgId" to orgId))

    fun deleteFile(fileId: String) =
        service.saveFolderFile(auth, "delete", hashMapOf<String, Any>("id" to fileId, "orgId" to orgId))

    /**
     * From here on, each method passes its typed request through as given, so any organisation id
     * must already be inside it.
     */
    fun fetchVideoBatches(req: ReqFetchVideoBatch) = service.fetchVideoBatches(auth, req)
    fun createVideoClass(req: ReqCreateVideoClass) = service.createVideoClass(auth, req)
    fun updateVideoClass(req: ReqUpdateVideoClass) = service.updateVideoClass(auth, req)
    fun deleteVideoClass(req: ReqDeleteClass) = service.deleteVideoClass(auth, req)
    fun fetchVideoDetails(req: ReqVideoDetails) = service.fetchVideoDetails(auth, req)
    fun createVideoSection(req: ReqCreateVideoSection) = service.createVideoSection(auth, req)
    fun updateVideoSection(req: ReqUpdateVideoSection) = service.updateVideoSection(auth, req)
    fun deleteVideoSection(req: ReqDeleteSection) = service.deleteVideoSection(auth, req)
    fun fetchVideoLectures(req: ReqLecturesList) = service.fetchVideoLectures(auth, req)
    fun addVideoLecture(req: ReqAddLecture) = service.addVideoLecture(auth, req)
    fun updateVideoLecture(req: ReqUpdateLecture) = service.updateVideoLecture(auth, req)
    fun deleteVideoLecture(req: ReqLectureDelete) = service.deleteVideoLecture(auth, req)
    fun fetchLectureLog(req: ReqFetchLectureLog) = service.fetchLectureLog(auth, req)
}
