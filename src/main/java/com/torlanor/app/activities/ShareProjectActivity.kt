/*
 * Shows the users a project is shared with and lets the user share it with a new email or remove
 * an existing share. The project arrives as the serializable "ITEM" extra. Each server call goes
 * through NetData.request with a callback. A successful share reloads the whole list from the
 * server, and a delete removes the entry locally. sharedUsersList is shared by three steps: the
 * fetch fills it, the duplicate check reads it and the delete removes from it. onCreate runs
 * initComponents before getSharedUserList because the fetch reads sendItem.
 */
package com.torlanor.app.activities

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.SharedUsersAdapter
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.pojo.SharedUser
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.OTTItemClickListener
import com.torlanor.app.util.Utility
import com.torlanor.app.util.ViewInitialization
import com.torlanor.app.util.Urls
import org.json.JSONException
import org.json.JSONObject

class ShareProjectActivity : AppCompatActivity(), OTTItemClickListener {

    private var context: Context? = null
    private var rvValue: RecyclerView? = null
    private var mail: EditText? = null
    private var sendItem: ProjectData? = null
    private var sharedUsersList: java.util.ArrayList<SharedUser?>? = null
    private var adapter: SharedUsersAdapter? = null
    private var empty: ImageView? = null

    /**
     * Left empty, so this callback does nothing on this screen.
     */
    override fun noRecord() {

    }

    /**
     * Closes the screen with no exit animation.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_project)
        context = this@ShareProjectActivity
        initComponents()
        getSharedUserList()
    }

    private fun getSharedUserList() {
        val map: HashMap<String, String?> = HashMap()
        // The project's id is the share key that the server looks up.
        map["share_id"] = sendItem!!.id!!
        NetData(context!!, supportFragmentManager).request(
            Urls.GET_SHARED_USER_BY_DOC,
            map,
            object : NetData.Callback {
                override fun onResult(obj: JSONObject?, success: Boolean, message: String?) {
                    if (success) {
                        // Gson builds an ArrayList for a List type token, which fits the field's
                        // declared ArrayList type.
                        sharedUsersList = Gson().fromJson(
                            obj!!.optJSONArray("response")!!
                                .toString(), object : TypeToken<List<SharedUser?>?>() {}
                                .type
                        )
                        // The adapter and layout manager are rebuilt on every successful fetch,
                        // including the reload after a new share. A failed request leaves the
                        // screen unchanged.
                        if (sharedUsersList != null && sharedUsersList!!.size > 0) {
                            if (empty!!.visibility == View.VISIBLE) {
                                empty!!.visibility = View.GONE
                            }
                            adapter = SharedUsersAdapter(context!!, this@ShareProjectActivity, sharedUsersList!!)
                            rvValue!!.adapter = adapter
                            val linearLayoutManager =
                                LinearLayoutManager(context)
                            rvValue!!.layoutManager = linearLayoutManager
                        } else {
                            empty!!.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    override fun onItemClick(item: Any?) {
        // The adapter receives this activity as its listener, so a click on a row is treated as a
        // request to delete that SharedUser.
        val share = item as SharedUser
        val map: HashMap<String, String?> = HashMap()
        map["id"] = share.id!!
        NetData(context!!, supportFragmentManager).request(
            Urls.DELETE_SHARED_USER,
            map,
            object : NetData.Callback {
                override fun onResult(obj: JSONObject?, success: Boolean, message: String?) {
                    if (success) {
                        try {
                            val response = obj!!.getJSONObject("response")
                            // The local list changes only when the server's "res" flag is true.
                            // Otherwise nothing is shown.
                            if (response.getBoolean("res")) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                // The clicked object comes from this same list, so remove finds it
                                // by equality.
                                sharedUsersList!!.remove(share)
                                adapter!!.notifyDataSetChanged()
                                if (sharedUsersList!!.size == 0) {
                                    empty!!.visibility = View.VISIBLE
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun initComponents() {
        val base = ViewInitialization(context!!, this, null)
        mail = base.getEditText(R.id.et_mail)
        rvValue = findViewById(R.id.rv_shared_list)
        empty = findViewById(R.id.img_empty)
        sendItem = intent.getSerializableExtra("ITEM") as ProjectData
        val tvName = findViewById<View>(R.id.tv_name) as TextView
        tvName.text = sendItem!!.title
        findViewById<View>(R.id.img_send).setOnClickListener {
            hideSoftKeyboard()
            val email = mail!!.text.toString()
            // Only text that matches Android's email pattern is sent. Anything else puts an error
            // on the field.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // Compared with the signed-in user's stored email, so a project cannot be shared
                // with its own owner.
                if (SPUser.getString(context!!, "email") != email) {
                    var isExist = false
                    // orEmpty treats a list that is still null, before the first fetch finishes or
                    // after it fails, as empty, so the share proceeds.
                    for (sharedUser in sharedUsersList.orEmpty()) {
                        if (sharedUser!!.email == email) {
                            isExist = true
                            break
                        }
                    }
                    if (!isExist) {
                        // Send document to user
                        sendDocument(email)
                    } else {
                        Utility.showMessage(context!!, "Project already shared with this email")
                    }
                } else {
                    Utility.showMessage(context!!, getString(R.string.share_message))
                }
            } else {
                mail!!.requestFocus()
                mail!!.error = "Enter valid email"
            }
        }
        findViewById<View>(R.id.img_back)
            .setOnClickListener { onBackPressed() }
    }

    private fun sendDocument(email: String) {
        val map: HashMap<String, String?> = HashMap()
        // The stored user id is sent as its decimal text.
        map["sender_id"] = SPUser.getLong(context!!, "user_id").toString() + ""
        map["email_ids"] = email
        map["share_id"] = sendItem!!.id!!
        NetData(context!!, supportFragmentManager).request(
            Urls.SHARE_TO_USER,
            map,
            object : NetData.Callback {
                override fun onResult(obj: JSONObject?, success: Boolean, message: String?) {
                    if (success) {
                        mail!!.setText("")
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        // Reloads from the server instead of inserting locally, so the new entry
                        // carries the server's id, which a later delete needs.
                        getSharedUserList()
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun hideSoftKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only when it is accepting text and some view has focus, because the
        // window token comes from the focused view.
        if (inputMethodManager.isAcceptingText && currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow((currentFocus)!!.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

}
