/*
 * Parcelable menu entry for one attendee sorting choice, holding its label, whether it is the
 * current choice, and its Sorting value.
 */
package com.brivivel.android.app.fragments.attendees

import android.os.Parcel
import android.os.Parcelable
import com.brivivel.android.app.fragments.BottomMenuItem
import com.brivivel.android.app.model.attendee.AttendeesConfig

data class AttendeeSortingItem(
        val title: String,
        val checked: Boolean,
        val sorting: AttendeesConfig.Sorting): BottomMenuItem {

    /**
     * The order here must match createFromParcel: title, then checked as 1 or 0, then the Sorting
     * enum name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(if (checked) 1 else 0)
        parcel.writeString(sorting.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AttendeeSortingItem> {
        override fun createFromParcel(parcel: Parcel): AttendeeSortingItem {
            // Any nonzero int reads as checked; a Sorting name that is not in the enum makes
            // valueOf throw.
            return AttendeeSortingItem(
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    AttendeesConfig.Sorting.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<AttendeeSortingItem?> {
            return arrayOfNulls(size)
        }
    }
}
