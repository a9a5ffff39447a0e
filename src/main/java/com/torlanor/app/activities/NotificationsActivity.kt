/*
 * Shows the user's notifications page by page, fetching the next page whenever the user scrolls to
 * the end of the list. loadData posts the current page number, and a non-empty reply goes to
 * setAdapter, which appends rows, advances page and reopens the scroll gate lastView. The scroll
 * listener only fires a request while lastView is true and closes it at once, so scrolling cannot
 * start another request until a reply reopens the gate. The flags loadNotifications and
 * updateNotifications mark a scroll-triggered load so that setAdapter takes its second branch. An
 * empty-state image is shown or hidden by whether any rows are held.
 */
package com.torlanor.app.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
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
import com.torlanor.app.adapter.NotificationsAdapter
import com.torlanor.app.pojo.NotificationData
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.Common
import com.torlanor.app.util.Urls

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class NotificationsActivity : BaseActivity(){
    private var activity:NotificationsActivity?=null
    private var rvValue: RecyclerView? =null
    private lateinit var progress: ProgressDialog
    private var arrayList:ArrayList<NotificationData>?=null
    private var adapter: NotificationsAdapter? =null
    /**
     * Number of the next page to ask for; starts at 1 and rises by one after each non-empty page.
     */
    private var page:Int=1
    private var loadNotifications:Boolean=false
    /**
     * True while a scroll-triggered load is being handled; cleared at the end of setAdapter.
     */
    private var updateNotifications:Boolean=false
    /**
     * Gate for scroll-triggered loads: true after a page has been appended or a scroll load
     * failed, and false while a request is pending or after a page came back empty.
     */
    private var lastView:Boolean=false
    private var slidingMenu: SlidingMenu? =null
    private var lManager: LinearLayoutManager? =null
    private var visibleItemCount:Int=0
    private  var totalItemCount:Int =0
    private  var pastVisibleItems:Int=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificcations)
        activity = this@NotificationsActivity

        setToolBar()
        initComponents()
        loadData()
    }

    private fun initComponents(){
        rvValue = findViewById<RecyclerView>(R.id.rv_value_added)
        progress = Common.getProgress(activity)
        lManager = LinearLayoutManager(activity)
        rvValue!!.setLayoutManager(lManager)

        rvValue!!.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls are checked.
                if (dy>0){
                    visibleItemCount=lManager!!.getChildCount()
                    totalItemCount=lManager!!.getItemCount()
                    pastVisibleItems=lManager!!.findFirstVisibleItemPosition()
                    // Request the next page once the end of the list is reached
                    if (lastView) {
                        // Example: with 5 rows on screen, the first at position 15 and 20 rows
                        // loaded, 5 + 15 = 20 meets the total and the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Closing the gate first stops further scroll events from sending the
                            // same page again before the reply arrives.
                            lastView=false
                            loadNotifications=true
                            updateNotifications=true
                            loadData()
                        }
                    }
                }
            }
        })

    }

    private fun setAdapter(arrTemp:ArrayList<NotificationData>) {
        if (!updateNotifications) {
            if (arrTemp.size > 0) {
                // First-load path: rows are appended and page moves on, so page goes from 1 to 2
                // after the opening page.
                arrayList!!.addAll(arrTemp)
                lastView = true
                page++
            } else {
                lastView = false
            }
            loadNotifications = false
        } else {
            // Scroll path: rows are appended here only for a load that the scroll listener marked.
            if (loadNotifications) {
                if (arrTemp.size > 0) {
                    arrayList!!.addAll(arrTemp)
                    lastView = true
                    page++
                    loadNotifications = false
                } else {
                    lastView = false
                    loadNotifications = false
                    updateNotifications = false
                }
            }
        }

        // The empty image is hidden once any row is held and shown otherwise.
        if (arrayList!!.size > 0) {
            if (findViewById<View>(R.id.img_empty).getVisibility() == View.VISIBLE) {
                findViewById<View>(R.id.img_empty).setVisibility(View.GONE)
            }
        }else{
            findViewById<View>(R.id.img_empty).setVisibility(View.VISIBLE)
        }

        // The adapter is created on the first page; afterwards it gets the whole list again,
        // followed by a full refresh.
        if (adapter!=null){
            adapter!!.setData(arrayList!!)
            adapter!!.notifyDataSetChanged()
        }else {
            adapter = NotificationsAdapter(activity!!, arrayList!!)
            rvValue!!.setAdapter(adapter)
        }
        // Cleared so that the next call counts as a first load unless the scroll listener sets it
        // again.
        updateNotifications = false

    }

    private fun setToolBar(){
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        val tvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        tvTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        slidingMenu = MenuSlider(activity!!).slidemenu()
        val ivLeft = toolbar.findViewById<ImageView>(R.id.iv_left)
        val ivBack = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivBack.setOnClickListener({onBackPressed()})
        ivLeft.setOnClickListener { slidingMenu!!.toggle() }
        val tvHelp = toolbar.findViewById<View>(R.id.tv_help)
        tvHelp.setVisibility(View.GONE)

    }

    override fun loadData(){
        // The list is created lazily here so that setAdapter can append to it.
        if (arrayList == null) {
            arrayList = ArrayList()
        }
        val params = HashMap<String, String>()
        params.put("page", "" + page)
        NetData(this, supportFragmentManager)
                .request(Urls.GET_CUSTOM_NOTIFICATIONS, params,
                        object : NetData.Callback {
                            override fun onResult(json: JSONObject?, result: Boolean, msg: String?) {
                                if (result) {
                                    try {
                                        // A reply without a response array makes the !! throw; the
                                        // catch logs it and leaves the list as it was.
                                        val arrTemp = Gson().fromJson(json!!.
                                                optJSONArray("response")!!.toString(),
                                                object : TypeToken<List<NotificationData>>() {

                                                }.getType()) as ArrayList<NotificationData>
                                        // An empty page skips setAdapter, so lastView stays false
                                        // and scrolling stops asking for more; the empty image
                                        // shows only if nothing was loaded before.
                                        if (!arrTemp.isEmpty()) {
                                            setAdapter(arrTemp)
                                        }else if (arrayList!!.isEmpty()){
                                            findViewById<View>(R.id.img_empty).setVisibility(View.VISIBLE)
                                        }
                                    }catch (e:Exception){
                                        e.printStackTrace()
                                    }
                                }else{
                                    // After a failed scroll-triggered call, scrolling asks for the
                                    // page again.
                                    if (updateNotifications) lastView = true
                                    // The message from the callback is shown as a short toast.
                                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show()
                                }
                            }

                        })
    }
}
