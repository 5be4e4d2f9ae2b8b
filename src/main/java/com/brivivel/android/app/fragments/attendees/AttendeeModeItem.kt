/*
 * Menu entry for choosing an attendee selection mode, carrying its label, icon resource, checked
 * state and mode through a Parcel.
 */
package com.brivivel.android.app.fragments.attendees

import android.os.Parcel
import android.os.Parcelable
import com.brivivel.android.app.data.reductor.Attendees
import com.brivivel.android.app.fragments.BottomMenuItem

data class AttendeeModeItem(val title: String,
                            val iconRes: Int,
                            val checked: Boolean,
                            val mode: Attendees.Selection) : BottomMenuItem {

    /**
     * Fields are written in the order createFromParcel reads them; checked becomes 1 or 0, and
     * mode is stored by its enum name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(iconRes)
        parcel.writeInt(if (checked) 1 else 0)
        parcel.writeString(mode.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AttendeeModeItem> {
        /**
         * Reads back title, iconRes, checked (any nonzero int counts as true) and mode; a null
         * string fails on !!, and an unknown mode name makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): AttendeeModeItem {
            return AttendeeModeItem(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    Attendees.Selection.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<AttendeeModeItem?> {
            return arrayOfNulls(size)
        }
    }
}
