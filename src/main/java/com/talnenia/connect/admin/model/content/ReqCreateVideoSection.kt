/*
 * Carries a classId with a name and a description for the section.
 */
package com.talnenia.connect.admin.model.content

data class ReqCreateVideoSection(
    var classId: String? = null,
    var description: String? = null,
    var name: String? = null
)
