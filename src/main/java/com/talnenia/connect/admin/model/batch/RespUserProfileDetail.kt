/*
 * Holds a user's id, name, phone and an Extras block of personal details, all Parcelable so a
 * profile can be passed in a Bundle. Its Extras fields match ReqUpdateProfile.Extras one for one.
 */
package com.talnenia.connect.admin.model.batch

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RespUserProfileDetail(
    val id: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val extras: Extras? = null
) : Parcelable {
    @Parcelize
    data class Extras(
        val email: String? = null,
        val fathersName: String? = null,
        val parentPhone: String? = null,
        val city: String? = null,
        val state: String? = null,
        val address: String? = null,
        val instituteName: String? = null,
        val school: String? = null
    ) : Parcelable
}
