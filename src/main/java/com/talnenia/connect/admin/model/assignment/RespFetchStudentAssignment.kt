/*
 * Groups a student's assignments into ongoing, upcoming and completed lists, each with its own
 * item type. The outer holder is not Parcelable but every item type is, so a single assignment can
 * be put in a Parcel while the grouped response cannot.
 */
package com.talnenia.connect.admin.model.assignment

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class RespFetchStudentAssignment(
    val ongoing: List<Ongoing>? = null,
    val upcoming: List<Upcoming>? = null,
    val completed: List<Completed>? = null
) {
    /**
     * Upcoming items carry no attachments, unlike Ongoing and Completed.
     */
    @Parcelize
    data class Upcoming(
        val assignmentId: String? = null,
        val title: String? = null,
        val description: String? = null,
        val startDate: String? = null,
        val endDate: String? = null,
        val marks: Double? = null
    ) : Parcelable

    /**
     * Ongoing and Completed have the same fields but are distinct types, so one cannot be passed
     * where the other is expected.
     */
    @Parcelize
    data class Ongoing(
        val assignmentId: String? = null,
        val title: String? = null,
        val description: String? = null,
        val startDate: String? = null,
        val endDate: String? = null,
        val marks: Double? = null,
        val attachements: List<Attachement>? = null
    ) : Parcelable {
        /**
         * Each nested Attachement is its own type, so Ongoing.Attachement and
         * Completed.Attachement are not interchangeable.
         */
        @Parcelize
        data class Attachement(
            val _id: String? = null,
            val name: String? = null,
            val url: String? = null
        ) : Parcelable
    }

    @Parcelize
    data class Completed(
        val assignmentId: String? = null,
        val title: String? = null,
        val description: String? = null,
        val startDate: String? = null,
        val endDate: String? = null,
        val marks: Double? = null,
        val attachements: List<Attachement>? = null
    ) : Parcelable {
        @Parcelize
        data class Attachement(
            val _id: String? = null,
            val name: String? = null,
            val url: String? = null
        ) : Parcelable
    }
}
