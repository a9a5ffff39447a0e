/*
 * Shows one activity or question item passed in through the intent: it fetches the item's name,
 * description and media paths from the server, and lets the user open the picture, play the video
 * or audio, or open the item's log history. onCreate sets the layout and calls initial().
 * initial() reads the intent extras, maps the "type" extra to a label, a type and an activity_type
 * request value, starts the detail request and wires the click handlers. The network callback
 * fills the media path fields that playAudio, playVideo and showPicture check, so those actions do
 * nothing until a successful response has stored a non-empty path.
 */
package com.torlanor.app.activities

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.pojo.ActivityData
import com.torlanor.app.pojo.QuestionPojo
import com.torlanor.app.pojo.YesQuestions
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Urls
import java.io.Serializable
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class ChartItemActivity : BaseActivity(), View.OnClickListener {

    /**
     * Localized label chosen in initial(); it is passed as the "activity" extra to the log history
     * screen.
     */
    private var activityLabel: String? = null
    private lateinit var picture: ImageView
    private lateinit var video: ImageView
    private lateinit var recording: ImageView
    private lateinit var tvDescription: TextView

    /**
     * Set to "activity" for any of the six known names and to "user_section" otherwise; it decides
     * which item class showLogHistory sends.
     */
    private var type: String? = null
    private var yesQuestion: YesQuestions? = null
    /**
     * The three paths stay null until a successful detail response and then hold the response
     * strings, which may be empty.
     */
    private var imagePath: String? = null
    private var videoPath: String? = null
    private var audioPath: String? = null

    /**
     * Sends the request to GET_ACTIVITY_DETAILS_BY_ID. On success it reads the "response" object,
     * shows the name and description and stores the three paths. On failure it shows the returned
     * message as a toast.
     */
    private fun getActivityDetails(request: Map<String, String>) {
        NetData(this, supportFragmentManager).request(
            Urls.GET_ACTIVITY_DETAILS_BY_ID,
            request,
            object : NetData.Callback {
                override fun onResult(response: JSONObject?, isSuccess: Boolean, message: String?) {
                    if (isSuccess) {
                        try {
                            val responseJSON = response!!.getJSONObject("response")

                            val activityAndQuestion = responseJSON.getString("activity_name")
                            val description = responseJSON.getString("description")
                            // A missing key throws JSONException, which skips the rest of the try
                            // block, so later paths and views keep their previous values.
                            imagePath = responseJSON.getString("imagePath")
                            videoPath = responseJSON.getString("videoPath")
                            audioPath = responseJSON.getString("audioPath")

                            findViewById<TextView>(R.id.txt_activity_name).text = activityAndQuestion
                            tvDescription.text = description
                            // Lets a long description scroll inside its TextView.
                            tvDescription.movementMethod = ScrollingMovementMethod()

                            if (!imagePath.isNullOrEmpty()) {
                                // Loads the image from imagePath into the picture view.
                                com.androidquery.AQuery(this@ChartItemActivity).apply {
                                    id(picture)
                                    image(imagePath!!)
                                }
                            }

                            if (!videoPath.isNullOrEmpty()) {
                                // Only the icon changes here to show that media exists; the click
                                // handlers check the paths themselves.
                                video.setImageResource(R.drawable.ic_theaters_80dp)
                            }

                            if (!audioPath.isNullOrEmpty()) {
                                recording.setImageResource(R.drawable.ic_voice_80dp)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(this@ChartItemActivity, message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun initial() {
        // Receiving intent data
        val activityName = intent.getStringExtra("type")
        // The extra must be present and be a YesQuestions; a null or any other value makes this
        // cast throw.
        yesQuestion = intent.getSerializableExtra("activity") as YesQuestions

        // The question must be non-null or the !! throws before any request is sent.
        val question = yesQuestion!!.question!!
        Log.e("activity", question)

        // Default for unmatched names. For example, "Ergonomic" gives the ergonomic label, type
        // "activity" and activityType "ergonomic", while any other string, including null, keeps
        // "user_section".
        var activityType = "user_section"

        when (activityName) {
            "Ergonomic" -> {
                activityLabel = getString(R.string.ergonomic)
                type = "activity"
                activityType = "ergonomic"
            }

            "5s Observation" -> {
                activityLabel = getString(R.string.s_observation)
                type = "activity"
                activityType = "5s_observation"
            }

            "Value Added Activity" -> {
                activityLabel = getString(R.string.value_added)
                type = "activity"
                activityType = "value_added"
            }

            "Operational Value Added Activity" -> {
                activityLabel = getString(R.string.operational_value_added)
                type = "activity"
                activityType = "operational_value_added"
            }

            "Non Value Added Activity" -> {
                activityLabel = getString(R.string.non_value_added)
                type = "activity"
                activityType = "non_value_added"
            }

            "Unsafe Observation" -> {
                activityLabel = getString(R.string.unsafe_observation)
                type = "activity"
                activityType = "unsafe_observation"
            }

            else -> {
                activityLabel = getString(R.string.user_section)
                type = "user_section"
            }

        }

        val request = HashMap<String, String>()
        // The stored Long user id is sent as a string.
        request["user_id"] = "" + SPUser.getLong(this, "user_id")
        // The item id must be non-null or the !! throws.
        request["activity_id"] = yesQuestion!!.id!!
        request["activity_type"] = activityType
        // The callback below writes to picture, video, recording and tvDescription, which are
        // assigned only after this call, so it must not run before initial() returns.
        getActivityDetails(request)


        // Initial UI elements
        picture = findViewById(R.id.img_picture)
        video = findViewById(R.id.img_video)
        recording = findViewById(R.id.img_recording)
        tvDescription = findViewById(R.id.txt_description)

        // Back button
        findViewById<View>(R.id.img_back).setOnClickListener(this)
        // Picture button
        picture.setOnClickListener(this)
        // Video button
        video.setOnClickListener(this)
        // Recording button
        recording.setOnClickListener(this)
        // Add log button
        findViewById<View>(R.id.img_log).setOnClickListener(this)
    }

    /**
     * Hands the audio path to setSelectedCommonPath first, then opens the audio preview dialog.
     */
    private fun playAudio() {
        if (audioPath.isNullOrEmpty())
            return

        setSelectedCommonPath(audioPath)
        dialogPreviewAudio(true)
    }

    /**
     * Returns without action while no video path has been received.
     */
    private fun playVideo() {
        if (videoPath.isNullOrEmpty())
            return
        onPlayVideo(this, videoPath)
    }

    /**
     * Opens the log history screen with the type, the label and an item built from the intent's
     * YesQuestions.
     */
    private fun showLogHistory() {
        val history = Intent(this@ChartItemActivity, ActivityLogActivity::class.java)
        history.putExtra("type", type)
        history.putExtra("activity", activityLabel)

        val item: Serializable
        if (type == "activity") {
            // Only the id and the question come from the item; the other fields get zero or empty
            // defaults.
            item = ActivityData(yesQuestion!!.id!!, 0, yesQuestion!!.question!!, "", "", "", "", "", 0)
        } else {
            // For user sections, the id and question are copied into a QuestionPojo as id and
            // title.
            item = QuestionPojo()
            item.id = yesQuestion!!.id
            item.title = yesQuestion!!.question
        }

        history.putExtra("ITEM", item)
        startActivity(history)
        // Disables the transition animation when the history screen opens.
        overridePendingTransition(0, 0)
    }

    private fun showPicture() {
        if (imagePath.isNullOrEmpty())
            return

        // The full-screen image screen receives the path in the "url" extra.
        val intent = Intent(this, PinchActivity::class.java)
        intent.putExtra("url", imagePath)
        startActivity(intent)
    }

    // Close the screen without a transition animation
    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Handle clicks on views using its id
     * @param view is the clicked view
     */
    override fun onClick(view: View) {
        // Routes each click by view id; any view not listed here is ignored.
        when (view.id) {
            R.id.img_back -> onBackPressed()
            R.id.img_picture -> showPicture()
            R.id.img_video -> playVideo()
            R.id.img_recording -> playAudio()
            R.id.img_log -> showLogHistory()
        }
    }

    /**
     * At the time of oncreate of the activity
     * @param savedInstanceState is saved data
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_item)

        // Must run after setContentView, because initial() looks up views in this layout.
        initial()
    }


}
