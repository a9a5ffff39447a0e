/*
 * Collects the full paths of every entry in a folder under external storage, chosen by the "data"
 * extra inside a folder named after the app_name string, and shows them in a two-column vertical
 * staggered grid through GalleryAdapter. onCreate sets the layout, then the toolbar, then builds
 * the list; if the folder cannot be listed, the tv_no_file view is shown instead of the grid.
 */
package com.torlanor.app.gallery

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.torlanor.app.R
import com.torlanor.app.util.AppBase

import java.io.File
import java.util.ArrayList

class GalleryActivity : AppCompatActivity() {
    private lateinit var activity: Activity
    private lateinit var base: AppBase
    private var alFiles: ArrayList<String>? = null
    private var data: String? = null
    private lateinit var rvPhotos: RecyclerView
    private var lManager: StaggeredGridLayoutManager? = null

    //Initialize toolbar
    private var toolbar: Toolbar? = null
    private var tvTitle: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        activity = this
        alFiles = ArrayList()
        setToolBar()
        initComponents()
        initListener()
    }

    private fun initComponents() {
        base = AppBase(activity, null)
        data = intent.getStringExtra("data")
        // finish() only schedules the close, so the rest of this method still runs afterwards.
        if (data == null) this.finish()
        rvPhotos = findViewById(R.id.rv_photos)
        val targetPath = (Environment.getExternalStorageDirectory().toString() + "/"
                + getString(R.string.app_name) + "/" + data)
        Log.d("Files", "Path: $targetPath")
        val directory = File(targetPath)
        // listFiles() gives null when the path is not a readable directory; an empty folder gives
        // an empty array, which still sets up an empty grid and keeps tv_no_file hidden.
        val files = directory.listFiles()
        if (files != null) {
            Log.d("Files", "Size: " + files.size)
            for (i in files.indices) {
                // For data "trip" this adds entries like ".../<app name>/trip/a.jpg", in whatever
                // order listFiles() returned them.
                alFiles!!.add(targetPath + "/" + files[i].name)
            }
            rvPhotos.adapter = GalleryAdapter(activity, alFiles!!)
            lManager = StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL
            )
            rvPhotos.layoutManager = lManager
        } else {
            findViewById<View>(R.id.tv_no_file).visibility = View.VISIBLE
        }

    }

    private fun initListener() {

    }

    private fun setToolBar() {
        toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        tvTitle = toolbar!!.findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        tvTitle!!.setText(R.string.app_name)
        val ab = supportActionBar
        // The title is shown through toolbar_title instead, so the built-in title is turned off to
        // avoid showing it twice.
        ab!!.setDisplayShowTitleEnabled(false)
        toolbar!!.findViewById<View>(R.id.iv_left).visibility = View.GONE
        val ivLeft = toolbar!!.findViewById<ImageView>(R.id.iv_left_arrow)
        ivLeft.visibility = View.VISIBLE
        ivLeft.setOnClickListener(View.OnClickListener { view -> onBackPressed() })
    }
}
