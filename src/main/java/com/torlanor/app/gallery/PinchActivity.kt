/*
 * Decodes the image file whose path arrives in the "url" extra and puts the bitmap into a
 * TouchImageView.
 */
package com.torlanor.app.gallery

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log

import com.torlanor.app.R
import com.torlanor.app.util.TouchImageView

class PinchActivity : Activity() {
    private var imgDisplay: TouchImageView? = null
    private var url: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinch)
        imgDisplay = findViewById(R.id.tiv_picture)
        url = intent.getStringExtra("url")
        Log.v("url", url + "")
        // decodeFile returns null when the file is missing or not a decodable image, so the view
        // then gets a null bitmap.
        val bitmap = BitmapFactory.decodeFile(url)
        imgDisplay!!.setImageBitmap(bitmap)
    }
}
