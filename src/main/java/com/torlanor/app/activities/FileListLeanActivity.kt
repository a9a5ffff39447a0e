/*
 * Loads the signed-in user's lean files from the server and shows them on two bottom-navigation
 * tabs. Files whose owner_id equals the stored user id go to the created tab, and all others go to
 * the received tab. The first load builds both tab fragments, adds the received one hidden and the
 * created one visible, and records the shown one in active so tab switches only hide and show. A
 * refresh from the received tab repeats the request and pushes the new received list into that
 * fragment when it is visible. The companion packs one file into a Bundle and opens
 * SelectChartActivity, or fetches the list again to find a file by id first.
 */
package com.torlanor.app.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.fonts.TypefaceSpanT
import com.torlanor.app.fragments.CreatedLeanFilesFrg
import com.torlanor.app.fragments.ReceivedLeanFilesFrg
import com.torlanor.app.pojo.Activities
import com.torlanor.app.pojo.Answer
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.Urls

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class FileListLeanActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, CreatedLeanFilesFrg.CreatedLeanFilesListener, ReceivedLeanFilesFrg.ReceivedLeanFilesListener{

    private var context: Context? = null
    private var slidingMenu: SlidingMenu? = null
    private var isCompare: Boolean = false
    /**
     * Holds the whole parsed list from the latest response. It is replaced on every call to
     * getFileList.
     */
    private var alActivities: ArrayList<Activities>?=null

    /**
     * Set only on the first load, by the non-refresh branch of getFileList. Until then it is null.
     */
    var fragmentReceived: Fragment?=null
    var fragmentCreated: Fragment?=null
    /**
     * Tracks the tab fragment that is currently shown, so the next tab switch knows which one to
     * hide.
     */
    var active: Fragment?=null
    var fragmentManager: FragmentManager?= null
    /**
     * Rebuilt as a new empty list on every call to getFileList. Only the first load passes it to a
     * fragment.
     */
    private var createdFiles: ArrayList<Activities>?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list_lean)
        context = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // handle the previous fragment state of the instance
        if (savedInstanceState == null) {
            // After a recreation this stays null until addHideFragment or hideShowFragment assigns
            // supportFragmentManager.
            fragmentManager = supportFragmentManager
        }
        setToolBar()
        initComponents()

        // false selects the first-load path, which creates and attaches both tab fragments once
        // the response arrives.
        getFileList(false)
    }

    private fun getFileList(refreshData: Boolean) {

        createdFiles = arrayListOf()
        val receivedFiles = arrayListOf<Activities>()
        // The stored user id is a Long, turned into a String so it can be compared with owner_id.
        // For example, 42 becomes "42".
        val userId = SPUser.getLong(context!!, "user_id").toString()
        val data: MutableMap<String, String> = HashMap()
        data["user_id"] = userId

        //getting the physical activities
        NetData(context!!, supportFragmentManager)
                .request(Urls.GET_DOC_LIST_DETAILS, data, object : NetData.Callback {
                    override fun onResult(response: JSONObject?, status: Boolean, msg: String?) {

                        if (status) {
                            // Gson reads the "response" JSON array into a list of Activities.
                            alActivities = Gson().fromJson(response?.optJSONArray("response")!!.toString(),
                                    object : TypeToken<List<Activities>>() {}.type)

                            if (alActivities != null && alActivities!!.size > 0) {
                                for(activity in alActivities!!){
                                    // Split rule: a file whose owner_id equals the user id string
                                    // counts as created, and any other file counts as received.
                                    if(userId == activity.owner_id){
                                        createdFiles!!.add(activity)
                                    }else{
                                        receivedFiles.add(activity)
                                    }
                                }
                            } else {
                                // An empty or absent list is swapped for an empty one, so
                                // alActivities is non-null from here on.
                                alActivities = ArrayList()

                                // With the login_fail flag set, an empty result clears both flags,
                                // moves to the service selection screen and closes this one.
                                if (SPUser.getBooleanValue(context!!, "login_fail")) {
                                    if (alActivities!!.size == 0) {
                                        SPUser.setBooleanValue(context!!, "view_file", false)
                                        SPUser.setBooleanValue(context!!, "login_fail", false)
                                        startActivity(
                                            Intent(
                                                this@FileListLeanActivity,
                                                SelectServiceActivity::class.java
                                            )
                                        )
                                        finish()
                                    }
                                }
                            }

                        } else {
                            // A failed request with login_fail set takes the same route to
                            // SelectServiceActivity as an empty result.
                            if(SPUser.getBooleanValue(context!!, "login_fail")){
                                SPUser.setBooleanValue(context!!, "view_file", false)
                                SPUser.setBooleanValue(context!!, "login_fail", false)
                                startActivity(Intent(this@FileListLeanActivity, SelectServiceActivity::class.java))
                                finish()
                            }
                        }

                        // On refresh, the new received list reaches the received fragment only if
                        // that fragment is the visible one. Otherwise the list is dropped.
                        if(refreshData){
                            val currentFrag = getVisibleFragment()
                            if(currentFrag is ReceivedLeanFilesFrg){
                                currentFrag.updateData(receivedFiles)
                            }
                        }else {
                            fragmentCreated = CreatedLeanFilesFrg.Companion.newInstance(createdFiles)
                            fragmentReceived = ReceivedLeanFilesFrg.Companion.newInstance(receivedFiles)
                            // This runs first because addHideFragment assigns fragmentManager when
                            // it is null, and the next statement dereferences it with !!. Its
                            // replace also clears the container before the received fragment is
                            // added hidden.
                            addHideFragment(fragmentReceived!!)

                            // The created fragment is added after the hidden one, so the created
                            // tab is what the user sees first.
                            fragmentManager!!.beginTransaction()
                                .add(R.id.container_lean, fragmentCreated!!)
                                .commit()

                            // This pairs with the visible created fragment, so the first tab
                            // switch hides the correct one.
                            active = fragmentCreated
                        }

                    }
                })
    }

    /**
     * Returns the first fragment in the manager's list that is currently visible, or null when
     * none is.
     */
    private fun getVisibleFragment(): Fragment? {
        val fragmentManager: FragmentManager = fragmentManager!!
        val fragments = fragmentManager.getFragments()
        for (fragment in fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment
        }
        return null
    }

    /**
     * Both tab fragments and active exist only after the first response arrives. A tap before that
     * leaves the tabs as they are.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (active == null) return false
        when (item.itemId) {
            R.id.navigation_created -> {
                // Hides the current fragment and then shows the chosen one. Tapping the tab
                // already shown hides and shows the same fragment, so it stays visible.
                hideShowFragment(active!!, fragmentCreated!!)
                active = fragmentCreated
                return true
            }
            R.id.navigation_received -> {
                hideShowFragment(active!!, fragmentReceived!!)
                active = fragmentReceived
                return true
            }
        }
        return false
    }

    /**
     * Called by the received fragment to reload. true keeps the existing fragments and only
     * updates data.
     */
    override fun refreshLeanFilesReceived() {
        getFileList(true)
    }

    /**
     * Forwards to the companion version, with this activity as the context.
     */
    override fun viewLeanFile(obj: Any?) {
        viewLeanFile(this, obj)
    }

    /**
     * replace drops whatever the container holds before adding selected, and hide keeps selected
     * attached but not visible.
     */
    private fun addHideFragment(selected: Fragment) {
        if (fragmentManager == null) {
            fragmentManager = supportFragmentManager
        }

        fragmentManager!!.beginTransaction()
            .replace(R.id.container_lean, selected)
            .hide(selected)
            .commit()
    }


    private fun hideShowFragment(activeFragment: Fragment, fragment: Fragment) {
        if (fragmentManager == null) {
            fragmentManager = supportFragmentManager
        }
        fragmentManager!!.beginTransaction()
            .hide(activeFragment)
            .show(fragment)
            .commit()
    }

    /**
     * setSupportActionBar is called twice with the same toolbar. The title TextView shows the app
     * name, and the built-in title is turned off.
     */
    private fun setToolBar() {

        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        toolbarTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val ivLeft = toolbar.findViewById<ImageView>(R.id.iv_left)
        // The left icon toggles the sliding menu built for this activity, and the arrow icon acts
        // as Back.
        slidingMenu = MenuSlider(this).slidemenu()
        ivLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slidingMenu!!.toggle()
            }
        })
        val ivLeftArrow = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivLeftArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    private fun initComponents(){
        //assigning navigation view
        val navigation = findViewById<BottomNavigationView>(R.id.navigation_lean)
        navigation.setOnNavigationItemSelectedListener(this)

        // navigation view text typeface
        val menu = navigation.getMenu()
        // Every bottom-navigation item title is wrapped in a TypefaceSpanT that covers the whole
        // text, from 0 to its length.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val mNewTitle = SpannableString(item.title)
            mNewTitle.setSpan(
                TypefaceSpanT(context!!),
                0,
                mNewTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            item.title = mNewTitle
        }
    }

    companion object {
        /**
         * obj must be an Activities. Any other type makes the cast throw a ClassCastException.
         */
        fun viewLeanFile(context: AppCompatActivity, obj: Any?) {
            val activity = obj as Activities
            val bundle = Bundle()
            bundle.putString(Activities.FILE_NAME, activity.file_name)
            bundle.putString(Activities.TYPE, activity.service_type)
            bundle.putString(Activities.OBS_NAME, activity.title)
            bundle.putString(Activities.OBS_LOCATION, activity.location)

            // Each of the six answer categories is packed by getYesValue, so every one of them
            // must be non-null on the file.
            bundle.putString("value_added", getYesValue(activity.valueAddedActivitiesAnswers))
            bundle.putString("non_value_screen", getYesValue(activity.nonValueAddedActivitiesAnswers))
            bundle.putString("operational", getYesValue(activity.operationalActivitiesAnswers))
            bundle.putString("sobservations", getYesValue(activity.fivesobservationsActivitiesAnswers))
            bundle.putString(
                "unsafeobervation",
                getYesValue(activity.unsafeobervationActivitiesAnswers)
            )
            bundle.putString("ergonomic", getYesValue(activity.ergonomicActivitiesAnswers))
            // The sections go in as a JSON string, and the whole file also goes in as a
            // Serializable under "activity".
            bundle.putString("user_section", Gson().toJson(activity.sections))
            bundle.putSerializable("activity", activity)

            // storing the owner id of the opened file
            SPUser.setString(context, "owner_id", activity.owner_id)
            context.startActivity(
                Intent(context, SelectChartActivity::class.java).putExtra(
                    "data",
                    bundle
                )
            )
            // Passing 0 and 0 turns off the enter and exit animations for this transition.
            context.overridePendingTransition(0, 0)
        }

        /**
         * Packs an Answer as yes`total`questions. For example, 3 yes out of 5 answers gives "3`5`"
         * followed by the Gson rendering of total_question. A null answer throws.
         */
        private fun getYesValue(answer: Answer?): String {
            val total = StringBuilder()

            val yesAnswers = answer!!.total_yes_answers
            val answers = answer.total_answers
            val questions = answer.total_question
            total.append(yesAnswers)
                .append("`")
                .append(answers)
                .append("`")
                .append(Gson().toJson(questions))

            return total.toString()
        }

        /**
         * Opens the chart choice for the saved file with this id. The lists of one kind
         * (ValueAddedListActivity and the others) hold only the file's id, so the file is read
         * from the same list this screen loads.
         */
        fun openLeanFile(context: AppCompatActivity, fileId: String) {
            val data: MutableMap<String, String> = HashMap()
            data["user_id"] = SPUser.getLong(context, "user_id").toString()
            NetData(context, context.supportFragmentManager)
                    .request(Urls.GET_DOC_LIST_DETAILS, data, object : NetData.Callback {
                        override fun onResult(response: JSONObject?, status: Boolean, msg: String?) {
                            // status is not checked here. If the "response" array is absent, the
                            // safe calls hand Gson a null string, Gson returns null, and nothing
                            // opens.
                            val files: List<Activities>? = Gson().fromJson(response?.optJSONArray("response")?.toString(),
                                    object : TypeToken<List<Activities>>() {}.type)
                            // Opens the first file whose id matches. When no file matches, nothing
                            // happens.
                            files?.firstOrNull { it.id == fileId }?.let { viewLeanFile(context, it) }
                        }
                    })
        }
    }

}
