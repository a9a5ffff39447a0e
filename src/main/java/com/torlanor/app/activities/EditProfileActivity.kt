/*
 * Lets the signed-in user edit their profile. Name, mobile, business name, tax number and country
 * are prefilled from values stored in SPUser, and country is picked from an overlay list loaded
 * from the server. onCreate sets up the toolbar, binds the fields and starts the country-list
 * request, then attaches listeners. The country row the user picks sets sCountry and sCountryID,
 * which update later sends. A successful update copies the server's reply back into SPUser and
 * closes the screen.
 */
package com.torlanor.app.activities

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.CountryCodeAdapter
import com.torlanor.app.pojo.CountryCode
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.Urls

import com.google.gson.Gson

import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class EditProfileActivity : AppCompatActivity() {

    /**
     * Holds this activity and is set first in onCreate, because every helper and network callback
     * below passes it as the context.
     */
    lateinit var activity: Activity
    private lateinit var base: AppBase

    private lateinit var etFname: EditText
    private lateinit var etLname: EditText
    lateinit var etCountry: EditText
    private lateinit var etMobile: EditText
    private lateinit var etBName: EditText
    private lateinit var etTaxNo: EditText

    /**
     * Filled only when the country-list request succeeds; reading it before then throws, because
     * it is lateinit.
     */
    lateinit var alValue: ArrayList<CountryCode>

    /**
     * The overlay holding the search box and country list. Tapping the country field shows it;
     * picking a country or pressing back hides it.
     */
    var countryLayout: LinearLayout? = null

    /**
     * Starts as the stored "country_id" and is replaced when a country is picked, so update still
     * sends the existing country if the user never opens the picker.
     */
    var sCountryID: String? = null
    private lateinit var searchView: SearchView

    private var progress: ProgressDialog? = null
    var sCountry: String? = null

    /**
     * While the country overlay is visible, back only hides it and consumes the press; otherwise
     * the activity handles back as usual.
     */
    override fun onBackPressed() {
        if (countryLayout != null) {
            if (countryLayout!!.visibility == View.VISIBLE) {
                countryLayout!!.visibility = View.GONE
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        activity = this

        setToolBar()
        initComponents()
        initListener()
    }

    private fun setToolBar() {
        val toolbar = findViewById<View>(R.id.app_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        (toolbar.findViewById<View>(R.id.toolbar_title) as TextView).setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val ivMenu = toolbar.findViewById<ImageView>(R.id.iv_left)
        ivMenu.visibility = View.GONE
        val ivLeftArrow = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivLeftArrow.visibility = View.VISIBLE
        // The arrow goes through onBackPressed so that it also closes the overlay before leaving
        // the screen.
        ivLeftArrow.setOnClickListener { onBackPressed() }
    }

    private fun initComponents() {
        base = AppBase(activity, null)
        etFname = base.getEditText(R.id.et_signup_fname)
        etLname = base.getEditText(R.id.et_signup_lname)
        etMobile = base.getEditText(R.id.et_signup_mobile)
        etCountry = base.getEditText(R.id.et_signup_country)
        etBName = base.getEditText(R.id.et_b_name)
        etTaxNo = base.getEditText(R.id.et_tax_no)

        progress = Common.getProgress(activity)

        countryLayout = findViewById(R.id.lyt_parent_country_code)
        searchView = findViewById(R.id.search_view)

        // Must run after searchView is assigned on the line above, since getCountryName configures
        // searchView straight away.
        getCountryName()

        sCountry = SPUser.getString(activity, "country")
        sCountryID = SPUser.getString(activity, "country_id")

        etFname.setText(SPUser.getString(activity, "first_name"))
        etLname.setText(SPUser.getString(activity, "last_name"))
        etMobile.setText(SPUser.getString(activity, "mobile_number"))
        etBName.setText(SPUser.getString(activity, "business_name"))
        etTaxNo.setText(SPUser.getString(activity, "tax_no"))
        etCountry.setText(sCountry)
    }

    private fun initListener() {
        // Hides the keyboard first so it doesn't cover the country list when the overlay opens.
        etCountry.setOnClickListener {
            Common.hideKeyboard(etCountry.rootView)
            countryLayout!!.visibility = View.VISIBLE
        }
        // update is only reached when every check in isValid passes.
        findViewById<View>(R.id.btn_update).setOnClickListener { if (isValid()) update() }
    }

    //update user profile
    private fun update() {
        val firstName = etFname.text.toString()
        val lastName = etLname.text.toString()
        val mobileNo = etMobile.text.toString()
        val businessName = etBName.text.toString()
        val taxNo = etTaxNo.text.toString()

        val postData: MutableMap<String, String> = HashMap()
        // The stored user id is a long, so it is turned into a string to fit the string-only form
        // map.
        postData["user_id"] = "" + SPUser.getLong(activity, "user_id").toString()
        postData["first_name"] = firstName
        postData["last_name"] = lastName
        postData["mobile_number"] = mobileNo
        postData["country_id"] = sCountryID!!
        postData["business_name"] = businessName
        postData["tax_no"] = taxNo

        // On a true status, the values the server returns, not the typed ones, are written to
        // SPUser, profile_updated is set and the screen closes. On a false status nothing is
        // stored and the screen stays open.
        NetData(activity, supportFragmentManager).request(Urls.UPDATE_PROFILE,postData,object : NetData.Callback {
            override fun onResult(response: JSONObject?, status: Boolean, message: String?) {
                try {
                    if (status) {
                        val jsonObject = response!!.optJSONObject("response")
                        SPUser.setString(activity, "first_name", jsonObject.optString("first_name"))
                        SPUser.setString(activity, "last_name", jsonObject.optString("last_name"))
                        SPUser.setString(activity, "mobile_number", jsonObject.optString("mobile_number"))
                        SPUser.setString(activity, "business_name", jsonObject.optString("business_name"))
                        SPUser.setString(activity, "tax_no", jsonObject.optString("tax_no"))

                        // Country id, name and tax_type come from a nested "country" object inside
                        // "response".
                        val country_jsonObject = jsonObject.optJSONObject("country")
                        SPUser.setString(activity, "country_id", country_jsonObject.optString("id"))
                        SPUser.setString(activity, "country", country_jsonObject.optString("name"))
                        SPUser.setString(activity, "tax_type", country_jsonObject.optString("tax_type"))
                        SPUser.setBooleanValue(activity, "profile_updated", true)
                        finish()
                    }
                }catch (e: JSONException){
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Checks the fields in a fixed order and shows a dialog only for the first one that fails.
     * Blank checks trim every character at or below a space, so "   " counts as empty.
     */
    private fun isValid(): Boolean {
        val firstName = etFname.text.toString()
        if (firstName.trim { it <= ' ' } == "") {
            AddActivityDialog.dialogMessage(activity, resources.getString(R.string.please_enter_first_name))
            return false
        }

        val lastName = etLname.text.toString()
        if (lastName.trim { it <= ' ' } == "") {
            AddActivityDialog.dialogMessage(activity, resources.getString(R.string.please_enter_last_name))
            return false
        }

        val mobileNo = etMobile.text.toString()
        if (mobileNo.trim { it <= ' ' } == "") {
            AddActivityDialog.dialogMessage(activity, resources.getString(R.string.please_enter_mobile_no))
            return false
        }
        // Length is taken on the untrimmed text. For example "12345678" (8 characters) is rejected
        // and "123456789" passes.
        if (etMobile.text.toString().length < 9) {
            AddActivityDialog.dialogMessage(activity, resources.getString(R.string.please_enter_valid_mobile_no))
            return false
        }

        // Only the country field's text is checked, not sCountryID.
        val country = etCountry.text.toString()
        if (country.trim { it <= ' ' } == "") {
            AddActivityDialog.dialogMessage(activity, resources.getString(R.string.please_enter_country))
            return false
        }
        return true
    }

    /**
     * Loads the country list and wires the search box. The adapter is a local variable shared by
     * the result callback and the query listener, so typing in the search box has no effect until
     * the list has loaded.
     */
    private fun getCountryName() {
        val listView  = findViewById<ListView>(R.id.list_view_code)
        var adapter : CountryCodeAdapter? = null
        NetData(activity,supportFragmentManager).request(Urls.GET_COUNTRY_LIST,HashMap<String, String>(),object : NetData.Callback{
            override fun onResult(response: JSONObject?, status: Boolean, message: String?) {
                try {
                    if(status){
                        val jsonArray = response!!.optJSONArray("response")
                        // Gson needs the TypeToken to keep the generic element type, so that the
                        // JSON array is parsed into CountryCode objects.
                        alValue = Gson().fromJson(jsonArray!!.toString(), object : TypeToken<List<CountryCode?>?>() {}.type)

                        adapter = CountryCodeAdapter(activity,alValue,object : CountryCodeAdapter.Callback{
                            // Picking a row stores the name and id, shows the name in the field
                            // and closes the overlay.
                            override fun countrySelected(item: CountryCode) {
                                sCountry = item!!.name
                                sCountryID = item.id
                                etCountry.setText(sCountry)
                                countryLayout!!.visibility = View.GONE
                            }
                        })
                        listView.adapter = adapter
                    }
                }catch (e: JSONException){
                    e.printStackTrace()
                }
            }
        })

        // Keeps the search box expanded with its text field showing instead of collapsing to an
        // icon.
        searchView.setActivated(true)
        searchView.queryHint = "Search country..."
        searchView.isIconified = false
        searchView.setIconifiedByDefault(false)
        searchView.clearFocus()
        searchView.onActionViewExpanded()
        searchView.requestFocusFromTouch()

        val magImage = searchView.findViewById<View>(R.id.search_mag_icon) as ImageView
        val magParent = magImage.parent as ViewGroup

        val searchTextView = searchView.findViewById<EditText>(R.id.search_src_text)
        // Sets the typed text and the hint text to the white and dull-white app colors.
        searchTextView.setTextColor(androidx.core.content.ContextCompat.getColor(this,R.color.white))
        searchTextView.setHintTextColor(androidx.core.content.ContextCompat.getColor(this,R.color.white_dull))

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextChange(newText: String): Boolean {
                if(adapter != null) {
                    // Filters the adapter by the typed text and sets it on the list again.
                    // Returning false leaves the default handling in place.
                    adapter!!.filter.filter(newText)
                    listView.adapter = adapter
                }
                return false
            }

            // Submitting does nothing extra, since filtering already happens as the text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })
    }
}
