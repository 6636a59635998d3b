/*
 * Date-picker rule keeping minDate as its only state; writeToParcel stores it and CREATOR reads it
 * back, so the picker can rebuild the validator.
 */
package com.talnenia.connect.utils

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

/** Lets a date picker choose only days from [minDate] (epoch milliseconds) on. */
class MyDateValidator(private val minDate: Long) : CalendarConstraints.DateValidator {

    /**
     * The check is inclusive, so a day equal to minDate stays selectable.
     */
    override fun isValid(date: Long): Boolean = date >= minDate

    override fun describeContents(): Int = 0

    /**
     * Any added field must be written here and read in createFromParcel in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(minDate)

    companion object CREATOR : Parcelable.Creator<MyDateValidator> {
        override fun createFromParcel(source: Parcel) = MyDateValidator(source.readLong())
        override fun newArray(size: Int) = arrayOfNulls<MyDateValidator>(size)
    }
}
