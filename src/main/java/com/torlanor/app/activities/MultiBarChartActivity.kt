/*
 * Compares two recorded activities side by side as a grouped bar chart and can save the chart area
 * as a JPEG. onCreate decodes the passed activity list, then initComponents calls getChartValues.
 * That method packs each activity's six fixed answer categories and its user sections into a
 * Bundle, and setData turns exactly two such Bundles into per-file ChartData lists, shared x
 * labels and bars. The axes are set up after setData because the left axis range comes from the
 * per-file maxima it records. Tapping a bar lists that category's yes-answered questions, and
 * saving goes through a storage permission check, a date stamp and a capture of the layout.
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
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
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
import com.torlanor.app.R
import com.torlanor.app.adapter.StringAdapter
import com.torlanor.app.pojo.Activities
import com.torlanor.app.pojo.Answer
import com.torlanor.app.pojo.ChartData
import com.torlanor.app.pojo.DocSections
import com.torlanor.app.pojo.YesQuestions
import com.torlanor.app.util.Common
import com.torlanor.app.util.Utility
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class MultiBarChartActivity : AppCompatActivity(), OnChartValueSelectedListener {

    private lateinit var chart: BarChart
    private lateinit var context: Context
    /**
     * Bar values for the first and second file; entry i matches xALabels[i]: the six fixed
     * categories first, then one entry per userLabels item.
     */
    var dataSet1: ArrayList<ChartData>? = null
    var dataSet2: ArrayList<ChartData>? = null
    /**
     * Largest bar value in dataSet1 and dataSet2, filled by setData and read by initComponents to
     * size the left axis; both stay 0 unless exactly two files arrive.
     */
    private var first = 0
    private var second = 0
    /**
     * Largest total-answer count seen so far by calMaxAndGetValue, across every string it parses
     * for both files.
     */
    private var max = 0


    private lateinit var llMultiBarChart: RelativeLayout
    private var selectedFiles = ArrayList<Activities>()
    /**
     * File names in the order getChartData runs, so index 0 and 1 label the first and second bar
     * set in the legend.
     */
    private lateinit var fileNames: ArrayList<String>

    /**
     * Six fixed category names set in initComponents, followed by userLabels appended in setData;
     * bar entries take their label by position here, and onValueSelected maps a label back to a
     * position.
     */
    private var xALabels = ArrayList<String>()

    /**
     * Titles of user sections with a positive yes count in either file, without duplicates, in
     * first-seen order across both files.
     */
    private val userLabels = ArrayList<String>()


    /**
     * Parses a backtick-separated "yes`total`questionsJson" string, where the questions part is
     * optional. It raises max to the total, fills data.question from the JSON when present and
     * returns the yes count. For example, "3`5`[...]" returns 3 and lifts max to 5 if it was
     * lower; a string with fewer than two parts returns 0 and leaves both max and data untouched.
     */
    private fun calMaxAndGetValue(value: String, data: ChartData): Int {
        val ar = value.split("`")
        if (ar.size >= 2) {
            val total = Utility.convertToInt(ar[1])
            if (total > max) {
                max = total
            }

            if (ar.size >= 3) {
                val type1 = object : TypeToken<ArrayList<YesQuestions>>() {}.type
                data.question = Gson().fromJson<Any>(ar[2], type1) as ArrayList<YesQuestions>
            }

            return Utility.convertToInt(ar[0])
        }
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_bar_chart)

        // Needs extras carrying a "data" string that holds a JSON list of Activities; the !!
        // throws when the intent has no extras.
        val bundle: Bundle = intent.extras!!
        val type = object : TypeToken<List<Activities>>() {}.type

        selectedFiles = Gson().fromJson(bundle.getString("data"), type)
        // Must be set before initComponents, because the question dialog is built on this context.
        context = this
        initComponents()
    }

    companion object {
        /**
         * Draws the view at its current laid-out size onto a new bitmap, painting its background
         * first or white when it has none, so the capture has an opaque backdrop. A view that has
         * not been laid out has zero size, and createBitmap rejects that.
         */
        fun getBitmapFromView(view: View?): Bitmap {
            val returnedBitmap =
                Bitmap.createBitmap(view!!.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            when {
                bgDrawable != null -> bgDrawable.draw(canvas)
                else -> canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return returnedBitmap
        }
    }

    /**
     * Saving only continues straight away when storage write permission is already granted;
     * otherwise it resumes from onRequestPermissionsResult.
     */
    private fun checkPermission() {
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

    /**
     * Lists the question texts in a dialog that ignores back and outside taps and closes only
     * through its close icon. Tapping a row opens ChartItemActivity with the section title and the
     * tapped YesQuestions object, leaving the dialog open underneath.
     */
    @SuppressLint("InflateParams")
    private fun dialogShowYesQuestions(title: String?, yesQuestions: ArrayList<YesQuestions>) {

        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.yes_question_layout, null)
        builder.setView(dialogView)
        builder.setCancelable(false)

        val txtTitle = dialogView.findViewById(R.id.title) as TextView
        txtTitle.text = title
        txtTitle.isSelected = true

        val array = ArrayList<String>()
        for (i in yesQuestions) {
            // A question with null text throws here.
            array.add(i.question!!)
        }

        val listView = dialogView.findViewById(R.id.listView) as ListView
        val adapter = StringAdapter(context, array)
        listView.adapter = adapter

        val dialog = builder.create()
        val window = dialog.window
        // Clears the window background so only the inflated layout's own background shows.
        window!!.decorView.setBackgroundResource(android.R.color.transparent)
        dialog.show()


        dialogView.findViewById<View>(R.id.img_close).setOnClickListener {
            dialog.dismiss()
        }

        // The row position i indexes yesQuestions directly, because array was filled from it in
        // the same order.
        listView.setOnItemClickListener { _, _, i, _ ->
            val intent = Intent(this, ChartItemActivity::class.java)
            intent.putExtra("type", title)
            intent.putExtra("activity", yesQuestions[i])
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

    }

    /**
     * Builds one file's six fixed-category entries in the same order as the first six xALabels and
     * appends the file's name to fileNames. A null Bundle gives an empty list. Each of the six
     * category strings must be present, since the !! calls throw otherwise.
     */
    private fun getChartData(response: Bundle?): java.util.ArrayList<ChartData> {
        val dataSet = java.util.ArrayList<ChartData>()

        if (response == null) {
            return dataSet
        }

        val activity = response.getSerializable("activity") as Activities?
        if (activity != null) {
            fileNames.add(activity.file_name)
        }

        // The order of these six blocks decides which x label each value sits under, so it has to
        // stay in step with xALabels.
        val vaData = ChartData()
        val vaDataString = response.getString("value_added")
        vaData.value = calMaxAndGetValue(vaDataString!!, vaData)
        vaData.name = this.resources.getString(R.string.value_added_activity)
        dataSet.add(vaData)

        val nvaData = ChartData()
        val nvaDataString = response.getString("non_value_screen")
        nvaData.value = calMaxAndGetValue(nvaDataString!!, nvaData)
        nvaData.name = this.resources.getString(R.string.non_value_added_activity)
        dataSet.add(nvaData)

        val oData = ChartData()
        val oDataString = response.getString("operational")
        oData.value = calMaxAndGetValue(oDataString!!, oData)
        oData.name = this.resources.getString(R.string.operational_value_added_activity)
        dataSet.add(oData)

        val uoData = ChartData()
        val uoDataString = response.getString("unsafeobervation")
        uoData.value = calMaxAndGetValue(uoDataString!!, uoData)
        uoData.name = this.resources.getString(R.string.unsafe_observation)
        dataSet.add(uoData)

        val pdData = ChartData()
        val pdDataString = response.getString("ergonomic")
        pdData.value = calMaxAndGetValue(pdDataString!!, pdData)
        pdData.name = this.resources.getString(R.string.ergonomic)
        dataSet.add(pdData)

        val edData = ChartData()
        val edDataString = response.getString("sobservations")
        edData.value = calMaxAndGetValue(edDataString!!, edData)
        edData.name = this.resources.getString(R.string.s_observation)
        dataSet.add(edData)

        return dataSet
    }

    /**
     * Turns every selected activity into a Bundle of encoded category strings, its user sections
     * as JSON and the activity itself. The Bundles are handed to setData only when at least one
     * file was selected.
     */
    private fun getChartValues() {

        val bundle = java.util.ArrayList<Bundle>()
        if (selectedFiles.size > 0) {
            for (activity in selectedFiles) {
                val response = Bundle()
                response.putString(
                    "value_added",
                    getYesValue(activity.valueAddedActivitiesAnswers)
                )
                response.putString(
                    "non_value_screen",
                    getYesValue(activity.nonValueAddedActivitiesAnswers)
                )
                response.putString(
                    "operational",
                    getYesValue(activity.operationalActivitiesAnswers)
                )
                response.putString(
                    "sobservations",
                    getYesValue(activity.fivesobservationsActivitiesAnswers)
                )
                response.putString(
                    "unsafeobervation",
                    getYesValue(activity.unsafeobervationActivitiesAnswers)
                )
                response.putString(
                    "ergonomic",
                    getYesValue(activity.ergonomicActivitiesAnswers)
                )
                // Sections travel as JSON and are decoded again in setData.
                response.putString("user_section", Gson().toJson(activity.sections))

                response.putSerializable("activity", activity)
                bundle.add(response)
            }
            setData(bundle)
        }
    }

    /**
     * Returns a two-element array: the section titles and their ChartData, kept parallel so
     * setData can find a section's data by the index of its title. Sections with a yes count of 0
     * are left out, so a section answered 0 of 4 gets no bar of its own here.
     */
    private fun getUserSectionData(userSection: ArrayList<DocSections>?): Array<Any> {
        val dataSet = java.util.ArrayList<ChartData>()
        val labels = java.util.ArrayList<String?>()
        if (userSection != null) {
            try {
                val count = userSection.size
                for (i in 0 until count) {
                    val data = ChartData()
                    val answer = userSection[i].data!!
                    // This string has no third part, so calMaxAndGetValue leaves data.question
                    // alone; the questions are copied straight from the answer below.
                    val totalData = answer.total_yes_answers.toString() + "`" + answer.total_answers
                    val value = calMaxAndGetValue(totalData, data)
                    if (value > 0) {

                        data.question = answer.total_question
                        data.value = value
                        data.name = userSection[i].title

                        val title = userSection[i].title
                        labels.add(title)
                        if (!userLabels.contains(title))
                            userLabels.add(title!!)

                        dataSet.add(data)
                    }
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        return arrayOf(labels, dataSet)
    }

    /**
     * Encodes one category as "yes`total`questionsJson", the format calMaxAndGetValue reads. A
     * null answer throws at the !!.
     */
    private fun getYesValue(answer: Answer?): String {
        val v = answer!!.total_yes_answers.toString() + "`" + answer.total_answers
        return v + "`" + Gson().toJson(answer.total_question)
    }

    /**
     * Wires the views and buttons, loads the chart data, then configures the legend and axes.
     */
    private fun initComponents() {

        chart = findViewById(R.id.chart)
        llMultiBarChart = findViewById(R.id.ll_multi_bar_chart)


        fileNames = ArrayList()
        findViewById<View>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<View>(R.id.txt_save).setOnClickListener {
            checkPermission()
        }

        // xALabels is replaced before getChartValues runs; doing this afterwards would drop the
        // user labels that setData appends.
        xALabels = ArrayList()
        xALabels.add("Value Added")
        xALabels.add("Non Value Added")
        xALabels.add("Operational")
        xALabels.add("Unsafe")
        xALabels.add("Ergonomic")
        xALabels.add("Five s")

        // Must come before the axis setup below, which reads first, second and the extended
        // xALabels filled in by this call.
        getChartValues()

        chart.setOnChartValueSelectedListener(this)

        chart.description.isEnabled = false

        chart.setPinchZoom(false)
        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)
        chart.setScaleEnabled(false)

        val l = chart.legend
        l.isEnabled = true
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.setDrawInside(true)
        l.yOffset = 10f
        l.xOffset = 10f
        l.yEntrySpace = 0f
        l.textSize = 8f

        val xAxis = chart.xAxis
        xAxis.setDrawGridLines(true)
        xAxis.setDrawAxisLine(true)
        // The formatter shows xALabels[i] at x position i; labelCount below shows one label per
        // group.
        xAxis.valueFormatter = IndexAxisValueFormatter(xALabels)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.labelRotationAngle = 70f
        xAxis.labelCount = xALabels.size
        xAxis.granularity = 1f

        val leftAxis = chart.axisLeft
        leftAxis.setDrawGridLines(false)
        leftAxis.spaceTop = 35f
        leftAxis.axisMinimum = 0f

        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        // The left axis ends one step above the larger of the two maxima. For example, first = 4
        // and second = 7 gives 8 labels and a maximum of 8. If either maximum is 0, it falls back
        // to a fixed 0 to 10 scale.
        if (first > 0 && second > 0) {
            if (first > second || first == second) {
                leftAxis.setLabelCount(first + 1, false)
                leftAxis.axisMaximum = (first + 1).toFloat()

            } else {
                leftAxis.setLabelCount(second + 1, false)
                leftAxis.setAxisMaximum((second + 1).toFloat())
            }

        } else {
            leftAxis.setLabelCount(10, false)
            leftAxis.axisMaximum = 10f
        }
    }

    override fun onNothingSelected() {}

    /**
     * Finds the tapped bar's ChartData by the label string stored in the entry and by which of the
     * two sets the bar belongs to. If a user section title repeats a fixed label, indexOf returns
     * the first match.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {
        val xValue = e.data as String
        val dataSetIndex = h.dataSetIndex
        val index = xALabels.indexOf(xValue)
        val chartData = if (dataSetIndex == 0) {
            dataSet1!![index]
        } else {
            dataSet2!![index]
        }

        // Categories without recorded yes questions open nothing.
        if (chartData.question.size > 0) {
            dialogShowYesQuestions(chartData.name, chartData.question)
        }
    }


    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    val REQUEST_STORAGE_PERMISSION = 21

    /**
     * method request Runtime Permissions
     * */
    private fun requestPermission() {

        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_STORAGE_PERMISSION
        )

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty grantResults counts as a denial, and a denial triggers another request
            // unless the user asked not to be asked again.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setTimeStamp()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermission()
            }
        }

    }


    /**
     * Save bitmap
     * */
    private fun saveBitmap() {
        // Writes into a Compare folder under the app-named directory on external storage, creating
        // the folder when it is missing.
        var mPath =
            (Environment.getExternalStorageDirectory()).toString() + "/${this.getString(R.string.app_name)}/Compare/"
        val folder = File(mPath)
        if (!File(mPath).exists()) {
            folder.mkdirs()
        }

        // The capture includes the date text that setTimeStamp placed in the layout just before.
        val bitmap = getBitmapFromView(llMultiBarChart)

        // The second-resolution timestamp gives each save its own file name, unless two saves
        // happen within the same second.
        val date = SimpleDateFormat("yyyyMMdd_HHmmss")
            .format(Date())

        mPath =
            (Environment.getExternalStorageDirectory()).toString() + "/${this.getString(R.string.app_name)}/Compare/" + "LEAN_COMPARE_${date}.jpg"
        Log.e("mPath", mPath)
        val imageFile = File(mPath)
        try {
            // use closes the stream even when compress or flush throws; the JPEG is written at
            // quality 100.
            FileOutputStream(imageFile).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
            }
            // The toast only appears when the write finished without an exception.
            Toast.makeText(
                applicationContext,
                getText(R.string.save_picture),
                Toast.LENGTH_SHORT
            )
                .show()
        } catch (e: FileNotFoundException) {
            Log.e("Exception", "" + e)
        } catch (e: IOException) {
            Log.e("Exception", "" + e)
        }

        // The date stamp is cleared once captured, so it is only on screen while the capture is
        // taken.
        findViewById<TextView>(R.id.tv_compare_chart_date).text = ""
        // Hands the saved path to Common's scanImageFile, even when writing failed.
        Common().scanImageFile(this, mPath)
    }


    private fun setData(response: ArrayList<Bundle>) {

        // Only an exact pair of files is charted; any other count leaves the chart empty.
        // fileNames and the legend use index 0 and 1 in selectedFiles order.
        if (response.size > 0 && response.size == 2) {

            // Each getChartData call also appends a file name, so this order fixes fileNames[0]
            // and fileNames[1].
            dataSet1 = getChartData(response[0])
            dataSet2 = getChartData(response[1])

            val userSectionType1 = object : TypeToken<List<DocSections>>() {}.type
            val userSection = Gson().fromJson<ArrayList<DocSections>>(
                response[0].getString("user_section"),
                userSectionType1
            )
            val userSectionDetails1 = getUserSectionData(userSection)
            val labels1 = userSectionDetails1[0] as ArrayList<String>
            val dataValue1 = userSectionDetails1[1] as ArrayList<ChartData>

            val userSection2 = Gson().fromJson<ArrayList<DocSections>>(
                response[1].getString("user_section"),
                object : TypeToken<List<DocSections>>() {}.type
            )
            val userSectionDetails2 = getUserSectionData(userSection2)
            val labels2 = userSectionDetails2[0] as ArrayList<String>
            val dataValue2 = userSectionDetails2[1] as ArrayList<ChartData>

            // Gives both files one entry for every user label, with 0 where a file lacks that
            // section, so both sets line up with xALabels. For example, with userLabels [A, B] and
            // file 1 having only B, dataSet1 gets a zero entry for A and then B's data.
            if (userLabels.size > 0) {
                for (userLabel in userLabels) {
                    if (labels1.contains(userLabel)) {
                        dataSet1!!.add(dataValue1[labels1.indexOf(userLabel)])
                    } else {
                        val emptyData = ChartData()
                        emptyData.value = 0
                        emptyData.name = userLabel
                        dataSet1!!.add(emptyData)
                    }
                }
            }

            if (userLabels.size > 0) {
                for (userLabel in userLabels) {
                    if (labels2.contains(userLabel)) {
                        dataSet2!!.add(dataValue2[labels2.indexOf(userLabel)])
                    } else {
                        val emptyData = ChartData()
                        emptyData.value = 0
                        emptyData.name = userLabel
                        dataSet2!!.add(emptyData)
                    }
                }
            }
            // The appended labels come after the six fixed ones, matching the position of the user
            // entries added above.
            xALabels.addAll(userLabels)

            // Records each file's tallest bar for the left axis range chosen in initComponents.
            for (i in dataSet1!!) {
                if (first < i.value) {
                    first = i.value
                }
            }

            for (i in dataSet2!!) {
                if (second < i.value) {
                    second = i.value
                }
            }

            // Each entry's x is its index, and the label is stored as entry data so
            // onValueSelected can find it again.
            val valueSet1 = java.util.ArrayList<BarEntry>()
            for (i in dataSet1!!.indices) {
                valueSet1.add(
                    BarEntry(
                        i.toFloat(),
                        dataSet1!![i].value.toFloat(),
                        xALabels[i]
                    )
                )
            }

            val set1 = BarDataSet(valueSet1, fileNames[0])
            set1.setDrawValues(false)
            set1.isHighlightEnabled = true
            set1.valueTextColor = android.R.color.black
            // Only the first set gets an explicit colour here; the second keeps the library
            // default.
            set1.color = Color.rgb(230, 126, 34)

            val valueSet2 = java.util.ArrayList<BarEntry>()
            for (i in dataSet2!!.indices) {
                valueSet2.add(
                    BarEntry(
                        i.toFloat(),
                        dataSet2!![i].value.toFloat(),
                        xALabels[i]
                    )
                )
            }

            val set2 = BarDataSet(valueSet2, fileNames[1])
            set2.setDrawValues(false)
            set2.valueTextColor = android.R.color.black

            val data = BarData(set1, set2)
            chart.data = data
            chart.setDrawValueAboveBar(true)
            chart.animateXY(1500, 1500)
        }

        // With two sets, the group width is groupSpace + 2 × (barWidth + barSpace) = 0.3 + 2 ×
        // 0.35 = 1.0, so each label takes exactly one x unit. Eight labels, for example, give an x
        // range of 0 to 8.
        val groupCount = xALabels.size
        val startX = 0

        val groupSpace = 0.3f
        val barSpace = 0.05f
        val barWidth = 0.3f

        // Stops here when no bars were built, which is when the file count was not two.
        val barData = chart.barData ?: return
        barData.barWidth = barWidth
        // restrict the x-axis range
        val xAxis = chart.xAxis
        xAxis.axisMinimum = startX.toFloat()
        val groupsWidth = chart.barData.getGroupWidth(groupSpace, barSpace) * groupCount
        xAxis.axisMaximum = startX + groupsWidth
        // groupBars places each group's two bars side by side, starting from startX and using the
        // spacing above.
        chart.groupBars(startX.toFloat(), groupSpace, barSpace)
        chart.notifyDataSetChanged()
    }


    /**
     * Set timestamp
     * */
    private fun setTimeStamp() {
        // Shows the current date in the layout, then saves the capture.
        val now = Date()
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)
        val date = now.toString()
        // The text on screen is Date.toString output.
        findViewById<TextView>(R.id.tv_compare_chart_date).text = date
        // Posting the save lets the new date text be laid out and drawn before getBitmapFromView
        // captures the layout.
        Handler().postDelayed({ saveBitmap() }, 1)
    }

}
