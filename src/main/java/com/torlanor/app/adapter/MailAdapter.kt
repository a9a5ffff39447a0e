package com.torlanor.app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.torlanor.app.R
import com.torlanor.app.pojo.MailData

/**
 * This class is a custom adapter class which is used to fill the list with e-mail ids and names, filterable by e-mail id.
 */

class MailAdapter(private val context: Context, list: List<MailData>?) : BaseAdapter(), Filterable {
    // No list is stored until project users were fetched once; that shows no suggestions.
    private var mailList: List<MailData> = list ?: ArrayList()

    // Stores the un-filtered resource
    private val sourceList = mailList

    // Stores the list that is searched when filtering
    private val mFilterList = mailList

    private var valueFilter: ValueFilter? = null // Updates the shown list by the typed characters

    override fun getCount(): Int {
        return mailList.size
    }

    override fun getFilter(): Filter {
        // Created on first request; later calls return the same filter instance.
        if (valueFilter == null)
            valueFilter = ValueFilter()
        return valueFilter!!
    }

    override fun getItem(position: Int): Any {
        return mailList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View? {
        val rowView: View?

        val holder: ViewHolder?

        if (view == null) {
            holder = ViewHolder()
            rowView = LayoutInflater.from(context).inflate(R.layout.inflate_mail_item, viewGroup, false)
            holder.mail = rowView.findViewById(R.id.txt_mail)
            holder.name = rowView.findViewById(R.id.txt_name)
            holder.view = rowView.findViewById(R.id.view)
            rowView.tag = holder
        } else {
            rowView = view
            holder = view.tag as ViewHolder
        }

        holder.mail!!.text = mailList[position].mail
        holder.name!!.text = mailList[position].name

        // The divider is hidden only on the last row. This is rechecked on every bind because
        // filtering changes the list size and rows are recycled.
        if (position == mailList.size-1) {
            holder.view!!.visibility = View.GONE
        } else {
            holder.view!!.visibility = View.VISIBLE
        }

        return rowView
    }

    inner class ViewHolder {

        var mail: TextView? = null
        var name: TextView? = null
        var view: View? = null
    }

    /**
     * Searches mFilterList, which keeps the constructor list after mailList is reassigned, so each
     * query runs over all entries rather than the previous result.
     */
    private inner class ValueFilter : Filter() {

        @SuppressLint("DefaultLocale")
        override fun performFiltering(sequence: CharSequence?): FilterResults {

            val results = FilterResults()

            // A null or blank query restores the full, unfiltered list.
            if (sequence != null && !sequence.isBlank() && sequence.isNotEmpty()) {
                // We implement here the filter logic
                val tempList = java.util.ArrayList<MailData>()

                // We perform filtering operation

                val size = mFilterList.size

                for (i in 0 until size)
                    // Case-insensitive substring match on mail only; name is not searched. Every
                    // entry needs a non-null mail, or the !! throws.
                    if (mFilterList[i].mail!!.uppercase().contains(sequence.toString().uppercase()))
                        tempList.add(mFilterList[i])

                results.count = tempList.size
                results.values = tempList
            } else {
                results.count = sourceList.size
                results.values = sourceList
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(sequence: CharSequence?, filterResults: FilterResults) {
            // Filter runs performFiltering off the UI thread and this method on it, so mailList is
            // only reassigned here. Both result branches must hold an ArrayList, which means the
            // constructor list must be one for this cast to succeed.
            mailList = filterResults.values as java.util.ArrayList<MailData>
            // Let the adapter know about the updated list
            notifyDataSetChanged()
        }

    }

}
