package com.talnenia.connect.admin.model.content

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A video class and the batches it is shared with. */
@Parcelize
data class RespFetchVideoBatch(
    val _id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val batches: List<Batche>? = null
) : Parcelable {
    @Parcelize
    data class Batche(
        val _id: String? = null,
        val name: String? = null
    ) : Parcelable
}
