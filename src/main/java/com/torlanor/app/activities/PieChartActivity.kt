/*
 * Builds a pie chart from counts passed in the intent's "data" bundle, with six fixed activity
 * categories plus one slice per user section, and lists every category with its color in a
 * RecyclerView legend. onCreate stores context and bundle before initComponents binds views and
 * parses the sections, and setData then builds a sorted ChartData list that feeds both the chart
 * and ColorAdapter. Saving runs checkPermission, then setTimeStamp, which may wait for
 * onRequestPermissionsResult. setTimeStamp shows a date and hides the buttons, then posts
 * saveBitmap, which writes the chart area as a JPEG and restores the buttons.
 */
package com.torlanor.app.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.github.mikephil.charting.charts.PieChart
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
import java.util.ArrayList
import java.util.Date

/**
 * Implements the chart selection listener, but touch is disabled in onCreate.
 */
class PieChartActivity : AppCompatActivity(),
    com.github.mikephil.charting.listener.OnChartValueSelectedListener {

    private var mChart: PieChart? = null
    private var alSections: ArrayList<DocSections>? = null
    private var context: Context? = null
    private var bundle: Bundle? = null
    private var llPieChart: LinearLayout? = null
    private var rvColor: RecyclerView? = null
    private var spColors: SPColors? = null
    private var timeStamp: TextView? = null
    /**
     * Request code matched in onRequestPermissionsResult to continue the save after the user
     * answers the permission dialog.
     */
    val REQUEST_STORAGE_PERMISSION = 21

    /**
     * With the permission already granted the save starts at once; otherwise it resumes from
     * onRequestPermissionsResult.
     */
    private fun checkPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission()
        } else {
            setTimeStamp()
        }
    }

    // Parses "count`total[`questionsJson]" and returns the count; the questions, if present, go into data
    private fun getValue(s: String?, data: ChartData): Int {
        // For example "5`10" splits into two parts and returns the converted "5". A string with no
        // backtick gives one part and returns 0.
        val strings = s!!.split("`").toTypedArray()
        if (strings.size >= 2) {
            if (strings.size >= 3) {
                // The third part is read as a JSON array of YesQuestions; with only two parts
                // data.question is left untouched.
                data.question = Gson().fromJson<ArrayList<YesQuestions>>(strings[2], object : TypeToken<ArrayList<YesQuestions>>() {}.type)
            }
            return Utility.convertToInt(strings[0])
        }
        return 0
    }

    /**
     * Dereferences context and bundle, so onCreate must assign both before calling this.
     */
    private fun initComponents() {
        spColors = SPColors(context!!)
        llPieChart = findViewById(R.id.rl_pie_chart)
        rvColor = findViewById(R.id.rv_pie_chart_color)
        timeStamp = findViewById(R.id.tv_pie_chart_date)
        // Gson returns null for a null string, so when "user_section" is absent alSections stays
        // null and setData adds no section slices.
        alSections = Gson().fromJson(bundle!!.getString("user_section"), object : TypeToken<List<DocSections>>() {}.type)
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.txt_save).setOnClickListener { checkPermission() }
    }

    private fun requestPermission() {
        androidx.core.app.ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_STORAGE_PERMISSION
        )
    }

    /**
     * Captures llPieChart and writes it as a quality-100 JPEG under the app-named folder in
     * external storage. The file name comes from the current time in yyyyMMdd_HHmmss form, so
     * saves in the same second reuse one name.
     */
    private fun saveBitmap() {
        val mPath =
            Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/PieChart/"
        // mkdirs also creates the app-named parent folder when it is missing.
        if (!File(mPath).exists()) {
            File(mPath).mkdirs()
        }
        // Runs after setTimeStamp, so the image includes the date text but not the back and save
        // controls.
        val bitmap = getBitmapFromView(llPieChart)
        val mImageName = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imagePath =
            Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/PieChart/LEAN_PIECHART_" + mImageName + ".jpg"
        Log.e("mPath", imagePath)
        val imageFile = File(imagePath)
        try {
            // use closes the stream even if compress throws. Errors are only logged, and the UI
            // reset below runs either way.
            FileOutputStream(imageFile).use { fout ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                fout.flush()
            }
            Toast.makeText(applicationContext, getText(R.string.save_picture), Toast.LENGTH_SHORT).show()
        } catch (e: FileNotFoundException) {
            Log.e("Exception", "" + e)
        } catch (e: IOException) {
            Log.e("Exception", "" + e)
        }
        // Undoes what setTimeStamp changed for the capture.
        timeStamp!!.text = ""
        findViewById<View>(R.id.img_back).visibility = View.VISIBLE
        findViewById<View>(R.id.txt_save).visibility = View.VISIBLE
        Common().scanImageFile(this, imagePath)
    }

    override fun onBackPressed() {
        // Finishes without a transition animation; the same zero animation is used when opening
        // ChartItemActivity.
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pie_chart)
        context = this
        bundle = intent.getBundleExtra("data")
        initComponents()
        mChart = findViewById(R.id.pie_chart)
        mChart!!.setDescription(null)
        // Slices show each value's share of the total, so values 3 and 1 are labelled 75 and 25 by
        // the PercentFormatter set in setData.
        mChart!!.setUsePercentValues(true)
        mChart!!.setDrawHoleEnabled(false)
        mChart!!.setTouchEnabled(false)
        setData()
        mChart!!.animateY(1400, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad)
        val l = mChart!!.getLegend()
        // An empty custom legend hides the chart's own legend; rvColor serves as the legend
        // instead.
        l.setCustom(ArrayList())
    }

    override fun onNothingSelected() {
        Log.i("PieChart", "nothing selected")
    }

    private fun setData() {
        // Without a bundle the chart is left with no data.
        if (bundle == null)
            return

        val pojo = bundle!!.getSerializable("activity") as Activities
        findViewById<TextView>(R.id.txt_file_name).text = pojo.file_name
        findViewById<TextView>(R.id.txt_file_name).isSelected = true

        val list = ArrayList<ChartData>()
        val chartVA = ChartData()
        chartVA.value = getValue(bundle!!.getString("value_added"), chartVA)
        chartVA.name = resources.getString(R.string.value_added_activity)
        chartVA.color = Color.parseColor(spColors!!.valueAdded)
        list.add(chartVA)

        val chartOVA = ChartData()
        chartOVA.value = getValue(bundle!!.getString("operational"), chartOVA)
        chartOVA.name = resources.getString(R.string.operational_value_added_activity)
        chartOVA.color = Color.parseColor(spColors!!.operationalValueAdded)
        list.add(chartOVA)

        val chartNVA = ChartData()
        chartNVA.value = getValue(bundle!!.getString("non_value_screen"), chartNVA)
        chartNVA.name = resources.getString(R.string.non_value_added_activity)
        chartNVA.color = Color.parseColor(spColors!!.nonValueAdded)
        list.add(chartNVA)

        val chartErgonomic = ChartData()
        chartErgonomic.value = getValue(bundle!!.getString("ergonomic"), chartErgonomic)
        chartErgonomic.name = resources.getString(R.string.ergonomic)
        chartErgonomic.color = Color.parseColor(spColors!!.ergonomic)
        list.add(chartErgonomic)

        val chartUnsafe = ChartData()
        chartUnsafe.value = getValue(bundle!!.getString("unsafeobervation"), chartUnsafe)
        chartUnsafe.name = resources.getString(R.string.unsafe_observation)
        chartUnsafe.color = Color.parseColor(spColors!!.unsafeObservation)
        list.add(chartUnsafe)

        val chartSobservation = ChartData()
        chartSobservation.value = getValue(bundle!!.getString("sobservations"), chartSobservation)
        chartSobservation.name = resources.getString(R.string.s_observation)
        chartSobservation.color = Color.parseColor(spColors!!.fivesObservation)
        list.add(chartSobservation)

        // Color.parseColor throws IllegalArgumentException for an unparseable color. The catch
        // ends the loop there, keeping the sections already added.
        try {
            if (alSections != null) {
                for (i in 0 until alSections!!.size) {
                    val chartData = ChartData()
                    val yesAns = alSections!![i].data!!.total_yes_answers
                    val total = alSections!![i].data!!.total_answers
                    val questions = alSections!![i].data!!.total_question
                    val value: Int =
                        getValue(yesAns.toString() + "`" + total, chartData)
                    chartData.question = questions
                    chartData.value = value
                    chartData.name = alSections!![i].title

                    // Short stored colors are padded to #RRGGBB. "#AB" becomes "#FFFFAB", "#ABC"
                    // becomes "#FFFABC", and "#ABCD" becomes "#FFABCD".
                    var oddColor = spColors!!.getUserColor(alSections!![i].id)

                    if(oddColor!!.length == 3)
                        oddColor = oddColor.replace("#","#FFFF")
                    else if(oddColor.length == 4)
                        oddColor = oddColor.replace("#","#FFF")
                    else if(oddColor.length == 5)
                        oddColor = oddColor.replace("#","#FF")

                    chartData.color = Color.parseColor(oddColor)
                    list.add(chartData)
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // Largest values first
        list.sortWith(Comparator { o1, o2 ->
            if (o1.value > o2.value) -1 else if (o1.value < o2.value) 1 else 0
        })

        val size = list.size

        // Colors are indexed by list position while entries skip zero values. Because the list is
        // sorted largest first, zeros come last, so the first colors line up with the non-zero
        // entries.
        val colors = IntArray(size)

        val entries = ArrayList<PieEntry>()

        for (i in 0 until list.size) {
            val chartData = list[i]
            // Zero values get no slice, which avoids empty slices carrying a 0% label.
            if (chartData.value > 0)
                entries.add(PieEntry(chartData.value.toFloat(), ""))

            colors[i] = chartData.color
        }

        // Entries and the data set have empty labels, so slices show only the percentage.
        val dataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(false)
        dataSet.setSliceSpace(0f)
        dataSet.setIconsOffset(com.github.mikephil.charting.utils.MPPointF(0f, 40f))
        // Slice spacing and selection shift are zero, so the slices touch and a selected slice
        // does not move outward.
        dataSet.setSelectionShift(0f)
        dataSet.setColors(*colors)

        val data = PieData(dataSet)
        data.setValueFormatter(com.github.mikephil.charting.formatter.PercentFormatter())
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.BLACK)
        mChart!!.setData(data)
        mChart!!.highlightValues(null)
        mChart!!.invalidate()

        // The adapter gets the full sorted list, including zero-value categories that have no
        // slice. Its callback opens ChartItemActivity with the type string and the chosen
        // YesQuestions.
        rvColor!!.adapter = ColorAdapter(context!!, list, object : ColorAdapter.Callback {
            override fun showActivityDetails(s: String, pojo: YesQuestions) {
                val intent = Intent(this@PieChartActivity, ChartItemActivity::class.java)
                intent.putExtra("type", s)
                intent.putExtra("activity", pojo)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        })
        rvColor!!.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Prepares the view for capture, showing the current date via Date.toString() and hiding the
     * back and save controls.
     */
    private fun setTimeStamp() {
        val mNow = Date()
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", mNow)

        val textToImage = mNow.toString()
        timeStamp!!.text = textToImage
        findViewById<View>(R.id.img_back).visibility = View.GONE
        findViewById<View>(R.id.txt_save).visibility = View.GONE
        // Posting the save lets the pending layout and redraw from the text and visibility changes
        // run before the view is captured.
        Handler().postDelayed({ saveBitmap() }, 1)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request issued by requestPermission is handled.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // A denial or an empty result asks for the permission again, unless the user asked
            // not to be asked again.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTimeStamp()
            } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                requestPermission()
        }
    }

    override fun onValueSelected(e: Entry, h: Highlight) {

    }

    companion object {
        /**
         * The view must already be laid out, since a zero width or height makes
         * Bitmap.createBitmap throw.
         */
        fun getBitmapFromView(view: View?): Bitmap {
            val bitmap = Bitmap.createBitmap(view!!.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val bgDrawable = view.background
            // The background, or white when there is none, fills the bitmap first. JPEG has no
            // alpha, so transparent areas would otherwise not come out white.
            if (bgDrawable != null)
                bgDrawable.draw(canvas)
            else
                canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return bitmap
        }
    }
}
