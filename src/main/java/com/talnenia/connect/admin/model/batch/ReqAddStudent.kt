/*
 * Carries a new student's account fields, batch and organisation, and an Extras block of personal
 * details.
 */
package com.talnenia.connect.admin.model.batch

data class ReqAddStudent(
    var orgId: String? = null,
    var batchId: String? = null,
    var name: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var rollNumber: String? = null,
    var password: String? = null,
    var params: String? = null,
    var extras: Extras? = null
) {
    /**
     * Extras holds its own email beside the top-level one; the two are separate fields and may
     * differ.
     */
    data class Extras(
        var fathersName: String? = null,
        var parentPhone: String? = null,
        var city: String? = null,
        var email: String? = null,
        var state: String? = null,
        var address: String? = null,
        var instituteName: String? = null,
        var school: String? = null
    )
}
