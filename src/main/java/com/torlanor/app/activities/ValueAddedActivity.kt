/*
 * Loads the value-added activities for the current user from the server, restores the answers
 * saved earlier as JSON in SPData, and shows the list in a RecyclerView whose footer (Next,
 * Previous, Save) appears once the end of the list is on screen. onCreate sets up the toolbar, the
 * views and the listeners, then calls loadData, and only a successful network callback builds the
 * adapter and layout manager. Next and Save write alValue back as JSON under
 * "value_added_activity_json" before moving on to NonValueAddedActivity or calling addNewActivity.
 * That JSON key is shared by loadData, onNext and saveActivity, so all three must keep the same
 * key.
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

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.ActivityAdapter
import com.torlanor.app.pojo.ActivityData
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.Common
import com.torlanor.app.util.Urls

import org.json.JSONObject

class ValueAddedActivity : BaseActivity() {
    private lateinit var rvValue: RecyclerView
    private lateinit var layout: LinearLayout
    private lateinit var btnSave: Button
    private lateinit var ivNext: ImageView
    /**
     * Holds this screen; it is set first in onCreate because setToolBar and initComponents pass it
     * to MenuSlider and Common.getProgress.
     */
    private lateinit var activity: ValueAddedActivity

    /**
     * Tracks whether the last downward scroll already reached the end, so the footer check runs
     * once per arrival at the bottom.
     */
    private var lastItemVisible: Boolean=false
    /**
     * Assigned only in setAdapter, which runs only after a successful load.
     */
    private lateinit var lManager: LinearLayoutManager

    private lateinit var ivPrev: ImageView
    private var progress: ProgressDialog? = null

    private lateinit var alValue:ArrayList<ActivityData>
    private lateinit var adapter: ActivityAdapter
    private lateinit var ivRightW: ImageView
    /**
     * Created in setToolBar and toggled by the toolbar's menu icon.
     */
    private lateinit var slidingMenu: SlidingMenu

    private fun initComponents(){
        rvValue=findViewById(R.id.rv_value_added)
        layout=findViewById(R.id.layout_footer)
        ivNext=findViewById(R.id.iv_footer_next)
        ivPrev=findViewById(R.id.iv_footer_prev)
        btnSave=findViewById(R.id.btn_footer_save_activity)
        progress=Common.getProgress(activity)
        rvValue.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls are checked; scrolling up never hides the footer or
                // touches the flag.
                if (dy > 0) {

                    // Visible rows plus the first visible position equal the item count only when
                    // the last row is on screen; e.g. 10 items, first visible 6, 4 children gives
                    // 6 + 4 = 10.
                    if(lManager.childCount+ lManager.findFirstVisibleItemPosition()==lManager.itemCount){
                        if(!lastItemVisible){
                            lastItemVisible =true

                            if(layout.visibility== View.GONE){
                                layout.visibility= View.VISIBLE
                            }
                        }
                    }
                    else{

                        // Clearing the flag lets the next arrival at the bottom run the footer
                        // check again.
                        lastItemVisible =false
                    }

                }
            }
        })
    }

    private fun initListener(){
        ivNext.setOnClickListener { onNext() }
        btnSave.setOnClickListener { saveActivity() }
        // The toolbar's right arrow does the same as footer Next; ivRightW is set in setToolBar,
        // so setToolBar must run before initListener.
        ivRightW.setOnClickListener { onNext() }
        ivPrev.setOnClickListener { finish() }
    }

    private fun onNext() {
        //save data as JSON; a list not (yet) loaded keeps the stored answers
        if (::alValue.isInitialized && alValue.isNotEmpty()) SPData.setString(activity, "value_added_activity_json", Gson().toJson(alValue))
        startActivity(Intent(activity, NonValueAddedActivity::class.java))
    }

    private fun saveActivity(){
        //save data as JSON; a list not (yet) loaded keeps the stored answers
        if (::alValue.isInitialized && alValue.isNotEmpty()) SPData.setString(activity, "value_added_activity_json", Gson().toJson(alValue))

        // Runs after the list has been stored, passing the value-added type and title strings.
        addNewActivity(getString(R.string.type_value_added), getString(R.string.title_value_added))

    }

    /**
     * Needs alValue to be loaded; it is called only from the success branch of loadData, after the
     * stored answers have been merged in.
     */
    private fun setAdapter(){
        adapter= ActivityAdapter(activity,alValue,getString(R.string.type_value_added),getString(R.string.title_value_added),
        object : ActivityAdapter.Callback{
            override fun activityLog(activityData: ActivityData) {
                // The current user id is copied into "owner_id" before the log screen opens.
                val ownerId = SPUser.getLong(activity, "user_id").toString()
                SPUser.setString(activity, "owner_id", ownerId)
                val intent = Intent(activity, ActivityLogActivity::class.java)
                intent.putExtra("type", "activity")
                intent.putExtra("activity",getString(R.string.value_added))
                intent.putExtra("ITEM", activityData)
                startActivity(intent)
                // Passing 0, 0 turns off the transition animation for the log screen.
                overridePendingTransition(0, 0)
            }
        })
        rvValue.adapter=adapter
        lManager= LinearLayoutManager(activity)
        rvValue.layoutManager=lManager
        // This listener stays registered and runs on every layout pass; when every row fits
        // without scrolling, the scroll listener never fires, so this check is what makes the
        // footer visible.
        rvValue.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                if(adapter.visibleItemCount==alValue.size){

                        if(layout.visibility== View.GONE){
                            layout.visibility=View.VISIBLE
                        }
                    }
                }

        })
    }

    private fun setToolBar() {
        val mToolbar: Toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(mToolbar)
        val title = mToolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(mToolbar)
        title.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The left menu icon toggles this menu.
        slidingMenu = MenuSlider(activity).slidemenu()

        ivRightW = mToolbar.findViewById(R.id.iv_right_arrow_w)
        val ivMenuIcon = mToolbar.findViewById<ImageView>(R.id.iv_left)
        mToolbar.findViewById<ImageView>(R.id.iv_left_arrow).setOnClickListener {
            onBackPressed()
        }
        ivMenuIcon.setOnClickListener { slidingMenu.toggle() }
        val tv = mToolbar.findViewById<TextView>(R.id.tv_help)
        tv.visibility = View.VISIBLE
        tv.setOnClickListener { AddActivityDialog.dialogHelp(activity,"value_added") }
    }

    /**
     * Posts activity_type, service_type and user_id to GET_LEAN_ACTIVITY_LIST; the result arrives
     * in onResult below.
     */
    override fun loadData() {
        val map = HashMap<String, String>()
        map["activity_type"] = getString(R.string.type_value_added)
        map["service_type"] = SPUser.getString(activity, "service_type")!!
        map["user_id"] = SPUser.getLong(activity, "user_id").toString()
        NetData(this, supportFragmentManager).request(Urls.GET_LEAN_ACTIVITY_LIST, map, object : NetData.Callback{
            override fun onResult(response: JSONObject?, status: Boolean, msg: String?) {
                try{
                    if (status) {
                        // Each fresh entry is built from the response, using "activity_name" as
                        // the name field.
                        alValue = getActivityDataFromServer(response!!, "activity_name")
                        val str = SPData.getString(activity, "value_added_activity_json")!!
                        if (str.isNotEmpty()) {
                            try {
                                val alTrueFalse = Gson().fromJson<List<ActivityData>>(SPData.getString(activity, "value_added_activity_json"), object : TypeToken<List<ActivityData>>() {}.type) as ArrayList<ActivityData>
                                val alActivityId=ArrayList<Any?>()
                                // The ids of stored entries answered 1 are collected; other
                                // answers are ignored.
                                for (data in alTrueFalse) {
                                    if (data.answer==1)
                                        alActivityId.add(data.id)
                                }

                                // Fresh entries whose id was answered 1 are set to 1, and all
                                // other entries keep the server's answer; e.g. stored {3: 1, 5: 0}
                                // and fresh ids 3, 5, 7 mark only 3.
                                for(data in alValue){
                                    if(alActivityId.contains(data.id)){
                                        data.answer=1
                                    }
                                }
                            }
                            catch (e:Exception){
                                // If the stored JSON cannot be parsed, the server list is left as
                                // fetched and the adapter is still set.
                                e.printStackTrace()
                            }
                        }
                        // The adapter is built after the merge, so the first bind already shows
                        // the restored answers.
                        setAdapter()
                    }
                    else{
                        // On a failed status the list is emptied but no adapter is attached; Next
                        // and Save then keep the stored answers.
                        alValue= ArrayList()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_value_added)
        activity = this
        setToolBar()
        initComponents()
        initListener()
        // The load starts last, so every view the callback touches already exists.
        loadData()

    }



    /**
     * Every response passed here is logged at error level under the tag "response".
     */
    override fun responseObject(jsonObject: JSONObject?) {
        super.responseObject(jsonObject)
        Log.e("response", jsonObject.toString())
    }

}
