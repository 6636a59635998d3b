/*
 * Forwards each batch, student, faculty and parent request to the shared API service, adding a
 * bearer header built from the stored token on every call. Methods that take a request object pass
 * it through unchanged, and the rest build their body from arguments plus the organisation and
 * user ids read from preferences. Nothing is cached between calls, so a changed login or
 * organisation takes effect on the next call. Each method returns the service's own result, which
 * the caller runs and reads.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqAddBatch
import com.talnenia.connect.admin.model.batch.ReqAddFaculty
import com.talnenia.connect.admin.model.batch.ReqAddStudent
import com.talnenia.connect.admin.model.batch.ReqApprovePendingStudents
import com.talnenia.connect.admin.model.batch.ReqBatchUpdate
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisation
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisationV2
import com.talnenia.connect.admin.model.batch.ReqChangeStudentPassword
import com.talnenia.connect.admin.model.batch.ReqCloneBatch
import com.talnenia.connect.admin.model.batch.ReqDeleteBatch
import com.talnenia.connect.admin.model.batch.ReqNotifyStudent
import com.talnenia.connect.admin.model.batch.ReqRestoreBatch
import com.talnenia.connect.admin.model.batch.ReqSendMessage
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch
import com.talnenia.connect.admin.model.batch.ReqUpdateProfile
import com.talnenia.connect.admin.model.batch.ReqUpdateStudentBatch
import com.talnenia.connect.admin.model.batch.ReqUserDelete
import com.talnenia.connect.admin.model.batch.ReqUserProfileDetail
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.event.ReqEventCreate
import com.talnenia.connect.retrofit.ApiUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Batches of the organisation, their students, faculty and parents, and what an admin does to them. */
class AdminBatchRepository {
    /**
     * This is a getter, not a stored value, so the service is asked for again on each use.
     */
    private val service get() = ApiUtils.getUserService()
    /**
     * Rebuilt on each access, so a token saved after this repository exists is still sent.
     */
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    /**
     * Read fresh from preferences on each access, so switching organisation needs no new
     * repository.
     */
    private val orgId get() = Prefs.getString("my_organization", "")

    /**
     * Uses the organisation passed by the caller, which may differ from the stored one;
     * fetchOrgBatches sends the stored one in the same request type.
     */
    fun fetchBatchesInOrganisation(org: String?) = service.fetchBatchesInOrganisation(auth, ReqBatchesInOrganisation(org))

    /**
     * Takes the V2 request type and calls the V2 service method, with all filters coming from the
     * caller's request.
     */
    fun fetchBatchesInOrganisationV2(req: ReqBatchesInOrganisationV2) = service.fetchBatchesInOrganisationV2(auth, req)

    fun fetchOrgBatches() = service.fetchOrgBatches(auth, ReqBatchesInOrganisation(orgId))

    /** The batches of the logged-in faculty member. */
    fun fetchFacultyBatches() = service.fetchFacultyBatches(
        auth, hashMapOf("orgId" to orgId, "facultyId" to Prefs.getString("user_id", ""))
    )

    /**
     * Sends a ReqFetchOrgCourses from the enquiry models to the service's linked-courses call.
     */
    fun fetchLinkedCourses(req: ReqFetchOrgCourses) = service.fetchLinkedCoursesInOrg(auth, req)

    /**
     * Takes the same ReqStudentsInBatch as fetchFacultyInBatch; only the service call they reach
     * differs.
     */
    fun fetchStudentsInBatch(req: ReqStudentsInBatch) = service.fetchStudentsInBatch(auth, req)

    fun fetchFacultyInBatch(req: ReqStudentsInBatch) = service.fetchFacultyInBatch(auth, req)

    /** Students waiting for approval (pending) or turned away (rejected) in a batch. */
    fun fetchPendingStudents(pending: Boolean, batchId: String?) = service.fetchPendingStudents(
        auth, hashMapOf<String, Any>("batchId" to batchId.orEmpty(), "orgId" to orgId, "pending" to pending)
    )

    /** action: approve, reject or restore. */
    fun updatePendingStudents(action: String, req: ReqApprovePendingStudents) = service.updatePendingStudents(auth, action, req)

    /**
     * addStudentWithEmail takes the same ReqAddStudent; the two differ only in the service call
     * they reach.
     */
    fun addStudent(req: ReqAddStudent) = service.addStudent(auth, req)

    fun addStudentWithEmail(req: ReqAddStudent) = service.addStudentWithEmail(auth, req)

    /**
     * addFacultyWithEmail takes the same ReqAddFaculty; the two differ only in the service call
     * they reach.
     */
    fun addFaculty(req: ReqAddFaculty) = service.addFaculty(auth, req)

    fun addFacultyWithEmail(req: ReqAddFaculty) = service.addFacultyWithEmail(auth, req)

    /** relation: 1 father, 2 mother, 3 guardian. */
    fun addParentRelation(name: String?, phone: String?, relation: Int, studentId: String?) = service.addParentRelation(
        auth, hashMapOf<String, Any>(
            "name" to name.orEmpty(), "phone" to phone.orEmpty(), "relation" to relation,
            "studentId" to studentId.orEmpty(), "orgId" to orgId
        )
    )

    /**
     * Takes ReqEventCreate from the event models rather than a batch model.
     */
    fun makeAnnouncement(req: ReqEventCreate) = service.makeAnnouncement(auth, req)

    fun cloneBatch(req: ReqCloneBatch) = service.cloneBatch(auth, req)

    fun deleteBatch(req: ReqDeleteBatch) = service.deleteBatch(auth, req)

    /**
     * Creates a batch; editing, cloning, deleting and restoring each go through their own request
     * type.
     */
    fun registerBatch(req: ReqAddBatch) = service.registerBatch(auth, req)

    fun updateBatch(req: ReqBatchUpdate) = service.updateBatch(auth, req)

    fun restoreBatch(req: ReqRestoreBatch) = service.restoreBatch(auth, req)

    fun changeStudentPassword(req: ReqChangeStudentPassword) = service.changeStudentPassword(auth, req)

    fun deleteUser(req: ReqUserDelete) = service.deleteUser(auth, req)

    fun notifyStudent(req: ReqNotifyStudent) = service.notifyStudent(auth, req)

    fun sendMessage(req: ReqSendMessage) = service.sendMessage(auth, req)

    fun fetchUserProfileDetail(req: ReqUserProfileDetail) = service.fetchUserProfileDetail(auth, req)

    /**
     * Profile fields and batch membership change through separate calls, so editing both means
     * calling updateStudentBatches as well.
     */
    fun updateStudentProfile(req: ReqUpdateProfile) = service.updateStudentProfile(auth, req)

    fun updateStudentBatches(req: ReqUpdateStudentBatch) = service.updateStudentBatches(auth, req)

    /**
     * Sends a multipart part the caller has already built, so the caller sets its name and content
     * type.
     */
    fun uploadFile(file: MultipartBody.Part) = service.uploadFile(auth, file)

    /**
     * Sends org and batchId as plain-text parts beside the file; a null value is sent as an empty
     * text part.
     */
    fun uploadStudentsExcel(file: MultipartBody.Part, org: String?, batchId: String?) = service.uploadStudentsExcel(
        auth, file, text(org), text(batchId)
    )

    /** The organisation's students, as the admin's chat list shows them. */
    fun fetchChatUsers() = service.fetchChatUsers(auth, hashMapOf("orgId" to orgId))

    /**
     * Wraps a value as a text/plain body and turns null into an empty string, so the part is still
     * built.
     */
    private fun text(value: String?) = RequestBody.create(MediaType.parse("text/plain"), value.orEmpty())
}
