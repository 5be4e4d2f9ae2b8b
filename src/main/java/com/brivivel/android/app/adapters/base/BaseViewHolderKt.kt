package com.brivivel.android.app.adapters.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolderKt<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(data: T)

    /**
     * A tap on the row reports item to listener; a null listener leaves the row without one.
     */
    fun onClick(item: T, listener: ((T) -> Unit)?) {
        itemView.setOnClickListener(listener?.let { { _: View -> it(item) } })
    }
}
