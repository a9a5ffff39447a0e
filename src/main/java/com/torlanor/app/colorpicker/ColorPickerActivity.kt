package com.torlanor.app.colorpicker

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.torlanor.app.R
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.listeners.ColorListener

class ColorPickerActivity : AppCompatActivity() {

    private var mTextView: TextView? = null
    private var colorPickerView: ColorPickerView? = null

    @SuppressLint("SetTextI18n")
    private fun setLayoutColor(color: Int) {
        // The label shows "#" plus the envelope's string, and the select button returns this label
        // rather than the Int color.
        mTextView!!.text = "#" + colorPickerView!!.colorEnvelope.getHexCode()
        findViewById<LinearLayout>(R.id.linearLayout).setBackgroundColor(color)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View.inflate(this, R.layout.activity_color_picker, null))
        mTextView = findViewById(R.id.textView)
        colorPickerView = findViewById(R.id.colorPickerView)
        val btnSelect = findViewById<Button>(R.id.color_picker_select)
        val btnCancel = findViewById<Button>(R.id.color_picker_cancel)

        btnSelect.setOnClickListener{
            // The launching intent is reused as the result, so its incoming extras are returned
            // along with "color".
            // Until the listener first fires, the text sent back is whatever the layout put in
            // textView.
            intent.putExtra("color", mTextView!!.text.toString())
            // 设置结果，并进行传送
            setResult(Activity.RESULT_OK, intent)
            // 结束Activity
            this.finish()
        }
        btnCancel.setOnClickListener{
            this.finish()
        }
        colorPickerView!!.setColorListener(ColorListener { color, _ -> setLayoutColor(color) })
    }

}
