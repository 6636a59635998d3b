/*
 * Holds one course's id, name and logo, all optional strings.
 */
package com.talnenia.connect.admin.model.enquiry

data class CourseOfferedItem(
    val _id: String? = null,
    val name: String? = null,
    val logo: String? = null
)
