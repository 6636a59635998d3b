/*
 * Holds the organisation's batches. Each Batche is Parcelable, so a single batch can be put in a
 * Parcel or Bundle, though the list holder cannot.
 */
package com.talnenia.connect.admin.model.batch

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class RespBatchesInOrganisation(
    val batches: List<Batche>? = null
) {
    /** users is the batch's student count. */
    @Parcelize
    data class Batche(
        val _id: String? = null,
        val batchCode: String? = null,
        val courseOffered: List<String>? = null,
        val deletedAt: String? = null,
        val instantApprove: Boolean? = null,
        val isPublic: Boolean? = null,
        val name: String? = null,
        val users: Int? = null
    ) : Parcelable
}
