/*
 * Holds a batch's students, each wrapped in a User whose users field holds the actual Users record
 * with contact details and organisations. Entries of both lists may be null.
 */
package com.talnenia.connect.admin.model.batch

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class RespStudentsInBatch(
    val users: List<User?>? = null
) {
    @Parcelize
    data class User(
        val users: Users? = null
    ) : Parcelable {
        @Parcelize
        data class Users(
            val _id: String? = null,
            val name: String? = null,
            val phone: String? = null,
            val email: String? = null,
            val organisations: List<Organisation?>? = null
        ) : Parcelable {
            /** Callers read the id both as _id and as get_id(). */
            @JvmName("getIdValue")
            fun get_id(): String? = _id
        }

        @Parcelize
        data class Organisation(
            val orgId: String? = null,
            val active: Boolean? = null,
            val isSelfRegistered: Boolean? = null
        ) : Parcelable
    }
}
