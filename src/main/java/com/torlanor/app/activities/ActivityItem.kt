/*
 * Shows one activity of a project section and lets permitted users assign, edit, delete or
 * re-score it. getData loads the activity either from intent extras or, when opened from a
 * notification, through a network request, then calls initial to bind the views, fill in the
 * details, start the progress ring and wire every click. Clicks go through onClick to the dialogs
 * and helpers inherited from BaseActivity, whose results come back through responseObject and
 * responseObjectProgress; these refresh the views and the held item. Changes are passed on through
 * SPUser flags and the item JSON stored under activity_data.
 */
package com.torlanor.app.activities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.androidquery.AQuery
import com.dinuscxj.progressbar.CircleProgressBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanor.app.DatePickerCallback
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.SectionItemAdapter
import com.torlanor.app.fragments.VideoFrg
import com.torlanor.app.pojo.SectionItem
import com.torlanor.app.pojo.SectionItem.AttachmentData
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

/**
 * Implements View.OnClickListener for the icons bound in initial, and VideoFrg.Callback so the
 * video dialog can report that playback finished.
 */
class ActivityItem : BaseActivity(), View.OnClickListener, VideoFrg.Callback {

    /**
     * Set to this in onCreate before getData runs; every SPUser call, dialog and toast depends on
     * it.
     */
    lateinit var context: Context
    /**
     * The inflated activity_item layout; it is kept so the work_progress view can be looked up in
     * initial and doUpdateProgress.
     */
    private lateinit var rootView: View
    private lateinit var userAssigned: TextView
    private lateinit var imgPicture: ImageView

    /**
     * Becomes true only when a permission check in getData passes; the save icon and progress ring
     * show a no_access toast while it is false.
     */
    var updateProgress: Boolean = false
    private lateinit var imgVideo: ImageView
    private lateinit var imgAudio: ImageView
    /**
     * URL of the first image attachment, or empty. When it is empty, tapping the picture shows a
     * no_image toast instead of opening PinchActivity.
     */
    private var imagePath: String? = ""
    /**
     * File of the first video attachment, or empty; playVideo and the video icon state depend on
     * it.
     */
    private var videoPath: String = "";
    /**
     * File of the first audio attachment, or empty; the recording click and the audio icon state
     * depend on it.
     */
    private var audioPath: String = "";
    /**
     * Raw server date strings. They are shown only when they are not null, not the text "null" and
     * do not contain "0000".
     */
    private var startDateS: String? = "";
    private var endDateS: String? = "";
    private var responsiblePerson: String = "";
    private var projectName: String = "";
    private var sectionName: String = "";
    /**
     * Set true only by the progress ring callback so doUpdateProgress also redraws work_progress;
     * it is reset right after use.
     */
    private var updateFromBar = false;
    /**
     * The activity being shown. It stays null until getData fills it, and most handlers
     * dereference it with !!.
     */
    var item: SectionItem? = null
    /**
     * When true, doUpdateProgress skips saving to preferences and onBackPressed always clears
     * file_attached.
     */
    private var fromNotification: Boolean = false
    /**
     * Project id sent as project_id in every request and passed on to AssignedPeopleActivity.
     */
    var shareID: String? = null
    private lateinit var imgInfo: ImageView
    private lateinit var projectInfo: LinearLayout
    private lateinit var activityName: TextView
    private lateinit var descriptionT: TextView
    private lateinit var startDate: TextView
    private lateinit var endDate: TextView
    private lateinit var person: TextView
    private lateinit var personMail: TextView
    private lateinit var progressBar: CircleProgressBar
    /**
     * Kept so that videoCompleted can dismiss the dialog that is playing.
     */
    private var videoFrg: VideoFrg? = null
    /**
     * Created in initial. showImage, handleAttachments and responseObjectProgress use it with !!,
     * so they can only run after initial.
     */
    private var aq: AQuery? = null

    /**
     * Builds a non-cancelable assign dialog. It closes only through img_dismiss or through the
     * dialog reference passed to sendProjectActivity.
     */
    @SuppressLint("InflateParams")
    private fun assignActivity() {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_assign_activity, null)
        builder.setCancelable(false)
        builder.setView(dialogView)
        val vi = ViewInitialization(context, null, dialogView)
        val startDate = vi.getEditText(R.id.et_start_date)
        val endDate = vi.getEditText(R.id.et_end_date)
        val personMail = vi.getEditText(R.id.et_person_mail)
        val btnSubmit = vi.getButton(R.id.btn_submit)
        val dialog = builder.create()
        // A transparent window background leaves only the layout's own background visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        dialogView.findViewById<View>(R.id.img_dismiss).setOnClickListener { dialog.dismiss() }
        dialogView.findViewById<View>(R.id.img_start_date).setOnClickListener {
            // The date picker callback writes its result into the dialog's start field. Only the
            // first ten characters of the picked string are kept.
            Utility.datePicker(context, object : DatePickerCallback {
                override fun selectedDate(date: String?) {
                    startDate.setText(date!!.substring(0, 10))
                }
            })
        }
        dialogView.findViewById<View>(R.id.img_end_date).setOnClickListener {
            Utility.datePicker(context, object : DatePickerCallback {
                override fun selectedDate(date: String?) {
                    endDate.setText(date!!.substring(0, 10))
                }

            })
        }
        btnSubmit.setOnClickListener {
            val startD = startDate.text.toString()
            val endD = endDate.text.toString()
            // Trimming with it <= ' ' strips spaces and control characters from both ends before
            // the email is checked.
            val person = personMail.text.toString().trim { it <= ' ' }
            // Fields are checked in order: start date, end date, then email. The first failure
            // sets its error and stops. Each passing field has its error cleared; when all pass
            // they are saved on the activity like an edit, and the dialog closes on success.
            if (startD.isEmpty()) {
                startDate.error = "Select Start date"
                return@setOnClickListener
            }
            startDate.error = null
            if (endD.isEmpty()) {
                endDate.error = "Select End date"
                return@setOnClickListener
            }
            endDate.error = null
            // The email is checked only once both dates pass. An empty value and a malformed value
            // produce different error messages.
            when {
                person.isEmpty() -> {
                    personMail.error = "Enter " + getString(R.string.responsible_person_email)
                }
                !Utility.isEmailValid(person) -> {
                    personMail.error = "Enter valid " + getString(R.string.responsible_person_email)
                }
                else -> {
                    // Most values come from the held item. Its activity_id is sent as section_id
                    // and its id as activity_id; deleteActivity and the people screen use the same
                    // mapping.
                    val params = HashMap<String, String>()
                    params["user_id"] = SPUser.getLong(context, "user_id").toString()
                    params["project_id"] = shareID!!
                    params["section_id"] = item!!.activity_id!!
                    params["activity_id"] = item!!.id!!
                    params["question"] = item!!.question!!
                    params["description"] = item!!.description ?: ""
                    params["start_date"] = startD
                    params["end_date"] = endD
                    params["owner_email"] = person
                    // The dialog is passed along so it can be dismissed from the request's
                    // outcome.
                    sendProjectActivity(params, dialog)
                }
            }
        }
    }


    /**
     * Asks for confirmation before sending the delete request. Only the yes button triggers the
     * request.
     */
    private fun deleteActivity() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Utility.getTitle(context, "Delete activity"))
        builder.setMessage("Are you sure to delete - ${item!!.question}?")
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.yes) { dialog, _ ->
            val postData = HashMap<String, String>()
            postData["user_id"] = SPUser.getLong(context, "user_id").toString()
            postData["id"] = item!!.id!!
            postData["section_id"] = item!!.activity_id!!
            postData["project_id"] = shareID!!

            // Sends id, section_id and project_id for the item. The callback dismisses the
            // confirmation dialog whatever the status.
            NetData(context, supportFragmentManager).request(Urls.DELETE_PROJECT_SECTION_ACTIVITY, postData, object :
                NetData.Callback {
                override fun onResult(obj: JSONObject?, status: Boolean, message: String?) {
                    dialog.dismiss()
                    if (status) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        // On success the activity_deleted flag is set and the deleted id is stored
                        // under activity_id. onBackPressed then leaves the screen, running its
                        // file_attached handling first.
                        SPUser.setBooleanValue(context, "activity_deleted", true)
                        SPUser.setString(context, "activity_id", item!!.id)
                        onBackPressed()
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
        builder.setNegativeButton(R.string.no) { dialog, _ ->
            dialog.dismiss()
        }
        // The dialog is shown before it is styled, because the AlertDialog message view and
        // buttons can only be looked up once it exists.
        val alert = builder.create()
        alert.show()
        alert.window!!.attributes
        val textView = alert.findViewById<View>(android.R.id.message) as TextView
        val typeface = Utility.getTypeface(context)
        textView.typeface = typeface
        textView.textSize = 20f
        val positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.textSize = 18f
        positiveButton.typeface = typeface
        val negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.textSize = 18f
        negativeButton.typeface = typeface
    }

    /**
     * Copies getActivityCompletion into item.total_progress as text and animates the ring from 0
     * to that value over 1.4 seconds. For example, a completion of 60 stores "60" and the ring
     * counts up to 60.
     */
    fun doUpdateProgress() {
        item!!.total_progress = "${getActivityCompletion()}"
        val anim = ValueAnimator.ofInt(0, getActivityCompletion())
        anim.addUpdateListener { animation ->
            val progress = animation.animatedValue as Int
            progressBar.setProgress(progress)
        }
        anim.duration = 1400L
        anim.start()

        // work_progress is redrawn only when the change came from the progress ring dialog.
        if (updateFromBar) {
            val data = rootView.findViewById<View>(R.id.work_progress)
            setCompletionProgress(data, getActivityCompletion())
            updateFromBar = false
        }
        // Outside the notification path, the update_progress flag is set and the whole item is
        // saved as JSON.
        if (!fromNotification) {
            SPUser.setBooleanValue(context, "update_progress", true)
            SPUser.setString(context, "activity_data", Gson().toJson(item))
        }
    }

    /**
     * Does nothing without intent extras; in that case initial never runs and the views stay
     * unbound.
     */
    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            fromNotification = bundle.getBoolean("from_notification")
            // The notification path fetches the activity from the server using ids in the extras.
            // An empty or missing share_id skips everything.
            if (fromNotification) {
                val projectID = bundle.getString("share_id")
                if (projectID != null && projectID != "") {
                    // Below API 26, the launcher badge count stored in nf_count is lowered by one:
                    // a stored 3 becomes 2 on the badge, and at 0 the badge is removed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        var count = SPUser.getInt(context, "nf_count")
                        count -= 1
                        ShortcutBadger.applyCount(context, count)
                        if (count == 0) {
                            ShortcutBadger.removeCount(context)
                        }
                        SPUser.setInt(context, "nf_count", count)
                    }

                    val projectSectionID = getIntent().getStringExtra("section_id")
                    val projectSectionActivityID = getIntent().getStringExtra("activity_id")
                    val postData = HashMap<String, String>()
                    postData["user_id"] = SPUser.getLong(context, "user_id").toString()
                    postData["project_id"] = projectID
                    // The section_id and activity_id extras must be present; the !! operators
                    // throw if either is missing.
                    postData["section_id"] = projectSectionID!!
                    postData["activity_id"] = projectSectionActivityID!!

                    // On success the item, the permissions and the views are set up, ending with
                    // initial. A failed status only shows the message, so initial is not called.
                    NetData(context, supportFragmentManager).request(Urls.GET_PROJECT_SECTION_ACTIVITIES, postData, object : NetData.Callback {
                        override fun onResult(response: JSONObject?, status: Boolean, message: String?) {
                            if (status) {
                                try {
                                    val gson = Gson()
                                    var obj: JSONObject
                                    // An activity id of "0" returns a list of activities instead of a single one
                                    if (projectSectionActivityID == "0") {
                                        // An empty or null list leaves item null. initial then
                                        // skips the block that fills the views.
                                        val jsonArray = response!!.optJSONArray("response")
                                        val list = gson.fromJson<List<SectionItem>>(jsonArray!!.toString(), object : TypeToken<List<SectionItem?>?>() {}.type)
                                        if (list != null && list.isNotEmpty()) {
                                            item = list[0]
                                        }
                                    } else {
                                        obj = response!!.optJSONObject("response")!!
                                        item = gson.fromJson(obj.toString(), object : TypeToken<SectionItem?>() {}.type)
                                    }
                                    shareID = projectID

                                    //Permission
                                    val permissionObj = response!!.optJSONObject("permission")
                                    // getString throws if either key is missing, and the catch
                                    // below then skips initial. Both values are also saved to
                                    // SPUser.
                                    val isOwner = permissionObj!!.getString("is_owner")
                                    val isResponsible = permissionObj.getString("is_responsible")
                                    val userId = "" + SPUser.getLong(context, "user_id").toString()
                                    SPUser.setString(context, "is_owner", isOwner)
                                    SPUser.setString(context, "is_responsible", isResponsible)

                                    // Any one of four grants is enough: project owner, responsible
                                    // person, creator (user_id) or owner (owner_id). It reveals
                                    // edit and delete and allows progress updates.
                                    if (isOwner == "yes" || isResponsible == "yes" || userId == item!!.user_id || userId == item!!.owner_id) {
                                        findViewById<View>(R.id.img_edit).visibility = View.VISIBLE
                                        findViewById<View>(R.id.img_delete).visibility = View.VISIBLE
                                        updateProgress = true
                                    }
                                    initial()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                Utility.showMessage(context, message)
                            }
                        }
                    })
                }
            } else {
                // The intent path needs the item, project_name and section_name extras; the cast
                // and the !! operators throw if any is missing.
                item = getIntent().getSerializableExtra("item") as SectionItem
                shareID = getIntent().getStringExtra("share_id")
                projectName = getIntent().getStringExtra("project_name")!!
                sectionName = getIntent().getStringExtra("section_name")!!
                val userId = "" + SPUser.getLong(context, "user_id").toString()
                // Permission here comes from project and section owner and responsible ids read
                // from SPUser, plus the item's own user_id and owner_id.
                val projectOwnerID = SPUser.getString(context, "project_owner")
                val projectResID = SPUser.getString(context, "project_res")
                val sectionOwnerID = SPUser.getString(context, "section_owner")
                val sectionResID = SPUser.getString(context, "section_res")
                if (projectOwnerID == userId || projectResID == userId || sectionOwnerID == userId || sectionResID == userId || item!!.user_id == userId || item!!.owner_id == userId) {
                    findViewById<View>(R.id.img_edit).visibility = View.VISIBLE
                    findViewById<View>(R.id.img_delete).visibility = View.VISIBLE
                    updateProgress = true
                }
                initial()
            }
        }
    }


    /**
     * Loads the first image into imgPicture and stops at it. If there is no image, imagePath keeps
     * its old value. For [audio a, image b, image c], imagePath is b, audioPath is a and videoPath
     * is empty. The list then replaces the item's attachments.
     */
    private fun handleAttachments(data: ArrayList<AttachmentData>) {
        try {
            if (data.isNotEmpty()) {
                loop@ for (attachmentData in data) {
                    when (attachmentData.file_type) {
                        "image" -> {
                            aq!!.id(imgPicture).image(attachmentData.file)
                            imagePath = attachmentData.file
                            break@loop
                        }
                    }
                }
            }
            videoPath = data.firstOrNull { it.file_type == "video" }?.file ?: ""
            audioPath = data.firstOrNull { it.file_type == "audio" }?.file ?: ""
            item!!.attachments = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds every lateinit view and field used elsewhere. Click handlers and response overrides
     * need it to have run first.
     */
    private fun initial() {
        userAssigned = findViewById(R.id.txt_assigned)
        imgPicture = findViewById(R.id.img_picture)
        imgVideo = findViewById(R.id.img_video)
        imgAudio = findViewById(R.id.img_recording)
        imgInfo = findViewById(R.id.img_info)
        val assignActivity: ImageView = findViewById(R.id.img_assign)
        projectInfo = findViewById(R.id.layout_project_info)
        // The audio icon starts hidden.
        imgAudio.visibility = View.GONE
        activityName = findViewById(R.id.txt_activity_name)
        descriptionT = findViewById(R.id.txt_description)
        startDate = findViewById(R.id.txt_start_date)
        endDate = findViewById(R.id.txt_end_date)
        person = findViewById(R.id.txt_responsible)
        personMail = findViewById(R.id.txt_person_mail)
        progressBar = findViewById(R.id.progress_bar)
        aq = AQuery(context)
        if (item != null) {
            activityName.text = item!!.question
            descriptionT.text = item!!.description
            descriptionT.movementMethod = ScrollingMovementMethod()
            personMail.text = item!!.owner_email
            // owner_email must not be null here; the !! operator throws otherwise.
            responsiblePerson = item!!.owner_email!!
            startDateS = item!!.start_date
            endDateS = item!!.end_date
            if (responsiblePerson.isNotEmpty()) {
                userAssigned.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }
            // A date that fails any check leaves the text view with its layout text. A valid one
            // is cut to its first ten characters.
            if (startDateS != null && startDateS!!.isNotEmpty() && !startDateS.equals("null", ignoreCase = true) && !startDateS!!.contains(
                    "0000"))
                startDate.text = startDateS!!.substring(0, 10)

            if (endDateS != null && endDateS!!.isNotEmpty() && !endDateS.equals("null", ignoreCase = true) && !endDateS!!.contains("0000"))
                endDate.text = endDateS!!.substring(0, 10)

            // The owner name is shown only when it is not empty and not the text "null".
            item!!.owner_name?.let {
                if (it.isNotEmpty() && !it.equals("null", ignoreCase = true)) {
                    person.text = item!!.owner_name
                }
            }

            showImage()
            // total_progress must be numeric text; toInt throws NumberFormatException otherwise.
            // It uses the same 1.4 second animation as doUpdateProgress.
            val completed = item!!.total_progress!!.toInt()

            progressBar.setProgressFormatter(ProgressValueFormatter())

            val anim = ValueAnimator.ofInt(0, completed)
            anim.addUpdateListener { animation ->
                val progress = animation.animatedValue as Int
                progressBar.setProgress(progress)
            }
            anim.duration = 1400L
            anim.start()

            // Also draws the work_progress view for the same completion value.
            val data = rootView.findViewById<View>(R.id.work_progress)
            setCompletionProgress(data, completed)
        }

        // Listeners are attached even when item is null. Tapping then reaches handlers that
        // dereference item.
        findViewById<View>(R.id.img_edit).setOnClickListener(this)
        findViewById<View>(R.id.img_delete).setOnClickListener(this)
        imgPicture.setOnClickListener(this)
        imgVideo.setOnClickListener(this)
        imgAudio.setOnClickListener(this)
        progressBar.setOnClickListener(this)
        imgInfo.setOnClickListener(this)
        assignActivity.setOnClickListener(this)

        // Opens the attachments screen with the item and names, including fromNotification. No
        // transition animation is used.
        val attachments = findViewById<View>(R.id.img_attachments)
        attachments.setOnClickListener {
            val intent = Intent(context, ShowAttachmentsActivity::class.java)
            intent.putExtra("item", item)
            intent.putExtra("project_name", projectName)
            intent.putExtra("section_name", sectionName)
            intent.putExtra("from_notification", fromNotification)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        val imgHistory = findViewById<View>(R.id.img_history)
        imgHistory.setOnClickListener {
            val intent = Intent(context, HistoryProjectActivity::class.java)
            intent.putExtra("type", "activity")
            intent.putExtra("project_name", projectName)
            intent.putExtra("section_name", sectionName)
            intent.putExtra("ITEM", item)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        // Passes the section id (item.activity_id) and the activity id (item.id) separately,
        // following the same mapping as the requests.
        val imgPeople = findViewById<View>(R.id.img_people)
        imgPeople.setOnClickListener {
            val intent = Intent(context, AssignedPeopleActivity::class.java)
            intent.putExtra("type", "activity")
            intent.putExtra("project_name", projectName)
            intent.putExtra("share_id", shareID)
            intent.putExtra("section_name", sectionName)
            intent.putExtra("section_id", item!!.activity_id)
            intent.putExtra("activity_name", item!!.question)
            intent.putExtra("activity_id", item!!.id)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        // Saves only with permission and only when the completion differs from the stored total. A
        // stored "40" with completion 40 shows the update_progress toast, while 55 sends
        // updateActivityCompletion, whose callback runs doUpdateProgress.
        findViewById<View>(R.id.img_save).setOnClickListener {
            if (updateProgress) {
                if (item!!.total_progress!!.toInt() != getActivityCompletion()) {
                    updateActivityCompletion(shareID, item!!, null, object : SectionItemAdapter.Callback {
                        override fun showAttachments(position: Int, item: SectionItem?) {

                        }

                        override fun updateSectionProgress() {
                            doUpdateProgress()
                        }

                        override fun onActivityClick(item: SectionItem?) {

                        }
                    })
                } else {
                    Toast.makeText(context, getString(R.string.update_progress), Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, getString(R.string.no_access), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Opens VideoFrg for the first video attachment as a cancelable dialog, or shows a no_video
     * toast when there is none.
     */
    private fun playVideo() {
        if (videoPath.isNotEmpty()) {
            videoFrg = VideoFrg.Companion.newInstance(videoPath)
            videoFrg!!.isCancelable = true
            videoFrg!!.show(supportFragmentManager, "")
        } else {
            Toast.makeText(context, getText(R.string.no_video), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does the same as handleAttachments but reads item.attachments without replacing them.
     * initial and onResume call it, so both need aq to be set.
     */
    private fun showImage() {
        videoPath = item!!.attachments.firstOrNull { it.file_type == "video" }?.file ?: ""
        audioPath = item!!.attachments.firstOrNull { it.file_type == "audio" }?.file ?: ""
        if (item!!.attachments.size > 0) {
            run loop@{
                for (data in item!!.attachments) {
                    when (data.file_type) {
                        "image" -> {
                            aq!!.id(imgPicture).image(data.file)
                            imagePath = data.file
                            return@loop
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the project info panel. The icon switches between its two drawables to match the
     * panel's visibility.
     */
    private fun showInfo() {
        if (projectInfo.visibility == View.VISIBLE) {
            imgInfo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_receipt_80dp))
            projectInfo.visibility = View.GONE
        } else {
            imgInfo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_receipt_c_80dp))
            projectInfo.visibility = View.VISIBLE
        }
    }

    /**
     * When file_attached is set and the screen did not come from a notification, the item JSON is
     * saved; otherwise file_attached is reset to false. The screen then finishes with no
     * animation.
     */
    override fun onBackPressed() {
        if (!SPUser.getBooleanValue(context, "file_attached") || fromNotification) {
            SPUser.setBooleanValue(context, "file_attached", false)
        } else {
            SPUser.setString(context, "activity_data", Gson().toJson(item))
        }
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_assign -> {
                assignActivity()
            }
            R.id.img_edit -> {
                // Passes the current item, project id and names to the inherited edit flow, whose
                // response arrives in responseObject.
                editProjectActivity(item!!, shareID, projectName, sectionName)
            }
            R.id.img_delete -> {
                deleteActivity()
            }
            R.id.img_picture -> {
                if (imagePath != null && imagePath!!.isNotEmpty()) {
                    val intent = Intent(context, PinchActivity::class.java)
                    intent.putExtra("url", imagePath)
                    startActivity(intent)
                } else {
                    Toast.makeText(context, getText(R.string.no_image), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.img_video -> {
                playVideo()
            }
            R.id.img_recording -> {
                // The audio path is registered with setSelectedCommonPath before the preview
                // dialog opens.
                if (audioPath.isNotEmpty()) {
                    setSelectedCommonPath(audioPath)
                    dialogPreviewAudio(true)
                } else {
                    Toast.makeText(context, getText(R.string.no_audio), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.img_info -> {
                showInfo()
            }
            // Opens the inherited progress editor. Its callback sets updateFromBar before
            // doUpdateProgress so work_progress is redrawn as well.
            R.id.progress_bar -> {
                if (updateProgress) {
                    updateProjectActivity(shareID, item!!, object : SectionItemAdapter.Callback {
                        override fun showAttachments(position: Int, item: SectionItem?) {

                        }

                        override fun updateSectionProgress() {
                            updateFromBar = true
                            doUpdateProgress()
                        }

                        override fun onActivityClick(item: SectionItem?) {

                        }

                    })
                } else {
                    Toast.makeText(context, getString(R.string.no_access), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Order matters: the layout is inflated and set first, context is assigned, then getData,
     * which calls findViewById and reads context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = View.inflate(this, R.layout.activity_item, null)
        setContentView(rootView)
        context = this
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
        getData()
    }

    /**
     * When file_attached is set, only the attachments are taken from the stored activity_data
     * JSON. The other fields of item keep their current values, and the thumbnails are refreshed.
     */
    override fun onResume() {
        super.onResume()
        if (SPUser.getBooleanValue(context, "file_attached")) {
            val gson = Gson()
            val updatedItem = gson.fromJson(SPUser.getString(context, "activity_data"), SectionItem::class.java)
            item!!.attachments = updatedItem.attachments
            showImage()
        }
    }

    /**
     * Handles the inherited edit response, acting only on status 200. A missing attachments array
     * throws at !!, and only JSONException is caught.
     */
    override fun responseObject(response: JSONObject?) {
        super.responseObject(response)
        try {
            val status = response!!.getInt("status")
            if (status == 200) {
                val resp = response.getJSONObject("response")
                val ownerId = resp.optString("owner_id")
                val ownerEmail = resp.optString("owner_email")
                val ownerName = resp.optString("owner_name")
                val question = resp.optString("question")
                val description = resp.optString("description")
                val startDate = resp.optString("start_date")
                val endDate = resp.optString("end_date")

                val gson = Gson()
                val jsonArray = resp.optJSONArray("attachments")
                val attachments = gson.fromJson<ArrayList<AttachmentData>>(jsonArray!!.toString(), object : TypeToken<List<AttachmentData>>() {}.type)

                responsiblePerson = ownerEmail

                activityName.text = question
                descriptionT.text = description
                personMail.text = ownerEmail
                startDateS = startDate
                endDateS = endDate

                // Unlike initial, this also resets the colour when there is no owner, so removing
                // an assignment is reflected.
                if (responsiblePerson.isNotEmpty()) {
                    userAssigned.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                } else {
                    userAssigned.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryBgDark))
                }
                // The text "null" or an empty date clears the view. A date containing "0000", such
                // as "0000-00-00", leaves the previous text in place.
                if (startDate != null && !startDate.equals("null", ignoreCase = true)) {
                    if (startDate.isNotEmpty()) {
                        if (!startDate.contains("0000")) this.startDate.text = startDate.substring(0, 10)
                    } else
                        this.startDate.text = ""
                } else {
                    this.startDate.text = ""
                }

                if (endDate != null && !endDate.equals("null", ignoreCase = true)) {
                    if (endDate.isNotEmpty()) {
                        if (!endDate.contains("0000")) this.endDate.text = endDate.substring(0, 10)
                    } else
                        this.endDate.text = ""
                } else {
                    this.endDate.text = ""
                }

                // The text "null" or an empty name clears the responsible person view.
                if (!ownerName.equals("null", ignoreCase = true)) {
                    if (ownerName.isNotEmpty()) {
                        person.text = ownerName
                    } else {
                        person.text = ""
                    }
                } else {
                    person.text = ""
                }
                handleAttachments(attachments)


                // The item is updated after the views. The activity_edited flag and the new item
                // JSON are then saved for the screen returned to.
                item!!.question = question
                item!!.description = description
                item!!.start_date = startDate
                item!!.end_date = endDate
                item!!.owner_id = ownerId
                item!!.owner_email = ownerEmail
                item!!.owner_name = ownerName

                SPUser.setBooleanValue(context, "activity_edited", true)
                SPUser.setString(context, "activity_data", Gson().toJson(item))

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the inherited progress or attachment response. Only attachments are read from it;
     * the image is reloaded from imagePath, and the video and audio icons switch between their
     * active and dimmed drawables.
     */
    override fun responseObjectProgress(response: JSONObject?) {
        super.responseObjectProgress(response)
        try {
            val status = response!!.getInt("status")
            if (status == 200) {
                val resp = response.getJSONObject("response")
                val gson = Gson()
                val jsonArray = resp.optJSONArray("attachments")
                val attachments = gson.fromJson<ArrayList<AttachmentData>>(jsonArray!!.toString(), object : TypeToken<List<AttachmentData>>() {}.type)
                handleAttachments(attachments)

                // Reloads the picture from imagePath, which may still hold an earlier value when
                // the new list has no image.
                aq!!.id(imgPicture).image(imagePath)
                if (videoPath.length > 0) {
                    imgVideo.setImageResource(R.drawable.ic_theaters_80dp)
                } else {
                    imgVideo.setImageResource(R.drawable.ic_theaters_d_80dp)
                }
                if (audioPath.isNotEmpty()) {
                    imgAudio.setImageResource(R.drawable.ic_voice_80dp)
                } else {
                    imgAudio.setImageResource(R.drawable.ic_voice_d_80dp)
                }

                SPUser.setBooleanValue(context, "activity_edited", true)
                SPUser.setString(context, "activity_data", Gson().toJson(item))

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the video dialog once playback ends. The safe call does nothing if no video was
     * opened.
     */
    override fun videoCompleted() {
        videoFrg?.dismiss()
    }
}
