package com.talnenia.connect.model.content

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A content folder of a batch: its name, how many files and subfolders it holds, and the batches it is shared with. */
@Parcelize
data class RespBatchWiseContent(
    val folderId: String? = null,
    val name: String? = null,
    val files: Int? = null,
    val subFolder: Int? = null,
    val batches: List<Batche>? = null
) : Parcelable {
    @Parcelize
    data class Batche(
        val _id: String? = null,
        val name: String? = null
    ) : Parcelable
}
