/*
 * Untitled bottom sheet that lists attendee selection modes through AttendeeModeAdapter and
 * reports the AttendeeModeItem the user picked.
 */
package com.brivivel.android.app.fragments.attendees

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.ui.attendees.AttendeeModeAdapter
import com.brivivel.android.app.adapters.base.AbstractAdapterKt
import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.fragments.AbstractBottomSheetMenuFragment

class AttendeesModeBottomSheet: AbstractBottomSheetMenuFragment<AttendeeModeItem>() {

    /**
     * Null makes the base class hide its title view.
     */
    override val title: String? = null
    override val menuAdapter: AbstractAdapterKt<AttendeeModeItem, out BaseViewHolderKt<AttendeeModeItem>> =
            AttendeeModeAdapter()

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, items: ArrayList<AttendeeModeItem>) : AttendeesModeBottomSheet {
            val fragment = AttendeesModeBottomSheet()
            fragment.arguments = Bundle().apply {
                putParcelableArrayList(AbstractBottomSheetMenuFragment.MENU_ITEMS, items)
            }
            fragment.show(fragmentManager, "AttendeeModeMenu")

            return fragment
        }
    }
}
