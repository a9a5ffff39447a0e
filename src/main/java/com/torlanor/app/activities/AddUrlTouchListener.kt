package com.torlanor.app.activities

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

internal class AddUrlTouchListener(private val link: EditText) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Let the parent know we want to handle this event
        if (link.hasFocus()) {
            // Only while the link field has focus does the parent stop intercepting drags.
            view.parent.requestDisallowInterceptTouchEvent(true)

            // Scroll with the edit text
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_SCROLL) {
                // For scroll actions, the parent may intercept again and the event is consumed.
                view.parent.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        // Other touches go unconsumed, so the field still handles them.
        return false
    }

}
