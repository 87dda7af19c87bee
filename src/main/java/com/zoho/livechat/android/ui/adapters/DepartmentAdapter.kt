/*
 * Adapts a fixed list of Department to a BaseAdapter for list widgets: positions double as item
 * ids, and rows are recycled through convertView and rebound on every call.
 */
package com.zoho.livechat.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.Department

/**
 * The departments offered before a chat starts. Each row shows the name, with the status dot dimmed
 * when no operator of the department is online. [getItem] gives the [Department] of a row.
 */
class DepartmentAdapter(
    private val context: Context?,
    private val departments: List<Department>
) : BaseAdapter() {

    override fun getCount(): Int = departments.size

    override fun getItem(position: Int): Department = departments[position]

    /**
     * Positions serve as ids, so an id names the same department only while the list is unchanged.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is and every field is rebound below; a null context falls
        // back to the parent's.
        val view = convertView
            ?: LayoutInflater.from(context ?: parent.context).inflate(R.layout.siq_item_department, parent, false)
        val department = departments[position]
        view.findViewById<TextView>(R.id.siq_department_title)!!.text = department.name
        // Alpha is set for both cases because a recycled row may still carry the dimmed 0.3 of an
        // offline department.
        view.findViewById<ImageView>(R.id.siq_department_icon)!!.alpha = if (department.isAvailable) 1f else 0.3f
        return view
    }
}
