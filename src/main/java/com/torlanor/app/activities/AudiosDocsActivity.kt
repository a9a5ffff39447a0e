/*
 * Lets the user pick an audio or document file from device storage and passes the chosen path back
 * through SPUser preferences. onCreate reads the "type" extra. For "audio" it builds the list
 * synchronously from MediaStore. Otherwise it starts GetDocs, which walks external storage on a
 * background thread, fills the shared documents list, and attaches the adapter afterwards on the
 * main thread. In both modes a click on an AudiosDocsAdapter item ends in addFile, which saves the
 * path and closes the screen.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torlanor.app.R
import com.torlanor.app.adapter.AudiosDocsAdapter
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.OTTItemClickListener

import java.io.File

class AudiosDocsActivity : AppCompatActivity(), OTTItemClickListener {

    private var isMusic: Boolean = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var context: Context

    /**
     * Written by getDocFiles inside doInBackground and read in onPostExecute only after the walk
     * has finished. It is never cleared, so each run of GetDocs appends to it.
     */
    private val documents = ArrayList<String>()

    /**
     * Being an inner class gives the task access to the activity's views, documents and isMusic.
     * It is also the click listener handed to the document adapter, forwarding clicks to addFile.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class GetDocs : AsyncTask<Void, Void, Void>(), OTTItemClickListener {
        override fun onPreExecute() {
            super.onPreExecute()

            findViewById<View>(R.id.progress_bar_docs).visibility = View.VISIBLE
        }

        override fun doInBackground(vararg voids: Void?): Void? {

            getDocFiles(Environment.getExternalStorageDirectory())

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            findViewById<View>(R.id.progress_bar_docs).visibility = View.GONE

            // When nothing is found, only the progress bar is hidden: no adapter is set and
            // img_empty is not shown, unlike in the audio branch.
            if (documents.size > 0) {

                recyclerView.adapter = AudiosDocsAdapter(context, documents, isMusic, this)
                recyclerView.layoutManager = LinearLayoutManager(context)

            }
        }

        override fun onItemClick(model: Any?) {
            addFile(model)
        }

        override fun noRecord() {

        }
    }

    /**
     * Walks depth first: each subdirectory is fully scanned before this directory's own files are
     * filtered. For example, with root/a.pdf and root/Docs/b.txt, b.txt is added before a.pdf.
     */
    private fun getDocFiles(dir: File) {

        val listFile = dir.listFiles()
        val anyFile = ArrayList<File>()

        // if this pathname does not denote a directory, then listFiles() returns null
        if (listFile != null) {

            for (file in listFile) {

                if (file.isDirectory) {

                    getDocFiles(file)

                } else {

                    anyFile.add(file)
                }
            }

            checkFileDocOrNot(anyFile)
        }
    }

    private fun checkFileDocOrNot(allFiles: List<File>) {

        for (i in allFiles.indices) {

            val file = allFiles[i]

            //Checking only regular files for document extensions
            if (file.isFile) {

                val path = file.toString()
                // With no dot, lastIndexOf gives -1, so index is 0 and ext is the whole path,
                // which matches nothing. For "/x/report.PDF", ext is "PDF", which matches because
                // case is ignored.
                val index = path.lastIndexOf(".") + 1
                val ext = path.substring(index)

                if (ext.equals("doc", ignoreCase = true) ||
                    ext.equals("docx", ignoreCase = true) ||
                    ext.equals("htm", ignoreCase = true) ||
                    ext.equals("html", ignoreCase = true) ||
                    ext.equals("ics", ignoreCase = true) ||
                    ext.equals("js", ignoreCase = true) ||
                    ext.equals("mjs", ignoreCase = true) ||
                    ext.equals("odp", ignoreCase = true) ||
                    ext.equals("ods", ignoreCase = true) ||
                    ext.equals("odt", ignoreCase = true) ||
                    ext.equals("pdf", ignoreCase = true) ||
                    ext.equals("ppt", ignoreCase = true) ||
                    ext.equals("pptx", ignoreCase = true) ||
                    ext.equals("txt", ignoreCase = true) ||
                    ext.equals("xhtml", ignoreCase = true) ||
                    ext.equals("xls", ignoreCase = true) ||
                    ext.equals("xlsx", ignoreCase = true) ||
                    ext.equals("xml", ignoreCase = true)
                ) {

                    documents.add(file.absolutePath)
                }
            }
        }
    }

    @SuppressLint("Recycle")
    private fun getAudioFilePaths(): ArrayList<String> {

        val musicFiles = ArrayList<String>()
        val musicFolders = ArrayList<String>()

        val mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        // Only the file path column is requested, which is why getString(0) below reads the path.
        val projection = arrayOf(MediaStore.Files.FileColumns.DATA)

        var cursorSingleAudio: Cursor? = null
        if (mediaUri != null) {
            cursorSingleAudio = contentResolver.query(
                mediaUri, projection,
                MediaStore.Audio.Media.IS_MUSIC + "!= 0", null,
                MediaStore.Audio.Media.TITLE + " ASC"
            )
        }

        if (cursorSingleAudio != null && cursorSingleAudio.moveToFirst()) {
            do {
                val specificPath = cursorSingleAudio.getString(0)
                // For "/sdcard/Music/song.mp3", category becomes "/sdcard/Music". The contains
                // check keeps each folder only once.
                val index = specificPath.lastIndexOf("/")
                val category = specificPath.substring(0, index)

                if (!musicFolders.contains(category)) musicFolders.add(category)
            } while (cursorSingleAudio.moveToNext())
        }
        cursorSingleAudio?.close()

        // Lists every file in each music folder, not just MediaStore rows. The result can
        // therefore include unflagged audio files, and it follows folder order rather than title
        // order.
        for (i in musicFolders.indices) {

            val path = File(musicFolders[i])
            val allFiles = path.listFiles()

            if (allFiles != null) {

                for (file in allFiles) {

                    // A failure on one file is printed and skipped, so the rest of the folder is
                    // still listed.
                    try {

                        if (!file.isDirectory) {

                            val filePath = file.toString()
                            val index = filePath.lastIndexOf(".") + 1
                            val ext = filePath.substring(index)

                            if (ext.equals("mp3", ignoreCase = true) || ext.equals("wma", ignoreCase = true)
                                    || ext.equals("m4a", ignoreCase = true) || ext.equals("m4p", ignoreCase = true)
                                    || ext.equals("aac", ignoreCase = true) || ext.equals("ogg", ignoreCase = true)
                                    || ext.equals("amr", ignoreCase = true) || ext.equals("3ga", ignoreCase = true)
                                    || ext.equals("3gp", ignoreCase = true)) {

                                musicFiles.add(file.absolutePath)
                            }
                        }

                    } catch (e: Exception) {

                        e.printStackTrace()
                    }
                }
            }
        }

        return musicFiles
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audios_docs)

        context = this
        recyclerView = findViewById(R.id.rv_audios_docs)

        // Any other value, including a missing extra, falls through to the document branch.
        if (intent.getStringExtra("type") == "audio") {

            findViewById<TextView>(R.id.txt_title).text = getString(R.string.audio)

            // The query and the folder listing both run on the main thread before the screen is
            // shown.
            val audioFilePaths = getAudioFilePaths()
            isMusic = true

            if (audioFilePaths.size > 0) {

                recyclerView.adapter = AudiosDocsAdapter(context, audioFilePaths, isMusic, this)
                recyclerView.layoutManager = LinearLayoutManager(context)

            } else {

                findViewById<View>(R.id.img_empty).visibility = View.VISIBLE
            }

        } else {

            findViewById<TextView>(R.id.txt_title).text = getString(R.string.document)

            isMusic = false
            // Returns at once; the list appears when onPostExecute attaches the adapter.
            GetDocs().execute()
        }

        findViewById<View>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onItemClick(model: Any?) {

        addFile(model)
    }

    override fun noRecord() {

    }

    /**
     * The model is cast to String?. The path and the "from_gallery" flag are stored through SPUser
     * rather than returned as an activity result, and the screen then closes.
     */
    private fun addFile(model: Any?) {

        SPUser.setBooleanValue(context, "from_gallery", true)
        SPUser.setString(context, "file_path", model as String?)
        onBackPressed()
    }

    /**
     * Both the back arrow and addFile come through here. The screen finishes with no exit
     * animation.
     */
    override fun onBackPressed() {

        finish()
        overridePendingTransition(0, 0)
    }
}
