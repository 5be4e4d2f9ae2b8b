/*
 * Bottom sheet that lists attendee sorting options under the R.string.sort_by title, with rows
 * drawn by AttendeeSortingAdapter.
 */
package com.brivivel.android.app.fragments.attendees

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.ui.attendees.AttendeeSortingAdapter
import com.brivivel.android.app.R
import com.brivivel.android.app.adapters.base.AbstractAdapterKt
import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.fragments.AbstractBottomSheetMenuFragment

class AttendeeSortingBottomSheet: AbstractBottomSheetMenuFragment<AttendeeSortingItem>() {

    override val menuAdapter: AbstractAdapterKt<AttendeeSortingItem, out BaseViewHolderKt<AttendeeSortingItem>> =
            AttendeeSortingAdapter()
    /**
     * Lazy, so getString runs only when the title is first read in onViewCreated, after the
     * fragment has a context.
     */
    override val title by lazy { getString(R.string.sort_by) }

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, items: ArrayList<AttendeeSortingItem>) : AttendeeSortingBottomSheet {
            val fragment = AttendeeSortingBottomSheet()
            fragment.arguments = Bundle().apply {
                putParcelableArrayList(AbstractBottomSheetMenuFragment.MENU_ITEMS, items)
            }
            fragment.show(fragmentManager, "AttendeeSortingMenu")

            return fragment
        }
    }
}
