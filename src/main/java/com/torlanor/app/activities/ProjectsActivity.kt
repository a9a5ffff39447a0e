/*
 * Shows the signed-in user's projects in two bottom-navigation tabs, one for projects they created
 * and one for projects shared with them, and handles opening, creating and deleting projects
 * through network requests. onCreate starts getProjects. Its callback splits the reply by user id
 * and only then adds both fragments to the container, one of them hidden, and records the shown
 * one in active. onNavigationItemSelected swaps which fragment is hidden, and the fragments call
 * back through the listener methods. onResume reads flags stored in SPUser and SPData, then
 * patches the visible list or reloads it.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.fonts.TypefaceSpanT
import com.torlanor.app.fragments.CreatedProjectsFrg
import com.torlanor.app.fragments.ReceivedProjectsFrg
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.Utility
import com.torlanor.app.util.ViewInitialization
import com.torlanor.app.util.Urls

import java.io.Serializable

import org.json.JSONObject

/**
 * Implements both fragments' listener interfaces and the bottom navigation listener, so every tab
 * action and every tab switch is handled here.
 */
class ProjectsActivity : BaseActivity(), CreatedProjectsFrg.CreatedProjectsListener, ReceivedProjectsFrg.ReceivedProjectsListener, BottomNavigationView.OnNavigationItemSelectedListener {

    private var slidingMenu: SlidingMenu? = null
    private lateinit var context: Context
    /**
     * Combined list from the last reply, holding both tabs' projects. A failed request sets it to
     * an empty list, and a successful delete removes the item from it.
     */
    var alShareActivities: ArrayList<ProjectData>? = null
    /**
     * getProjects replaces it with a new list on each call, then passes it to
     * CreatedProjectsFrg.newInstance.
     */
    var createdProjects: ArrayList<ProjectData>? = null

    var fragmentManager: FragmentManager? = null
    /**For Bottom Navigation Menu*/
    var fragmentReceived: androidx.fragment.app.Fragment? = null
    var fragmentCreated: androidx.fragment.app.Fragment? = null
    /**
     * The fragment currently shown. It stays null until the first reply builds the tabs.
     */
    var active: androidx.fragment.app.Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_projects)
        context = this

        // Fragments are not created here. They are built in the getProjects callback, so the tabs
        // fill only after the first reply. A recreated screen finds its restored tabs again.
        fragmentManager = supportFragmentManager
        if (savedInstanceState == null) {
            getProjects(false)
        } else {
            // A recreated activity finds its restored fragments by type. If the created tab is
            // missing, null?.isHidden is null rather than false, so the received tab becomes
            // active.
            fragmentCreated = fragmentManager!!.fragments.firstOrNull { it is CreatedProjectsFrg }
            fragmentReceived = fragmentManager!!.fragments.firstOrNull { it is ReceivedProjectsFrg }
            active = if (fragmentCreated?.isHidden == false) fragmentCreated else fragmentReceived
        }

        setToolBar()
        initComponents()
    }

    private fun initComponents() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val navView = findViewById<BottomNavigationView>(R.id.navigation)
        navView.setOnNavigationItemSelectedListener(this)

// apply the custom font to the bottom navigation titles
        val m = navView.menu
        // Each menu title is wrapped in a span covering its whole length, so the custom typeface
        // applies to every character.
        for (i in 0 until m.size()) {
            val mi = m.getItem(i)
            val mNewTitle = SpannableString(mi.title)
            mNewTitle.setSpan(TypefaceSpanT(context), 0, mNewTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mi.title = mNewTitle
        }

        // With an expired subscription only the received tab stays reachable. This matches
        // getProjects, which shows the received fragment in that case.
        if (SPUser.getBooleanValue(context, "subscription_exp")) {
            navView.menu.removeItem(R.id.navigation_created)
        }
    }

    private fun setToolBar() {
        val toolbar = findViewById<View>(R.id.app_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        (toolbar.findViewById<View>(R.id.toolbar_title) as TextView).setText(R.string.project__)
        val imageViewLeft = toolbar.findViewById<View>(R.id.iv_left) as ImageView
        // The left icon toggles this sliding menu.
        slidingMenu = MenuSlider(this).slidemenu()
        imageViewLeft.setOnClickListener { slidingMenu!!.toggle() }

        supportActionBar!!.setDisplayShowTitleEnabled(false);

        // With an expired subscription the menu icon is swapped for a back arrow that closes this
        // screen.
        if (SPUser.getBooleanValue(context, "subscription_exp")) {
            imageViewLeft.visibility = View.GONE
            val ivLeftArrow = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
            ivLeftArrow.visibility = View.VISIBLE
            ivLeftArrow.setOnClickListener { finish() }
        }
    }

    /**
     * active is updated after the hide/show so the following switch hides the tab that is now
     * shown. Before the first reply there are no tabs to switch.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning false here means the tap is ignored.
        if (active == null) return false
        val fragment: androidx.fragment.app.Fragment?
        when (item.itemId) {
            R.id.navigation_created -> {
                hideShowFragment(active, fragmentCreated)
                fragment = fragmentCreated
                active = fragment
                return true
            }

            R.id.navigation_received -> {
                hideShowFragment(active, fragmentReceived)
                fragment = fragmentReceived
                active = fragment
                return true
            }
        }
        return false
    }

    /**
     * Stores two flags in SPUser and passes the item under "ITEM". The item must be null or
     * Serializable, or the cast throws.
     */
    override fun viewCreatedProject(item: Any?) {
        SPUser.setBooleanValue(context, "project_received", false);
        SPUser.setBooleanValue(context, "from_project", true);
        val intent = Intent(context, OpenProjectActivity::class.java)
        intent.putExtra("ITEM", item as Serializable?)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Same as viewCreatedProject, except that project_received is stored as true.
     */
    override fun viewReceivedProject(item: Any?) {
        SPUser.setBooleanValue(context, "project_received", true);
        SPUser.setBooleanValue(context, "from_project", true);
        val intent = Intent(context, OpenProjectActivity::class.java)
        intent.putExtra("ITEM", item as Serializable?)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Sends user_id and share_id. The item must be a non-null ProjectData with a non-null id, or
     * the !! checks throw before any request is made.
     */
    override fun deleteProject(item: Any?, isFromActivity: Boolean) {

        val callbackLS_shareProject = object : NetData.Callback {
            @SuppressLint("NewApi")
            override fun onResult(response: JSONObject?, isSuccess: Boolean, message: String?) {
                try {
                    if (isSuccess){
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

                        // On success the project is removed from the combined list. The on-screen
                        // list changes only when the created tab is the visible fragment.
                        alShareActivities!!.remove(item)
                        val f = getVisibleFragment()
                        if (f is CreatedProjectsFrg){
                            // When isFromActivity, entries are matched by id, so an item with the
                            // same id is removed even if it is a different instance. Removing
                            // through the iterator avoids changing the list while looping over it.
                            if (isFromActivity) {
                                val itr = f.arrayList!!.iterator()
                                while (itr.hasNext()) {
                                    val element = itr.next()
                                    if (element.id == (item as ProjectData?)!!.id) {
                                        itr.remove()
                                    }
                                }
                            }else {
                                f.arrayList!!.remove(item)
                            }
                            f.adapterCreated!!.notifyDataSetChanged()

                            // Only shows the empty view. Nothing in this method hides it again.
                            if (f.arrayList!!.size == 0) {
                                f.empty!!.visibility = View.VISIBLE
                            }
                        }
                    }else{
                        Utility.showMessage(context, message)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
        }

        val totalParams:HashMap<String, String> = HashMap()
        totalParams.put("user_id", "" + SPUser.getLong(context, "user_id"))

        val id = (item as ProjectData?)!!.id
        totalParams.put("share_id", id!!)

        NetData(context, supportFragmentManager).request(Urls.DELETE_SHARED_ACTIVITY, totalParams, callbackLS_shareProject)
    }

    override fun newProject() {
        createProject()
    }

    @SuppressLint("InflateParams")
    private fun createProject() {
        // The dialog cannot be cancelled by back or an outside tap. It closes only through the
        // close icon or after a successful create.
        val mBuilder = AlertDialog.Builder(context)
        mBuilder.setCancelable(false)
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_create_project, null)
        mBuilder.setView(layout)
        val dialog = mBuilder.create()
        dialog.show()

        val viewHelper = ViewInitialization(context, null, layout)
        val etTitle = viewHelper.getEditText(R.id.et_title)
        val etObsName = viewHelper.getEditText(R.id.et_obs_name)
        val etObsLoc = viewHelper.getEditText(R.id.et_obs_loc)
        val responsibleBy = viewHelper.getEditText(R.id.et_res_by)
        val btnSubmit = viewHelper.getButton(R.id.btn_submit)


        // Prefills the observation fields from SPData and puts the cursor at the end. Both stored
        // strings must be non-null.
        etObsName.setText(SPData.getString(context, "observation_name"))
        etObsName.setSelection(SPData.getString(context, "observation_name")!!.length)
        etObsLoc.setText(SPData.getString(context, "observation_place"))
        etObsLoc.setSelection(SPData.getString(context, "observation_place")!!.length)

        // Read once when the dialog opens. createNewProject requires it to be non-null.
        val serviceName = SPUser.getString(context, "service_type_name")

        btnSubmit.setOnClickListener(View.OnClickListener {

            // The predicate trims spaces and control characters from both ends. For example, "  "
            // becomes "".
            val title = etTitle.text.toString().trim { it <= ' ' }
            val obsName = etObsName.text.toString().trim { it <= ' ' }
            val obsLoc = etObsLoc.text.toString().trim { it <= ' ' }
            val resBy = responsibleBy.text.toString().trim { it <= ' ' }

            // A title is required. The email is checked only when one is entered, so an empty
            // responsible field passes.
            if (title.length == 0) {
                etTitle.error = "Enter project title"
                return@OnClickListener
            }
            if (resBy.length > 0 && !Utility.isEmailValid(resBy)) {
                responsibleBy.error = "Enter valid Email"
                return@OnClickListener
            }

            // The dialog is passed along so the callback can dismiss it on success or hand it on
            // for an invite.
            createNewProject(dialog, title, serviceName, obsName, obsLoc, resBy)
        })

        val imgClose = layout.findViewById<View>(R.id.img_dismiss)
        imgClose.setOnClickListener { dialog.dismiss() }
    }

    private fun createNewProject(dialog: AlertDialog, title: String, serviceName: String?, obsName: String, obsLoc: String, resBy: String?) {

        val callback_createShare = object : NetData.Callback {
            @SuppressLint("NewApi")
            override fun onResult(response: JSONObject?, isSuccess: Boolean, message: String?) {
                val intent: Intent
                if (isSuccess){
                    dialog.dismiss()
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

                    // The reply's "response" object is parsed into one ProjectData. A reply
                    // without that object throws here.
                    val shareData = Gson().fromJson<ProjectData>(response!!.optJSONObject("response")!!.toString(),
                            object : TypeToken<ProjectData>(){}.type)

                    val fragment = getVisibleFragment()

                    if (fragment is CreatedProjectsFrg) {

                        // Hides the empty view before the first item is added to an empty list.
                        if (fragment.empty!!.visibility == View.VISIBLE) {
                            fragment.empty!!.visibility = View.GONE
                        }

                        // Inserting at index 0 puts the new project at the top of the created
                        // list.
                        fragment.arrayList!!.add(0, shareData)
                        fragment.updateData()
                    }

                    // After the list is updated, the new project is opened straight away.
                    SPUser.setBooleanValue(context, "from_project", true)
                    intent = Intent(context, OpenProjectActivity::class.java)
                    intent.putExtra("ITEM", shareData)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                }else {
                    // On failure, a reply whose "invite" field is 1 goes to dialogSendInvite with
                    // the entered email and the still-open dialog. A null reply gives null, which
                    // falls through to the plain message.
                    val inviteValue = response?.optInt("invite")
                    if (inviteValue == 1) {
                        dialogSendInvite(context, message, resBy, dialog)
                    } else {
                        Utility.showMessage(context, message)
                    }
                }
            }
        }

        val totalParams:HashMap<String, String> = HashMap()
        totalParams.put("user_id", "" + SPUser.getLong(context, "user_id"))
        totalParams.put("title", title)
        totalParams.put("service_type", serviceName!!)
        totalParams.put("observation_name", obsName)
        totalParams.put("observation_location", obsLoc)
        // The responsible email is sent only when it is non-empty.
        if (resBy != null && resBy.length > 0)
            totalParams.put("responsible_person_email", resBy)

        NetData(context, supportFragmentManager).request(Urls.CREATE_SHARE_DOC, totalParams, callback_createShare)
    }

    /**
     * When isFromReceived is true, only the visible ReceivedProjectsFrg gets the new received
     * list. When false, both fragments are rebuilt from scratch.
     */
    private fun getProjects(isFromReceived: Boolean) {

        createdProjects = ArrayList<ProjectData>()
        val receivedProjects =  ArrayList<ProjectData>()
        // Each project's user_id is compared with this string. With user_id 42, a project whose
        // user_id is "42" goes to created and any other goes to received.
        val identifier = SPUser.getLong(context, "user_id").toString()

        val callbackLS_shareProject = object : NetData.Callback {
            @SuppressLint("NewApi")
            override fun onResult(response: JSONObject?, isSuccess: Boolean, message: String?) {

                if (isSuccess){
                    // A reply without a "response" array throws at the !! check.
                    alShareActivities = Gson().fromJson<ArrayList<ProjectData>>(response!!.optJSONArray("response")!!.toString(),
                            object : TypeToken<List<ProjectData>>(){}.type)

                    if (alShareActivities != null && alShareActivities!!.size > 0){
                        // split into projects created by this user and projects shared with them
                        for (project in alShareActivities!!){
                            if (identifier == project.user_id){
                                createdProjects!!.add(project)
                            }else {
                                receivedProjects.add(project)
                            }
                        }
                    }
                }else{
                    // After a failure both lists stay empty. The tabs are still built with them
                    // unless isFromReceived is true.
                    alShareActivities = ArrayList()
                    Utility.showMessage(context, message)
                }

                if (isFromReceived) {
                    val f = getVisibleFragment()
                    if (f is ReceivedProjectsFrg){
                        f.updateData(receivedProjects)
                    }
                } else {
                    // Calling this again, as onResume does on file_update, makes new instances.
                    // The replace in addHideFragment then clears the old ones from the container.
                    fragmentCreated = CreatedProjectsFrg.Companion.newInstance(createdProjects)
                    fragmentReceived = ReceivedProjectsFrg.Companion.newInstance(receivedProjects)

                    // The hidden fragment is added first with replace, then the shown one is added
                    // in a second transaction. In the reverse order, the replace would remove the
                    // fragment just shown.
                    if (SPUser.getBooleanValue(context, "subscription_exp")) {
                        addHideFragment(fragmentCreated!!)
                        val transaction = fragmentManager!!.beginTransaction()
                        transaction.add(R.id.container, fragmentReceived!!)
                        transaction.commit()

                        active = fragmentReceived
                    } else {
                        addHideFragment(fragmentReceived!!)
                        val transaction = fragmentManager!!.beginTransaction()
                        transaction.add(R.id.container, fragmentCreated!!);
                        transaction.commit();

                        active = fragmentCreated
                    }
                }
            }
        }

        val totalParams:HashMap<String, String> = HashMap()
        totalParams.put("user_id", identifier)

        NetData(context, supportFragmentManager).request(Urls.GET_USER_PROJECTS, totalParams, callbackLS_shareProject)
    }


    /**
     * Reloads from the server but refreshes only the received tab.
     */
    override fun refreshProjectsList() {
        getProjects(true)
    }

    /**
     * replace removes every fragment in the container before adding this one, and the hide in the
     * same transaction keeps it from showing.
     */
    private fun addHideFragment(fragment: androidx.fragment.app.Fragment) {
        if (fragmentManager == null) {
            fragmentManager = supportFragmentManager
        }
        val transaction = fragmentManager!!.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.hide(fragment)
        transaction.commit()
    }

    /**
     * Returns the first visible fragment, which is the active tab because the other tab is hidden.
     * Returns null before the tabs exist.
     */
    private fun getVisibleFragment(): androidx.fragment.app.Fragment? {
        val fragments = fragmentManager!!.getFragments()
        for (fragment in fragments) {
            if (fragment != null && fragment.isVisible) return fragment
        }
        return null
    }

    /**
     * Both arguments must be non-null or the !! checks throw. The hide and the show commit
     * together in one transaction.
     */
    private fun hideShowFragment(
            activeFragment: androidx.fragment.app.Fragment?,
            fragment: androidx.fragment.app.Fragment?) {
        if (fragmentManager == null) {
            fragmentManager = supportFragmentManager
        }
        val transaction = fragmentManager!!.beginTransaction()
        transaction.hide(activeFragment!!)
        transaction.show(fragment!!)
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()

        // The three flags are checked in priority order: delete_file, then file_update, then
        // update_project_data. Each flag is cleared before it is acted on, so it takes effect on
        // one resume only.
        if (SPData.getBooleanValue(context, "delete_file")) {
            SPData.setBooleanValue(context, "delete_file", false)

            // delete_file_data holds a ProjectData as JSON. Entries with its id are removed, and
            // the visible fragment must be the created tab or the cast throws.
            if (SPData.getString(context, "delete_file_data")!!.length > 0) {
                val deletedFolderItem = Gson().fromJson(SPData.getString(context, "delete_file_data"), ProjectData::class.java)

                val fragment = getVisibleFragment()!! as CreatedProjectsFrg

                val itr = fragment.arrayList!!.iterator()
                while (itr.hasNext()) {
                    val element = itr.next()
                    if (element.id == deletedFolderItem.id) {
                        itr.remove()
                    }
                }
                fragment.adapterCreated!!.notifyDataSetChanged()

                if (fragment.arrayList!!.size == 0){
                    fragment.empty!!.visibility = View.VISIBLE
                }
            }
        }else {
            if (SPData.getBooleanValue(context, "file_update")) {
                SPData.setBooleanValue(context, "file_update", false)

                // Rebuilds both tabs from a fresh request.
                getProjects(false)
            }else {
                if (SPUser.getBooleanValue(context, "update_project_data")) {
                    SPUser.setBooleanValue(context, "update_project_data", false)

                    // Projects are matched by title, not id, so every project with that title gets
                    // the new progress. The adapter is notified once for each match.
                    val findProject = SPUser.getString(context, "update_project_name")

                    val visibleFragment = getVisibleFragment()
                    if (visibleFragment is CreatedProjectsFrg){
                        val projectData = visibleFragment.arrayList
                        if (projectData != null  && projectData.size > 0) {
                            for (project in projectData) {
                                if (project.title.equals(findProject)) {
                                    project.total_progress =
                                        SPUser.getString(context, "update_project_progress")
                                    visibleFragment.adapterCreated?.notifyDataSetChanged()
                                }
                            }
                        }
                    }else if (visibleFragment is ReceivedProjectsFrg){
                        val projectData = visibleFragment.arrayList
                        if (projectData != null  && projectData.size > 0) {
                            for (project in projectData) {
                                if (project.title.equals(findProject)) {
                                    project.total_progress = SPUser.getString(context, "update_project_progress")
                                    visibleFragment.adapterReceived?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
