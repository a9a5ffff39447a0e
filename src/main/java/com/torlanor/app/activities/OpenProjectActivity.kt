/*
 * Shows one project received in the launching intent, loads its sections from the server into a
 * RecyclerView, and lets the user add sections, edit the project and assign people through
 * dialogs. initComponents reads the ProjectData, writes owner ids to SPUser, and calls
 * sectionsList, which rebuilds alValue and the SectionAdapter and, after its first success, calls
 * getProjectUsers to cache the project's member emails that addSection later offers as
 * suggestions. Other screens pass changes back through SPUser flags that onResume reads, clears
 * and applies to alValue in place. Leaving a non-received project whose section list is null or
 * empty asks whether to delete the project.
 */
package com.torlanor.app.activities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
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
import com.torlanor.app.adapter.SectionAdapter
import com.torlanor.app.pojo.ActivitySection
import com.torlanor.app.pojo.MailData
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.pojo.UserData
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.ProgressValueFormatter
import com.torlanor.app.util.Utility
import com.torlanor.app.util.ViewInitialization
import com.torlanor.app.util.itemClickListener
import com.torlanor.app.util.Urls
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * Receives the SectionAdapter callbacks onItemClick and itemDeleted, because sectionsList passes
 * this activity to each adapter it creates.
 */
class OpenProjectActivity : BaseActivity(), itemClickListener {
    /**
     * Assigned to this in onCreate before initComponents runs; every context!! in the class
     * depends on that order.
     */
    var context: Context? = null

    private var rvValue: RecyclerView? = null
    private var projectInfo: LinearLayout? = null
    private var imgInfo: ImageView? = null
    private var userID: String? = null
    var progressBar: CircleProgressBar? = null
    /**
     * Set only when a project-users request succeeds; sectionsList checks it, so after one success
     * the users are not fetched again for this activity instance, and after a failure the next
     * section load retries.
     */
    private var gotFirstTime = false

    /**
     * The project being shown; editFileDetail replaces it with the server's updated copy, and
     * later requests and the header read the new value.
     */
    var shareItem: ProjectData? = null

    private var lManager: LinearLayoutManager? = null
    /**
     * Null until the first successful section load, then replaced as a whole by each load and
     * changed in place by onResume; onBackPressed treats null and empty alike.
     */
    private var alValue: ArrayList<ActivitySection>? = null
    private var adapter: SectionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_project)
        context = this
        // Turns on AppCompat's process-wide switch that lets vector drawables be loaded from
        // resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        initComponents()
    }

    private fun initComponents() {
        // The intent must carry a ProjectData under "ITEM"; the non-null cast throws if the extra
        // is absent.
        shareItem = intent.getSerializableExtra("ITEM") as ProjectData
        imgInfo = findViewById(R.id.img_info)
        projectInfo = findViewById(R.id.layout_project_info)
        rvValue = findViewById(R.id.rv_activity_section)
        val layoutMenu = findViewById<LinearLayout>(R.id.layout_menu)
        // The id is stored as a Long and turned into a String here because every request map holds
        // only String values.
        userID = SPUser.getLong(context!!, "user_id").toString()

        // Written before any request starts, so these shared keys hold this project's owner and
        // responsible ids rather than those of a project opened earlier.
        SPUser.setString(context!!, "project_owner", shareItem!!.user_id)
        SPUser.setString(context!!, "project_res", shareItem!!.responsible_person_id)

        sectionsList(shareItem!!.id)
        loadProjectDetail()

        progressBar = findViewById(R.id.progress_bar)
        progressBar!!.setProgressFormatter(ProgressValueFormatter())

        // total_progress is a String that is parsed as a Float and then truncated, so "73.6"
        // animates to 73; a value that is not numeric makes toFloat throw.
        val va = ValueAnimator.ofInt(0, shareItem!!.total_progress!!.toFloat().toInt())
        va.addUpdateListener { animation ->
            val animProgress = animation.animatedValue as Int
            progressBar!!.progress = animProgress
        }
        va.duration = 1400

        va.start()

        // Each tap on the icon flips the menu between VISIBLE and GONE.
        findViewById<View>(R.id.img_icon).setOnClickListener {
            if (layoutMenu.visibility == View.VISIBLE) {
                layoutMenu.visibility = View.GONE
            } else {
                layoutMenu.visibility = View.VISIBLE
            }
        }

        findViewById<View>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

        // Each tap flips the info panel between VISIBLE and GONE and swaps the icon so that it
        // matches the panel's new state.
        imgInfo!!.setOnClickListener {
            if (projectInfo!!.visibility == View.VISIBLE) {
                imgInfo!!.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_receipt_80dp))
                projectInfo!!.visibility = View.GONE
            } else {
                imgInfo!!.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_receipt_c_80dp))
                projectInfo!!.visibility = View.VISIBLE
            }
        }

        findViewById<View>(R.id.img_edit).setOnClickListener { editFileDetail() }

        findViewById<View>(R.id.img_chart).setOnClickListener {
            val intent = Intent(context, ProjectChartActivity::class.java)
            intent.putExtra("ITEM", shareItem)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        findViewById<View>(R.id.img_people).setOnClickListener {
            val intent = Intent(context, AssignedPeopleActivity::class.java)
            intent.putExtra("type", "project")
            intent.putExtra("project_name", shareItem!!.title)
            intent.putExtra("share_id", shareItem!!.id)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        findViewById<View>(R.id.img_assign_to).setOnClickListener {
            // The callback's position argument is ignored; the map built by the dialog is sent
            // unchanged to processAssigning together with the dialog and the mail.
            Dialogs.assignToProject(context!!, "project", shareItem!!, null, object : AssignPersonCallback {
                override fun valueParameters(hashMap: HashMap<String, String>, dialog: AlertDialog?, position: Int, mail: String?) {
                    processAssigning(hashMap, dialog, mail)
                }
            })
        }

        findViewById<View>(R.id.img_history).setOnClickListener {
            val intent = Intent(context, HistoryProjectActivity::class.java)
            intent.putExtra("type", "project")
            intent.putExtra("ITEM", shareItem)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        findViewById<View>(R.id.img_share).setOnClickListener {
            val intent = Intent(context, ShareProjectActivity::class.java)
            intent.putExtra("ITEM", shareItem)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }


        val fabAdd = findViewById<FloatingActionButton>(R.id.fab_add_section)
        // The id is read at click time, so a shareItem replaced by an edit is the one used.
        fabAdd.setOnClickListener { addSection(shareItem!!.id) }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun addSection(id: String?) {
        val dialogBuilder = AlertDialog.Builder(context!!)
        val viewD = LayoutInflater.from(context).inflate(R.layout.dialog_add_section, null)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(viewD)
        val viewHelper = ViewInitialization(context!!, null, viewD)
        val etName = viewHelper.getEditText(R.id.et_section_name)
        val etOwnerMail = viewHelper.getAutoText(R.id.et_owner_mail)
        val btnSubmit = viewHelper.getButton(R.id.btn_submit)

        // TypeToken keeps the List<MailData> element type that is otherwise lost to erasure, so
        // Gson builds MailData objects rather than maps.
        val listType = object : TypeToken<List<MailData>>() {}.type
        val list = Gson().fromJson<List<MailData>>(SPUser.getString(context!!, SPUser.PROJECT_USERS_DATA), listType)
        val adapter = MailAdapter(context!!, list)
        etOwnerMail.setAdapter(adapter)

        val dialog = dialogBuilder.create()
        dialog.show()

        // Returning false lets the touch still reach the field's own handling (focus, cursor); the
        // dropdown is shown again on every touch.
        etOwnerMail.setOnTouchListener { v, event ->
            etOwnerMail.showDropDown()
            etOwnerMail.requestFocus()
            if (dialog.window != null) {
                // ADJUST_RESIZE makes the dialog window shrink when the keyboard appears, so the
                // dropdown is not hidden under it.
                dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            false
        }

        // Puts the chosen member's mail into the field and moves the cursor to its end.
        etOwnerMail.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val selectedPerson = parent.getItemAtPosition(position) as MailData
            etOwnerMail.setText(selectedPerson.mail)
            etOwnerMail.setSelection(selectedPerson.mail!!.length)
        }

        viewD.findViewById<View>(R.id.img_dismiss).setOnClickListener { dialog.dismiss() }

        // The name is required and the email is optional, but a non-empty email must pass
        // Utility.isEmailValid; on either error the dialog stays open and the field shows the
        // message.
        btnSubmit.setOnClickListener {
            val name = etName.text.toString()
            val ownerMail = etOwnerMail.text.toString()

            if (name.isEmpty()) {
                etName.error = "Enter Section name"
                return@setOnClickListener
            }

            if (ownerMail.isNotEmpty()) {
                if (!Utility.isEmailValid(ownerMail)) {
                    etOwnerMail.error = "Enter valid responsible person email"
                    return@setOnClickListener
                }
            }
            createSection(id, name, ownerMail, dialog)
        }

    }

    /**
     * owner_email is always sent, as an empty string when no owner was given. On success the
     * dialog closes and sectionsList reloads the whole list.
     */
    private fun createSection(id: String?, name: String, ownerMail: String, dialog: AlertDialog) {
        val data = HashMap<String, String>()
        data["user_id"] = userID!!
        data["project_id"] = id!!
        data["section_name"] = name
        data["owner_email"] = ownerMail

        NetData(context!!, supportFragmentManager)
            .request(Urls.CREATE_PROJECT_SECTION, data, object : NetData.Callback {
                override fun onResult(responseObj: JSONObject?, success: Boolean, responseMessage: String?) {
                    if (success) {
                        dialog.dismiss()
                        Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show()
                        sectionsList(id)
                    } else {
                        // A null responseObj makes the safe call yield null, which is not equal to
                        // 1, so that case ends in the toast; invite == 1 offers dialogSendInvite
                        // for the same email.
                        if (responseObj?.optInt("invite") == 1) {
                            dialogSendInvite(context!!, responseMessage, ownerMail, dialog)
                        } else {
                            Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n")
    fun loadProjectDetail() {
        findViewById<TextView>(R.id.txt_project_name).text = shareItem!!.title
        // A TextView has to be selected for marquee scrolling to run when its layout sets that
        // ellipsize mode.
        findViewById<View>(R.id.txt_project_name).isSelected = true
        findViewById<TextView>(R.id.txt_o_name).text = shareItem!!.observation_name
        findViewById<TextView>(R.id.txt_o_location).text = shareItem!!.observation_location
        findViewById<TextView>(R.id.txt_created).text = shareItem!!.first_name + " " + shareItem!!.last_name
        // The server can send the literal text "null", so both it and a real null are skipped, and
        // the view then keeps its earlier text.
        if (shareItem!!.responsible_person_email != null && shareItem!!.responsible_person_email != "null") {
            findViewById<TextView>(R.id.txt_responsible).text = shareItem!!.responsible_person_email
        }
    }

    /**
     * Stores two JSON arrays built from the same user list: MailData pairs of name and email under
     * PROJECT_USERS_DATA and plain emails under PROJECT_USERS. With two users, each array holds
     * two entries in the server's order; with none, both become empty arrays and still replace the
     * previous cache.
     */
    private fun getProjectUsers() {
        val data = HashMap<String, String>()
        data["user_id"] = SPUser.getLong(context!!, "user_id").toString()
        data["project_id"] = shareItem!!.id!!

        NetData(context!!, supportFragmentManager)
            .request(Urls.GET_PROJECT_USERS, data, object : NetData.Callback {
                override fun onResult(responseObj: JSONObject?, success: Boolean, responseMessage: String?) {
                    if (success) {
                        // Set before parsing, so the flag stays true even if the parsing below
                        // throws.
                        gotFirstTime = true
                        val responseArray = responseObj!!.optJSONArray("response")
                        val projectUsers: ArrayList<UserData>? = Gson().fromJson(responseArray!!.toString(),
                            object : TypeToken<List<UserData>>() {

                            }.type)

                        val usersList = ArrayList<String?>()
                        val multiMails = ArrayList<MailData>()
                        if (projectUsers != null && projectUsers.size > 0) {
                            for (pu in projectUsers) {
                                val mailData = MailData()
                                mailData.name = pu.name
                                mailData.mail = pu.email

                                usersList.add(pu.email)
                                multiMails.add(mailData)
                            }
                        }
                        SPUser.setString(context!!, SPUser.PROJECT_USERS_DATA, Gson().toJson(multiMails))
                        SPUser.setString(context!!, SPUser.PROJECT_USERS, Gson().toJson(usersList))
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun editFileDetail() {
        val dialogBuilder = AlertDialog.Builder(context!!)
        dialogBuilder.setCancelable(false)
        val viewD = LayoutInflater.from(context).inflate(R.layout.dialog_create_project, null)
        dialogBuilder.setView(viewD)
        val dialog = dialogBuilder.create()
        dialog.show()
        val tvHeader = viewD.findViewById<TextView>(R.id.toolbar_title)
        tvHeader.text = "Edit Project"
        val viewHelper = ViewInitialization(context!!, null, viewD)
        val etTitle = viewHelper.getEditText(R.id.et_title)
        val etObsName = viewHelper.getEditText(R.id.et_obs_name)
        val etObsLoc = viewHelper.getEditText(R.id.et_obs_loc)
        val etResEmail = viewHelper.getEditText(R.id.et_res_by)
        val btnSubmit = viewHelper.getButton(R.id.btn_submit)
        btnSubmit.setText(getText(R.string.update_))

        etTitle.setText(shareItem!!.title)
        // The cursor goes to the end of each prefilled field; title, observation_name and
        // observation_location must be non-null here because of the !!.
        etTitle.setSelection(shareItem!!.title!!.length)
        etObsName.setText(shareItem!!.observation_name)
        etObsName.setSelection(shareItem!!.observation_name!!.length)
        etObsLoc.setText(shareItem!!.observation_location)
        etObsLoc.setSelection(shareItem!!.observation_location!!.length)
        if (shareItem!!.responsible_person_email != null) {
            if (shareItem!!.responsible_person_email != "null") {
                etResEmail.setText(shareItem!!.responsible_person_email)
                etResEmail.setSelection(shareItem!!.responsible_person_email!!.length)
            }
        }

        // Read once when the dialog opens; the submit handler requires it to be non-null.
        val serviceType = SPUser.getString(context!!, "service_type_name")
        btnSubmit.setOnClickListener {

            // trim with it <= ' ' removes leading and trailing characters whose code is at most a
            // space, so tabs and line breaks go as well, as with Java's String.trim.
            val title = etTitle.text.toString().trim { it <= ' ' }
            val obsName = etObsName.text.toString().trim { it <= ' ' }
            val obsLoc = etObsLoc.text.toString().trim { it <= ' ' }
            val resEmail = etResEmail.text.toString().trim { it <= ' ' }

            if (title.isEmpty()) {
                etTitle.error = "Enter project title"
                return@setOnClickListener
            }

            if (resEmail.isNotEmpty()) {
                if (!Utility.isEmailValid(resEmail)) {
                    etResEmail.error = "Enter valid Email"
                    return@setOnClickListener
                }
            }

            val data = HashMap<String, String>()
            // user_id comes from the project's owner in shareItem, not from the signed-in user id
            // in userID.
            data["user_id"] = shareItem!!.user_id!!
            data["share_id"] = shareItem!!.id!!
            data["title"] = title
            data["service_type"] = serviceType!!
            data["observation_name"] = obsName
            data["observation_location"] = obsLoc

            // The key is left out entirely when the field is blank, not sent as an empty string.
            if (resEmail.isNotEmpty()) {
                data["responsible_person_email"] = resEmail
            }

            NetData(context!!, supportFragmentManager)
                .request(Urls.UPDATE_SHARE_DOC, data, object : NetData.Callback {
                    override fun onResult(responseObj: JSONObject?, success: Boolean, message: String?) {
                        if (success) {
                            // On success the server's project replaces shareItem, the header is
                            // refreshed from it, the "file_update" flag is raised in SPData, and
                            // only then does the dialog close.
                            shareItem = Gson().fromJson(responseObj!!.optJSONObject("response")!!.toString(),
                                object : TypeToken<ProjectData>() {}.type)
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            loadProjectDetail()
                            SPData.setBooleanValue(context!!, "file_update", true)
                            dialog.dismiss()
                        } else {
                            // Failure branches: invite == 1 offers dialogSendInvite for the
                            // entered responsible email; every other failure, including a null
                            // response, only shows the message.
                            if (responseObj != null) {
                                if (responseObj.optInt("invite") == 1) {
                                    dialogSendInvite(context!!, message, resEmail, dialog)
                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })

        }

        viewD.findViewById<View>(R.id.img_dismiss).setOnClickListener { dialog.dismiss() }


    }

    /**
     * Asks for the project's sections, adding req_type=received when the "project_received" flag
     * is set. On success it replaces alValue, shows or hides the empty image, applies the
     * permission flags, and sets a new adapter and layout manager each time; on failure it only
     * shows the message.
     */
    private fun sectionsList(id: String?) {
        val data = HashMap<String, String>()
        data["user_id"] = userID!!
        data["project_id"] = id!!

        if (SPUser.getBooleanValue(context!!, "project_received")) {
            data["req_type"] = "received"
        }

        NetData(context!!, supportFragmentManager)
            .request(Urls.GET_PROJECT_SECTIONS, data, object : NetData.Callback {
                override fun onResult(responseObj: JSONObject?, success: Boolean, responseMessage: String?) {
                    if (success) {
                        val responseArray = responseObj!!.optJSONArray("response")
                        alValue = Gson().fromJson(responseArray!!.toString(),
                            object : TypeToken<List<ActivitySection>>() {

                            }.type)
                        // The empty image is shown for an empty array and hidden again once
                        // sections exist.
                        if (alValue != null && alValue!!.size > 0) {
                            if (findViewById<View>(R.id.img_empty).visibility == View.VISIBLE) {
                                findViewById<View>(R.id.img_empty).visibility = View.GONE
                            }
                        } else {
                            findViewById<View>(R.id.img_empty).visibility = View.VISIBLE
                        }

                        var isOwner = ""
                        var isResponsible = ""

                        // Users who neither own nor are responsible for the project lose the controls they lack permission for
                        try {
                            // Each getString throws if its key is absent, the catch only logs, and
                            // the hiding below is skipped; isOwner and isResponsible keep whatever
                            // they held before the throw, possibly the empty string they start
                            // with.
                            val jsonPermission = responseObj.optJSONObject("permission")
                            val pRead = jsonPermission!!.getString("p_read")
                            val pSection = jsonPermission.getString("p_section")
                            val pActivity = jsonPermission.getString("p_activity")
                            val pUser = jsonPermission.getString("p_user")
                            isOwner = jsonPermission.getString("is_owner")
                            isResponsible = jsonPermission.getString("is_responsible")

                            // Example: is_owner "no", is_responsible "no", p_section "yes", p_user
                            // "no" hides edit and assign and keeps the add button. Views are only
                            // hidden here, never shown again.
                            if (isOwner == "no" && isResponsible == "no") {
                                findViewById<View>(R.id.img_edit).visibility = View.GONE
                                if (pSection == "no") {
                                    findViewById<View>(R.id.fab_add_section).visibility = View.GONE
                                }
                                if (pUser == "no") {
                                    findViewById<View>(R.id.img_assign_to).visibility = View.GONE
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The adapter receives the raw owner and responsible strings, which are
                        // "yes", "no" or empty.
                        adapter = SectionAdapter(context!!, this@OpenProjectActivity, alValue!!, isOwner, isResponsible)
                        rvValue!!.adapter = adapter
                        lManager = LinearLayoutManager(context)
                        rvValue!!.layoutManager = lManager

                        // Runs at most until the first successful user fetch.
                        if (!gotFirstTime) {
                            getProjectUsers()
                        }
                    } else {
                        Utility.showMessage(context!!, responseMessage)
                    }
                }
            })
    }

    /**
     * Stores the project's title and freshly fetched progress in SPUser, then animates the ring
     * from 0 to that progress; a progress of 45 is stored as "45". A response without the expected
     * keys is logged and leaves the ring unchanged.
     */
    private fun getProjectCompletion() {
        SPUser.setString(context!!, "update_project_name", shareItem!!.title)
        val data = HashMap<String, String>()
        data["type"] = "project"
        data["type_id"] = shareItem!!.id!!

        // The cast holds because context is this activity.
        NetData(context!!, (context as AppCompatActivity).supportFragmentManager)
            .request(Urls.GET_PROGRESS_BY_TYPE, data, object : NetData.Callback {
                override fun onResult(responseObj: JSONObject?, success: Boolean, responseMessage: String?) {
                    if (success) {
                        try {
                            val progressValue = responseObj!!.getJSONObject("response").getInt("progress")
                            SPUser.setString(context!!, "update_project_progress", progressValue.toString() + "")
                            val va = ValueAnimator.ofInt(0, progressValue)
                            va.addUpdateListener() { animation ->
                                val animProgress = animation.animatedValue as Int
                                progressBar!!.progress = animProgress
                            }
                            va.duration = 1400
                            va.start()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            })
    }

    /**
     * Sends the map from the assign dialog. On success the dialog must be non-null, since it is
     * dismissed with !!; invite == 1 offers dialogSendInvite for multiMail, and other failures
     * show a long toast.
     */
    fun processAssigning(hashMap: HashMap<String, String>, dialog: AlertDialog?, multiMail: String?) {
        NetData(context!!, supportFragmentManager)
            .request(Urls.ADD_USER_TO_PROJECT, hashMap, object : NetData.Callback {
                override fun onResult(responseObj: JSONObject?, success: Boolean, responseMessage: String?) {
                    if (success) {
                        dialog!!.dismiss()
                        Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show()
                    } else {
                        if (responseObj?.optInt("invite") == 1) {
                            dialogSendInvite(context!!, responseMessage, multiMail, dialog)
                        } else {
                            Toast.makeText(context, responseMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            })
    }

    /**
     * The value comes from SectionAdapter and must be Serializable to travel in the intent; the
     * project title goes with it for the next screen.
     */
    override fun onItemClick(value: Any?) {
        val intent = Intent(context, SectionItemActivity::class.java)
        intent.putExtra("SECTION_ITEM", value as Serializable?)
        intent.putExtra("project_name", shareItem!!.title)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Each flag is cleared before its data is read, so a change is applied once. Progress updates
     * match sections by activity_name, so every section with that name gets the new value, and
     * then the project's total is fetched again.
     */
    override fun onResume() {
        super.onResume()
        if (SPUser.getBooleanValue(context!!, "update_section_data")) {
            SPUser.setBooleanValue(context!!, "update_section_data", false)
            val sectionName = SPUser.getString(context!!, "update_section_name")

            if (alValue != null && alValue!!.size > 0) {
                for (value in alValue!!) {
                    if (value.activity_name == sectionName) {
                        value.total_progress = SPUser.getString(context!!, "update_section_progress")
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
            getProjectCompletion()
        }
        // Section edits match by id and copy the name and owner fields onto the existing object,
        // so the list is not reloaded.
        if (SPUser.getBooleanValue(context!!, "section_edit")) {
            SPUser.setBooleanValue(context!!, "section_edit", false)
            val gson = Gson()
            val changedSection = gson.fromJson(SPUser.getString(context!!, "section_data"), ActivitySection::class.java)

            if (alValue != null && alValue!!.size > 0) {
                for (section in alValue!!) {
                    if (section.id == changedSection.id) {
                        section.activity_name = changedSection.activity_name
                        section.owner_id = changedSection.owner_id
                        section.owner_email = changedSection.owner_email
                        section.owner_name = changedSection.owner_name
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Shows the empty-state image whenever status is true; alValue is not consulted.
     */
    override fun itemDeleted(status: Boolean) {
        if (status) {
            findViewById<View>(R.id.img_empty).visibility = View.VISIBLE
        }
    }


    /**
     * For a project that was not received, a null or empty section list (which includes a load
     * that never succeeded) opens the discard dialog instead of closing; in every other case the
     * activity closes with no transition.
     */
    override fun onBackPressed() {
        if (!SPUser.getBooleanValue(context!!, "project_received")) {
            if (alValue == null) {
                dialogAlert()
                return
            }
            if (alValue!!.size <= 0) {
                dialogAlert()
                return
            }
        }

        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * On success closes the activity; if "from_project" is set, it also raises "delete_file" in
     * SPData with the project as JSON and clears "from_project". On failure the activity stays
     * open and shows the message.
     */
    private fun deleteProject() {
        val data = HashMap<String, String>()
        data["user_id"] = SPUser.getLong(context!!, "user_id").toString() + ""
        data["share_id"] = shareItem!!.id!!

        NetData(context!!, supportFragmentManager)
            .request(Urls.DELETE_SHARED_ACTIVITY, data, object : NetData.Callback {
                override fun onResult(responseObj: JSONObject?, success: Boolean, responseMessage: String?) {
                    if (success) {
                        Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show()
                        if (SPUser.getBooleanValue(context!!, "from_project")) {
                            SPData.setBooleanValue(context!!, "delete_file", true)
                            SPData.setString(context!!, "delete_file_data", Gson().toJson(shareItem))
                            SPUser.setBooleanValue(context!!, "from_project", false)
                        }

                        finish()
                        overridePendingTransition(0, 0)
                    } else {
                        Utility.showMessage(context!!, responseMessage)
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun dialogAlert() {
        val builder = AlertDialog.Builder(context!!)
        builder.setCancelable(false)
        builder.setTitle(Utility.getTitle(context!!, resources.getString(R.string.confirmation)))
        builder.setMessage("File is empty would you like to discard this file?")

        builder.setPositiveButton(getString(R.string.yes)) { di, id ->
            di.dismiss()
            deleteProject()
        }
        builder.setNegativeButton(getString(R.string.no)) { di, id ->
            SPUser.setBooleanValue(context!!, "from_project", false)
            di.dismiss()
            finish()
            overridePendingTransition(0, 0)
        }
        val dialog = builder.create()
        dialog.show()
        val window = dialog.window
        val wlp = window!!.attributes
        val message = dialog.findViewById<TextView>(android.R.id.message)
        val typeface = Utility.getTypeface(context!!)
        message!!.typeface = typeface
        message.textSize = 20f
        val pButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        pButton.textSize = 18f
        pButton.typeface = typeface
        val nButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        nButton.textSize = 18f
        nButton.typeface = typeface
    }
}
