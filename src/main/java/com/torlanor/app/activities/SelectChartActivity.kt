/*
 * Shows the name, type and observer details of a file passed in the "data" bundle, and offers
 * three chart views of it. Each chart button starts its activity with the same bundle under
 * "data". Every transition here, including leaving, has its animation turned off.
 */
package com.torlanor.app.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.torlanor.app.R
import com.torlanor.app.pojo.Activities
import com.torlanor.app.util.ViewInitialization

class SelectChartActivity : AppCompatActivity(), View.OnClickListener{

    private var bundle: Bundle? = null
    private lateinit var context: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_chart)
        this.context=this
        initComponents()
    }

    private fun initComponents(){

        // The bundle is required, because the !! reads below throw if the launching intent has no
        // "data" bundle.
        bundle=intent.getBundleExtra("data")
        var vi = ViewInitialization(context, this, null)
        var btnPie = vi.getButton(R.id.btn_select_chart_pie)
        var btnLine = vi.getButton(R.id.btn_select_chart_line)
        var btnBar = vi.getButton(R.id.btn_select_chart_bar)

        var tvName :TextView = findViewById(R.id.tv_name)
        tvName.setText(bundle!!.getString(Activities.FILE_NAME))

        var txtType :TextView = findViewById(R.id.txt_type)
        txtType.setText(bundle!!.getString(Activities.TYPE))

        var txtOName :TextView = findViewById(R.id.txt_o_name)
        txtOName.setText(bundle!!.getString(Activities.OBS_NAME))

        var txtOLocation :TextView = findViewById(R.id.txt_o_location)
        txtOLocation.setText(bundle!!.getString(Activities.OBS_LOCATION))

        findViewById<View>(R.id.img_back).setOnClickListener(this)
        btnPie.setOnClickListener(this)
        btnLine.setOnClickListener(this)
        btnBar.setOnClickListener(this)
    }

    /**
     * Closes this screen with no exit animation. The back image in the layout also routes here.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0);
    }

    override fun onClick(view: View) {
        // Dispatches on the clicked view's id and forwards the same bundle object unchanged to
        // whichever chart screen is picked.
        when(view.getId()){
            R.id.img_back -> onBackPressed()
            R.id.btn_select_chart_pie -> {
                startActivity(Intent(context,PieChartActivity::class.java).putExtra("data",bundle))
                overridePendingTransition(0, 0);
            }
            R.id.btn_select_chart_bar -> {
                startActivity(Intent(context,BarChartActivity::class.java).putExtra("data",bundle))
                overridePendingTransition(0, 0);
            }
            R.id.btn_select_chart_line -> {
                startActivity(Intent(context,LineChartActivity::class.java).putExtra("data",bundle))
                overridePendingTransition(0, 0);
            }
        }
    }
}
