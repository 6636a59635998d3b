package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import okhttp3.MultipartBody

/** The students' doubts the admin answers: the list (filtered), one doubt, an answer, an image, subjects and chapters. */
class AdminDoubtsRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    /** answerType: "0" all, "1" answered, "2" unanswered; blank subject or chapter means any. */
    fun getDoubts(subjectId: String, chapter: String, answerType: String) = service.fetchAdminDoubts(
        auth, hashMapOf("orgId" to orgId, "subjectId" to subjectId, "chapter" to chapter, "answerType" to answerType)
    )

    fun getDoubtDetails(request: HashMap<String, String>) = service.fetchDoubtDetails(auth, request)

    fun postAnswer(request: HashMap<String, String>) = service.postDoubtAnswer(auth, request)

    fun uploadImage(file: MultipartBody.Part) = service.uploadFile(auth, file)

    fun getSubjects() = service.fetchDoubtSubjects(auth, hashMapOf("orgId" to orgId))

    fun getChapters(subjectId: String) = service.fetchDoubtChapters(auth, hashMapOf("orgId" to orgId, "subjectId" to subjectId))
}
