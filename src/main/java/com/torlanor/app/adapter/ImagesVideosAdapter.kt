/*
 * Shows thumbnails of local images or videos from a list of file paths, loading each with Glide
 * and reporting a tap on a thumbnail to the listener with that item's path. getView reuses row
 * views through a holder kept in the view tag. The videos flag picks both the placeholder and
 * whether the video overlay is shown.
 */
package com.torlanor.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.torlanor.app.R
import com.torlanor.app.util.OTTItemClickListener
import java.io.File

class ImagesVideosAdapter(
    private val context: Context,
    // Stores the complete paths of all images or all videos to show.
    var arrayList: ArrayList<String>,
    private val videos: Boolean,  // Specifies whether the arrayList contains videos; if it is true then the thumbnails
    // get the video placeholder and overlay else the image placeholder.
    private val listener: OTTItemClickListener
) : BaseAdapter() {

    override fun getCount(): Int {
        return arrayList.size
    }

    override fun getItem(position: Int): Any {
        return arrayList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View? {
        val rowView: View?

        val holder: ViewHolder?
        if (view == null) {
            holder = ViewHolder()
            rowView = LayoutInflater.from(context)
                .inflate(R.layout.inflate_images_videos_item, viewGroup, false)
            holder.thumbnail = rowView.findViewById(R.id.img_thumbnail)
            holder.videoThumbnail = rowView.findViewById(R.id.img_video_thumb)
            rowView.tag = holder
        } else {
            rowView = view
            holder = view.tag as ViewHolder
        }

        // Since videos never changes for an adapter, every recycled row was already set the same
        // way.
        if (videos) {
            holder.videoThumbnail!!.visibility = View.VISIBLE
        }

        // The listener is replaced on every bind so a recycled view reports the path at its
        // current position, not the one it was first made for.
        holder.thumbnail!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener.onItemClick(arrayList[position])
            }
        })

        val file = File(arrayList[position])

        val placeHolder: Int =
            if (videos) R.drawable.ic_theaters_d_80dp
            else R.drawable.ic_image_d_80dp

        // Glide drops any earlier request on the same ImageView, so a recycled thumbnail does not
        // end up showing an older file.
        Glide.with(context)
            .load(file.absoluteFile)
            .centerCrop()
            .placeholder(placeHolder)
            .into(holder.thumbnail!!)

        return rowView
    }

    inner class ViewHolder {

        var thumbnail: ImageView? = null
        var videoThumbnail: ImageView? = null

    }
}
