/*
 * Holds the courseOffered list; both the list and each entry may be null.
 */
package com.talnenia.connect.admin.model.enquiry

data class RespFetchOrgCourses(
    val courseOffered: List<CourseOfferedItem?>? = null
)
