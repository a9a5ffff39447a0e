/*
 * Runs the whole sign-in and registration flow for the app by hosting one fragment at a time in
 * R.id.container_login and acting as the listener for every screen's actions. Email/password
 * login, sign-up, Google and Facebook sign-in each send a request through NetData.requestLogin,
 * and successful responses pass through parseData, which stores the profile in SPUser preferences
 * and uses the status field to pick the next screen or to start the FCM token upload. The token
 * upload either opens GlossaryActivity and finishes, or, after a registration OTP, reveals the
 * trial reminder on the OTP screen. fromUpdateMail and updatedMail decide which OTP endpoint
 * verifyCode calls, and socialParams keeps the last social request so onResume can resend it once
 * the terms screen returns. The splash overlay and the CustomProgress dialog are shown together
 * while a social sign-in runs and are hidden again on failure paths.
 */
package com.torlanor.app.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.gms.tasks.Task

import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.fragments.ContactInfoFrg
import com.torlanor.app.fragments.CustomProgress
import com.torlanor.app.fragments.ForgotPasswordFrg
import com.torlanor.app.fragments.OTPVerificationFrg
import com.torlanor.app.fragments.SignInFrg
import com.torlanor.app.fragments.SignUpFrg
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Utility
import com.torlanor.app.util.Urls

import java.util.HashMap
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the listener interfaces of the five login fragments, so each fragment reports user
 * actions here and this class makes the network calls and swaps screens.
 */
class LoginActivity : AppCompatActivity(), SignInFrg.SignInListener, SignUpFrg.SignUpListener,
    ForgotPasswordFrg.ForgotPasswordListener, OTPVerificationFrg.OTPVerificationListener,
    ContactInfoFrg.ContactInfoListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built by configureGoogleSignIn during onCreate; signInWithGMail depends on it, so that call
     * must come after onCreate has run.
     */
    private lateinit var mGoogleSignInClient: com.google.android.gms.auth.api.signin.GoogleSignInClient
    /**
     * Assigned to this activity in onCreate before any other use; every SPUser, NetData and Intent
     * call goes through it.
     */
    lateinit var context: Context
    /**
     * Overlay shown alongside the progress dialog while a social sign-in is pending, and hidden
     * whenever a screen needs input again.
     */
    lateinit var splash: RelativeLayout
    /**
     * True while the OTP being verified belongs to an email change; set by onCreate's update_mail
     * path or a successful updateMail, and cleared by a successful signInWithApp.
     */
    private var fromUpdateMail = false
    /**
     * Assigned on each socialMedialSignIn call so onResume can resend the same request with
     * is_accepted set to "1".
     */
    private lateinit var socialParams: HashMap<String, String>
    /**
     * Created again on each signInWithFacebook call; while it is non-null, onActivityResult
     * forwards every result to it so the Facebook SDK can finish its login.
     */
    var callbackManager: CallbackManager? = null
    private val GOOGLE_SIGN_IN = 1
    /**
     * Email accepted by updateMail; verifyCode sends it as email_id and stores it as the user's
     * email once the code is verified.
     */
    private var updatedMail: String? = ""
    /**
     * A single non-cancelable dialog instance, added and removed by tag rather than shown and
     * dismissed directly.
     */
    private lateinit var progress: CustomProgress
    /**
     * Tag under which progressShow adds the dialog and progressDismiss looks it up.
     */
    private val TAG = "LOGIN"

    /**
     * Asks for the email scope on top of the default options so that handleSignInResult can read
     * getEmail from the account.
     */
    private fun configureGoogleSignIn() {
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        builder.requestEmail()
        val gso = builder.build()
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, gso)
    }

    /**
     * Sends the sign-up fields to Urls.SIGN_UP; a null params map throws at the !! before any
     * request goes out. On success it records login_type "app", saves the password typed in
     * SignUpFrg, shows the server message and hands the response to parseData; on failure the
     * message goes to SignUpFrg if it is still on screen.
     */
    private fun createAccount(params: Map<String, String>?) {
        Log.e("params", params?.keys.toString())
        val netData = NetData(context)
        netData.requestLogin(Urls.SIGN_UP, params!!,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    // The fragment is looked up when the reply arrives, because the user may have
                    // moved to another screen meanwhile; the type checks keep the reply from
                    // touching the wrong one.
                    val frg = getCurrentFragment()
                    if (result) {
                        SPUser.setString(context, "login_type", "app")
                        if (frg is SignUpFrg)
                            SPUser.setString(
                                context,
                                "password",
                                frg.getPassword()!!.text.toString().trim { it <= ' ' })
                        Utility.showMessage(context, message)
                        parseData(response)
                    } else {
                        if (frg is SignUpFrg)
                            frg.showError(message)
                    }
                }
            })
    }

    /**
     * Returns whatever fragment is attached to container_login, or null if none is; every callback
     * uses it to send an error to the screen that is actually showing.
     */
    internal fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.container_login)
    }

    /**
     * getResult throws ApiException when Google sign-in failed, and any null id, email or display
     * name throws at the !! and lands in the generic catch, so an account without a display name
     * stops here. Both catch branches undo the splash and dialog shown at the top; last_name goes
     * out empty because only the display name is read.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        splash.visibility = View.VISIBLE
        progressShow()
        try {
            val account = completedTask.getResult(com.google.android.gms.common.api.ApiException::class.java)
            val id = account!!.getId()
            val email = account.getEmail()
            val name = account.getDisplayName()
            val params = HashMap<String, String>()
            params["unique_id"] = id!!
            params["email"] = email!!
            params["login_type"] = "google_plus"
            // Sends the device's time zone ID, for example "Europe/Berlin", rather than an offset.
            params["timezone"] = TimeZone.getDefault().id
            params["device_type"] = "android"
            params["first_name"] = name!!
            params["last_name"] = ""
            // The Google id is saved before the server answers, so it is kept even if the login
            // request then fails.
            SPUser.setString(context, "unique_id", id)
            socialMedialSignIn(params, "google_plus")
        } catch (e: com.google.android.gms.common.api.ApiException) {
            progressDismiss()
            splash.visibility = View.GONE
            Log.e("Google failed", "" + e.getStatusCode())
            e.printStackTrace()
        } catch (e: Exception) {
            progressDismiss()
            splash.visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * The splash and dialog are hidden only when the splash is visible. The message then goes to
     * the OTP screen or the sign-in screen depending on the flag, and it is dropped if a different
     * fragment is showing.
     */
    private fun onFailureCall(isFromOtpVerification: Boolean, message: String?) {
        if (splash.visibility == View.VISIBLE) {
            splash.visibility = View.GONE
            progressDismiss()
        }
        if (isFromOtpVerification) {
            val frg = getCurrentFragment()
            if (frg is OTPVerificationFrg)
                frg.showError(message)
        } else {
            val frg = getCurrentFragment()
            if (frg is SignInFrg)
                frg.showError(message)
        }
    }

    /**
     * Expects a "response" object: a missing one throws JSONException, and a missing services
     * array throws NullPointerException at the !!. Both are only logged, so the current screen
     * stays as it is. User id and log id are written one by one, while the string fields are
     * batched into a single editor.
     */
    private fun parseData(response: JSONObject?) {
        try {
            val jsonObject = response!!.getJSONObject("response")
            // optLong returns 0 when the key is absent, so a reply without user_id stores 0 and
            // later requests send "0".
            SPUser.setLong(context, "user_id", jsonObject.optLong("user_id"))
            SPUser.setLong(context, "user_log_id", jsonObject.optLong("id"))
            val email = jsonObject.optString("email")
            // These strings are written only by the apply call after services; if services is
            // missing, the exception skips apply and none of them are saved, although the two
            // longs above already are.
            val edit = SPUser.getPreference(context).edit()
                .putString("status", jsonObject.optString("status"))
                .putString("login_service_type", jsonObject.optString("service_type"))
                .putString("secret_key", jsonObject.optString("secret_key"))
                .putString("first_name", jsonObject.optString("first_name"))
                .putString("last_name", jsonObject.optString("last_name"))
                .putString("email", email)
                .putString("mobile_number", jsonObject.optString("mobile_number"))
                .putString("business_name", jsonObject.optString("business_name"))
                .putString("tax_no", jsonObject.optString("tax_no"))
            val services = jsonObject.optJSONArray("services")
            edit.putString("all_services", services!!.toString())
                .apply()
            // Country is optional; when it is absent the earlier country values in preferences are
            // left unchanged.
            val country = jsonObject.optJSONObject("country")
            if (country != null) {
                SPUser.setString(context, "country_id", country.optString("id"))
                SPUser.setString(context, "country", country.optString("name"))
                SPUser.setString(context, "tax_type", country.optString("tax_type"))
            }
            val status = jsonObject.optString("status")
            // An empty email (optString gives "" for a missing key) always leads to
            // ContactInfoFrg. Otherwise status "1" starts the token upload and returns without
            // swapping fragments, leaving the splash up until updateToken finishes; "2" opens OTP
            // verification; any other status hides the splash and shows a fresh SignInFrg.
            val fragment: Fragment = if (email.isNotEmpty()) {
                when (status) {
                    "1" -> {
                        // false means no registration trial reminder, so a successful token upload
                        // moves on to GlossaryActivity.
                        updateFcmToken(false)
                        return
                    }
                    "2" -> OTPVerificationFrg()
                    else -> {
                        if (splash.visibility == View.VISIBLE) {
                            splash.visibility = View.GONE
                            progressDismiss()
                        }
                        SignInFrg()
                    }
                }
            } else {
                // No email on the account yet: ask for contact info
                progressDismiss()
                splash.visibility = View.GONE
                ContactInfoFrg()
            }
            replaceFragment(fragment)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * commit queues its transaction on the main thread, so posting the lookup lets a dialog added
     * just before this call attach first and be found. If no fragment has the tag, nothing
     * happens, so extra calls do no harm.
     */
    internal fun progressDismiss() {
        Handler().post {
            val fm = supportFragmentManager
            val dialog = fm.findFragmentByTag(TAG)
            if (dialog != null) {
                val fragmentTransaction = fm.beginTransaction()
                fragmentTransaction.remove(dialog)
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * Adds the same progress instance every time; the FragmentManager refuses to add a fragment
     * that is already added, so each call has to follow a dismissal that has already taken effect.
     */
    internal fun progressShow() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(progress, TAG)
        fragmentTransaction.commit()
    }

    /**
     * Sets from_registration_login and opens the terms page without finishing, so this activity
     * resumes afterwards and onResume checks terms_accepted.
     */
    override fun acceptTermsAndConditions() {
        SPUser.setBooleanValue(context, "from_registration_login", true)
        startActivity(
            Intent(context, GlossaryActivity::class.java)
                .putExtra("type", getString(R.string.terms))
        )
    }

    override fun doSignIn() {
        replaceFragment(SignInFrg())
    }

    override fun forgotPassword() {
        replaceFragment(ForgotPasswordFrg())
    }

    /**
     * Hiding is attempted only while an editor is connected and something has focus, because the
     * focused view supplies the window token.
     */
    override fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isAcceptingText && currentFocus != null)
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Each result goes to the Facebook callback manager first when one exists. Google results are
     * handled only on RESULT_OK, so a cancelled Google sign-in leaves the screen unchanged and
     * shows no error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            val task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * An open country picker in SignUpFrg is closed first and consumes the press. The other
     * secondary screens go back to a new SignInFrg through replaceFragment, because no back stack
     * is kept. From SignInFrg, or with no fragment, the default behaviour runs.
     */
    override fun onBackPressed() {
        var frg: Fragment? = getCurrentFragment()
        when (frg) {
            is SignUpFrg -> {
                if (frg.getCountryLayout() != null && frg.getCountryLayout()!!.visibility == View.VISIBLE) {
                    frg.getCountryLayout()!!.visibility = View.GONE
                    return
                }
                frg = SignInFrg()
            }
            is ForgotPasswordFrg -> {
                frg = SignInFrg()
            }
            is OTPVerificationFrg -> {
                frg = SignInFrg()
            }
            is ContactInfoFrg -> {
                frg = SignInFrg()
            }
            else -> {
                super.onBackPressed()
                return
            }
        }
        replaceFragment(frg)
    }

    /**
     * Reported only to SignInFrg; on any other screen the failure is not shown.
     */
    override fun onConnectionFailed(connectionResult: com.google.android.gms.common.ConnectionResult) {
        val frg = getCurrentFragment()
        if (frg is SignInFrg)
            frg.showError(getString(R.string.try_again_later))
    }

    /**
     * The first fragment is added only on a fresh start, because after recreation the
     * FragmentManager restores the one that was showing. verify_code takes priority over
     * update_mail, and each flag is cleared when read so it affects a single launch. For example,
     * update_mail true opens ContactInfoFrg with fromUpdateMail set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_activity)
        context = this
        if (savedInstanceState == null) {
            val transaction: FragmentTransaction
            val fragment: Fragment
            if (SPUser.getBooleanValue(this, "verify_code")) {
                SPUser.setBooleanValue(context, "verify_code", false)
                transaction = supportFragmentManager.beginTransaction()
                fragment = OTPVerificationFrg()
            } else if (SPUser.getBooleanValue(context, "update_mail")) {
                SPUser.setBooleanValue(context, "update_mail", false)
                fromUpdateMail = true
                transaction = supportFragmentManager.beginTransaction()
                fragment = ContactInfoFrg()
            } else {
                transaction = supportFragmentManager.beginTransaction()
                fragment = SignInFrg()
            }
            transaction.add(R.id.container_login, fragment)
            transaction.commit()
        }
        // These lines run on every creation, recreation included, so the Google client, splash and
        // dialog are always rebuilt.
        configureGoogleSignIn()
        splash = findViewById(R.id.layout_verify)
        progress = CustomProgress()
        progress.setCancelable(false)
    }

    /**
     * terms_accepted is read once and cleared. On SignUpFrg it hides the sign-up button and
     * submits the form. On SignInFrg with a stored login type other than "app", it resends the
     * saved social request; for example, a Google login that returned status "0" comes back here
     * and goes to Urls.LOGIN again with the same unique_id plus is_accepted "1".
     */
    override fun onResume() {
        super.onResume()
        if (SPUser.getBooleanValue(context, "terms_accepted")) {
            SPUser.setBooleanValue(context, "terms_accepted", false)
            val frg = getCurrentFragment()
            if (frg is SignUpFrg) {
                frg.getSignUp()!!.visibility = View.GONE
                createAccount(frg.getParams())
            } else if (frg is SignInFrg) {
                val loginType = SPUser.getString(context, "login_type")
                if (loginType != "app") {
                    splash.visibility = View.VISIBLE
                    progressShow()
                    socialParams["is_accepted"] = "1"
                    socialMedialSignIn(socialParams, loginType)
                }
            }
        }
    }

    /**
     * Replaces the current screen without adding to the back stack; a null fragment throws at the
     * !!.
     */
    fun replaceFragment(fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container_login, fragment!!)
        transaction.commit()
    }

    /**
     * The stored user id is turned into text by adding it to "", so 42 becomes "42". The server
     * message is shown whatever the result, unless the activity is finishing.
     */
    override fun resendCode() {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(context, "user_id")
        val netData = NetData(context)
        netData.requestLogin(Urls.RESEND_OTP, params,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    if (!isFinishing)
                        Utility.showMessage(context, message)
                }
            })
    }

    /**
     * On success it returns to sign-in and shows a fixed notice instead of the server message; on
     * failure the server message goes to ForgotPasswordFrg if it is still showing.
     */
    override fun retrievePassword(email: String?) {
        val params = HashMap<String, String>()
        params["email"] = email!!
        val netData = NetData(context)
        netData.requestLogin(Urls.FORGOT_PASSWORD, params,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    if (result) {
                        replaceFragment(SignInFrg())
                        Utility.showMessage(
                            context,
                            "A message has been sent to your email address with new password. Please check that message to reset your password."
                        )
                    } else {
                        val frg = getCurrentFragment()
                        if (frg is ForgotPasswordFrg)
                            frg.showError(message)
                    }
                }
            })
    }

    /**
     * Opens the glossary with no transition animation and finishes, which ends the login flow.
     */
    override fun showGlossary() {
        SPUser.setBooleanValue(context, "from_registration_login", true)
        startActivity(
            Intent(context, GlossaryActivity::class.java)
                .putExtra("type", getString(R.string.glossary))
        )
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * The password is saved to preferences only after the server accepts it. fromUpdateMail is
     * cleared so that a later OTP step uses the registration endpoint.
     */
    override fun signInWithApp(email: String?, password: String?) {
        val params = HashMap<String, String>()
        params["email"] = email!!
        params["password"] = password!!
        params["timezone"] = TimeZone.getDefault().id
        params["device_type"] = "android"
        val netData = NetData(context)
        netData.requestLogin(
            Urls.LOGIN, params,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    if (result) {
                        fromUpdateMail = false
                        SPUser.setString(context, "login_type", "app")
                        SPUser.setString(context, "password", password)
                        parseData(response)
                    } else {
                        val frg = getCurrentFragment()
                        if (frg is SignInFrg)
                            frg.showError(message)
                    }
                }
            })
    }

    /**
     * The callback is registered right after the login is started; the result reaches it through
     * onActivityResult. An authorization error logs out an existing token so the next attempt
     * starts clean, without showing any error.
     */
    override fun signInWithFacebook() {
        callbackManager = CallbackManager.Factory.create()
        val permissions = listOf("email", "public_profile")
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, permissions)
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, object : com.facebook.FacebookCallback<com.facebook.login.LoginResult> {
            override fun onCancel() {
                Log.e("Facebook onCancel", "called")
            }

            override fun onError(error: com.facebook.FacebookException) {
                when (error) {
                    is com.facebook.FacebookAuthorizationException -> {
                        if (com.facebook.AccessToken.getCurrentAccessToken() != null)
                            com.facebook.login.LoginManager.getInstance().logOut()
                    }
                    else -> {
                        Log.e("Facebook onError", "called :: " + error.message)
                        val frg = getCurrentFragment()
                        if (frg is SignInFrg)
                            frg.showError(getString(R.string.try_again_later))
                    }
                }
            }

            override fun onSuccess(loginResult: com.facebook.login.LoginResult) {
                splash.visibility = View.VISIBLE
                progressShow()
                // The Graph "me" request calls back after executeAsync. A reply without a
                // "picture" field is ignored, and id is read with getString, so a missing id
                // throws JSONException and hides the splash.
                val request = com.facebook.GraphRequest.newMeRequest(loginResult.getAccessToken()) { obj, _ ->
                    try {
                        Log.e("object", obj.toString())
                        if (obj.has("picture")) {
                            val id = obj.getString("id")
                            val email = obj.optString("email")
                            val first_name = obj.optString("first_name")
                            val last_name = obj.optString("last_name")
                            val name = obj.optString("name")
                            Log.e("id", id)
                            Log.e("email", "" + email)
                            Log.e("name", name)
                            val params = HashMap<String, String>()
                            params["unique_id"] = id
                            params["email"] = email
                            params["login_type"] = "facebook"
                            params["timezone"] = TimeZone.getDefault().id
                            params["device_type"] = "android"
                            // Both first_name and last_name are sent only when both are non-empty;
                            // otherwise the full name goes in first_name and last_name is empty.
                            // For example, first "Ana" with no last name sends first_name = name.
                            if (first_name.isNotEmpty()) {
                                if (last_name.isNotEmpty()) {
                                    params["first_name"] = first_name
                                    params["last_name"] = last_name
                                } else {
                                    params["first_name"] = name
                                    params["last_name"] = ""
                                }
                            } else {
                                params["first_name"] = name
                                params["last_name"] = ""
                            }
                            SPUser.setString(context, "unique_id", id)
                            socialMedialSignIn(params, "facebook")
                        }
                    } catch (e: JSONException) {
                        progressDismiss()
                        splash.visibility = View.GONE
                        e.printStackTrace()
                    }
                }
                val parameters = Bundle()
                // Of these fields, only id, email, first/last name and name are read; picture is
                // just checked for presence.
                parameters.putString("fields", "id, name, email, gender, cover, picture")
                request.setParameters(parameters)
                request.executeAsync()
            }
        })
    }

    /**
     * The account comes back through onActivityResult under GOOGLE_SIGN_IN.
     */
    override fun signInWithGMail() {
        val signInIntent = mGoogleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN)
    }

    override fun signUpNow() {
        replaceFragment(SignUpFrg())
    }

    /**
     * On success it remembers the address and moves to OTP entry, and the fromUpdateMail flag
     * makes verifyCode call the email endpoint. On failure the message goes to ContactInfoFrg.
     */
    override fun updateMail(mail: String?) {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(context, "user_id")
        params["email_id"] = mail!!
        val netData = NetData(context)
        netData.requestLogin(
            Urls.CHECK_AND_UPDATE_EMAIL, params,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    val frg = getCurrentFragment()
                    if (result) {
                        fromUpdateMail = true
                        updatedMail = mail
                        replaceFragment(OTPVerificationFrg())
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    } else {
                        if (frg is ContactInfoFrg)
                            frg.showError(message)
                    }
                }
            })
    }

    /**
     * For an email change, email_id is added and VERIFY_EMAIL_OTP is used; otherwise VERIFY_OTP is
     * used. On success, an email change stores the new address and calls updateFcmToken(false),
     * which leads to GlossaryActivity, while registration calls updateFcmToken(true), which shows
     * the trial reminder.
     */
    override fun verifyCode(code: String?) {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(context, "user_id")
        params["otp_code"] = code!!
        val url: String
        if (fromUpdateMail) {
            params["email_id"] = updatedMail!!
            url = Urls.VERIFY_EMAIL_OTP
        } else
            url = Urls.VERIFY_OTP
        val netData = NetData(context)
        netData.requestLogin(url, params,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    if (result) {
                        if (fromUpdateMail) SPUser.setString(context, "email", updatedMail)
                        updateFcmToken(!fromUpdateMail)
                    } else {
                        val frg = getCurrentFragment()
                        if (frg is OTPVerificationFrg)
                            frg.showError(message)
                    }
                }
            })

    }

    /**
     * The login type is stored before the status is checked, so onResume knows which provider to
     * retry. Status "0" opens the terms page and hides the splash, "1" goes to parseData, and any
     * other status is treated as a sign-in failure. A malformed reply is only logged.
     */
    internal fun socialMedialSignIn(params: HashMap<String, String>, type: String) {
        socialParams = params
        val netData = NetData(context)
        netData.requestLogin(Urls.LOGIN, params,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    if (result) {
                        try {
                            val jsonObject = response!!.getJSONObject("response")
                            SPUser.setString(context, "login_type", type)
                            when (jsonObject.optString("status")) {
                                // Terms not accepted yet
                                "0" -> {
                                    acceptTermsAndConditions()
                                    progressDismiss()
                                    splash.visibility = View.GONE
                                }
                                "1" -> {
                                    parseData(response)
                                }
                                else -> onFailureCall(false, message)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else {
                        progressDismiss()
                        splash.visibility = View.GONE
                        val frg = getCurrentFragment()
                        if (frg is SignInFrg)
                            frg.showError(getString(R.string.try_again_later))
                    }
                }
            })
    }

    /**
     * Two separate getInstanceId tasks are started, one carrying the success listener and one the
     * failure listener. Both listeners are bound to this activity, so they are removed when it
     * stops, and a failure reports "something wrong" to the OTP or sign-in screen.
     */
    private fun updateFcmToken(isFromRegistration: Boolean) {
        var fcmToken = ""
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.getInstanceId()
            .addOnSuccessListener(this, com.google.android.gms.tasks.OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                fcmToken = instanceIdResult.getToken()
                updateToken(fcmToken, isFromRegistration)
            })

        val failureId = FirebaseInstanceId.getInstance()
        failureId.getInstanceId()
            .addOnFailureListener(this)
            {
                onFailureCall(
                    isFromRegistration,
                    getString(R.string.something_wrong)
                )
            }
    }

    /**
     * Sends the token under the stored user id. After a registration OTP it only reveals the trial
     * reminder and stays on the OTP screen; otherwise it opens the glossary without animation and
     * finishes. A failure goes through onFailureCall.
     */
    private fun updateToken(fcmToken: String, isFromRegistration: Boolean) {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(context, "user_id")
        params["fcm_token"] = fcmToken
        val netData = NetData(context)
        netData.requestLogin(Urls.UPDATE_FCM, params,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    if (result) {
                        if (isFromRegistration) {
                            val frg = getCurrentFragment()
                            if (frg is OTPVerificationFrg) {
                                // The !! requires the OTP fragment's view to exist; if its view is
                                // not there, this line throws.
                                frg.getTrialReminder()!!.visibility = View.VISIBLE
                            }
                        } else {
                            SPUser.setBooleanValue(context, "from_registration_login", true)
                            val intent = Intent(context, GlossaryActivity::class.java)
                            intent.putExtra("type", getString(R.string.glossary))
                            startActivity(intent)
                            overridePendingTransition(0, 0)
                            finish()
                        }
                    } else {
                        onFailureCall(isFromRegistration, message)
                    }
                }
            })
    }
}
