/*
 * Draws a bar chart of counts from values passed in the launching intent's "data" bundle, and can
 * save the chart area as a JPEG in external storage. onCreate reads the bundle, then
 * initComponents parses the user sections and wires the buttons, then setData builds, sorts and
 * binds the bars and the colour list before the chart axes are styled. Six fixed categories come
 * from backtick-separated strings and one more bar per user section, each coloured from SPColors.
 * Saving runs from the save button through the permission check to setTimeStamp, which stamps the
 * date, hides the buttons and posts saveBitmap. saveBitmap writes the file, then clears the stamp
 * and shows the buttons again.
 */
package com.torlanor.app.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.github.mikephil.charting.charts.BarChart
import com.torlanor.app.R
import com.torlanor.app.adapter.ColorAdapter
import com.torlanor.app.pojo.Activities
import com.torlanor.app.pojo.Answer
import com.torlanor.app.pojo.ChartData
import com.torlanor.app.pojo.DocSections
import com.torlanor.app.pojo.YesQuestions
import com.torlanor.app.preference.SPColors
import com.torlanor.app.util.Common
import com.torlanor.app.util.Utility

import java.util.Collections

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class BarChartActivity : AppCompatActivity(), com.github.mikephil.charting.listener.OnChartValueSelectedListener {
    /**
     * Request code sent by requestPermission and matched in onRequestPermissionsResult to tell the
     * storage request apart.
     */
    private val REQUEST_STORAGE_PERMISSION = 21
    private var context: Context? = null
    private var spColors: SPColors? = null
    private var bundle: Bundle? = null
    private var chart: BarChart? = null
    /**
     * Bars in drawing order: after setData sorts them, index i is both the bar's x position and
     * its row in the colour list.
     */
    private var alBarchardData: ArrayList<ChartData>? = null
    /**
     * User sections parsed from the bundle's "user_section" JSON in initComponents; each non-null
     * entry becomes one extra bar in setData.
     */
    private var alSections: ArrayList<DocSections>? = null
    private var rvColor: RecyclerView? = null
    /**
     * Layout that saveBitmap captures into the JPEG.
     */
    private var llBarChart: LinearLayout? = null
    /**
     * Largest second field that calMaxAndGetValue has seen so far; it starts at 0, so negative
     * values never replace it.
     */
    private var max = 0
    private val mOnValueSelectedRectF = RectF()

    /**
     * Order matters: context and bundle must be set before initComponents, which reads both, and
     * chart must be found before setData, which puts the data set on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bar_chart)
        context = this
        bundle = intent.getBundleExtra("data")
        initComponents()
        chart = findViewById<View>(R.id.chart) as BarChart?
        setData()
        chart!!.setDrawBarShadow(false)
        chart!!.setFitBars(true)
        chart!!.setTouchEnabled(false)
        val description = chart!!.description
        description.setEnabled(false)
        chart!!.setPinchZoom(false)
        chart!!.setDrawGridBackground(false)
        chart!!.setDrawValueAboveBar(true)
        val xAxis = chart!!.xAxis
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setTextColor(Color.TRANSPARENT)
        xAxis.setLabelCount(20)
        xAxis.setGranularity(1f)
        val leftAxis = chart!!.axisLeft
        // Because setData sorts bars from largest to smallest, element 0 holds the biggest count;
        // with counts 5, 3 and 0 the left axis runs from 0 to 6 with 6 labels, leaving one step of
        // room above the tallest bar.
        leftAxis.setLabelCount(alBarchardData!![0].value + 1, false)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.setSpaceTop(15f)
        leftAxis.setAxisMinimum(0f)
        leftAxis.setAxisMaximum((alBarchardData!![0].value + 1).toFloat())
        leftAxis.setDrawAxisLine(false)
        // The right axis keeps a fixed 0 to 20 range but is drawn with transparent text and no
        // axis line, so only the left axis shows numbers.
        val rightAxis = chart!!.axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.setLabelCount(10, false)
        rightAxis.setTextColor(Color.TRANSPARENT)
        rightAxis.setDrawAxisLine(false)
        rightAxis.setSpaceTop(15f)
        rightAxis.setAxisMinimum(0f)
        rightAxis.setAxisMaximum(20f)
        val l = chart!!.legend
        l.setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.BOTTOM)
        l.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.LEFT)
        l.setOrientation(com.github.mikephil.charting.components.Legend.LegendOrientation.VERTICAL)
        l.setDrawInside(false)
        l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.SQUARE)
        l.setFormSize(9f)
        l.setTextSize(11f)
        l.setXEntrySpace(0f)
        // An empty custom entry list leaves the legend with no entries; bar names appear only in
        // the RecyclerView list filled in setData.
        l.setCustom(ArrayList())
        chart!!.animateY(1400)
    }

    /**
     * Splits strVal on backticks: field 0 is returned as the bar value, field 1 only updates max,
     * and an optional field 2 is JSON for a YesQuestions list stored on chartData. For "4`9" it
     * returns 4 and raises max to 9 if max was lower; with fewer than two fields it returns 0 and
     * leaves chartData.question unchanged. strVal must not be null.
     */
    private fun calMaxAndGetValue(strVal: String?, chartData: ChartData): Int {
        val aStrVal = strVal!!.split("`").toTypedArray()
        if (aStrVal.size >= 2) {
            val value = Utility.convertToInt(aStrVal[1])
            if (value > max) {
                max = value
            }
            if (aStrVal.size >= 3) {
                val questionType = object : TypeToken<ArrayList<YesQuestions>>() {
                }.type
                val questions = Gson().fromJson<Any>(aStrVal[2], questionType)
                chartData.question = questions as ArrayList<YesQuestions>
            }
            return Utility.convertToInt(aStrVal[0])
        }
        return 0
    }

    private fun checkPermission() {
        // Any result other than PackageManager.PERMISSION_GRANTED leads to a permission
        // request before saving.
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
            requestPermission()
        } else {
            setTimeStamp()
        }
    }

    /**
     * The answer arrives asynchronously in onRequestPermissionsResult, which starts the save if
     * access was granted.
     */
    private fun requestPermission() {
        androidx.core.app.ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_STORAGE_PERMISSION
        )
    }

    /**
     * Gets the selected entry's on-screen position against the left axis and logs it along with
     * the visible x range; nothing on screen changes.
     */
    @SuppressLint("NewApi")
    override fun onValueSelected(e: Entry, h: com.github.mikephil.charting.highlight.Highlight) {
        val bounds: com.github.mikephil.charting.utils.MPPointF = chart!!.getPosition(e, YAxis.AxisDependency.LEFT)
        Log.i("bounds", mOnValueSelectedRectF.toString())
        Log.i("position", bounds.toString())
        val xIndex = chart!!.lowestVisibleX
        Log.i("x-index",
            "low: " + xIndex + ", high: " + chart!!.highestVisibleX
        )
        // Returns the pooled MPPointF to the library's pool, so bounds must not be used after this
        // line.
        com.github.mikephil.charting.utils.MPPointF.recycleInstance(bounds)
    }

    override fun onNothingSelected() {}

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTimeStamp()
            } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A denial asks again until granted, the user leaves or asks not to be asked again;
                // a permanent denial is not asked again, so the request does not loop.
                requestPermission()
            }
        }
    }

    /**
     * Needs context and bundle already set by onCreate. The back button goes through
     * onBackPressed, and the save button starts the permission and capture chain.
     */
    private fun initComponents() {
        spColors = SPColors(context!!)
        rvColor = findViewById<View>(R.id.rv_bar_chart_color) as RecyclerView?
        llBarChart = findViewById<View>(R.id.ll_bar_chart) as LinearLayout?
        val gson = Gson()
        val strTodos = bundle!!.getString("user_section")
        val type = object : TypeToken<List<DocSections>>() {
        }.type
        alSections = gson.fromJson(strTodos, type)
        findViewById<View>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<View>(R.id.txt_save).setOnClickListener {
            checkPermission()
        }
    }

    /**
     * Builds alBarchardData in a fixed order (the six bundle categories, then one bar per user
     * section), sorts it, converts it into chart entries and binds the same list to the colour
     * RecyclerView. The "activity" extra must be present, since its file name is shown.
     */
    private fun setData() {
        if (bundle == null) return
        val activities =
            bundle!!.getSerializable("activity") as Activities?
        (findViewById<View>(R.id.txt_file_name) as TextView).text = activities!!.file_name
        findViewById<View>(R.id.txt_file_name).isSelected = true
        alBarchardData = ArrayList()
        // Each fixed category reads a backtick string under its own bundle key, and its colour
        // comes from the matching SPColors setting.
        val chartDataFirst = ChartData()
        chartDataFirst.value = calMaxAndGetValue(
            bundle!!.getString("value_added"),
            chartDataFirst
        )
        chartDataFirst.name = resources.getString(R.string.value_added_activity)
        chartDataFirst.color = Color.parseColor(spColors!!.valueAdded)
        alBarchardData!!.add(chartDataFirst)
        val chartDataSecond = ChartData()
        chartDataSecond.value = calMaxAndGetValue(
            bundle!!.getString("operational"),
            chartDataSecond
        )
        chartDataSecond.name =
            resources.getString(R.string.operational_value_added_activity)
        chartDataSecond.color = Color.parseColor(spColors!!.operationalValueAdded)
        alBarchardData!!.add(chartDataSecond)
        val chartDataThird = ChartData()
        chartDataThird.value = calMaxAndGetValue(
            bundle!!.getString("non_value_screen"),
            chartDataThird
        )
        chartDataThird.name =
            resources.getString(R.string.non_value_added_activity)
        chartDataThird.color = Color.parseColor(spColors!!.nonValueAdded)
        alBarchardData!!.add(chartDataThird)
        val chartDataFourth = ChartData()
        chartDataFourth.value = calMaxAndGetValue(
            bundle!!.getString("ergonomic"),
            chartDataFourth
        )
        chartDataFourth.name = resources.getString(R.string.ergonomic)
        chartDataFourth.color = Color.parseColor(spColors!!.ergonomic)
        alBarchardData!!.add(chartDataFourth)
        val chartDataFive = ChartData()
        chartDataFive.value = calMaxAndGetValue(
            bundle!!.getString("unsafeobervation"),
            chartDataFive
        )
        chartDataFive.name = resources.getString(R.string.unsafe_observation)
        chartDataFive.color = Color.parseColor(spColors!!.unsafeObservation)
        alBarchardData!!.add(chartDataFive)
        val chartDataSix = ChartData()
        chartDataSix.value = calMaxAndGetValue(
            bundle!!.getString("sobservations"),
            chartDataSix
        )
        chartDataSix.name = resources.getString(R.string.s_observation)
        chartDataSix.color = Color.parseColor(spColors!!.fivesObservation)
        alBarchardData!!.add(chartDataSix)
        // Color.parseColor throws IllegalArgumentException for a code it cannot read; the catch
        // then ends the loop, so sections added before the bad one keep their bars and the rest
        // are dropped.
        try {
            if (alSections != null) {
                for (i in alSections!!.indices) {
                    val chartData = ChartData()
                    val sectionsData: Answer = alSections!![i].data!!
                    // Builds a "yes`total" string so calMaxAndGetValue returns the yes count as
                    // the bar height while the total answers only feed max; the question list is
                    // then taken straight from the section.
                    val valueStr = sectionsData.total_yes_answers.toString() + "`" + sectionsData.total_answers
                    val value = calMaxAndGetValue(valueStr, chartData)
                    chartData.question = sectionsData.total_question
                    chartData.value = value
                    chartData.name = alSections!![i].title
                    var strCol = spColors!!.getUserColor(alSections!![i].id)
                    // Pad short colour codes out to six hex digits
                    strCol = if (strCol!!.length == 3) {
                        // A code of length 3, such as "#AB", becomes "#FFFFAB"; "#ABC" becomes
                        // "#FFFABC" and "#ABCD" becomes "#FFABCD". Any other length is passed to
                        // parseColor as it is.
                        strCol.replace("#", "#FFFF")
                    } else if (strCol.length == 4) {
                        strCol.replace("#", "#FFF")
                    } else if (strCol.length == 5) {
                        strCol.replace("#", "#FF")
                    } else {
                        strCol
                    }
                    chartData.color = Color.parseColor(strCol)
                    alBarchardData!!.add(chartData)
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // Sorts largest value first; equal values return 0, and Collections.sort is stable, so
        // ties keep the order they were added in.
        Collections.sort(
            alBarchardData!!,
            object : Comparator<ChartData> {
                override fun compare(x: ChartData, y: ChartData): Int {
                    return if (x.value < y.value) 1 else if (x.value > y.value) -1 else 0
                }
            })
        val count = alBarchardData!!.size
        val colors = IntArray(count)
        val yVals = ArrayList<BarEntry>()
        // The x position is the sorted index, and colors[i] lines up with entry i, so each bar
        // keeps its own colour.
        for (i in 0 until alBarchardData!!.size) {
            val chartData = alBarchardData!![i]
            val value = chartData.value.toFloat()
            val barEntry = BarEntry(i.toFloat(), value)
            yVals.add(barEntry)
            colors[i] = chartData.color
        }
        chart!!.let {
            // If the chart already has a data set, only the values are swapped and the chart is
            // refreshed, and the colours are left as they were. On a fresh chart, as in onCreate,
            // a new set is built with one colour per bar.
            if (it.data != null && it.data.getDataSetCount() > 0) {
                val set1 = it.data.getDataSetByIndex(0) as BarDataSet
                set1.setValues(yVals)
                it.data.notifyDataChanged()
                it.notifyDataSetChanged()
            } else {
                val set1 = BarDataSet(yVals, "")
                set1.setDrawIcons(false)
                set1.setColors(*colors)
                set1.setValueTextColor(Color.BLACK)
                val dataSets = ArrayList<BarDataSet>()
                dataSets.add(set1)
                val data = com.github.mikephil.charting.data.BarData(dataSets)
                data.setValueTextSize(10f)
                data.setBarWidth(0.5f)
                chart!!.setData(data)
            }
        }
        // The adapter gets the same sorted list as the chart, so its rows follow the bar order.
        // Its callback opens ChartItemActivity with the type and the chosen YesQuestions, with no
        // transition animation.
        rvColor!!.adapter = ColorAdapter(context!!, alBarchardData!!, object : ColorAdapter.Callback {
            override fun showActivityDetails(type: String, objActivities: YesQuestions) {
                val intent = Intent(this@BarChartActivity, ChartItemActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("activity", objActivities)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        })
        rvColor!!.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Shows the current Date's toString text in the date view and hides the back and save buttons
     * so the capture has the stamp and no buttons. saveBitmap restores both once the file is
     * written.
     */
    private fun setTimeStamp() {
        val now = Date()
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)
        (findViewById<View>(R.id.tv_bar_chart_date) as TextView).text =
            "$now"
        findViewById<View>(R.id.img_back).visibility = View.GONE
        findViewById<View>(R.id.txt_save).visibility = View.GONE
        // Let the timestamp and hidden buttons lay out before capturing the view
        Handler().postDelayed({
            saveBitmap()
        }, 1)
    }

    companion object {
        /**
         * The bitmap takes the view's current width and height, so the view must already be laid
         * out with a nonzero size or createBitmap throws.
         */
        fun getBitmapFromView(v: View?): Bitmap {
            val bitmap = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val background: Drawable? = v.background
            if (background != null) {
                background.draw(canvas)
            } else {
                // Gives the capture an opaque white backdrop when the view has no background of
                // its own.
                canvas.drawColor(Color.WHITE)
            }
            v.draw(canvas)
            return bitmap
        }
    }

    private fun saveBitmap() {

        // Files go under the external storage root, in a folder named after the app string with a
        // BarChart subfolder; mkdirs creates any missing parent folders.
        val mPathDir = Environment.getExternalStorageDirectory().toString() + "/" +
                getString(
                    R.string.app_name
                ) + "/BarChart/"
        if (!File(mPathDir).exists()) {
            File(mPathDir).mkdirs()
        }
        val fos: FileOutputStream
        val bmp = getBitmapFromView(llBarChart)
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyyMMdd_HHmmss")
        // The name has one-second resolution, so two saves in the same second share a name and the
        // second one overwrites the first.
        val currentFileName = "LEAN_BARCHART_" + sdf.format(Date()) + ".jpg"
        val mPath =
            Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/BarChart/" + currentFileName
        Log.e("mPath", mPath)
        val file = File(mPath)
        try {
            // use closes the stream even if compress throws. The success toast shows only when no
            // exception was thrown; FileNotFoundException is caught before the wider IOException
            // and both are only logged.
            fos = FileOutputStream(file)
            fos.use {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            Toast.makeText(applicationContext, getText(R.string.save_picture), Toast.LENGTH_SHORT)
                .show()
        } catch (e: FileNotFoundException) {
            Log.e("Exception", "$e")
        } catch (e: IOException) {
            Log.e("Exception", "$e")
        }
        (findViewById<View>(R.id.tv_bar_chart_date) as TextView).text = ""
        // Runs whether or not the write succeeded, so the screen always returns to its normal
        // state after a save attempt.
        findViewById<View>(R.id.img_back).visibility = View.VISIBLE
        findViewById<View>(R.id.txt_save).visibility = View.VISIBLE
        // Handed the path even when writing failed.
        Common().scanImageFile(this, mPath)

    }

    /**
     * Closes the screen with no exit animation, matching the zero transitions used when
     * ChartItemActivity is opened.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }
}
