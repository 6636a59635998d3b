/*
 * Holds one enquiry as read back: the person's details with the course as an id-and-name object,
 * whereas Detail on the store side holds only the course id as a string. All three types are
 * Parcelable, so an enquiry can be passed whole in a Bundle.
 */
package com.talnenia.connect.admin.model.enquiry

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RespFetchEnquiry(
    val _id: String? = null,
    val enquiry: String? = null,
    val comments: String? = null,
    val enquiryType: String? = null,
    val status: Int? = null,
    val details: Details? = null
) : Parcelable {
    @Parcelize
    data class Details(
        val name: String? = null,
        val phone: String? = null,
        val email: String? = null,
        val city: String? = null,
        val state: String? = null,
        val address: String? = null,
        val parentName: String? = null,
        val parentPhone: String? = null,
        val studentClass: String? = null,
        val institute: String? = null,
        val course: Course? = null
    ) : Parcelable

    @Parcelize
    data class Course(
        val _id: String? = null,
        val name: String? = null
    ) : Parcelable
}
