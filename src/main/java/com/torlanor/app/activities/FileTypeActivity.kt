/*
 * Home screen that routes the user to file lists, service selection, project management or a new
 * project, and creates a project itself through a dialog. onCreate stores the activity as context
 * before initComponents, because every preference call and listener afterwards uses context!!.
 * initComponents starts subscription validation, fetches settings only while "got_colours" is
 * false, and wires the slide menu and four buttons. Each button sets "close_app" to true before
 * leaving, and initComponents resets it to false. The project dialog passes validated input to
 * createNewProject, which posts it through NetData and opens OpenProjectActivity with the parsed
 * ProjectData.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.ViewInitialization
import com.torlanor.app.util.Urls

import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

class FileTypeActivity : CheckUserSubscriptionValidity() {
    private var context: Context? = null
    private var slidingMenu: SlidingMenu? = null

    /** Responsible to show Dialog to create new Project */
    @SuppressLint("InflateParams")
    private fun createProject() {
        // The dialog cannot be cancelled by back or an outside tap, so only the dismiss icon or a
        // successful creation closes it.
        val builder = AlertDialog.Builder(context!!)
        builder.setCancelable(false)
        val view = layoutInflater.inflate(R.layout.dialog_create_project, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()

        val viewInitialization = ViewInitialization(context!!, null, view)
        val title = viewInitialization.getEditText(R.id.et_title)
        val obsName = viewInitialization.getEditText(R.id.et_obs_name)
        val obsLocation = viewInitialization.getEditText(R.id.et_obs_loc)
        val btnCreateProject = viewInitialization.getButton(R.id.btn_submit)
        val ivDismiss = view.findViewById<View>(R.id.img_dismiss)

        obsName.setText(SPData.getString(context!!,"observation_name"))
        // Puts the cursor after the prefilled observation name so typing appends to it.
        obsName.setSelection(SPData.getString(context!!,"observation_name")!!.length)
        obsLocation.setText(SPData.getString(context!!,"observation_place"))

        obsLocation.setSelection(SPData.getString(context!!,"observation_place")!!.length)

        // The service type is read once when the dialog is built and reused for every submit tap.
        val type = SPUser.getString(context!!, "service_type_name")


        //create project api hitting on done button click
        btnCreateProject.setOnClickListener {

            // Trimming every char up to a space drops control characters too, so a title of "  "
            // becomes "" and is rejected below.
            val projectTitle = title.text.toString().trim { it <= ' ' }

            val observationName = obsName.text.toString().trim { it <= ' ' }

            val observationLocation = obsLocation.text.toString().trim { it <= ' ' }

            when {
                // Only the title is required; observation name and location may be sent empty.
                projectTitle.isEmpty() -> {
                    title.error = "Enter project title"
                }
                else -> createNewProject(dialog, projectTitle, type, observationName, observationLocation)
            }
        }

        ivDismiss.setOnClickListener {
            dialog.dismiss()
        }

    }


    /** Responsible to create New Project */
    private fun createNewProject(dialog: AlertDialog, title: String, serviceType: String?, obsName: String, obsLocation: String) {
        val map = HashMap<String, String>()
        // The stored long user id is sent as text, for example 42 becomes "42".
        map["user_id"] = SPUser.getLong(context!!, "user_id").toString() + ""
        map["title"] = title
        // The service type must already be stored, since a null value throws here.
        map["service_type"] = serviceType!!
        map["observation_name"] = obsName
        map["observation_location"] = obsLocation

        NetData(context!!, supportFragmentManager).request(Urls.CREATE_SHARE_DOC, map, object : NetData.Callback {
            override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                if (success) {
                    try {
                        // The server message is shown before parsing, so it appears even if the
                        // parse below fails.
                        Toast.makeText(context, response!!.getString("message"), Toast.LENGTH_SHORT).show()

                        val gson = Gson()
                        val item = response.optJSONObject("response")
                        val projectData = gson.fromJson<ProjectData>(item!!.toString(), object : TypeToken<ProjectData>() {}.type)
                        // The dialog closes only after ProjectData is parsed; a JSONException
                        // leaves it open.
                        dialog.dismiss()
                        val intent = Intent(context, OpenProjectActivity::class.java)
                        intent.putExtra("ITEM", projectData)
                        startActivity(intent)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    // On failure the dialog stays open so the user can correct the input and
                    // submit again.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_type)
        context = this
        initComponents()
    }

    /** Responsible to initialize all the components*/
    private fun initComponents() {
        // Cleared on every start; each navigation button below sets it back to true.
        SPUser.setBooleanValue(context!!, "close_app", false)

        startToValidateSubscription()/* responsible for validation check */

        /*Set Default Colour get Here*/
        if (!SPUser.getBooleanValue(context!!, "got_colours")) {
            getSettings()
        }

        /*Reset the badge count below Android O*/
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // The launcher badge and the stored notification count are both reset to 0, but only
            // before Android O.
            me.leolin.shortcutbadger.ShortcutBadger.removeCount(context)
            SPUser.setInt(context!!, "nf_count", 0)
        }

        val ivMenu = findViewById<ImageView>(R.id.iv_left)
        slidingMenu = MenuSlider((context as AppCompatActivity?)!!).slidemenu()

        //image left menu
        ivMenu.setOnClickListener { slidingMenu!!.toggle() }


        //show already made project clicklistener
        findViewById<View>(R.id.btn_view_file).setOnClickListener {
            // "view_file" is true when browsing existing files and false when starting a new one
            // below.
            SPUser.setBooleanValue(context!!, "view_file", true)
            SPUser.setBooleanValue(context!!, "login_fail", true)
            SPUser.setBooleanValue(context!!, "close_app", true)
            val intent = Intent(context,FileListLeanActivity::class.java)
            startActivity(intent)
        }

        //create new 5s lean value project
        findViewById<View>(R.id.btn_create_file).setOnClickListener {
            SPUser.setBooleanValue(context!!, "view_file", false)
            SPUser.setBooleanValue(context!!, "close_app", true)
            startActivity(Intent(context, SelectServiceActivity::class.java))
        }

        //start project management activity
        findViewById<View>(R.id.btn_project_management).setOnClickListener {
            SPUser.setBooleanValue(context!!, "close_app", true)
            startActivity(Intent(context, ProjectsActivity::class.java))
        }

        //create new project
        findViewById<View>(R.id.btn_create_project).setOnClickListener {
            SPUser.setBooleanValue(context!!, "close_app", true)
            createProject()
        }
    }
}
