/*
 * Holds one assignment's details with its batches and attachments, all Parcelable, so the whole
 * tree can be written into a Parcel or Bundle.
 */
package com.talnenia.connect.admin.model.assignment

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RespFetchAssignmentDetails(
    val _id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val marks: Double? = null,
    val batches: List<Batche>? = null,
    val attachements: List<Attachement>? = null
) : Parcelable {
    @Parcelize
    data class Batche(
        val _id: String? = null,
        val name: String? = null
    ) : Parcelable

    @Parcelize
    data class Attachement(
        val _id: String? = null,
        val name: String? = null,
        val fileType: String? = null,
        val fileUrl: String? = null
    ) : Parcelable
}
