/*
 * Builds a checklist of app features, showing each feature's label with a yes or no icon according
 * to whether that feature is available. The constructor joins the comma-separated feature string
 * with six entries that are always available. It then fills two parallel lists: one of labels
 * shown in the rows and one of keys those rows are checked against. getView reads both lists at
 * the same index and marks the row available when its key is among the available entries.
 */
package com.torlanor.app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.torlanor.app.R

/**
 * This class is a custom adapter class which lists all features and marks which of them are available.
 */

class FeatureAdapter(mContext: Context, feature: String) : BaseAdapter() {

    private val layoutInflater = LayoutInflater.from(mContext)
    private var arrayList = ArrayList(feature.split(",")) // Stores the available features, i.e. the comma separated ones given plus those always available.
    private val viewList = ArrayList<String>()  // Stores all the list items.
    /**
     * Keys parallel to viewList by index; five entries are raw feature codes rather than the shown
     * label, so each row is checked by its key from here and not by its text.
     */
    private val featureList = ArrayList<String>()

    init {
        arrayList.add("Image capture")
        arrayList.add(mContext.getString(R.string.value_added))
        arrayList.add(mContext.getString(R.string.non_value_added))
        arrayList.add(mContext.getString(R.string.operational_value_added))
        arrayList.add(mContext.getString(R.string.compare))
        arrayList.add(mContext.getString(R.string.project__))

        viewList.add("Image capture")
        viewList.add("Video capture")
        viewList.add("Extended video capture")
        viewList.add(mContext.getString(R.string.value_added))
        viewList.add(mContext.getString(R.string.non_value_added))
        viewList.add(mContext.getString(R.string.operational_value_added))
        viewList.add(mContext.getString(R.string.unsafe_observation))
        viewList.add(mContext.getString(R.string.ergonomic_s))
        viewList.add(mContext.getString(R.string.user_section))
        viewList.add(mContext.getString(R.string.compare))
        viewList.add(mContext.getString(R.string.project__))

        featureList.add("Image capture")
        featureList.add("video_upload")
        featureList.add("video_upload_extended")
        featureList.add(mContext.getString(R.string.value_added))
        featureList.add(mContext.getString(R.string.non_value_added))
        featureList.add(mContext.getString(R.string.operational_value_added))
        featureList.add("unsafe")
        featureList.add("ergonomic")
        featureList.add("user_section")
        featureList.add(mContext.getString(R.string.compare))
        featureList.add(mContext.getString(R.string.project__))
    }

    /**
     * The row count is fixed at the eleven entries of viewList, whatever features were given.
     */
    override fun getCount(): Int {
        return viewList.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View? {

        val rowView: View?

        val holder: ViewHolder?
        if (view == null) {
            holder = ViewHolder()
            rowView = layoutInflater.inflate(R.layout.inflate_feature_item, null)
            holder.icon = rowView.findViewById(R.id.img_icon)
            holder.feature = rowView.findViewById(R.id.txt_feature)
            rowView.tag = holder
        } else {
            rowView = view
            holder = rowView.tag as ViewHolder
        }

        holder.feature!!.text = viewList[position]

        val featureName = featureList[position]

        // Matching is exact string equality; for example, with feature "video_upload,unsafe", row
        // 1 "Video capture" has key "video_upload" and shows the yes icon, while row 2 has key
        // "video_upload_extended" and shows the no icon.
        if (arrayList.contains(featureName)) {
            holder.icon!!.setImageResource(R.drawable.ic_yes_30dp)

        } else {
            // Both branches set the icon, so a recycled row never keeps the icon of its previous
            // position.
            holder.icon!!.setImageResource(R.drawable.ic_no_30dp)
        }
        return rowView
    }

    inner class ViewHolder {

        var feature: TextView? = null
        var icon: ImageView? = null

    }
}
