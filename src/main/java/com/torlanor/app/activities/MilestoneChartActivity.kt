/*
 * Fetches one section's milestone activities from the server and plots those at progress "100"
 * with a completion date, oldest first, as a line chart. The save button can then write that chart
 * to a JPEG. onCreate calls initComponents, which reads the intent extras and calls getChartData.
 * Its network callback fills activityList and the label lists, then calls setAxisValues and
 * setData in that order. Saving runs checkPermission, then setTimeStamp, which fills the chart
 * header and posts saveBitmap. saveBitmap captures llSectionBarChart and clears the header again.
 * The lists are only appended to, never cleared.
 */
package com.torlanor.app.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.Gson

import com.github.mikephil.charting.charts.LineChart
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.pojo.ChartData
import com.torlanor.app.pojo.MilestoneData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Common
import com.torlanor.app.util.Urls

import kotlin.collections.sortWith

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class MilestoneChartActivity : AppCompatActivity() {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only results
     * carrying this value.
     */
    val REQUEST_STORAGE_PERMISSION = 19
    /**
     * X-axis labels, copied from activityNames; IndexAxisValueFormatter shows entry i at x = i.
     */
    private val xALabels = ArrayList<String>()
    /**
     * Completion dates as dd-MM-yy, in the same order as activityList, so y = i is labelled with
     * the date of activity i.
     */
    private val yALabels = ArrayList<String>()
    private val activityNames = ArrayList<String>()
    /**
     * Completed activities with a parsed date, sorted ascending by day; both setData and the label
     * lists index into it.
     */
    private val activityList = ArrayList<MilestoneData>()
    /**
     * Set from the section_name extra and written into the chart header only just before a
     * capture.
     */
    private var filename: String? = null
    private lateinit var lineChart: LineChart
    private lateinit var context: Context
    /**
     * The view captured by saveBitmap; it must be laid out, because getBitmapFromView reads its
     * width and height.
     */
    private var llSectionBarChart: RelativeLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_milestone_chart)
        // Kept for NetData, SPUser and the colour lookups in setData.
        context = this
        initComponents()
    }

    private fun checkPermission() {
        // If storage permission is already granted, the capture starts at once with no prompt.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission()
        } else {
            setTimeStamp()
        }
    }

    private fun requestPermission() {
        androidx.core.app.ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_STORAGE_PERMISSION
        )
    }

    //on check permission result
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Android delivers an empty grantResults array when the request is cancelled, so the
            // size is checked before reading index 0.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTimeStamp()
            } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A permanent denial is not asked again, so the request does not loop.
                requestPermission()
            }
        }
    }

    private fun setTimeStamp() {
        // date
        val currentTime = Date()
        val dateFormat = DateFormat.format("yyyy-MM-dd_hh:mm:ss", currentTime)
        // The header shows Date.toString() in the default locale and time zone, not the formatted
        // string above.
        val date = currentTime.toString()

        // date object setting to title of chart
        findViewById<TextView>(R.id.tv_section_chart_date).text = date

        // filename setting to title of chart
        findViewById<TextView>(R.id.txt_chart_name).text = filename

        // Runs saveBitmap in a later main-thread message rather than inside this call, after the
        // header text has been set.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                saveBitmap()
            }
        }, 1)
    }

    private fun initComponents() {
        llSectionBarChart = findViewById(R.id.ll_section_bar_chart)
        lineChart = findViewById<LineChart>(R.id.chart_milestone)
        // All zooming and scaling is switched off, so the chart always shows its full axis range.
        lineChart.description.setEnabled(false)
        lineChart.setDrawGridBackground(false)
        lineChart.setDoubleTapToZoomEnabled(false)
        lineChart.setPinchZoom(false)
        lineChart.setScaleEnabled(false)
        findViewById<View>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<View>(R.id.txt_save).setOnClickListener { checkPermission() }
        // All three extras can be null; getChartData throws if the project or section id is
        // missing.
        val projectId: String? = intent.getStringExtra("share_id")
        val sectionId: String? = intent.getStringExtra("section_id")
        val sectionName: String? = intent.getStringExtra("section_name")
        filename = sectionName

        findViewById<TextView>(R.id.txt_file_name).text = sectionName
        findViewById<View>(R.id.txt_file_name).isSelected = true
        this.getChartData(projectId, sectionId)
    }

    @SuppressLint("SimpleDateFormat")
    private fun getChartData(projectId: String?, sectionId: String?) {
        val params = HashMap<String, String>()
        // The stored user id is sent as its decimal string.
        params["user_id"] = SPUser.getLong(context, "user_id").toString()
        // These !! throw a NullPointerException when the extra was absent, before any request is
        // made.
        params["project_id"] = projectId!!
        params["section_id"] = sectionId!!
        NetData(context, supportFragmentManager).request(Urls.GET_MILESTONE_CHART_DATA, params, object : NetData.Callback {
            override fun onResult(jObj: JSONObject?, success: Boolean, message: String?) {
                // On failure nothing is plotted and the chart stays empty.
                if (success) {
                    try {
                        val gson = Gson()
                        // The "response" array is decoded into MilestoneData objects; if the key
                        // is missing or not an array, getJSONArray throws JSONException, which is
                        // caught below.
                        val list: ArrayList<MilestoneData> = gson.fromJson(
                                jObj!!.getJSONArray("response").toString(),
                                object : com.google.gson.reflect.TypeToken<List<MilestoneData?>?>() {}.type
                        )
                        if (!list.isEmpty()) {
                            for (activity in list) {
                                // Progress is compared as an exact string, so a value such as
                                // "100.0" or a null progress is skipped.
                                if (activity.progress == "100") {
                                    if (!activity.completed_date.isNullOrEmpty()) {
                                        // Parses the server timestamp, formats it as dd-MM-yy and
                                        // parses that back. This drops the time of day and leaves
                                        // a two-digit year, so two activities finished on the same
                                        // day get equal dates.
                                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        val customSimpleDateFormat = SimpleDateFormat("dd-MM-yy")
                                        val dateString = activity.completed_date
                                        val date = simpleDateFormat.parse(dateString!!)
                                        val customDateString = customSimpleDateFormat.format(date!!)

                                        // Get parsed date
                                        val dateParsed = customSimpleDateFormat.parse(customDateString)

                                        // date drives the sort and dateString becomes the y-axis
                                        // label.
                                        activity.date = dateParsed
                                        activity.dateString = customDateString
                                        activityList.add(activity)
                                    }
                                }
                            }
                            //sort above activity list by completed date
                            activityList.sortWith { c1: MilestoneData, c2: MilestoneData ->
                                c1.date!!.compareTo(c2.date)
                            }

                            //set to activity names array
                            for (index in activityList.indices) {
                                // activityList is already sorted ascending by day. sortWith is
                                // stable, so same-day ties keep the server's order. Index i here
                                // therefore names the same activity in both label lists.
                                activityNames.add(activityList[index].activity_name!!)
                                yALabels.add(activityList[index].dateString!!)
                            }
                        }

                        // X axis labels
                        xALabels.addAll(activityNames)
                        // Axis formatters and ranges are set before the data is assigned in
                        // setData.
                        setAxisValues()
                        setData()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun setAxisValues() {
        // For example, 3 activities give labels at x = 0, 1 and 2, with the axis running from 0 to
        // 3.
        val xLabelCount: Int = xALabels.size

        val xAxis = lineChart.xAxis
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        // Each axis value is shown as the list entry at its index.
        xAxis.setValueFormatter(com.github.mikephil.charting.formatter.IndexAxisValueFormatter(xALabels))
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setLabelRotationAngle(70f)

        xAxis.setLabelCount(xLabelCount)
        // Granularity 1 keeps labels on whole numbers, so each one matches an index in xALabels.
        xAxis.setGranularity(1f)
        xAxis.setAxisMinimum(0f)
        xAxis.setAxisMaximum(xLabelCount.toFloat())
        xAxis.setDrawAxisLine(false)
        val yLabelCount: Int = yALabels.size
        val yAxis = lineChart.axisLeft
        // The y range 0..n matches the y values 0..n-1 set in setData, so each date label lines up
        // with one point.
        yAxis.setAxisMaximum(yLabelCount.toFloat())
        yAxis.setAxisMinimum(0f)
        yAxis.enableGridDashedLine(10f, 10f, 0f)
        yAxis.setDrawZeroLine(true)
        yAxis.setDrawAxisLine(true)
        yAxis.setValueFormatter(com.github.mikephil.charting.formatter.IndexAxisValueFormatter(yALabels))
        // The label count equals the number of activities, so one date label is requested per
        // point.
        yAxis.setLabelCount(yLabelCount)
        val yAxisRight = lineChart.axisRight
        // Only the left axis carries the date labels.
        yAxisRight.setEnabled(false)
        lineChart.animateX(1400)
        val legend = lineChart.legend
        legend.setForm(com.github.mikephil.charting.components.Legend.LegendForm.LINE)
        // The legend form is set, but the legend itself is hidden.
        legend.setEnabled(false)
    }

    private fun setData() {
        // With no completed activities no dataset is created, and the chart keeps no data.
        if (!activityList.isEmpty()) {
            val timeVsValues = ArrayList<ChartData>()
            for (i in activityList.indices) {
                val activity = activityList[i]
                val timeVsValue = ChartData()
                // The y value equals the index, so the points lie on a diagonal. For example,
                // three activities plot at (0,0), (1,1) and (2,2): each x is labelled with an
                // activity name and each y with its completion date.
                timeVsValue.value = i
                timeVsValue.name = activity.activity_name
                timeVsValues.add(timeVsValue)
            }
            val values = ArrayList<Entry>()
            for (i in timeVsValues.indices) {
                val timeVsValue = timeVsValues[i]
                values.add(Entry(i.toFloat(), timeVsValue.value.toFloat()))
            }
            // If the chart already holds a dataset, its entries are replaced in place and both the
            // data and the chart are told to refresh; otherwise a new styled set is built.
            if (lineChart.data != null && (lineChart.data as LineData).getDataSetCount() > 0) {
                (lineChart.data as LineData).getDataSetByIndex(0).let { set1 ->
                    (set1 as LineDataSet).setValues(values)
                }
                (lineChart.data as LineData).notifyDataChanged()
                lineChart.notifyDataSetChanged()
            } else {
                // create a dataset and give it a type
                val set1 = LineDataSet(values, "")
                set1.setDrawIcons(false)
                set1.enableDashedLine(10f, 5f, 0f)
                set1.enableDashedHighlightLine(10f, 5f, 0f)
                set1.setLineWidth(1f)
                set1.setCircleRadius(3f)
                set1.setDrawCircleHole(false)
                set1.setValueTextSize(9f)
                set1.setDrawFilled(false)
                set1.setFormLineWidth(1f)
                set1.setFormLineDashEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
                set1.setFormSize(15f)
                // Point values are hidden; the meaning of each point comes from the axis labels.
                set1.setDrawValues(false)
                set1.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.red_dull))
                set1.setCircleColor(androidx.core.content.ContextCompat.getColor(context, R.color.red_dull))

                val dataSets = ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>()
                dataSets.add(set1) // add the datasets

                val data = LineData(dataSets)
                // Assigning new data makes the chart redraw.
                lineChart.data = data
            }
        }
    }

    override fun onBackPressed() {
        finish()
        // Passing 0, 0 turns off the exit animation.
        overridePendingTransition(0, 0)
    }

    private fun saveBitmap() {

        // create bitmap screen capture
        val externalStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/Project/"
        // Creates the app's Project folder under the external storage root if it does not exist
        // yet.
        if (!File(externalStorageDirectory).exists()) {
            File(externalStorageDirectory).mkdirs()
        }
        // Captures the container, including the date and name header that setTimeStamp just filled
        // in.
        val bitmap = getBitmapFromView(llSectionBarChart)
        // The file name uses a second-resolution timestamp, for example
        // LEAN_PROJECT_<yyyyMMdd_HHmmss>.jpg.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mImagePath = (Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/Project/LEAN_PROJECT_"
                + timeStamp + ".jpg")
        Log.e("mPath", mImagePath)
        val file = File(mImagePath)
        var fout: FileOutputStream? = null
        try {
            fout = FileOutputStream(file)
            // use closes the stream after the JPEG is written at quality 100, even if compress or
            // flush throws.
            fout.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                fout.flush()
            }
            // The toast is shown only when no exception was thrown while opening or writing the
            // file.
            Toast.makeText(
                    applicationContext,
                    getText(R.string.save_picture),
                    Toast.LENGTH_SHORT
            ).show()
        } catch (e: FileNotFoundException) {
            Log.e("Exception", "" + e)
        } catch (e: IOException) {
            Log.e("Exception", "" + e)
        }
        // The header texts are cleared, so the date and name appear only in the saved image and
        // not on screen.
        findViewById<TextView>(R.id.tv_section_chart_date).text = ""
        findViewById<TextView>(R.id.txt_chart_name).text = ""
        Common().scanImageFile(this, mImagePath)
    }

    companion object {
        /**
         * Draws the view into a new ARGB_8888 bitmap of the same size; Bitmap.createBitmap throws
         * if the view has zero width or height. The background, or white when there is none, is
         * drawn first, so areas the view leaves transparent become white in the JPEG.
         */
        fun getBitmapFromView(view: View?): Bitmap {
            val bitmap = Bitmap.createBitmap(view!!.width, view.height,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return bitmap
        }
    }
}
