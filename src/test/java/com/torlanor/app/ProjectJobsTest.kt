package com.torlanor.app

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.torlanor.app.activities.ActivityItem
import com.torlanor.app.activities.ActivitySectionActivity
import com.torlanor.app.activities.AssignedPeopleActivity
import com.torlanor.app.activities.FileManagerActivity
import com.torlanor.app.activities.HistoryProjectActivity
import com.torlanor.app.activities.MilestoneChartActivity
import com.torlanor.app.activities.OpenProjectActivity
import com.torlanor.app.activities.PinchActivity
import com.torlanor.app.activities.ProjectChartActivity
import com.torlanor.app.activities.ProjectsActivity
import com.torlanor.app.activities.SectionItemActivity
import com.torlanor.app.activities.ShareProjectActivity
import com.torlanor.app.activities.ShowAttachmentsActivity
import com.torlanor.app.fragments.CreatedProjectsFrg
import com.torlanor.app.fragments.ReceivedProjectsFrg
import com.torlanor.app.pojo.ActivitySection
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.pojo.SectionItem
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection

/** The device's media store as the pickers query it: the files of [paths], under column _data. */
class MediaStoreStandIn : android.content.ContentProvider() {
    /**
     * The list sits in the companion object, so every provider instance Robolectric builds reads
     * the same paths. A test fills it before the provider is registered, and nothing in this class
     * empties it.
     */
    companion object {
        val paths = ArrayList<String>()
    }

    /**
     * Returning true from onCreate tells the framework the provider loaded, so
     * setupContentProvider can attach it and route queries to it.
     */
    override fun onCreate() = true
    /**
     * Every query gets a fresh one-column cursor with one row per path, in insertion order,
     * whatever the uri, projection, selection or sort order. With paths [.../DCIM/p1.jpg,
     * .../Music/s1.mp3], an image query and an audio query both get the same two rows.
     */
    override fun query(uri: android.net.Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?) = android.database.MatrixCursor(arrayOf("_data")).apply { paths.forEach { addRow(arrayOf(it)) } }
    /**
     * Only query carries data. The type and write methods report no type and nothing inserted,
     * deleted or updated.
     */
    override fun getType(uri: android.net.Uri): String? = null
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
    override fun delete(uri: android.net.Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

class ProjectJobsTest : AppTest() {

    /** A project of [user] made at the stand-in, as createShare stores it. */
    fun project(user: Long, title: String = "Line 4", vararg more: Pair<String, String>): JSONObject = post("createShare", "user_id" to "$user",
            "title" to title, "service_type" to "Food", "observation_name" to "Ann", "observation_location" to "Hall", *more).getJSONObject("response")

    /**
     * The project's id comes from the JSON returned by project, so a section can only be added to
     * a project that was already created. The id in the returned object is what activity and the
     * section intents use.
     */
    fun section(user: Long, project: JSONObject, name: String): JSONObject = post("createProjectSection", "user_id" to "$user",
            "project_id" to project.getString("id"), "section_name" to name).getJSONObject("response")

    /**
     * The section argument must be the response object of section, because its id becomes
     * section_id. The returned object carries the activity id that the progress, attachment and
     * notification calls use.
     */
    fun activity(user: Long, section: JSONObject, question: String): JSONObject = post("saveProjectSectionActivity",
            "user_id" to "$user", "section_id" to section.getString("id"), "question" to question).getJSONObject("response")

    /**
     * The server JSON is printed to text and parsed again, so Gson maps it onto the model class by
     * JSON key. This gives the Serializable or Parcelable object that the screens read from their
     * extras.
     */
    fun <T> pojo(json: JSONObject, type: Class<T>): T = Gson().fromJson(json.toString(), type)

    /**
     * The dialog is looked up again on every call. Once a dialog opens another, such as a
     * confirmation or a date picker, dialog() refers to the newer one.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Presses a button of the dialog on top (its listener runs from the main looper). */
    fun confirm(button: Int = DialogInterface.BUTTON_POSITIVE) {
        // The dialog on top may be the AndroidX AlertDialog or the platform one, for example the
        // DatePickerDialog, which extends android.app.AlertDialog. The two share no getButton
        // type, so each branch casts. Any other dialog type ends in a ClassCastException.
        dialog().let { if (it is AlertDialog) it.getButton(button) else (it as android.app.AlertDialog).getButton(button) }.performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }

    /**
     * childCount counts the row views the RecyclerView has attached, not the adapter's items. On a
     * long list it stops at the rows that fit, which the twelve-file upload below relies on.
     */
    fun rows(list: RecyclerView, count: Int) = waitFor("$count rows") { list.childCount == count }

    /** The row of [list] that shows [text]. */
    fun rowOf(list: RecyclerView, text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }

    /**
     * The view is found by id on the whole activity. A missing id ends in a NullPointerException
     * on text, not in a failed assertion.
     */
    fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** What the stand-in stores under [key] in the rows of [table] that match [where]. */
    fun stored(table: String, key: String, where: Pair<String, Any>) =
            server.table(table).filter { it[where.first].asString == "${where.second}" }.map { it[key].asString }

    /** The screen [activity] started last, built with the intent it was given. */
    fun <T : android.app.Activity> follow(activity: android.app.Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent it returns. Each start can therefore be followed
        // only once, and a second follow on the same activity reads the start after it.
        val intent = shadowOf(activity).nextStartedActivity
        // Checking the class name first makes the test fail on the wrong screen, instead of
        // building the expected class with an intent meant for another.
        assertEquals(type.name, intent.component!!.className)
        // setup() runs create, start, postCreate, resume and makes the window visible. The
        // returned screen has therefore read its intent extras before the test touches it.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The rows a screen's list shows, once it shows [count]. */
    fun listRows(list: ListView, count: Int): List<View> {
        // The adapter can be null until the screen sets it, so the null check comes before count.
        // Waiting for an exact count avoids reading a list that is still filling.
        waitFor("$count list rows") { list.adapter != null && list.adapter.count == count }
        // Rows are built through getView with no recycled view. They can be read even when the
        // ListView was never measured and so has no child views.
        return (0 until count).map { list.adapter.getView(it, null, list) }
    }

    /**
     * Robolectric's application shadow makes permission checks report these two as granted
     * afterwards. projectAndMilestoneChartsSaved calls it only after showing that saving is
     * refused without it.
     */
    fun grantStorage() = shadowOf(context as android.app.Application)
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)

    /**
     * Covers the created-projects tab: listing, creating through the form dialog, the reload
     * forced by file_update, deleting by a row's icon, and the bottom navigation after a recreate
     * and before any reply.
     */
    @Test
    fun projectsListCreateDelete() {
        val user = signedInUser()
        project(user, "Old line")
        // Set before the screen is built, so the value is in place when the screen starts.
        SPUser.setString(context, "service_type_name", "Food")
        val controller = Robolectric.buildActivity(ProjectsActivity::class.java).setup()
        val screen = controller.get()
        // The tab fragments are attached by the fragment manager after setup. The wait requires
        // the fragment to be visible and inflated before its RecyclerView is looked up.
        waitFor("projects") { screen.supportFragmentManager.fragments.any { it is CreatedProjectsFrg && it.isVisible && it.view != null } }
        val created = screen.supportFragmentManager.fragments.first { it is CreatedProjectsFrg } as CreatedProjectsFrg
        val list = created.requireView().findViewById<RecyclerView>(R.id.rv_created_projects)
        // One row, for the project seeded above under this user.
        rows(list, 1)
        assertTrue(texts(list).contains("Old line"))

        created.requireView().findViewById<View>(R.id.fab_create).performClick()
        dialog().findViewById<EditText>(R.id.et_title).setText("New line")
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        // Submitting the form opens the new project. Once that start is seen, the list beneath
        // must also hold two rows, the old project and the new one.
        waitFor("opened") { nextActivity(screen) == OpenProjectActivity::class.java.name }
        rows(list, 2)

        // Back after an edit: the lists are read again and replace the ones shown.
        SPData.setBooleanValue(context, "file_update", true)
        // pause then resume runs the screen's resume path again while file_update is true, which
        // is the case the comment above describes.
        controller.pause().resume()
        // The check it !== created requires a new fragment instance, so the lists must be replaced
        // and not refreshed in place. The size check that follows shows the old fragment was
        // removed, not kept beside the new one.
        waitFor("lists read again") { screen.supportFragmentManager.fragments.any { it is CreatedProjectsFrg && it !== created && it.isVisible && it.view != null } }
        val again = screen.supportFragmentManager.fragments.filterIsInstance<CreatedProjectsFrg>()
        assertEquals(1, again.size)
        val shown = again[0].requireView().findViewById<RecyclerView>(R.id.rv_created_projects)
        rows(shown, 2)
        rowOf(shown, "Old line").findViewById<View>(R.id.img_delete).performClick()
        rows(shown, 1)
        assertEquals(listOf("New line"), stored("projects", "title", "user_id" to user))

        // Recreated (turned), the screen switches its restored tabs; before a first reply a tap leaves them.
        controller.recreate()
        val turned = controller.get()
        // Setting selectedItemId on the BottomNavigationView runs its selection listener as a tap
        // would, so the restored screen must switch to the received tab.
        turned.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_received
        waitFor("received shown") { turned.supportFragmentManager.fragments.any { it is ReceivedProjectsFrg && it.isVisible } }
        val early = unanswered {
            Robolectric.buildActivity(ProjectsActivity::class.java).setup().get().also {
                it.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_received
                // The selection is read right after the tap, while the new screen's first request
                // is still unanswered. It must still be the created tab.
                assertEquals(R.id.navigation_created, it.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
            }
        }
        waitFor("early reply") { early.active != null }
    }

    /**
     * Opens a project with one half-done section, then renames the project, adds a section,
     * re-reads progress, discards a project that has no sections, walks from a section to its
     * activity, and deletes a section with a long press.
     */
    @Test
    fun openProjectEditAddSectionDiscard() {
        val user = signedInUser()
        SPUser.setString(context, "service_type_name", "Food")
        // The responsible person is the signed-in user's own e-mail. The project_res check below
        // expects this user's id there.
        val p = project(user, "Line 4", "responsible_person_email" to SPUser.getString(context, "email")!!)
        val cutting = section(user, p, "Cutting")
        // Sharpen is the only activity of Cutting. At 50 percent, it makes the section row show
        // 50%.
        post("updateActivityProgressV1", "user_id" to "$user", "id" to activity(user, cutting, "Sharpen").getString("id"), "progress" to "50")
        val open = Intent(context, OpenProjectActivity::class.java).putExtra("ITEM", pojo(p, ProjectData::class.java))
        val controller = Robolectric.buildActivity(OpenProjectActivity::class.java, open).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_activity_section)
        rows(list, 1)
        // containsAll checks the texts of every row, so the section name and its percentage must
        // both appear.
        assertTrue(texts(list).containsAll(listOf("Cutting", "50%")))
        assertEquals("$user", SPUser.getString(context, "project_res"))

        screen.findViewById<View>(R.id.img_edit).performClick()
        dialog().findViewById<EditText>(R.id.et_title).setText("Line 5")
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        waitFor("renamed") { text(screen, R.id.txt_project_name) == "Line 5" }
        assertEquals(listOf("Line 5"), stored("projects", "title", "user_id" to user))

        screen.findViewById<View>(R.id.fab_add_section).performClick()
        dialog().findViewById<EditText>(R.id.et_section_name).setText("Packing")
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        rows(list, 2)
        // Sections are read by the project id under share_id, in the order they were stored, with
        // the new Packing after Cutting.
        assertEquals(listOf("Cutting", "Packing"), stored("psections", "activity_name", "share_id" to p.getString("id")))

        // Back from a section whose progress changed: the project's progress is fetched again.
        SPUser.setBooleanValue(context, "update_section_data", true)
        // resume runs with update_section_data set to true, which makes the screen fetch the
        // project's progress again.
        controller.pause().resume()
        // The expected 25 is the mean of the two sections: Cutting at 50 and the new Packing at 0,
        // (50 + 0) / 2 = 25.
        waitFor("project progress") { SPUser.getString(context, "update_project_progress") == "25" }

        // A project left without sections is offered for discarding.
        val empty = Intent(context, OpenProjectActivity::class.java).putExtra("ITEM", pojo(project(user, "Empty"), ProjectData::class.java))
        // A second project, Empty, is created with no sections and opened on its own screen.
        val second = Robolectric.buildActivity(OpenProjectActivity::class.java, empty).setup().get()
        // img_empty turns visible only after the section read returns, so the back press below
        // acts on a project known to be empty.
        waitFor("sections read") { second.findViewById<View>(R.id.img_empty).visibility == View.VISIBLE }
        second.onBackPressed()
        // The positive button of the offer discards the project and closes the screen.
        confirm()
        waitFor("discarded") { second.isFinishing }
        assertEquals(listOf("Line 5"), stored("projects", "title", "user_id" to user))

        // The plain section list of a project leads to a section, and that to its activities.
        val sections = Robolectric.buildActivity(ActivitySectionActivity::class.java, open).setup().get()
        val sectionRows = sections.findViewById<RecyclerView>(R.id.rv_activity_section)
        rows(sectionRows, 2)
        // Row 0 is Cutting, the section that holds Sharpen, so the screen that follows lists one
        // activity.
        sectionRows.getChildAt(0).performClick()
        val sectionScreen = follow(sections, SectionItemActivity::class.java)
        val activityRows = sectionScreen.findViewById<RecyclerView>(R.id.rv_activity_section_item)
        rows(activityRows, 1)
        activityRows.getChildAt(0).performClick()
        assertEquals("Sharpen", text(follow(sectionScreen, ActivityItem::class.java), R.id.txt_activity_name))

        // A long press on a section offers to delete it.
        list.getChildAt(1).performLongClick()
        confirm()
        rows(list, 1)
        assertEquals(listOf("Cutting"), stored("psections", "activity_name", "share_id" to p.getString("id")))
    }

    /**
     * Covers a section screen: progress set through the dialog, rename, a new activity, saving
     * answers from the checkboxes, and opening the section by ids as a notification would.
     */
    @Test
    fun sectionEditAddActivityProgressAnswers() {
        val user = signedInUser()
        val p = project(user)
        val s = section(user, p, "Cutting")
        activity(user, s, "Sharpen")
        // The section screen is given an empty JSON array of project users before it starts.
        SPUser.setString(context, SPUser.PROJECT_USERS_DATA, "[]")
        val screen = Robolectric.buildActivity(SectionItemActivity::class.java, Intent(context, SectionItemActivity::class.java)
                .putExtra("SECTION_ITEM", pojo(s, ActivitySection::class.java)).putExtra("project_name", "Line 4")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_activity_section_item)
        rows(list, 1)
        assertTrue(texts(list).contains("Sharpen"))

        // The progress text of the first row opens the progress dialog. Tapping point_25 and then
        // the dialog's ok saves 25 percent.
        list.getChildAt(0).findViewById<View>(R.id.txt_progress).performClick()
        dialog().findViewById<View>(R.id.point_25).performClick()
        dialog().findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        waitFor("section progress") { SPUser.getString(context, "update_section_progress") == "25" }
        assertEquals(listOf("25"), stored("pactivities", "total_progress", "share_id" to p.getString("id")))
        waitFor("row progress") { list.getChildAt(0).findViewById<TextView>(R.id.txt_progress).text.toString() == "25%" }

        screen.findViewById<View>(R.id.img_edit).performClick()
        dialog().findViewById<EditText>(R.id.et_section_name).setText("Cutting 2")
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        waitFor("renamed") { text(screen, R.id.txt_section_name) == "Cutting 2" }
        assertEquals(listOf("Cutting 2"), stored("psections", "activity_name", "share_id" to p.getString("id")))

        screen.findViewById<View>(R.id.fab_add_activity).performClick()
        dialog().findViewById<EditText>(R.id.et_question).setText("Oil")
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        // Saving a new activity opens it in ActivityItem, and the section list grows to two rows
        // behind it.
        waitFor("activity opened") { nextActivity(screen) == ActivityItem::class.java.name }
        rows(list, 2)
        assertEquals(listOf("Sharpen", "Oil"), stored("pactivities", "question", "share_id" to p.getString("id")))

        // Only Sharpen is checked. The answers are still sent for both activities, so the history
        // message counts 2 and the stored answers are 1 for Sharpen and 0 for Oil, in list order.
        rowOf(list, "Sharpen").findViewById<View>(R.id.checkbox).performClick()
        screen.findViewById<View>(R.id.txt_update).performClick()
        waitFor("answers saved") { server.table("history").any { it["project_id"].asString == p.getString("id") && it["msg"].asString.endsWith("saved the answers of 2 activities") } }
        assertEquals(listOf("1", "0"), stored("pactivities", "answer", "share_id" to p.getString("id")))

        // Opened from a notification: the section is read by its id.
        val fromNote = Robolectric.buildActivity(SectionItemActivity::class.java, Intent(context, SectionItemActivity::class.java)
                .putExtra("share_id", p.getString("id")).putExtra("section_id", s.getString("id"))).setup().get()
        waitFor("section read") { text(fromNote, R.id.txt_section_name) == "Cutting 2" }
        rows(fromNote.findViewById(R.id.rv_activity_section_item), 2)
    }

    /**
     * Covers a single activity screen: saving progress, editing the question, opening it by ids as
     * from a notification, and deleting it.
     */
    @Test
    fun activityEditProgressDelete() {
        val user = signedInUser()
        val p = project(user)
        val s = section(user, p, "Cutting")
        val a = activity(user, s, "Sharpen")
        SPUser.setString(context, "project_owner", "$user")
        SPUser.setString(context, SPUser.PROJECT_USERS_DATA, "[]")
        // from_notification is false, so the screen works from the item extra. The share, project
        // and section names are passed beside it.
        val screen = Robolectric.buildActivity(ActivityItem::class.java, Intent(context, ActivityItem::class.java)
                .putExtra("from_notification", false).putExtra("item", pojo(a, SectionItem::class.java))
                .putExtra("share_id", p.getString("id")).putExtra("project_name", "Line 4").putExtra("section_name", "Cutting")).setup().get()
        assertEquals("Sharpen", text(screen, R.id.txt_activity_name))

        screen.findViewById<View>(R.id.point_25).performClick()
        screen.findViewById<View>(R.id.img_save).performClick()
        // point_25 then img_save stores 25 as total_progress for the project's one activity.
        waitFor("progress saved") { stored("pactivities", "total_progress", "share_id" to p.getString("id")) == listOf("25") }
        waitFor("progress kept") { SPUser.getBooleanValue(context, "update_progress") }

        screen.findViewById<View>(R.id.img_edit).performClick()
        dialog().findViewById<EditText>(R.id.et_question).setText("Sharpen blades")
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        waitFor("edited") { text(screen, R.id.txt_activity_name) == "Sharpen blades" }
        assertEquals(listOf("Sharpen blades"), stored("pactivities", "question", "share_id" to p.getString("id")))

        // Opened from a notification: the activity is read by its ids.
        val fromNote = Robolectric.buildActivity(ActivityItem::class.java, Intent(context, ActivityItem::class.java)
                .putExtra("from_notification", true).putExtra("share_id", p.getString("id"))
                .putExtra("section_id", s.getString("id")).putExtra("activity_id", a.getString("id"))).setup().get()
        // The screen's item stays null until the read by share_id, section_id and activity_id
        // returns. Only then is the title checked, which must show the edited question.
        waitFor("activity read") { fromNote.item != null }
        assertEquals("Sharpen blades", text(fromNote, R.id.txt_activity_name))

        screen.findViewById<View>(R.id.img_delete).performClick()
        confirm()
        // Confirming the delete finishes the screen.
        waitFor("deleted") { screen.isFinishing }
        assertTrue(stored("pactivities", "id", "share_id" to p.getString("id")).isEmpty())
        assertEquals(a.getString("id"), SPUser.getString(context, "activity_id"))
    }

    /**
     * Covers the attachments screen end to end: a seeded link, a file picked in the file manager
     * and uploaded, the link filter, viewing, downloading and deleting a picture, and a queue
     * larger than the screen.
     */
    @Test
    fun attachmentsListUploadFilterViewDownloadDelete() {
        val user = signedInUser()
        val p = project(user)
        val s = section(user, p, "Cutting")
        val a = activity(user, s, "Sharpen")
        // A link attachment is seeded first, so the screen opens with one row.
        post("attachProjectFile", "user_id" to "$user", "activity_id" to a.getString("id"), "link" to "example.com/spec")
        // The activity is read again after the attach, so the item passed to the screen carries
        // the link.
        val item = post("getProjectSectionActivitiesV1", "user_id" to "$user", "section_id" to s.getString("id"),
                "activity_id" to a.getString("id")).getJSONObject("response")
        SPUser.setString(context, "project_owner", "$user")
        grantStorage()
        // External storage is reported as mounted, so the file manager can list it and the
        // download can write to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val controller = Robolectric.buildActivity(ShowAttachmentsActivity::class.java, Intent(context, ShowAttachmentsActivity::class.java)
                .putExtra("item", pojo(item, SectionItem::class.java)).putExtra("item_position", 0).putExtra("project_name", "Line 4")
                .putExtra("section_name", "Cutting").putExtra("from_notification", false)).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_history_project)
        rows(list, 1)
        assertTrue(texts(list).contains("example.com/spec"))

        // Upload: a file picked in the file manager joins the queue and goes up on "upload".
        val png = File(Environment.getExternalStorageDirectory(), "plan.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        screen.findViewById<View>(R.id.fb_attach).performClick()
        dialog().findViewById<View>(R.id.txt_file_manager).performClick()
        val picker = follow(screen, FileManagerActivity::class.java)
        val files = picker.findViewById<ListView>(R.id.list_view)
        waitFor("files") { files.adapter.count > 0 }
        // The row is found by file name among the adapter's File items, because the order of the
        // storage listing is not fixed.
        val row = (0 until files.adapter.count).first { (files.adapter.getItem(it) as File).name == "plan.png" }
        files.performItemClick(files.adapter.getView(row, null, files), row, row.toLong())
        // Picking a file finishes the picker at once.
        assertTrue(picker.isFinishing)
        // pause then resume brings the attachments screen back after the picker. The saved paths
        // of the media scanner shadow show that the picked file was handed to a scan.
        controller.pause().resume()
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.absolutePath))
        screen.selectedFile(png.absolutePath, "image/png") // what the media scan reports for it
        rows(list, 1)
        screen.findViewById<View>(R.id.btn_upload).performClick()
        // Both names are stored under the activity id as type_id, the seeded link first and then
        // plan.png.
        waitFor("uploaded") { stored("attachments", "file_name", "type_id" to a.getString("id")) == listOf("example.com/spec", "plan.png") }
        // The file type bar turning visible again marks that the screen has left the upload queue
        // and shows its attachment list.
        waitFor("list back") { screen.findViewById<View>(R.id.lyt_file_type).visibility == View.VISIBLE }

        // Filters: the images only, then the links only (as many as the images), then all.
        rows(list, 1)
        assertTrue(texts(list).contains("plan.png"))
        screen.findViewById<View>(R.id.img_link).performClick()
        waitFor("links only") { texts(list).contains("example.com/spec") && !texts(list).contains("plan.png") }
        screen.findViewById<View>(R.id.img_link).performClick()
        // A second tap on the link filter goes back to all attachments, the link and the picture.
        rows(list, 2)

        // View the picture, then download and delete it.
        list.getChildAt(1).performClick()
        val stored = server.table("attachments").first { it["file_name"].asString == "plan.png" }
        assertEquals(stored["file"].asString, follow(screen, PinchActivity::class.java).intent.getStringExtra("url"))
        list.getChildAt(1).findViewById<View>(R.id.lyt_more).performClick()
        dialog().findViewById<View>(R.id.img_download).performClick()
        // The download lands under the app's name, in Downloads/Pictures, with the original file
        // name.
        val saved = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/Downloads/Pictures/plan.png")
        // The downloaded bytes must equal the four uploaded bytes.
        waitFor("downloaded") { saved.exists() && saved.readBytes().contentEquals(png.readBytes()) }
        list.getChildAt(1).findViewById<View>(R.id.lyt_more).performClick()
        dialog().findViewById<View>(R.id.img_delete).performClick()
        confirm()
        waitFor("deleted") { stored("attachments", "file_name", "type_id" to a.getString("id")) == listOf("example.com/spec") }
        rows(list, 1)

        // More files queued than rows on screen all go up.
        for (n in 1..12) screen.selectedFile(File(png.parentFile, "p$n.png").apply { writeBytes(byteArrayOf(5)) }.absolutePath, "image/png")
        waitFor("queue shown") { list.childCount > 1 }
        // Fewer than twelve child views shows the RecyclerView binds only the rows on screen. The
        // upload must still send every queued file, not just the visible ones.
        assertTrue(list.childCount < 12)
        screen.findViewById<View>(R.id.btn_upload).performClick()
        // Thirteen is the link plus the twelve new files, since plan.png was deleted above.
        waitFor("12 uploaded") { stored("attachments", "id", "type_id" to a.getString("id")).size == 13 }
    }

    /**
     * Covers assigning a person with section rights, inviting an unknown e-mail, editing the
     * rights from the people list, and removing the person.
     */
    @Test
    fun assignPeopleEditRemoveInvite() {
        val mate = "m${System.nanoTime()}@example.com"
        val mateId = signedInUser(mate)
        val user = signedInUser()
        SPUser.setString(context, "service_type_name", "Food")
        val p = project(user)
        section(user, p, "Cutting")
        val screen = Robolectric.buildActivity(OpenProjectActivity::class.java,
                Intent(context, OpenProjectActivity::class.java).putExtra("ITEM", pojo(p, ProjectData::class.java))).setup().get()
        // PROJECT_USERS_DATA holds an e-mail once the screen has fetched the project's users, so
        // the assign dialog below acts on a loaded project.
        waitFor("project users kept") { SPUser.getString(context, SPUser.PROJECT_USERS_DATA)!!.contains("@") }

        screen.findViewById<View>(R.id.img_assign_to).performClick()
        dialog().findViewById<EditText>(R.id.edit_txt_mail).setText(mate)
        // Tapping layout_section turns on the section permission, stored as yes. The same tap in
        // the edit dialog below turns it back to no.
        dialog().findViewById<View>(R.id.layout_section).performClick()
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        waitFor("assigned") { stored("members", "p_section", "receiver_id" to mateId) == listOf("yes") }

        // An unknown e-mail is offered an invitation.
        val stranger = "s${System.nanoTime()}@example.com"
        screen.findViewById<View>(R.id.img_assign_to).performClick()
        dialog().findViewById<EditText>(R.id.edit_txt_mail).setText(stranger)
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        // android.R.id.message is the message view of an alert dialog. The safe calls let the wait
        // keep polling while the newest dialog is still the assign form, which has no such view.
        waitFor("invite offered") { dialog().findViewById<TextView>(android.R.id.message)?.text?.contains(stranger) == true }
        confirm()
        // The invite is stored against the stranger's e-mail with the inviting user's id.
        waitFor("invited") { stored("invites", "user_id", "email" to stranger) == listOf("$user") }

        screen.findViewById<View>(R.id.img_people).performClick()
        val people = follow(screen, AssignedPeopleActivity::class.java)
        val list = people.findViewById<ListView>(R.id.listView)
        // Two people are listed, and the second row shows the assigned mate.
        val shown = listRows(list, 2)
        assertTrue(texts(shown[1]).contains(mate))
        // The ListView is measured and laid out by hand at 1080 by 4000 pixels. Only after that
        // does it attach child views, so getChildAt(1) exists for the long press.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        longPress(list.getChildAt(1))
        assertEquals(null, shadowOf(people).peekNextStartedActivity()) // the long press opens no history
        confirm() // edit
        dialog().findViewById<View>(R.id.layout_section).performClick()
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        // The edit dialog's toggle flips the section permission from yes to no.
        waitFor("permission changed") { stored("members", "p_section", "receiver_id" to mateId) == listOf("no") }

        // The row is rebuilt from the adapter rather than taken from the laid-out children. The
        // long press therefore acts on the current data after the edit.
        list.adapter.getView(1, null, list).performLongClick()
        confirm(DialogInterface.BUTTON_NEUTRAL) // remove
        // The neutral button picks remove. The positive button of the confirmation that follows
        // carries it out.
        confirm()
        waitFor("removed") { stored("members", "id", "receiver_id" to mateId).isEmpty() }
        waitFor("row gone") { list.adapter.count == 1 }
    }

    /**
     * Shares a project with a registered e-mail from the share screen, then removes the share and
     * sees the empty state come back.
     */
    @Test
    fun shareProjectAndUnshare() {
        val mate = "m${System.nanoTime()}@example.com"
        signedInUser(mate)
        val user = signedInUser()
        val p = project(user)
        val screen = Robolectric.buildActivity(ShareProjectActivity::class.java,
                Intent(context, ShareProjectActivity::class.java).putExtra("ITEM", pojo(p, ProjectData::class.java))).setup().get()
        // The share list starts empty. Waiting for img_empty ensures the first read has returned
        // before the send.
        waitFor("empty list") { screen.findViewById<View>(R.id.img_empty).visibility == View.VISIBLE }
        screen.findViewById<EditText>(R.id.et_mail).setText(mate)
        screen.findViewById<View>(R.id.img_send).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.rv_shared_list)
        rows(list, 1)
        assertTrue(texts(list).contains(mate))
        // The share is stored under the project id as share_id with the mate's e-mail.
        assertEquals(listOf(mate), stored("shares", "email", "share_id" to p.getString("id")))

        list.getChildAt(0).findViewById<View>(R.id.img_remove).performClick()
        confirm()
        waitFor("unshared") { stored("shares", "email", "share_id" to p.getString("id")).isEmpty() }
        waitFor("empty again") { screen.findViewById<View>(R.id.img_empty).visibility == View.VISIBLE }
    }

    @Test
    fun historyOfProjectSectionActivityPerson() {
        val mate = "m${System.nanoTime()}@example.com"
        val mateId = signedInUser(mate)
        val user = signedInUser()
        val p = project(user)
        val s = section(user, p, "Cutting")
        val a = activity(user, s, "Sharpen")
        // Adding the mate straight through post leaves a history entry naming the mate, which the
        // project and person histories must show.
        post("addUserToProject", "user_id" to "$user", "email_id" to mate, "project_id" to p.getString("id"))
        SPUser.setString(context, SPUser.PROJECT_USERS_DATA, "[]")
        SPUser.setString(context, "project_owner", "$user")

        val project = Robolectric.buildActivity(OpenProjectActivity::class.java,
                Intent(context, OpenProjectActivity::class.java).putExtra("ITEM", pojo(p, ProjectData::class.java))).setup().get()
        project.findViewById<View>(R.id.img_history).performClick()
        val ofProject = follow(project, HistoryProjectActivity::class.java).findViewById<RecyclerView>(R.id.rv_history_project)
        // Four entries, matching the four seeding calls above: the project, the section, the
        // activity and the added person.
        waitFor("project history") { ofProject.adapter?.itemCount == 4 }
        assertTrue(texts(ofProject).any { it.endsWith("added Ann Lee to the project Line 4") })

        val section = Robolectric.buildActivity(SectionItemActivity::class.java, Intent(context, SectionItemActivity::class.java)
                .putExtra("SECTION_ITEM", pojo(s, ActivitySection::class.java)).putExtra("project_name", "Line 4")).setup().get()
        section.findViewById<View>(R.id.img_history).performClick()
        val ofSection = follow(section, HistoryProjectActivity::class.java).findViewById<RecyclerView>(R.id.rv_history_project)
        waitFor("section history") { texts(ofSection).any { it.endsWith("added the section Cutting") } }

        val activity = Robolectric.buildActivity(ActivityItem::class.java, Intent(context, ActivityItem::class.java)
                .putExtra("from_notification", false).putExtra("item", pojo(a, SectionItem::class.java))
                .putExtra("share_id", p.getString("id")).putExtra("project_name", "Line 4").putExtra("section_name", "Cutting")).setup().get()
        activity.findViewById<View>(R.id.img_history).performClick()
        val ofActivity = follow(activity, HistoryProjectActivity::class.java).findViewById<RecyclerView>(R.id.rv_history_project)
        waitFor("activity history") { texts(ofActivity).any { it.endsWith("added the activity Sharpen") } }

        project.findViewById<View>(R.id.img_people).performClick()
        val people = follow(project, AssignedPeopleActivity::class.java)
        // Row 1 of the people list is the mate. Tapping it opens that person's history.
        val person = listRows(people.findViewById(R.id.listView), 2)[1]
        person.performClick()
        val ofPerson = follow(people, HistoryProjectActivity::class.java)
        assertEquals("Ann Lee", text(ofPerson, R.id.txt_person_name))
        val personRows = ofPerson.findViewById<RecyclerView>(R.id.rv_history_project)
        waitFor("person history") { texts(personRows).any { it.contains("added Ann Lee to the project") } }
        assertEquals("$mateId", server.table("history").first { it["msg"].asString.contains("added Ann Lee") && it["project_id"].asString == p.getString("id") }["subject_id"].asString)
    }

    /**
     * Checks the project bar chart and the section milestone chart, and that each is saved as an
     * image under the app's Project folder only once storage permission is granted.
     */
    @Test
    fun projectAndMilestoneChartsSaved() {
        val user = signedInUser()
        val p = project(user)
        val cutting = section(user, p, "Cutting")
        section(user, p, "Packing")
        val sharpen = activity(user, cutting, "Sharpen")
        activity(user, cutting, "Oil")
        // answer is a JSON array of id and answer pairs. Only Sharpen is answered, with 1.
        post("saveSharedActivityAns", "user_id" to "$user", "share_id" to p.getString("id"),
                "answer" to "[{\"id\":\"${sharpen.getString("id")}\",\"answer\":\"1\"}]")
        post("updateActivityProgressV1", "user_id" to "$user", "id" to sharpen.getString("id"), "progress" to "100")
        // Both saved charts are expected in this folder, so the counts below go from one file to
        // two.
        val projectDir = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/Project")

        val open = Robolectric.buildActivity(OpenProjectActivity::class.java,
                Intent(context, OpenProjectActivity::class.java).putExtra("ITEM", pojo(p, ProjectData::class.java))).setup().get()
        open.findViewById<View>(R.id.img_chart).performClick()
        val chart = follow(open, ProjectChartActivity::class.java)
        val bars = chart.findViewById<BarChart>(R.id.chart)
        waitFor("bars") { bars.data != null }
        val totals = bars.data.getDataSetByIndex(0)
        val done = bars.data.getDataSetByIndex(1)
        // One entry per section. The totals set has 2 for Cutting, which holds Sharpen and Oil,
        // and 0 for Packing. The second set has 1 for Cutting, from Sharpen, which is answered and
        // at 100, and 0 for Packing.
        assertEquals(listOf(2f, 0f), (0 until totals.entryCount).map { totals.getEntryForIndex(it).y })
        assertEquals(listOf(1f, 0f), (0 until done.entryCount).map { done.getEntryForIndex(it).y })
        // At this point no storage permission has been granted, so the save must be refused.
        saveRefused(chart)
        grantStorage()
        chart.findViewById<View>(R.id.txt_save).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)) // the capture is posted for later
        // Exactly one image after the first save.
        waitFor("project chart saved") { projectDir.listFiles()?.size == 1 }

        val section = Robolectric.buildActivity(SectionItemActivity::class.java, Intent(context, SectionItemActivity::class.java)
                .putExtra("SECTION_ITEM", pojo(cutting, ActivitySection::class.java)).putExtra("project_name", "Line 4")).setup().get()
        section.findViewById<View>(R.id.img_chart).performClick()
        val milestones = follow(section, MilestoneChartActivity::class.java)
        val line = milestones.findViewById<LineChart>(R.id.chart_milestone)
        waitFor("milestones") { line.data != null }
        // The milestone line has a single entry for the section's data.
        assertEquals(1, (line.data.getDataSetByIndex(0) as com.github.mikephil.charting.data.LineDataSet).entryCount)
        // Storage was granted for the project chart, so it is denied again before the refusal is
        // checked.
        shadowOf(context as android.app.Application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        saveRefused(milestones)
        grantStorage()
        Thread.sleep(1000) // the saved images are named by the second
        milestones.findViewById<View>(R.id.txt_save).performClick()
        assertEquals("Cutting", text(milestones, R.id.txt_chart_name))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // The second image sits beside the first, which the one-second gap keeps from sharing its
        // name.
        waitFor("milestone chart saved") { projectDir.listFiles()?.size == 2 }
    }

    /** The text of the toast shown last. */
    fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    /**
     * Checks how the screens show replies: a success message that closes the dialog, a refusal
     * that keeps it open, an invite offer declined, and the try-again text when no connection can
     * be made.
     */
    @Test
    fun repliesSuccessFailureInviteAndRefusedConnection() {
        val mate = "m${System.nanoTime()}@example.com"
        val mateId = signedInUser(mate)
        val owner = "o${System.nanoTime()}@example.com"
        val user = signedInUser(owner)
        SPUser.setString(context, "service_type_name", "Food")
        val p = project(user)
        val screen = Robolectric.buildActivity(OpenProjectActivity::class.java,
                Intent(context, OpenProjectActivity::class.java).putExtra("ITEM", pojo(p, ProjectData::class.java))).setup().get()
        // Returns the assign dialog, so each case can check whether it closed after the reply.
        fun assign(mail: String): Dialog {
            screen.findViewById<View>(R.id.img_assign_to).performClick()
            val assign = dialog()
            assign.findViewById<EditText>(R.id.edit_txt_mail).setText(mail)
            assign.findViewById<View>(R.id.btn_submit).performClick()
            return assign
        }

        // Success (status 200): the dialog closes and the server's message is shown.
        val first = assign(mate)
        waitFor("added") { !first.isShowing }
        assertEquals("Ann Lee has been added", toast())
        assertEquals(1, stored("members", "id", "receiver_id" to mateId).size)

        // Failure without invite: the message is shown and the dialog stays for a correction.
        val again = assign(owner)
        waitFor("refused") { toast() == "$owner owns this project" }
        assertTrue(again.isShowing)

        // Failure with invite = 1: an invitation is offered; "no" sends none.
        val stranger = "s${System.nanoTime()}@example.com"
        assign(stranger)
        waitFor("invite offered") { dialog().findViewById<TextView>(android.R.id.message)?.text?.contains(stranger) == true }
        // The negative button declines the invitation, so no invite row is stored for the
        // stranger.
        confirm(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(stored("invites", "id", "email" to stranger).isEmpty())

        // No connection: the lists come up empty and the try-again text is shown.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "$closed")
        // The JDK's default nonProxyHosts lets localhost and 127.* bypass the proxy. An empty
        // value sends even local requests to the dead proxy.
        System.setProperty("http.nonProxyHosts", "")
        try {
            val projects = Robolectric.buildActivity(ProjectsActivity::class.java).setup().get()
            waitFor("tabs") { projects.supportFragmentManager.fragments.any { it is CreatedProjectsFrg && it.view != null } }
            val created = projects.supportFragmentManager.fragments.first { it is CreatedProjectsFrg }
            assertEquals(View.VISIBLE, created.requireView().findViewById<View>(R.id.img_empty).visibility)
            // The tab's list stays empty and an alert dialog carries the try-again text.
            assertEquals(context.getString(R.string.try_again_later), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())

            // Creating a project, adding a person or a section, and sharing show the try-again text too.
            created.requireView().findViewById<View>(R.id.fab_create).performClick()
            val form = dialog()
            form.findViewById<EditText>(R.id.et_title).setText("New line")
            form.findViewById<View>(R.id.btn_submit).performClick()
            // The form's own dialog is excluded, so this waits for a new dialog holding the
            // try-again message.
            waitFor("create refused") { dialog() !== form && dialog().findViewById<TextView>(android.R.id.message)?.text?.toString() == context.getString(R.string.try_again_later) }
            fun refused(action: () -> Unit) {
                // Toasts are reset first, so a try-again toast from an earlier step cannot satisfy
                // the wait.
                org.robolectric.shadows.ShadowToast.reset()
                action()
                waitFor("try again") { toast() == context.getString(R.string.try_again_later) }
            }
            // The project screen was built before the proxy was set. Its later requests go through
            // the proxy too and fail the same way.
            refused { assign(mate) }
            refused {
                screen.findViewById<View>(R.id.fab_add_section).performClick()
                dialog().findViewById<EditText>(R.id.et_section_name).setText("Packing")
                dialog().findViewById<View>(R.id.btn_submit).performClick()
            }
            val share = Robolectric.buildActivity(ShareProjectActivity::class.java,
                    Intent(context, ShareProjectActivity::class.java).putExtra("ITEM", pojo(p, ProjectData::class.java))).setup().get()
            share.findViewById<EditText>(R.id.et_mail).setText(mate)
            refused { share.findViewById<View>(R.id.img_send).performClick() }
        } finally {
            listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts").forEach { System.clearProperty(it) }
        }
    }

    /**
     * Checks activity dates: the full value sent for picked dates, zero dates from the server
     * shown as blank and sent back empty, and both dates required before an assignment is sent.
     */
    @Test
    fun activityDatesPickedRequiredAndUnset() {
        val user = signedInUser()
        val p = project(user)
        val s = section(user, p, "Cutting")
        SPUser.setString(context, SPUser.PROJECT_USERS_DATA, "[]")
        SPUser.setString(context, "project_owner", "$user")
        val section = Robolectric.buildActivity(SectionItemActivity::class.java, Intent(context, SectionItemActivity::class.java)
                .putExtra("SECTION_ITEM", pojo(s, ActivitySection::class.java)).putExtra("project_name", "Line 4")).setup().get()
        // The section starts with no activities, so img_empty shows once its read returns.
        waitFor("empty section") { section.findViewById<View>(R.id.img_empty).visibility == View.VISIBLE }

        // New activity: picked days are sent in full and shown as the day only.
        section.findViewById<View>(R.id.fab_add_activity).performClick()
        val add = dialog()
        fun pick(field: Int, year: Int, month: Int, day: Int) {
            add.findViewById<View>(field).performClick()
            (dialog() as android.app.DatePickerDialog).updateDate(year, month, day)
            confirm()
        }
        pick(R.id.et_start_date, 2027, 0, 5)
        pick(R.id.et_end_date, 2027, 0, 20)
        assertEquals("2027-01-05", add.findViewById<EditText>(R.id.et_start_date).text.toString())
        add.findViewById<EditText>(R.id.et_question).setText("Oil")
        add.findViewById<View>(R.id.btn_submit).performClick()
        // The picked days are stored with a midnight time, 2027-01-05 00:00:00 and 2027-01-20
        // 00:00:00.
        waitFor("saved") { stored("pactivities", "start_date", "share_id" to p.getString("id")) == listOf("2027-01-05 00:00:00") }
        assertEquals(listOf("2027-01-20 00:00:00"), stored("pactivities", "end_date", "share_id" to p.getString("id")))

        // Dates the server holds as zeros are not shown, and an edit sends them as unset.
        val zeroed = post("saveProjectSectionActivity", "user_id" to "$user", "section_id" to s.getString("id"), "question" to "Sweep",
                "start_date" to "0000-00-00 00:00:00", "end_date" to "0000-00-00 00:00:00").getJSONObject("response")
        val item = Robolectric.buildActivity(ActivityItem::class.java, Intent(context, ActivityItem::class.java)
                .putExtra("from_notification", false).putExtra("item", pojo(zeroed, SectionItem::class.java))
                .putExtra("share_id", p.getString("id")).putExtra("project_name", "Line 4").putExtra("section_name", "Cutting")).setup().get()
        // A start date held as all zeros is shown as an empty text.
        assertEquals("", text(item, R.id.txt_start_date))
        item.findViewById<View>(R.id.img_edit).performClick()
        assertEquals("", dialog().findViewById<EditText>(R.id.et_start_date).text.toString())
        dialog().findViewById<View>(R.id.btn_submit).performClick()
        // Submitting the edit unchanged sends the start date empty, so the stored start_date
        // becomes an empty string.
        waitFor("edited") { server.table("pactivities").first { it["id"].asString == zeroed.getString("id") }["start_date"].asString == "" }

        // Assigning asks for both dates before anything is sent.
        item.findViewById<View>(R.id.img_assign).performClick()
        val assign = dialog()
        assign.findViewById<EditText>(R.id.et_person_mail).setText(SPUser.getString(context, "email"))
        assign.findViewById<View>(R.id.btn_submit).performClick()
        // The first submit stops at the missing start date with an error on that field. The second
        // stops at the end date, so both are set before anything is sent.
        assertEquals("Select Start date", assign.findViewById<EditText>(R.id.et_start_date).error.toString())
        assign.findViewById<EditText>(R.id.et_start_date).setText("2027-02-01")
        assign.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("Select End date", assign.findViewById<EditText>(R.id.et_end_date).error.toString())
        assign.findViewById<EditText>(R.id.et_end_date).setText("2027-02-03")
        assign.findViewById<View>(R.id.btn_submit).performClick()
        waitFor("assigned") { !assign.isShowing }
        val saved = server.table("pactivities").first { it["id"].asString == zeroed.getString("id") }
        // The typed dates are stored as given, without a time. The owner is the user whose own
        // e-mail was entered.
        assertEquals(listOf("2027-02-01", "2027-02-03", "$user"), listOf(saved["start_date"].asString, saved["end_date"].asString, saved["owner_id"].asString))
    }

    /**
     * Covers the previews of video and audio attachments, the video opened from the activity
     * screen, and the image, audio and document pickers that store the chosen path in SPUser.
     */
    @Test
    fun attachmentPickersAndPreviews() {
        val user = signedInUser()
        val p = project(user)
        val s = section(user, p, "Cutting")
        val a = activity(user, s, "Sharpen")
        val clip = server.baseUrl() + "media/clip.mp4"
        val memo = server.baseUrl() + "media/memo.m4a"
        post("attachProjectFile", "user_id" to "$user", "activity_id" to a.getString("id"), "link" to clip, "file_type" to "video/mp4")
        post("attachProjectFile", "user_id" to "$user", "activity_id" to a.getString("id"), "link" to memo, "file_type" to "audio/mp4")
        val item = pojo(post("getProjectSectionActivitiesV1", "user_id" to "$user", "section_id" to s.getString("id"),
                "activity_id" to a.getString("id")).getJSONObject("response"), SectionItem::class.java)
        SPUser.setString(context, "project_owner", "$user")
        grantStorage()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // ShadowMediaPlayer is given the memo's data source with a duration of 1000 ms and a
        // preparation delay of 0, so the audio player can prepare it without a real file.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(memo),
                org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0))
        val screen = Robolectric.buildActivity(ShowAttachmentsActivity::class.java, Intent(context, ShowAttachmentsActivity::class.java)
                .putExtra("item", item).putExtra("item_position", 0).putExtra("project_name", "Line 4")
                .putExtra("section_name", "Cutting").putExtra("from_notification", false)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_history_project)
        // Two rows, the video first and then the recording.
        rows(list, 2)

        // Previews: the video plays in a dialog, the recording in the audio player.
        list.getChildAt(0).performClick()
        // The video dialog's VideoView is set to the clip's url, read back through the Robolectric
        // shadow.
        assertEquals(clip, shadowOf(dialog().findViewById<android.widget.VideoView>(R.id.video_view)).videoURIString)
        dialog().dismiss()
        list.getChildAt(1).performClick()
        assertEquals("memo.m4a", dialog().findViewById<TextView>(R.id.txt_file_name).text.toString())
        dialog().dismiss()
        val activityScreen = Robolectric.buildActivity(ActivityItem::class.java, Intent(context, ActivityItem::class.java)
                .putExtra("from_notification", false).putExtra("item", item).putExtra("share_id", p.getString("id"))
                .putExtra("project_name", "Line 4").putExtra("section_name", "Cutting")).setup().get()
        activityScreen.findViewById<View>(R.id.img_video).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The video icon adds exactly one VideoFrg, and its PATH argument holds the clip's url.
        val video = activityScreen.supportFragmentManager.fragments.filterIsInstance<com.torlanor.app.fragments.VideoFrg>().single()
        assertEquals(clip, video.requireArguments().getString("PATH"))

        // Pickers: a picture and a song from the media store, a document from the storage.
        val root = Environment.getExternalStorageDirectory()
        val photo = File(root, "DCIM/p1.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        val song = File(root, "Music/s1.mp3").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(2)) }
        val doc = File(root, "Docs/spec.pdf").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(3)) }
        MediaStoreStandIn.paths.addAll(listOf(photo.absolutePath, song.absolutePath))
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        fun pick(option: Int): android.app.Activity {
            screen.findViewById<View>(R.id.fb_attach).performClick()
            dialog().findViewById<View>(option).performClick()
            // from_gallery is reset to false before each pick, so the later check for true shows
            // that this pick set it.
            SPUser.setBooleanValue(context, "from_gallery", false)
            // The started intent is rebuilt as a screen of the class it names, since each option
            // opens a different picker.
            return shadowOf(screen).nextStartedActivity.let { Robolectric.buildActivity(Class.forName(it.component!!.className)
                    .asSubclass(android.app.Activity::class.java), it).setup().get() }
        }
        val images = pick(R.id.txt_images)
        val grid = images.findViewById<android.widget.GridView>(R.id.grid_view)
        waitFor("pictures") { grid.adapter != null }
        // Position 0 of the grid is p1.jpg. Tapping its thumbnail finishes the picker and stores
        // its path under file_path.
        grid.adapter.getView(0, null, grid)!!.findViewById<View>(R.id.img_thumbnail).performClick()
        assertTrue(images.isFinishing)
        assertEquals(photo.absolutePath, SPUser.getString(context, "file_path"))
        for ((option, file) in listOf(R.id.txt_audios to song, R.id.txt_documents to doc)) {
            val picker = pick(option)
            val files = picker.findViewById<RecyclerView>(R.id.rv_audios_docs)
            waitFor("files") { files.childCount > 0 }
            (0 until files.childCount).map { files.getChildAt(it) }.first { texts(it).contains(file.name) }.performClick()
            assertTrue(picker.isFinishing)
            assertEquals(file.absolutePath, SPUser.getString(context, "file_path"))
            assertTrue(SPUser.getBooleanValue(context, "from_gallery"))
        }
    }
}
