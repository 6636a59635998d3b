/*
 * Sends homework calls with a bearer header and the stored organisation id, read from preferences
 * on each call. Most calls build a small map here, and one uses ReqFetchStudentSubmission. Saving
 * writes orgId into the caller's own map before sending it, so that map keeps the key afterwards.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentSubmission
import com.talnenia.connect.retrofit.ApiUtils

/** Homework of a batch: the lists by state, one homework's details and submissions, evaluating and deleting. */
class AssignmentsRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun getAllAssignments(batchId: String) =
        service.fetchAdminAssignments(auth, hashMapOf("batchId" to batchId, "orgId" to orgId))

    fun fetchAssignmentDetails(assignmentId: String) =
        service.fetchAdminAssignmentDetails(auth, hashMapOf("assignmentId" to assignmentId, "orgId" to orgId))

    /**
     * Arguments follow ReqFetchStudentSubmission's constructor order: the assignment first, then
     * the organisation.
     */
    fun fetchSubmissions(assignmentId: String) =
        service.fetchAssignmentSubmissions(auth, ReqFetchStudentSubmission(assignmentId, orgId))

    fun fetchStudentSubmission(studentId: String, submissionId: String) = service.fetchStudentSubmission(
        auth, hashMapOf("studentId" to studentId, "submissionId" to submissionId, "orgId" to orgId)
    )

    /**
     * The map is String to Any because marks is a Double. The body holds only the submission id,
     * the marks and the remarks.
     */
    fun evaluateAssignment(submissionId: String, marks: Double, remarks: String) = service.evaluateAssignment(
        auth, hashMapOf<String, Any>("submissionId" to submissionId, "marks" to marks, "remarks" to remarks)
    )

    fun deleteAssignment(assignmentId: String) =
        service.deleteAssignment(auth, hashMapOf("assignmentId" to assignmentId, "orgId" to orgId))

    /** Creates a homework, or updates it when the request carries its assignmentId. */
    fun saveAssignment(request: HashMap<String, Any>) = service.saveAssignment(auth, request.apply { put("orgId", orgId) })
}
