/*
 * Binds a list of ActivityData rows, each showing a name, a media thumbnail and a yes/no answer,
 * and opens a per-row dialog when the name is tapped. The dialog can time work cycles with a
 * chronometer and upload them on Save, hand the row to the activity's edit screen, or delete it
 * after a confirmation and a server call. The adapter and its dialogs share itemList: radio
 * choices write answers into its items, a successful delete removes an entry, and Edit serializes
 * the whole list to preferences. Network calls go through NetData, and the list changes only
 * inside its success callbacks.
 */
package com.torlanor.app.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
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
import com.torlanor.app.activities.BaseActivity
import com.torlanor.app.activities.PinchActivity
import com.torlanor.app.pojo.ActivityData
import com.torlanor.app.pojo.CycleTime
import com.torlanor.app.preference.SPData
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
 * type is sent as activity_type with every request and picks the preference key used by Edit;
 * title is shown as the dialog's heading.
 */
class ActivityAdapter(val activity: BaseActivity,
        val itemList: ArrayList<ActivityData>,
        val type:String, private val title: String,
        private val callback: Callback) :
        RecyclerView.Adapter<ActivityAdapter.ViewHolder>() {
    /**
     * Only ever incremented, once per bind, so it counts bind calls rather than rows currently on
     * screen.
     */
    var visibleItemCount = 0
    private val aq:AQuery = AQuery(activity)

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the row at the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(customViewHolder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = itemList[position]
        customViewHolder.tvValue.text = item.activity_name
        visibleItemCount++
        customViewHolder.tvValue.setOnClickListener {
            operationActivity(position)
        }
        // Thumbnail priority is video, then audio, then image; a row with none of the three shows
        // no drawable.
        if(item.videoPath != ""){
            customViewHolder.ivImage.setImageResource(R.drawable.ic_video_thumb)
        }else if(item.audioPath != ""){
            customViewHolder.ivImage.setImageResource(R.drawable.ic_audio_thumb)
        }else{
            if(item.imagePath != "")
                aq.id(customViewHolder.ivImage).image(item.imagePath)
            else customViewHolder.ivImage.setImageDrawable(null)
        }
        // The tap action follows the same priority as the thumbnail, so the icon always matches
        // what is played or opened.
        customViewHolder.ivImage.setOnClickListener {
            if(item.videoPath != ""){
                activity.onPlayVideo(activity, item.videoPath)
            }else if(item.audioPath != ""){
                activity.setSelectedCommonPath(item.audioPath)
                activity.dialogPreviewAudio(true)
            }else{
                if(item.imagePath != "")
                    activity.startActivity(Intent(activity,PinchActivity::class.java).putExtra("url", item.imagePath))
            }
        }
        customViewHolder.imgLog.setOnClickListener {
            callback.activityLog(item)
        }
        // An answer of 1 checks Yes; any other value, including the default, checks No.
        var rb: RadioButton = customViewHolder.rbNo
        if(item.answer == 1) rb = customViewHolder.rbYes
        // The selection is set with no listener attached, so neither the previous bind's listener
        // nor this one fires for the initial state.
        customViewHolder.rgAction.setOnCheckedChangeListener(null)
        rb.isChecked = true
        // The listener writes straight into the list item, so the answer lives in itemList and is
        // what Edit later serializes.
        customViewHolder.rgAction.setOnCheckedChangeListener{radioGroup,id->
            when(id){
                R.id.rb_value_added_yes->{
                    item.answer = 1
                }
                R.id.rb_value_added_no->{
                    item.answer = 0
                }
            }
        }
    }

    /**
     * Views are looked up once per holder, partly through AppBase and partly with findViewById.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvValue: TextView
        var imgLog: ImageView
        var rbYes: RadioButton
        var rbNo: RadioButton
        var rgAction:RadioGroup
        var ivImage: CircleImageView
        init {
            val base = AppBase(activity, view)
            tvValue = base.getTextView(R.id.tv_value_added_name)
                imgLog = view.findViewById(R.id.img_log)
            rbYes = base.getRadioButton(R.id.rb_value_added_yes)
            rbNo = base.getRadioButton(R.id.rb_value_added_no)
            rgAction = view.findViewById(R.id.rg_value_added_service)
            ivImage = view.findViewById(R.id.iv_value_added_image)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_value_added, parent, false)
        return ViewHolder(v)
    }
    /**
     * Asks for confirmation first; the row is removed only after the server reports success, so a
     * failed request leaves the list unchanged.
     */
    private fun deleteActivity(index:Int){
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.delete_)
        builder.setMessage(R.string.are_you_sure_to_delete)
        builder.setNegativeButton(R.string.cancel,object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, which: Int) {
                di.dismiss()
            }
        })
        builder.setPositiveButton(R.string.delete_,object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, which: Int) {
                di.dismiss()
                val http = HashMap<String,String>()
                http["activity_id"] = itemList[index].id
                http["activity_type"] = type
                NetData(activity,activity.supportFragmentManager).request(Urls.REMOVE_ACTIVITY,http,object: NetData.Callback{
                    override fun onResult(jsonObject: JSONObject?, success: Boolean, message: String?) {
                        if(success){
                            itemList.removeAt(index)
                            // A full refresh rebinds every row, which also renews the position
                            // each click listener captured before the removal.
                            notifyDataSetChanged()
                        }
                    }
                })
            }
        })
        builder.show()
    }
    @SuppressLint("SetTextI18n", "InflateParams")
    private fun operationActivity(index: Int){
        val builder = AlertDialog.Builder(activity)
        val view = activity.layoutInflater.inflate(R.layout.option_dialog, null)
        builder.setView(view)
        builder.setCancelable(false)
        val imgClose = view.findViewById<View>(R.id.img_close)
        imgClose.visibility = View.VISIBLE
        val layoutTime = view.findViewById<View>(R.id.layout_activity_time)
        layoutTime.visibility = View.VISIBLE
        val txtActivity = view.findViewById<TextView>(R.id.txt_activity)
        val imgThumbnail = view.findViewById<ImageView>(R.id.img_thumbnail)
        val txtDescription = view.findViewById<TextView>(R.id.txt_description)
        txtActivity.text = title
        txtActivity.isSelected = true
        val txtTitle = view.findViewById<TextView>(R.id.txt_title)
        txtTitle.text = itemList[index].activity_name
        // An empty description hides the text view; otherwise it scrolls for long text.
        val hasDescription = itemList[index].description != ""
        if(hasDescription){
            txtDescription.text = itemList[index].description
            txtDescription.movementMethod = ScrollingMovementMethod()
        }else{
            txtDescription.visibility = View.GONE
        }
        var path = ""
        var fileType = ""
        // Picks path and fileType with the same video-then-audio-then-image priority as the row,
        // for the thumbnail tap handler below.
        if(itemList[index].videoPath != ""){
            imgThumbnail.setImageResource(R.drawable.ic_video_thumb)
            path = itemList[index].videoPath
            fileType = "video"
        }else if(itemList[index].audioPath != ""){
            imgThumbnail.setImageResource(R.drawable.ic_audio_thumb)
            path = itemList[index].audioPath
            fileType = "audio"
        }else{
            aq.id(imgThumbnail).image(itemList[index].imagePath)
            path = itemList[index].imagePath
            fileType = "image"
        }
        view.findViewById<View>(R.id.img_log).setOnClickListener {
            callback.activityLog(itemList[index])
        }

        // arrCycleTime collects completed start/end pairs for this dialog only; it is discarded if
        // the dialog closes without Save.
        val arrCycleTime = ArrayList<CycleTime>()
        // Single-element arrays act as mutable holders updated from the click listeners.
        val mStartTime = arrayOf(" ")
        val mEndTime = arrayOf("")
        var isChronometerRunning = false
        val mChronometer = view.findViewById<Chronometer>(R.id.chronometer)
        mChronometer.text = "00:00:00"
        var pauseOffset: Long = 0
        // shows the elapsed time as hh:mm:ss
        mChronometer.onChronometerTickListener = Chronometer.OnChronometerTickListener {
            val elapsedMillis = SystemClock.elapsedRealtime() - it.base
            val hours = (elapsedMillis / 3600000).toInt()
            val minutes = (elapsedMillis - hours * 3600000).toInt() / 60000
            val seconds = (elapsedMillis - hours * 3600000 - minutes * 60000).toInt() / 1000
            val hh = if (hours < 10) "0$hours" else hours.toString()
            val mm = if (minutes < 10) "0$minutes" else minutes.toString()
            val ss = if (seconds < 10) "0$seconds" else seconds.toString()
            it.text = "$hh:$mm:$ss"
        }
        mChronometer.base = SystemClock.elapsedRealtime()
        val btnRun = view.findViewById<TextView>(R.id.run)
        btnRun.setOnClickListener {
            // The button's own text is the run state: showing Start means idle, so a tap resets
            // the base to zero elapsed and records the start timestamp.
            if (btnRun.text == activity.getText(R.string.start)) {
                mChronometer.base = SystemClock.elapsedRealtime()
                mChronometer.start()
                btnRun.text = activity.getText(R.string.stop)
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                mStartTime[0] = format.format(Date())
                Log.e("startTime", mStartTime[0])
                isChronometerRunning = true
            } else {
                pauseOffset = SystemClock.elapsedRealtime()
                mChronometer.stop()
                btnRun.text = activity.getText(R.string.start)
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                mEndTime[0] = format.format(Date())
                Log.e("endTime", mEndTime[0])
                val cycleTime = CycleTime()
                cycleTime.start_time = mStartTime[0]
                cycleTime.end_time = mEndTime[0]
                arrCycleTime.add(cycleTime)
                isChronometerRunning = false
            }
        }
        imgThumbnail.setOnClickListener {
            when(fileType){
                "video"->{
                    activity.onPlayVideo(activity, path)
                }
                "audio"->{
                    activity.setSelectedCommonPath(path)
                    activity.dialogPreviewAudio(true)
                }
                "image"->{
                    activity.startActivity(Intent(activity,PinchActivity::class.java).putExtra("url", path))
                }
            }
        }
        builder.setPositiveButton(R.string.save, object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, which: Int) {
                di.dismiss()
                // A cycle still running on Save is closed at the moment of saving, so it is not
                // lost.
                if(isChronometerRunning){
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    mEndTime[0] = format.format(Date())
                    Log.e("endTime", mEndTime[0])
                    val cycleTime = CycleTime()
                    cycleTime.start_time = mStartTime[0]
                    cycleTime.end_time = mEndTime[0]
                    arrCycleTime.add(cycleTime)
                    isChronometerRunning = false
                }
                // Nothing is sent when no cycle was recorded.
                if(arrCycleTime.size>0){
                    updateCycleTime(itemList[index].id, arrCycleTime)
                }
            }
        })
        builder.setNeutralButton(R.string.edit,object:DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, which: Int) {
                val data = itemList[index]
                // The list reloads after the edit and takes its answers from the step's stored
                // copy, so the copy is stored first, as Add does.
                SPData.setString(activity, when (type) { "operational_value_added" -> "operational_added"
                    "5s_observation" -> "five_s_observation"; else -> type } + "_activity_json", Gson().toJson(itemList))
                // The row's fields and id are passed on so the edit screen can prefill and update
                // this entry.
                activity.editActivity(activity, type, title, data.activity_name,data.description,
                data.imagePath, data.videoPath, data.audioPath, data.id)
                di.dismiss()
            }
        })
        // The Delete button opens a second confirmation dialog rather than deleting at once.
        builder.setNegativeButton(R.string.delete_,object:DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {
                deleteActivity(index)
            }
        })
        val dialog = builder.show()
        view.findViewById<View>(R.id.img_close).setOnClickListener {
            dialog.dismiss()
        }
    }
    /**
     * Uploads cycles one at a time: it sends the first entry, and on success removes it and calls
     * itself for the next. With two cycles there are two requests in sequence, and the toast
     * appears once after the second succeeds, when the list is empty. On failure the message is
     * shown and the remaining entries are not sent.
     */
    private fun updateCycleTime(activityId:String,arrCycleTime:ArrayList<CycleTime>){
        if(arrCycleTime.size>0) {
            val cycleTime = arrCycleTime[0]

            val http = HashMap<String, String>()
            // The user id is read from preferences as a long and sent as text.
            http["user_id"] = "" + SPUser.getLong(activity, "user_id")
            http["activity_id"] = activityId
            http["activity_type"] = type
            http["start_time"] = cycleTime.start_time!!
            http["end_time"] = cycleTime.end_time!!
            NetData(activity, activity.supportFragmentManager).request(Urls.SAVE_ACTIVITY_TIME, http, object : NetData.Callback {
                override fun onResult(jsonObject: JSONObject?, success: Boolean, message: String?) {
                    if (success) {
                        arrCycleTime.remove(cycleTime)
                        // The recursive call with an empty list does nothing, so the toast check
                        // that follows runs exactly once, at the end.
                        updateCycleTime(activityId, arrCycleTime)
                        if (arrCycleTime.size == 0) {
                            Toast.makeText(
                                    activity,
                                    message,
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Dialogs.showMessage(activity, message)
                    }
                }
            })
        }
    }
    /**
     * Lets the host screen show the log for a row, both from the row icon and from the dialog's
     * log icon.
     */
    interface Callback{
        fun activityLog(activityData: ActivityData)
    }
}
