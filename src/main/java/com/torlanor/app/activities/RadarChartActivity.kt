/*
 * Shows a user's scalability answers for one date as a radar chart, with a text key underneath.
 * onCreate reads the date and title from the launching intent, then requests the answers using the
 * stored user id. Only a successful reply is parsed into alValue and drawn. setRadarChart styles
 * the chart and calls setData, which builds a visible series from each item's
 * total_scale_measurement plus an invisible helper series. Both the spoke labels and the key
 * shorten each scalability_name to the first letter of its words, and alValue must be loaded
 * before any drawing code runs.
 */
package com.torlanor.app.activities

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.google.gson.Gson

import com.github.mikephil.charting.charts.RadarChart
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.pojo.ScalabilityDataPojo
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Urls

import org.json.JSONObject

class RadarChartActivity : AppCompatActivity() {


    private lateinit var mChart: RadarChart
    private lateinit var tvLabel: TextView
    private lateinit var activity: Activity
    /**
     * Answers in server order: index i is both radar spoke i and line i of the key.
     */
    private lateinit var alValue: ArrayList<ScalabilityDataPojo>

    /**
     * Answer date from the intent extra "date", sent as anserdatetime; it must be non-null by the
     * time getScalabilityAnswer runs.
     */
    private var date: String? = null

    /**
     * Closes with no transition animation; the toolbar back image routes here too.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radarchart)

        activity = this

        // Must run before the request, because it sets date, which the request dereferences with
        // !!.
        initComponents()

        getScalabilityAnswer()
    }

    /**
     * Shortens a name to the first character of each space-separated word after periods and commas
     * are removed, so "Team Work, Planning." becomes "TWP". Runs of spaces produce empty pieces,
     * which are skipped. s must be non-null or the !! throws.
     */
    private fun getFirstLetters(s: String?): String {
        val result = StringBuilder()

        // Drop periods and commas before taking the first letter of each word
        val regex = "[.,]".toRegex()
        var tempStr = s!!.replace(regex, "")

        val strings = tempStr.split(" ").toTypedArray()
        for (string in strings) {
            if (string.isNotEmpty()) {
                result.append(string[0])
            }
        }
        return result.toString()
    }

    /**
     * Posts the user id and date to the scalability-answer endpoint. On success the "response"
     * array becomes alValue and the chart is drawn; otherwise alValue is set to an empty list and
     * nothing is drawn.
     */
    private fun getScalabilityAnswer() {

        val params = HashMap<String, String>()

        params["user_id"] = "" + SPUser.getLong(this, "user_id").toString()
        params["anserdatetime"] = date!!
        NetData(this, supportFragmentManager).request(Urls.GET_SCALABILITY_ANSWER, params,
            object : NetData.Callback {
                override fun onResult(json: JSONObject?, success: Boolean, message: String?) {
                    if (success) {
                        // ScalabilityAnswerListType supplies the generic list type Gson needs; a
                        // successful reply without a "response" array makes the !! throw.
                        alValue = Gson().fromJson(
                            json!!.optJSONArray("response")!!.toString(),
                            ScalabilityAnswerListType().type
                        )
                        setRadarChart()
                    } else {
                        alValue = ArrayList()
                    }
                }
            },
        )
    }

    private fun initComponents() {

        mChart = findViewById(R.id.chart)
        tvLabel = findViewById(R.id.tv_radar_chart_label)

        date = intent.getStringExtra("date")
        // The "file_name" extra becomes the toolbar title.
        val fileName = intent.getStringExtra("file_name")
        findViewById<TextView>(R.id.tv_toolbar_title).text = fileName


        findViewById<View>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * Styles the web, loads the data through setData, then configures the axes and legend; alValue
     * must already be filled.
     */
    private fun setRadarChart() {

        val desc = mChart.description
        desc.setEnabled(false)

        mChart.setWebLineWidth(1f)
        mChart.setWebColor(Color.LTGRAY)
        mChart.setWebColorInner(Color.LTGRAY)
        mChart.setWebAlpha(100)

        //For Set Value to Chart.
        setData()

        // Touch gestures on the chart are ignored.
        mChart.setTouchEnabled(false)


        val xAxis = mChart.xAxis
        xAxis.setTextSize(9f)
        xAxis.setYOffset(0f)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setXOffset(0f)
        // Spoke labels: the x value is the entry index, reduced modulo the list size, so with 5
        // answers a value of 7 maps to index 2. The label is that answer's abbreviation.
        xAxis.setValueFormatter(object : com.github.mikephil.charting.formatter.IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: com.github.mikephil.charting.components.AxisBase?): String {
                return getFirstLetters(alValue[value.toInt() % alValue.size].scalability_name)
            }
        })
        xAxis.setTextColor(Color.BLACK)


        val yAxis = mChart.yAxis
        yAxis.setTextSize(9f)
        yAxis.setAxisMinimum(0f)
        yAxis.setDrawLabels(true)
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        // Disabling the y axis hides its labels despite setDrawLabels(true) above.
        yAxis.setEnabled(false)

        val l = mChart.legend
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        l.setDrawInside(false)
        l.setXEntrySpace(7f)
        l.setYEntrySpace(5f)
        l.setTextColor(Color.BLACK)
    }

    /**
     * Builds two equal-length series from alValue and writes the key text. max tracks the largest
     * measurement, so an all-zero or empty list shows a toast, but the chart is still set.
     */
    fun setData() {
        val count = alValue.size
        var i: Int
        val entries: MutableList<RadarEntry> = ArrayList()
        val transparentEntries: MutableList<RadarEntry> = ArrayList()


        var max = 0f
        i = 0
        while (i < count) {
            val multi = alValue[i].total_scale_measurement
            if (max < multi) {
                max = multi
            }
            entries.add(RadarEntry(multi)) //Set Data to Chart

            // Helper value i + 2, so with 5 answers the invisible series runs 2 to 6. Because it
            // is part of the chart data, the radial range reaches at least count + 1 whatever the
            // real values are.
            transparentEntries.add(RadarEntry((i + 2).toFloat()))
            i++
        }

        if (max == 0f) {
            Toast.makeText(activity, "No data to display", Toast.LENGTH_LONG).show()
        }

        // create the initial colored one
        val valueSet = RadarDataSet(entries, "")
        valueSet.setColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDull))
        valueSet.setDrawFilled(false)
        valueSet.setFillAlpha(180)
        valueSet.setLineWidth(1f)
        valueSet.setDrawHighlightCircleEnabled(false)
        valueSet.setDrawHighlightIndicators(false)

        // now the transparent one
        val transparentSet = RadarDataSet(transparentEntries, "")
        // Drawn in a transparent colour, so this series affects the scale but shows no line.
        transparentSet.setColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.transparent)) // Transparent
        transparentSet.setDrawFilled(false)
        transparentSet.setFillAlpha(180)
        transparentSet.setLineWidth(1f)
        transparentSet.setDrawHighlightCircleEnabled(false)
        transparentSet.setDrawHighlightIndicators(false)

        // fill data set
        val sets = ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet>()

        sets.add(valueSet)
        sets.add(transparentSet)
        val data = RadarData(sets)
        data.setValueTextSize(8f)
        data.setDrawValues(false)
        data.setValueTextColor(android.R.color.transparent)
        mChart.data = data
        mChart.invalidate()
        mChart.setDrawMarkers(false)
        // Builds one "code : name" line per answer for the key; the TextView is rewritten on each
        // pass and ends up holding the full list.
        var tempData = ""
        i = 0
        val count1 = alValue.size
        while (i < count1) {
            val code = getFirstLetters(alValue[i].scalability_name)
            val name = alValue[i].scalability_name
            tempData = "$tempData$code : $name \n"
            tvLabel.text = tempData
            i++
        }
    }
}
