/*
 * Carries a chat choice's two resource ids through a Parcel into a bottom-sheet menu.
 */
package com.brivivel.android.app.fragments.chat

import android.os.Parcel
import android.os.Parcelable
import com.brivivel.android.app.fragments.BottomMenuItem

/**
 * A chat choice: its title (a string resource) and icon (a drawable resource).
 */
data class ChatSelectorItem(val titleId: Int, val iconId: Int) : BottomMenuItem {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The title goes first and the icon second; createFromParcel reads them back in that
        // order, so the two must change together.
        parcel.writeInt(titleId)
        parcel.writeInt(iconId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChatSelectorItem> {
        override fun createFromParcel(parcel: Parcel): ChatSelectorItem =
                ChatSelectorItem(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<ChatSelectorItem?> = arrayOfNulls(size)
    }
}
