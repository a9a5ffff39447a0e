package com.torlanor.app.util

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * Posts one multipart/form-data request: open it with the constructor, add the form fields and the
 * file, then finish() sends the end and returns the reply body. The file's upload percentage goes
 * to the callback as it is written; cancelCurrentRequest() stops the request, and the call then in
 * progress throws an IOException. Must run off the main thread.
 */
class MultipartUtility(requestURL: String, private val callback: Callback) {

    interface Callback {
        fun updateProgress(progress: Int)
    }

    private val boundary = "===" + System.currentTimeMillis() + "==="
    private val connection = URL(requestURL).openConnection() as HttpURLConnection
    private val output: OutputStream
    @Volatile
    private var cancelled = false

    init {
        connection.doOutput = true
        connection.requestMethod = "POST"
        connection.setChunkedStreamingMode(4096)
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        output = connection.outputStream
    }

    fun addFormField(name: String, value: String) {
        write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
    }

    fun addFilePart(fieldName: String, uploadFile: File) {
        val type = URLConnection.guessContentTypeFromName(uploadFile.name) ?: "application/octet-stream"
        write("--$boundary\r\nContent-Disposition: form-data; name=\"$fieldName\"; filename=\"${uploadFile.name}\"\r\n" +
                "Content-Type: $type\r\n\r\n")
        val total = uploadFile.length()
        var sent = 0L
        var percent = -1
        uploadFile.inputStream().use { input ->
            val buffer = ByteArray(4096)
            var count = input.read(buffer)
            while (count != -1) {
                checkCancelled()
                output.write(buffer, 0, count)
                sent += count
                val now = if (total > 0) (sent * 100 / total).toInt() else 100
                if (now != percent) {
                    percent = now
                    callback.updateProgress(percent)
                }
                count = input.read(buffer)
            }
        }
        write("\r\n")
    }

    /** Ends the request and returns the reply body (also of an HTTP error, when it has one). */
    fun finish(): String {
        write("--$boundary--\r\n")
        output.close()
        val code = connection.responseCode
        val stream = (if (code < 400) connection.inputStream else connection.errorStream)
            ?: throw IOException("HTTP $code")
        val body = stream.bufferedReader().use { it.readText() }
        connection.disconnect()
        return body
    }

    fun cancelCurrentRequest() {
        cancelled = true
        connection.disconnect()
    }

    private fun write(text: String) {
        checkCancelled()
        output.write(text.toByteArray())
    }

    private fun checkCancelled() {
        if (cancelled) throw IOException("Upload cancelled")
    }
}
