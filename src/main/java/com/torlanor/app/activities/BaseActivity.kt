/*
 * Gives the observation, project and attachment screens their shared dialogs, pickers and uploads.
 * An activity dialog binds its preview views to the fields of this class and resets the selected
 * paths. The picker flow (requestPermission, dialogUploadFile, then onResume with a media scan)
 * and selectedFile fill those paths. saveActivity then sends them as one multipart request from a
 * background thread and reports back on the main thread. Project activities go through NetData
 * instead, and an invite is offered when the server flags an unknown person. The completion points
 * keep the chosen percentage in activityCompletion until updateActivityCompletion sends it.
 */
package com.torlanor.app.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.MailAdapter
import com.torlanor.app.adapter.SectionItemAdapter
import com.torlanor.app.pojo.ActivityData
import com.torlanor.app.pojo.MailData
import com.torlanor.app.pojo.SectionItem
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.Common
import com.torlanor.app.util.MultipartUtility
import com.torlanor.app.util.Urls
import com.torlanor.app.util.Utility

import org.json.JSONException
import org.json.JSONObject

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

/**
 * Shared base of the observation, project and attachment screens: the add/edit dialogs of wizard
 * and project activities, the completion points, the file picker and its previews, audio and video
 * playback, invites and attachment uploads. Subclasses hear back through loadData, responseObject,
 * responseObjectProgress and selectedFile.
 */
open class BaseActivity : AppCompatActivity() {

    /** Set while the picker was opened for the recording of a wizard activity: only audio is taken. */
    var fromCommonActivity = false
    /** Set by ShowAttachmentsActivity: picked files go to its upload queue uncropped. */
    var fromShowAttachment = false
    /** Set to stop the running upload; UploadProgressCallback clears it when it cancels. */
    var cancelFileUpload = false

    // Previews of the open activity dialog; null while none is open.
    var videoIcon: ImageView? = null
    var removeVideo: View? = null
    var recordingIcon: ImageView? = null
    var removeRecording: View? = null
    var thumbnail: ImageView? = null
    var otherFile: ImageView? = null
    var removeOtherFile: View? = null
    private var picture: ImageView? = null
    private var removePicture: View? = null

    /** The file the previews and the audio player work on. */
    private var selectedCommonPath: String? = null
    /**
     * Local paths picked for the open dialog. saveActivity uploads each non-null one as a file
     * part, so null means there is nothing new to send.
     */
    private var selectedVideoPath: String? = null
    private var selectedImagePath: String? = null
    private var selectedAudioPath: String? = null
    /**
     * Sent as start_date and end_date by saveProjectActivity, where null goes out as an empty
     * field.
     */
    private var selectedStartDate: String? = null
    private var selectedEndDate: String? = null
    /** Section of the user-section step whose questions the activity dialog adds and edits. */
    var sectionId: String? = null
    /** Completion percentage chosen on the points of a work_progress view. */
    private var activityCompletion = 0

    /**
     * Matched in onRequestPermissionsResult, so the picker opens once the user has answered the
     * request.
     */
    private val REQUEST_FILE_PERMISSION = 21
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes, compared against File.length() in checkFileSizeHigh.
     */
    private val MAX_VIDEO_SIZE = 50L * 1024 * 1024

    /**
     * Loads the screen's list; the activity dialogs call it again after a save.
     */
    open fun loadData() {
    }

    /**
     * The reply of a save made by a dialog or an upload of this class.
     */
    open fun responseObject(response: JSONObject?) {
    }

    /**
     * The reply of a completion update.
     */
    open fun responseObjectProgress(response: JSONObject?) {
    }

    /**
     * A file picked through the picker (type is its MIME type), a recording ("audio") or a link
     * ("link"). The picked audio becomes the recording of the open activity dialog.
     */
    open fun selectedFile(path: String?, type: String?) {
        // Any audio MIME type (e.g. "audio/mpeg") or the "audio" tag from dialogPreviewAudio fills
        // the recording slot, and other types are ignored here. A subclass that overrides this
        // must call super to keep that behaviour.
        if (type != null && type.startsWith("audio"))
            selectedAudioPath = path
    }

    /**
     * Turns the getLeanActivityList reply into rows. Each item of "response" carries its name under
     * nameKey, which differs per step (e.g. "activity_name", "unsafe_obver_name").
     */
    fun getActivityDataFromServer(response: JSONObject, nameKey: String): ArrayList<ActivityData> {
        val list = ArrayList<ActivityData>()
        // optJSONArray gives null when "response" is missing or is not an array, and then the list
        // comes back empty instead of throwing.
        val array = response.optJSONArray("response")
        if (array != null) {
            for (i in 0 until array.length()) {
                // getJSONObject throws JSONException when an element is not an object. The opt
                // calls below give "" or 0 for missing keys instead.
                val item = array.getJSONObject(i)
                // Every row gets 0 as its last constructor argument.
                list.add(
                    ActivityData(
                        item.optString("id"), item.optLong("user_id"), item.optString(nameKey),
                        item.optString("description"), item.optString("imagePath"), item.optString("videoPath"),
                        item.optString("audioPath"), item.optString("created_date"), 0
                    )
                )
            }
        }
        return list
    }

    override fun onResume() {
        super.onResume()
        // A picker hands its file back through SPUser; the media scan tells its type.
        if (SPUser.getBooleanValue(this, SPUser.FROM_GALLERY) || SPUser.getBooleanValue(this, SPUser.FROM_FILE_MANAGER)) {
            // Both flags are cleared before the scan, so a later resume does not hand the same
            // file over again.
            SPUser.setBooleanValue(this, SPUser.FROM_GALLERY, false)
            SPUser.setBooleanValue(this, SPUser.FROM_FILE_MANAGER, false)
            val path = SPUser.getString(this, SPUser.FILE_PATH)
            // The path stored in SPUser is scanned, and FileManagerScanClient receives the scan
            // result.
            MediaScannerConnection.scanFile(this, arrayOf(path), null, FileManagerScanClient(this))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array means the request was interrupted, and then nothing opens.
        if (requestCode == REQUEST_FILE_PERMISSION && grantResults.isNotEmpty()) {
            for (result in grantResults) {
                // One refusal of the two stops here. The picker opens only when storage and
                // microphone are both granted.
                if (result != PackageManager.PERMISSION_GRANTED) return
            }
            dialogUploadFile()
        }
    }

    /**
     * Asks for storage and microphone access, then offers the ways to pick a file.
     */
    fun requestPermission() {
        // Both permissions are requested together whenever either is missing, so one system
        // request covers the pair.
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_FILE_PERMISSION)
                // Returns without opening the picker; onRequestPermissionsResult opens it after
                // the grant.
                return
            }
        }
        // Both permissions are already granted, so the picker opens straight away.
        dialogUploadFile()
    }

    @SuppressLint("InflateParams")
    private fun dialogUploadFile() {
        val view = layoutInflater.inflate(R.layout.dialog_upload_file, null)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        // Every choice closes this dialog first. The picker screens hand their file back later
        // through SPUser and onResume, while record and link stay in this activity.
        val pick = View.OnClickListener { v ->
            dialog.dismiss()
            when (v.id) {
                R.id.txt_images -> startActivity(Intent(this, ImagesVideosActivity::class.java).putExtra("type", "image"))
                R.id.txt_videos -> startActivity(Intent(this, ImagesVideosActivity::class.java).putExtra("type", "video"))
                R.id.txt_audios -> startActivity(Intent(this, AudiosDocsActivity::class.java).putExtra("type", "audio"))
                R.id.txt_documents -> startActivity(Intent(this, AudiosDocsActivity::class.java).putExtra("type", "document"))
                R.id.txt_file_manager -> startActivity(Intent(this, FileManagerActivity::class.java))
                R.id.txt_record -> dialogRecordAudio()
                R.id.txt_link -> dialogAddUrl()
            }
        }
        // One listener serves all seven choices, and the when above tells them apart by view id.
        for (id in arrayOf(R.id.txt_images, R.id.txt_videos, R.id.txt_audios, R.id.txt_documents, R.id.txt_file_manager, R.id.txt_record, R.id.txt_link))
            view.findViewById<View>(id).setOnClickListener(pick)
        view.findViewById<View>(R.id.tv_save_activity_dialog_cancel).setOnClickListener(UploadFileDismissListener(dialog))
        dialog.show()
    }

    /**
     * A typed link is handed on as a picked file of type "link".
     */
    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    private fun dialogAddUrl() {
        val view = layoutInflater.inflate(R.layout.dialog_add_url, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        val link = view.findViewById<EditText>(R.id.et_link)
        link.setOnTouchListener(AddUrlTouchListener(link))
        view.findViewById<View>(R.id.tv_save_activity_dialog_cancel).setOnClickListener(AddUrlCancelListener(dialog))
        view.findViewById<View>(R.id.tv_save_activity_dialog_ok).setOnClickListener {
            // The trim with it <= ' ' drops spaces and control characters at both ends, e.g. "
            // a.b/c \n" becomes "a.b/c".
            val url = link.text.toString().trim { it <= ' ' }
            if (url.isEmpty()) {
                link.error = "Enter link"
            } else {
                dialog.dismiss()
                // Goes through selectedFile, so a subclass override decides what to do with the
                // link. The base version ignores the type "link".
                selectedFile(url, "link")
            }
        }
        dialog.show()
    }

    /**
     * Records from the microphone; the stopped recording is scanned and offered for preview.
     */
    @SuppressLint("InflateParams")
    private fun dialogRecordAudio() {
        val view = layoutInflater.inflate(R.layout.dialog_record_audio, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        val chronometer = view.findViewById<Chronometer>(R.id.chronometer)
        val run = view.findViewById<TextView>(R.id.run)
        // recorder and file live in this closure. A null recorder means idle, so the same button
        // both starts and stops the recording.
        var recorder: MediaRecorder? = null
        var file: File? = null
        run.setOnClickListener {
            if (recorder == null) {
                // Recordings go under external storage in <app name>/Recordings, and mkdirs
                // creates any missing levels.
                val directory = File("${Environment.getExternalStorageDirectory()}/${getString(R.string.app_name)}/Recordings")
                if (!directory.exists()) directory.mkdirs()
                // The file is named by the current time in milliseconds, as REC_<millis>.m4a.
                file = File(directory, "REC_" + System.currentTimeMillis() + ".m4a")
                recorder = MediaRecorder()
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // then prepare before start. Setting the encoder before the format throws
                // IllegalStateException.
                recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
                recorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                recorder!!.setOutputFile(file!!.absolutePath)
                recorder!!.prepare()
                recorder!!.start()
                // The base is set to now, so the chronometer shows the length of this recording.
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
                run.text = getText(R.string.stop)
            } else {
                // stop finishes the file, and release frees the microphone.
                recorder!!.stop()
                recorder!!.release()
                // Cleared before the dismiss below, so the dismiss listener does not release the
                // recorder a second time.
                recorder = null
                chronometer.stop()
                dialog.dismiss()
                // Only a finished recording is scanned, and RecordingScanClient receives the
                // result.
                MediaScannerConnection.scanFile(this, arrayOf(file!!.absolutePath), null, RecordingScanClient(this))
            }
        }
        // Cancel while recording drops the recorder unused.
        dialog.setOnDismissListener {
            recorder?.release()
            recorder = null
        }
        view.findViewById<View>(R.id.tv_save_activity_dialog_cancel).setOnClickListener(UploadAudioDismissListener(dialog))
        dialog.show()
    }

    fun setSelectedCommonPath(path: String?) {
        selectedCommonPath = path
    }

    fun setSelectedVideoPath(path: String?) {
        selectedVideoPath = path
    }

    /**
     * Plays selectedCommonPath. With preview false it is a new recording, which OK takes as the
     * recording of the open activity dialog (or queues for upload).
     */
    @SuppressLint("InflateParams")
    fun dialogPreviewAudio(preview: Boolean) {
        val view = layoutInflater.inflate(R.layout.dialog_preview_audio, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        // selectedCommonPath must be set before this call. File.name gives its last path segment
        // as the title.
        view.findViewById<TextView>(R.id.txt_file_name).text = File(selectedCommonPath!!).name
        val player = MediaPlayer()
        // prepareAsync returns at once, and PreviewAudioPreparedListener gets the player when it
        // is ready.
        player.setOnPreparedListener(PreviewAudioPreparedListener)
        try {
            player.setDataSource(selectedCommonPath)
            player.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Releasing on every dismiss frees the player whichever button closes the dialog.
        dialog.setOnDismissListener { player.release() }
        val cancel = view.findViewById<View>(R.id.tv_save_activity_dialog_cancel)
        val ok = view.findViewById<View>(R.id.tv_save_activity_dialog_ok)
        // With preview true this is a plain player with one button. With false it asks whether to
        // keep the new recording.
        if (preview) {
            cancel.visibility = View.GONE
            ok.setOnClickListener { dialog.dismiss() }
        } else {
            cancel.setOnClickListener(UploadAudioDismissListener(dialog))
            ok.setOnClickListener {
                dialog.dismiss()
                // The preview fields stay null until an activity dialog has been opened, so each
                // view is updated only when present.
                if (recordingIcon != null)
                    recordingIcon!!.setImageResource(R.drawable.ic_voice_80dp)
                if (removeRecording != null)
                    removeRecording!!.visibility = View.VISIBLE
                if (thumbnail != null)
                    thumbnail!!.setImageResource(R.drawable.ic_audio_thumb)
                // Passes the path on as type "audio", which the base selectedFile stores as
                // selectedAudioPath for saveActivity.
                selectedFile(selectedCommonPath, "audio")
            }
        }
        dialog.show()
    }

    @SuppressLint("InflateParams")
    fun onPlayVideo(context: Context, path: String?) {
        // Inflated with the given context instead of this activity's inflater, so the caller
        // chooses the context.
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_video, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        val videoView = view.findViewById<VideoView>(R.id.video_view)
        videoView.setOnPreparedListener(PlayVideoPreparedListener(view, videoView))
        videoView.setOnCompletionListener(PlayVideoCompletionListener(dialog))
        view.findViewById<View>(R.id.root_view).setOnClickListener(PlayVideoCloseClickListener(dialog))
        // Uri.parse takes a plain path or a URL alike, but path must not be null.
        videoView.setVideoURI(Uri.parse(path))
        dialog.show()
    }

    /**
     * The file system path behind a picked uri.
     */
    fun getPath(uri: Uri): String? {
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            // Asks only for the DATA column, the file path the media store keeps for the row.
            val cursor = contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            if (cursor != null) {
                cursor.use {
                    // Returns the first row's path. cursor.use closes the cursor on every exit,
                    // including this return.
                    if (it.moveToFirst()) return it.getString(0)
                }
            }
        }
        return uri.path
    }

    /**
     * Takes a picked image as the picture of the open activity dialog. There is no crop screen in
     * the app, so the image is used as it is.
     */
    fun startCropActivity(uri: Uri) {
        // uri.path is stored as a local file path, and saveActivity later uploads it as the
        // "image" part.
        selectedImagePath = uri.path
        if (picture != null)
            // decodeFile with no options loads the whole image at full size into memory for the
            // preview.
            picture!!.setImageBitmap(BitmapFactory.decodeFile(uri.path))
        if (removePicture != null)
            removePicture!!.visibility = View.VISIBLE
    }

    /**
     * Whether the picked video is over the 50 MB upload limit.
     */
    fun checkFileSizeHigh(): Boolean {
        // selectedVideoPath must be set. A file that does not exist has length 0 and so counts as
        // small enough.
        return File(selectedVideoPath!!).length() > MAX_VIDEO_SIZE
    }

    /**
     * There is no video compressor in the app: the user is told the limit and the video is not
     * taken.
     */
    fun compressVideo() {
        // Both paths are cleared, so the oversized video is neither previewed nor uploaded by
        // saveActivity.
        selectedVideoPath = null
        selectedCommonPath = null
        AddActivityDialog.dialogSubscriptionAlert(this, "", null)
    }

    fun addNewSection(id: String?) {
        // Stored for addNewActivity and editActivity, which send it as section_id.
        sectionId = id
    }

    /**
     * Adds an activity to a wizard step (saveLeanActivity), or a question to the current user
     * section when type is "SectionQuestionActivity" (saveSectionQuestion).
     */
    fun addNewActivity(type: String, title: String?) {
        // A new item opens with empty text and no media.
        val dialog = activityDialog(this, title, "", "", "", "", "")
        dialog.findViewById<View>(R.id.tv_save_activity_dialog_cancel).setOnClickListener(AddNewActivityDismissListener(dialog))
        dialog.findViewById<View>(R.id.tv_save_activity_dialog_ok).setOnClickListener {
            val name = dialog.findViewById<EditText>(R.id.et_save_activity_dialog_activity).text.toString()
            val description = dialog.findViewById<EditText>(R.id.et_description).text.toString()
            // Only the name is required; an empty description is sent as it is.
            if (name.isEmpty()) {
                Toast.makeText(this, "Please enter activity", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val params = HashMap<String, String>()
            // Concatenating with "" gives the id as decimal text, e.g. 42 becomes "42".
            params["user_id"] = "" + SPUser.getLong(this, "user_id")
            params["description"] = description
            if (type == "SectionQuestionActivity") {
                // sectionId!! throws if addNewSection has not been called, so that call must come
                // before a section question is saved.
                params["section_id"] = sectionId!!
                params["title"] = name
                saveActivity(Urls.SAVE_USER_SECTION_QUESTION, params, dialog)
            } else {
                // Wizard activities need service_type in SPUser; the !! throws when it is missing.
                params["service_type"] = SPUser.getString(this, "service_type")!!
                params["activity_type"] = type
                params["activity_name"] = name
                saveActivity(Urls.SAVE_LEAN_ACTIVITY, params, dialog)
            }
        }
        dialog.show()
    }

    /**
     * Edits a wizard activity (update_activity), or a user-section question when type is ""
     * (updateSectionQuestion). Media not replaced or removed keep their server paths.
     */
    fun editActivity(
        context: Context, type: String, title: String?, name: String?, description: String?,
        imagePath: String?, videoPath: String?, audioPath: String?, id: String?
    ) {
        // An array instead of vals, so the remove listeners below can blank an entry that the OK
        // listener reads later. Null paths become "" for the dialog.
        val kept = arrayOf(imagePath ?: "", videoPath ?: "", audioPath ?: "")
        val dialogEdit = activityDialog(context, title, name, description, kept[0], kept[1], kept[2])
        // These replace the remove listeners that activityDialog set, so a removal also drops the
        // kept server path. For example, removing the video sends videoPath "" while the image
        // keeps its path.
        dialogEdit.findViewById<View>(R.id.img_remove_picture).setOnClickListener { kept[0] = ""; clearPicture() }
        dialogEdit.findViewById<View>(R.id.img_remove_video).setOnClickListener { kept[1] = ""; clearVideo() }
        dialogEdit.findViewById<View>(R.id.img_remove_recording).setOnClickListener { kept[2] = ""; clearRecording() }
        dialogEdit.findViewById<View>(R.id.tv_save_activity_dialog_cancel).setOnClickListener(EditActivityDismissListener(dialogEdit))
        dialogEdit.findViewById<View>(R.id.tv_save_activity_dialog_ok).setOnClickListener {
            val newName = dialogEdit.findViewById<EditText>(R.id.et_save_activity_dialog_activity).text.toString()
            if (newName.isEmpty()) {
                Toast.makeText(this, "Please enter activity", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val params = HashMap<String, String>()
            params["user_id"] = "" + SPUser.getLong(this, "user_id")
            params["description"] = dialogEdit.findViewById<EditText>(R.id.et_description).text.toString()
            // The kept server paths go as form fields, next to any file parts that saveActivity
            // adds for newly picked media.
            params["imagePath"] = kept[0]
            params["videoPath"] = kept[1]
            params["audioPath"] = kept[2]
            // type "" selects the user-section question. Any other value is sent as activity_type.
            if (type == "") {
                params["question_id"] = id!!
                params["section_id"] = sectionId!!
                params["title"] = newName
                saveActivity(Urls.UPDATE_USER_SECTION_QUESTION, params, dialogEdit)
            } else {
                params["activity_id"] = id!!
                params["activity_type"] = type
                params["activity_name"] = newName
                saveActivity(Urls.UPDATE_ACTIVITY, params, dialogEdit)
            }
        }
        dialogEdit.show()
    }

    /**
     * The activity dialog with its previews bound to this activity; media taps open the picker,
     * the recording slot for audio only.
     */
    private fun activityDialog(
        context: Context, title: String?, name: String?, description: String?,
        imagePath: String, videoPath: String, audioPath: String
    ): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so back and outside taps do nothing and only the dialog's buttons close
        // it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_lean_activity)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).text = title
        dialog.findViewById<EditText>(R.id.et_save_activity_dialog_activity).setText(name)
        dialog.findViewById<EditText>(R.id.et_description).setText(description)

        // Every new dialog starts with no picked file, so picks made in an earlier dialog are
        // never uploaded with this one.
        selectedImagePath = null
        selectedVideoPath = null
        selectedAudioPath = null
        selectedCommonPath = null
        // The shared fields now point at this dialog's views, so whichever dialog opened last owns
        // them.
        picture = dialog.findViewById(R.id.img_picture)
        removePicture = dialog.findViewById(R.id.img_remove_picture)
        videoIcon = dialog.findViewById(R.id.img_video)
        removeVideo = dialog.findViewById(R.id.img_remove_video)
        recordingIcon = dialog.findViewById(R.id.img_recording)
        removeRecording = dialog.findViewById(R.id.img_remove_recording)
        thumbnail = dialog.findViewById(R.id.img_thumbnail)

        // The thumbnail shows the media the way the activity rows do: video, else audio, else image.
        if (imagePath.isNotEmpty()) {
            // Glide loads the server path asynchronously into the picture slot.
            Glide.with(context).load(imagePath).into(picture!!)
            removePicture!!.visibility = View.VISIBLE
        }
        // For example, with both a video and an image the thumbnail shows the video icon. With
        // only an image it shows the image itself.
        if (videoPath.isNotEmpty()) {
            videoIcon!!.setImageResource(R.drawable.ic_theaters_80dp)
            removeVideo!!.visibility = View.VISIBLE
            thumbnail!!.setImageResource(R.drawable.ic_video_thumb)
        } else if (audioPath.isNotEmpty()) {
            thumbnail!!.setImageResource(R.drawable.ic_audio_thumb)
        } else if (imagePath.isNotEmpty()) {
            Glide.with(context).load(imagePath).into(thumbnail!!)
        }
        if (audioPath.isNotEmpty()) {
            recordingIcon!!.setImageResource(R.drawable.ic_voice_80dp)
            removeRecording!!.visibility = View.VISIBLE
        }

        val pick = View.OnClickListener { v ->
            fromCommonActivity = v.id == R.id.img_recording
            // Permissions are checked on every tap, and the picker opens at once when both are
            // already granted.
            requestPermission()
        }
        picture!!.setOnClickListener(pick)
        videoIcon!!.setOnClickListener(pick)
        recordingIcon!!.setOnClickListener(pick)
        removePicture!!.setOnClickListener { clearPicture() }
        removeVideo!!.setOnClickListener { clearVideo() }
        removeRecording!!.setOnClickListener { clearRecording() }
        return dialog
    }

    /**
     * Drops only a newly picked image. In editActivity, the kept server path is blanked by that
     * method's own listener before this runs.
     */
    private fun clearPicture() {
        selectedImagePath = null
        picture!!.setImageResource(R.drawable.ic_image_d_80dp)
        removePicture!!.visibility = View.GONE
    }

    private fun clearVideo() {
        selectedVideoPath = null
        videoIcon!!.setImageResource(R.drawable.ic_theaters_d_80dp)
        removeVideo!!.visibility = View.GONE
    }

    private fun clearRecording() {
        selectedAudioPath = null
        recordingIcon!!.setImageResource(R.drawable.ic_voice_d_80dp)
        removeRecording!!.visibility = View.GONE
    }

    /**
     * Sends the dialog's fields with the newly picked image, video and audio as one multipart
     * request. On success the screen reloads its list.
     */
    private fun saveActivity(url: String, params: HashMap<String, String>, dialog: Dialog) {
        val progress = Common.getProgress(this)
        progress.show()
        // Copied into locals before the thread starts, so a dialog opened or cleared in the
        // meantime does not change what this request sends.
        val image = selectedImagePath
        val video = selectedVideoPath
        val audio = selectedAudioPath
        Thread {
            var response: JSONObject? = null
            try {
                // The upload progress callback does nothing; only the spinner shows that work is
                // going on.
                val mu = MultipartUtility(url, object : MultipartUtility.Callback {
                    override fun updateProgress(progress: Int) {
                    }
                })
                // Form fields go first, then a part for each picked file. A null path sends no
                // part.
                for ((key, value) in params) mu.addFormField(key, value)
                if (image != null) mu.addFilePart("image", File(image))
                if (video != null) mu.addFilePart("video", File(video))
                if (audio != null) mu.addFilePart("audio", File(audio))
                // finish() returns the reply text. A reply that is not a JSON object throws
                // JSONException, which is caught below like an I/O failure and leaves response
                // null.
                response = JSONObject(mu.finish())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A val copy, so the null check below smart-casts inside the lambda.
            val result = response
            // Back on the main thread for the spinner, the dialog, the toast and the subclass
            // callbacks.
            runOnUiThread {
                progress.dismiss()
                // Only status 200 counts; optInt gives 0 when the reply has no status.
                if (result != null && result.optInt("status") == 200) {
                    // The dialog closes only on success, so on failure the typed input stays for
                    // another try.
                    dialog.dismiss()
                    Toast.makeText(this, result.optString("message"), Toast.LENGTH_SHORT).show()
                    // loadData runs before responseObject, so the list is reloaded before the
                    // subclass sees the reply.
                    loadData()
                    responseObject(result)
                } else {
                    // With no reply at all, the try-again text is shown.
                    Toast.makeText(this, result?.optString("message") ?: getString(R.string.try_again_later), Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    fun setSelectedStartDate(date: String?) {
        selectedStartDate = date
    }

    fun setSelectedEndDate(date: String?) {
        selectedEndDate = date
    }

    /**
     * Adds an activity to a project section (saveProjectSectionActivity); the saved SectionItem
     * goes to responseObject.
     */
    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    fun addProjectActivity(sectionId: String?, shareId: String?) {
        val view = layoutInflater.inflate(R.layout.dialog_project_activity, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        val question = view.findViewById<EditText>(R.id.et_question)
        val description = view.findViewById<EditText>(R.id.et_description)
        val startDate = view.findViewById<EditText>(R.id.et_start_date)
        val endDate = view.findViewById<EditText>(R.id.et_end_date)
        val personMail = view.findViewById<AutoCompleteTextView>(R.id.et_person_mail)
        // Cleared so that a date picked in an earlier dialog is not sent with the new activity.
        selectedStartDate = null
        selectedEndDate = null

        // The project users stored in SPUser feed the mail suggestions. Gson needs the full
        // generic List<MailData> type, which AddProjectMailListType().type supplies.
        val list = Gson().fromJson<List<MailData>>(SPUser.getString(this, SPUser.PROJECT_USERS_DATA), AddProjectMailListType().type)
        personMail.setAdapter(MailAdapter(this, list))
        personMail.setOnTouchListener(AddProjectTouchListener(personMail, dialog))
        personMail.onItemClickListener = AddProjectMailItemClickListener(personMail)
        startDate.setOnClickListener(AddProjectStartDateClickListener(this, this, startDate))
        endDate.setOnClickListener(AddProjectEndDateClickListener(this, this, endDate))
        view.findViewById<View>(R.id.img_dismiss).setOnClickListener(AddProjectCancelListener(dialog))

        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // hashMapOf gives a mutable HashMap, which saveProjectActivity fills with the form
            // fields. A new activity sends no activity_id, and shareId!! and sectionId!! throw on
            // null.
            saveProjectActivity(question, description, personMail, dialog, hashMapOf("project_id" to shareId!!, "section_id" to sectionId!!))
        }
        dialog.show()
    }

    /**
     * Edits a project activity (saveProjectSectionActivity with its activity_id); the saved
     * SectionItem goes to responseObject.
     */
    @SuppressLint("InflateParams", "ClickableViewAccessibility", "SetTextI18n")
    fun editProjectActivity(item: SectionItem, shareID: String?, projectName: String, sectionName: String) {
        val view = layoutInflater.inflate(R.layout.dialog_project_activity, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        view.findViewById<TextView>(R.id.toolbar_title).text = "$projectName / $sectionName"
        val question = view.findViewById<EditText>(R.id.et_question)
        val description = view.findViewById<EditText>(R.id.et_description)
        val startDate = view.findViewById<EditText>(R.id.et_start_date)
        val endDate = view.findViewById<EditText>(R.id.et_end_date)
        val personMail = view.findViewById<AutoCompleteTextView>(R.id.et_person_mail)
        question.setText(item.question)
        description.setText(item.description)
        personMail.setText(item.owner_email)
        // The full server values are kept for sending, while the fields show only their date part.
        selectedStartDate = item.start_date
        selectedEndDate = item.end_date
        // Dates the server has not set ("", "null" or zeros) leave the field empty.
        if (isDateSet(selectedStartDate)) startDate.setText(selectedStartDate!!.substring(0, 10)) else selectedStartDate = null
        if (isDateSet(selectedEndDate)) endDate.setText(selectedEndDate!!.substring(0, 10)) else selectedEndDate = null

        val list = Gson().fromJson<List<MailData>>(SPUser.getString(this, SPUser.PROJECT_USERS_DATA), EditProjectMailListType().type)
        personMail.setAdapter(MailAdapter(this, list))
        personMail.setOnTouchListener(EditProjectTouchListener(personMail, dialog))
        personMail.onItemClickListener = EditProjectMailItemClickListener(personMail)
        startDate.setOnClickListener(EditProjectStartDateClickListener(this, this, startDate))
        endDate.setOnClickListener(EditProjectEndDateClickListener(this, this, endDate))
        view.findViewById<View>(R.id.img_dismiss).setOnClickListener(EditProjectCancelListener(dialog))

        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            saveProjectActivity(question, description, personMail, dialog,
                hashMapOf("project_id" to shareID!!, "section_id" to item.activity_id!!, "activity_id" to item.id!!))
        }
        dialog.show()
    }

    private fun isDateSet(date: String?): Boolean {
        // length >= 10 keeps the substring(0, 10) above from throwing. "null" in any case, and any
        // value containing "0000" such as an all-zero date, also count as unset.
        return date != null && date.length >= 10 && !date.equals("null", ignoreCase = true) && !date.contains("0000")
    }

    /**
     * Checks the project-activity dialog's fields and sends them with [params] (the project,
     * section and, for an edit, activity ids) to saveProjectSectionActivity.
     */
    private fun saveProjectActivity(question: EditText, description: EditText, personMail: AutoCompleteTextView,
                                    dialog: AlertDialog, params: HashMap<String, String>) {
        // Trimming first means a name of only spaces counts as empty.
        val name = question.text.toString().trim { it <= ' ' }
        val mail = personMail.text.toString().trim { it <= ' ' }
        if (name.isEmpty()) {
            question.error = "Enter activity"
            return
        }
        // An empty mail is allowed, and the activity is then sent with owner_email empty.
        if (mail.isNotEmpty() && !Utility.isEmailValid(mail)) {
            personMail.error = "Enter valid " + getString(R.string.responsible_person_email)
            return
        }
        // Added to the caller's map, so the ids passed in go out with these fields in one request.
        params["user_id"] = "" + SPUser.getLong(this, "user_id")
        params["question"] = name
        params["description"] = description.text.toString()
        params["start_date"] = selectedStartDate ?: ""
        params["end_date"] = selectedEndDate ?: ""
        params["owner_email"] = mail
        sendProjectActivity(params, dialog)
    }

    /**
     * Sends a project activity's [params] to saveProjectSectionActivity; [dialog] closes on
     * success, and an unknown responsible person (owner_email) is offered an invite.
     */
    fun sendProjectActivity(params: HashMap<String, String>, dialog: Dialog) {
        // Read before the request, because the invite offered on failure needs the address.
        val mail = params["owner_email"]
        // request shows NetData's progress overlay through supportFragmentManager and calls back
        // on the main thread.
        NetData(this, supportFragmentManager).request(Urls.SAVE_PROJECT_SECTION_ACTIVITY, params, object : NetData.Callback {
            override fun onResult(json: JSONObject?, status: Boolean, message: String?) {
                // status is true only when the reply's status, or the HTTP code if it has none, is
                // 200.
                if (status) {
                    dialog.dismiss()
                    Toast.makeText(this@BaseActivity, message, Toast.LENGTH_SHORT).show()
                    // Only responseObject hears of the save here; loadData is not called on this
                    // path.
                    responseObject(json)
                } else if (json != null && json.optInt("invite") == 1) {
                    // The responsible person has no account yet: offer to invite them.
                    dialogSendInvite(this@BaseActivity, message, mail, dialog)
                } else {
                    // Also reached with no JSON at all, when message is NetData's try-again text.
                    Toast.makeText(this@BaseActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Lets the user set an activity's completion on the points and send it.
     */
    @SuppressLint("InflateParams")
    fun updateProjectActivity(shareID: String?, item: SectionItem, callback: SectionItemAdapter.Callback) {
        val view = layoutInflater.inflate(R.layout.dialog_update_progress, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        view.findViewById<TextView>(R.id.txt_activity_name).text = item.question
        // total_progress holds the percent as text, and toInt() throws on text such as "12.5".
        // Drawing the points also sets activityCompletion to this value.
        setCompletionProgress(view.findViewById(R.id.work_progress), item.total_progress!!.toInt())
        view.findViewById<View>(R.id.tv_save_activity_dialog_cancel).setOnClickListener(ProjectUpdateDismissListener(dialog))
        view.findViewById<View>(R.id.tv_save_activity_dialog_ok).setOnClickListener {
            // Sends only when the chosen point differs from the saved progress. For example, 25
            // saved and 25 chosen just shows the update_progress toast.
            if (item.total_progress!!.toInt() != activityCompletion) {
                updateActivityCompletion(shareID, item, dialog, callback)
            } else {
                Toast.makeText(this, getString(R.string.update_progress), Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
    }

    /**
     * Sends activityCompletion as the activity's progress (updateActivityProgressV1). On success
     * the dialog, if any, closes, the callback updates the screen and the reply goes to
     * responseObjectProgress.
     */
    fun updateActivityCompletion(shareID: String?, item: SectionItem, dialog: AlertDialog?, callback: SectionItemAdapter.Callback) {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(this, "user_id")
        params["project_id"] = shareID!!
        params["section_id"] = item.activity_id!!
        params["activity_id"] = item.id!!
        // activityCompletion is read now, so the points or setActivityCompletion must set it
        // before this call.
        params["progress"] = "" + activityCompletion
        NetData(this, supportFragmentManager).request(Urls.UPDATE_ACTIVITY_PROGRESS, params, object : NetData.Callback {
            override fun onResult(json: JSONObject?, status: Boolean, message: String?) {
                // The message is shown on success and failure alike.
                Toast.makeText(this@BaseActivity, message, Toast.LENGTH_SHORT).show()
                if (status) {
                    // dialog is null when a caller sends the update without a dialog.
                    dialog?.dismiss()
                    // The item takes the sent value before updateSectionProgress runs, so the
                    // screen matches the server without a reload.
                    item.total_progress = "" + activityCompletion
                    callback.updateSectionProgress()
                    responseObjectProgress(json)
                }
            }
        })
    }

    fun getActivityCompletion(): Int {
        return activityCompletion
    }

    fun setActivityCompletion(completion: Int) {
        activityCompletion = completion
    }

    /**
     * Marks the points of a work_progress view up to progress and makes each point choose its
     * percentage.
     */
    fun setCompletionProgress(view: View, progress: Int) {
        // Starts from the given value; the point listeners change it when a point is tapped.
        activityCompletion = progress
        // pointsR and viewsR hold every point and link of the view, while points and views hold
        // only the ones lit for the progress.
        val pointsR = arrayListOf(R.id.point_0, R.id.point_25)
        val viewsR = arrayListOf(R.id.view_25)
        val points = arrayListOf(R.id.point_0)
        val views = ArrayList<Int>()
        // For example, progress 30 lights point_0, point_25 and view_25. Progress 10 lights only
        // point_0.
        if (progress >= 25) {
            points.add(R.id.point_25)
            views.add(R.id.view_25)
        }
        // Everything is first reset to the unlit colours and then the lit ones are painted, so
        // this order decides what shows.
        removePoint(view, pointsR)
        removeView(view, viewsR)
        setPoint(view, points)
        setView(view, views)
        view.findViewById<View>(R.id.point_0).setOnClickListener(CompletionProgressZeroListener(this, view, pointsR, viewsR, points))
        view.findViewById<View>(R.id.point_25).setOnClickListener(CompletionProgressTwentyFiveListener(this, view, pointsR, viewsR, points, views))
    }

    fun setPoint(view: View, points: ArrayList<Int>) {
        for (id in points)
            view.findViewById<View>(id).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    fun removePoint(view: View, points: ArrayList<Int>) {
        for (id in points)
            view.findViewById<View>(id).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryBgDark))
    }

    fun setView(view: View, views: ArrayList<Int>) {
        for (id in views)
            view.findViewById<View>(id).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Unlit links use colorPrimaryBg while removePoint uses colorPrimaryBgDark, so the two remove
     * methods are not interchangeable.
     */
    fun removeView(view: View, views: ArrayList<Int>) {
        for (id in views)
            view.findViewById<View>(id).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryBg))
    }

    /**
     * The server found no account for mail: asks whether to invite it (sendInviteEmail). Sending
     * the invite also closes the dialog the mail was typed in.
     */
    fun dialogSendInvite(context: Context, message: String?, mail: String?, dialog: Dialog?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Utility.getTitle(context, "Send invite"))
        builder.setMessage(message)
        builder.setCancelable(false)
        // Yes closes both this question and the caller's dialog before the invite is sent.
        builder.setPositiveButton(R.string.yes) { invite, _ ->
            invite.dismiss()
            dialog?.dismiss()
            val params = HashMap<String, String>()
            params["user_id"] = "" + SPUser.getLong(context, "user_id")
            // mail!! throws when no address was passed. From sendProjectActivity, it is the
            // owner_email that was sent.
            params["email"] = mail!!
            // The progress overlay uses this activity's fragment manager even when context is
            // another one.
            NetData(context, supportFragmentManager).request(Urls.SEND_INVITE_MAIL, params, SendInviteCallback(context))
        }
        builder.setNegativeButton(R.string.no, SendInviteDismissListener)
        builder.show()
    }

    /**
     * Uploads one attachment of an activity (attachProjectFile) from its row. On success the path
     * joins completed and the reply goes to responseObject; on failure the row offers a retry.
     */
    @SuppressLint("StaticFieldLeak")
    inner class UploadFileToServer(
        private val view: View?, private val activityId: String, private val filePath: String,
        private val fileType: String, private val completed: ArrayList<String>
    ) : AsyncTask<Void, Void, String?>() {
        /**
         * The outer activity, used for SPUser reads on the worker thread.
         */
        val activity: BaseActivity = this@BaseActivity
        /**
         * Set in doInBackground and kept as a field, so it outlives that call.
         */
        var mu: MultipartUtility? = null

        /**
         * Remove and retry are hidden while the upload runs, and onPostExecute shows the completed
         * or retry icon.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            // view is nullable, so each change to the row is skipped when no row was given.
            view?.findViewById<View>(R.id.img_remove)?.visibility = View.GONE
            view?.findViewById<View>(R.id.img_retry)?.visibility = View.GONE
        }

        /**
         * Runs on AsyncTask's worker thread. An IOException gives null, which onPostExecute treats
         * as a failure.
         */
        override fun doInBackground(vararg params: Void?): String? {
            return try {
                // UploadProgressCallback receives this task.
                mu = MultipartUtility(Urls.ATTACH_PROJECT_FILE, UploadProgressCallback(this))
                mu!!.addFormField("user_id", "" + SPUser.getLong(activity, "user_id"))
                mu!!.addFormField("activity_id", activityId)
                mu!!.addFormField("file_type", fileType)
                // A link is sent as text; any other file as its bytes.
                if (fileType == "link")
                    mu!!.addFormField("file", filePath)
                else
                    mu!!.addFilePart("file", File(filePath))
                // finish() returns the reply body, which becomes the task's result.
                mu!!.finish()
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A null result, text that is not JSON, or a status other than 200 all end at the
            // retry icon.
            if (result != null) {
                try {
                    val response = JSONObject(result)
                    if (response.optInt("status") == 200) {
                        // The caller's list is filled in place with each uploaded path.
                        completed.add(filePath)
                        view?.findViewById<View>(R.id.img_completed)?.visibility = View.VISIBLE
                        responseObject(response)
                        // The return skips the retry icon below.
                        return
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            view?.findViewById<View>(R.id.img_retry)?.visibility = View.VISIBLE
        }
    }
}
