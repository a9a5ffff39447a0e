/*
 * Click handler that sets an activity's completion to 25. It clears the marks in pointsR and
 * viewsR from targetView, then marks point_0, point_25 and view_25 and records 25.
 */
package com.torlanor.app.activities

import android.view.View

import com.torlanor.app.R

import java.util.ArrayList

internal class CompletionProgressTwentyFiveListener(
    private val activity: BaseActivity,
    private val targetView: View,
    private val pointsR: ArrayList<Int>,
    private val viewsR: ArrayList<Int>,
    private val points: ArrayList<Int>,
    private val views: ArrayList<Int>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.removePoint(targetView, pointsR)
        activity.removeView(targetView, viewsR)

        // points and views are refilled in place, so any holder of these lists sees the new ids.
        points.clear()
        points.add(R.id.point_0)
        points.add(R.id.point_25)
        activity.setPoint(targetView, points)

        views.clear()
        views.add(R.id.view_25)
        activity.setView(targetView, views)

        activity.setActivityCompletion(25)
    }
}
