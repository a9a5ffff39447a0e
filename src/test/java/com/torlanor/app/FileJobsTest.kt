/*
 * Robolectric tests that seed saved lean files, sustain answers and chart pictures, then walk the
 * app's screens: saved-file lists, chart chooser, bar, line, pie, radar and compare charts, the
 * compare form, sharing, the gallery and push notifications. The helpers at the top build request
 * data in the shape the wizard sends it (lean, answers, savedFile) and step between screens. open
 * builds and sets up an activity, started and startedLater take the next intent its shadow
 * recorded, and rows waits for replies to fill a list. Where a click posts work to the main looper
 * instead of running it, idle advances that looper before the test checks the result.
 */
package com.torlanor.app

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.DataSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonPrimitive
import com.torlanor.app.activities.ActivityItem
import com.torlanor.app.activities.BarChartActivity
import com.torlanor.app.activities.ChartItemActivity
import com.torlanor.app.activities.CompareActivity
import com.torlanor.app.activities.ErgonomicListActivity
import com.torlanor.app.activities.ExtensionActivity
import com.torlanor.app.activities.FileListLeanActivity
import com.torlanor.app.activities.FileListSustainActivity
import com.torlanor.app.activities.FiveSObservationListActivity
import com.torlanor.app.activities.LineChartActivity
import com.torlanor.app.activities.LoginActivity
import com.torlanor.app.activities.MultiBarChartActivity
import com.torlanor.app.activities.NonValueAddedListActivity
import com.torlanor.app.activities.OperationalValueAddedListActivity
import com.torlanor.app.activities.PieChartActivity
import com.torlanor.app.activities.RadarChartActivity
import com.torlanor.app.activities.SectionItemActivity
import com.torlanor.app.activities.SelectChartActivity
import com.torlanor.app.activities.SelectFileTypeActivity
import com.torlanor.app.activities.SelectServiceActivity
import com.torlanor.app.activities.UnsafeObservationListActivity
import com.torlanor.app.activities.ValueAddedListActivity
import com.torlanor.app.fragments.CreatedLeanFilesFrg
import com.torlanor.app.fragments.ReceivedLeanFilesFrg
import com.torlanor.app.gallery.GalleryActivity
import com.torlanor.app.gallery.PinchActivity
import com.torlanor.app.pojo.YesQuestions
import com.torlanor.app.preference.SPUser
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Each test signs in through signedInUser before seeding. The exceptions are the gallery and
 * extension tests, and the push-routing test, which first checks the signed-out path.
 */
class FileJobsTest : AppTest() {

    /** The stand-in's activities of one kind, as getLeanActivityList lists them. */
    fun lean(kind: String): List<JSONObject> = post("getLeanActivityList", "activity_type" to kind, "service_type" to "1",
            "user_id" to "0").getJSONArray("response").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** A wizard step's answers as the app keeps them (ActivityData JSON): the first activities of [kind], 1 = yes. */
    fun answers(kind: String, vararg yes: Int): String = JSONArray(yes.mapIndexed { i, a -> lean(kind)[i].let {
        // Pairs each given answer with the activity at the same index of the lean list. For
        // example, answers("value_added", 1, 1, 0) yields three objects for the first three
        // value-added activities with answers 1, 1 and 0. lean is asked again for each answer, and
        // more answers than listed activities would throw on the index.
        JSONObject().put("id", it.getString("id")).put("activity_name", it.getString("activity_name")).put("answer", a) } }).toString()

    /** A file saved at the stand-in as the wizard's last step sends it (savePhysicalActivities). */
    fun savedFile(user: Long, name: String, vararg steps: Pair<String, String>, sections: String = "[]"): JSONObject =
            post("savePhysicalActivities", "session_id" to "$user", "observation_name" to name, "observation_location" to "Hall 2",
                    "service_type" to "1", "cycle_time" to "0", "datetime" to "01-02-2026", *steps, "sections" to sections)
                    .getJSONObject("response")

    /**
     * Reads a view's text by id. An id that is missing from the layout fails with a null pointer
     * exception.
     */
    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Pops the intent the activity's shadow recorded as started. If nothing was started yet, the
     * null fails the non-null return type at once, so startedLater is needed when the start waits
     * for a reply.
     */
    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** The screen [activity] starts once a reply arrived. */
    fun startedLater(activity: Activity): Intent {
        // The shadow removes each intent it hands out, so the first non-null result is kept here
        // instead of being read a second time.
        var next: Intent? = null
        waitFor("next screen") { next = shadowOf(activity).nextStartedActivity; next != null }
        // Non-null here, because waitFor only returns after the condition saw an intent.
        return next!!
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned screen has its
     * views laid out. Passing the intent from started gives the screen the extras the previous
     * screen put.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
            (if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)).setup().get()

    /**
     * Returns the same list once its attached row count equals count. childCount counts only rows
     * laid out on screen, so count must fit in the list's height.
     */
    fun rows(list: RecyclerView, count: Int): RecyclerView = list.also { waitFor("$count rows") { list.childCount == count } }

    /**
     * Reads the y value of each entry in entry order. The cast fails for anything that is not an
     * MPAndroidChart DataSet, including null.
     */
    fun values(set: Any?): List<Float> = (set as DataSet<*>).let { s -> (0 until s.entryCount).map { s.getEntryForIndex(it).y } }

    /** The created tab of the saved-files screen once its files arrived. */
    fun createdFiles(screen: FileListLeanActivity): CreatedLeanFilesFrg {
        // The fragment is attached before its list is usable, so the wait also requires its view
        // to exist.
        waitFor("created tab") { screen.supportFragmentManager.fragments.any { it is CreatedLeanFilesFrg && it.view != null } }
        // Returns the fragment the wait found; first would throw if none was present.
        return screen.supportFragmentManager.fragments.first { it is CreatedLeanFilesFrg } as CreatedLeanFilesFrg
    }

    /** Ticks the two created files of the saved-files screen and opens their comparison. */
    fun compareBothCreated(): MultiBarChartActivity {
        val screen = open(FileListLeanActivity::class.java)
        val tab = createdFiles(screen)
        // Requires exactly two created rows; with a third saved file, this wait would never be
        // met.
        val created = rows(tab.requireView().findViewById(R.id.rv_doc_list_created), 2)
        (0..1).forEach { created.getChildAt(it).findViewById<CheckBox>(R.id.checkbox).performClick() }
        // With rows 0 and 1 ticked, compare starts the chart screen at once, so started is enough
        // and no wait is needed.
        tab.requireView().findViewById<View>(R.id.btn_compare).performClick()
        // The started intent carries the two ticked files into the comparison screen.
        return open(MultiBarChartActivity::class.java, started(screen))
    }

    /** Taps a legend row of a chart screen and then the first question its dialog lists. */
    fun openFirstQuestion(legend: RecyclerView, row: Int) {
        // Tapping a legend row opens a dialog that lists that category's yes questions.
        legend.getChildAt(row).performClick()
        val questions = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listView)
        // Selects list position 0 with no row view and id 0, which is enough for the list's
        // item-click listener to run.
        questions.performItemClick(null, 0, 0)
    }

    /**
     * Runs the main-looper tasks due within the next 50 ms of shadow time, for work posted by
     * clicks and tab switches.
     */
    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Grants the storage permission that saving a chart picture needs. The bar test first calls
     * saveRefused, so the save is tried without it before this call.
     */
    fun grantStorage() = shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Lists the picture names in one chart folder under external storage. A missing folder gives
     * an empty list, because File.list returns null there.
     */
    fun savedImages(folder: String): List<String> =
            File(Environment.getExternalStorageDirectory(), "Torlanor/$folder").list()?.toList() ?: emptyList()

    // J20
    @Test
    fun savedFilesOpenChartDetailAndSaveImage() {
        // nanoTime keeps the address unique, so each run signs up a fresh owner account.
        val ownerMail = "o${System.nanoTime()}@example.com"
        val owner = signedInUser(ownerMail)
        val sharedFile = savedFile(owner, "Packing line")
        val me = signedInUser()
        // Shares the owner's file with the address the current user's preferences hold, so it
        // shows on my received tab.
        post("shareLeanFileToUser", "user_id" to "$owner", "file_id" to sharedFile.getString("id"), "email_id" to SPUser.getString(context, "email")!!)
        // Worked numbers: value-added answers 1, 1, 0 give 2 yes, and ergonomic 0, 1 gives 1 yes.
        // These become the 2 and 1 of the bar values below.
        savedFile(me, "Line A", "value_added_activity" to answers("value_added", 1, 1, 0), "ergonomic_activity" to answers("ergonomic", 0, 1))

        val screen = open(FileListLeanActivity::class.java)
        val created = rows(createdFiles(screen).requireView().findViewById(R.id.rv_doc_list_created), 1)
        // Row texts include empty views; only the title, the name plus the date, is compared.
        assertEquals(listOf("Line A 01-02-2026"), texts(created).filter { it.isNotEmpty() })
        // Selecting the bottom-navigation item switches the visible tab. idle lets the posted
        // fragment change run.
        screen.findViewById<BottomNavigationView>(R.id.navigation_lean).selectedItemId = R.id.navigation_received
        idle()
        val receivedTab = screen.supportFragmentManager.fragments.first { it is ReceivedLeanFilesFrg }
        assertTrue(receivedTab.isVisible)
        assertTrue(texts(rows(receivedTab.requireView().findViewById(R.id.rv_doc_list_received), 1)).contains("Packing line 01-02-2026"))

        // Exploring a file records its owner id in preferences before the chooser opens.
        created.getChildAt(0).findViewById<View>(R.id.img_explore).performClick()
        assertEquals("$me", SPUser.getString(context, "owner_id"))
        val chooser = open(SelectChartActivity::class.java, started(screen))
        // The chooser shows the title, the service type, the observation name and the location,
        // all taken from the saved file.
        assertEquals(listOf("Line A 01-02-2026", "1", "Line A", "Hall 2"),
                listOf(R.id.tv_name, R.id.txt_type, R.id.txt_o_name, R.id.txt_o_location).map { text(chooser, it) })
        chooser.findViewById<View>(R.id.btn_select_chart_bar).performClick()
        val bar = open(BarChartActivity::class.java, started(chooser))
        val bars = bar.findViewById<BarChart>(R.id.chart).barData.getDataSetByIndex(0) as DataSet<*>
        // Six category bars ordered largest first. Value added (2) leads, ergonomic (1) follows,
        // and the four empty categories come last.
        assertEquals(listOf(2f, 1f, 0f, 0f, 0f, 0f), values(bars))
        // Each legend key shows its bar's colour; the values above the bars are black.
        val legend = rows(bar.findViewById(R.id.rv_bar_chart_color), 6)
        // Each legend key's drawable carries a SRC_ATOP colour filter in the colour of the bar at
        // the same index.
        assertEquals((0 until 6).map { PorterDuffColorFilter(bars.getColor(it), PorterDuff.Mode.SRC_ATOP) },
                (0 until 6).map { legend.getChildAt(it).findViewById<ImageView>(R.id.view_my_color_color).drawable?.colorFilter })
        assertEquals(Color.BLACK, bars.valueTextColor)

        // The legend's first row (value added, the tallest bar) lists its yes answers; one opens its detail.
        openFirstQuestion(legend, 0)
        val detail = open(ChartItemActivity::class.java, started(bar))
        // The detail loads its text after a reply, so the test waits for the first value-added
        // activity's name.
        waitFor("detail") { text(detail, R.id.txt_activity_name) == "Assembling the product" }
        assertEquals(lean("value_added")[0].getString("description"), text(detail, R.id.txt_description))

        // Without the permission, a save is refused, as saveRefused checks. After the grant, the
        // same save button writes one picture.
        saveRefused(bar)
        grantStorage()
        bar.findViewById<View>(R.id.txt_save).performClick()
        idle()
        // Counts only names with the bar-chart prefix, so pictures left in the folder by other
        // names do not matter.
        assertEquals(1, savedImages("BarChart").count { it.startsWith("LEAN_BARCHART_") })
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast())

        // Recreated (turned), the screen holds one pair of tabs; before a first reply a tab tap leaves them.
        val controller = Robolectric.buildActivity(FileListLeanActivity::class.java).setup()
        createdFiles(controller.get())
        val turned = controller.recreate().get()
        waitFor("read again") { turned.active != null }
        idle()
        // After recreation the fragment manager still holds exactly one created-files fragment,
        // not one per creation.
        assertEquals(1, turned.supportFragmentManager.fragments.count { it is CreatedLeanFilesFrg })
        // Inside unanswered, the screen opens before any reply to its file request is handled.
        val early = unanswered {
            open(FileListLeanActivity::class.java).also {
                it.findViewById<BottomNavigationView>(R.id.navigation_lean).selectedItemId = R.id.navigation_received
                // A tab tap made before the reply does not stick: the created item stays selected.
                assertEquals(R.id.navigation_created, it.findViewById<BottomNavigationView>(R.id.navigation_lean).selectedItemId)
            }
        }
        // A non-null active is the sign this test uses that the screen has handled its reply, so
        // the held reply still arrives.
        waitFor("early reply") { early.active != null }
    }

    // J21
    @Test
    fun shareSavedFileByMailOrInvite() {
        // A unique address makes sure the friend's account exists only for this run.
        val friendMail = "f${System.nanoTime()}@example.com"
        val friend = signedInUser(friendMail)
        val me = signedInUser()
        val file = savedFile(me, "Line A")
        val screen = open(FileListLeanActivity::class.java)
        val created = rows(createdFiles(screen).requireView().findViewById(R.id.rv_doc_list_created), 1)

        created.getChildAt(0).findViewById<View>(R.id.img_share).performClick()
        val share = ShadowDialog.getLatestDialog()
        // The spaces around the address are kept in the input. The toast and the stored share
        // below show the address without them.
        share.findViewById<EditText>(R.id.edit_txt_mail).setText(" $friendMail ")
        share.findViewById<View>(R.id.btn_share).performClick()
        // The dialog closes only after the share reply arrives.
        waitFor("shared") { !share.isShowing }
        assertEquals("File shared with $friendMail", ShadowToast.getTextOfLatestToast())
        // Reads the server's files table directly. shared_with holds user ids as JSON strings, so
        // the friend's id is compared as a string primitive.
        val stored = server.table("files").first { it["id"].asString == file.getString("id") }
        assertTrue(stored.getAsJsonArray("shared_with").contains(JsonPrimitive("$friend")))

        // An address with no account is offered an invitation.
        created.getChildAt(0).findViewById<View>(R.id.img_share).performClick()
        val again = ShadowDialog.getLatestDialog()
        // An address with no account behind it leads to the invitation offer instead of a share.
        again.findViewById<EditText>(R.id.edit_txt_mail).setText("new${System.nanoTime()}@example.com")
        again.findViewById<View>(R.id.btn_share).performClick()
        // The offer is a second dialog, so the wait ends once the latest dialog is no longer the
        // share dialog.
        waitFor("invite offered") { ShadowDialog.getLatestDialog() !== again }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the offer stores an invite row keyed by my user id.
        waitFor("invited") { server.table("invites").any { it["user_id"].asString == "$me" } }
        // After the invite, the share dialog is closed as well.
        assertFalse(again.isShowing)
    }

    // J22
    @Test
    fun compareTwoSavedFiles() {
        val me = signedInUser()
        // Line A: value-added answers 1, 1, 0 give 2.
        savedFile(me, "Line A", "value_added_activity" to answers("value_added", 1, 1, 0))
        // Line B: value added 1 and ergonomic 1.
        savedFile(me, "Line B", "value_added_activity" to answers("value_added", 1, 0, 0), "ergonomic_activity" to answers("ergonomic", 1))
        val compare = compareBothCreated()
        val data = compare.findViewById<BarChart>(R.id.chart).barData
        // The later-saved file, Line B, is the first data set.
        assertEquals(listOf("Line B 01-02-2026", "Line A 01-02-2026"), (0..1).map { (data.getDataSetByIndex(it) as DataSet<*>).label })
        // In the comparison each category keeps a fixed place, whatever its value, so Line B's
        // ergonomic 1 sits at index 4, not next to its value-added bar.
        assertEquals(listOf(1f, 0f, 0f, 0f, 1f, 0f), values(data.getDataSetByIndex(0)))
        // Line A: only its value-added 2.
        assertEquals(listOf(2f, 0f, 0f, 0f, 0f, 0f), values(data.getDataSetByIndex(1)))
        saveRefused(compare)

        // The same comparison reached from the side menu's compare screen: a date is needed, then the
        // files of February are charted with the checked kind only.
        savedFile(me, "Line C", "datetime" to "02-03-2026", "value_added_activity" to answers("value_added", 1, 1, 1))
        val form = open(CompareActivity::class.java, Intent(context, CompareActivity::class.java))
        form.findViewById<CheckBox>(R.id.cb_compare_activity_vaa).isChecked = true
        form.findViewById<View>(R.id.btn_compare_activity_submit).performClick()
        // Submitting with no from-date shows a toast and starts nothing.
        assertEquals(form.getString(R.string.please_select_from_date), ShadowToast.getTextOfLatestToast())
        // month is zero-based, as in DatePickerDialog. submit(1, 28) picks 1 to 28 February.
        fun submit(month: Int, last: Int): MultiBarChartActivity {
            for ((field, day) in listOf(R.id.et_compare_activity_from_date to 1, R.id.et_compare_activity_to_date to last)) {
                form.findViewById<View>(field).performClick()
                (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, month, day) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                idle()
            }
            form.findViewById<View>(R.id.btn_compare_activity_submit).performClick()
            // The form starts the chart only after its reply, so it waits rather than reading the
            // intent at once.
            val fromForm = startedLater(form)
            assertEquals(MultiBarChartActivity::class.java.name, fromForm.component!!.className)
            return open(MultiBarChartActivity::class.java, fromForm)
        }
        val formData = submit(1, 28).findViewById<BarChart>(R.id.chart).barData
        assertEquals(listOf("Line B 01-02-2026", "Line A 01-02-2026"), (0..1).map { (formData.getDataSetByIndex(it) as DataSet<*>).label })
        // Only value added was ticked, so Line B's ergonomic 1 is left out and only its
        // value-added 1 remains.
        assertEquals(listOf(1f, 0f, 0f, 0f, 0f, 0f), values(formData.getDataSetByIndex(0)))
        // March holds one file only: the chart screen opens with no bars.
        assertNull(submit(2, 31).findViewById<BarChart>(R.id.chart).barData)
    }

    // J23
    @Test
    fun savedByKindListsOpenTheFileCharts() {
        val me = signedInUser()
        // The kind lists read the service type from preferences, so it is set to match the saved
        // file's service.
        SPUser.setString(context, "service_type", "1")
        // Gives the one file a single yes in each of the six kinds, so every kind list shows it.
        savedFile(me, "Line A", *listOf("value_added" to "value_added_activity", "non_value" to "non_value_added_activity",
                "operational" to "operational_activity", "unsafe" to "unsafeobervation_activity", "fives" to "5sobservations_activity",
                "ergonomic" to "ergonomic_activity").map { (kind, field) -> field to answers(kind, 1) }.toTypedArray())
        val lists = listOf(ValueAddedListActivity::class.java to R.id.rv_value_added_activty_list,
                NonValueAddedListActivity::class.java to R.id.rv_non_value_added_activty_list,
                OperationalValueAddedListActivity::class.java to R.id.rv_operational_value_added_activty_list,
                UnsafeObservationListActivity::class.java to R.id.rv_unsafe_obervation_list,
                FiveSObservationListActivity::class.java to R.id.rv_obervation_list,
                ErgonomicListActivity::class.java to R.id.rv_ergonomic_activty_list)
        // Each list screen has its own list id. The row tap opens the chooser only after a reply,
        // hence startedLater.
        for ((type, listId) in lists) {
            val screen = open(type)
            rows(screen.findViewById(listId), 1).getChildAt(0).performClick()
            val chooser = open(SelectChartActivity::class.java, startedLater(screen))
            // The screen's class name is the failure message, naming which list broke.
            assertEquals(type.simpleName, "Line A 01-02-2026", text(chooser, R.id.tv_name))
        }
    }

    // J24
    @Test
    fun sustainAnswersOpenTheirRadarChart() {
        val me = signedInUser()
        SPUser.setString(context, "service_type", "1")
        // Starts from the criteria as the server lists them and fills in a score for each child
        // criterion.
        val criteria = post("getScalability").getJSONArray("response")
        for (i in 0 until criteria.length()) {
            val children = criteria.getJSONObject(i).getJSONArray("child_criteria")
            // Each criterion's first child gets 4 and every other child gets 2.
            for (j in 0 until children.length()) children.getJSONObject(j).put("scale_measurement", if (j == 0) "4" else "2")
        }
        val saved = post("answerScalabilityAndroid", "user_id" to "$me", "service_type" to "1", "criteria" to criteria.toString())
                .getJSONObject("response")

        val screen = open(FileListSustainActivity::class.java)
        val list = rows(screen.findViewById(R.id.rv_scalability_date_list), 1)
        // The sustain list titles each answer set with the file_name the save reply returned.
        assertTrue(texts(list).contains(saved.getString("file_name")))
        list.getChildAt(0).performClick()
        val radar = open(RadarChartActivity::class.java, started(screen))
        val chart = radar.findViewById<RadarChart>(R.id.chart)
        // The radar data is set after a reply, so the test waits for it.
        waitFor("radar") { chart.data != null }
        // Five points, each 3, which lies between the 4 given to first children and the 2 given to
        // the rest.
        assertEquals(List(5) { 3f }, values(chart.data.getDataSetByIndex(0)))
        assertEquals(saved.getString("file_name"), text(radar, R.id.tv_toolbar_title))
        // The label below the chart includes that legend entry.
        assertTrue(text(radar, R.id.tv_radar_chart_label).contains("RTL : RED TAG LOCATION"))
    }

    // J25
    @Test
    fun savedChartImagesInTheGallery() {
        // The gallery reads the pie-chart folder, so a picture is written there by hand.
        val folder = File(Environment.getExternalStorageDirectory(), "Torlanor/PieChart").apply { mkdirs() }
        // The name carries the pie-chart prefix. The bytes are a PNG while the name ends in .jpg,
        // and the width check below still passes.
        File(folder, "LEAN_PIECHART_20260201_101500.jpg").outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val choose = open(SelectFileTypeActivity::class.java)
        choose.findViewById<View>(R.id.btn_select_type_pie).performClick()
        // The pie button starts the gallery for that folder.
        val gallery = open(GalleryActivity::class.java, started(choose))
        rows(gallery.findViewById(R.id.rv_photos), 1).getChildAt(0).performClick()
        val pinch = started(gallery)
        assertEquals(PinchActivity::class.java.name, pinch.component!!.className)
        val picture = open(PinchActivity::class.java, pinch).findViewById<ImageView>(R.id.tiv_picture).drawable as BitmapDrawable
        // A width of 40 shows that the full screen decoded the written picture.
        assertEquals(40, picture.bitmap.width)
    }

    // J37
    @Test
    fun pushMessageShowsNotificationOpeningTheSection() {
        signedInUser()
        // Uses push's defaults: activity "share", share_id 7, section_id 8.
        push("view_share_file", "Ann shared a section with you")
        // The service posts its notification under id 19.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(19)
        assertEquals("Ann shared a section with you", shadowOf(notification).contentText)
        // The notification's pending intent opens the section screen with the ids taken from the
        // message.
        val target = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SectionItemActivity::class.java.name, target.component!!.className)
        assertEquals(listOf("7", "8"), listOf(target.getStringExtra("share_id"), target.getStringExtra("section_id")))
        // A second message for the same screen opens its own section.
        push("view_share_file", "Bo shared a section with you", share = "17")
        // A second message replaces the one under id 19. Its intent now carries share_id 17.
        assertEquals("17", shadowOf(shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(19).contentIntent).savedIntent.getStringExtra("share_id"))
    }

    fun push(action: String, msg: String, activity: String = "share", share: String = "7") {
        // Builds the messaging intent with the extras the service reads. msg becomes the
        // notification text, and the ids become extras of the target screen.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg).putExtra("activity", activity)
                .putExtra("action", action).putExtra("share_id", share).putExtra("section_id", "8").putExtra("activity_id", "9")
        // Creates the service and starts it with flags 0 and start id 1, so it handles this one
        // intent.
        Robolectric.buildService(FirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    // J38
    @Test
    fun extensionScreenHasToolbarAndSideMenu() {
        val screen = open(ExtensionActivity::class.java)
        // The toolbar shows the app name.
        assertEquals("Torlanor", text(screen, R.id.toolbar_title))
        val entry = screen.findViewById<View>(R.id.ll_access_saved)
        // The saved-files entry sits in the side menu, so it is hidden until the left icon opens
        // that menu.
        assertFalse(entry.isShown)
        screen.findViewById<View>(R.id.iv_left).performClick()
        assertTrue(entry.isShown)
        entry.performClick()
        // The entry leads to the choice of chart picture type.
        assertEquals(SelectFileTypeActivity::class.java.name, nextActivity(screen))
    }

    // Rules

    @Test
    fun chartsShowTheYesCountsOfTheSavedFile() {
        val me = signedInUser()
        // A user section with one question becomes an extra category next to the six kinds.
        val section = post("save_section", "user_id" to "$me", "title" to "Packing", "color" to "#00FF00").getJSONObject("response")
        val question = post("saveSectionQuestion", "user_id" to "$me", "section_id" to section.getString("id"), "title" to "Boxes stacked")
                .getJSONObject("response")
        // The section's question is answered yes, so Packing counts 1.
        val sections = JSONArray().put(JSONObject().put("id", section.getString("id")).put("questions",
                JSONArray().put(JSONObject().put("id", question.getString("id")).put("title", "Boxes stacked").put("answer", 1))))
        // Worked numbers: value added 3, ergonomic 1, unsafe 0, Packing 1.
        savedFile(me, "Line A", "value_added_activity" to answers("value_added", 1, 1, 1), "ergonomic_activity" to answers("ergonomic", 1, 0),
                "unsafeobervation_activity" to answers("unsafe", 0, 0), sections = sections.toString())
        val screen = open(FileListLeanActivity::class.java)
        rows(createdFiles(screen).requireView().findViewById(R.id.rv_doc_list_created), 1).getChildAt(0)
                .findViewById<View>(R.id.img_explore).performClick()
        val chooser = open(SelectChartActivity::class.java, started(screen))

        // Bars: every category and section, largest first, the axis one above the tallest.
        chooser.findViewById<View>(R.id.btn_select_chart_bar).performClick()
        val bar = open(BarChartActivity::class.java, started(chooser))
        val barChart = bar.findViewById<BarChart>(R.id.chart)
        // Seven bars, the six kinds plus Packing, sorted largest first. The tie of 1 keeps
        // ergonomic ahead of Packing.
        assertEquals(listOf(3f, 1f, 1f, 0f, 0f, 0f, 0f), values(barChart.barData.getDataSetByIndex(0)))
        // The tallest bar is 3, so the left axis ends at 4.
        assertEquals(4f, barChart.axisLeft.axisMaximum)
        val legend = rows(bar.findViewById(R.id.rv_bar_chart_color), 7)
        assertEquals(listOf("Value Added Activity", "Ergonomic", "Packing", "Operational Value Added Activity", "Non Value Added Activity",
                "Unsafe Observation", "5s Observation"), (0 until 7).map { texts(legend.getChildAt(it)).first() })

        // Line: a point for each non-zero value, in the same order.
        chooser.findViewById<View>(R.id.btn_select_chart_line).performClick()
        val line = open(LineChartActivity::class.java, started(chooser))
        // Line points skip the zeros: 3, 1, 1.
        assertEquals(listOf(3f, 1f, 1f), values(line.findViewById<LineChart>(R.id.line_chart).data.getDataSetByIndex(0)))
        saveRefused(line)

        // Pie: no slice for a zero, but every category in the legend; a section's question opens as a user section.
        chooser.findViewById<View>(R.id.btn_select_chart_pie).performClick()
        val pie = open(PieChartActivity::class.java, started(chooser))
        // Pie slices likewise leave out the zero categories, yet its legend below still lists all
        // seven.
        assertEquals(listOf(3f, 1f, 1f), values(pie.findViewById<PieChart>(R.id.pie_chart).data.getDataSetByIndex(0)))
        saveRefused(pie)
        val pieLegend = rows(pie.findViewById(R.id.rv_pie_chart_color), 7)
        // Finds the Packing row by its text, since the row order is not fixed by this test.
        val packingRow = (0 until 7).first { texts(pieLegend.getChildAt(it)).contains("Packing") }
        openFirstQuestion(pieLegend, packingRow)
        val detail = open(ChartItemActivity::class.java, started(pie))
        // The detail shows the section's question title, reached through the same dialog path as
        // the activity kinds.
        waitFor("section question") { text(detail, R.id.txt_activity_name) == "Boxes stacked" }
    }

    @Test
    fun tapOnCompareBarListsItsYesAnswers() {
        val me = signedInUser()
        // Line A: the first value-added activity is yes.
        savedFile(me, "Line A", "value_added_activity" to answers("value_added", 1, 0))
        // Line B: the second value-added activity is yes.
        savedFile(me, "Line B", "value_added_activity" to answers("value_added", 0, 1))
        val compare = compareBothCreated()
        val chart = compare.findViewById<BarChart>(R.id.chart)
        // Lets the chart finish its posted layout so bar positions are valid for the taps.
        idle()

        // A bar with no yes answer opens nothing.
        val before = ShadowDialog.getLatestDialog()
        // Data set 0 is Line B, the later-saved file. Its index 1 category holds 0, so no dialog
        // opens.
        tap(chart, 0, 1)
        assertTrue(ShadowDialog.getLatestDialog() === before)
        // The second file's value-added bar lists its yes answer; the answer opens its detail.
        tap(chart, 1, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Value Added Activity", dialog.findViewById<TextView>(R.id.title).text.toString())
        val questions = dialog.findViewById<ListView>(R.id.listView)
        assertEquals("Assembling the product", questions.adapter.getItem(0))
        questions.performItemClick(null, 0, 0)
        // Choosing the answer starts the detail screen with the category name and the answer
        // object as extras.
        val detail = started(compare)
        assertEquals(ChartItemActivity::class.java.name, detail.component!!.className)
        assertEquals("Value Added Activity", detail.getStringExtra("type"))
        assertEquals(lean("value_added")[0].getString("id"), (detail.getSerializableExtra("activity") as YesQuestions).id)
    }

    /** Taps the bar of one file (data set) in one category, where the chart draws it. */
    fun tap(chart: BarChart, set: Int, index: Int) {
        // Finds the entry of the chosen file and category.
        val entry = (chart.barData.getDataSetByIndex(set) as DataSet<*>).getEntryForIndex(index)
        // Converts the entry's value to pixel coordinates on the left axis.
        val at = chart.getPosition(entry, com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT)
        // Moves the touch 2 pixels up from that point.
        val y = at.y - 2f
        val now = android.os.SystemClock.uptimeMillis()
        // A down and an up at the same point and time form a single tap for the chart's touch
        // handling.
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.x, y, 0))
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, at.x, y, 0))
    }

    @Test
    fun compareNeedsExactlyTwoFiles() {
        val me = signedInUser()
        (1..3).forEach { savedFile(me, "Line $it") }
        val screen = open(FileListLeanActivity::class.java)
        val tab = createdFiles(screen)
        // Three saved files give three rows.
        val created = rows(tab.requireView().findViewById(R.id.rv_doc_list_created), 3)
        val compare = tab.requireView().findViewById<View>(R.id.btn_compare)
        created.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        // One ticked file is refused with a toast.
        compare.performClick()
        assertEquals("Select 2 files to compare", ShadowToast.getTextOfLatestToast())
        (1..2).forEach { created.getChildAt(it).findViewById<CheckBox>(R.id.checkbox).performClick() }
        compare.performClick()
        // More than two ticked files is refused with a different toast.
        assertEquals("Select only 2 files to compare", ShadowToast.getTextOfLatestToast())
        // Neither refusal starts the comparison.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun noSavedFilesAfterSignInLeadsToServiceChoice() {
        signedInUser()
        // Both flags set together with no saved file make the list screen send the user on.
        SPUser.setBooleanValue(context, "login_fail", true)
        SPUser.setBooleanValue(context, "view_file", true)
        val screen = open(FileListLeanActivity::class.java)
        // The screen closes itself once its empty reply arrives.
        waitFor("routed") { screen.isFinishing }
        assertEquals(SelectServiceActivity::class.java.name, nextActivity(screen))
        // Both flags are cleared, so the next visit does not route again.
        assertFalse(SPUser.getBooleanValue(context, "login_fail") || SPUser.getBooleanValue(context, "view_file"))
    }

    @Test
    fun pushRoutesByActionAndSignIn() {
        push("view_share_activity", "Ann updated an activity")
        // Signed out, the service starts the sign-in screen from the application context.
        assertEquals(LoginActivity::class.java.name, shadowOf(context as android.app.Application).nextStartedActivity.component!!.className)
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        // When signed out, no notification is posted.
        assertEquals(0, manager.allNotifications.size)

        signedInUser()
        push("view_share_activity", "Ann updated an activity")
        // Signed in, the same message posts a notification that opens the activity screen with
        // activity_id 9.
        val item = shadowOf(manager.getNotification(19).contentIntent).savedIntent
        assertEquals(ActivityItem::class.java.name, item.component!!.className)
        assertEquals("9", item.getStringExtra("activity_id"))
        // Same action and defaults; only the message text differs.
        push("view_share_activity", "Ann removed an activity")
        // With this text the notification opens the section screen instead.
        assertEquals(SectionItemActivity::class.java.name, shadowOf(manager.getNotification(19).contentIntent).savedIntent.component!!.className)
    }
}
