/*
 * Binds a list of attachment entries to RecyclerView rows, choosing an icon by file_type and
 * switching each row between a local-removal state and an options state depending on whether its
 * id is empty. Tapping a row goes straight to the Callback. The per-row options button opens a
 * dialog whose download and delete actions also go through the Callback, and delete first passes
 * through a yes/no confirmation. The remove button changes arrayList directly, while setData swaps
 * in a new list without notifying. showDelete is fixed at construction and only decides whether
 * the options dialog offers delete.
 */
package com.torlanor.app.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torlanor.app.R
import com.torlanor.app.pojo.SectionItem
import com.torlanor.app.util.Utility

class AttachmentsAdapter(private val context: Context, var arrayList: ArrayList<SectionItem.AttachmentData>,
private val showDelete: Boolean, private val callback: Callback) :
    RecyclerView.Adapter<AttachmentsAdapter.ViewHolder>() {

    /**
     * These are host-side actions. The adapter itself only performs local list removal, so
     * deleting, downloading and retrying are left to the implementer.
     */
    interface Callback {
        fun onItemClick(item: SectionItem.AttachmentData)
        fun downloadFile(view: View, data: SectionItem.AttachmentData)
        fun deleteFile(data: SectionItem.AttachmentData)
        fun retryUploadFile(view: View, data: SectionItem.AttachmentData)
    }

    /**
     * Returning the position gives every row its own view type, so a ViewHolder is only reused for
     * the same position and visibility changes made for one row never carry over to another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(customViewHolder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = arrayList[position]
        customViewHolder.filename.text = item.file_name
        customViewHolder.filename.isSelected = true
        // Only images load a real preview through Glide. Other types get a fixed drawable, so any
        // unmatched type such as "link" falls through to the generic file icon.
        when (item.file_type) {
            "image" -> Glide.with(context).load(item.file).into(customViewHolder.icon)
            "video" -> customViewHolder.icon.setImageResource(R.drawable.ic_theaters_80dp)
            "audio" -> customViewHolder.icon.setImageResource(R.drawable.ic_voice_80dp)
            else -> customViewHolder.icon.setImageResource(R.drawable.ic_insert_drive_file_80dp)
        }
        customViewHolder.itemView.setOnClickListener{
            callback.onItemClick(item)
        }

        // An empty id puts the row in local mode, with the remove control shown and the options
        // button hidden. Any non-empty id shows the options button and hides the remove layout
        // instead.
        if(item.id!!.isEmpty()) {
            customViewHolder.lytRemove.visibility = View.VISIBLE
            // Completed and retry icons are forced off in local mode, and no code in this adapter
            // turns them back on.
            if (customViewHolder.completed.visibility == View.VISIBLE) {
                customViewHolder.completed.visibility = View.GONE
            }
            if (customViewHolder.retry.visibility == View.VISIBLE) {
                customViewHolder.retry.visibility = View.GONE
            }
            if (customViewHolder.remove.visibility == View.GONE) {
                customViewHolder.remove.visibility = View.VISIBLE
            }
            customViewHolder.more.visibility = View.GONE
        } else {
            customViewHolder.lytRemove.visibility = View.GONE
            customViewHolder.more.visibility = View.VISIBLE
        }

        customViewHolder.more.setOnClickListener {
            dialogOptions(context, customViewHolder.itemView, item)
        }

        // This only drops the entry from arrayList in memory, with no callback. The full refresh
        // rebinds every row because later positions shift down by one.
        customViewHolder.remove.setOnClickListener {
            arrayList.remove(item)
            notifyDataSetChanged()
        }

        // The whole row view is passed rather than the holder, so the callback works with itemView
        // directly.
        customViewHolder.retry.setOnClickListener {
            callback.retryUploadFile(customViewHolder.itemView, item)
        }
    }

    /**
     * Shows a non-cancelable yes/no dialog. Only Yes reaches callback.deleteFile, and the list
     * itself is not changed here.
     */
    private fun deleteConfirmation(context: Context, data: SectionItem.AttachmentData) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Utility.getTitle(context, "Delete file"))
        builder.setMessage("Are you sure to delete - " + data.file_name + "?")
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.yes) { _, _ ->
            callback.deleteFile(data)
        }
        builder.setNegativeButton(R.string.no) { dialog, _ ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        // Styling comes after show() because the message view and the dialog buttons are only
        // available once the dialog has been shown.
        alertDialog.show()
        val layoutParams = alertDialog.window!!.attributes
        val textView: TextView = alertDialog.findViewById(android.R.id.message)!!
        val face = Utility.getTypeface(context)
        textView.typeface = face
        textView.textSize = 20f
        val yes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        yes.textSize = 18f
        yes.typeface = face
        val no = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        no.textSize = 18f
        no.typeface = face
    }

    /**
     * Builds the per-row options dialog from a custom layout. It is non-cancelable, so it closes
     * only through img_dismiss or one of the actions.
     */
    private fun dialogOptions(context: Context, itemView: View, data: SectionItem.AttachmentData) {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_attach_options, null)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val dialog = builder.create()
        val filename: TextView = dialogView.findViewById(R.id.txt_file_name)
        filename.text = data.file_name
        // Delete is hidden across the whole adapter when showDelete is false, and download is
        // hidden per item for links. A link row in an adapter without delete therefore offers only
        // the close button.
        if(!showDelete) {
            dialogView.findViewById<View>(R.id.img_delete).visibility = View.GONE
        }
        if(data.file_type == "link") {
            dialogView.findViewById<View>(R.id.img_download).visibility = View.GONE
        }
        val close: View = dialogView.findViewById(R.id.img_dismiss)
        close.setOnClickListener {
            dialog.dismiss()
        }
        val download: View = dialogView.findViewById(R.id.img_download)
        download.setOnClickListener {
            // Each action dismisses the options dialog before handing off, so the dialog is
            // already closing before the callback or the confirmation dialog runs.
            dialog.dismiss()
            callback.downloadFile(itemView, data)
        }
        val delete: View = dialogView.findViewById(R.id.img_delete)
        delete.setOnClickListener {
            dialog.dismiss()
            deleteConfirmation(context, data)
        }
        dialog.show()
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.inflate_attachments_item, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Replaces the list reference without notifying, so rows refresh only when a notify call
     * follows. After this, the remove button changes the caller's new list.
     */
    fun setData(attachments: ArrayList<SectionItem.AttachmentData>) {
        this.arrayList = attachments
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var filename: TextView = itemView.findViewById(R.id.txt_file_name)
        var icon: ImageView = itemView.findViewById(R.id.img_icon)
        var delete: ImageView = itemView.findViewById(R.id.img_delete)
        var download: ImageView = itemView.findViewById(R.id.img_download)
        var remove: ImageView = itemView.findViewById(R.id.img_remove)
        var retry: ImageView = itemView.findViewById(R.id.img_retry)
        var completed: ImageView = itemView.findViewById(R.id.img_completed)
        var more: RelativeLayout = itemView.findViewById(R.id.lyt_more)
        var lytRemove: RelativeLayout = itemView.findViewById(R.id.lyt_remove)
    }
}
