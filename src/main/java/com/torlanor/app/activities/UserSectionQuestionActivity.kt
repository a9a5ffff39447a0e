/*
 * Walks the user through a list of sections received as JSON in the launching intent, fetching
 * each section's questions from the server and showing them in a recycler list. Answers are kept
 * per section in SPSectionData under the section id, written when the user moves forward or saves,
 * and merged back into freshly fetched questions. index picks the current section and alValue
 * holds its questions, so answers must be stored before index moves. After the last section,
 * createDocument looks for any answer equal to 1 across six stored activity categories and every
 * section, then submits everything or shows a dialog.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.SectionQuestionAdapter
import com.torlanor.app.pojo.ActivityData
import com.torlanor.app.pojo.QuestionPojo
import com.torlanor.app.pojo.UserSectionPojo
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPSectionData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.Urls
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Passes itself as the SectionQuestionAdapter.Callback to every adapter it builds, so activityLog
 * and loadData can be reached from the list.
 */
class UserSectionQuestionActivity : BaseActivity(), SectionQuestionAdapter.Callback {

    /**
     * Holds this, set in onCreate before setToolBar and initComponents, which both use it.
     */
    private lateinit var activity: UserSectionQuestionActivity
    /**
     * Questions of the current section. It is null between an onNext step and the arrival of the
     * next fetch, and empty after a failed fetch.
     */
    private var alValue: ArrayList<QuestionPojo>? = null
    /**
     * Sections in the order the caller supplied; index points into this list.
     */
    private lateinit var alSection: ArrayList<UserSectionPojo>
    private lateinit var adapter: SectionQuestionAdapter
    private lateinit var lManager: LinearLayoutManager

    private lateinit var rvValue: RecyclerView
    private lateinit var ivNext: ImageView
    private lateinit var ivPrev: ImageView
    private lateinit var btnSave: Button
    private lateinit var tvHeader: TextView
    private lateinit var progress: ProgressDialog
    private lateinit var slidingMenu: SlidingMenu
    /**
     * Starts from the "index" extra and changes only in onNext, which only increases it.
     */
    private var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section_question)
        activity = this

        // Runs before initComponents because MenuSlider needs activity, which is already assigned
        // above.
        setToolBar()

        try {
            initComponents()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // loadData depends on alSection and index, so it must follow initComponents.
        initListener()
        loadData()
    }

    private fun initComponents() {

        // The caller must pass an index inside the section list, because alSection[index] is read
        // below and in loadData without a bounds check.
        index = intent.getIntExtra("index", 0)
        val userSections = intent.getStringExtra("data")
        // Gson builds the section list from the "data" extra through a TypeToken, since the
        // generic element type cannot be taken from a class literal.
        alSection = Gson().fromJson(userSections, object : TypeToken<List<UserSectionPojo>>() {}.type)

        rvValue = findViewById(R.id.rv_section_question)
        ivNext = findViewById(R.id.iv_footer_next)
        ivPrev = findViewById(R.id.iv_footer_prev)
        btnSave = findViewById(R.id.btn_footer_save_activity)
        tvHeader = findViewById(R.id.tv_section_question_header)

        progress = ProgressDialog(activity)
        progress.setCancelable(false)

        val list: ArrayList<Int> = ArrayList()
        for (i in 0..60)
            list.add(i)


        // Only the section shown first is registered here. onNext registers each later one as it
        // is reached.
        if (alSection.size > 0) addNewSection(alSection[index].id)
    }

    private fun initListener() {
        // Next steps forward through onNext. Prev calls onBackPressed, which leaves this screen
        // rather than moving index back.
        ivNext.setOnClickListener {
            onNext()
        }
        btnSave.setOnClickListener {
            saveActivity()
        }
        ivPrev.setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * Advances to the next section or, at the last one, calls createDocument. For example, with 3
     * sections and index 2, the test 2 < 2 fails, so the else branch runs.
     */
    private fun onNext() {
        if (alSection.size <= 0) return
        Log.e("alSection.size()", "" + alSection.size)
        // Store this section's answers before index moves, because the next loadData replaces
        // alValue with the next section's questions. A list not yet loaded keeps the stored
        // answers.
        if (!alValue.isNullOrEmpty()) SPSectionData.setString(activity, alSection[index].id, Gson().toJson(alValue))
        if (index < alSection.size - 1) {
            // alValue is cleared after the increment. If another Next press comes before the new
            // fetch returns, the null check above then skips storing, and the old section's
            // questions are not written under the new id.
            index++
            alValue = null
            addNewSection(alSection[index].id)
            loadData()
            Log.e("index", "" + index)
        } else createDocument()
    }

    /**
     * Stores the current answers the same way onNext does but leaves index unchanged, then calls
     * addNewActivity with the section title.
     */
    private fun saveActivity() {
        if (alSection.size <= 0) return
        addNewSection(alSection[index].id)
        if (!alValue.isNullOrEmpty()) SPSectionData.setString(activity, alSection[index].id, Gson().toJson(alValue))
        addNewActivity("SectionQuestionActivity", alSection[index].title)
    }

    @SuppressLint("SimpleDateFormat")
    private fun createDocument() {
        val alValueAdded: ArrayList<ActivityData>
        val alNonValueAdded: ArrayList<ActivityData>
        val alOperation: ArrayList<ActivityData>
        val alUnsafe: ArrayList<ActivityData>
        val alFiveS: ArrayList<ActivityData>
        val alErgonomic: ArrayList<ActivityData>
        var alQuestions: ArrayList<QuestionPojo>?

        if (SPData.getString(activity, "value_added_activity_json")!!.isNotEmpty()) {
            alValueAdded = Gson().fromJson(SPData.getString(activity, "value_added_activity_json"), object : TypeToken<List<ActivityData>>() {}.type)
            if (alValueAdded.size > 0) {
                for (item in alValueAdded) {
                    if (item.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }
        if (SPData.getString(activity, "non_value_added_activity_json")!!.isNotEmpty()) {
            alNonValueAdded = Gson().fromJson(SPData.getString(activity, "non_value_added_activity_json"), object : TypeToken<List<ActivityData>>() {}.type)
            if (alNonValueAdded.size > 0) {
                for (item in alNonValueAdded) {
                    if (item.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }
        if (SPData.getString(activity, "operational_added_activity_json")!!.isNotEmpty()) {
            alOperation = Gson().fromJson(SPData.getString(activity, "operational_added_activity_json"), object : TypeToken<List<ActivityData>>() {}.type)
            if (alOperation.size > 0) {
                for (item in alOperation) {
                    if (item.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }

        if (SPData.getString(activity, "unsafe_observation_activity_json")!!.isNotEmpty()) {
            alUnsafe = Gson().fromJson(SPData.getString(activity, "unsafe_observation_activity_json"), object : TypeToken<List<ActivityData>>() {}.type)
            if (alUnsafe.size > 0) {

                // Unsafe answers count only when "unsafe_enabled" is true. Otherwise they are
                // zeroed and written back, so the payload built later sends them as 0, and a form
                // whose only 1s were unsafe answers falls through to the section check.
                if (SPUser.getBooleanValue(activity, "unsafe_enabled")) {
                    for (item in alUnsafe) {
                        if (item.answer == 1) {
                            savePhysicalActivity()
                            return
                        }
                    }
                } else {
                    // Unsafe observations are disabled: clear their stored answers
                    for (item in alUnsafe) item.answer = 0
                    SPData.setString(activity, "unsafe_observation_activity_json", Gson().toJson(alUnsafe))
                }
            }
        }

        if (SPData.getString(activity, "five_s_observation_activity_json")!!.isNotEmpty()) {
            alFiveS = Gson().fromJson(SPData.getString(activity, "five_s_observation_activity_json"), object : TypeToken<List<ActivityData>>() {}.type)
            if (alFiveS.size > 0) {
                for (item in alFiveS) {
                    if (item.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }

        if (SPData.getString(activity, "ergonomic_activity_json")!!.isNotEmpty()) {
            alErgonomic = Gson().fromJson(SPData.getString(activity, "ergonomic_activity_json"), object : TypeToken<List<ActivityData>>() {}.type)
            if (alErgonomic.isNotEmpty()) {
                for (item in alErgonomic) {
                    if (item.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }

        // Each section's stored JSON is parsed. A section that was never stored makes Gson return
        // null, and the null check skips it.
        if (alSection.size > 0) {
            for (item in alSection) {
                alQuestions = Gson().fromJson(SPSectionData.getString(activity, item.id), object : TypeToken<List<QuestionPojo>>() {}.type)
                if (alQuestions != null && alQuestions.size > 0) {
                    for (answer in alQuestions) {
                        if (answer.answer == 1) {
                            savePhysicalActivity()
                            return
                        }
                    }
                }
            }
        }
        // Reached only when no category item and no section question has answer 1.
        AddActivityDialog.dialogMessage(activity, this.getString(R.string.no_activity_selected))
    }

    @SuppressLint("SimpleDateFormat")
    private fun savePhysicalActivity() {
        val c = Calendar.getInstance()
        val mdformat = SimpleDateFormat("dd-MM-yyyy")
        val date = mdformat.format(c.time)

        val data = HashMap<String, String>()
        // The user id is a long, and concatenating it with an empty string turns it into the text
        // the map needs.
        data["session_id"] = "" + SPUser.getLong(activity, "user_id")

        data["observation_name"] = SPData.getString(activity, "observation_name")!!
        data["observation_location"] = SPData.getString(activity, "observation_place")!!
        data["service_type"] = SPUser.getString(activity, "service_type")!!
        data["cycle_time"] = "0"
        data["datetime"] = date

        data["value_added_activity"] = SPData.getString(activity, "value_added_activity_json")!!
        data["non_value_added_activity"] = SPData.getString(activity, "non_value_added_activity_json")!!
        data["operational_activity"] = SPData.getString(activity, "operational_added_activity_json")!!
        data["unsafeobervation_activity"] = SPData.getString(activity, "unsafe_observation_activity_json")!!
        data["5sobservations_activity"] = SPData.getString(activity, "five_s_observation_activity_json")!!
        data["ergonomic_activity"] = SPData.getString(activity, "ergonomic_activity_json")!!

        data["sections"] = SPSectionData.toJson(activity)

        NetData(this, supportFragmentManager).request(Urls.PHYSICAL_ACTIVITY, data, object : NetData.Callback {
            override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                // On success every category key and the section store are cleared so the next
                // observation starts empty, then this screen is finished and FileListLeanActivity
                // opened. On failure the server message is shown and the stored data is kept, so a
                // later submit can send it again.
                if (success) {
                    try {
                        SPData.removeValue(activity, "value_added_activity_json")
                        SPData.removeValue(activity, "non_value_added_activity_json")
                        SPData.removeValue(activity, "operational_added_activity_json")
                        SPData.removeValue(activity, "unsafe_observation_activity_json")
                        SPData.removeValue(activity, "five_s_observation_activity_json")
                        SPData.removeValue(activity, "ergonomic_activity_json")

                        SPSectionData.clear(activity)

                        finish()
                        startActivity(Intent(activity, FileListLeanActivity::class.java))

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun setToolBar() {
        val mToolbar: Toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(mToolbar)
        val mTitle: TextView = mToolbar.findViewById(R.id.toolbar_title)
        setSupportActionBar(mToolbar)
        mTitle.setText(R.string.app_name)
        val ivLeft: ImageView = mToolbar.findViewById(R.id.iv_left)
        slidingMenu = MenuSlider(activity).slidemenu()
        ivLeft.setOnClickListener {
            slidingMenu.toggle()
        }
        val tvHelp: TextView = mToolbar.findViewById(R.id.tv_help)
        tvHelp.visibility = View.VISIBLE
        tvHelp.setOnClickListener {
            AddActivityDialog.dialogHelp(activity, "user_section")
        }
        // The built-in title is hidden because the custom toolbar TextView already shows the app
        // name.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    /**
     * Saves the user id as "owner_id" text, then opens ActivityLogActivity with the tapped
     * question as the "ITEM" extra and with the transition animation turned off.
     */
    override fun activityLog(questionPojo: QuestionPojo) {

        SPUser.setString(this,"owner_id", SPUser.getLong(activity, "user_id").toString())
        val intent = Intent(this, ActivityLogActivity::class.java)
        intent.putExtra("type", "user_section")
        intent.putExtra("activity", this.getString(R.string.user_section))
        intent.putExtra("ITEM", questionPojo)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Returns at once when there are no sections. The header changes before the request, and the
     * request asks for the current section's questions by service type and section id.
     */
    override fun loadData() {
        if (alSection.size <= 0) return
        tvHeader.text = alSection[index].title
        val data = HashMap<String, String>()
        data["service_type"] = SPUser.getString(activity, "service_type")!!
        data["section_id"] = alSection[index].id!!

        NetData(this, supportFragmentManager).request(Urls.GET_SECTION_QUESTION, data, object : NetData.Callback {
            override fun onResult(response: JSONObject?, success: Boolean, message: String?) {

                if (success) {
                    try {
                        findViewById<View>(R.id.tv_no_file).visibility = View.GONE
                        // If the response or its "response" array is null, the !! throws. The
                        // outer catch prints it, and the previous adapter stays in place.
                        alValue = Gson().fromJson(response!!.optJSONArray("response")!!.toString(), object : TypeToken<List<QuestionPojo>>() {}.type)

                        // Only ids whose stored answer is 1 are copied onto the fetched questions,
                        // and every other question keeps the value the server sent. For example,
                        // with stored q1=1 and q2=0 and fetched q1, q2 and q3, only q1 is set to
                        // 1.
                        if (SPSectionData.getString(activity, alSection[index].id)!!.isNotEmpty()) {

                            // Restore answers previously saved for this section
                            try {
                                val list = Gson().fromJson<ArrayList<QuestionPojo>>(SPSectionData.getString(activity, alSection[index].id), object : TypeToken<List<QuestionPojo>>() {}.type)
                                val questionId: ArrayList<String?> = ArrayList()
                                for (item in list) {
                                    if (item.answer == 1) questionId.add(item.id)
                                }
                                for (item in alValue!!) {
                                    if (questionId.contains(item.id))
                                        item.answer = 1
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }

                        // The adapter and layout manager are rebuilt on every load, so the list
                        // always reflects the alValue of the current index.
                        adapter = SectionQuestionAdapter(activity, alValue!!, alSection[index].title!!, this@UserSectionQuestionActivity)
                        rvValue.adapter = adapter
                        lManager = LinearLayoutManager(activity)
                        rvValue.layoutManager = lManager

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                } else {
                    findViewById<View>(R.id.tv_no_file).visibility = View.VISIBLE

                    // On failure an empty list still goes to the adapter. The screen shows the
                    // no-file text, and the next save keeps the section's stored answers.
                    alValue = ArrayList()
                    adapter = SectionQuestionAdapter(activity, alValue!!, alSection[index].title!!, this@UserSectionQuestionActivity)
                    rvValue.adapter = adapter
                    lManager = LinearLayoutManager(activity)
                    rvValue.layoutManager = lManager
                }
            }
        })
    }
}
