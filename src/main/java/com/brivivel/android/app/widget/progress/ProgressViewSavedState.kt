/*
 * A Parcelable snapshot of a progress view's state: the parent's saved state plus max, value and
 * the indeterminate flag. writeToParcel stores them in order, and CREATOR rebuilds them by reading
 * in the same order.
 */
package com.brivivel.android.app.widget.progress

import android.os.Parcel
import android.os.Parcelable

data class ProgressViewSavedState(val baseState: Parcelable?, val max: Int = 0, val value: Int = 0,
                                  val indeterminate: Boolean = false) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the reads in createFromParcel. Since max and value are both
        // plain ints, swapping them here would restore them swapped without any error.
        parcel.writeParcelable(baseState, flags)
        parcel.writeInt(max)
        parcel.writeInt(value)
        // The flag is stored as an int, 1 for true, and the reader treats any nonzero value as
        // true.
        parcel.writeInt(if (indeterminate) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProgressViewSavedState> {
        override fun createFromParcel(parcel: Parcel): ProgressViewSavedState {
            // This class's class loader is passed so that the nested base state can be read back.
            return ProgressViewSavedState(parcel.readParcelable(ProgressViewSavedState::class.java.classLoader),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ProgressViewSavedState?> {
            return arrayOfNulls(size)
        }
    }
}
