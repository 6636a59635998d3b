/*
 * Wraps UserService calls for practice content, adding the bearer header and the one id each
 * request needs.
 */
package com.talnenia.connect.data.repository

import com.talnenia.connect.model.practice.subtopic.ReqSubtopic
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService

/** Practice material: the courses of a batch or of the user, their subjects and sub-topics. */
class PracticeRepository(private val service: UserService = ApiUtils.getUserService()) {

    fun getBatchWiseCourseList(batchId: String) =
        service.getBatchWiseCourseList(bearer(), mapOf("batchId" to batchId))

    fun getCourses() = service.getUserCourses(bearer(), mapOf("orgId" to orgId()))

    fun getSubjectList(courseId: String) = service.getCourseSubjects(bearer(), mapOf("courseId" to courseId))

    /**
     * The chapter id travels in a ReqSubtopic object instead of a map.
     */
    fun getSubtopics(chapterId: String) = service.getSubtopic(bearer(), ReqSubtopic(chapterId))

    /**
     * Read fresh from preferences on each getCourses call; empty when no organisation is stored.
     */
    private fun orgId() = com.pixplicity.easyprefs.library.Prefs.getString("my_organization", "")
}
