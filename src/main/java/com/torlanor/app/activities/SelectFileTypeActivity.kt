/*
 * Presents six chart-type buttons and a next button. Each chart-type button opens GalleryActivity
 * with a "data" string that names its type: BarChart, PieChart, LineChart, Compare, Project or
 * RadarChart. The toolbar carries a menu icon that toggles a sliding menu, plus a back arrow.
 * onCreate sets the activity reference, finds the buttons, builds the toolbar and then attaches
 * listeners, since the listeners need the buttons and the toolbar setup needs the activity
 * reference for the menu.
 */
package com.torlanor.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.R
import com.torlanor.app.gallery.GalleryActivity
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AppBase

class SelectFileTypeActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var ivLeft: ImageView
    private lateinit var slidingMenu:SlidingMenu
    private lateinit var tvTitle : TextView
    private lateinit var btnPieType: Button
    private lateinit var btnLineType: Button
    private lateinit var btnBarType: Button
    private lateinit var btnRadarType: Button
    private lateinit var btnCompareType: Button
    private lateinit var btnProjectType: Button
    private lateinit var btnNext: Button
    private lateinit var activity: AppCompatActivity
    private lateinit var base: AppBase
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_file_type)
        // This must be set before initComponents and setToolBar, which pass it to AppBase and
        // MenuSlider.
        activity=this
        initComponents()
        setToolBar()
        initListener()
    }


    private fun initComponents(){
        base = AppBase(activity,null)
        btnPieType=base.getButton(R.id.btn_select_type_pie)
        btnLineType=base.getButton(R.id.btn_select_type_line)
        btnBarType=base.getButton(R.id.btn_select_type_bar)
        btnRadarType=base.getButton(R.id.btn_select_type_radar)
        btnCompareType=base.getButton(R.id.btn_select_type_compare)
        btnProjectType=base.getButton(R.id.btn_select_type_project)
        btnNext=base.getButton(R.id.btn_select_cart_next)
    }

    private  fun initListener(){
        btnBarType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the string extra differs between the type buttons, and all six start the
                // same GalleryActivity.
                startActivity(Intent(activity,GalleryActivity::class.java).putExtra("data","BarChart"))
            }
        })

        btnPieType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity,GalleryActivity::class.java).putExtra("data","PieChart"))

            }
        })

        btnLineType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity,GalleryActivity::class.java).putExtra("data","LineChart"))

            }
        })

        btnCompareType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity,GalleryActivity::class.java).putExtra("data","Compare"))

            }
        })

        btnProjectType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity,GalleryActivity::class.java).putExtra("data","Project"))

            }
        })

        btnRadarType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity,GalleryActivity::class.java).putExtra("data","RadarChart"))

            }
        })

        // The next button hands off to onNext rather than starting an activity itself.
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onNext()
            }

        })
    }



    private fun onNext() {



    }

    private fun setToolBar() {

        toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        tvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        tvTitle.setText(R.string.app_name)
        // The app name appears through the custom title TextView, so the built-in title is turned
        // off.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        ivLeft=toolbar.findViewById<ImageView>(R.id.iv_left)
        // The sliding menu is built once per setup and kept in a field, so each tap on the menu
        // icon toggles that same instance.
        slidingMenu = MenuSlider(activity).slidemenu()
        ivLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                slidingMenu.toggle()
            }
        })
        // ivLeft is reused for the back arrow. The listener set above stays on the menu icon view,
        // because it was attached to that view and not to the field.
        ivLeft=toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }
}
