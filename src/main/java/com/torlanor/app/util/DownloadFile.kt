/*
 * Downloads the URL given to execute into a folder under external storage picked by file type,
 * reporting percent progress to a bar inside the given view. onPreExecute shows the bar,
 * doInBackground streams the body in 4 KB chunks and publishes progress, and onPostExecute hides
 * it. After a complete write the file goes to the media scanner, whose callback shows a toast and
 * recolors a label on the UI thread.
 */
package com.torlanor.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torlanor.app.R
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * The view must contain progress_bar_download and txt_downloaded_content_name, and the context
 * must be an AppCompatActivity for the scan callback's cast.
 */
class DownloadFile(@field:SuppressLint("StaticFieldLeak")
                   private val context: Context, @field:SuppressLint("StaticFieldLeak")
                   private val view: View, private val fileName: String, private val fileType: String
) : AsyncTask<String?, Int?, String?>() {
    @SuppressLint("StaticFieldLeak")
    private val progressBar: ProgressBar
    /**
     * Set only on the HTTP 200 branch; the media scan reads it after the stream is closed.
     */
    private var filePath: String? = null

    init {
        Log.e("DownloadFile", "called")
        progressBar = view.findViewById(R.id.progress_bar_download)
        Log.e("fileType", fileType)
        Log.e("fileName", fileName)
    }

    protected override fun doInBackground(vararg params: String?): String? {
        var count: Int
        var urlConnection: HttpURLConnection? = null
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            // Only params[0] is used; further arguments are ignored, and a malformed URL ends in
            // the catch below with a null result.
            val url = URL(params[0])
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod
            urlConnection.connect()
            // Only HTTP 200 writes a file; any other status is logged and nothing is scanned.
            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                // Content length is -1 when the server does not send it.
                val fileLength = urlConnection.contentLength
                val rootPath = Environment.getExternalStorageDirectory().toString() + "/" + context.getString(R.string.app_name) + "/Downloads/"
                // For fileType "audio" and fileName "a.mp3" the target is
                // <external>/<app_name>/Downloads/Audios/a.mp3; any type other than the three
                // listed goes to Others.
                when (fileType) {
                    "video" -> filePath = rootPath + "Videos/" + fileName
                    "audio" -> filePath = rootPath + "Audios/" + fileName
                    "image" -> filePath = rootPath + "Pictures/" + fileName
                    else -> filePath = rootPath + "Others/" + fileName
                }
                if (fileType == "image")
                    Log.e("filePath", filePath!!)
                input = urlConnection.inputStream
                output = FileOutputStream(filePath!!)
                val data = ByteArray(4096)
                var total: Long = 0
                while (input.read(data).also { count = it } != -1) {
                    // Cancellation is checked once per chunk; returning here still runs the
                    // finally block and skips the media scan.
                    if (isCancelled) {
                        input.close()
                        return null
                    }
                    total += count.toLong()
                    // With a length of 10000, after the third chunk total is 12288... rather,
                    // after two chunks total is 8192 and integer division gives 81 percent; with
                    // an unknown length no progress is published and the bar stays as onPreExecute
                    // showed it.
                    if (fileLength > 0) publishProgress((total * 100 / fileLength).toInt())
                    output.write(data, 0, count)
                }
            } else {
                Log.e("DOWNLOAD FILE", "CONNECTION FAILED")
                return null
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            // Runs on success, on a caught exception and on the cancel return, flushing output
            // before closing it.
            try {
                output?.flush()
                output?.close()
                input?.close()
                urlConnection?.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only when the whole body was copied without an exception.
        val listener: MediaScannerConnection.MediaScannerConnectionClient = object : MediaScannerConnection.MediaScannerConnectionClient {
            override fun onMediaScannerConnected() {}
            override fun onScanCompleted(path: String?, uri: Uri?) {
                (context as AppCompatActivity).runOnUiThread {
                    Toast.makeText(
                        context,
                        "$fileName downloaded successfully!",
                        Toast.LENGTH_LONG
                    ).show()
                    val txtDownloadContentName = view.findViewById<TextView>(R.id.txt_downloaded_content_name)
                    txtDownloadContentName.setTextColor(context.resources.getColor(R.color.colorPrimaryDull))
                }
            }
        }
        MediaScannerConnection.scanFile(context, arrayOf(filePath), null, listener)
        // The result is always null, and onPostExecute does not use it.
        return null
    }

    override fun onPostExecute(s: String?) {
        super.onPostExecute(s)
        // doInBackground returns normally on every failure path, so this hides the bar after
        // failed downloads as well.
        progressBar.visibility = View.GONE
    }

    override fun onPreExecute() {
        super.onPreExecute()
        progressBar.visibility = View.VISIBLE
    }

    protected override fun onProgressUpdate(vararg progress: Int?) {
        super.onProgressUpdate(*progress)
        // The first update switches the bar from indeterminate to a 0 to 100 scale matching the
        // published percentages.
        progressBar.isIndeterminate = false
        progressBar.max = 100
        progressBar.setProgress(progress[0]!!)
    }
}
