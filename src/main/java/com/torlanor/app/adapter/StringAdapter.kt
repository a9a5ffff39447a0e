/*
 * Shows a list of strings, one per row, reusing inflated rows through a ViewHolder kept in each
 * row's tag.
 */
package com.torlanor.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.torlanor.app.R

/**
 * getCount follows stringList's current size, so changes to the list appear once
 * notifyDataSetChanged is called.
 */
class StringAdapter(private val context: Context, private val stringList: ArrayList<String>) : BaseAdapter() {

    inner class ViewHolder {
        var textView: TextView? = null
        var view: View? = null
    }

    override fun getCount(): Int {
        return stringList.size
    }

    override fun getItem(position: Int): Any {
        return stringList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Text and divider visibility are set on every call, because a recycled row keeps whatever it
     * showed last.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.inflate_string_item, parent, false)
            holder.textView = view.findViewById(R.id.txt_string)
            holder.view = view.findViewById(R.id.view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.textView!!.text = stringList[position]
        // Hides the divider only under the last string: for a list of four, position 3 hides it
        // and positions 0 to 2 show it.
        if (position == stringList.size - 1) {
            holder.view!!.visibility = View.GONE
        } else {
            holder.view!!.visibility = View.VISIBLE
        }
        return view
    }
}
