/*
 * Robolectric tests that drive the sign-in, sign-up, code, password and profile screens against
 * the local backend server, then check what the screens show or start and what the server's tables
 * and SPUser hold. Each test seeds its state through post and signedInUser, or by writing SPUser
 * directly, then builds its screens with Robolectric. waitFor covers the replies that arrive off
 * the main thread. mail gives every account a new address, so accounts made by other tests on the
 * one shared server never clash.
 */
package com.torlanor.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.torlanor.app.activities.ChangePasswordActivity
import com.torlanor.app.activities.EditProfileActivity
import com.torlanor.app.activities.FileTypeActivity
import com.torlanor.app.activities.GlossaryActivity
import com.torlanor.app.activities.LoginActivity
import com.torlanor.app.activities.ProfileActivity
import com.torlanor.app.activities.SecurityActivity
import com.torlanor.app.activities.VerifyUserActivity
import com.torlanor.app.fragments.ContactInfoFrg
import com.torlanor.app.fragments.ForgotPasswordFrg
import com.torlanor.app.fragments.OTPVerificationFrg
import com.torlanor.app.fragments.SignInFrg
import com.torlanor.app.fragments.SignUpFrg
import com.torlanor.app.preference.SPUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** J2-J7, J9, J13: signing in, signing up, the account and profile screens, and the form checks. */
class AuthJobsTest : AppTest() {

    /**
     * Runs after each test, so a Google or Facebook account set for one sign-in test does not
     * answer in the next; logOut also ends any Facebook session a test left open.
     */
    @After
    fun resetStandIns() {
        GoogleSignIn.setStandInAccount(null, null, null)
        LoginManager.setStandInAccount(null, null, null)
        LoginManager.getInstance().logOut()
    }

    private fun mail() = "u${System.nanoTime()}@example.com"

    /** An account the stand-in knows, with nothing stored on the device. */
    private fun account(email: String = mail()): Long =
        signedInUser(email).also { SPUser.getPreference(context).edit().clear().commit() }

    /**
     * Finds the users row by e-mail; first throws when no row matches, which fails the test at
     * that point.
     */
    private fun user(email: String): JsonObject = server.table("users").first { it.get("email").asString == email }

    /**
     * setup() takes LoginActivity through create, start and resume before the test touches it.
     */
    private fun login(): ActivityController<LoginActivity> = Robolectric.buildActivity(LoginActivity::class.java).setup()

    /**
     * The login flows swap fragments in this one container, so the current screen is read from
     * whatever fragment it holds.
     */
    private fun frg(login: LoginActivity): Fragment? = login.supportFragmentManager.findFragmentById(R.id.container_login)

    /**
     * Fragment changes and network replies land later, so this waits until the container holds the
     * wanted kind of fragment with its view built, then returns that view for typing and clicking.
     */
    private fun <T : Fragment> shown(login: LoginActivity, kind: Class<T>): View {
        waitFor(kind.simpleName) { kind.isInstance(frg(login)) && frg(login)!!.view != null }
        return frg(login)!!.requireView()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The inline error set on the field, or null when it has none; the sign-in, sign-up and
     * forgot-password form checks are asserted through it.
     */
    private fun error(view: View, id: Int): String? = view.findViewById<EditText>(id).error?.toString()

    /**
     * Texts of the most recent dialog, or empty when none has been shown; that dialog can be an
     * older one, so callers look for one text among them.
     */
    private fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

    /**
     * nextStartedActivity removes the intent it returns, so each call gives the next one started;
     * peekNextStartedActivity looks without removing.
     */
    private fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The JS "continue" of the page GlossaryActivity shows, as the page calls it. */
    private fun continueOn(glossaryIntent: Intent, post: Int): GlossaryActivity {
        // Builds the page screen from the given intent, then calls continueClick on the JavaScript
        // interface registered as "app", as the page's own script would. The tests pass 2 on the
        // terms page and 1 on the intro.
        val glossary = Robolectric.buildActivity(GlossaryActivity::class.java, glossaryIntent).setup().get()
        val web = glossary.findViewById<WebView>(R.id.web_view)
        (shadowOf(web).getJavascriptInterface("app") as GlossaryActivity.WebAppInterface).continueClick(post)
        return glossary
    }

    /**
     * The Firebase instance token, read at once from the finished task; tests compare it with the
     * fcm_token saved in the user's row.
     */
    private fun token(): String = FirebaseInstanceId.getInstance().instanceId.getResult(Exception::class.java).token

    // J2
    @Test
    fun storedUserIsSignedInAgainAndGoesHome() {
        val email = mail()
        signedInUser(email)
        // A login_type of "app" with a stored password is the state a mail sign-in leaves on the
        // device; VerifyUserActivity is expected to sign in with it again.
        SPUser.setString(context, "login_type", "app")
        SPUser.setString(context, "password", "secret12")
        // The logins count growing by one proves a real sign-in request reached the server, not
        // just a jump to the home screen.
        val before = server.table("logins").size
        val verify = Robolectric.buildActivity(VerifyUserActivity::class.java).setup().get()
        waitFor("re-sign-in") { verify.isFinishing }
        assertEquals(FileTypeActivity::class.java.name, next(verify)?.component?.className)
        assertEquals(before + 1, server.table("logins").size)
    }

    // Rules: a stored login the server refuses offers Logout instead of retrying it
    @Test
    fun refusedStoredUserIsOfferedLogout() {
        signedInUser()
        SPUser.setString(context, "login_type", "app")
        // A password that differs from the registered one, so the server refuses the stored
        // sign-in.
        SPUser.setString(context, "password", "changed1")
        val verify = Robolectric.buildActivity(VerifyUserActivity::class.java).setup().get()
        waitFor("refusal") { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        assertTrue(dialogTexts().contains("Invalid email or password"))
        // The refresh layout stays hidden: a refusal offers no retry, only the dialog's buttons.
        assertEquals(View.GONE, verify.findViewById<View>(R.id.lyt_refresh).visibility)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        // A user id back at 0 shows that the negative button ran the logout that clears SPUser.
        waitFor("logout") { SPUser.getLong(context, "user_id") == 0L }
    }

    // J3
    @Test
    fun signInWithMailAndPasswordRegistersTokenAndOpensIntro() {
        val email = mail()
        // account registers the user but empties SPUser, so the sign-in starts from a device with
        // nothing stored.
        val id = account(email)
        val login = login().get()
        val form = shown(login, SignInFrg::class.java)
        form.type(R.id.edit_txt_mail, email)
        form.type(R.id.edit_txt_password, "secret12")
        form.click(R.id.btn_sign_in)
        // A successful sign-in finishes LoginActivity. The intent it started is the glossary page,
        // and then the stored id and the token sent to the server are checked.
        waitFor("sign-in") { login.isFinishing }
        val intro = next(login)!!
        assertEquals(GlossaryActivity::class.java.name, intro.component?.className)
        assertEquals(context.getString(R.string.glossary), intro.getStringExtra("type"))
        assertEquals(id, SPUser.getLong(context, "user_id"))
        assertEquals(token(), user(email).get("fcm_token").asString)
    }

    // J4, J13 (terms during registration)
    @Test
    fun signUpAcceptsTermsVerifiesCodeAndOpensIntro() {
        val email = mail()
        val controller = login()
        val login = controller.get()
        shown(login, SignInFrg::class.java).click(R.id.txt_sign_up)
        val form = shown(login, SignUpFrg::class.java)
        // signUp sends the form; the terms page is started before any code screen.
        signUp(form, email)
        val terms = next(login)!!
        assertEquals(context.getString(R.string.terms), terms.getStringExtra("type"))
        // Continuing with 2 accepts the terms and closes the page.
        assertTrue(continueOn(terms, 2).isFinishing)
        // Pausing and resuming brings LoginActivity back as it would be after the page closes; the
        // code screen is expected there.
        controller.pause().resume()
        val otp = shown(login, OTPVerificationFrg::class.java)
        // Status "2" is a registered user still waiting for the code; after the right code the row
        // reads "1".
        assertEquals("2", user(email).get("status").asString)
        // server.code gives the code the server issued for that address.
        otp.type(R.id.edit_txt_code, server.code(email))
        otp.click(R.id.btn_verify)
        // A verified sign-up first shows the trial reminder; its done button then opens the
        // glossary and finishes LoginActivity.
        waitFor("trial reminder") { otp.findViewById<View>(R.id.layout_reminder).visibility == View.VISIBLE }
        otp.click(R.id.btn_sub_rem_done)
        assertEquals(context.getString(R.string.glossary), next(login)!!.getStringExtra("type"))
        assertTrue(login.isFinishing)
        val u = user(email)
        assertEquals("1", u.get("status").asString)
        assertEquals("0123456789", u.get("mobile_number").asString)
        // The country picked in signUp must reach the server as a non-empty id.
        assertFalse(u.get("country_id").asString.isEmpty())
        assertEquals(token(), u.get("fcm_token").asString)
    }

    // J5
    @Test
    fun forgotPasswordResetsItAndReturnsToSignIn() {
        val email = mail()
        account(email)
        val login = login().get()
        shown(login, SignInFrg::class.java).click(R.id.txt_forgot_password)
        val form = shown(login, ForgotPasswordFrg::class.java)
        form.type(R.id.edit_txt_mail, email)
        // Submitting leads back to the sign-in form; the server password no longer equals the old
        // one, and a dialog tells of a new password.
        form.click(R.id.btn_submit)
        shown(login, SignInFrg::class.java)
        assertNotEquals("secret12", user(email).get("password").asString)
        assertTrue(dialogTexts().any { it.contains("new password") })
    }

    // J6 (SplashActivity sets update_mail for a stored user without an e-mail)
    @Test
    fun addingAnEmailVerifiesItsCodeAndStoresIt() {
        val old = mail()
        val id = signedInUser(old)
        // An empty stored e-mail with update_mail set makes LoginActivity open the contact form
        // instead of sign-in.
        SPUser.setString(context, "email", "")
        SPUser.setBooleanValue(context, "update_mail", true)
        val login = login().get()
        val form = shown(login, ContactInfoFrg::class.java)
        val email = mail()
        form.type(R.id.edit_txt_mail, email)
        form.click(R.id.btn_submit)
        val otp = shown(login, OTPVerificationFrg::class.java)
        // The code is read under the old address, since the user is still stored under it while
        // the change is verified.
        otp.type(R.id.edit_txt_code, server.code(old))
        otp.click(R.id.btn_verify)
        waitFor("intro") { login.isFinishing }
        assertEquals(GlossaryActivity::class.java.name, next(login)?.component?.className)
        // The row is found by id, because its e-mail is the part that changed.
        assertEquals(email, server.table("users").first { it.get("id").asString == id.toString() }.get("email").asString)
        assertEquals(email, SPUser.getString(context, "email"))
    }

    // J7 Google: a new account must accept the terms first
    @Test
    fun googleSignInAcceptsTermsThenOpensIntro() {
        val email = mail()
        val controller = login()
        val login = controller.get()
        // An account without a name ends the sign-in: the overlay and progress go
        GoogleSignIn.setStandInAccount("g" + System.nanoTime(), email, null)
        shown(login, SignInFrg::class.java).click(R.id.btn_g_mail)
        // receiveResult hands LoginActivity a result for the sign-in activity it started, as if an
        // account had been chosen; nextStartedActivityForResult also removes that request from the
        // queue.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        // Both the splash view and the LOGIN-tagged fragment are gone once the attempt without a
        // name ends.
        waitFor("overlay gone") {
            login.splash.visibility == View.GONE && login.supportFragmentManager.findFragmentByTag("LOGIN") == null
        }
        GoogleSignIn.setStandInAccount("g" + System.nanoTime(), email, "Ann Lee")
        shown(login, SignInFrg::class.java).click(R.id.btn_g_mail)
        // peek leaves the second request queued, so the terms page started next can be waited for.
        val request = shadowOf(login).peekNextStartedActivityForResult().intent
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, Intent())
        // A new Google account is sent to the terms page first; the check that decides this
        // answers over the network, hence the wait.
        waitFor("terms") { shadowOf(login).peekNextStartedActivity()?.component?.className == GlossaryActivity::class.java.name }
        shadowOf(login).nextStartedActivityForResult
        // Accepting with 2, then resuming, lets the Google sign-up finish: LoginActivity closes
        // with the glossary as its next screen.
        continueOn(next(login)!!, 2)
        controller.pause().resume()
        waitFor("intro") { login.isFinishing }
        assertEquals(context.getString(R.string.glossary), next(login)!!.getStringExtra("type"))
        // login_type records how the user signed in: google_plus here, facebook below, and app for
        // mail.
        assertEquals("google_plus", SPUser.getString(context, "login_type"))
        val u = user(email)
        assertEquals("Ann Lee", u.get("first_name").asString)
        assertEquals(token(), u.get("fcm_token").asString)
    }

    // J7 Facebook: the account of an e-mail already registered
    @Test
    fun facebookSignInOfKnownMailOpensIntro() {
        val email = mail()
        // The address is registered first, so the Facebook account is matched to that user: the
        // stored id must equal it, and the row gains a facebook_id.
        val id = account(email)
        LoginManager.setStandInAccount("f" + System.nanoTime(), email, "Ann Lee")
        val login = login().get()
        shown(login, SignInFrg::class.java).click(R.id.btn_facebook)
        val request = shadowOf(login).peekNextStartedActivityForResult().intent
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, Intent())
        waitFor("intro") { login.isFinishing }
        assertEquals(id, SPUser.getLong(context, "user_id"))
        assertEquals("facebook", SPUser.getString(context, "login_type"))
        assertTrue(user(email).has("facebook_id"))
    }

    /**
     * Fills SPUser the way a signed-in mail user is kept, with the profile fields the profile
     * screens read. The country id and name come from the server's first country, so they match a
     * real row.
     */
    private fun storeProfile(email: String) {
        signedInUser(email)
        SPUser.setString(context, "login_type", "app")
        SPUser.setString(context, "password", "secret12")
        SPUser.setString(context, "first_name", "Ann")
        SPUser.setString(context, "last_name", "Lee")
        SPUser.setString(context, "mobile_number", "0123456789")
        SPUser.setString(context, "business_name", "Vale Ltd")
        SPUser.setString(context, "tax_no", "NZ-123")
        SPUser.setString(context, "country_id", server.table("countries")[0].get("id").asString)
        SPUser.setString(context, "country", server.table("countries")[0].get("name").asString)
    }

    // J9
    @Test
    fun editedProfileIsSavedAndShown() {
        val email = mail()
        storeProfile(email)
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        val profile = controller.get()
        assertEquals("Ann", profile.findViewById<EditText>(R.id.et_signup_fname).text.toString())
        assertEquals("Vale Ltd", profile.findViewById<EditText>(R.id.et_b_name).text.toString())
        // With login_type "app" stored, the change-password button is expected to be visible.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.btn_change_password).visibility)
        profile.findViewById<View>(R.id.btn_edit_profile).performClick()
        // next(profile) is the intent the edit button started; building EditProfileActivity from
        // it runs the screen as it would be opened.
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, next(profile)).setup().get()
        edit.findViewById<EditText>(R.id.et_signup_fname).setText("Bo")
        edit.findViewById<View>(R.id.btn_update).performClick()
        waitFor("update") { edit.isFinishing }
        assertEquals("Bo", user(email).get("first_name").asString)
        // Fields left alone keep their values at the server, so the update carries them along with
        // the edited name.
        assertEquals("NZ-123", user(email).get("tax_no").asString)
        // Pausing and resuming makes the profile screen show the saved name instead of the one it
        // loaded first.
        controller.pause().resume()
        assertEquals("Bo", profile.findViewById<EditText>(R.id.et_signup_fname).text.toString())
    }

    // J9
    @Test
    fun changedPasswordIsSaved() {
        val email = mail()
        storeProfile(email)
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        change.findViewById<EditText>(R.id.et_old_password).setText("secret12")
        change.findViewById<EditText>(R.id.et_signup_password).setText("newpass1")
        change.findViewById<EditText>(R.id.et_signup_confirm_pass).setText("newpass1")
        change.findViewById<View>(R.id.btn_update).performClick()
        waitFor("update") { change.isFinishing }
        assertEquals("newpass1", user(email).get("password").asString)
        // The new password is also written to SPUser, where the stored re-sign-in reads it.
        assertEquals("newpass1", SPUser.getString(context, "password"))
    }

    // J9: the stand-in refuses every key, so the screen stays
    @Test
    fun securityKeyIsRefused() {
        signedInUser()
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        security.findViewById<EditText>(R.id.et_security_key).setText("KEY-1")
        security.findViewById<View>(R.id.btn_security_next).performClick()
        // progress is the screen's own dialog; once it is no longer showing, the reply has been
        // handled.
        waitFor("reply") { !security.progress.isShowing }
        // No screen started and the activity still open: after a refused key the user stays on the
        // key form.
        assertNull(next(security))
        assertFalse(security.isFinishing)
    }

    // J13
    @Test
    fun glossaryShowsItsPageAndIntroContinuesHome() {
        val glossary = Robolectric.buildActivity(GlossaryActivity::class.java,
            Intent(context, GlossaryActivity::class.java).putExtra("type", context.getString(R.string.glossary))).setup().get()
        // For the glossary type, the page loaded must be the glossary path, and the title must
        // show the same string.
        assertTrue(shadowOf(glossary.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.contains("/site/glossary"))
        assertEquals(context.getString(R.string.glossary), glossary.findViewById<android.widget.TextView>(R.id.tv_title).text.toString())
        // With from_registration_login set, continuing with 1 leads to the intro page and then
        // home, and the flag is cleared afterwards.
        SPUser.setBooleanValue(context, "from_registration_login", true)
        val intro = continueOn(Intent(context, GlossaryActivity::class.java).putExtra("type", context.getString(R.string.glossary)), 1)
        assertTrue(shadowOf(intro.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.contains("/site/intro"))
        assertEquals(FileTypeActivity::class.java.name, next(intro)?.component?.className)
        assertFalse(SPUser.getBooleanValue(context, "from_registration_login"))
    }

    // Rules: a stored account still waiting for its code is sent to the code screen
    @Test
    fun storedUnverifiedUserIsAskedForTheCode() {
        val email = mail()
        // Registered at the server but never verified, so the row keeps the waiting status.
        post("userRegister", "email" to email, "password" to "secret12")
        SPUser.setLong(context, "user_id", user(email).get("id").asLong)
        SPUser.setString(context, "email", email)
        SPUser.setString(context, "login_type", "app")
        SPUser.setString(context, "password", "secret12")
        val verify = Robolectric.buildActivity(VerifyUserActivity::class.java).setup().get()
        waitFor("re-sign-in") { verify.isFinishing }
        val intent = next(verify)!!
        // The re-sign-in sends this user back to LoginActivity rather than home, and the intent it
        // started makes the code screen appear.
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        shown(login, OTPVerificationFrg::class.java)
    }

    // Rules: sign-in form
    @Test
    fun signInRejectsEmptyAndBadInputAndAWrongPassword() {
        val email = mail()
        account(email)
        val login = login().get()
        val form = shown(login, SignInFrg::class.java)
        // The logins count must not move for the three rejected entries below: they are refused
        // before any sign-in request.
        val logins = server.table("logins").size
        form.click(R.id.btn_sign_in)
        assertEquals(context.getString(R.string.error_email), error(form, R.id.edit_txt_mail))
        // "ann@" is not empty but fails the e-mail pattern, so a different error from the empty
        // field is expected.
        form.type(R.id.edit_txt_mail, "ann@")
        form.click(R.id.btn_sign_in)
        assertEquals(context.getString(R.string.error_invalid_email), error(form, R.id.edit_txt_mail))
        // Spaces around a valid address are accepted, so the error moves to the password, where
        // three spaces count as empty.
        form.type(R.id.edit_txt_mail, " $email ")
        form.type(R.id.edit_txt_password, "   ")
        form.click(R.id.btn_sign_in)
        assertEquals(context.getString(R.string.error_password), error(form, R.id.edit_txt_password))
        assertEquals(logins, server.table("logins").size)
        form.type(R.id.edit_txt_password, "wrong")
        form.click(R.id.btn_sign_in)
        // The sign-in button shows again once the refusal arrives, and the stored user id stays 0.
        waitFor("refusal") { form.findViewById<View>(R.id.btn_sign_in).visibility == View.VISIBLE }
        assertTrue(dialogTexts().contains("Invalid email or password"))
        assertFalse(login.isFinishing)
        assertEquals(0L, SPUser.getLong(context, "user_id"))
    }

    // Rules: sign-up form
    @Test
    fun signUpRejectsMissingNamesShortMobileAndUnmatchedPasswords() {
        val login = login().get()
        shown(login, SignInFrg::class.java).click(R.id.txt_sign_up)
        val form = shown(login, SignUpFrg::class.java)
        val countries = form.findViewById<android.widget.ListView>(R.id.list_view_code)
        // The country list loads from the server, and the form is checked only after the list has
        // an adapter.
        waitFor("countries") { countries.adapter != null }
        form.click(R.id.btn_sign_up)
        assertEquals(context.getString(R.string.please_enter_first_name), error(form, R.id.et_signup_fname))
        form.type(R.id.et_signup_fname, "Ann")
        form.type(R.id.et_signup_lname, "Lee")
        form.type(R.id.et_signup_email, mail())
        // Eight digits are refused; nine pass on, so the next error is the missing country.
        form.type(R.id.et_signup_mobile, "12345678")
        form.click(R.id.btn_sign_up)
        assertEquals(context.getString(R.string.please_enter_valid_mobile_no), error(form, R.id.et_signup_mobile))
        form.type(R.id.et_signup_mobile, "123456789")
        form.click(R.id.btn_sign_up)
        assertEquals(context.getString(R.string.please_enter_country), error(form, R.id.et_signup_country))
        // Picking the first country clears that check, leaving the unmatched confirmation as the
        // next error.
        countries.adapter.getView(0, null, countries).performClick()
        form.type(R.id.et_signup_password, "secret12")
        form.type(R.id.et_signup_confirm_pass, "secret13")
        form.click(R.id.btn_sign_up)
        assertEquals(context.getString(R.string.password_not_match), error(form, R.id.et_signup_confirm_pass))
        // Nothing was started: every rejection keeps the user on the form.
        assertNull(next(login))
    }

    // Rules: code check
    @Test
    fun wrongCodeIsRefusedAndAResentCodeWorks() {
        val email = mail()
        post("userRegister", "email" to email, "password" to "secret12")
        SPUser.setLong(context, "user_id", user(email).get("id").asLong)
        // verify_code with a stored user id makes LoginActivity open straight on the code screen.
        SPUser.setBooleanValue(context, "verify_code", true)
        val login = login().get()
        val otp = shown(login, OTPVerificationFrg::class.java)
        val first = server.code(email)
        // A code that is surely wrong: whichever of 0000 and 0001 differs from the issued one.
        otp.type(R.id.edit_txt_code, if (first == "0000") "0001" else "0000")
        otp.click(R.id.btn_verify)
        waitFor("refusal") { otp.findViewById<View>(R.id.btn_verify).visibility == View.VISIBLE }
        assertEquals("2", user(email).get("status").asString)
        // Resending issues a new code; server.code then returns the current one, which verifies
        // and sets status "1".
        otp.click(R.id.txt_resend_code)
        waitFor("new code") { dialogTexts().any { it.contains("new verification code") } }
        otp.type(R.id.edit_txt_code, server.code(email))
        otp.click(R.id.btn_verify)
        waitFor("trial reminder") { otp.findViewById<View>(R.id.layout_reminder).visibility == View.VISIBLE }
        assertEquals("1", user(email).get("status").asString)
    }

    // Rules: forgot-password form
    @Test
    fun forgotPasswordRejectsEmptyBadAndUnknownMail() {
        val login = login().get()
        shown(login, SignInFrg::class.java).click(R.id.txt_forgot_password)
        val form = shown(login, ForgotPasswordFrg::class.java)
        form.click(R.id.btn_submit)
        assertEquals(context.getString(R.string.error_email), error(form, R.id.edit_txt_mail))
        // A string without "@" fails the e-mail pattern.
        form.type(R.id.edit_txt_mail, "ann.example.com")
        form.click(R.id.btn_submit)
        assertEquals(context.getString(R.string.error_invalid_email), error(form, R.id.edit_txt_mail))
        // A new address is well formed but unknown to the server, so the refusal comes back and
        // the form stays in the container.
        form.type(R.id.edit_txt_mail, mail())
        form.click(R.id.btn_submit)
        waitFor("refusal") { form.findViewById<View>(R.id.btn_submit).visibility == View.VISIBLE }
        assertTrue(dialogTexts().contains("This email address is not registered"))
        assertTrue(frg(login) is ForgotPasswordFrg)
    }

    // Rules: profile forms
    @Test
    fun profileFormsRejectEmptyNameShortMobileAndWrongOldPassword() {
        val email = mail()
        storeProfile(email)
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        // A name of one space counts as empty.
        edit.findViewById<EditText>(R.id.et_signup_fname).setText(" ")
        edit.findViewById<View>(R.id.btn_update).performClick()
        // These two profile screens report their checks in a dialog, not on the field.
        assertTrue(dialogTexts().contains(context.getString(R.string.please_enter_first_name)))
        edit.findViewById<EditText>(R.id.et_signup_fname).setText("Bo")
        edit.findViewById<EditText>(R.id.et_signup_mobile).setText("12345678")
        edit.findViewById<View>(R.id.btn_update).performClick()
        assertTrue(dialogTexts().contains(context.getString(R.string.please_enter_valid_mobile_no)))
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // An old password that differs from the stored one is refused, and both server values stay
        // as they were.
        change.findViewById<EditText>(R.id.et_old_password).setText("secret13")
        change.findViewById<EditText>(R.id.et_signup_password).setText("newpass1")
        change.findViewById<EditText>(R.id.et_signup_confirm_pass).setText("newpass1")
        change.findViewById<View>(R.id.btn_update).performClick()
        assertTrue(dialogTexts().contains(context.getString(R.string.password_not_match_old)))
        assertFalse(edit.isFinishing || change.isFinishing)
        assertEquals("Ann", user(email).get("first_name").asString)
        assertEquals("secret12", user(email).get("password").asString)
        // The server checks the old password: one reset meanwhile is not replaced
        post("forgetPassword", "email" to email)
        // forgetPassword replaces the server password while SPUser still holds the previous one,
        // so the device check passes and only the server can refuse.
        val reset = user(email).get("password").asString
        change.findViewById<EditText>(R.id.et_old_password).setText("secret12")
        change.findViewById<View>(R.id.btn_update).performClick()
        waitFor("refusal") { dialogTexts().contains("Your old password is incorrect") }
        assertEquals(reset, user(email).get("password").asString)
    }
}
