/*
 * Lets the user pick one image or video from device storage and returns its path through shared
 * preferences. onCreate reads the "type" extra and starts GetFiles. Its background step fills the
 * shared files list from one of two getters. Each getter asks MediaStore for indexed files,
 * reduces them to distinct parent folders, then lists every file in those folders by extension.
 * onPostExecute hands the paths to a grid adapter with the task itself as click listener, and a
 * click stores the path and closes the screen.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torlanor.app.R
import com.torlanor.app.adapter.ImagesVideosAdapter
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.OTTItemClickListener
import java.io.File

class ImagesVideosActivity : AppCompatActivity() {

    private var context: Context? = null
    private var videos: Boolean = false
    /**
     * Replaced whole by doInBackground and read afterwards in onPostExecute, so the grid only ever
     * shows one complete scan.
     */
    private var files: ArrayList<String> = ArrayList()
    /**
     * Only the exact value "image" selects image mode; any other value, including null from a
     * missing extra, gives video mode.
     */
    private var type: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images_videos)
        context = this
        type = intent!!.getStringExtra("type")
        GetFiles().execute()

        findViewById<View>(R.id.img_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    @SuppressLint("StaticFieldLeak")
    private inner class GetFiles : AsyncTask<Void, Void, Void>(), OTTItemClickListener {
        /**
         * Marks the result as coming from the gallery and saves the tapped path, then closes
         * through onBackPressed, so the previous screen must read both preference keys.
         */
        override fun onItemClick(`object`: Any?) {
            SPUser.setBooleanValue(context!!, "from_gallery", true)
            SPUser.setString(context!!, "file_path", `object` as String?)
            onBackPressed()
        }

        override fun noRecord() {

        }
        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<ProgressBar>(R.id.progress_bar_images).visibility = View.VISIBLE
            // Sets videos on the main thread before the scan starts; onPostExecute later uses it
            // for the adapter mode and the empty-state icon.
            if (type == "image") {
                (findViewById<View>(R.id.txt_title) as TextView).text = getString(R.string.image)
                videos = false
            } else {
                (findViewById<View>(R.id.txt_title) as TextView).text = getString(R.string.video)
                videos = true
            }
        }

        override fun doInBackground(vararg voids: Void): Void? {
            // Runs off the main thread, so the MediaStore query and the folder listings do not
            // block the UI.
            files = if (type == "image")
                imageFilePaths
            else
                videoFilePaths
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            findViewById<ProgressBar>(R.id.progress_bar_images).visibility = View.GONE
            // With no matches the grid stays empty and img_empty is shown instead; in video mode
            // its icon is swapped first.
            if (files.size > 0) {
                val gridView = findViewById<GridView>(R.id.grid_view)
                val adapter = ImagesVideosAdapter(context!!, files, videos, this)
                gridView.adapter = adapter
            } else {
                if (videos)
                    (findViewById<View>(R.id.img_empty) as ImageView).setImageResource(R.drawable.ic_theaters_d_80dp)
                findViewById<View>(R.id.img_empty).visibility = View.VISIBLE
            }
        }
    }

    //**** IMAGE ****//
    private val imageFilePaths: ArrayList<String>
        get() {
            val allImages: ArrayList<String> = ArrayList()
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            var cursor: Cursor? = null
            if (uri != null)
                // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed
                // here, unlike the video getter.
                cursor = managedQuery(uri, projection, null, null, null)
            // Folders holding indexed images; each is then scanned for image files
            val dirPath: ArrayList<String> = ArrayList()
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val datapath = cursor.getString(0)
                        // For "/storage/emulated/0/DCIM/Camera/a.jpg" the last slash gives the
                        // folder "/storage/emulated/0/DCIM/Camera".
                        val lastIndexOf = datapath.lastIndexOf("/")
                        val dir = datapath.substring(0, lastIndexOf)
                        // Keeps each folder once, in first-seen order, so a folder with many
                        // indexed images is scanned only once.
                        if (!dirPath.contains(dir))
                            dirPath.add(dir)
                    } while (cursor.moveToNext())
                }
            }
            for (i in 0 until dirPath.size) {
                val folder = File(dirPath[i])
                // listFiles gives null when the path is not a readable directory; such folders are
                // skipped.
                val listFileArray = folder.listFiles()
                if (listFileArray != null) {
                    for (file in listFileArray) {
                        try {
                            if (!file.isDirectory) {
                                // Any file in a scanned folder counts, even one MediaStore has not
                                // indexed. Only all-lowercase or all-uppercase extensions match,
                                // so "a.Jpg" is left out.
                                if ((file.name.endsWith(".jpg") || file.name.endsWith(".JPG") || file.name.endsWith(".jpeg") || file.name.endsWith(".JPEG")
                                                || file.name.endsWith(".png") || file.name.endsWith(".PNG") || file.name.endsWith(".gif") || file.name.endsWith(".GIF") || file.name.endsWith(".bmp")) || file.name.endsWith(".BMP"))
                                    allImages.add(file.absolutePath)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

            }
            return allImages
        }

    //**** VIDEO ****//
    @get:SuppressLint("Recycle")
    private val videoFilePaths: ArrayList<String>
        get() {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Video.Media.DATA)
            var cursor: Cursor? = null
            if (uri != null) {
                cursor = contentResolver.query(uri, projection, null, null, null)
            }
            // Folders holding indexed videos; each is then scanned for video files
            val dirPath: ArrayList<String> = ArrayList()
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val datapath = cursor.getString(0)
                        val lastIndexOf = datapath.lastIndexOf("/")
                        val dir = datapath.substring(0, lastIndexOf)
                        if (!dirPath.contains(dir))
                            dirPath.add(dir)
                    } while (cursor.moveToNext())
                }
                // Closed once the folder names are collected, before the slower file scan begins.
                cursor.close()
            }

            val videoUrls: ArrayList<String> = ArrayList()

            for (i in 0 until dirPath.size) {
                val folder = File(dirPath[i])
                val listFileArray = folder.listFiles()
                if (listFileArray != null) {
                    for (file in listFileArray) {
                        try {
                            if (!file.isDirectory) {
                                // Matches lowercase extensions only, so "clip.MP4" is not listed.
                                if (file.name.endsWith(".mp4") || file.name.endsWith(".3gp") || file.name.endsWith(".webm") || file.name.endsWith(".mkv") || file.name.endsWith(".avi"))
                                    videoUrls.add(file.absolutePath)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return videoUrls
        }

    /**
     * Shared by the back button and item clicks; the zero transition arguments close the screen
     * without an exit animation.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }
}
