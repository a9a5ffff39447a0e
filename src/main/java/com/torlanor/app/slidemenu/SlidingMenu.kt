package com.torlanor.app.slidemenu

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Left slide-out menu. attachToActivity moves the activity's content into this layout; the menu
 * lies behind it, hidden until toggle() slides the content right, leaving behindOffset pixels of
 * it in view. A tap on that strip slides it back.
 */
class SlidingMenu(context: Context) : FrameLayout(context) {

    private var menu: View? = null
    private var content: View? = null
    private var behindOffset = 0
    private var fadeDegree = 0f
    private var showing = false

    var mode = LEFT
    var touchModeAbove = TOUCHMODE_FULLSCREEN

    /**
     * Width of the shadow the content casts on the menu, as a dimension resource.
     */
    var shadowWidthRes = 0
        set(value) {
            field = value
            content?.elevation = resources.getDimension(value)
        }

    fun setBehindOffset(offset: Int) {
        behindOffset = offset
        val params = menu?.layoutParams as LayoutParams?
        if (params != null) {
            params.rightMargin = offset
            menu!!.layoutParams = params
        }
    }

    fun setBehindOffsetRes(resId: Int) {
        setBehindOffset(resources.getDimensionPixelSize(resId))
    }

    /**
     * How far the menu is dimmed while only partly open (0 to 1). The menu here opens at once, so
     * it is kept only.
     */
    fun setFadeDegree(degree: Float) {
        fadeDegree = degree
    }

    /**
     * Only SLIDING_CONTENT is offered: the activity's content view slides, the title bar stays.
     */
    fun attachToActivity(activity: Activity, slideStyle: Int) {
        val contentParent = activity.findViewById<ViewGroup>(android.R.id.content)
        val view = contentParent.getChildAt(0)
        contentParent.removeView(view)
        addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        content = view
        if (shadowWidthRes != 0) {
            view.elevation = resources.getDimension(shadowWidthRes)
        }
        contentParent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setMenu(layoutRes: Int) {
        val view = LayoutInflater.from(context).inflate(layoutRes, this, false)
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.rightMargin = behindOffset
        view.visibility = if (showing) View.VISIBLE else View.GONE
        // Index 0 puts the menu under the content.
        addView(view, 0, params)
        menu = view
    }

    /**
     * Opens the menu if it is closed, closes it if it is open.
     */
    fun toggle() {
        showing = !showing
        menu?.visibility = if (showing) View.VISIBLE else View.GONE
        content?.translationX = if (showing) (width - behindOffset).toFloat() else 0f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (showing && ev.action == MotionEvent.ACTION_DOWN && ev.x >= width - behindOffset) {
            toggle()
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    companion object {
        const val LEFT = 0
        const val TOUCHMODE_FULLSCREEN = 1
        const val SLIDING_CONTENT = 1
    }
}
