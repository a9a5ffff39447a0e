/*
 * Runs on the UI thread after a media scan and routes the scanned file by the MIME type prefix in
 * types[0]: image, video, audio, any other type, or none when the type is null. Each branch
 * updates the activity's preview views and selected paths. In common-activity mode only audio is
 * accepted; the other types show a message and return early. Every path that does not return ends
 * by calling selectedFile with the path and the final type.
 */
package com.torlanor.app.activities

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast

import com.torlanor.app.R

import java.io.File

internal class FileManagerScanRunnable(private val scanner: FileManagerScanClient, private val types: Array<String?>, private val uri: Uri?, private val path: String) : Runnable {

    override fun run() {
        if (types[0] != null) {
            if (types[0]!!.startsWith("image")) {
                // In common-activity mode images are rejected, and returning here skips
                // selectedFile entirely.
                if (scanner.activity.fromCommonActivity) {
                    Toast.makeText(scanner.activity, scanner.activity.getText(R.string.audio_file), Toast.LENGTH_SHORT).show()
                    return
                } else {
                    // In show-attachment mode an image does nothing here. Otherwise the content
                    // uri is resolved to a file path and sent to cropping; both uri and the
                    // resolved path must be non-null.
                    if (!scanner.activity.fromShowAttachment) {
                        val newPath = scanner.activity.getPath(uri!!)
                        val finalUri = Uri.fromFile(File(newPath!!))
                        scanner.activity.startCropActivity(finalUri)
                    }
                }
            } else if (types[0]!!.startsWith("video")) {
                if (scanner.activity.fromCommonActivity) {
                    Toast.makeText(scanner.activity, scanner.activity.getText(R.string.audio_file), Toast.LENGTH_SHORT).show()
                    return
                } else {
                    scanner.activity.setSelectedVideoPath(path)
                    scanner.activity.setSelectedCommonPath(path)
                    // Large videos are sent to compression; smaller ones only get the video icon
                    // and the remove button.
                    if (scanner.activity.checkFileSizeHigh()) {
                        scanner.activity.compressVideo()
                    } else {
                        if (scanner.activity.videoIcon != null)
                            scanner.activity.videoIcon!!.setImageResource(R.drawable.ic_theaters_80dp)
                        if (scanner.activity.removeVideo != null)
                            scanner.activity.removeVideo!!.visibility = View.VISIBLE
                    }
                }
            } else if (types[0]!!.startsWith("audio")) {
                // Audio is the only type accepted in both modes, so this branch has no early
                // return.
                if (scanner.activity.recordingIcon != null)
                    scanner.activity.recordingIcon!!.setImageResource(R.drawable.ic_voice_80dp)
                if (scanner.activity.removeRecording != null)
                    scanner.activity.removeRecording!!.visibility = View.VISIBLE
                if (scanner.activity.fromCommonActivity) {
                    scanner.activity.thumbnail!!.setImageResource(R.drawable.ic_audio_thumb)
                }
                scanner.activity.setSelectedCommonPath(path)
            } else {
                if (scanner.activity.fromCommonActivity) {
                    Toast.makeText(scanner.activity, scanner.activity.getText(R.string.audio_file), Toast.LENGTH_SHORT).show()
                    return
                } else {
                    if (scanner.activity.otherFile != null)
                        scanner.activity.otherFile!!.setImageResource(R.drawable.ic_insert_drive_file_80dp)
                    if (scanner.activity.removeOtherFile != null)
                        scanner.activity.removeOtherFile!!.visibility = View.VISIBLE
                    scanner.activity.setSelectedCommonPath(path)
                }
            }
            Log.e("selectedUri", uri.toString())
            Log.e("type", types[0]!!)
        } else {
            // A null MIME type is labelled "others", so selectedFile still receives a type and the
            // file is shown as a generic file.
            types[0] = "others"
            if (scanner.activity.otherFile != null)
                scanner.activity.otherFile!!.setImageResource(R.drawable.ic_insert_drive_file_80dp)
            if (scanner.activity.removeOtherFile != null)
                scanner.activity.removeOtherFile!!.visibility = View.VISIBLE
            scanner.activity.setSelectedCommonPath(path)
        }
        scanner.activity.selectedFile(path, types[0])
    }

}
