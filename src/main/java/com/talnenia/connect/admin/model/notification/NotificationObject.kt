package com.talnenia.connect.admin.model.notification

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** What a push notification shows: its title, text and banner image. */
@Parcelize
data class NotificationObject(
    val title: String? = null,
    val text: String? = null,
    val imageBanner: String? = null
) : Parcelable
