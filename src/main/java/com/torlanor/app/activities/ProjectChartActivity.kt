/*
 * Draws a grouped bar chart for one project, comparing each section's question count with the
 * number of its questions answered "1", and can save a snapshot of that chart as a JPEG. onCreate
 * reads the ProjectData extra and sets up the chart, and getChartData(String) posts the project id
 * as share_id. On success the callback fills parallel per-section lists, sets the axes, and passes
 * the answered counts through a Bundle to setData, which builds and groups the two bar sets.
 * Tapping a bar opens a dialog listing that section's questions. The save button checks storage
 * permission, stamps the date and name into the layout, captures it to a file, then clears both
 * texts.
 */
package com.torlanor.app.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.StringAdapter
import com.torlanor.app.pojo.ChartData
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.pojo.SectionQuestion
import com.torlanor.app.util.Common
import com.torlanor.app.util.Utility
import com.torlanor.app.util.Urls

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap


import org.json.JSONException
import org.json.JSONObject

class ProjectChartActivity : AppCompatActivity(), OnChartValueSelectedListener {
    private var chart: BarChart? = null
    /**
     * Holds the same names as sectionNames. The x-axis formatter shows them, and onValueSelected
     * looks up a tapped bar's name here to find its section index.
     */
    private val xALabels = ArrayList<String>()
    /**
     * sectionNames, activitySections and activityQuestionsCount are filled together in the
     * response callback, one element per section at the same index, and every later method indexes
     * them side by side.
     */
    private val sectionNames = ArrayList<String>()
    private val activitySections = ArrayList<ArrayList<SectionQuestion>>()
    private val activityQuestionsCount = ArrayList<Int>()
    /**
     * The request code given to requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    val REQUEST_STORAGE_PERMISSION = 19
    /**
     * setData rebuilds both lists: dataSet1 with each section's question count and dataSet2 with
     * each section's count of "1" answers.
     */
    var dataSet1: ArrayList<ChartData>? = null
    var dataSet2: ArrayList<ChartData>? = null
    private var context: Context? = null
    /**
     * The layout that saveBitmap captures, holding the chart together with the date and name
     * texts.
     */
    private var llSectionBarChart: RelativeLayout? = null
    private var filename: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_chart)
        context = this

        // Get Intent Data
        val item = intent.getSerializableExtra("ITEM") as ProjectData
        val id = item.id

        filename = item.title
        (findViewById<View>(R.id.txt_file_name) as TextView).text = filename
        (findViewById<View>(R.id.txt_file_name) as TextView).isSelected = true

        // setAxisValues and setData dereference chart, which only initComponents assigns.
        getChartData(id)
        initComponents()
    }

    private fun setTimeStamp() {
        // Set Date & Time
        val date = Date()

        val value = date.toString()
        (findViewById<View>(R.id.tv_section_chart_date) as TextView).text = value

        (findViewById<View>(R.id.txt_chart_name) as TextView).text = filename

        // Schedules saveBitmap on a later turn of the main thread's message loop instead of
        // capturing within this call, just after the two texts were set.
        Handler().postDelayed({
            saveBitmap()
        }, 1)
    }

    /**
     * A granted permission goes straight to stamping and saving. Otherwise the save waits for
     * onRequestPermissionsResult.
     */
    private fun checkPermission() {

        // Check permission
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermission()
        } else {
            setTimeStamp()
        }
    }

    @SuppressLint("InflateParams")
    private fun dialogShowYesQuestions(title: String, answers: ArrayList<String>) {

        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(context!!)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.yes_question_layout, null)
        dialogBuilder.setView(dialogView)
        // The dialog ignores back presses and outside taps, so the close icon wired below is the
        // only way to dismiss it.
        dialogBuilder.setCancelable(false)

        val txtTitle = dialogView.findViewById<View>(R.id.title) as TextView
        txtTitle.text = title
        txtTitle.isSelected = true

        val listView = dialogView.findViewById<View>(R.id.listView) as ListView
        val adapter = StringAdapter(context!!, answers)
        listView.adapter = adapter

        val alertDialog = dialogBuilder.create()
        val window = alertDialog
            .window
        // Clears the window's default background, so only what the inflated layout draws is
        // visible.
        window!!.decorView.setBackgroundResource(android.R.color.transparent)

        alertDialog.show()

        dialogView.findViewById<View>(R.id.img_close).setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * Turns a Bundle keyed by section name into one ChartData per entry of sectionNames, in that
     * order. A null bundle yields an empty list.
     */
    private fun getChartData(bundle: Bundle?): ArrayList<ChartData> {
        val chartData = ArrayList<ChartData>()
        if (bundle == null)
            return chartData

        for (i in sectionNames.indices) {
            val data = ChartData()
            val key = sectionNames[i]
            // Bundle.getInt returns 0 for a missing key, so a section absent from the bundle gets
            // the value 0.
            data.value = bundle.getInt(key)
            data.name = key
            chartData.add(data)
        }

        return chartData
    }

    /**
     * Posts the id as share_id. The response holds a "section" array of names and an "activity"
     * object mapping each name to its question array.
     */
    private fun getChartData(shareId: String?) {
        val param = HashMap<String, String>()
        param["share_id"] = shareId!!

        val netData = NetData(context!!, supportFragmentManager)
        netData.request(Urls.GET_SECTION_CHART_DATA, param, object: NetData.Callback {
            override fun onResult(jsonObject: JSONObject?, success: Boolean, message: String?) {
                if (success) {
                    try {

                        val responseObj = jsonObject!!.getJSONObject("response")

                        val sectionArr = responseObj.getJSONArray("section")
                        if (sectionArr.length() > 0) {
                            for (i in 0 until sectionArr.length()) {
                                sectionNames.add(sectionArr.getString(i))
                            }
                        }

                        val activityObj = responseObj.getJSONObject("activity")

                        if (sectionNames.size > 0) {
                            for (i in 0 until sectionNames.size) {

                                val gson = Gson()
                                val questions = activityObj.optJSONArray(sectionNames[i])
                                // The anonymous TypeToken carries the generic list type, so Gson
                                // builds SectionQuestion objects rather than raw maps.
                                val sectionQuestions : ArrayList<SectionQuestion> = gson.fromJson(questions!!.toString(), object : TypeToken<List<SectionQuestion>>() {}.type)

                                // Add questions to the section list
                                activitySections.add(sectionQuestions)

                                activityQuestionsCount.add(sectionQuestions.size)
                            }

                            xALabels.addAll(sectionNames)

                            // setAxisValues must run first, because it needs every count in
                            // activityQuestionsCount, and getChartValues goes on to call setData.
                            setAxisValues()
                            getChartValues()
                        }

                    } catch (e: JSONException) {
                        // A malformed response is only logged, and the chart stays empty.
                        e.printStackTrace()
                    }

                } else {
                    // On failure the server message is shown to the user.
                    Utility.showMessage(context!!, message)
                }
            }
        })
    }

    private fun getChartValues() {
        val bundleList = ArrayList<Bundle>()
        if (activitySections.size > 0) {
            // A single Bundle is shared across the loop, so bundleList holds N references to the
            // same bundle, which carries every section. For example, sections A and B with 2 and 0
            // "1" answers give {A=2, B=0} twice.
            val bundle = Bundle()
            for (i in activitySections.indices) {
                val sectionQuestions = activitySections[i]
                bundle.putInt(sectionNames[i], getYesValue(sectionQuestions))
                bundleList.add(bundle)
            }
            setData(bundleList)
        }

    }

    /**
     * Counts the questions whose answer is exactly the string "1". For answers "1", "0", "1" the
     * result is 2, and an empty list gives 0.
     */
    private fun getYesValue(sectionQuestions: java.util.ArrayList<SectionQuestion>): Int {

        var count = 0
        if (sectionQuestions.size > 0) {
            for (i in sectionQuestions) {
                if (i.answer == "1")
                    count++
            }
        }

        return count
    }

    /**
     * Called after the network request is issued. It sets up the chart, which reports taps to this
     * activity, and wires the back and save buttons.
     */
    private fun initComponents() {
        llSectionBarChart = findViewById<View>(R.id.ll_section_bar_chart) as RelativeLayout

        chart = findViewById<View>(R.id.chart) as BarChart
        chart!!.setOnChartValueSelectedListener(this)

        chart!!.description.isEnabled = false

        chart!!.setPinchZoom(false)

        chart!!.setDrawBarShadow(false)

        chart!!.setDrawGridBackground(false)

        val l = chart!!.legend

        l.isEnabled = true

        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP

        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT

        l.orientation = Legend.LegendOrientation.VERTICAL

        // Draws the vertical legend inside the chart's top-right corner rather than beside it.
        l.setDrawInside(true)

        l.yOffset = 10f

        l.xOffset = 10f

        l.yEntrySpace = 0f

        l.textSize = 8f

        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }

        findViewById<View>(R.id.txt_save).setOnClickListener { checkPermission() }
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_STORAGE_PERMISSION
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, @NonNull permissions: Array<String>,
        @NonNull grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION) {

            // Only one permission is requested, so only the first result is checked.
            if (grantResults.size != 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTimeStamp()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A denial requests the permission again straight away, unless the user asked not
                // to be asked again. Only a grant goes on to capture and save.
                requestPermission()
            }
        }
    }

    // Save bitmap
    private fun saveBitmap() {
        // Images go to <app_name>/Project/ on external storage. mkdirs also creates any missing
        // parent folders.
        val mPath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/Project/"
        val folder = File(mPath)

        if (!folder.exists()) {
            File(mPath).mkdirs()
        }

        // Get Bitmap from View
        val bitmap = getBitmapFromView(llSectionBarChart)

        // The file name carries a second-precision timestamp, so two saves within the same second
        // get the same name and the later write replaces the earlier file.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss")
            .format(Date())

        val fullPath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/Project/LEAN_PROJECT_" + timeStamp + ".jpg"

        Log.e("mPath", fullPath)

        val file = File(fullPath)

        try {
            // use closes the stream even when compress or flush throws. Quality 100 is the highest
            // JPEG quality.
            FileOutputStream(file).use { output ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)

                output.flush()
            }
            // The toast appears only when writing completed without an exception.
            Toast.makeText(applicationContext, getText(R.string.save_picture), Toast.LENGTH_SHORT).show()
        } catch (e: FileNotFoundException) {
            Log.e("Exception", "" + e)
        } catch (e: IOException) {
            Log.e("Exception", "" + e)
        }

        (findViewById<View>(R.id.tv_section_chart_date) as TextView).text = ""
        (findViewById<View>(R.id.txt_chart_name) as TextView).text = ""

        // The texts are cleared above because setTimeStamp set them only for the capture. The
        // saved path is then handed to Common().scanImageFile.
        Common().scanImageFile(this, fullPath)
    }

    private fun setAxisValues() {
        chart!!.xAxis.apply {
            setDrawGridLines(true)
            setDrawAxisLine(true)
            valueFormatter = IndexAxisValueFormatter(xALabels)
            position = XAxis.XAxisPosition.BOTTOM
            labelRotationAngle = 70f
            // One label per section. Granularity 1 keeps labels from appearing at fractional x
            // positions.
            setLabelCount(xALabels.size)
            granularity = 1f
        }
        
        chart!!.axisLeft.apply {
            setDrawGridLines(false)
            minWidth = 35f
            axisMinimum = 0f
        }
        
        chart!!.axisRight.apply {
            isEnabled = false
        }
        
        // Collections.max throws on an empty list. It is reached only after at least one section
        // was added, and each section adds one count.
        val max = Collections.max(activityQuestionsCount)

        chart!!.axisLeft.apply {
            // Leaves one unit of headroom. If the largest section has 4 questions, the left axis
            // runs from 0 to 5.
            setLabelCount(max + 1, false)
            axisMaximum = max.toFloat() + 1f
        }
    }

    private fun setData(bundleList: ArrayList<Bundle>) {

        if (bundleList.size > 0) {

            val values = ArrayList<BarEntry>()
            dataSet1 = ArrayList()

            // Only the first bundle is read, since every element is the same bundle holding all
            // sections.
            dataSet2 = getChartData(bundleList[0])

            for (i in sectionNames.indices) {
                val data = ChartData()
                data.value = activityQuestionsCount[i]
                data.name = sectionNames[i]
                dataSet1!!.add(data)
            }

            for (i in 0 until dataSet1!!.size) {
                val data = dataSet1!![i]
                // Each entry's data is the section label, which onValueSelected reads back to
                // identify the tapped section.
                values.add(BarEntry(i.toFloat(), data.value.toFloat(), xALabels[i]))
            }

            val set1 = BarDataSet(values, "Number of Activities")
            set1.setDrawValues(false)
            set1.isHighlightEnabled = true
            set1.valueTextColor = android.R.color.black
            set1.color = Color.rgb(230, 126, 34)

            val values2 = ArrayList<BarEntry>()

            var i = 0
            while (i < dataSet2!!.size) {
                val data = dataSet2!![i]

                values2.add(BarEntry(i.toFloat(), data.value.toFloat(), xALabels[i]))

                i++
            }

            val set2 = BarDataSet(values2, "Activities Completed")
            set2.setDrawValues(false)
            set2.valueTextColor = android.R.color.black

            // set1 (totals) becomes data set index 0 and set2 (answered) index 1, the order
            // onValueSelected relies on.
            val data = BarData(set1, set2)

            chart!!.data = data
            chart!!.setDrawValueAboveBar(true)

            chart!!.animateXY(1500, 1500)
        }


        val groupCount = xALabels.size

        val barWidth = 0.3f
        val spaceForBar = 0.05f
        val barData = chart!!.barData
        barData.barWidth = barWidth
        chart!!.xAxis.axisMinimum = 0f
        // MPAndroidChart computes group width as data sets × (bar width + bar space) + group
        // space. With 0.3 passed as the group space, that is 2 × (0.3 + 0.05) + 0.3 = 1.0, so the
        // x-axis spans exactly one unit per section.
        chart!!.xAxis.axisMaximum = 0f + chart!!.barData.getGroupWidth(barWidth, spaceForBar) * groupCount
        // Lays the pairs out from x = 0 with the same 0.3 group space and 0.05 bar space, so group
        // i occupies [i, i+1].
        chart!!.groupBars(0f, barWidth, spaceForBar)
        chart!!.invalidate()
    }

    override fun onValueSelected(e: Entry, h: Highlight) {

        val sectionName = e.data as String
        val dataSetIndex = h.dataSetIndex

        // indexOf returns the first match, so with duplicate section names a tap always resolves
        // to the first such section.
        val index = xALabels.indexOf(sectionName)
        val sectionQuestions = activitySections[index]
        var status = 0

        // The first data set lists all questions, the second only the answered ones
        if (dataSetIndex == 0)
            // A non-zero status means the total bar was tapped and every question is listed.
            // Otherwise only questions answered "1" are.
            status = 1

        if (sectionQuestions.size > 0) {
            val answers = ArrayList<String>()

            if (status != 0) {
                for (i in sectionQuestions) {
                    answers.add(i.question!!)
                }
            } else {
                for (i in sectionQuestions) {
                    if (i.answer == "1") {
                        answers.add(i.question!!)
                    }
                }
            }

            // No dialog opens when the filter leaves nothing, for example when a tapped answered
            // bar has zero height.
            if (answers.size > 0) {
                val heading = sectionNames[index]

                dialogShowYesQuestions(heading, answers)
            }
        }
    }

    override fun onNothingSelected() {

    }

    /**
     * Closes the screen with no exit animation.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    companion object {

        /**
         * The view must already be laid out, because Bitmap.createBitmap throws for a zero width
         * or height. Drawing the background or white first means areas the view leaves transparent
         * come out white in the saved JPEG.
         */
        fun getBitmapFromView(view: View?): Bitmap {
            // Define a bitmap with the same size as the view
            val returnedBitmap = Bitmap.createBitmap(view!!.width, view.height, Bitmap.Config.ARGB_8888)
            // Bind a canvas to it
            val canvas = Canvas(returnedBitmap)
            // Get the view's background
            val bgDrawable = view.background
            if (bgDrawable != null)
            // has background drawable, then draw it on the canvas
                bgDrawable.draw(canvas)
            else
            // does not have background drawable, then draw white background on the canvas
                canvas.drawColor(Color.WHITE)
            // draw the view on the canvas
            view.draw(canvas)
            // return the bitmap
            return returnedBitmap
        }
    }
}
