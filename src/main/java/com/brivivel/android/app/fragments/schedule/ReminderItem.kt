package com.brivivel.android.app.fragments.schedule

import android.os.Parcel
import android.os.Parcelable
import com.brivivel.android.app.fragments.BottomMenuItem

/**
 * A reminder choice as the menu shows it: its title (a string resource) and icon (a drawable
 * resource).
 */
data class Reminder(val titleId: Int, val iconId: Int)

data class ReminderItem(val reminder: Reminder) : BottomMenuItem {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(reminder.titleId)
        parcel.writeInt(reminder.iconId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ReminderItem> {
        override fun createFromParcel(parcel: Parcel): ReminderItem =
                ReminderItem(Reminder(parcel.readInt(), parcel.readInt()))

        override fun newArray(size: Int): Array<ReminderItem?> = arrayOfNulls(size)
    }
}
