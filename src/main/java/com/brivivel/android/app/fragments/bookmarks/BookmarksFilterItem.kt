/*
 * Describes one bookmarks filter row and carries it through a Parcel into the bottom-sheet menu.
 */
package com.brivivel.android.app.fragments.bookmarks

import android.os.Parcel
import android.os.Parcelable
import com.brivivel.android.app.fragments.BottomMenuItem

/**
 * A bookmarks filter: its title, how many bookmarks it holds, whether it is selected, and the
 * feature icon name (see FeaturesUtils.getIconResource).
 */
data class BookmarksFilterItem(val title: String,
                               val count: Int,
                               val checked: Boolean,
                               val iconId: String) : BottomMenuItem {

    /**
     * The write order must match createFromParcel, which reads the title, count, checked flag and
     * icon name in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(count)
        // checked travels as 1 or 0, and reading treats any nonzero int as true.
        parcel.writeInt(if (checked) 1 else 0)
        parcel.writeString(iconId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BookmarksFilterItem> {
        /**
         * Both strings are non-null when written, so the !! holds for parcels built by
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): BookmarksFilterItem =
                BookmarksFilterItem(parcel.readString()!!, parcel.readInt(), parcel.readInt() != 0,
                        parcel.readString()!!)

        override fun newArray(size: Int): Array<BookmarksFilterItem?> = arrayOfNulls(size)
    }
}
