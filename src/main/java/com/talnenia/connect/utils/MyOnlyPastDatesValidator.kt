/*
 * Date-picker rule whose only state is maxDate; writeToParcel stores it and CREATOR restores it
 * when the picker is rebuilt.
 */
package com.talnenia.connect.utils

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

/** Lets a date picker choose only days up to [maxDate] (epoch milliseconds). */
class MyOnlyPastDatesValidator(private val maxDate: Long) : CalendarConstraints.DateValidator {

    /**
     * The check is inclusive, so a day equal to maxDate stays selectable.
     */
    override fun isValid(date: Long): Boolean = date <= maxDate

    override fun describeContents(): Int = 0

    /**
     * createFromParcel reads back this single long, so any added field must be written and read in
     * the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(maxDate)

    companion object CREATOR : Parcelable.Creator<MyOnlyPastDatesValidator> {
        override fun createFromParcel(source: Parcel) = MyOnlyPastDatesValidator(source.readLong())
        override fun newArray(size: Int) = arrayOfNulls<MyOnlyPastDatesValidator>(size)
    }
}
