/*
 * Builds the app's modal dialogs: two forms that grant a person permissions on a project or a
 * section, and two plain alerts. In each form, every clickable row flips a one-element int array
 * between 0 and 1 and swaps its icon. The submit handler checks the trimmed email, then builds a
 * string map of request fields from those flags and the saved user id. It passes that map, with
 * the still-open dialog, to an AssignPersonCallback. The alerts restyle their message and OK
 * button only after show().
 */
package com.torlanor.app

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.torlanor.app.adapter.MailAdapter
import com.torlanor.app.pojo.ActivitySection
import com.torlanor.app.pojo.MailData
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.pojo.UserData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Utility
import com.torlanor.app.util.ViewInitialization
import java.util.HashMap

/**
 * Holds no state of its own; each call builds a new dialog, and all of that dialog's state lives
 * in the closures of its listeners.
 */
object Dialogs {

    /**
     * @param type   (activity or project)
     */
    @JvmStatic
    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    fun editAssignedPerson(context: Context, type: String, userData: UserData, position: Int, assignPersonCallback: AssignPersonCallback) {
        // Edits an existing assignee: the email and the three permission flags start from
        // userData, and submit sends this row's id and the caller's list position.
        val builder = AlertDialog.Builder(context)
        // The dialog cannot be closed by back press or an outside touch; only img_dismiss, or
        // whatever the callback does with the dialog, closes it.
        builder.setCancelable(false)
        val li = LayoutInflater.from(context)
        // Any type other than exactly "project" gets the section layout, so "activity" and unknown
        // values behave the same.
        val dialogView: View? = if (type == "project") {
            li.inflate(R.layout.dialog_assign_to_project, null)
        } else {
            li.inflate(R.layout.dialog_assign_to_section, null)
        }
        if (dialogView == null) return

        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.show()

        val txtTitle = dialogView.findViewById<View>(R.id.toolbar_title) as TextView
        txtTitle.text = context.getText(R.string.assign_to_e)

        val vi = ViewInitialization(context, null, dialogView)
        val edtMail = vi.getAutoText(R.id.edit_txt_mail)
        val btnSubmit = vi.getButton(R.id.btn_submit)
        val layoutRead = dialogView.findViewById<View>(R.id.layout_read)
        val layoutSection = dialogView.findViewById<View>(R.id.layout_section)
        val layoutActivity = dialogView.findViewById<View>(R.id.layout_activity)

        val imgRead = dialogView.findViewById<ImageView>(R.id.img_read)
        val imgSection = dialogView.findViewById<ImageView>(R.id.img_section)
        val imgActivity = dialogView.findViewById<ImageView>(R.id.img_activity)

        // The address cannot be edited here, but submit still checks it for being empty and for
        // format.
        edtMail.isFocusable = false
        edtMail.isFocusableInTouchMode = false

        // 1 = permission granted, 0 = not granted
        val permissionRead = intArrayOf(0)
        // One-element arrays let each row's click listener change a value that the submit listener
        // reads later.
        val permissionSection = intArrayOf(0)
        val permissionActivity = intArrayOf(0)

        edtMail.setText(userData.email)

        // Only the exact string "yes" counts as granted; null or any other value leaves the flag
        // at 0 and the layout's default icon.
        if (userData.p_read == "yes") {
            permissionRead[0] = 1
            imgRead.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_receipt_c_80dp))
        }
        if (userData.p_section == "yes") {
            permissionSection[0] = 1
            imgSection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_description_40dp))
        }
        if (userData.p_activity == "yes") {
            permissionActivity[0] = 1
            imgActivity.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pie_chart_c_50dp))
        }

        // A click flips 0 to 1 and sets the same granted icon used in the prefill above; a second
        // click restores the plain icon, so the flag and the picture stay in step.
        layoutRead.setOnClickListener {
            if (permissionRead[0] == 0) {
                permissionRead[0] = 1
                imgRead.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_receipt_c_80dp))
            } else {
                permissionRead[0] = 0
                imgRead.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_receipt_50dp))
            }
        }

        layoutSection.setOnClickListener {
            if (permissionSection[0] == 0) {
                permissionSection[0] = 1
                imgSection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_description_40dp))
            } else {
                permissionSection[0] = 0
                imgSection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_description_50dp))
            }
        }

        layoutActivity.setOnClickListener {
            if (permissionActivity[0] == 0) {
                permissionActivity[0] = 1
                imgActivity.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pie_chart_c_50dp))
            } else {
                permissionActivity[0] = 0
                imgActivity.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pie_chart_50dp))
            }
        }


        btnSubmit.setOnClickListener {
            var mail = edtMail.text.toString()
            mail = mail.trim { it <= ' ' }
            if (mail.isEmpty()) {
                // Shows the error on the field and keeps the dialog open; no request map is built.
                edtMail.error = "Enter Email"
                return@setOnClickListener
            }
            if (!Utility.isEmailValid(mail)) {
                edtMail.error = "Enter valid Email"
                return@setOnClickListener
            }

            val bodyParameters = HashMap<String, String>()
            // The saved Long is turned into text by concatenation, e.g. 42 becomes "42".
            bodyParameters["user_id"] = "" + SPUser.getLong(context, "user_id")
            // These !! checks throw inside the click handler if the row lacks an id or share_id.
            bodyParameters["id"] = userData.id!!
            bodyParameters["project_id"] = userData.share_id!!
            // A project sends only the section permission; any other type sends section_id and the
            // activity permission instead. Here "not granted" is sent as "no".
            if (type == "project") {
                if (permissionSection[0] != 1) {
                    bodyParameters["permission_section"] = "no"
                } else {
                    bodyParameters["permission_section"] = "yes"
                }
            } else {
                bodyParameters["section_id"] = userData.section_id!!
                if (permissionActivity[0] != 1) {
                    bodyParameters["permission_activity"] = "no"
                } else {
                    bodyParameters["permission_activity"] = "yes"
                }
            }


            // Read is forced to "yes" when any flag is 1, e.g. section=1 and read=0 gives "yes".
            // In project mode, an activity flag of 1 from the prefill also counts here, though it
            // is not sent.
            if (permissionSection[0] == 1 || permissionActivity[0] == 1 || permissionRead[0] == 1) {
                bodyParameters["permission_read"] = "yes"
            } else {
                bodyParameters["permission_read"] = "no"
            }
            // The dialog is not dismissed here; it goes to the callback still open, with the
            // caller's position and the stored email.
            assignPersonCallback.valueParameters(bodyParameters, dialog, position, userData.email)

        }

        dialogView.findViewById<View>(R.id.img_dismiss).setOnClickListener { dialog.dismiss() }
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    fun assignToProject(context: Context, type: String, projectData: ProjectData?, sectionData: ActivitySection?, assignPersonCallback: AssignPersonCallback) {
        // Adds a new assignee: the email starts empty with suggestions, there is no title, and all
        // four flags start at 0.
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        val li = LayoutInflater.from(context)
        val dialogView: View? = if (type == "project") {
            li.inflate(R.layout.dialog_assign_to_project, null)
        } else {
            li.inflate(R.layout.dialog_assign_to_section, null)
        }
        if (dialogView == null) return
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.show()

        val vi = ViewInitialization(context, null, dialogView)
        val edtMail = vi.getAutoText(R.id.edit_txt_mail)
        val btnSubmit = vi.getButton(R.id.btn_submit)
        val layoutRead = dialogView.findViewById<View>(R.id.layout_read)
        val layoutSection = dialogView.findViewById<View>(R.id.layout_section)
        val layoutActivity = dialogView.findViewById<View>(R.id.layout_activity)
        val layoutUser = dialogView.findViewById<View>(R.id.layout_user)

        val imgRead = dialogView.findViewById<ImageView>(R.id.img_read)
        val imgSection = dialogView.findViewById<ImageView>(R.id.img_section)
        val imgActivity = dialogView.findViewById<ImageView>(R.id.img_activity)
        val imgUser = dialogView.findViewById<ImageView>(R.id.img_user)

        // suggest the mails of the saved project users
        val typeToken = object : com.google.gson.reflect.TypeToken<List<MailData>>() {}.type
        // Gson returns null when the saved string is null or empty, and that null goes to
        // MailAdapter as is.
        val userData = Gson().fromJson<List<MailData>>(SPUser.getString(context, "project_users_data"), typeToken)

        val mailAdapter = MailAdapter(context, userData)
        edtMail.setAdapter(mailAdapter)

        // Any touch opens the suggestion list and resizes the window so the keyboard does not
        // cover the form. Returning false lets the field still handle the touch itself.
        edtMail.setOnTouchListener { _, _ ->
            edtMail.showDropDown()
            edtMail.requestFocus()
            if (dialog.window != null) {
                dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            false
        }

        // Choosing a suggestion replaces the text with its address and puts the cursor at the end;
        // a MailData with a null mail throws here.
        edtMail.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position)
            val mailData = item as MailData
            edtMail.setText(mailData.mail)
            edtMail.setSelection(mailData.mail!!.length)
        }
        // 1 = permission granted, 0 = not granted
        val permissionRead = intArrayOf(0)
        val permissionSection = intArrayOf(0)
        val permissionActivity = intArrayOf(0)
        // This variant has a fourth flag, for user permission, that editAssignedPerson lacks.
        val permissionUser = intArrayOf(0)

        layoutRead.setOnClickListener {
            if (permissionRead[0] == 0) {
                permissionRead[0] = 1
                imgRead.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_receipt_c_80dp))
            } else {
                permissionRead[0] = 0
                imgRead.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_receipt_50dp))
            }
        }

        layoutSection.setOnClickListener {
            if (permissionSection[0] == 0) {
                permissionSection[0] = 1
                imgSection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_description_40dp))
            } else {
                permissionSection[0] = 0
                imgSection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_description_50dp))
            }
        }

        layoutActivity.setOnClickListener {
            if (permissionActivity[0] == 0) {
                permissionActivity[0] = 1
                imgActivity.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pie_chart_c_50dp))
            } else {
                permissionActivity[0] = 0
                imgActivity.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pie_chart_50dp))
            }
        }

        // Toggles the user flag the same way as the other rows, with its own pair of icons.
        layoutUser.setOnClickListener {
            if (permissionUser[0] == 0) {
                permissionUser[0] = 1
                imgUser.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_p_50dp))
            } else {
                permissionUser[0] = 0
                imgUser.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_o_50dp))
            }
        }

        btnSubmit.setOnClickListener {
            var mail = edtMail.text.toString()
            mail = mail.trim { it <= ' ' }
            if (mail.isEmpty()) {
                edtMail.error = "Enter Email"
                return@setOnClickListener
            }
            if (!Utility.isEmailValid(mail)) {
                edtMail.error = "Enter valid Email"
                return@setOnClickListener
            }

            val bodyParameters = HashMap<String, String>()
            bodyParameters["user_id"] = "" + SPUser.getLong(context, "user_id")
            // Sends the trimmed address, so surrounding spaces typed by the user never reach the
            // map.
            bodyParameters["email_id"] = mail
            if (type == "project") {
                // Project mode needs a non-null projectData with an id; section mode needs
                // sectionData with share_id and id. Otherwise !! throws on submit. Unlike the edit
                // form, "not granted" is sent as an empty string.
                bodyParameters["project_id"] = projectData!!.id!!
                if (permissionSection[0] != 1) {
                    bodyParameters["permission_section"] = ""
                } else {
                    bodyParameters["permission_section"] = "yes"
                }
            } else {
                bodyParameters["project_id"] = sectionData!!.share_id!!
                bodyParameters["section_id"] = sectionData.id!!
                if (permissionActivity[0] != 1) {
                    bodyParameters["permission_activity"] = ""
                } else {
                    bodyParameters["permission_activity"] = "yes"
                }
            }

            if (permissionUser[0] == 1) {
                bodyParameters["permission_user"] = "yes"
            } else {
                bodyParameters["permission_user"] = ""
            }
            // Read becomes "yes" if any of the four flags is 1; with all four at 0 it is sent as
            // "".
            if (permissionSection[0] == 1 || permissionActivity[0] == 1 || permissionUser[0] == 1 || permissionRead[0] == 1) {
                bodyParameters["permission_read"] = "yes"
            } else {
                bodyParameters["permission_read"] = ""
            }
            // A new assignee has no list row, so the position passed is always 0.
            assignPersonCallback.valueParameters(bodyParameters, dialog, 0, mail)

        }
        // The close icon is the only built-in way out, since the dialog is not cancelable.
        dialogView.findViewById<View>(R.id.img_dismiss).setOnClickListener { dialog.dismiss() }


    }

    /**
     * Shows a non-cancelable alert whose only exit is the OK button.
     */
    fun showMessage(context: Context, message: String?) {
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.setPositiveButton(context.getString(R.string.ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
        // Create the AlertDialog object
        val dialog = builder.create()
        // show() must come first: the message view and the positive button exist only after the
        // dialog is shown, and the !! below depends on this.
        dialog.show()
        val window = dialog.window
        val p = window!!.attributes

        val textView = dialog.findViewById<TextView>(android.R.id.message)
        // The font is loaded from assets on every call; createFromAsset throws if the file is
        // missing.
        val font = Typeface.createFromAsset(context.assets, "SignikaNegative-Regular.ttf")
        textView!!.typeface = font
        // Sizes are in sp, the unit TextView.textSize uses by default.
        textView.textSize = 20f
        val buttonOne = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        buttonOne.textSize = 18f
        buttonOne.typeface = font
    }

    /**
     * The title argument never appears as text; it only picks the message. "" gives the video-size
     * notice, and any other value, e.g. "x", gives the generic upgrade notice.
     */
    fun subscriptionAlert(context: Context, title: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Utility.getTitle(context, context.getString(R.string.subscription)))
        // Unlike showMessage, this alert can be closed by back press or an outside touch.
        builder.setCancelable(true)
        var message = title
        if (message == "") {
            message = "Maximum video upload size for this subscription_expired plan is 50MB.Kindly upgrade plan to upload large video file."
        } else {
            message = "Please upgrade your plan to use this feature."
        }
        builder.setMessage(message)
        builder.setPositiveButton(context.getString(R.string.ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
        // Create the AlertDialog object
        val dialog = builder.create()
        dialog.show()
        val window = dialog.window
        val p = window!!.attributes

        // Uses the same post-show styling as showMessage, so both alerts look alike.
        val textView = dialog.findViewById<TextView>(android.R.id.message)
        val font = Typeface.createFromAsset(context.assets, "SignikaNegative-Regular.ttf")
        textView!!.typeface = font
        textView.textSize = 20f
        val buttonOne = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        buttonOne.textSize = 18f
        buttonOne.typeface = font
    }
}
