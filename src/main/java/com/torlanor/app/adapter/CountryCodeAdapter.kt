/*
 * Backs a list of country names with a text filter that narrows the shown entries by
 * case-insensitive substring match. The constructor list is kept in mFilterList as the unfiltered
 * source, while countryList is the visible subset that getCount, getItem and getView read.
 * ValueFilter searches the source list and swaps countryList in publishResults. Tapping a row
 * reports its CountryCode through Callback.
 */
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
import com.torlanor.app.pojo.CountryCode

class CountryCodeAdapter(private val context: Context, private var countryList: List<CountryCode>, private val callback: Callback) :
    BaseAdapter(), Filterable {

    /**
     * The full list is kept for filtering, so each new query searches every country rather than
     * the previous filtered result.
     */
    private val mFilterList: List<CountryCode>
    private var valueFilter: ValueFilter? = null

    interface Callback {
        fun countrySelected(countryCode: CountryCode)
    }

    init {
        mFilterList = countryList
    }

    override fun getCount(): Int {
        return countryList.size
    }

    override fun getItem(position: Int): Any? {
        return countryList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder {
        var country: TextView? = null
        var view: View? = null
    }

    /**
     * Reuses convertView when present and keeps the holder in the view's tag, so findViewById runs
     * only when a new view is inflated.
     */
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val holder: ViewHolder
        var view: View
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.inflate_country_code_item, viewGroup, false)
            holder.country = view.findViewById(R.id.txt_country)
            holder.view = view.findViewById(R.id.view)
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        val item: CountryCode = countryList[position]
        holder.country!!.text = item.name
        // The divider is hidden only on the last visible row. After filtering down to three
        // entries, position 2 shows none.
        if(position == countryList.size - 1) {
            holder.view!!.visibility = View.GONE
        } else {
            holder.view!!.visibility = View.VISIBLE
        }
        // The listener is set again on every bind, so a recycled view reports the item it
        // currently shows.
        view.setOnClickListener{
            callback.countrySelected(item)
        }
        return view
    }

    /**
     * One ValueFilter is created lazily and reused for every query.
     */
    override fun getFilter(): Filter {
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter as ValueFilter
    }

    private inner class ValueFilter : Filter() {
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            // A null or empty constraint restores the full list. Otherwise both sides are
            // uppercased, so "an" matches "Japan" and "ANGOLA" alike.
            if (constraint != null && constraint.isNotEmpty()) {
                val filterList = ArrayList<CountryCode>()
                for (i in 0 until mFilterList.size) {
                    if (mFilterList[i].name!!.uppercase().contains(constraint.toString().uppercase())) {
                        filterList.add(mFilterList[i])
                    }
                }
                filterResults.count = filterList.size
                filterResults.values = filterList
            } else {
                filterResults.count = mFilterList.size
                filterResults.values = mFilterList
            }
            return filterResults
        }

        /**
         * Runs after performFiltering, replaces the visible list with the results and redraws
         * every row.
         */
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            countryList = filterResults.values as ArrayList<CountryCode>
            notifyDataSetChanged()
        }
    }
}
