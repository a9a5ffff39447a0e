/*
 * Binds ActivitySection rows and handles deleting a section from the server after the user
 * confirms. onBindViewHolder fills each row and sets its click and long-click handlers. A long
 * press leads to deleteSection, which shows a dialog and sends the delete request through NetData.
 * When the request succeeds, the callback removes the section from the shared list, redraws the
 * list and tells the listener whether any sections are left.
 */
package com.torlanor.app.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.pojo.ActivitySection
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Urls
import com.torlanor.app.util.Utility
import com.torlanor.app.util.itemClickListener
import org.json.JSONObject

/**
 * Shows one row per project section with its responsible person and progress. A tap hands the
 * section to the listener; a long press offers to delete it unless both isOwner and isResponsible
 * are exactly "no".
 */
class SectionAdapter(
    private val context: Context,
    private val listener: itemClickListener,
    private val sectionList: ArrayList<ActivitySection>,
    private val isOwner: String = "",
    private val isResponsible: String = "",
) : RecyclerView.Adapter<SectionAdapter.ViewHolder>() {

    /**
     * Each view is looked up once when the holder is created and reused on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_section_name)
        val owner: TextView = view.findViewById(R.id.txt_o_name)
        val progress: TextView = view.findViewById(R.id.txt_progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.inflate_activity_section_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return sectionList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section = sectionList[position]
        holder.name.text = section.activity_name
        holder.owner.text = section.owner_name
        // total_progress is joined as text with a percent sign, so "75" shows as "75%".
        holder.progress.text = section.total_progress + "%"

        holder.itemView.setOnClickListener {
            listener.onItemClick(section)
        }
        holder.itemView.setOnLongClickListener {
            // Deletion is blocked only when both flags equal "no". The default empty strings
            // therefore always allow it, and isOwner "yes" with isResponsible "no" allows it too.
            if (!(isOwner == "no" && isResponsible == "no")) {
                deleteSection(section)
            }
            // Returning false leaves the long press unconsumed, so releasing the finger can still
            // trigger the click listener set above.
            false
        }
    }

    /**
     * Asks for confirmation, then calls the server. The row is removed locally only when the
     * request succeeds; the listener learns whether the list is now empty.
     */
    private fun deleteSection(section: ActivitySection) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Utility.getTitle(context, "Delete section"))
        // Because the dialog cannot be cancelled, only the Yes or No button closes it.
        builder.setCancelable(false)
        builder.setMessage("Are you sure to delete - " + section.activity_name + "?")
        builder.setPositiveButton(R.string.yes) { dialog, _ ->
            dialog.dismiss()
            val map: HashMap<String, String> = HashMap()
            // The stored Long user id is sent as its decimal text.
            map["user_id"] = "" + SPUser.getLong(context, "user_id")
            // The !! operators throw before any request is made if the section has no id or
            // share_id.
            map["section_id"] = section.id!!
            // The section's share_id is sent under the project_id key.
            map["project_id"] = section.share_id!!
            // The cast requires the adapter's context to be an AppCompatActivity; any other
            // context throws ClassCastException.
            NetData(context, (context as AppCompatActivity).supportFragmentManager)
                .request(Urls.DELETE_SHARE_SECTION, map, object : NetData.Callback {
                    override fun onResult(response: JSONObject?, isSuccess: Boolean, msg: String?) {
                        // The server message is shown whether or not the request succeeded.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        if (isSuccess) {
                            // The section is removed by object equality from the shared list, and
                            // the whole list is redrawn because only this row changed.
                            sectionList.remove(section)
                            notifyDataSetChanged()
                            // The listener receives true once the last section has been removed.
                            listener.itemDeleted(sectionList.isEmpty())
                        }
                    }
                })
        }
        builder.setNegativeButton(R.string.no) { dialog, _ ->
            dialog.dismiss()
        }
        builder.create().show()
    }
}
