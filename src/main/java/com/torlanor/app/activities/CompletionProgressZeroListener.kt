/*
 * Click handler that resets completion to 0. It removes the points in pointsR and the views in
 * viewsR from targetView, marks only point_0 and records 0 on the BaseActivity.
 */
package com.torlanor.app.activities

import android.view.View

import com.torlanor.app.R

import java.util.ArrayList

internal class CompletionProgressZeroListener(
    private val activity: BaseActivity,
    private val targetView: View,
    private val pointsR: ArrayList<Int>,
    private val viewsR: ArrayList<Int>,
    private val points: ArrayList<Int>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.removePoint(targetView, pointsR)
        activity.removeView(targetView, viewsR)

        points.clear()
        points.add(R.id.point_0)
        activity.setPoint(targetView, points)
        activity.setActivityCompletion(0)
    }
}
