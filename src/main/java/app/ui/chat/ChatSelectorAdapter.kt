/*
 * Creates the view holders for a bottom-sheet menu of ChatSelectorItem entries by inflating the
 * shared menu row layout and wrapping each one.
 */
package app.ui.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brivivel.android.app.fragments.chat.ChatSelectorItem
import com.brivivel.android.app.fragments.AbstractBottomSheetMenuAdapter
import com.brivivel.conference.R

class ChatSelectorAdapter : AbstractBottomSheetMenuAdapter<ChatSelectorItem, ChatSelectorViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatSelectorViewHolder {
        // With attachToRoot false the list attaches the row itself, while parent still supplies
        // the layout params.
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_bottom_menu, parent, false)
                .let(::ChatSelectorViewHolder)
    }
}
