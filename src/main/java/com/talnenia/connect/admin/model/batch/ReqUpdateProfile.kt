package com.talnenia.connect.admin.model.batch

/** Only the fields that changed are set; the rest stay null and are left out of the JSON. */
data class ReqUpdateProfile(
    var targetUserId: String? = null,
    var orgId: String? = null,
    var name: String? = null,
    var phone: String? = null,
    var extras: Extras? = Extras()
) {
    data class Extras(
        var email: String? = null,
        var fathersName: String? = null,
        var parentPhone: String? = null,
        var city: String? = null,
        var state: String? = null,
        var address: String? = null,
        var instituteName: String? = null,
        var school: String? = null
    )
}
