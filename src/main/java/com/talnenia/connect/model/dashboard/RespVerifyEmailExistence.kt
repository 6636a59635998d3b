/*
 * An email with two nullable flags, registeredViaEmail and emailVerified; null means the key was
 * missing, not false.
 */
package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespVerifyEmailExistence(
    @SerializedName("registeredViaEmail")
    var registeredViaEmail: Boolean? = null,
    @SerializedName("emailVerified")
    var emailVerified: Boolean? = null,
    @SerializedName("email")
    var email: String? = null
) : Serializable
