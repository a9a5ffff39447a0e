/*
 * Looks up widgets by id and gives each one a Roboto typeface loaded from the activity's assets
 * before returning it. Every getter searches the supplied view when there is one, otherwise the
 * activity's layout, so one instance serves either an inflated view or a whole screen. setError
 * shows a message on a TextInputLayout and a three-second timer then clears it.
 */
package com.torlanor.app.util

import android.app.Activity
import android.graphics.Typeface
import android.os.CountDownTimer
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

/**
 * All three fonts are read from assets once, when the instance is built, and every getter reuses
 * them; building an instance per screen repeats that asset load.
 */
class AppBase(private val activity: Activity, private val view: View?) {

    private val light: Typeface = Typeface.createFromAsset(activity.assets, "Roboto-Light.ttf")
    var etFont: Typeface? = null
    private val bold: Typeface = Typeface.createFromAsset(activity.assets, "Roboto-Bold.ttf")
    private val regular: Typeface = Typeface.createFromAsset(activity.assets, "Roboto-Regular.ttf")

    fun getEditText(id: Int): EditText {
        // A non-null view always wins, so the activity's own layout is never searched then, even
        // if the id is missing from the view.
        val editText: EditText? = if (view != null) {
            view.findViewById(id)
        } else {
            activity.findViewById(id)
        }
        // The non-null assertion means an id absent from the searched hierarchy, or one of another
        // widget type, throws instead of returning null.
        editText!!.typeface = regular
        return editText
    }

    fun getTextView(id: Int): TextView {
        val textView: TextView? = if (view != null) {
            view.findViewById(id)
        } else {
            activity.findViewById(id)
        }
        textView!!.typeface = regular
        return textView
    }

    fun getButton(id: Int): Button {
        val button: Button? = if (view != null) {
            view.findViewById(id)
        } else {
            activity.findViewById(id)
        }
        button!!.typeface = regular
        return button
    }

    /**
     * The only getter that applies the bold face; every other getter uses the regular one.
     */
    fun getBoldTextView(id: Int): TextView {
        val textView: TextView? = if (view != null) {
            view.findViewById(id)
        } else {
            activity.findViewById(id)
        }
        textView!!.typeface = bold
        return textView
    }

    fun getTextInputView(id: Int): TextInputLayout {
        val textInputLayout: TextInputLayout? = if (view != null) {
            view.findViewById(id)
        } else {
            activity.findViewById(id)
        }
        textInputLayout!!.typeface = regular
        return textInputLayout
    }

    fun getAutoComTextView(id: Int): AutoCompleteTextView {
        val autoCompleteTextView: AutoCompleteTextView? = if (view != null) {
            view.findViewById(id)
        } else {
            activity.findViewById(id)
        }
        autoCompleteTextView!!.typeface = regular
        return autoCompleteTextView
    }

    fun getCheckBox(id: Int): CheckBox {
        val checkBox: CheckBox? = if (view != null) {
            view.findViewById(id)
        } else {
            activity.findViewById(id)
        }
        checkBox!!.typeface = regular
        return checkBox
    }

    fun getRadioButton(id: Int): RadioButton {
        val radioButton: RadioButton? = if (view != null) {
            view.findViewById(id)
        } else {
            activity.findViewById(id)
        }
        radioButton!!.typeface = regular
        return radioButton
    }

    /**
     * Each call starts its own 3000 ms timer whose 100 ms ticks do nothing, and earlier timers
     * keep running: an error set at 0 s and another at 2 s are both cleared at 3 s by the first
     * timer's onFinish.
     */
    fun setError(layout: TextInputLayout, string: String?) {
        layout.error = string
        object : CountDownTimer(3000, 100) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // Clearing the text alone would leave the error area reserved, so the error is
                // also disabled.
                layout.error = ""
                layout.isErrorEnabled = false
            }
        }.start()
    }
}
