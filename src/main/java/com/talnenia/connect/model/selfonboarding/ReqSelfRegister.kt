package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class ReqSelfRegister(
    @SerializedName("batchId")
    var batchId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("params")
    var params: String? = null,
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("organisationId")
    var organisationId: String? = null,
    @SerializedName("role")
    var role: String? = null
)
