/*
 * Holds an ordered list of OptionItem rows that only grows, through addOption, with each addition
 * announced at the end. Rows bind an icon and a title. A click reports the row's current adapter
 * position, which callers turn back into the item with getOption. The listener can be set or
 * replaced at any time, because each click reads it when it fires.
 */
package com.zoho.livechat.android.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import models.OptionItem

/**
 * The options of the attachment dialog: each row shows the option's icon and title, and a tap hands
 * the row's position to the listener set with [setOnItemClickListener].
 */
class AttachmentOptionsAdapter : RecyclerView.Adapter<AttachmentOptionsAdapter.OptionViewHolder>() {

    private val options = mutableListOf<OptionItem>()
    private var onItemClick: ((position: Int) -> Unit)? = null

    fun addOption(option: OptionItem) {
        options.add(option)
        // The item goes last, so its index is size - 1 after the add; for example, the third
        // option lands at 2.
        notifyItemInserted(options.size - 1)
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    fun getOption(position: Int): OptionItem = options[position]

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.siq_item_option, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = options[position]
        holder.icon.setImageResource(option.icon)
        holder.title.text = option.title
        holder.itemView.setOnClickListener {
            // The position is read at click time, not captured at bind, so it stays right after
            // rows shift. NO_POSITION, for a row being removed or not yet laid out, is dropped.
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(adapterPosition)
        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes binding fail at once if siq_item_option lacks these ids.
         */
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.siq_attachment_dialog_image)!!
        val title: TextView = itemView.findViewById<TextView>(R.id.siq_attachment_dialog_text)!!
    }
}
