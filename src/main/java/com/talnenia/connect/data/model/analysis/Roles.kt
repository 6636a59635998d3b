package com.talnenia.connect.data.model.analysis

import com.google.gson.annotations.SerializedName

/** One role of the user in one organisation (1 student, 2 admin, 3 faculty, 4 dummy student, 6 parent). */
class Roles(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("role")
    var role: Int = 0,
    @SerializedName("active")
    var active: Boolean = false
)
