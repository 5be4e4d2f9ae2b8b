package com.brivivel.android.app.utils.binding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The view with this id in the holder's item view, looked up on first read.
 */
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        ViewBinding(id) { itemView }

/**
 * The view with this id in the fragment's view. It is looked up again whenever the fragment has
 * made a new view, so a binding never hands out a view of a destroyed layout.
 */
fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
        ViewBinding(id) { view ?: throw IllegalStateException("Fragment $this has no view") }

private class ViewBinding<R, V : View>(private val id: Int, private val root: R.() -> View) :
        ReadOnlyProperty<R, V> {

    private var boundRoot: View? = null
    private var bound: V? = null

    override fun getValue(thisRef: R, property: KProperty<*>): V {
        val root = thisRef.root()
        if (root !== boundRoot || bound == null) {
            bound = root.findViewById(id)
                    ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
            boundRoot = root
        }
        return bound!!
    }
}
