/*
 * Shows a list of QuestionPojo rows in a RecyclerView. Each row has a title, a media thumbnail and
 * a Yes/No pair that writes straight back into the item's answer. Tapping or long-pressing a title
 * opens an option dialog where the user can preview the media, time work cycles with a
 * chronometer, save the cycles, edit the item or delete it. Saved cycles go to the server one
 * request at a time, each request started from the previous one's success callback. A delete
 * changes itemList only after the server reports success. The hosting UserSectionQuestionActivity
 * supplies playback, audio preview, editing and the section id.
 */
package com.torlanor.app.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery
import com.google.gson.Gson

import com.torlanor.app.Dialogs
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.activities.PinchActivity
import com.torlanor.app.activities.UserSectionQuestionActivity
import com.torlanor.app.pojo.CycleTime
import com.torlanor.app.pojo.QuestionPojo
import com.torlanor.app.preference.SPSectionData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Urls

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import org.json.JSONObject

/**
 * itemList is public and is changed in place: the radio listeners change item answers, and a
 * confirmed delete removes an item. title is passed on unchanged to the activity's editActivity.
 */
class SectionQuestionAdapter(
    private val activity: UserSectionQuestionActivity,
    val itemList: ArrayList<QuestionPojo>,
    private val title: String,
    private val callback: Callback
) : RecyclerView.Adapter<SectionQuestionAdapter.ViewHolder>() {
    /**
     * A single AQuery tied to the activity serves every image load. Each load calls id first to
     * choose the target view, then image to load the path into it.
     */
    private val aq: AQuery = AQuery(activity)

    /**
     * Finds the row's views once per inflated row. The title and radio buttons come through
     * AppBase helpers, the rest through findViewById.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        lateinit var tvValue: TextView
        lateinit var imgLog: ImageView
        lateinit var rbYes: RadioButton
        lateinit var rbNo: RadioButton
        lateinit var rgAction: RadioGroup
        lateinit var ivImage: CircleImageView

        init {
            val base = AppBase(activity, v)
            tvValue = base.getTextView(R.id.tv_value_added_name)
            imgLog = v.findViewById(R.id.img_log)
            rbYes = base.getRadioButton(R.id.rb_value_added_yes)
            rbNo = base.getRadioButton(R.id.rb_value_added_no)
            rgAction = v.findViewById(R.id.rg_value_added_service)
            ivImage = v.findViewById(R.id.iv_value_added_image)
        }
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Using the position as the view type gives each position its own type. RecyclerView then
     * reuses a holder only for the same position.
     */
    override fun getItemViewType(position: Int): Int = position

    /**
     * The listeners set here capture this bind's position. After a delete, notifyDataSetChanged
     * rebinds every row, so the captured positions are brought up to date.
     */
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = itemList[position]
        holder.tvValue.text = item.title

        holder.tvValue.setOnClickListener { operationActivity(position) }

        // An empty string means no media. Video takes precedence over audio, and audio over image.
        // Only the image case loads a picture from a path.
        if (item.videoPath != "") {
            holder.ivImage.setImageResource(R.drawable.ic_video_thumb)
        } else if (item.audioPath != "") {
            holder.ivImage.setImageResource(R.drawable.ic_audio_thumb)
        } else {
            aq.id(holder.ivImage)
            aq.image(item.imagePath)
        }

        // Uses the same precedence as the thumbnail. Unlike the thumbnail, the image branch runs
        // only when imagePath is non-empty, so a row with no media does nothing when tapped.
        holder.ivImage.setOnClickListener {
            if (item.videoPath != "") {
                activity.onPlayVideo(activity, item.videoPath)
            } else if (item.audioPath != "") {
                activity.setSelectedCommonPath(item.audioPath)
                activity.dialogPreviewAudio(true)
            } else if (item.imagePath != "") {
                activity.startActivity(
                    Intent(activity, PinchActivity::class.java)
                        .putExtra("url", item.imagePath)
                )
            }
        }
        // Passes the item object itself to the caller, not its position.
        holder.imgLog.setOnClickListener { callback.activityLog(item) }
        // An answer of 1 checks Yes. Any other value checks No.
        // The previous bind's listener is removed first, so it does not write this state into its item.
        holder.rgAction.setOnCheckedChangeListener(null)
        if (item.answer == 1) holder.rbYes.isChecked = true else holder.rbNo.isChecked = true
        // Writes 1 or 0 into the same item object. The choice then survives rebinding and is
        // included when Edit serializes itemList.
        holder.rgAction.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_value_added_yes -> {
                    item.answer = 1
                }

                R.id.rb_value_added_no -> {
                    item.answer = 0
                }
            }
        }
        // Returning true consumes the long press, so it does not also fire as a click.
        holder.tvValue.setOnLongClickListener {
            operationActivity(position)
            true
        }
    }

    /**
     * Every row inflates the same layout, whatever its viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_value_added, parent, false)
        )
    }

    /**
     * Asks for confirmation before deleting. Only the positive button sends the item's id, which
     * must be non-null, to REMOVE_USER_ACTIVITY.
     */
    private fun deleteActivity(position: Int) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.delete_)
        builder.setMessage(R.string.are_you_sure_to_delete)
        builder.setNegativeButton(
            R.string.cancel
        ) { dialog, _ -> dialog.dismiss() }
        builder.setPositiveButton(
            R.string.delete_
        ) { dialog, _ ->
            dialog.dismiss()
            val map = HashMap<String, String>()
            map["question_id"] = itemList[position].id!!
            NetData(activity, activity.supportFragmentManager).request(
                Urls.REMOVE_USER_ACTIVITY,
                map,
                object : NetData.Callback {
                    override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                        if (success) {
                            // Removes by the position captured when the dialog opened, then
                            // refreshes the whole list so that the other rows' captured positions
                            // move too.
                            itemList.removeAt(position)
                            notifyDataSetChanged()
                        }
                    }
                })
        }
        builder.show()
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun operationActivity(position: Int) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        @SuppressLint("InflateParams")
        val viewDialog = inflater.inflate(R.layout.option_dialog, null)
        builder.setView(viewDialog)
        builder.setCancelable(false)

        val imgClose = viewDialog.findViewById<View>(R.id.img_close)
        imgClose.visibility = View.VISIBLE
        val layoutActivityTime = viewDialog.findViewById<View>(R.id.layout_activity_time)
        layoutActivityTime.visibility = View.VISIBLE
        val txtActivity = viewDialog.findViewById<TextView>(R.id.txt_activity)
        val ivImage = viewDialog.findViewById<ImageView>(R.id.img_thumbnail)

        val txtDescription = viewDialog.findViewById<TextView>(R.id.txt_description)
        txtActivity.text = activity.getText(R.string.user_section)
        txtActivity.isSelected = true

        val txtTitle = viewDialog.findViewById<TextView>(R.id.txt_title)
        txtTitle.text = itemList[position].title
        // An empty description hides the text view. Otherwise the text is shown and made
        // scrollable.
        val isDescription = itemList[position].description != ""
        var path: String? = ""
        var type = ""
        if (isDescription) {
            txtDescription.text = itemList[position].description
            txtDescription.movementMethod = ScrollingMovementMethod()
        } else {
            txtDescription.visibility = View.GONE
        }
        // Uses the same media precedence as the row. path and type are recorded here because the
        // thumbnail's click handler below dispatches on them.
        if (itemList[position].videoPath != "") {
            ivImage.setImageResource(R.drawable.ic_video_thumb)
            path = itemList[position].videoPath
            type = "video"
        } else if (itemList[position].audioPath != "") {
            ivImage.setImageResource(R.drawable.ic_audio_thumb)
            path = itemList[position].audioPath
            type = "audio"
        } else {
            aq.id(ivImage)
            aq.image(itemList[position].imagePath)
            path = itemList[position].imagePath
            type = "image"
        }

        viewDialog.findViewById<ImageView>(R.id.img_log).setOnClickListener {
            callback.activityLog(itemList[position])
        }

        // Each completed start/stop pair adds one CycleTime. The single-element arrays act as
        // mutable boxes that the click handlers can update.
        val cycleTime = ArrayList<CycleTime>()
        val startTimeArray = arrayOf(" ")
        val endTimeArray = arrayOf("")
        val isTimerRunning = booleanArrayOf(false)
        val chronometer = viewDialog.findViewById<Chronometer>(R.id.chronometer)
        chronometer.text = "00:00:00"
        var timeWhenStopped: Long = 0
        // Shows the elapsed time as HH:mm:ss
        chronometer.onChronometerTickListener = Chronometer.OnChronometerTickListener { chrono ->
            val time = SystemClock.elapsedRealtime() - chrono.base
            // Integer arithmetic splits the elapsed milliseconds into hours, minutes and seconds.
            // For example, 3,725,000 ms gives h=1, m=125,000/60,000=2 and s=5,000/1,000=5, which
            // shows as 01:02:05.
            val h = (time / 3600000).toInt()
            val m = (time - h * 3600000).toInt() / 60000
            val s = (time - h * 3600000 - m * 60000).toInt() / 1000

            val hh = if (h < 10) "0$h" else "$h"
            val mm = if (m < 10) "0$m" else m.toString() + ""
            val ss = if (s < 10) "0$s" else s.toString() + ""

            chrono.text = "$hh:$mm:$ss"
        }
        // Sets the base to now so the display starts at zero before the first start. Each start
        // resets the base again, so every cycle counts from zero.
        chronometer.base = SystemClock.elapsedRealtime()
        val run = viewDialog.findViewById<TextView>(R.id.run)
        run.setOnClickListener {
            // The button's current label picks the action: a label equal to the start string
            // starts a cycle, and any other label stops one.
            if (run.text == activity.getText(R.string.start)) {
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
                // start time
                run.text = activity.getText(R.string.stop)
                // SimpleDateFormat with only a pattern uses the device's default locale and time
                // zone for the timestamp.
                val currentDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                startTimeArray[0] = currentDateTime
                Log.e("startTime", startTimeArray[0])
                isTimerRunning[0] = true
            } else {
                // timeWhenStopped is assigned here, but the shown code never reads it.
                timeWhenStopped = SystemClock.elapsedRealtime()

                chronometer.stop()

                run.text = activity.getText(R.string.start)
                // stop time
                val stopTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                endTimeArray[0] = stopTime
                Log.e("endTime", endTimeArray[0])
                // Stopping closes the cycle that the last start opened and marks the timer as
                // idle.
                val time = CycleTime()
                time.start_time = startTimeArray[0]
                time.end_time = endTimeArray[0]
                cycleTime.add(time)
                isTimerRunning[0] = false
            }
        }
        ivImage.setOnClickListener {
            when (type) {
                "video" -> {
                    activity.onPlayVideo(activity, path)
                }

                "image" -> {
                    activity.startActivity(
                        Intent(
                            activity,
                            PinchActivity::class.java
                        ).putExtra("url", path)
                    )
                }

                "audio" -> {
                    activity.setSelectedCommonPath(path)
                    activity.dialogPreviewAudio(true)
                }
            }
        }
        // If the timer is still running, Save closes the open cycle with the current time first.
        // For example, two start/stop pairs followed by a start and then Save produce three
        // cycles. With no cycles, nothing is sent.
        builder.setPositiveButton(R.string.save) { dialog, i ->
            dialog.dismiss()
            if (isTimerRunning[0]) {
                val currentDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                // end time
                endTimeArray[0] = currentDateTime
                Log.e("endTime", endTimeArray[0])
                val time = CycleTime()
                time.start_time = startTimeArray[0]
                time.end_time = endTimeArray[0]
                cycleTime.add(time)
                isTimerRunning[0] = false
            }
            if (cycleTime.size > 0) {
                updateCycleTime(itemList[position].id, cycleTime)
            }
        }
        builder.setNeutralButton(R.string.edit) { dialog, which ->
            val pojo = itemList[position]
            // The list reloads after the edit and takes its answers from the section's stored
            // copy, so the copy is stored first, as Add does.
            SPSectionData.setString(activity, activity.sectionId, Gson().toJson(itemList))
            // Passes an empty string as the second argument, plus the item's fields. The three
            // media paths must be non-null.
            activity.editActivity(
                activity,
                "",
                title,
                pojo.title,
                pojo.description,
                pojo.imagePath!!,
                pojo.videoPath!!,
                pojo.audioPath!!,
                pojo.id
            )
            dialog.dismiss()
        }
        // The delete button opens the separate confirmation dialog from deleteActivity.
        builder.setNegativeButton(R.string.delete_) { _, _ -> deleteActivity(position) }

        // The close icon's listener is set after show because it needs the dialog that show
        // returns. Closing drops any recorded cycles without sending them.
        val dialog = builder.show()

        imgClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    // Sends the recorded cycle times one by one, removing each after it is saved
    private fun updateCycleTime(id: String?, cycleTime: ArrayList<CycleTime>) {
        // An empty list ends the chain. Each call sends the first cycle, removes it on success and
        // calls itself again. The toast appears only after the last cycle succeeds. A failure
        // shows the server message and stops; the cycles still in the list are not retried.
        if (cycleTime.size > 0) {
            val data = cycleTime.get(0)
            val map = HashMap<String, String>()
            // The user id is read as a long from SPUser and sent as its decimal text.
            map["user_id"] = SPUser.getLong(activity, "user_id").toString()
            map["activity_id"] = id!!
            map["activity_type"] = "usersection"
            map["start_time"] = data.start_time!!
            map["end_time"] = data.end_time!!

            NetData(activity, activity.supportFragmentManager).request(
                Urls.SAVE_ACTIVITY_TIME,
                map,
                object : NetData.Callback {
                    override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                        if (success) {
                            cycleTime.remove(data)
                            updateCycleTime(id, cycleTime)
                            if (cycleTime.size == 0) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Dialogs.showMessage(
                                activity,
                                message
                            )
                        }
                    }
                })
        }
    }

    /**
     * activityLog is called from both the row's log icon and the dialog's log icon, each time with
     * the QuestionPojo concerned.
     */
    interface Callback {
        fun activityLog(pojo: QuestionPojo)
    }
}
