/*
 * Shows a list of UserData members as rows for a project, section or activity, chosen by type.
 * getView fills each recycled row and wires two gestures: a tap goes to Callback.showHistory, and
 * a long press opens an edit/remove dialog for members who are neither owner nor responsible. Edit
 * results go back through Callback.updateData. Removal is requested over the network here; on
 * success it drops the row and, for projects, rewrites the cached member list in SPUser.
 */
package com.torlanor.app.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.torlanor.app.AssignPersonCallback
import com.torlanor.app.Dialogs
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.pojo.MailData
import com.torlanor.app.pojo.UserData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Utility
import com.torlanor.app.util.Urls
import org.json.JSONObject

/**
 * peopleList may be null, in which case the adapter reports no rows. type is compared with
 * "project" and "section", and any other value is treated as an activity in titles and messages.
 */
class PeopleAdapter(
    private val context: Context,
    private val peopleList: ArrayList<UserData>?,
    private val type: String,
    private val callback: Callback,
) : BaseAdapter() {
    /**
     * Holds the row's views, found once when the row is inflated; it is stored in the row's tag so
     * recycled rows skip findViewById.
     */
    inner class ViewHolder {
        var mail: TextView? = null
        var name: TextView? = null
        var addedBy: TextView? = null
        var view: View? = null
    }

    override fun getCount(): Int {
        return peopleList?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return peopleList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses convertView when given, otherwise inflates a new row. Every field and listener is set
     * again on each call because a recycled row still carries the values of the item it showed
     * before.
     */
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View
        if (convertView == null) {
            holder = ViewHolder()
            val inflater = LayoutInflater.from(context)
            rowView = inflater.inflate(R.layout.inflate_people_item, parent, false)
            holder.mail = rowView.findViewById(R.id.txt_mail)
            holder.name = rowView.findViewById(R.id.txt_name)
            holder.addedBy = rowView.findViewById(R.id.txt_added)
            holder.view = rowView.findViewById(R.id.view)
            rowView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            rowView = convertView
        }
        val data = peopleList!![position]

        holder.mail!!.text = data.email

        // The name line takes the first matching label: a non-empty user_type, then owner, then
        // responsible. For example, user_type "Editor" gives "<name> - Editor". An owner with no
        // user_type gives "<name> - Owner" in a "project" list but "<name> - Project owner"
        // elsewhere.
        var userType: String? = null
        if (data.user_type != null && data.user_type!!.isNotEmpty()) {
            userType = data.name + " - " + data.user_type
        } else if (data.is_owner() == "yes") {
            userType = if (type.equals("project"))
                data.name + " - Owner" else data.name + " - Project owner"
        } else if (data.is_responsible() == "yes") {
            userType = if (type.equals("project"))
                data.name + " - Responsible" else data.name + " - Project responsible"
        }

        // A labelled member hides the "Added by" line; only members with no label show who added
        // them.
        if (userType != null) {
            holder.name!!.text = userType
            holder.addedBy!!.visibility = View.GONE
        } else {
            holder.name!!.text = data.name
            holder.addedBy!!.text = "Added by - " + data.addedBy
            holder.addedBy!!.visibility = View.VISIBLE
        }

        // The divider under the last row is hidden: with three members, only position 2 hides it.
        val lastPosition = peopleList.size - 1
        if (position == lastPosition) {
            holder.view!!.visibility = View.GONE
        } else {
            holder.view!!.visibility = View.VISIBLE
        }

        // The listener captures this position's data, so replacing it on each bind keeps taps on
        // recycled rows pointing at the right member.
        rowView.setOnClickListener {
            callback.showHistory(data)
        }

        // Only members that are neither owner nor responsible can be edited or removed
        rowView.setOnLongClickListener{
            // Only the exact value "no" for both flags allows editing, so null or other values
            // block it. Returning true consumes the long press, so no click follows it.
            if(data.is_owner() == "no" && data.is_responsible() == "no"){
                operationActivity(position)
            }
            true
        }
        return rowView
    }

    /**
     * Opens the edit/remove/cancel dialog for one member, titled by type, with the member's name
     * and email as its message.
     */
    private fun operationActivity(position: Int) {
        val data: UserData = peopleList!!.get(position)
        val builder = AlertDialog.Builder(context)
        builder.setMessage(data.name + " (" + data.email + ")")
        builder.setCancelable(false)
        var title = "Activity user"
        if (type.equals("project")) {
            title = "Project user"
        } else if (type.equals("section")) {
            title = "Section user"
        }

        builder.setTitle(Utility.getTitle(context, title))
        // Edit hands the member and position to Dialogs.editAssignedPerson. The parameters it
        // reports come back through callback.updateData, so the adapter's list is not changed
        // here.
        builder.setPositiveButton(R.string.edit) { dialog, _ ->
            Dialogs.editAssignedPerson(
                context, type, data, position, object : AssignPersonCallback {
                    override fun valueParameters(
                        parameters: HashMap<String, String>,
                        alertDialog: androidx.appcompat.app.AlertDialog?,
                        position: Int,
                        email: String?
                    ) {
                        callback.updateData(parameters, alertDialog, position)

                    }
                })
            dialog.dismiss()
        }
        // Remove opens a second confirmation dialog rather than deleting at once.
        builder.setNeutralButton(R.string.remove_) { dialog, _ ->
            deletePerson(position)
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
        alertDialog.window!!.attributes
        // Fonts and sizes are applied after show(), since the message view and buttons are looked
        // up from the shown dialog.
        val typeface: Typeface = Utility.getTypeface(context)
        (alertDialog.findViewById<View>(android.R.id.message) as TextView).also {
            it.typeface = typeface
            it.textSize = 20F

        }
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).also {
            it.textSize = 18F
            it.setTypeface(typeface)
        }
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).also {
            it.textSize = 18F
            it.setTypeface(typeface)
        }
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).also {
            it.textSize = 18F
            it.setTypeface(typeface)
        }

    }

    /**
     * Asks for confirmation, then sends the removal request; the list and cache change only if the
     * server call reports success.
     */
    private fun deletePerson(position: Int) {
        val data: UserData = peopleList!!.get(position)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Utility.getTitle(context, "Remove user"))
        builder.setCancelable(false)
        var msg = " from this activity?"
        when(type){
            "section"->{
                msg = " from this section?"
            }
            "project"->{
                msg = " from this project?"
            }
        }
        builder.setMessage("Are you sure to remove user  - " + data.name + "(" + data.email + ")" + msg)
        builder.setPositiveButton(R.string.yes) { dialog, _ ->
            dialog.dismiss()
            val map: HashMap<String, String> = HashMap()
            // The request carries the signed-in user's id, the member's id, and share_id as
            // project_id. id and share_id must be non-null, or !! throws before any request is
            // sent.
            map["user_id"] = "" + SPUser.getLong(context, "user_id")
            map["id"] = data.id!!
            map["project_id"] = data.share_id!!
            // context must be an AppCompatActivity, since its fragment manager is passed to
            // NetData.
            val netData = NetData(context, (context as AppCompatActivity).supportFragmentManager)
            netData.request(Urls.REMOVE_USER_FROM_PROJECT,
                map,
                object : NetData.Callback {
                    override fun onResult(response: JSONObject?, isSuccess: Boolean, msg: String?) {
                        if (isSuccess) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            // ArrayList.remove drops the first entry equal to data.
                            // notifyDataSetChanged then redraws the rows, which also moves the
                            // hidden divider to the new last row.
                            peopleList.remove(data)
                            notifyDataSetChanged()

                            // Rebuilds the cached "project_users_data" from the remaining members
                            // when this lists the project's people, as AssignedPeopleActivity
                            // stores it. An empty list is stored as "[]".
                            val list: ArrayList<MailData> = ArrayList<MailData>()
                            val size = peopleList.size
                            if (size > 0) {
                                for (userData in peopleList) {
                                    val mailData = MailData()
                                    mailData.name = userData.name
                                    mailData.mail = userData.email
                                    list.add(mailData)
                                }
                            }

                            if (type == "project") SPUser.setString(context, "project_users_data", Gson().toJson(list))
                        }
                        else{
                            // On failure only the message is shown and the list stays unchanged.
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    }

                })

        }
        builder.setNegativeButton(R.string.no) { dialog, _ ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
        alertDialog.window!!.attributes
        val textView: TextView = alertDialog.findViewById<View>(android.R.id.message) as TextView
        val typeface: Typeface = Utility.getTypeface(context)
        textView.typeface = typeface
        textView.textSize = 20F
        val positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positive.textSize = 18F
        positive.setTypeface(typeface)
        val negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negative.textSize = 18F
        negative.setTypeface(typeface)
    }

    /**
     * Implemented by the hosting screen. showHistory runs on a row tap, and updateData receives
     * the edit dialog's parameters, that dialog and the row position.
     */
    interface Callback {
        fun showHistory(userData: UserData)
        fun updateData(
            parameters: HashMap<String, String>,
            alertDialog: androidx.appcompat.app.AlertDialog?,
            position: Int
        )
    }
}
