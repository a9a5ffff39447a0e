/*
 * Shows a line chart of per-category counts passed in through an intent bundle, and can save the
 * chart area as a JPEG. onCreate reads the "data" bundle, then initComponents parses user sections
 * from JSON. setData builds one ChartData per fixed category and per section, sorts them highest
 * first, plots the positive values as one LineDataSet and hands the same list to a ColorAdapter.
 * The shared field max is raised by calMaxAndGetValue while setData runs, so setData has to run
 * before the left axis label count is read from it. Saving runs checkPermission, then
 * setTimeStamp, then saveBitmap, which hides the back and save controls, draws the layout to a
 * bitmap, writes it and shows them again.
 */
package com.torlanor.app.activities

import android.Manifest.permission
import android.content.Context
import android.content.Intent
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanor.app.R
import com.torlanor.app.adapter.ColorAdapter
import com.torlanor.app.pojo.Activities
import com.torlanor.app.pojo.ChartData
import com.torlanor.app.pojo.DocSections
import com.torlanor.app.pojo.YesQuestions
import com.torlanor.app.preference.SPColors
import com.torlanor.app.util.Common
import com.torlanor.app.util.Utility

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

class LineChartActivity : AppCompatActivity(), OnChartValueSelectedListener {
    private var context: Context? = null
    private var bundle: Bundle? = null
    private var spColors: SPColors? = null
    private var alSections: ArrayList<DocSections>? = null
    private var chart: LineChart? = null
    /**
     * Highest second field seen by calMaxAndGetValue across every item; stays 0 when no input
     * string has at least two parts.
     */
    private var max = 0
    private var llLineChart: LinearLayout? = null
    private var rvColor: RecyclerView? = null
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own storage request.
     */
    val REQUEST_STORAGE_PERMISSION = 21
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_chart)
        context = this
        // The "data" bundle carries every input string that initComponents and setData read.
        bundle = intent.getBundleExtra("data")
        initComponents()
        chart = findViewById(R.id.line_chart)
        val description = chart!!.description
        description.isEnabled = false
        chart!!.setScaleEnabled(false)
        // Must come before the axis setup below, because leftAxis.labelCount uses the max that
        // setData accumulates.
        setData()
        val indexLimitLine = LimitLine(10f, "Index 10")
        indexLimitLine.lineWidth = 4f
        indexLimitLine.enableDashedLine(10f, 10f, 0f)
        indexLimitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        indexLimitLine.textSize = 10f
        val xAxis = chart!!.xAxis
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        // The label is picked by the x index modulo the array length, so x 0, 2, 4 share one entry
        // and x 1, 3, 5 share the other.
        xAxis.valueFormatter = object : IAxisValueFormatter {
            private val mDays = arrayOf("", "")
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return mDays[value.toInt() % mDays.size]
            }
        }
        xAxis.setDrawGridLines(false)

        val lowerLimitLine = LimitLine(-30f, "Lower Limit")
        lowerLimitLine.lineWidth = 4f
        lowerLimitLine.enableDashedLine(10f, 10f, 0f)
        lowerLimitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        lowerLimitLine.textSize = 10f
        val leftAxis = chart!!.axisLeft
        leftAxis.removeAllLimitLines() // reset all limit lines
        leftAxis.addLimitLine(lowerLimitLine)
        // One label per unit of the highest total, e.g. a largest total of 12 asks the axis for 12
        // labels.
        leftAxis.labelCount = max
        // setData plots only positive values, so the axis floor is fixed at 0.
        leftAxis.axisMinimum = 0f
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setDrawZeroLine(true)
        leftAxis.setDrawLabels(true)
        leftAxis.setDrawGridLines(true)
        chart!!.axisRight.isEnabled = false

        // Reveals the line left to right over 1400 ms.
        chart!!.animateX(1400)
        val l = chart!!.legend
        // modify the legend ...
        l.form = Legend.LegendForm.LINE
        // The chart legend is off; the category names and colors are instead passed to the
        // ColorAdapter list in setData.
        l.isEnabled = false
    }

    private fun initComponents() {
        spColors = SPColors(context!!)
        rvColor = findViewById(R.id.rv_line_chart_color)
        llLineChart = findViewById(R.id.ll_line_chart)
        // Sections come as a JSON list under "user_section"; Gson returns null for a null string,
        // and setData checks alSections for null before using it.
        alSections = Gson().fromJson(
            bundle!!.getString("user_section"),
            object : TypeToken<List<DocSections?>?>() {}.type
        )
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
        // Saving starts with the storage permission check, not with the capture itself.
        findViewById<View>(R.id.txt_save).setOnClickListener { checkPermission() }
    }

    private fun checkPermission() {

        // With WRITE_EXTERNAL_STORAGE already granted, the capture runs at once; otherwise the
        // system dialog is shown and the result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                this,
                permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermission()
        } else {

            setTimeStamp()
        }
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_STORAGE_PERMISSION
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored here.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // grantResults can be empty when the request is interrupted, so the size is checked
            // before index 0 is read.
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTimeStamp()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                // A permanent denial is not asked again, so the request does not loop.
                requestPermission()
            }
        }
    }

    private fun setTimeStamp() {
        val now = Date()
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)
        // The label shows the Date's default toString text for the current moment.
        val date = now.toString()
        val textView = findViewById<TextView>(R.id.tv_line_chart_date)
        textView.text = date
        // Both controls are hidden before the capture and made visible again at the end of
        // saveBitmap.
        findViewById<View>(R.id.img_back).visibility = View.GONE
        findViewById<View>(R.id.txt_save).visibility = View.GONE
        // Posting the capture, even with a 1 ms delay, lets the date text and hidden controls be
        // laid out and drawn before saveBitmap reads the view.
        Handler().postDelayed({ saveBitmap() }, 1)
    }

    private fun saveBitmap() {
        // Folder path is external storage root, then the app name, then "LineChart"; mkdirs
        // creates any missing parents.
        val mPath =
            Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name)+ "/" + "LineChart" + "/"
        val mPathFile = File(mPath)
        if (!mPathFile.exists()) {
            mPathFile.mkdirs()
        }
        val bitmap = getBitmapFromView(llLineChart)
        // 24-hour timestamp for the file name, so each save in a different second gets its own
        // file.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mSavePath = Environment.getExternalStorageDirectory()
            .toString() + "/" + getString(R.string.app_name)+ "/" + "LineChart" + "/" + "LEAN_LINECHART_" + timeStamp + ".jpg"
        Log.e("mPath", mSavePath)
        val filePath = File(mSavePath)
        try {
            // use closes the stream even when compress or flush throws; quality 100 is the highest
            // JPEG setting.
            FileOutputStream(filePath).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
            // The toast sits after the write inside try, so it only appears when no exception was
            // thrown.
            Toast.makeText(
                applicationContext, getText(R.string.save_picture), Toast.LENGTH_SHORT
            )
                .show()
        } catch (e: FileNotFoundException) {
            Log.e("Exception", "" + e)
        } catch (e: IOException) {
            Log.e("Exception", "" + e)
        }
        // Date label and controls are restored whether or not the write succeeded.
        val textView2 = findViewById<TextView>(R.id.tv_line_chart_date)
        textView2.text = ""
        findViewById<View>(R.id.img_back).visibility = View.VISIBLE
        findViewById<View>(R.id.txt_save).visibility = View.VISIBLE
        // Hands the saved path to Common().scanImageFile after the UI is restored.
        Common().scanImageFile(this, mSavePath)
    }

    /**
     * Builds every chart item, sorts them, fills or refreshes the chart data and attaches the
     * color list; returns without touching the chart when no bundle was passed.
     */
    private fun setData() {
        if (bundle == null) {
            return
        }
        // The serialized activity supplies the chart title from its file_name.
        val activity = bundle!!.getSerializable("activity") as Activities?
        val textview = findViewById<TextView>(R.id.tv_line_chart_title)
        textview.text = activity!!.file_name
        findViewById<TextView>(R.id.tv_line_chart_title).isSelected = true
        val lineChartItems = ArrayList<ChartData>()
        var item = ChartData()
        // Each of the six fixed category strings has the form "value`max[`questionsJson]", parsed
        // by calMaxAndGetValue.
        item.value = calMaxAndGetValue(bundle!!.getString("value_added"), item)
        item.name = resources.getString(R.string.value_added_activity)
        item.color = Color.parseColor(spColors!!.valueAdded)
        lineChartItems.add(item)
        item = ChartData()
        item.value = calMaxAndGetValue(bundle!!.getString("operational"), item)
        item.name = resources.getString(R.string.operational_value_added_activity)
        item.color = Color.parseColor(spColors!!.operationalValueAdded)
        lineChartItems.add(item)
        item = ChartData()
        item.value = calMaxAndGetValue(bundle!!.getString("non_value_screen"), item)
        item.name = resources.getString(R.string.non_value_added_activity)
        item.color = Color.parseColor(spColors!!.nonValueAdded)
        lineChartItems.add(item)
        item = ChartData()
        item.value = calMaxAndGetValue(bundle!!.getString("ergonomic"), item)
        item.name = resources.getString(R.string.ergonomic)
        item.color = Color.parseColor(spColors!!.ergonomic)
        lineChartItems.add(item)
        item = ChartData()
        item.value = calMaxAndGetValue(bundle!!.getString("unsafeobervation"), item)
        item.name = resources.getString(R.string.unsafe_observation)
        item.color = Color.parseColor(spColors!!.unsafeObservation)
        lineChartItems.add(item)
        item = ChartData()
        item.value = calMaxAndGetValue(bundle!!.getString("sobservations"), item)
        item.name = resources.getString(R.string.s_observation)
        item.color = Color.parseColor(spColors!!.fivesObservation)
        lineChartItems.add(item)
        // Catches IllegalArgumentException, such as from Color.parseColor on an unreadable color;
        // items added before the failure stay in the list and the remaining sections are skipped.
        try {
            if (alSections != null) {
                for (i in alSections!!.indices) {
                    val sData = alSections!![i].data
                    item = ChartData()
                    // Each section is turned into "yes`total", so it plots its yes count and can
                    // raise max by its total; with no third part, its question list is set
                    // straight from total_question.
                    val string =
                        sData!!.total_yes_answers.toString() + "`" + sData.total_answers.toString()
                    item.question = sData.total_question
                    item.value = calMaxAndGetValue(string, item)
                    item.name = alSections!![i].title
                    var color = spColors!!.getUserColor(alSections!![i].id)!!
                    // Short hex colors are padded with leading F digits to six: "#ab" becomes
                    // "#FFFFab", "#abc" becomes "#FFFabc", "#abcd" becomes "#FFabcd".
                    if (color.length == 3) {
                        color = color.replace("#", "#FFFF")
                    } else if (color.length == 4) {
                        color = color.replace("#", "#FFF")
                    } else if (color.length == 5) {
                        color = color.replace("#", "#FF")
                    }
                    item.color = Color.parseColor(color)
                    lineChartItems.add(item)
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // highest value first
        Collections.sort(lineChartItems
            ) { o1, o2 ->
                if (o1.value < o2.value) {
                    1
                } else if (o1.value > o2.value) {
                    -1
                } else {
                    0
                }
            }
        // Colors are indexed by sorted position, one per item, including items whose value is not
        // plotted.
        val circlecolor = IntArray(lineChartItems.size)
        val values = ArrayList<Entry>()
        for (i in lineChartItems.indices) {
            val cdata = lineChartItems[i]
            // Non-positive values are skipped; after the descending sort they sit at the end, so
            // skipping them only trims the tail and each plotted x still equals its item's index.
            if (cdata.value > 0) values.add(Entry(i.toFloat(), cdata.value.toFloat()))
            circlecolor[i] = cdata.color
        }
        val set1: LineDataSet
        // When the chart already holds a data set, only its values are replaced and its styling is
        // kept; otherwise a new styled set is created.
        if (chart!!.data != null && (chart!!.data as LineData).dataSetCount > 0) {
            set1 = (chart!!.data as LineData).getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            (chart!!.data as LineData).notifyDataChanged()
            chart!!.notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(values, "")
            set1.setDrawValues(false)
            set1.enableDashedLine(10f, 5f, 0f)
            set1.enableDashedHighlightLine(10f, 5f, 0f)
            // The line and circle colors follow the same sorted order as the entries.
            set1.setColors(*circlecolor)
            set1.setCircleColors(*circlecolor)
            set1.lineWidth = 1f
            set1.circleRadius = 3f
            set1.setDrawCircles(false)
            set1.valueTextSize = 9f
            set1.setDrawFilled(false)
            set1.formLineWidth = 1f
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
            set1.formSize = 15f
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                val drawable = ContextCompat.getDrawable(this, R.drawable.select_checkbox)
                set1.fillDrawable = drawable
            } else {
                set1.fillColor = Color.BLACK
            }
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            chart!!.data = data
        }
        // The adapter gets the full sorted list, including zero-valued items that have no point on
        // the chart.
        rvColor!!.adapter =
            ColorAdapter(context!!, lineChartItems, object : ColorAdapter.Callback {
                override fun showActivityDetails(type: String, item: YesQuestions) {
                    // Opens ChartItemActivity with the category type and the tapped YesQuestions,
                    // with the transition animation turned off.
                    val intent = Intent(this@LineChartActivity, ChartItemActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("activity", item)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                }
            })
        rvColor!!.layoutManager = LinearLayoutManager(context)
    }

    override fun onBackPressed() {
        // Closes without a transition animation, matching how ChartItemActivity is opened.
        finish()
        overridePendingTransition(0, 0)
    }

    // values are "value`max[`questionsJson]"; tracks the highest max seen
    private fun calMaxAndGetValue(values: String?, item: ChartData): Int {
        // Worked cases: "4`10" raises max to 10 if it was lower and returns 4; "4`10`[...]" also
        // sets the item's question list; a string with no backtick returns 0 and leaves max alone.
        val arr = values!!.split("`")
        return if (arr.size >= 2) {
            val maxVal = Utility.convertToInt(arr[1])
            if (maxVal > max) {
                max = maxVal
            }
            if (arr.size >= 3) {
                val alquestions = Gson().fromJson<Any>(
                    arr[2],
                    object : TypeToken<ArrayList<YesQuestions>>() {}.type
                ) as ArrayList<YesQuestions>
                item.question = alquestions
            }
            Utility.convertToInt(arr[0])
        } else {
            0
        }
    }

    override fun onValueSelected(e: Entry, h: Highlight) {}
    override fun onNothingSelected() {}

    companion object {
        /**
         * Renders the view at its current size into an ARGB_8888 bitmap, painting the view's
         * background or plain white first so the JPEG has no transparent areas; the view must
         * already be laid out with non-zero size, since createBitmap rejects a zero width or
         * height.
         */
        fun getBitmapFromView(view: View?): Bitmap {
            view!!
            val returnedBitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return returnedBitmap
        }
    }
}
