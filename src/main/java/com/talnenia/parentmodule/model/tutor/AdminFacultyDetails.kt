/*
 * Carries one admin or faculty record; every field is nullable and defaults to empty.
 */
package com.talnenia.parentmodule.model.tutor

data class AdminFacultyDetails(
    var _id: String? = "",
    var batchName: String? = "",
    var name: String? = "",
    var phone: String? = "",
    var type: String? = ""
)
