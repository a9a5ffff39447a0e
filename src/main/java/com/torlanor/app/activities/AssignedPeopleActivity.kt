/*
 * Shows the people assigned to a project, a section or an activity, and lets their permissions be
 * edited. onCreate sets the layout and the context, then initial reads the intent extras, fills
 * the header rows and calls getProjectUsers only when every id needed for the given type is
 * non-empty. getProjectUsers loads the users from the server into arrayList and, for a project,
 * saves their names and e-mails to SPUser. It then builds a PeopleAdapter whose callbacks either
 * open HistoryProjectActivity or send an edit through processEditAssign. processEditAssign patches
 * the matching row in arrayList and refreshes the adapter.
 */
package com.torlanor.app.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.PeopleAdapter
import com.torlanor.app.pojo.MailData
import com.torlanor.app.pojo.UserData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Urls

import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

class AssignedPeopleActivity : AppCompatActivity() {
    /**
     * Set in onCreate before initial runs; every network and SPUser call below dereferences it
     * with !!, so calling them earlier would throw.
     */
    var context: Context? = null
    var listView: ListView? = null
    /**
     * The ids start as empty strings, but Bundle.getString returns null for an absent key, so
     * after initial they may be null as well as empty.
     */
    var projectID: String? = ""
    var sectionID: String? = ""
    var activityID: String? = ""
    var type: String? = ""
    var projectName: String? = ""
    var sectionName: String? = ""
    var activityName: String? = ""
    var adapter: PeopleAdapter? = null
    /**
     * Filled once by getProjectUsers; processEditAssign reaches a row here by the position passed
     * through the adapter's updateData callback.
     */
    private val arrayList: ArrayList<UserData> = ArrayList<UserData>()
    /**
     * The type extra decides which extras are read and which ids must be non-empty before a
     * request is sent; any other type, or a missing bundle, sends no request.
     */
    private fun initial() {
        listView = findViewById<View>(R.id.listView) as ListView
        val bundle = intent.extras
        if (bundle != null) {
            type = bundle.getString("type")
            // A project needs only share_id, so type "project" with share_id "12" requests at
            // once.
            if (type == "project") {
                projectName = bundle.getString("project_name")
                projectID = bundle.getString("share_id")
                if (projectID != null) {
                    if (projectID!!.length > 0) {
                        getProjectUsers()
                    }
                }
            } else if (type == "section") {
                projectName = bundle.getString("project_name")
                sectionName = bundle.getString("section_name")
                projectID = bundle.getString("share_id")
                sectionID = bundle.getString("section_id")
                if (projectID != null) {
                    if (projectID!!.length > 0) {
                        if (sectionID != null) {
                            if (sectionID!!.length > 0) {
                                getProjectUsers()
                            }
                        }
                    }
                }
            } else if (type == "activity") {
                projectName = bundle.getString("project_name")
                sectionName = bundle.getString("section_name")
                projectID = bundle.getString("share_id")
                sectionID = bundle.getString("section_id")
                activityID = bundle.getString("activity_id")
                activityName = bundle.getString("activity_name")
                // The activity row is shown only for a non-empty name; otherwise its visibility is
                // left as the layout defines it.
                if (activityName != null) {
                    if (activityName!!.length > 0) {
                        findViewById<TextView>(R.id.txt_activity_name).setText(activityName)
                        findViewById<View>(R.id.layout_activity).setVisibility(View.VISIBLE)
                    }
                }
                // An activity needs all three ids (share_id, section_id and activity_id) before
                // the request is sent.
                if (projectID != null) {
                    if (projectID!!.length > 0) {
                        if (sectionID != null) {
                            if (sectionID!!.length > 0) {
                                if (activityID != null) {
                                    if (activityID!!.length > 0) {
                                        getProjectUsers()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The project row is hidden when the name is null or empty, while the section row is
            // set explicitly to visible or gone in both cases.
            if (projectName != null && projectName!!.length > 0) {
                findViewById<TextView>(R.id.txt_project_name).setText(projectName)
            } else {
                findViewById<View>(R.id.layout_project).setVisibility(View.GONE)
            }
            if (sectionName != null && sectionName!!.length > 0) {
                findViewById<TextView>(R.id.txt_section_name).setText(sectionName)
                findViewById<View>(R.id.layout_section).setVisibility(View.VISIBLE)
            } else {
                findViewById<View>(R.id.layout_section).setVisibility(View.GONE)
            }
        }
        // Sends the back arrow through onBackPressed so it closes the screen the same way, without
        // animation.
        findViewById<View>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Builds the request from the stored user id and the ids gathered in initial; extra keys
     * depend on type, e.g. "activity" sends user_id, project_id, section_id and activity_id.
     */
    private fun getProjectUsers() {
        val param = HashMap<String, String>()
        // Turns the stored long into text by string concatenation, e.g. 42 becomes "42".
        param["user_id"] = "" + SPUser.getLong(context!!, "user_id")
        param["project_id"] = projectID!!
        // Only section and activity requests carry section_id; only activity adds activity_id.
        if (type == "section") {
            param["section_id"] = sectionID!!
        } else if (type == "activity") {
            param["section_id"] = sectionID!!
            param["activity_id"] = activityID!!
        }
        NetData(context!!, supportFragmentManager).request(
                Urls.GET_PROJECT_USERS,
                param,
                object : NetData.Callback {
                    // On failure nothing is parsed or built, and control falls through to the
                    // empty check below.
                    override fun onResult(response: JSONObject?, success: Boolean, msg: String?) {
                        if (success) {
                            // A missing or non-array "response" gives null here, so no rows are
                            // added.
                            val array = response!!.optJSONArray("response")
                            if (array != null) {
                                if (array.length() > 0) {
                                    for (i in 0 until array.length()) {
                                        val objects = array.optJSONObject(i)
                                        val data = UserData()
                                        // optString yields an empty string for any absent field
                                        // instead of throwing.
                                        data.id = objects.optString("id")
                                        data.receiver_id = objects.optString("receiver_id")
                                        data.sender_id = objects.optString("sender_id")
                                        data.share_id = objects.optString("share_id")
                                        data.created_date = objects.optString("created_date")
                                        // Taken from this screen, not from the JSON; for a project
                                        // it stays the initial empty string.
                                        data.section_id = sectionID
                                        data.p_read = objects.optString("p_read")
                                        data.p_section = objects.optString("p_section")
                                        data.p_activity = objects.optString("p_activity")
                                        data.p_user = objects.optString("p_user")
                                        data.set_owner(objects.optString("is_owner"))
                                        data.set_responsible(objects.optString("is_responsible"))
                                        data.user_type = objects.optString("user_type")
                                        data.email = objects.optString("email")
                                        data.name = objects.optString("name")
                                        data.addedBy = objects.optString("addedBy")
                                        arrayList.add(data)
                                    }
                                }
                            }
                            // Store the project's members (names and e-mails) for later use
                            if (type == "project") {
                                // Two lists are kept in the same order: MailData name/mail pairs
                                // and the bare e-mails. Both are written even when arrayList is
                                // empty, so an empty result stores "[]" under each key.
                                val array_emails = ArrayList<String?>()
                                val array_mails = ArrayList<MailData>()
                                if (arrayList.size > 0) {
                                    for (data in arrayList) {
                                        val user = MailData()
                                        user.name = data.name
                                        user.mail = data.email
                                        array_emails.add(data.email)
                                        array_mails.add(user)
                                    }
                                }
                                SPUser.setString(context!!, SPUser.PROJECT_USERS_DATA, Gson().toJson(array_mails))
                                SPUser.setString(context!!, SPUser.PROJECT_USERS, Gson().toJson(array_emails))
                            }
                            // type is non-null here because getProjectUsers is only reached from a
                            // branch that matched a type string.
                            adapter = PeopleAdapter(context!!, arrayList, type!!, object : PeopleAdapter.Callback {
                                // Every history intent carries type "user", the selected row, the
                                // project name and share_id; status and the section or activity
                                // extras are added per type.
                                override fun showHistory(data: UserData) {
                                    val intent = Intent(context, HistoryProjectActivity::class.java)
                                    intent.putExtra("type", "user")
                                    if (type != null) {
                                        when (type) {
                                            "project" -> {
                                                intent.putExtra("status", "project")
                                            }
                                            "section" -> {
                                                intent.putExtra("status", "section")
                                                intent.putExtra("section_name", sectionName)
                                                intent.putExtra("section_id", sectionID)
                                            }
                                            "activity" -> {
                                                intent.putExtra("status", "activity")
                                                intent.putExtra("section_name", sectionName)
                                                intent.putExtra("activity_name", activityName)
                                                intent.putExtra("activity_id", activityID)
                                            }
                                        }
                                    }
                                    intent.putExtra("ITEM", data)
                                    intent.putExtra("project_name", projectName)
                                    intent.putExtra("share_id", projectID)
                                    startActivity(intent)
                                    // Zero resource ids turn off the open animation, matching the
                                    // close in onBackPressed.
                                    overridePendingTransition(0, 0)
                                }

                                // Edits made in the adapter's dialog come back here with the
                                // request parameters, the dialog and the row position.
                                override fun updateData(param: HashMap<String, String>, dialog: AlertDialog?, position: Int) {
                                    processEditAssign(param, dialog, position)
                                }
                            })
                            listView!!.adapter = adapter
                        }
                        // Runs after both success and failure, so a failed request also shows the
                        // empty image.
                        if (arrayList.size == 0) {
                            findViewById<View>(R.id.img_empty).setVisibility(View.VISIBLE)
                        }
                    }
                })
    }

    /**
     * Posts the edited permissions to UPDATE_PROJECT_USERS and copies the four permission flags
     * the server returns into the row at position. That position must be a valid index into
     * arrayList.
     */
    fun processEditAssign(
            param: HashMap<String, String>,
            dialog: AlertDialog?,
            position: Int
    ) {
        NetData(context!!, supportFragmentManager).request(
                Urls.UPDATE_PROJECT_USERS,
                param,
                object : NetData.Callback {
                    override fun onResult(response: JSONObject?, success: Boolean, msg: String?) {
                        if (success) {
                            try {
                                // getJSONObject throws when "response" is missing or not an
                                // object; the catch below logs it and still shows the toast and
                                // dismisses the dialog.
                                val objects = response!!.getJSONObject("response")
                                val p_read = objects.optString("p_read")
                                val p_section = objects.optString("p_section")
                                val p_activity = objects.optString("p_activity")
                                val p_user = objects.optString("p_user")
                                // The row object is changed in place, and notifyDataSetChanged
                                // makes the list redraw it.
                                val data = arrayList[position]
                                data.p_read = p_read
                                data.p_section = p_section
                                data.p_activity = p_activity
                                data.p_user = p_user
                                if (adapter != null) {
                                    adapter!!.notifyDataSetChanged()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                            // On success the dialog must be non-null; on failure it is left open
                            // and only the server message is shown.
                            dialog!!.dismiss()
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                        }
                    }
                })
    }

    /**
     * Finishes without calling super and with no exit animation.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * setContentView must run before initial, which looks up views, and context must be set first
     * because getProjectUsers dereferences it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assigned_people)
        context = this
        initial()
    }
}
