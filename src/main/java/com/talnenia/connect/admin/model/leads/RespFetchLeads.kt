package com.talnenia.connect.admin.model.leads

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A lead; course holds the ids of the courses it asked about. */
@Parcelize
data class RespFetchLeads(
    val leadType: String? = null,
    val __v: Int? = null,
    val _id: String? = null,
    val contact: String? = null,
    val course: List<String>? = null,
    val created_at: String? = null,
    val deletedAt: String? = null,
    val name: String? = null,
    val orgId: String? = null,
    val updated_at: String? = null,
    val description: String? = null
) : Parcelable
