/*
 * Shows the ergonomic activity checklist, lets the user mark items, and submits the stored answers
 * of every observation category to the server. `loadData` fetches the list and re-applies answers
 * saved under "ergonomic_activity_json", then binds it to an `ActivityAdapter`; the footer with
 * previous, next and save appears once the whole list has been shown. Next saves the answers, then
 * either opens the user section questions or goes straight to `createDocument`. `createDocument`
 * checks six stored category lists in a fixed order and, at the first list with an answer of 1,
 * sends all six in one request, clears them and opens the file list.
 */
package com.torlanor.app.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.ActivityAdapter
import com.torlanor.app.pojo.ActivityData
import com.torlanor.app.pojo.UserSectionPojo
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.Urls

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

/**
 * Each step reads and writes its answers through SPData keys, so this screen and the other
 * category screens share their state by key name rather than by passing objects.
 */
class ErgonomicActivity : BaseActivity() {

	internal lateinit var lManager : LinearLayoutManager
	/**
	 * Self-reference set first in `onCreate`; every later step uses it as the context, so it must
	 * be assigned before `setToolBar`, `initComponents` or `loadData` run.
	 */
	internal lateinit var activity : ErgonomicActivity
	private lateinit var slidingMenu : SlidingMenu
	private lateinit var progress : ProgressDialog
	private lateinit var alSection : ArrayList<UserSectionPojo>

	internal lateinit var alValue: ArrayList<ActivityData>
	private lateinit var alNumbers : ArrayList<Int>
	internal lateinit var rvValue : RecyclerView
	internal lateinit var adapter : ActivityAdapter
	internal lateinit var footer : LinearLayout
	private lateinit var ivNext : ImageView
	private lateinit var btnSave : Button
	private lateinit var ivPrev  : ImageView
	/**
	 * True while the scroll position sits at the end of the list, so the footer check runs once
	 * per arrival there rather than on every scroll event.
	 */
	private var lastItemVisible : Boolean = false

	/**
	 * Requests the ergonomic list for the current user and service type; the adapter, layout
	 * manager and layout listener are only set up when this request succeeds.
	 */
	override fun loadData() {

		val mParam = HashMap<String, String>()

		mParam["activity_type"] = getString(R.string.type_ergonomic)
		mParam["service_type"] = SPUser.getString(activity, "service_type")!!
		mParam["user_id"] = "" + SPUser.getLong(activity, "user_id")

		Log.e("params", mParam.toString())
		val mNet = NetData(this, supportFragmentManager)
		mNet.request(Urls.GET_LEAN_ACTIVITY_LIST, mParam, object : NetData.Callback {

			override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
				if (success) {
					try {
						// The fresh server list replaces whatever was shown; stored answers are
						// merged into it below.
						alValue = getActivityDataFromServer(response!!, "ergonomic")

						// Carries earlier selections over: the ids of stored items with answer 1
						// are collected, then matching ids in the fresh list get answer 1.
						// Example: stored ids 3 and 7 answered 1, fresh ids 3, 5 and 7, so 3 and 7
						// become 1 and 5 keeps the server's value. Stored answers other than 1 are
						// not copied.
						if (SPData.getString(activity, "ergonomic_activity_json")!!.isNotEmpty()) {
							try {
								val gson = Gson()
								val listType = object : TypeToken<List<ActivityData>>() {

								}.type
								val aData = gson.fromJson<ArrayList<ActivityData>>(SPData.getString(activity, "ergonomic_activity_json"), listType)

								val lID = ArrayList<Any>()
								for (data in aData) {
									if (data.answer == 1) {
										lID.add(data.id)
									}
								}
								for (data in alValue) {
									if (lID.contains(data.id)) {
										data.answer = 1
									}
								}
							} catch (e : Exception) {
								e.printStackTrace()
							}
						}

						val mType = getString(R.string.type_ergonomic)
						val mTitle = getString(R.string.title_ergonomic)

						// The callback fires when the user asks for an item's log.
						adapter = ActivityAdapter(activity, alValue, mType, mTitle, object : ActivityAdapter.Callback {
							override fun activityLog(data: ActivityData) {

								// Records the current user's id as "owner_id" before the log
								// screen opens, so that screen reads it from SPUser instead of
								// from the intent.
								SPUser.setString(this@ErgonomicActivity, "owner_id", "" + SPUser.getLong(activity, "user_id"))

								val mIntent = Intent(this@ErgonomicActivity, ActivityLogActivity :: class.java)
								mIntent.putExtra("type", "activity")
								mIntent.putExtra("activity", getString(R.string.ergonomic))
								mIntent.putExtra ("ITEM", data)
								startActivity(mIntent)
								// Passing 0 for both animations makes the switch to the log screen
								// happen without a transition.
								overridePendingTransition(0, 0)
							}

						})
						rvValue.adapter = adapter

						lManager = LinearLayoutManager(activity)
						rvValue.layoutManager = lManager
						// Stays registered and runs on every layout pass; once the adapter's
						// `visibleItemCount` equals the list size, the footer is shown without any
						// scrolling, which covers short lists.
						rvValue.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
							override fun onGlobalLayout() {
								if (adapter.visibleItemCount == alValue.size) {
									if (footer.visibility == View.GONE) {
										footer.visibility = View.VISIBLE
									}
								}
							}

						})

					} catch (e: Exception) {
						e.printStackTrace()
					}

				} else {
					// On failure alValue is set to an empty list, so saving or moving on later
					// keeps the stored answers.
					alValue = ArrayList()
				}
			}

		})
	}

	private fun initComponents() {

		rvValue = findViewById(R.id.rv_ergonomic)
		footer = findViewById(R.id.layout_footer)
		ivNext = findViewById(R.id.iv_footer_next)
		ivPrev = findViewById(R.id.iv_footer_prev)
		btnSave = findViewById(R.id.btn_footer_save_activity)

		progress = ProgressDialog(activity)
		progress.setCancelable(false)

		alNumbers = ArrayList()
		var i = 0
		while (i <= 60){
			alNumbers.add(i)
			i++
		}

		// Handles lists too long to fit: only downward scrolls are checked, and the end is reached
		// when on-screen children plus the first visible position equal the item count, e.g. 4
		// children from position 6 of 10 items gives 10.
		rvValue.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)

				if (dy > 0) { //check for scroll down
					val visibleItemCount = lManager.getChildCount() //This will get the number of childs currently visible in the layout manager
					val totalItemCount = lManager.getItemCount() //This will get the total number of items in the layout manager
					val pastVisibleItems = lManager.findFirstVisibleItemPosition() //This will get the position of the first visible item
					if (visibleItemCount + pastVisibleItems == totalItemCount) { //This means now we are scrolling at end

						// The footer is only ever made visible here, never hidden again, so once
						// shown it stays for the life of the screen.
						if (!lastItemVisible) {
							lastItemVisible = true
							if (footer.visibility == View.GONE) {
								footer.visibility = View.VISIBLE
							}
						}
					} else {
						// Scrolling down while not yet at the end resets the flag so the next
						// arrival triggers the check again.
						lastItemVisible = false
					}
				}
			}
		})

	}

	private fun initListener() {

		ivNext.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				onNext()
			}
		})

		ivPrev.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				// Previous simply behaves like the back key, with no saving of answers.
				onBackPressed()
			}
		})

		btnSave.setOnClickListener ( object : View.OnClickListener {
			override fun onClick(v: View?) {
				saveActivity()
			}
		})

	}

	/**
	 * Answers are saved before moving on so `createDocument` and later screens read the current
	 * selections from SPData.
	 */
	private fun onNext() {

		val gson = Gson()
		// A list not (yet) loaded keeps the stored answers.
		if (::alValue.isInitialized && alValue.isNotEmpty()) SPData.setString(activity, "ergonomic_activity_json", gson.toJson(alValue))
		// With user sections enabled, the server decides whether section questions come first;
		// otherwise the document is created at once.
		if(SPUser.getBooleanValue(activity, "user_section_enabled")){
			getUserSection()
		}else{
			createDocument()
		}
	}


	/**
	 * Same saving step as `onNext`, then hands the ergonomic type and title to the inherited
	 * `addNewActivity` instead of moving on.
	 */
	private fun saveActivity() {
		val gson = Gson()
		// A list not (yet) loaded keeps the stored answers.
		if (::alValue.isInitialized && alValue.isNotEmpty()) SPData.setString(activity, "ergonomic_activity_json", gson.toJson(alValue))

		addNewActivity(getString(R.string.type_ergonomic), getString(R.string.title_ergonomic))

	}

	/**
	 * Asks the server for the user's sections; a non-empty answer opens the question screen, while
	 * an empty list or a failed request falls back to `createDocument`.
	 */
	private fun getUserSection(){
		val mParam = java.util.HashMap<String, String>()

		mParam.put("service_type", SPUser.getString(activity, "service_type")!!)
		mParam.put("user_id", ""+SPUser.getLong(activity, "user_id"))

		val mNet = NetData(this, supportFragmentManager)
		mNet.request(Urls.GET_USER_SECTION, mParam, object : NetData.Callback {

			override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
				if(success) {

					try {

						val gson = Gson()
						val listType = object : TypeToken<List<UserSectionPojo?>?>() {}.type
						// Throws into the catch below if "response" is missing, and then nothing
						// else happens: no screen opens and no document is created.
						alSection = gson.fromJson(response!!.optJSONArray("response")!!.toString(), listType)

						// The sections go to the next screen as a JSON string in the "data" extra;
						// this screen is not finished and stays on the back stack.
						if (alSection.size > 0) {

							val mString = gson.toJson(alSection)
							val mIntent = Intent(activity, UserSectionQuestionActivity::class.java)
							mIntent.putExtra("data", mString)
							activity.startActivity(mIntent)

						} else {
							createDocument()
						}

					} catch (e: Exception) {
						e.printStackTrace()
					}
				}else{
					alSection = ArrayList<UserSectionPojo>()
					createDocument()
				}
			}
		})
	}

	/**
	 * Checks the six stored lists in order: value added, non value added, operational, unsafe
	 * observation, 5S observation, ergonomic. The first list holding any answer of 1 triggers
	 * `savePhysicalActivity` and ends the method, so the whole submission happens at most once per
	 * call.
	 */
	private fun createDocument() {

		// An empty stored string means that category was never saved, so it is skipped instead of
		// being parsed.
		if (SPData.getString(activity, "value_added_activity_json")!!.length > 0) {
			// create document
			val gson = Gson()
			val listType = object : TypeToken<List<ActivityData?>?>() {}.type
			val  aData = gson.fromJson<List<ActivityData?>>(SPData.getString(activity, "value_added_activity_json"), listType) as ArrayList<ActivityData>

			if (!aData.isEmpty()) {
				for (itemData in aData) {
					if (itemData.answer == 1) {
						savePhysicalActivity()
						return
					}
				}
			}
		}

		if (SPData.getString(activity, "non_value_added_activity_json")!!.length > 0) {
			// create document
			val gson = Gson()
			val listType = object : TypeToken<List<ActivityData?>?>() {}.type
			val aData = gson.fromJson<List<ActivityData?>>(SPData.getString(activity, "non_value_added_activity_json"), listType) as ArrayList<ActivityData>

			if (!aData.isEmpty()) {
				for (itemData in aData) {
					if (itemData.answer == 1) {
						savePhysicalActivity()
						return
					}
				}
			}
		}

		if (SPData.getString(activity, "operational_added_activity_json")!!.length > 0) {
			// create document
			val gson = Gson()
			val listType = object : TypeToken<List<ActivityData?>?>() {}.type
			val aData = gson.fromJson<List<ActivityData?>>(SPData.getString(activity, "operational_added_activity_json"), listType) as ArrayList<ActivityData>

			if (!aData.isEmpty()) {
				for (itemData in aData) {
					if (itemData.answer == 1) {
						savePhysicalActivity()
						return
					}
				}
			}
		}

		if (SPData.getString(activity, "unsafe_observation_activity_json")!!.length > 0) {
			// create document
			val gson = Gson()
			val listType = object : TypeToken<List<ActivityData?>?>() {}.type
			val aData = gson.fromJson<List<ActivityData?>>(SPData.getString(activity, "unsafe_observation_activity_json"), listType) as ArrayList<ActivityData>

			if (!aData.isEmpty()) {

				// When unsafe observations are enabled, this list can trigger the submission like
				// the others.
				if(SPUser.getBooleanValue(activity, "unsafe_enabled")){

					for (itemData in aData) {
						if (itemData.answer == 1) {
							savePhysicalActivity()
							return
						}
					}
				}else{


					// When unsafe observations are disabled, every answer is reset to 0 and
					// written back, so this list can never trigger submission and is sent with no
					// items marked.
					for (itemData in aData) {
						itemData.answer = 0
					}
					val gson = Gson()
					val mData = gson.toJson(aData)
					SPData.setString(activity, "unsafe_observation_activity_json", mData)


				}

			}
		}

		if (SPData.getString(activity, "five_s_observation_activity_json")!!.length > 0) {
			// create document
			val gson = Gson()
			val listType = object : TypeToken<List<ActivityData?>?>() {}.type
			val aData = gson.fromJson<List<ActivityData?>>(SPData.getString(activity, "five_s_observation_activity_json"), listType) as ArrayList<ActivityData>

			if (!aData.isEmpty()) {
				for (itemData in aData) {
					if (itemData.answer == 1) {
						savePhysicalActivity()
						return
					}
				}
			}
		}

		if (SPData.getString(activity, "ergonomic_activity_json")!!.length > 0) {
			// create document
			val gson = Gson()
			val listType = object : TypeToken<List<ActivityData?>?>() {}.type
			val aData = gson.fromJson<List<ActivityData?>>(SPData.getString(activity, "ergonomic_activity_json"), listType) as ArrayList<ActivityData>

			if (!aData.isEmpty()) {
				for (itemData in aData) {
					if (itemData.answer == 1) {
						savePhysicalActivity()
						return
					}
				}
			}
		}
		// Reached only when no stored list has any answer of 1; the user is told nothing was
		// selected and nothing is sent.
		AddActivityDialog.dialogMessage(activity, activity.getString(R.string.no_activity_selected))
	}

	/**
	 * Submits one observation holding all six category lists as their stored JSON strings,
	 * together with the observation name, place, service type and today's date.
	 */
	private fun savePhysicalActivity() {

		val cal = Calendar.getInstance()
		val mDate = cal.time
		// Formats the current day as day-month-year with two-digit day and month and a four-digit
		// year.
		val mFormatter = SimpleDateFormat("dd-MM-yyyy")
		val mDateFormat = mFormatter.format(mDate)

		val mParam = HashMap<String, String>()
		mParam["session_id"] = "" + SPUser.getLong(activity, "user_id")
		mParam["observation_name"] = SPData.getString(activity, "observation_name")!!
		mParam["observation_location"] = SPData.getString(activity, "observation_place")!!
		mParam["service_type"] = SPUser.getString(activity, "service_type")!!

		mParam["cycle_time"] = "0"
		mParam["datetime"] = mDateFormat

		// Each category is sent exactly as stored, including lists that have no selections.
		mParam["value_added_activity"] = SPData.getString(activity, "value_added_activity_json")!!
		mParam["non_value_added_activity"] = SPData.getString(activity, "non_value_added_activity_json")!!
		mParam["operational_activity"] = SPData.getString(activity, "operational_added_activity_json")!!
		mParam["unsafeobervation_activity"] = SPData.getString(activity, "unsafe_observation_activity_json")!!
		mParam["5sobservations_activity"] = SPData.getString(activity, "five_s_observation_activity_json")!!
		mParam["ergonomic_activity"] = SPData.getString(activity, "ergonomic_activity_json")!!

		val mNet = NetData(this, supportFragmentManager)
		mNet.request(Urls.PHYSICAL_ACTIVITY, mParam, object : NetData.Callback {

			override fun onResult(response: JSONObject?, success: Boolean, message: String?) {

				if (success) {

					try {

						// Clearing all six keys after a successful send means the next observation
						// starts with no carried-over answers, since `loadData` and
						// `createDocument` treat an empty string as nothing saved.
						SPData.removeValue(activity, "value_added_activity_json")
						SPData.removeValue(activity, "non_value_added_activity_json")
						SPData.removeValue(activity, "operational_added_activity_json")
						SPData.removeValue(activity, "unsafe_observation_activity_json")
						SPData.removeValue(activity, "five_s_observation_activity_json")
						SPData.removeValue(activity, "ergonomic_activity_json")

						val mIntent = Intent(activity, FileListLeanActivity::class.java)
						startActivity(mIntent)
						finish()

					} catch (e: Exception) {
						e.printStackTrace()
					}

				} else {
					// On failure the stored lists are kept, so pressing next again resends the
					// same answers.
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
				}
			}

		})
	}

	/**
	 * Sets up the toolbar with the app name as its title, a left icon that toggles the sliding
	 * menu, and a help link that opens the ergonomic help dialog.
	 */
	private fun setToolBar() {
		val toolbar : Toolbar = findViewById(R.id.app_toolbar)
		setSupportActionBar(toolbar)
		val toolBarText = toolbar.findViewById<TextView>(R.id.toolbar_title)

		setSupportActionBar(toolbar)

		val actionBar = supportActionBar
		toolBarText.setText(R.string.app_name)
		actionBar!!.setDisplayShowTitleEnabled(false)

		val ivLeft = toolbar.findViewById<ImageView>(R.id.iv_left)
		// The sliding menu is built once here and reused on every toggle.
		slidingMenu = MenuSlider(activity).slidemenu()
		ivLeft.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				slidingMenu.toggle()
			}
		})

		val mTextView = toolbar.findViewById<TextView>(R.id.tv_help)
		mTextView.visibility = View.VISIBLE
		mTextView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				AddActivityDialog.dialogHelp(activity, "ergonomic")
			}
		})

		actionBar.setDisplayShowTitleEnabled(false)
	}

	/**
	 * The order matters: the layout must be set before views are looked up, `activity` before any
	 * helper that uses it, and listeners before `loadData` fills the list.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_ergonomic)
		activity = this

		setToolBar()
		initComponents()
		initListener()
		loadData()
	}
}
