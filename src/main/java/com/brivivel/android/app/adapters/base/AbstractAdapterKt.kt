package com.brivivel.android.app.adapters.base

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list of items; rows report taps through clickListener.
 */
abstract class AbstractAdapterKt<T, V : BaseViewHolderKt<T>> : RecyclerView.Adapter<V>() {

    var items: List<T> = emptyList()
        private set

    var clickListener: ((T) -> Unit)? = null

    /**
     * Replaces all items and redraws every row.
     */
    fun swap(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}
