/*
 * Shows a list of parcelable menu items in a bottom sheet dialog and reports which one the user
 * picked. Callers put the items under MENU_ITEMS in the arguments before showing. onViewCreated
 * reads them back, hands them to the subclass's adapter, and connects that adapter's click
 * listener to selectItem. selectItem closes the sheet and then passes the item to onItemClick.
 */
package com.brivivel.android.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.brivivel.android.app.R
import com.brivivel.android.app.adapters.base.AbstractAdapterKt
import com.brivivel.android.app.adapters.base.BaseViewHolderKt
import com.brivivel.android.app.utils.binding.bindView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class AbstractBottomSheetMenuFragment<T: BottomMenuItem> : BottomSheetDialogFragment() {

    companion object {
        /**
         * Bundle key shared by the show helpers, which write the item list, and by onViewCreated,
         * which reads it.
         */
        const val MENU_ITEMS = "menu_items"
    }

    private val titleView by bindView<TextView>(R.id.title)
    private val recyclerView by bindView<RecyclerView>(R.id.recycler_view)

    abstract val title: String?
    abstract val menuAdapter: AbstractAdapterKt<T, out BaseViewHolderKt<T>>

    /**
     * Held only on this instance and not in the arguments, so a recreated sheet starts with null
     * and a click then only dismisses it.
     */
    var onItemClick: ((T) -> Unit)? = null

    override fun getTheme(): Int {
        return R.style.BrivivelBottomSheetDialogTheme
    }

    fun selectItem(item: T)  {
        dismiss()
        onItemClick?.invoke(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_menu, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView.text = title
        // The title is hidden when it is null or blank, so a subclass with a null title shows only
        // the list.
        titleView.isVisible = title != null && !title.isNullOrBlank()

        menuAdapter.clickListener = ::selectItem

        val items = arguments?.getParcelableArrayList<T>(MENU_ITEMS).orEmpty()
        menuAdapter.swap(items)

        recyclerView.adapter = menuAdapter
    }
}

/**
 * Replaces any earlier arguments with a fresh bundle before showing, so onViewCreated can find the
 * items; the default empty list gives an empty menu.
 */
fun <T: BottomMenuItem> AbstractBottomSheetMenuFragment<T>.show(
        fragmentManager: FragmentManager,
        tag: String,
        items: ArrayList<out T> = arrayListOf()) {
    arguments = Bundle().apply {
        putParcelableArrayList(AbstractBottomSheetMenuFragment.MENU_ITEMS, items)
    }
    show(fragmentManager, tag)
}
