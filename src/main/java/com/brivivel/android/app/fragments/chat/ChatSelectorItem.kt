package com.brivivel.android.app.fragments.chat

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brivivel.android.app.fragments.BottomMenuItem

data class ChatSelectorItem(@StringRes val titleId: Int, @DrawableRes val iconId: Int) : BottomMenuItem {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
