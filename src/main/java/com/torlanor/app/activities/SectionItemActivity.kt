/*
 * Shows one project section: its header, a progress ring and the list of activities inside it,
 * with actions to edit, assign, chart, view history and add activities. Data arrives on one of two
 * paths. Either a serialized ActivitySection comes in the intent extras, or the section is fetched
 * by id when a non-empty share_id extra is present. Both paths end in initComponents, which wires
 * the views and calls loadData; loadData fetches the activities and permissions and then calls
 * setAdapter. The methods share alValue, sectionItem and the permission strings, and onResume
 * applies changes that other screens leave as SPUser flags.
 */
package com.torlanor.app.activities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.progressbar.CircleProgressBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanor.app.AssignPersonCallback
import com.torlanor.app.Dialogs
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.MailAdapter
import com.torlanor.app.adapter.SectionItemAdapter
import com.torlanor.app.pojo.ActivitySection
import com.torlanor.app.pojo.MailData
import com.torlanor.app.pojo.SectionItem
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.ProgressValueFormatter
import com.torlanor.app.util.Utility
import com.torlanor.app.util.ViewInitialization
import com.torlanor.app.util.Urls
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class SectionItemActivity : BaseActivity() {
    /**
     * Activity rows shown in the list. loadData replaces the whole list, while onResume,
     * responseObject and responseObjectProgress edit entries in place and then call
     * notifyDataSetChanged.
     */
    private var alValue: ArrayList<SectionItem>? = null
    private var rvValue: RecyclerView? = null
    private var adapter: SectionItemAdapter? = null
    private var progressBar: CircleProgressBar? = null
    private var imgInfo: ImageView? = null
    private var projectInfo: LinearLayout? = null
    private var addActivity: FloatingActionButton? = null
    /**
     * The section being displayed. It is set in getData and later patched by updateSection. Almost
     * every method dereferences it with !!, so it must be set before initComponents runs.
     */
    private var sectionItem: ActivitySection? = null
    /**
     * Always this activity. It is assigned in onCreate before getData, because every later call
     * dereferences it with !!.
     */
    private var context: Context? = null
    private var projectName: String? = ""
    /**
     * Permission strings copied from the server's permission object in loadData and passed to
     * SectionItemAdapter. They stay empty until the first successful load.
     */
    private var is_owner = ""
    private var is_responsible = ""


    /**
     * Starts as an empty list so that size checks and responseObject's add(0, ...) have a list to
     * work on before loadData has returned.
     */
    init {
        alValue = ArrayList()
    }


    /**
     * Opens a non-cancelable dialog prefilled with the section name and responsible email. The
     * email field autocompletes from the MailData list cached as JSON under PROJECT_USERS_DATA.
     * The dialog stays open until updateSection gets a successful reply or the dismiss icon is
     * tapped.
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun editSection() {
        val builder = AlertDialog.Builder(context!!)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_section, null)
        builder.setCancelable(false)
        builder.setView(dialogView)
        val vi = ViewInitialization(context!!, null, dialogView)
        val etSection: EditText = vi.getEditText(R.id.et_section_name)
        val etOwnerEmail: AutoCompleteTextView = vi.getAutoText(R.id.et_owner_mail)
        val btnSubmit: Button = vi.getButton(R.id.btn_submit)
        val title = dialogView.findViewById<TextView>(R.id.toolbar_title)
        title.text = "Edit section"
        btnSubmit.text = "Update"
        etSection.setText(sectionItem!!.activity_name)
        etOwnerEmail.setText(sectionItem!!.owner_email)
        // Moves the cursor to the end of the prefilled email so typing appends to it.
        etOwnerEmail.setSelection(sectionItem!!.owner_email!!.length)
        val dialog = builder.create()
        dialog.show()


        // The anonymous TypeToken captures the generic List<MailData> type, which Gson needs to
        // deserialize the cached JSON array into typed elements.
        val listType = object : TypeToken<List<MailData?>?>() {}.type
        val list: List<MailData>? = Gson().fromJson(SPUser.getString(context!!, SPUser.PROJECT_USERS_DATA), listType)
        etOwnerEmail.setAdapter(MailAdapter(context!!, list))

        // Any touch opens the suggestion list and switches the dialog window to adjust-resize, so
        // the dialog shrinks above the keyboard. Returning false lets the field's normal touch
        // handling, such as cursor placement, still run.
        etOwnerEmail.setOnTouchListener { v, event ->
            etOwnerEmail.showDropDown()
            etOwnerEmail.requestFocus()
            dialog?.let {
                it.window?.let {
                    it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                }
            }
            false
        }

        // Picking a suggestion replaces the typed text with that entry's mail and puts the cursor
        // at its end.
        etOwnerEmail.onItemClickListener = AdapterView.OnItemClickListener { adapterView, _, i, _ ->
            val item = adapterView.getItemAtPosition(i) as MailData
            etOwnerEmail.setText(item.mail)
            etOwnerEmail.setSelection(item.mail!!.length)
        }

        dialogView.findViewById<View>(R.id.img_dismiss).setOnClickListener { dialog.dismiss() }

        // The section name is required, and the responsible email is optional but must pass
        // Utility.isEmailValid when present. For example, an empty email goes straight to
        // updateSection, while a non-empty one that fails the check only sets an error on the
        // field.
        btnSubmit.setOnClickListener {
            val section = etSection.text.toString()
            val responsible = etOwnerEmail.text.toString()
            if (section.isEmpty()) {
                etSection.error = "Enter Section name"
            } else if (responsible.isNotEmpty() && !Utility.isEmailValid(responsible)) {
                etOwnerEmail.error = "Enter valid responsible person email"
            } else
                updateSection(section, responsible, dialog)
        }
    }




    /**
     * Picks the entry path from the extras. A non-empty share_id means fetch the section by its
     * section_id extra; otherwise the section comes serialized under SECTION_ITEM along with
     * project_name. If there are no extras at all, nothing is initialized.
     */
    private fun getData() {
        val b = intent.extras
        if (b != null) {
            val shareId = b.getString("share_id")
            if (shareId != null && shareId != "") {
                // Below Android O the launcher badge count kept in nf_count is lowered by one and
                // stored back, and the badge is removed at zero. For example, a count of 3 becomes
                // 2, and a count of 1 becomes 0 and clears the badge.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    var count = SPUser.getInt(context!!, "nf_count")
                    ShortcutBadger.applyCount(context, --count)
                    if (count == 0) ShortcutBadger.removeCount(context)
                    SPUser.setInt(context!!, "nf_count", count)
                }
                val sectionId = intent.getStringExtra("section_id")
                val para = HashMap<String, String>()
                para["section_id"] = sectionId!!

                NetData(context!!, supportFragmentManager).request(Urls.GET_SHARE_SECTION_BY_ID, para, object : NetData.Callback {
                    override fun onResult(`object`: JSONObject?, status: Boolean, message: String?) {
                        if (status) {
                            // Sets the persistent project_received flag, which loadData reads to
                            // add req_type=received. Nothing in this class clears it.
                            SPUser.setBooleanValue(context!!, "project_received", true)
                            sectionItem = Gson().fromJson(`object`!!.optJSONObject("response")!!.toString(), object : TypeToken<ActivitySection?>() {}.type)
                            initComponents()
                        } else
                            Utility.showMessage(context!!, message)
                    }
                })

            } else {
                // On this path projectName comes from the extras; on the share_id path it keeps
                // its default empty string.
                sectionItem = b.getSerializable("SECTION_ITEM") as ActivitySection?
                projectName = b.getString("project_name")

                initComponents()
            }
        }

    }

    /**
     * Stores update flags, the section name and later the progress in SPUser; none of these are
     * read back in this class. It then asks the server for this section's progress and animates
     * the ring to it. The adapter's updateSectionProgress callback and onResume's update_progress
     * branch call it after an activity's progress changes.
     */
    private fun getSectionCompletion() {
        SPUser.setBooleanValue(context!!, "update_project_data", true)
        SPUser.setBooleanValue(context!!, "update_section_data", true)
        SPUser.setString(context!!, "update_section_name", sectionItem!!.activity_name)
        val para = HashMap<String, String>()
        para["type"] = "section"
        para["type_id"] = sectionItem!!.id!!
        NetData(context!!, supportFragmentManager).request(Urls.GET_PROGRESS_BY_TYPE, para, object : NetData.Callback {
            override fun onResult(`object`: JSONObject?, status: Boolean, message: String?) {
                if (status) {
                    try {
                        val response = `object`!!.getJSONObject("response")
                        val progress = response.getInt("progress")
                        SPUser.setString(context!!, "update_section_progress", "" + progress)

                        // Each refresh animates the ring from 0 up to the new value over 1400 ms,
                        // not from the value it currently shows.
                        val animator = ValueAnimator.ofInt(0, progress)
                        animator.addUpdateListener { value -> progressBar!!.progress = value.animatedValue as Int }
                        animator.duration = 1400
                        animator.start()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })

    }

    /**
     * Binds the views and stores the section's user_id as section_owner and owner_id as
     * section_res. It starts loadData before filling the header, so the request runs while the
     * static fields are set, then wires every click handler. It is called exactly once per entry
     * path in getData.
     */
    @SuppressLint("SetTextI18n")
    private fun initComponents() {
        imgInfo = findViewById(R.id.img_info)
        projectInfo = findViewById(R.id.layout_project_info)
        rvValue = findViewById(R.id.rv_activity_section_item)
        addActivity = findViewById(R.id.fab_add_activity)
        val llMenu = findViewById<LinearLayout>(R.id.layout_menu)

        SPUser.setString(context!!, "section_owner", sectionItem!!.user_id)
        SPUser.setString(context!!, "section_res", sectionItem!!.owner_id)

        loadData()
        val sectionName = findViewById<TextView>(R.id.txt_section_name)
        sectionName.text = sectionItem!!.activity_name

        val created = findViewById<TextView>(R.id.txt_created_by)
        created.text = sectionItem?.section_owner_name

        // The owner name is written only when an owner email exists; otherwise txt_o_name keeps
        // whatever the layout holds.
        if (sectionItem!!.owner_email!!.isNotEmpty()) {
            findViewById<TextView>(R.id.txt_o_name).text = sectionItem?.owner_name
        }

        // total_progress is a string parsed as a float and truncated for the animation. For
        // example, "62.5" animates to 62.
        val completedPercentage = sectionItem!!.total_progress!!
        val percent = completedPercentage.toFloat()
        progressBar = findViewById(R.id.progress_bar)
        progressBar!!.setProgressFormatter(ProgressValueFormatter())
        val animator = ValueAnimator.ofInt(0, percent.toInt())
        animator.addUpdateListener { value -> progressBar!!.progress = value.animatedValue as Int }
        animator.duration = 1400
        animator.start()

        // The icon toggles the menu row between visible and gone.
        findViewById<View>(R.id.img_icon).setOnClickListener { if (llMenu.visibility == View.VISIBLE) llMenu.visibility = View.GONE else llMenu.visibility = View.VISIBLE }

        val txtUpdate = findViewById<View>(R.id.txt_update)
        // Sends the answers only when there is at least one activity in the list.
        txtUpdate.setOnClickListener { if (alValue != null && alValue!!.size > 0) saveUpdatedAnswer() }

        // Toggles the project info panel and swaps the icon between its two drawables to match the
        // panel's state.
        imgInfo!!.setOnClickListener {
            if (projectInfo!!.visibility == View.VISIBLE) {
                imgInfo!!.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_receipt_80dp))
                projectInfo!!.visibility = View.GONE
            } else {
                imgInfo!!.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_receipt_c_80dp))
                projectInfo!!.visibility = View.VISIBLE
            }
        }

        val imgEdit = findViewById<View>(R.id.img_edit)
        imgEdit.setOnClickListener { editSection() }


        val imgChart = findViewById<View>(R.id.img_chart)
        imgChart.setOnClickListener {
            val intent = Intent(context, MilestoneChartActivity::class.java)
            intent.putExtra("share_id", sectionItem!!.share_id)
            intent.putExtra("section_id", sectionItem!!.id)
            intent.putExtra("section_name", sectionItem!!.activity_name)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        val imgAssignedTo = findViewById<View>(R.id.img_people)
        imgAssignedTo.setOnClickListener {
            val intent = Intent(context, AssignedPeopleActivity::class.java)
            intent.putExtra("type", "section")
            intent.putExtra("project_name", projectName)
            intent.putExtra("share_id", sectionItem!!.share_id)
            intent.putExtra("section_name", sectionItem!!.activity_name)
            intent.putExtra("section_id", sectionItem!!.id)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }


        // The shared assign dialog is given the section, and its callback hands the built
        // parameters, the dialog and the entered mail to processAssigning. The position argument
        // is not used here.
        val imgAssignTo = findViewById<View>(R.id.img_assign_to)
        imgAssignTo.setOnClickListener {
            Dialogs.assignToProject(
                context!!,
                "section",
                null,
                sectionItem,
                object : AssignPersonCallback {
                    override fun valueParameters(params: HashMap<String, String>, dialog: AlertDialog?, position: Int, mail: String?) {
                        processAssigning(params, dialog, mail)
                    }
                })
        }

        val imgHistory = findViewById<View>(R.id.img_history)
        imgHistory.setOnClickListener {
            val intent = Intent(context, HistoryProjectActivity::class.java)
            intent.putExtra("type", "section")
            intent.putExtra("project_name", projectName)
            intent.putExtra("ITEM", sectionItem)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        addActivity!!.setOnClickListener { addProjectActivity(sectionItem!!.id, sectionItem!!.share_id) }
    }

    /**
     * Posts the assignment. On success it closes the dialog and shows the server message. On
     * failure, an "invite" value of 1 opens the invite dialog with the same mail and dialog; any
     * other failure shows a long toast. optInt returns 0 when the key is absent, which counts as
     * no invite.
     */
    private fun processAssigning(para: HashMap<String, String>, dialog: AlertDialog?, mail: String?) {
        NetData(context!!, supportFragmentManager).request(Urls.ADD_USER_TO_PROJECT, para, object : NetData.Callback {
            override fun onResult(`object`: JSONObject?, status: Boolean, message: String?) {
                if (status) {
                    dialog!!.dismiss()
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                } else {
                    if (`object`!!.optInt("invite") == 1) {
                        dialogSendInvite(context!!, message, mail, dialog)
                    } else
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Serializes the whole alValue list with Gson and sends it as a single answer field, together
     * with the user id and share id. The server message is shown whether or not the request
     * succeeded.
     */
    private fun saveUpdatedAnswer() {
        val ans = Gson().toJson(alValue)
        val para = HashMap<String, String>()
        // user_id is stored as a long, and the empty-string concatenation turns it into the string
        // the parameter map needs.
        para["user_id"] = "" + SPUser.getLong(context!!, "user_id")
        para["share_id"] = sectionItem!!.share_id!!
        para["answer"] = ans
        NetData(context!!, supportFragmentManager).request(Urls.SAVE_SHARED_ACTIVITY_ANS, para, object : NetData.Callback {
            override fun onResult(`object`: JSONObject?, status: Boolean, message: String?) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Builds a fresh adapter and layout manager on every call, using the current list and
     * permission strings. An empty list only shows the empty placeholder and leaves any previous
     * adapter attached.
     */
    private fun setAdapter() {
        if (alValue != null && alValue!!.size > 0) {
            if (findViewById<View>(R.id.img_empty).visibility == View.VISIBLE) findViewById<View>(R.id.img_empty).visibility = View.GONE
            adapter = SectionItemAdapter(
                context!!,
                sectionItem!!.activity_name!!,
                alValue!!, sectionItem!!.share_id!!, is_owner, is_responsible,
                object : SectionItemAdapter.Callback {
                    override fun onActivityClick(item: SectionItem) {
                        showActivity(item)
                    }

                    override fun showAttachments(pos: Int, item: SectionItem) {
                        val intent = Intent(this@SectionItemActivity, ShowAttachmentsActivity::class.java)
                        intent.putExtra("item", item)
                        intent.putExtra("item_position", pos)
                        intent.putExtra("project_name", projectName)
                        intent.putExtra("section_name", sectionItem!!.activity_name)
                        intent.putExtra("from_notification", false)
                        startActivity(intent)
                        overridePendingTransition(0, 0)
                    }

                    // A progress change inside a row refreshes the list and then re-fetches the
                    // section's overall completion for the ring.
                    override fun updateSectionProgress() {
                        adapter!!.notifyDataSetChanged()
                        getSectionCompletion()
                    }
                })
            rvValue!!.adapter = adapter
            val eLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
            rvValue!!.layoutManager = eLayoutManager
        } else {
            findViewById<View>(R.id.img_empty).visibility = View.VISIBLE
        }
    }

    /**
     * Opens the detail screen for one activity with the section's share id and names, and with no
     * transition animation.
     */
    private fun showActivity(item: SectionItem) {
        val i = Intent(this, ActivityItem::class.java)
        i.putExtra("from_notification", false)
        i.putExtra("item", item)
        i.putExtra("share_id", sectionItem!!.share_id)
        i.putExtra("project_name", projectName)
        i.putExtra("section_name", sectionItem!!.activity_name)
        startActivity(i)
        overridePendingTransition(0, 0)
    }


    /**
     * Sends the edited name and responsible email. On success it closes the dialog and copies the
     * first element of the response array into sectionItem. It then refreshes the header, and
     * stores a section_edit flag plus a JSON snapshot of the section in SPUser. Failures follow
     * the same invite-or-toast rule as processAssigning, using the typed email.
     */
    private fun updateSection(section: String, responsible: String, dialog: AlertDialog) {
        val para = HashMap<String, String>()
        para["user_id"] = "" + SPUser.getLong(context!!, "user_id")
        para["section_id"] = sectionItem!!.id!!
        para["section_name"] = section
        para["project_id"] = sectionItem!!.share_id!!
        para["owner_email"] = responsible

        // context is this activity, so the cast yields the same fragment manager as
        // supportFragmentManager.
        NetData(context!!, (context as AppCompatActivity).supportFragmentManager).request(Urls.UPDATE_PROJECT_SECTION, para, object : NetData.Callback {
            override fun onResult(`object`: JSONObject?, status: Boolean, message: String?) {
                if (status) {
                    dialog.dismiss()
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    try {
                        // An empty response array leaves sectionItem and the header unchanged even
                        // though the dialog has already been dismissed. A response that is not an
                        // array throws JSONException, which is only logged.
                        val array = `object`!!.getJSONArray("response")
                        if (array.length() > 0) {
                            val innerObj = array.getJSONObject(0)
                            val activity_name = innerObj.getString("activity_name")
                            val owner_id = innerObj.getString("owner_id")
                            val owner_email = innerObj.getString("owner_email")
                            val owner_name = innerObj.getString("owner_name")
                            sectionItem!!.activity_name = activity_name
                            sectionItem!!.owner_id = owner_id
                            sectionItem!!.owner_email = owner_email
                            sectionItem!!.owner_name = owner_name

                            val sectionName = findViewById<TextView>(R.id.txt_section_name)
                            sectionName.text = sectionItem!!.activity_name

                            val created = findViewById<TextView>(R.id.txt_created_by)
                            created.text = sectionItem?.section_owner_name

                            if (sectionItem!!.owner_email!!.isNotEmpty()) {
                                findViewById<TextView>(R.id.txt_o_name).text = sectionItem?.owner_name
                            }

                            SPUser.setBooleanValue(context!!, "section_edit", true)
                            SPUser.setString(context!!, "section_data", Gson().toJson(sectionItem))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (`object`!!.optInt("invite") == 1) {
                        dialogSendInvite(context!!, message, responsible, dialog)
                    } else
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Fetches the activities for this project and section, then applies the returned permissions
     * to the edit, add and assign controls before rebuilding the list. Missing response or
     * permission objects throw inside the try and are only logged. In that case alValue may
     * already be replaced while setAdapter is never reached.
     */
    public override fun loadData() {
        val id = "" + SPUser.getLong(context!!, "user_id")
        val para = HashMap<String, String>()
        para["user_id"] = id
        para["project_id"] = sectionItem!!.share_id!!
        para["section_id"] = sectionItem!!.id!!
        if (SPUser.getBooleanValue(context!!, "project_received")) {
            para["req_type"] = "received"
        }

        NetData(context!!, supportFragmentManager).request(Urls.GET_PROJECT_SECTION_ACTIVITIES, para, object : NetData.Callback {
            @SuppressLint("RestrictedApi")
            override fun onResult(`object`: JSONObject?, status: Boolean, message: String?) {
                if (status) {
                    try {
                        alValue = Gson().fromJson(`object`!!.optJSONArray("response")!!.toString(), object : TypeToken<List<SectionItem?>?>() {}.type)
                        val userPermission = `object`.optJSONObject("permission")!!
                        userPermission.optString("p_read")
                        userPermission.optString("p_section")
                        val pActivity = userPermission.optString("p_activity")
                        val pUser = userPermission.optString("p_user")
                        is_owner = userPermission.getString("is_owner")
                        is_responsible = userPermission.getString("is_responsible")
                        // Users who neither own nor are responsible for the section lose edit controls
                        if (is_owner == "no" && is_responsible == "no") {
                            // Besides the two "no" flags, the current user must match neither the
                            // section's user_id nor its owner_id. For example, a user id of "17"
                            // with user_id "17" keeps the edit icon. The add button and assign
                            // icon are hidden only when p_activity or p_user is "no",
                            // respectively.
                            if (sectionItem?.user_id != id && sectionItem?.owner_id != id) {
                                findViewById<View>(R.id.img_edit).visibility = View.GONE
                                if (pActivity == "no") addActivity!!.visibility = View.GONE
                                if (pUser == "no") findViewById<View>(R.id.img_assign_to).visibility = View.GONE
                            }
                        }

                        // The adapter is built after the permission strings are set, so it
                        // receives the current values.
                        setAdapter()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Utility.showMessage(context!!, message)
                }
            }
        })
    }

    /**
     * Closes the screen without a transition animation.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * context must be assigned before getData, since getData and everything it triggers
     * dereference context!!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section_item)
        context = this@SectionItemActivity
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }

        getData()

    }

    /**
     * Applies changes that other screens announce through SPUser flags. Each flag is reset to
     * false before it is handled, so each change is applied once. The edited, progress and
     * attachment branches all read the changed activity from activity_data and match rows by id.
     */
    override fun onResume() {
        super.onResume()
        if (SPUser.getBooleanValue(context!!, "activity_deleted")) {
            SPUser.setBooleanValue(context!!, "activity_deleted", false)
            val activityId = SPUser.getString(context!!, "activity_id")
            if (alValue != null && alValue!!.size > 0) {
                // The iterator allows removing rows during the loop, and every row whose id
                // matches is removed. The size check runs inside the loop, so the empty
                // placeholder appears as soon as the last row goes.
                val it = alValue!!.iterator()
                while (it.hasNext()) {
                    val item = it.next()
                    if (item.id == activityId) {
                        it.remove()
                        adapter!!.notifyDataSetChanged()
                    }
                    if (alValue!!.size == 0) findViewById<View>(R.id.img_empty).visibility = View.VISIBLE
                }
            }
        }

        if (SPUser.getBooleanValue(context!!, "activity_edited")) {
            SPUser.setBooleanValue(context!!, "activity_edited", false)
            val value = SPUser.getString(context!!, "activity_data")
            // Only the listed editable fields are copied onto the matching row. Other fields, such
            // as total_progress, keep their current values.
            val item = Gson().fromJson(value, SectionItem::class.java)
            if (alValue != null && alValue!!.size > 0) {
                for (a in alValue!!) {
                    if (a.id == item.id) {
                        a.question = item.question
                        a.description = item.description
                        a.start_date = item.start_date
                        a.end_date = item.end_date
                        a.owner_id = item.owner_id
                        a.owner_email = item.owner_email
                        a.owner_name = item.owner_name
                        a.attachments = item.attachments

                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }

        if (SPUser.getBooleanValue(context!!, "update_progress")) {
            SPUser.setBooleanValue(context!!, "update_progress", false)
            val value = SPUser.getString(context!!, "activity_data")
            val item = Gson().fromJson(value, SectionItem::class.java)
            if (alValue != null && alValue!!.size > 0) {
                for (a in alValue!!) {
                    if (a.id == item.id) {
                        // Every matching row also triggers a fresh section completion request, so
                        // the ring reflects the changed activity's progress.
                        a.total_progress = item.total_progress

                        adapter!!.notifyDataSetChanged()
                        getSectionCompletion()
                    }
                }
            }
        }

        if (SPUser.getBooleanValue(context!!, "file_attached")) {
            SPUser.setBooleanValue(context!!, "file_attached", false)
            val value = SPUser.getString(context!!, "activity_data")
            val item = Gson().fromJson(value, SectionItem::class.java)
            if (alValue != null && alValue!!.size > 0) {
                for (a in alValue!!) {
                    if (a.id == item.id) {
                        a.attachments = item.attachments

                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    /**
     * Callback from BaseActivity carrying a newly created activity. On status 200 the item is
     * inserted at the top of the list, shown by refreshing the existing adapter or by building the
     * first one, and then opened in its detail screen. Other status codes are ignored.
     */
    override fun responseObject(obj: JSONObject?) {
        super.responseObject(obj)
        try {
            val statusCode = obj!!.getInt("status")
            if (statusCode == 200) {
                val innerObj = obj.getJSONObject("response")
                val item = Gson().fromJson(innerObj.toString(), object : TypeToken<SectionItem?>() {}.type) as SectionItem
                // Index 0 puts the new activity first in the list.
                alValue!!.add(0, item)
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                    if (findViewById<View>(R.id.img_empty).visibility == View.VISIBLE) {
                        findViewById<View>(R.id.img_empty).visibility = View.GONE
                    }
                } else
                    setAdapter()

                showActivity(item)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Callback from BaseActivity carrying an updated activity. On status 200 only the attachments
     * of rows with the same id are replaced, then the list is refreshed, or built if no adapter
     * exists yet. Other status codes are ignored.
     */
    override fun responseObjectProgress(obj: JSONObject?) {
        super.responseObjectProgress(obj)
        try {
            val statusCode = obj!!.getInt("status")
            if (statusCode == 200) {
                val innerObj = obj.getJSONObject("response")
                val item = Gson().fromJson(innerObj.toString(), object : TypeToken<SectionItem?>() {}.type) as SectionItem

                if (alValue != null && alValue!!.size > 0) {
                    for (a in alValue!!) {
                        if (a.id == item.id) {
                            a.attachments = item.attachments
                        }
                    }
                }
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                } else
                    setAdapter()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

}
