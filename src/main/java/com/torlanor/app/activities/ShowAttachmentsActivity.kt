/*
 * Shows the attachments of one section item, lets the user filter them by kind, add files or
 * links, upload them and delete them. initial reads the launch extras, decides whether attaching
 * and deleting are allowed, and showAttachments sorts the item's attachments into all plus one
 * list per kind. The common field points at whichever list the RecyclerView shows, and setAdapter
 * pushes it to the adapter. Picked files collect in attachment through selectedFile, doUpload
 * starts an upload for each one not yet finished, and responseObject files each server reply into
 * the lists. onBackPressed writes the updated list to SPUser when files were attached.
 */
package com.torlanor.app.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.AttachmentsAdapter
import com.torlanor.app.pojo.SectionItem
import com.torlanor.app.pojo.SectionItem.AttachmentData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.DownloadFile
import com.torlanor.app.util.ViewInitialization
import com.torlanor.app.util.Urls

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class ShowAttachmentsActivity : BaseActivity(), View.OnClickListener {

    private lateinit var context: Context
    private lateinit var imgImage: ImageView
    private lateinit var imgVideo: ImageView
    private lateinit var imgAudio: ImageView
    private lateinit var imgOther: ImageView
    private lateinit var imgLink: ImageView
    private lateinit var empty: ImageView
    /**
     * Stays "0" until an item from the extras supplies its id; uploads and retries send this
     * value.
     */
    private var activityID: String? = "0"

    private var sectionItem: SectionItem? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private var adapter: AttachmentsAdapter? = null

    /**
     * all holds every attachment; the five lists after it hold the same objects split by
     * file_type, so adding or removing an item must touch all and its kind list together.
     */
    private val all = arrayListOf<AttachmentData>()
    private val image = arrayListOf<AttachmentData>()
    private val video = arrayListOf<AttachmentData>()
    private val audio = arrayListOf<AttachmentData>()
    private val other = arrayListOf<AttachmentData>()
    private val link = arrayListOf<AttachmentData>()

    /**
     * Points at one of the lists above or at attachment. changeIcon compares it by identity (!==),
     * so it must be reassigned to those exact list objects and never to a copy.
     */
    private var common = arrayListOf<AttachmentData>()
    /**
     * Files and links picked in this session and not yet sent; cleared when the filter view comes
     * back.
     */
    private val attachment = arrayListOf<AttachmentData>()
    /**
     * Paths of finished uploads, shared with each UploadFileToServer. doUpload skips any path
     * found here, and responseObject treats the upload as done once its size equals attachment's
     * size.
     */
    private val completed = arrayListOf<String>()
    private var itemPosition: Int = 0
    /**
     * Read only when the adapter is first built, so it must be set before the first setAdapter
     * call.
     */
    private var showDelete = false
    /**
     * Blocks a second upload start and blocks leaving the screen while true.
     */
    private var fileUploading = false
    private lateinit var uploadOption: LinearLayout
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private val REQUEST_PERMISSION = 18


    /**
     * Creates the download folders at once if write access is already granted. Otherwise it asks
     * for access, and the folders are made in onRequestPermissionsResult only if the user grants
     * it.
     */
    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSION
            )
        } else {
            createDirectories()
        }
    }


    /**
     * Makes Pictures, Videos, Audios and Others under external storage at <app_name>/Downloads.
     * mkdirs also creates missing parents, and folders that already exist are left as they are.
     */
    private fun createDirectories() {
        var directory = "${Environment.getExternalStorageDirectory()}/${getString(R.string.app_name)}/Downloads/Pictures"
        var dirFile = File(directory)
        if (!dirFile.exists()) dirFile.mkdirs()

        directory = "${Environment.getExternalStorageDirectory()}/${getString(R.string.app_name)}/Downloads/Videos"
        dirFile = File(directory)
        if (!dirFile.exists()) dirFile.mkdirs()

        directory = "${Environment.getExternalStorageDirectory()}/${getString(R.string.app_name)}/Downloads/Audios"
        dirFile = File(directory)
        if (!dirFile.exists()) dirFile.mkdirs()

        directory = "${Environment.getExternalStorageDirectory()}/${getString(R.string.app_name)}/Downloads/Others"
        dirFile = File(directory)
        if (!dirFile.exists()) dirFile.mkdirs()

    }


    /**
     * Views are bound before the extras are read because the extras fill in and show or hide those
     * views. The rights check also runs before showAttachments, so the adapter gets the final
     * showDelete value.
     */
    private fun initial() {
        imgImage = findViewById(R.id.img_image)
        imgVideo = findViewById(R.id.img_video)
        imgAudio = findViewById(R.id.img_audio)
        imgOther = findViewById(R.id.img_other_file)
        imgLink = findViewById(R.id.img_link)
        empty = findViewById(R.id.img_empty)
        uploadOption = findViewById(R.id.lyt_upload_option)
        recyclerView = findViewById(R.id.rv_history_project)
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        val initialization = ViewInitialization(context, this, null)
        val btnUpload: Button = initialization.getButton(R.id.btn_upload)
        val btnCancel: Button = initialization.getButton(R.id.btn_cancel)
        val title: TextView = findViewById(R.id.txt_title)
        title.text = getText(R.string.attached_files)

        val bundle = intent.extras
        if (bundle != null) {
            val projectName = bundle.getString("project_name")
            val sectionName = bundle.getString("section_name")
            val fromNotification = bundle.getBoolean("from_notification")
            itemPosition = bundle.getInt("item_position")

            if (projectName != null && projectName.isNotEmpty()) {
                findViewById<TextView>(R.id.txt_project_name).text = projectName
            } else {
                findViewById<View>(R.id.layout_project).visibility = View.GONE
            }

            if (sectionName != null && sectionName.isNotEmpty()) {
                findViewById<TextView>(R.id.txt_section_name).text = sectionName
                findViewById<View>(R.id.layout_section).visibility = View.VISIBLE
            }

            // A missing "item" extra gives null, and the else branch then shows an empty adapter.
            sectionItem = bundle.getSerializable("item") as SectionItem?
            if (sectionItem != null) {
                // The stored user id is turned into a string so it can be compared with the string
                // ids of the item and the stored ids.
                val userId = "" + SPUser.getLong(context, "user_id").toString()

                // Owners and responsible users may attach and delete files
                if (fromNotification) {
                    if (SPUser.getString(context, "is_owner") == "yes" || SPUser.getString(context, "is_responsible") == "yes" || sectionItem!!.user_id == userId || sectionItem!!.owner_id == userId) {
                        findViewById<View>(R.id.fb_attach).visibility = View.VISIBLE
                        showDelete = true
                    }
                } else {
                    // Outside a notification, rights come from the stored owner and responsible
                    // ids of the project and section, or from the item's own user or owner id, all
                    // compared as strings.
                    if (SPUser.getString(context, "project_owner") == userId || SPUser.getString(context, "project_res") == userId || SPUser.getString(
                            context, "section_owner") == userId || SPUser.getString(context, "section_res") == userId || sectionItem!!.user_id == userId || sectionItem!!.owner_id == userId
                    ) {
                        findViewById<View>(R.id.fb_attach).visibility = View.VISIBLE
                        showDelete = true

                    }
                }

                val txtActivityName = findViewById<TextView>(R.id.txt_activity_name)
                txtActivityName.text = sectionItem!!.question
                findViewById<View>(R.id.layout_activity).visibility = View.VISIBLE

                activityID = sectionItem!!.id
                showAttachments(sectionItem!!.attachments)
            } else {
                // With no extras at all, no adapter is set here; it is first created by a filter
                // tap or a file pick.
                setAdapter()
            }
        }

        imgImage.setOnClickListener(this)
        imgVideo.setOnClickListener(this)
        imgAudio.setOnClickListener(this)
        imgOther.setOnClickListener(this)
        imgLink.setOnClickListener(this)
        btnUpload.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        findViewById<View>(R.id.fb_attach).setOnClickListener(this)
        findViewById<View>(R.id.img_back).setOnClickListener(this)
        // Runs last, so folder creation never holds up filling the list.
        checkPermission()
    }


    /**
     * The first call builds the adapter with its callbacks and attaches it. Later calls hand over
     * the current common list and refresh every row, which is needed because common may now point
     * at a different list object.
     */
    private fun setAdapter() {
        if (adapter == null) {
            adapter = AttachmentsAdapter(
                context, common, showDelete,
                object : AttachmentsAdapter.Callback {
                    override fun onItemClick(item: AttachmentData) {
                        // Images open in PinchActivity, video and audio use the players this
                        // activity has, and links and other files are passed to whatever app
                        // handles ACTION_VIEW.
                        when (item.file_type) {
                            "image" -> {
                                startActivity(
                                    Intent(this@ShowAttachmentsActivity, PinchActivity::class.java)
                                        .putExtra("url", item.file)
                                )
                            }
                            "video" -> {
                                onPlayVideo(context, item.file)
                            }
                            "audio" -> {
                                setSelectedCommonPath(item.file)
                                dialogPreviewAudio(true)
                            }
                            "link" -> {
                                try {
                                    var link = item.file_name!!
                                    if (!link.startsWith("http://") && !link.startsWith("https://")) link = "http://" + link
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    Toast.makeText(context, "Page not found", Toast.LENGTH_SHORT).show()
                                    e.printStackTrace()
                                }
                            }
                            else -> {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.file))
                                    startActivity(intent)
                                } catch (e: java.lang.Exception) {
                                    Toast.makeText(context, "Unable to view this file", Toast.LENGTH_SHORT).show()
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    override fun downloadFile(view: View, item: AttachmentData) {
                        DownloadFile(context, view, item.file_name!!, item.file_type!!).execute(item.file)
                    }

                    override fun deleteFile(item: AttachmentData) {
                        doDelete(item)
                    }

                    override fun retryUploadFile(view: View, item: AttachmentData) {
                        // Passes the same completed list, so a retried file counts toward the
                        // finish check in responseObject.
                        UploadFileToServer(view, activityID!!, item.file!!, item.file_type!!, completed).execute()
                    }
                })
            recyclerView.adapter = adapter
        } else {
            adapter!!.setData(common)
            adapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Each filter button toggles. When the shown list is not the chosen list itself, that list is
     * shown; otherwise the view falls back to all.
     */
    private fun changeIcon(position: Int) {
        // Positions 0 to 4 are image, video, audio, other and link, matching onClick. Every branch
        // also turns the other four icons to their "_d" drawables. The empty placeholder always
        // uses the tapped kind's icon, even when the view falls back to all. For example, tapping
        // image twice shows image and then all.
        if (position == 0) {
            if (common !== image) {
                imgImage.setImageResource(R.drawable.ic_image_c_80dp)
                common = image
            } else {
                imgImage.setImageResource(R.drawable.ic_image_d_80dp)
                common = all
            }

            imgVideo.setImageResource(R.drawable.ic_theaters_d_80dp)
            imgAudio.setImageResource(R.drawable.ic_voice_d_80dp)
            imgOther.setImageResource(R.drawable.ic_insert_drive_file_d_80dp)
            imgLink.setImageResource(R.drawable.ic_link_d_80dp)
            showEmpty(common.size, R.drawable.ic_image_e_80dp)
        } else if (position == 1) {
            if (common !== video) {
                imgVideo.setImageResource(R.drawable.ic_theaters_80dp)
                common = video
            } else {
                imgVideo.setImageResource(R.drawable.ic_theaters_d_80dp)
                common = all
            }

            imgImage.setImageResource(R.drawable.ic_image_d_80dp)
            imgAudio.setImageResource(R.drawable.ic_voice_d_80dp)
            imgOther.setImageResource(R.drawable.ic_insert_drive_file_d_80dp)
            imgLink.setImageResource(R.drawable.ic_link_d_80dp)
            showEmpty(common.size, R.drawable.ic_theaters_e_80dp)
        } else if (position == 2) {
            if (common !== audio) {
                imgAudio.setImageResource(R.drawable.ic_voice_80dp)
                common = audio
            } else {
                imgAudio.setImageResource(R.drawable.ic_voice_d_80dp)
                common = all
            }
            imgImage.setImageResource(R.drawable.ic_image_d_80dp)
            imgVideo.setImageResource(R.drawable.ic_theaters_d_80dp)
            imgOther.setImageResource(R.drawable.ic_insert_drive_file_d_80dp)
            imgLink.setImageResource(R.drawable.ic_link_d_80dp)
            showEmpty(common.size, R.drawable.ic_voice_e_80dp)
        } else if (position == 3) {
            if (common !== other) {
                imgOther.setImageResource(R.drawable.ic_insert_drive_file_80dp)
                common = other
            } else {
                imgOther.setImageResource(R.drawable.ic_insert_drive_file_d_80dp)
                common = all
            }
            imgImage.setImageResource(R.drawable.ic_image_d_80dp)
            imgVideo.setImageResource(R.drawable.ic_theaters_d_80dp)
            imgAudio.setImageResource(R.drawable.ic_voice_d_80dp)
            imgLink.setImageResource(R.drawable.ic_link_d_80dp)
            showEmpty(common.size, R.drawable.ic_insert_drive_file_e_80dp)
        } else if (position == 4) {
            if (common !== link) {
                imgLink.setImageResource(R.drawable.ic_link_80dp)
                common = link
            } else {
                imgLink.setImageResource(R.drawable.ic_link_d_80dp)
                common = all
            }
            imgImage.setImageResource(R.drawable.ic_image_d_80dp)
            imgVideo.setImageResource(R.drawable.ic_theaters_d_80dp)
            imgAudio.setImageResource(R.drawable.ic_voice_d_80dp)
            imgOther.setImageResource(R.drawable.ic_insert_drive_file_d_80dp)
            showEmpty(common.size, R.drawable.ic_link_e_80dp)
        }
        setAdapter()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_image -> changeIcon(0)
            R.id.img_video -> changeIcon(1)
            R.id.img_audio -> changeIcon(2)
            R.id.img_other_file -> changeIcon(3)
            R.id.img_link -> changeIcon(4)
            // Sets the flag before asking for permission so the later pick is routed back to this
            // screen.
            R.id.fb_attach -> {
                fromShowAttachment = true
                requestPermission()
            }
            R.id.btn_upload -> {
                // Prevents a second round of uploads from starting while the first is running.
                if (!fileUploading)
                    doUpload()
                else
                    Toast.makeText(context, "File(s) uploading on progress...", Toast.LENGTH_SHORT).show()
            }
            R.id.btn_cancel -> {
                // Clears the upload flags, then returns to the filter view and drops the pending
                // picks and the finished paths.
                fileUploading = false
                cancelFileUpload = true
                showImageFiles()
                Toast.makeText(context, "File(s) uploading cancelled", Toast.LENGTH_SHORT).show()
            }
            R.id.img_back -> onBackPressed()
        }
    }


    /**
     * Hides the placeholder only when it is showing, so a non-empty list leaves a hidden
     * placeholder untouched.
     */
    private fun showEmpty(size: Int, imageRes: Int) {
        if (size == 0) {
            empty.setImageResource(imageRes)
            empty.visibility = View.VISIBLE
        } else if (empty.visibility == View.VISIBLE) {
            empty.visibility = View.GONE
        }
    }


    /**
     * Puts the filter bar back in place of the upload bar. common is attachment at this point, not
     * image, so changeIcon(0) selects the image filter instead of toggling it off.
     */
    private fun showImageFiles() {
        val attachType = findViewById<View>(R.id.lyt_file_type)
        uploadOption.visibility = View.GONE
        attachType.visibility = View.VISIBLE
        attachment.clear()
        completed.clear()
        changeIcon(0)
    }


    /**
     * Appends to the lists without clearing them. A null or unknown file_type goes to other.
     */
    private fun showAttachments(list: ArrayList<AttachmentData>) {
        if (list.size > 0) {
            for (data in list) {
                all.add(data)
                when (data.file_type) {
                    "image" -> image.add(data)
                    "video" -> video.add(data)
                    "audio" -> audio.add(data)
                    "link" -> link.add(data)
                    else -> other.add(data)
                }
            }
        }
        common = all
        setAdapter()
        showEmpty(common.size, R.drawable.ic_attach_e_80dp)
    }


    /**
     * With nothing picked, only a toast is shown. Otherwise the file_attached flag is set, which
     * onBackPressed later reads to decide whether to save.
     */
    private fun doUpload() {
        if (attachment.size == 0) {
            fileUploading = false
            Toast.makeText(context, "No file(s) to upload", Toast.LENGTH_SHORT).show()
        } else {
            fileUploading = true
            SPUser.setBooleanValue(context, "file_attached", true)
            for (i: Int in attachment.indices) {
                // A path already in completed is skipped, so pressing upload again after a partial
                // run sends only the files still pending.
                if (!completed.contains(attachment[i].file)) {
                    // The row view is looked up by the same index as attachment, so the list shown
                    // must be attachment while uploading. A row off screen has no view to mark.
                    val view = layoutManager.findViewByPosition(i)
                    UploadFileToServer(view, activityID!!, attachment[i].file!!, attachment[i].file_type!!, completed).execute()
                }
            }
        }
    }


    /**
     * The first pick swaps the filter bar for the upload bar. Each pick is added to attachment and
     * that list is shown, which is what doUpload's index-based row lookup relies on.
     */
    override fun selectedFile(path: String?, type: String?) {
        super.selectedFile(path, type)
        if (uploadOption.visibility == View.GONE) {
            uploadOption.visibility = View.VISIBLE
            val attachType = findViewById<View>(R.id.lyt_file_type)
            attachType.visibility = View.GONE
        }
        val data = AttachmentData()
        Log.e("path", path!!)
        Log.e("type)", type!!)
        // For a link the path is the address itself, so it serves as both file and file_name.
        if (type == "link") {
            data.file_type = "link"
            data.file = path
            data.file_name = path
            data.id = ""
        } else {
            val file = File(path)
            // Main part of the MIME type, e.g. "image" of "image/png"
            val ext =
                type.split(delimiters = *arrayOf("/"), ignoreCase = false, limit = 0)
                    .toTypedArray()
            // The empty id marks an entry that the server does not know yet.
            data.file_type = ext[0]
            data.file = path
            data.file_name = file.name
            data.id = ""
            Log.e("type", ext[0])
        }
        Log.e("path", path)
        attachment.add(data)
        common = attachment
        setAdapter()
    }

    /**
     * Builds an entry from the server's "response" object, using the server id as a string, and
     * adds it to all and its kind list. A missing or malformed response ends in the catch with
     * nothing added.
     */
    override fun responseObject(resp: JSONObject?) {
        super.responseObject(resp)
        try {
            val jsonObject = resp!!.optJSONObject("response")!!
            val fileName = jsonObject.optString("file_name")
            val type = jsonObject.optString("type")
            val typeId = jsonObject.optString("type_id")
            val user = jsonObject.optString("user_id")
            val fileType = jsonObject.optString("file_type")
            val file = jsonObject.optString("file")
            val id = jsonObject.optInt("id")

            val data = AttachmentData()
            data.file_name = fileName
            data.type = type
            data.type_id = typeId
            data.user_id = user
            data.file_type = fileType
            data.file = file
            data.id = "" + id
            all.add(data)

            when (fileType) {
                "image" -> image.add(data)
                "video" -> video.add(data)
                "audio" -> audio.add(data)
                "link" -> link.add(data)
                else -> other.add(data)
            }

            Log.e("ALl", completed.size.toString() + "")
            // For example, with three files picked the upload finishes when the third path reaches
            // completed: 3 == 3 clears the flag and restores the filter view.
            if (completed.size == attachment.size) {
                fileUploading = false
                Toast.makeText(context, "File(s) are uploaded successfully", Toast.LENGTH_SHORT).show()
                showImageFiles()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sends the user id and the attachment id. On success the same object is removed from all and
     * its kind list, and because common points at one of them, setAdapter shows the change at
     * once. On failure only the server message is shown.
     */
    private fun doDelete(data: AttachmentData?) {
        val request = HashMap<String, String>()
        request["user_id"] = "" + SPUser.getLong(context, "user_id").toString()
        request["attachment_id"] = data!!.id!!

        // context is this activity, set in onCreate, so the cast yields its fragment manager.
        val net = NetData(context, (context as AppCompatActivity).supportFragmentManager)
        net.request(Urls.DELETE_ATTACHMENT, request, object : NetData.Callback {
            override fun onResult(jsonObject: JSONObject?, status: Boolean, msg: String?) {
                if (status) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    all.remove(data)
                    when (data.file_type) {
                        "image" -> image.remove(data)
                        "video" -> video.remove(data)
                        "audio" -> audio.remove(data)
                        "link" -> link.remove(data)
                        else -> other.remove(data)
                    }
                    setAdapter()
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_attachments)
        // Must be set before initial, which uses it throughout.
        context = this
        initial()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since only one permission is requested.
        if (requestCode == REQUEST_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createDirectories()
        }
    }

    override fun onBackPressed() {
        // Leaving is refused while an upload is running.
        if (fileUploading) {
            Toast.makeText(context, "File(s) uploading on progress...", Toast.LENGTH_SHORT).show()
            return
        }

        // Saves only when this session attached files and something remains. The full list is
        // stored as JSON under "attached_files", and the item with its new attachments is stored
        // under "activity_data".
        if (SPUser.getBooleanValue(context, "file_attached") && all.isNotEmpty()) {
            SPUser.setString(context, "attached_files", Gson().toJson(all))
            sectionItem!!.attachments = all
            SPUser.setString(context, "activity_data", Gson().toJson(sectionItem))
        }
        fromShowAttachment = false
        finish()
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0)
    }

}
