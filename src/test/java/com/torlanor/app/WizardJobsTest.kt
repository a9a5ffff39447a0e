/*
 * Drives the lean observation wizard and the screens around it, with all data read back from the
 * server's tables and from the app's preference stores. observer prepares a signed-in user whose
 * plan enables chosen features. rows lays a RecyclerView out tall enough that all its rows exist
 * as children, and step opens a wizard screen from the previous intent, answers its first row and
 * presses Next. The tests cover adding, editing and deleting activities, sections and questions
 * through dialog buttons, as well as timing an activity, its log, and the 5S sustain scores. next,
 * press and dialogWith find the screen or dialog that each click opened.
 */
package com.torlanor.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.torlanor.app.activities.ActivityLogActivity
import com.torlanor.app.activities.AudiosDocsActivity
import com.torlanor.app.activities.ErgonomicActivity
import com.torlanor.app.activities.FileListLeanActivity
import com.torlanor.app.activities.FileListSustainActivity
import com.torlanor.app.activities.FiveSObservationActivity
import com.torlanor.app.activities.FiveSSustainActivity
import com.torlanor.app.activities.NonValueAddedActivity
import com.torlanor.app.activities.OperationalValueAddedActivity
import com.torlanor.app.activities.ProcessActivity
import com.torlanor.app.activities.UnsafeObservationActivity
import com.torlanor.app.activities.UserSectionActivity
import com.torlanor.app.activities.UserSectionQuestionActivity
import com.torlanor.app.activities.ValueAddedActivity
import com.torlanor.app.colorpicker.ColorPickerActivity
import com.torlanor.app.preference.SPColors
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPSectionData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/** J15 observation wizard, J16 activities of a step, J17 timing and log, J18 user sections, J19 5S sustain. */
class WizardJobsTest : AppTest() {

    /** A signed-in user on service 1 with a plan whose features are [features] (the state a valid plan check leaves). */
    private fun observer(features: String): Long {
        // Returns the id of the signed-in user; tests compare it as a string with the owner_id or
        // user_id of server rows.
        val me = signedInUser()
        SPUser.setString(context, "service_type", "1")
        SPUser.setString(context, "service_type_name", "Manufacturing")
        SPUser.setString(context, "current_plan", "Monthly")
        // The feature list decides which optional wizard steps the user gets; the full wizard test
        // enables the unsafe, ergonomic and user-section steps.
        Utility.enableFeatures(context, features)
        // Marks the colours as already fetched for this user.
        SPUser.setBooleanValue(context, "got_colours", true)
        return me
    }

    /** The rows of a list once it has its adapter, laid out in full. */
    private fun rows(list: RecyclerView): List<View> {
        // Rows exist only once the list has an adapter, which is set when its data has loaded.
        waitFor("list") { list.adapter != null }
        // A RecyclerView creates children only for rows that fit its height, so the list is
        // measured 1080 wide and 20000 tall. That makes every row a child, unless the rows
        // together are taller than 20000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Throws NoSuchElementException when no laid-out row has that name, which fails the test at
     * the lookup.
     */
    private fun row(list: RecyclerView, name: String): View =
        rows(list).first { it.findViewById<TextView>(R.id.tv_value_added_name).text == name }

    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.tv_value_added_name).text.toString() }

    /** Starts a wizard step from the intent the previous step started, answers yes to its first row, goes next. */
    @Suppress("UNCHECKED_CAST")
    private fun step(cls: Class<out Activity>, from: Intent?, listId: Int, yes: Boolean = true): Activity {
        // The intent from the previous step is passed in so the screen gets the same extras it
        // would in the app; tests that start mid-wizard pass null.
        val screen = Robolectric.buildActivity(cls as Class<Activity>, from).setup().get()
        val list = screen.findViewById<RecyclerView>(listId)
        if (yes) rows(list)[0].findViewById<View>(R.id.rb_value_added_yes).performClick() else rows(list)
        screen.findViewById<View>(R.id.iv_footer_next).performClick()
        return screen
    }

    /**
     * Pops the started intent and checks its target class, so each call consumes exactly one
     * started screen.
     */
    private fun next(screen: Activity, cls: Class<*>): Intent {
        waitFor("next screen of ${screen.javaClass.simpleName}") { shadowOf(screen).peekNextStartedActivity() != null }
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    /** Presses a button of the newest AlertDialog (its listener runs from the main looper). */
    private fun press(which: Int) {
        // Takes the newest AlertDialog, so after a button opens a second dialog the next press
        // goes to that one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        // Lets work that the button's listener posted to the main looper run before the test goes
        // on.
        ShadowLooper.idleMainLooper()
    }

    /** The newest shown dialog holding view [id] (the progress overlays are dialogs too). */
    private fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * Takes the newest file of this owner, that is, the one the wizard just submitted.
     */
    private fun file(owner: Long) = server.table("files").last { it.get("owner_id").asString == owner.toString() }

    /**
     * Answers are compared as strings, so a yes is "1" whether the server stored it as a number or
     * as text.
     */
    private fun yesNames(file: JsonObject, kind: String) =
        file.getAsJsonArray(kind).map { it.asJsonObject }.filter { it.get("answer").asString == "1" }.map { it.get("name").asString }

    /**
     * Runs the whole wizard once and checks that the submitted file carries each step's yes
     * answers. It then checks that Next without a loaded list leaves the stored answers alone.
     */
    @Test
    fun observationWizardSubmitsEveryStepsAnswers() {
        val me = observer("unsafe,ergonomic,user_section")
        // The section and its question must exist before the wizard starts, so that the
        // user-section step has a row to answer.
        val section = post("save_section", "user_id" to me.toString(), "title" to "Stores", "color" to "#123456").getJSONObject("response").getString("id")
        post("saveSectionQuestion", "user_id" to me.toString(), "section_id" to section, "title" to "Shelves labelled")

        val process = Robolectric.buildActivity(ProcessActivity::class.java).setup().get()
        process.findViewById<EditText>(R.id.et_process_what).setText("Anna")
        process.findViewById<EditText>(R.id.et_process_loction).setText("Hall 2")
        process.findViewById<View>(R.id.btn_search_next).performClick()
        // The process screen stores the name before starting the first step, so it is checked only
        // after the next screen is queued.
        var intent = next(process, ValueAddedActivity::class.java)
        assertEquals("Anna", SPData.getString(context, "observation_name"))

        // Each triple gives a screen, the id of its list, and the screen its Next must start. Each
        // round checks that the current intent targets the screen, then answers that screen and
        // takes its outgoing intent.
        for ((cls, list, then) in listOf(
            Triple(ValueAddedActivity::class.java, R.id.rv_value_added, NonValueAddedActivity::class.java),
            Triple(NonValueAddedActivity::class.java, R.id.rv_non_value_added, OperationalValueAddedActivity::class.java),
            Triple(OperationalValueAddedActivity::class.java, R.id.rv_operationl_value_added, UnsafeObservationActivity::class.java),
            Triple(UnsafeObservationActivity::class.java, R.id.rv_unsafe_obervation, FiveSObservationActivity::class.java),
            Triple(FiveSObservationActivity::class.java, R.id.rv_obervation, ErgonomicActivity::class.java),
            Triple(ErgonomicActivity::class.java, R.id.rv_ergonomic, UserSectionQuestionActivity::class.java))) {
            assertEquals(cls.name, intent.component?.className)
            // step answers yes only on the first row, so each category expects one yes name, apart
            // from the unsafe step.
            intent = next(step(cls, intent, list), then)
        }
        val last = step(UserSectionQuestionActivity::class.java, intent, R.id.rv_section_question)
        // Reaching FileListLeanActivity is the sign that the file was submitted.
        next(last, FileListLeanActivity::class.java)

        val saved = file(me)
        assertEquals("Anna", saved.get("title").asString)
        assertEquals("Hall 2", saved.get("location").asString)
        assertEquals(listOf("Assembling the product"), yesNames(saved, "value_added"))
        assertEquals(listOf("Waiting for material"), yesNames(saved, "non_value"))
        assertEquals(listOf("Setting up the machine"), yesNames(saved, "operational"))
        assertEquals(5, yesNames(saved, "unsafe").size)   // a first visit starts every unsafe item at yes
        assertEquals(listOf("Sort: unneeded items present"), yesNames(saved, "fives"))
        assertEquals(1, yesNames(saved, "ergonomic").size)
        // The first user section's first answer holds the question title and its yes.
        val answers = saved.getAsJsonArray("sections")[0].asJsonObject.getAsJsonArray("answers")[0].asJsonObject
        assertEquals("Shelves labelled" to "1", answers.get("name").asString to answers.get("answer").asString)
        // After a successful submit the stored value-added answers are reset to an empty string.
        assertEquals("", SPData.getString(context, "value_added_activity_json"))

        // Next tapped before a step's list arrives, or after its load failed, keeps the stored answers.
        val kept = """[{"id":"k1","activity_name":"Kept","answer":1,"user_id":0}]"""
        for ((cls, key) in listOf(ValueAddedActivity::class.java to "value_added_activity_json",
                ErgonomicActivity::class.java to "ergonomic_activity_json")) {
            SPData.setString(context, key, kept)
            // create() without start or resume, so the list load has not begun when Next is
            // tapped.
            Robolectric.buildActivity(cls).create().get().findViewById<View>(R.id.iv_footer_next).performClick()
            assertEquals(cls.simpleName, kept, SPData.getString(context, key))
        }
        // Answers are stored under the section id, here one the server does not know, so loading
        // that section's questions fails.
        SPSectionData.setString(context, "gone", kept)
        val orphan = Robolectric.buildActivity(UserSectionQuestionActivity::class.java,
                Intent().putExtra("data", """[{"id":"gone","title":"Removed"}]""")).setup().get()
        // The adapter is set even when the load fails, so this waits for the failure before Next
        // is pressed.
        waitFor("questions failed") { orphan.findViewById<RecyclerView>(R.id.rv_section_question).adapter != null }
        orphan.findViewById<View>(R.id.iv_footer_next).performClick()
        assertEquals(kept, SPSectionData.getString(context, "gone"))
    }

    /**
     * The stored unsafe answer comes from an earlier visit and must go out as no. A submit with no
     * yes at all must be refused without saving.
     */
    @Test
    fun submittedAnswersDropAStaleUnsafeChoiceAndNeedOneYes() {
        // No features are enabled, so the wizard ends at the 5S step and submits from there.
        val me = observer("")
        // A yes saved for an unsafe item, stored before this screen is opened.
        val stale = """[{"id":"x1","activity_name":"Old hazard","answer":1,"user_id":0}]"""
        SPData.setString(context, "unsafe_observation_activity_json", stale)
        // The name and place the process screen would have stored, which the submitted file needs.
        SPData.setString(context, "observation_name", "Ben")
        SPData.setString(context, "observation_place", "Yard")

        val five = step(FiveSObservationActivity::class.java, null, R.id.rv_obervation)
        next(five, FileListLeanActivity::class.java)
        val saved = file(me)
        // The stale entry is still sent, but with answer "0" in place of its stored yes.
        assertEquals(listOf("0"), saved.getAsJsonArray("unsafe").map { it.asJsonObject.get("answer").asString })
        assertEquals(listOf("Sort: unneeded items present"), yesNames(saved, "fives"))
        // Counted so the refused submit can be shown to add no file.
        val before = server.table("files").size
        val empty = step(FiveSObservationActivity::class.java, null, R.id.rv_obervation, yes = false)
        // The refusal is a dialog whose message is the no_activity_selected text.
        assertTrue(texts(dialogWith(R.id.txt_message).window!!.decorView).contains(empty.getString(R.string.no_activity_selected)))
        assertEquals(before, server.table("files").size)
    }

    /**
     * Adds an activity with a picture and checks the audio picker. It then edits the activity,
     * removing its picture, and deletes rows, checking that yes answers on other rows survive each
     * reload.
     */
    @Test
    fun addEditAndRemoveAnActivityWithItsPicture() {
        val me = observer("")
        // Two activities of the user, placed in the list next to the server's own rows, for the
        // removal checks.
        for (name in listOf("Grinding", "Filing")) post("saveLeanActivity", "user_id" to "$me", "activity_type" to "value_added", "activity_name" to name)
        val screen = Robolectric.buildActivity(ValueAddedActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_value_added)
        rows(list)
        screen.findViewById<View>(R.id.btn_footer_save_activity).performClick()
        val add = dialogWith(R.id.et_save_activity_dialog_activity)
        add.findViewById<EditText>(R.id.et_save_activity_dialog_activity).setText("Welding seams")
        add.findViewById<EditText>(R.id.et_description).setText("Joining two plates")
        val picture = File(context.cacheDir, "seam.png")
        // A real 4×4 PNG on disk, so the picture path the dialog keeps points to a decodable file.
        picture.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        screen.startCropActivity(Uri.fromFile(picture))   // what the media scan of a picked image hands over
        // The recording slot's audio picker lists each track of a folder once.
        val tracks = File(Environment.getExternalStorageDirectory(), "Tracks").apply { mkdirs() }
        // Two mp3 files in one folder whose paths the provider returns; the picker must list each
        // file once.
        MediaStoreStandIn.paths.apply { clear() }.addAll(listOf("hum", "drill").map { File(tracks, "$it.mp3").apply { writeBytes(byteArrayOf(1)) }.absolutePath })
        // Registers the provider under the media authority, so the audio picker's query reaches
        // it.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        // Both permissions are granted so that tapping the recording icon does not stop at a
        // permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        add.findViewById<View>(R.id.img_recording).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_audios).performClick()
        // Builds the audio list screen from the intent the picker started.
        val audios = Robolectric.buildActivity(AudiosDocsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals(listOf("drill.mp3", "hum.mp3"), rows(audios.findViewById(R.id.rv_audios_docs)).flatMap { texts(it) }.sorted())
        // Cleared so later queries in this run return no tracks.
        MediaStoreStandIn.paths.clear()
        add.findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        waitFor("activity saved") { !add.isShowing }
        // The newest lean row of this user is the activity that was just added.
        val saved = server.table("lean").last { it.get("user_id").asString == me.toString() }
        assertEquals("Welding seams", saved.get("activity_name").asString)
        assertTrue(saved.get("imagePath").asString.endsWith("seam.png"))
        waitFor("list reloaded") { names(list).contains("Welding seams") }

        // A yes given on another row survives the edit's reload.
        row(list, "Assembling the product").findViewById<View>(R.id.rb_value_added_yes).performClick()
        // Tapping a name opens an options dialog; its neutral button opens the edit form.
        row(list, "Welding seams").findViewById<View>(R.id.tv_value_added_name).performClick()
        press(DialogInterface.BUTTON_NEUTRAL)
        val edit = dialogWith(R.id.et_save_activity_dialog_activity)
        // The edit form must be filled from the saved row, description included.
        assertEquals("Joining two plates", edit.findViewById<EditText>(R.id.et_description).text.toString())
        edit.findViewById<EditText>(R.id.et_save_activity_dialog_activity).setText("Welding joints")
        // Removing the picture makes the update send an empty imagePath.
        edit.findViewById<View>(R.id.img_remove_picture).performClick()
        edit.findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        waitFor("activity updated") { !edit.isShowing }
        val updated = server.table("lean").first { it.get("id") == saved.get("id") }
        assertEquals("Welding joints" to "", updated.get("activity_name").asString to updated.get("imagePath").asString)
        waitFor("list reloaded") { names(list).contains("Welding joints") }
        // The yes given before the edit must still be checked after the list reloads.
        assertTrue(row(list, "Assembling the product").findViewById<RadioButton>(R.id.rb_value_added_yes).isChecked)

        // Removing a row keeps the answers of the rows after it.
        row(list, "Filing").findViewById<View>(R.id.rb_value_added_yes).performClick()
        // In the options dialog the negative button starts removal, and the positive button of the
        // confirmation that follows carries it out.
        row(list, "Grinding").findViewById<View>(R.id.tv_value_added_name).performClick()
        press(DialogInterface.BUTTON_NEGATIVE)
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor("row removed") { !names(list).contains("Grinding") }
        // Removing a user-added activity must also delete its row on the server, which is checked
        // next.
        row(list, "Welding joints").findViewById<View>(R.id.tv_value_added_name).performClick()
        press(DialogInterface.BUTTON_NEGATIVE)
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor("activity removed") { server.table("lean").none { it.get("id") == saved.get("id") } }
        waitFor("row removed") { !names(list).contains("Welding joints") }
        // Next writes the current answers to value_added_activity_json, which is read back here.
        screen.findViewById<View>(R.id.iv_footer_next).performClick()
        val answers = com.google.gson.Gson().fromJson(SPData.getString(context, "value_added_activity_json"), Array<com.torlanor.app.pojo.ActivityData>::class.java)
        // Filing followed the two removed rows, yet its yes must still be stored as 1.
        assertEquals(1, answers.first { it.activity_name == "Filing" }.answer)
    }

    /**
     * An empty name must be refused with a toast, and nothing may be sent.
     */
    @Test
    fun addActivityFormRefusesAnEmptyName() {
        val me = observer("")
        val screen = Robolectric.buildActivity(NonValueAddedActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btn_footer_save_activity).performClick()
        val add = dialogWith(R.id.et_save_activity_dialog_activity)
        add.findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        assertEquals("Please enter activity", ShadowToast.getTextOfLatestToast())
        // The form stays open so the user can type a name.
        assertTrue(add.isShowing)
        // Gives any request the click might have sent time to land, so the empty-table check
        // cannot pass only because it ran too early.
        Thread.sleep(300); waitFor { true }
        assertTrue(server.table("lean").none { it.get("user_id").asString == me.toString() })
    }

    /**
     * Times one activity through its options dialog, then opens the activity's log and checks that
     * the entry shows the recorded start time.
     */
    @Test
    fun timeAnActivityAndReadItsLog() {
        val me = observer("")
        val screen = Robolectric.buildActivity(ValueAddedActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_value_added)
        // The options dialog holds a run view that toggles between start and stop.
        row(list, "Packing the order").findViewById<View>(R.id.tv_value_added_name).performClick()
        val options = ShadowAlertDialog.getLatestAlertDialog()
        val run = options.findViewById<TextView>(R.id.run)
        run.performClick()
        // While timing, the run view shows the stop text.
        assertEquals(screen.getString(R.string.stop), run.text.toString())
        run.performClick()
        // The positive button sends the timed entry to the server's logs table.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("time saved") { server.table("logs").any { it.get("user_id").asString == me.toString() } }
        val log = server.table("logs").last { it.get("user_id").asString == me.toString() }
        assertEquals("value_added", log.get("type").asString)

        row(list, "Packing the order").findViewById<View>(R.id.img_log).performClick()
        // The log icon starts ActivityLogActivity directly, with no dialog in between.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(ActivityLogActivity::class.java.name, intent.component?.className)
        val logScreen = Robolectric.buildActivity(ActivityLogActivity::class.java, intent).setup().get()
        assertEquals("Packing the order", logScreen.findViewById<TextView>(R.id.txt_activity_name).text.toString())
        val entries = rows(logScreen.findViewById(R.id.rv_history_project))
        // This user has exactly one entry, the one just recorded.
        assertEquals(1, entries.size)
        // Converts the server's start time into the 12-hour form the row shows; for example,
        // 14:05:09 becomes 02:05 PM in an English locale.
        val start = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(log.get("start_time").asString)!!)
        assertTrue(texts(entries[0]).toString(), texts(entries[0]).any { it.startsWith(start) })
    }

    /**
     * Adds a section with a colour from the picker, edits its title and colour through a long
     * press, then deletes it.
     */
    @Test
    fun userSectionsAddWithColourEditAndDelete() {
        val me = observer("user_section")
        // Next before the sections arrive does nothing
        Robolectric.buildActivity(UserSectionActivity::class.java).create().get().findViewById<View>(R.id.iv_footer_next).performClick()
        val screen = Robolectric.buildActivity(UserSectionActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_user_section)
        waitFor("sections loaded") { list.adapter != null }
        screen.findViewById<View>(R.id.btn_footer_save_activity).performClick()
        val add = dialogWith(R.id.et_save_activity_dialog_activity)
        add.findViewById<EditText>(R.id.et_save_activity_dialog_activity).setText("Tool wall")
        // Tapping the colour field starts ColorPickerActivity for a result.
        add.findViewById<View>(R.id.et_save_activity_dialog_activity_color).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ColorPickerActivity::class.java, pick.intent).setup().get()
        picker.findViewById<View>(R.id.color_picker_select).performClick()
        val colour = shadowOf(picker).resultIntent.getStringExtra("color")!!
        // Hands the picker's result back to the section screen, which puts the colour into the
        // form field.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(colour, add.findViewById<EditText>(R.id.et_save_activity_dialog_activity_color).text.toString())
        add.findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        waitFor("section saved") { server.table("usections").any { it.get("user_id").asString == me.toString() } }
        val saved = server.table("usections").last { it.get("user_id").asString == me.toString() }
        assertEquals("Tool wall" to colour, saved.get("title").asString to saved.get("color").asString)

        // Looked up again on each call, because every reload rebuilds the rows.
        fun title() = rows(list).map { it.findViewById<TextView>(R.id.tv_row_user_section_title) }.first()
        waitFor("list reloaded") { rows(list).isNotEmpty() }
        // Clears earlier starts, so the check after the long press sees only what the long press
        // started.
        shadowOf(screen).clearNextStartedActivities()
        longPress(title())
        assertEquals(null, shadowOf(screen).peekNextStartedActivity()) // the long press opens no question screen
        // The long press opens the options dialog, and its neutral button opens the edit form.
        press(DialogInterface.BUTTON_NEUTRAL)
        val edit = dialogWith(R.id.et_save_activity_dialog_activity)
        edit.findViewById<EditText>(R.id.et_save_activity_dialog_activity).setText("Tool board")
        edit.findViewById<View>(R.id.et_save_activity_dialog_activity_color).performClick()
        // Returns a fixed colour as the picker's result without building the picker.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("color", "#336699"))
        edit.findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        waitFor("section updated") { server.table("usections").first { it.get("id") == saved.get("id") }.get("title").asString == "Tool board" }
        // An updated section colour is also stored under the section id, where SPColors reads it
        // back.
        waitFor("chart colour") { SPColors(context).getUserColor(saved.get("id").asString) == "#336699" }
        waitFor("row updated") { title().text == "Tool board" }

        title().performLongClick()
        // Here the positive button starts deletion, and the second press confirms it.
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor("section deleted") { server.table("usections").none { it.get("id") == saved.get("id") } }
        waitFor("row removed") { rows(list).isEmpty() }
    }

    /**
     * Opens the question screen of one section, then adds, edits and deletes a question, checking
     * that its yes survives the edit.
     */
    @Test
    fun userSectionQuestionsAddEditAndDelete() {
        val me = observer("user_section")
        post("save_section", "user_id" to me.toString(), "title" to "Stores", "color" to "#123456")
        val sections = Robolectric.buildActivity(UserSectionActivity::class.java).setup().get()
        // Tapping a section title starts its question screen, which is then built from that
        // intent.
        rows(sections.findViewById(R.id.rv_user_section))[0].findViewById<View>(R.id.tv_row_user_section_title).performClick()
        val intent = shadowOf(sections).nextStartedActivity
        val screen = Robolectric.buildActivity(UserSectionQuestionActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_section_question)
        // A new section has no questions.
        assertEquals(emptyList<String>(), names(list))
        screen.findViewById<View>(R.id.btn_footer_save_activity).performClick()
        val add = dialogWith(R.id.et_save_activity_dialog_activity)
        add.findViewById<EditText>(R.id.et_save_activity_dialog_activity).setText("Bins labelled")
        add.findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        waitFor("question saved") { server.table("uquestions").any { it.get("user_id").asString == me.toString() } }
        val saved = server.table("uquestions").last { it.get("user_id").asString == me.toString() }
        waitFor("list reloaded") { names(list) == listOf("Bins labelled") }

        row(list, "Bins labelled").findViewById<View>(R.id.rb_value_added_yes).performClick()
        // The number of dialogs shown so far, so the long press can be shown to add exactly one.
        val shown = ShadowDialog.getShownDialogs().size
        longPress(row(list, "Bins labelled").findViewById(R.id.tv_value_added_name))
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size) // one options dialog, no click's second
        press(DialogInterface.BUTTON_NEUTRAL)
        val edit = dialogWith(R.id.et_save_activity_dialog_activity)
        edit.findViewById<EditText>(R.id.et_save_activity_dialog_activity).setText("Bins marked")
        edit.findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        waitFor("question updated") { server.table("uquestions").first { it.get("id") == saved.get("id") }.get("title").asString == "Bins marked" }
        waitFor("list reloaded") { names(list) == listOf("Bins marked") }
        // The yes given before the edit must still be checked after the reload.
        assertTrue(row(list, "Bins marked").findViewById<RadioButton>(R.id.rb_value_added_yes).isChecked)

        row(list, "Bins marked").findViewById<View>(R.id.tv_value_added_name).performLongClick()
        // Negative starts deletion and positive confirms it, as in the activity list.
        press(DialogInterface.BUTTON_NEGATIVE)
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor("question deleted") { server.table("uquestions").none { it.get("id") == saved.get("id") } }
        waitFor("row removed") { names(list).isEmpty() }
    }

    /**
     * Sets the first 5S sustain question's spinner and submits, then checks the scores stored for
     * every criterion.
     */
    @Test
    fun fiveSSustainAnswersAreSaved() {
        val me = observer("")
        val screen = Robolectric.buildActivity(FiveSSustainActivity::class.java).setup().get()
        val rowsView = screen.findViewById<ViewGroup>(R.id.ll_scalability)
        // Question rows are added to this layout after the questions load; there is no
        // RecyclerView here.
        waitFor("questions") { rowsView.childCount > 0 }
        assertTrue(texts(rowsView).contains("SAFETY"))
        // Takes the first row that holds a spinner; heading rows without one are skipped.
        val spinner = (0 until rowsView.childCount).mapNotNull { rowsView.getChildAt(it).findViewById<Spinner>(R.id.spinner) }.first()
        spinner.setSelection(4, false)
        // A Spinner reports a new selection to its listener only after a layout pass, so the
        // window is measured and laid out before submitting.
        screen.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 20000) }
        // Gives the main looper a turn so that the selection callback posted by the layout runs.
        waitFor { true }
        screen.findViewById<View>(R.id.btn_5s_submit).performClick()
        next(screen, FileListSustainActivity::class.java)
        val saved = server.table("sustain").last { it.get("user_id").asString == me.toString() }
        // Flattens the scale_measurement of every child criterion across all criteria, in order.
        val marks = saved.getAsJsonArray("criteria").flatMap { c -> c.asJsonObject.getAsJsonArray("child_criteria").map { it.asJsonObject.get("scale_measurement").asString } }
        // The submission must carry all 10 child criteria, and not only the one that was changed.
        assertEquals(10, marks.size)
        // The spinner position chosen above arrives as the first child criterion's
        // industry_scalability.
        assertEquals("4", saved.getAsJsonArray("criteria")[0].asJsonObject.getAsJsonArray("child_criteria")[0].asJsonObject["industry_scalability"].asString)
        assertEquals("3", marks[0])
        // Every other child criterion keeps the scale_measurement of 1 it was submitted with.
        assertTrue(marks.drop(1).all { it == "1" })
    }
}
