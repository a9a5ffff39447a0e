/*
 * Shows the user's sections in a list, lets the user add a section or edit one through a dialog,
 * and passes the loaded list on to a question screen. onCreate sets up the toolbar, views and
 * listeners, then loadData fetches the list through NetData. A successful reply replaces alValue
 * and rebuilds the adapter. Adding a section posts the dialog's title and colour and then reloads
 * the list. Updating a section posts one entry and patches it in place. Both dialogs store their
 * colour field in the shared etSelectColor, which onActivityResult fills from the colour picker,
 * so the picker result goes to whichever dialog opened last.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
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
import com.torlanor.app.adapter.UserSectionAdapter
import com.torlanor.app.colorpicker.ColorPickerActivity
import com.torlanor.app.pojo.UserSectionPojo
import com.torlanor.app.preference.SPColors
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.Common
import com.torlanor.app.util.Urls
import org.json.JSONObject

class UserSectionActivity : BaseActivity() {

    /**
     * Request code for the colour picker; onActivityResult handles a result only when the code
     * matches this value.
     */
    private val COLOR_REQ: Int = 120
    private var slidingMenu: SlidingMenu? = null
    /**
     * Replaced as a whole on each load: a successful reply sets it to the parsed list and a failed
     * reply sets it to an empty list. onNext checks that it is initialized, but updateActivity
     * assumes it is already loaded.
     */
    lateinit var alValue: ArrayList<UserSectionPojo>
    private lateinit var rvValue: RecyclerView
    private lateinit var btnSave: Button
    /**
     * Reassigned every time a dialog opens, so it always points at the colour field of the most
     * recently opened dialog.
     */
    lateinit var etSelectColor: EditText
    private lateinit var etActivity: EditText
    private lateinit var ivNext: ImageView
    private lateinit var ivPrev: ImageView
    lateinit var adapter: UserSectionAdapter
    private lateinit var lManager: LinearLayoutManager
    /**
     * Set at the start of onCreate, because initComponents, setToolBar and every callback use it
     * as the Context.
     */
    private lateinit var activity: UserSectionActivity
    private lateinit var progress: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_section)
        // This must run before setToolBar and initComponents, since MenuSlider and
        // Common.getProgress both receive this reference.
        activity = this
        setToolBar()
        initComponents()
        initListener()
        // Runs last because its callback puts an adapter on rvValue, which initComponents has to
        // look up first.
        loadData()
    }

    private fun initComponents() {
        rvValue = findViewById(R.id.rv_user_section)
        ivNext = findViewById(R.id.iv_footer_next)
        ivPrev = findViewById(R.id.iv_footer_prev)
        btnSave = findViewById(R.id.btn_footer_save_activity)
        progress = Common.getProgress(activity)
    }


    private fun initListener() {
        ivNext.setOnClickListener {
            onNext()
        }

        btnSave.setOnClickListener {
            saveActivity()
        }

        ivPrev.setOnClickListener {
            // The footer's previous arrow behaves the same as the system back button.
            onBackPressed()
        }
    }

    /**
     * Does nothing while the list is empty or not yet loaded. The whole list is passed as the "data" extra, and the
     * question screen starts at index 0.
     */
    private fun onNext() {
        if (::alValue.isInitialized && alValue.size > 0) {
            val data: String = Gson().toJson(alValue)
            val intent = Intent(activity, UserSectionQuestionActivity::class.java)
            intent.putExtra("index", 0)
            intent.putExtra("data", data)
            activity.startActivity(intent)
        }
    }

    /**
     * Opens a dialog that can't be cancelled for adding a section. Only the title is checked for
     * emptiness, and the colour text is sent as entered.
     */
    @SuppressLint("SetTextI18n")
    private fun saveActivity() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.save_activity_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val toolbar = dialog.findViewById<Toolbar>(R.id.toolbar)
        var title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        title.text = "Add User Section"
        etSelectColor = dialog.findViewById<EditText>(R.id.et_save_activity_dialog_activity_color)
        etSelectColor.visibility = View.VISIBLE
        etSelectColor.setOnClickListener {
            Common.hideKeyboard(it)
            // The picker's result arrives in onActivityResult and is written into etSelectColor,
            // which points at this dialog's field at that moment.
            startActivityForResult(
                Intent(this, ColorPickerActivity::class.java),
                COLOR_REQ
            )
        }
        etActivity = dialog.findViewById<EditText>(R.id.et_save_activity_dialog_activity)
        etActivity.hint = "Enter section"
        val tvOk = dialog.findViewById<TextView>(R.id.tv_save_activity_dialog_ok)
        val tvCancel = dialog.findViewById<TextView>(R.id.tv_save_activity_dialog_cancel)
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvOk.setOnClickListener {
            if (etActivity.text.toString().isEmpty()) {
                Toast.makeText(this, "Please enter section", Toast.LENGTH_LONG).show()
            } else {
                // The request takes the current field contents, and the dialog closes at once
                // without waiting for the server reply.
                addUserSection()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Posts user_id, title and color to the save endpoint. On success it reloads the whole list,
     * so the new entry shows with whatever id the server assigned. On failure it only shows the
     * server message.
     */
    private fun addUserSection() {
        val hParams = HashMap<String, String>()
        // The stored Long id is turned into text, for example 42 becomes "42"; the empty-string
        // prefix does not change the value.
        hParams["user_id"] = "" + SPUser.getLong(activity, "user_id").toString()
        hParams["title"] = etActivity.text.toString()
        hParams["color"] = etSelectColor.text.toString()
        NetData(this, supportFragmentManager)
            .request(Urls.SAVE_USER_SECTION, hParams, object : NetData.Callback {
                override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                    if (success) {
                        Toast.makeText(
                            activity,
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                        loadData()
                    } else {
                        Toast.makeText(
                            activity,
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     * Sets a custom toolbar with the app name as its title. The left icon toggles the slide menu
     * built by MenuSlider, and the help icon opens the "user_section" help dialog. It needs
     * activity to be set first.
     */
    private fun setToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        var title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        val iv_left = toolbar.findViewById<ImageView>(R.id.iv_left)
        val ivBack = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivBack.setOnClickListener {
            this.onBackPressed()
        }
        setSupportActionBar(toolbar)
        title.setText(R.string.app_name)
        slidingMenu = MenuSlider(activity).slidemenu()
        iv_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                slidingMenu!!.toggle()
            }
        })
        val tvh = toolbar.findViewById<TextView>(R.id.tv_help)
        tvh.visibility = View.VISIBLE
        tvh.setOnClickListener {
            AddActivityDialog.dialogHelp(activity, "user_section")
        }
        // Hides the action bar's own title, since the custom title view already shows the app
        // name.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    override fun loadData() {
        val hParams = HashMap<String, String>()
        // A stored service_type is required: if it is absent, the !! throws before any request is
        // sent.
        hParams["service_type"] = SPUser.getString(activity, "service_type")!!
        hParams["user_id"] = "" + SPUser.getLong(activity, "user_id").toString()
        NetData(this, supportFragmentManager)
            .request(Urls.GET_USER_SECTION, hParams, object : NetData.Callback {
                override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                    if (success) {
                        try {
                            // The empty-state view is hidden before parsing. If parsing throws,
                            // for example because the "response" array is missing and the !!
                            // fails, the error is only printed and alValue keeps its previous
                            // value.
                            findViewById<View>(R.id.tv_no_file).visibility = View.GONE
                            alValue = Gson().fromJson(
                                response!!.optJSONArray("response")!!.toString(),
                                object : TypeToken<List<UserSectionPojo>>() {}.type
                            )
                            // A new adapter and layout manager are created on every successful
                            // load. The adapter gets the same list instance, so later in-place
                            // edits show after notifyDataSetChanged.
                            adapter = UserSectionAdapter(activity, alValue)
                            rvValue.adapter = adapter
                            lManager = LinearLayoutManager(activity)
                            rvValue.layoutManager = lManager
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // The empty list makes onNext do nothing. The RecyclerView's adapter is
                        // left as it was and is not rebuilt here.
                        alValue = ArrayList()
                        findViewById<View>(R.id.tv_no_file).visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * Only the colour picker's request code is handled here. A result that is not OK leaves the
     * field unchanged, and every other request code goes to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == COLOR_REQ) {
            if (resultCode == RESULT_OK) {
                try {
                    // A null data intent makes the !! throw. That error is caught and only
                    // printed, so the field keeps its old text.
                    etSelectColor.setText(data!!.getStringExtra("color"))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Opens the edit dialog for the entry at position, which must be a valid index into a loaded
     * alValue. The dialog is prefilled with that entry's title and colour, and on success the
     * entry is updated in place instead of reloading.
     */
    @SuppressLint("SetTextI18n")
    fun updateActivity(position: Int) {
        // This local variable hides the etActivity field, so editing here never touches the add
        // dialog's field.
        lateinit var etActivity: EditText
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.save_activity_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val toolbar = dialog.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "User Section Activity"
        etSelectColor = dialog.findViewById<EditText>(R.id.et_save_activity_dialog_activity_color)
        etSelectColor.visibility = View.VISIBLE
        etSelectColor.setText(alValue[position].color)
        etSelectColor.setOnClickListener {
            Common.hideKeyboard(it)
            activity.startActivityForResult(
                Intent(
                    activity,
                    ColorPickerActivity::class.java
                ), COLOR_REQ
            )
        }
        etActivity = dialog.findViewById<EditText>(R.id.et_save_activity_dialog_activity)
        etActivity.setText(alValue[position].title)
        val tvOk = dialog.findViewById<TextView>(R.id.tv_save_activity_dialog_ok)
        val tvCancel = dialog.findViewById<TextView>(R.id.tv_save_activity_dialog_cancel)
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        // The same layout as the add dialog is reused, with the OK button relabelled for editing.
        tvOk.setText("Update")
        tvOk.setOnClickListener {
            if (etActivity.text.toString().isEmpty()) {
                Toast.makeText(activity, "Please enter activity", Toast.LENGTH_LONG).show()
            } else {
                val hParams = HashMap<String, String>()
                // The entry must have a non-null id, otherwise the !! throws before the request is
                // sent.
                hParams["section_id"] = alValue[position].id!!
                hParams["title"] = etActivity.text.toString()
                hParams["color"] = etSelectColor.text.toString()
                NetData(activity, activity.supportFragmentManager)
                    .request(
                        Urls.UPDATE_USER_SECTION,
                        hParams,
                        object : NetData.Callback {
                            override fun onResult(
                                response: JSONObject?,
                                success: Boolean,
                                message: String?
                            ) {
                                // Reflect the saved values locally instead of reloading the list
                                if (success) {
                                    alValue[position].color = etSelectColor.text.toString()
                                    // The new colour is also saved in SPColors under the section
                                    // id. Both values here are read from the dialog fields when
                                    // the reply arrives.
                                    SPColors(activity).setUserColor(alValue[position].id, etSelectColor.text.toString())
                                    alValue[position].title = etActivity.text.toString()
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        })
                // The dialog closes right after the request is sent. A failed reply leaves the
                // local entry unchanged and shows no message.
                dialog.dismiss()
            }
        }
        dialog.show()
    }

}
