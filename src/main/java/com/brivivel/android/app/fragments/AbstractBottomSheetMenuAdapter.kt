/*
 * Binds each row by giving the item at that position to its holder, then passing the same item and
 * the adapter's click listener to the holder.
 */
package com.brivivel.android.app.fragments

import com.brivivel.android.app.adapters.base.AbstractAdapterKt
import com.brivivel.android.app.adapters.base.BaseViewHolderKt

abstract class AbstractBottomSheetMenuAdapter<T: BottomMenuItem, V: BaseViewHolderKt<T>>:
        AbstractAdapterKt<T, V>() {

    override fun onBindViewHolder(holder: V, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.onClick(item, clickListener)
    }
}
