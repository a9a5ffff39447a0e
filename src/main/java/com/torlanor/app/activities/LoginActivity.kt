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

import androidx.appcompat.app.d_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.n

import c.e.a.c.i.h_2

import com.facebook.e_2
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.f_2
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.p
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

import java.util.HashMap
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : d_2(), SignInFrg.SignInListener, SignUpFrg.SignUpListener,
    ForgotPasswordFrg.ForgotPasswordListener, OTPVerificationFrg.OTPVerificationListener,
    ContactInfoFrg.ContactInfoListener, f_2.b_2 {

    private lateinit var mGoogleSignInClient: com.google.android.gms.auth.api.signin.b_2
    lateinit var context: Context
    lateinit var splash: RelativeLayout
    private var fromUpdateMail = false
    private lateinit var socialParams: HashMap<String, String>
    var callbackManager: e_2? = null
    private val GOOGLE_SIGN_IN = 1
    private var updatedMail: String? = ""
    private lateinit var progress: CustomProgress
    private val TAG = "LOGIN"

    private fun configureGoogleSignIn() {
        val builder = GoogleSignInOptions.a_2(GoogleSignInOptions.s_2)
        builder.b()
        val gso = builder.a()
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.a_2.b(context, gso)
    }

    private fun createAccount(params: Map<String, String>?) {
        Log.e("params", params?.keys.toString())
        val netData = NetData(context)
        netData.requestLogin("https://backend.example/user/userRegister", params!!,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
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

    internal fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.c(R.id.container_login)
    }

    private fun handleSignInResult(completedTask: h_2<GoogleSignInAccount>) {
        splash.visibility = View.VISIBLE
        progressShow()
        try {
            val account = completedTask.l(com.google.android.gms.common.api.b_2::class.java)
            val id = account!!.u()
            val email = account.r()
            val name = account.q()
            val params = HashMap<String, String>()
            params["unique_id"] = id!!
            params["email"] = email!!
            params["login_type"] = "google_plus"
            params["timezone"] = TimeZone.getDefault().id
            params["device_type"] = "android"
            params["first_name"] = name!!
            params["last_name"] = ""
            SPUser.setString(context, "unique_id", id)
            socialMedialSignIn(params, "google_plus")
        } catch (e: com.google.android.gms.common.api.b_2) {
            progressDismiss()
            splash.visibility = View.GONE
            Log.e("Google failed", "" + e.a())
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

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

    private fun parseData(response: JSONObject?) {
        try {
            val jsonObject = response!!.getJSONObject("response")
            SPUser.setLong(context, "user_id", jsonObject.optLong("user_id"))
            SPUser.setLong(context, "user_log_id", jsonObject.optLong("id"))
            val email = jsonObject.optString("email")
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
            val country = jsonObject.optJSONObject("country")
            if (country != null) {
                SPUser.setString(context, "country_id", country.optString("id"))
                SPUser.setString(context, "country", country.optString("name"))
                SPUser.setString(context, "tax_type", country.optString("tax_type"))
            }
            val status = jsonObject.optString("status")
            val fragment: Fragment = if (email.isNotEmpty()) {
                when (status) {
                    "1" -> {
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

    internal fun progressDismiss() {
        Handler().post {
            val fm = supportFragmentManager
            val dialog = fm.d(TAG)
            if (dialog != null) {
                val fragmentTransaction = fm.a()
                fragmentTransaction.l(dialog)
                fragmentTransaction.g()
            }
        }
    }

    internal fun progressShow() {
        val fragmentTransaction = supportFragmentManager.a()
        fragmentTransaction.d(progress, TAG)
        fragmentTransaction.g()
    }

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

    override fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isAcceptingText && currentFocus != null)
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.a(requestCode, resultCode, data)
        if (requestCode == GOOGLE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            val task = com.google.android.gms.auth.api.signin.a_2.c(data)
            handleSignInResult(task)
        }
    }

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

    override fun onConnectionFailed(connectionResult: com.google.android.gms.common.b_2) {
        val frg = getCurrentFragment()
        if (frg is SignInFrg)
            frg.showError(getString(R.string.try_again_later))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_activity)
        context = this
        if (savedInstanceState == null) {
            val transaction: n
            val fragment: Fragment
            if (SPUser.getBooleanValue(this, "verify_code")) {
                SPUser.setBooleanValue(context, "verify_code", false)
                transaction = supportFragmentManager.a()
                fragment = OTPVerificationFrg()
            } else if (SPUser.getBooleanValue(context, "update_mail")) {
                SPUser.setBooleanValue(context, "update_mail", false)
                fromUpdateMail = true
                transaction = supportFragmentManager.a()
                fragment = ContactInfoFrg()
            } else {
                transaction = supportFragmentManager.a()
                fragment = SignInFrg()
            }
            transaction.b(R.id.container_login, fragment)
            transaction.g()
        }
        configureGoogleSignIn()
        splash = findViewById(R.id.layout_verify)
        progress = CustomProgress()
        progress.setCancelable(false)
    }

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

    fun replaceFragment(fragment: Fragment?) {
        val transaction = supportFragmentManager.a()
        transaction.m(R.id.container_login, fragment!!)
        transaction.g()
    }

    override fun resendCode() {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(context, "user_id")
        val netData = NetData(context)
        netData.requestLogin("https://backend.example/user/resendOtp", params,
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

    override fun retrievePassword(email: String?) {
        val params = HashMap<String, String>()
        params["email"] = email!!
        val netData = NetData(context)
        netData.requestLogin("https://backend.example/user/forgetPassword", params,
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

    override fun showGlossary() {
        SPUser.setBooleanValue(context, "from_registration_login", true)
        startActivity(
            Intent(context, GlossaryActivity::class.java)
                .putExtra("type", getString(R.string.glossary))
        )
        overridePendingTransition(0, 0)
        finish()
    }

    override fun signInWithApp(email: String?, password: String?) {
        val params = HashMap<String, String>()
        params["email"] = email!!
        params["password"] = password!!
        params["timezone"] = TimeZone.getDefault().id
        params["device_type"] = "android"
        val netData = NetData(context)
        netData.requestLogin(
            "https://backend.example/user/userLoginV1", params,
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

    override fun signInWithFacebook() {
        callbackManager = e_2.a_2.a()
        val permissions = listOf("email", "public_profile")
        com.facebook.login.n.e().j(this, permissions)
        com.facebook.login.n.e().o(callbackManager, object : com.facebook.g_2<com.facebook.login.p> {
            override fun onCancel() {
                Log.e("Facebook onCancel", "called")
            }

            override fun onError(error: com.facebook.i_2) {
                when (error) {
                    is com.facebook.f_2 -> {
                        if (com.facebook.a_2.i() != null)
                            com.facebook.login.n.e().k()
                    }
                    else -> {
                        Log.e("Facebook onError", "called :: " + error.message)
                        val frg = getCurrentFragment()
                        if (frg is SignInFrg)
                            frg.showError(getString(R.string.try_again_later))
                    }
                }
            }

            override fun onSuccess(loginResult: com.facebook.login.p) {
                splash.visibility = View.VISIBLE
                progressShow()
                val request = com.facebook.p.K(loginResult.a()) { obj, _ ->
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
                parameters.putString("fields", "id, name, email, gender, cover, picture")
                request.a0(parameters)
                request.i()
            }
        })
    }

    override fun signInWithGMail() {
        val signInIntent = mGoogleSignInClient.l()
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN)
    }

    override fun signUpNow() {
        replaceFragment(SignUpFrg())
    }

    override fun updateMail(mail: String?) {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(context, "user_id")
        params["email_id"] = mail!!
        val netData = NetData(context)
        netData.requestLogin(
            "https://backend.example/user/checkAndUpdateEmail", params,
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

    override fun verifyCode(code: String?) {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(context, "user_id")
        params["otp_code"] = code!!
        val url: String
        if (fromUpdateMail) {
            params["email_id"] = updatedMail!!
            url = "https://backend.example/user/verifyEmailOtp"
        } else
            url = "https://backend.example/user/verifyOtp"
        val netData = NetData(context)
        netData.requestLogin(url, params,
            object : NetData.Callback {
                override fun onResult(
                    response: JSONObject?,
                    result: Boolean,
                    message: String?
                ) {
                    if (result) {
                        updateFcmToken(!fromUpdateMail)
                    } else {
                        val frg = getCurrentFragment()
                        if (frg is OTPVerificationFrg)
                            frg.showError(message)
                    }
                }
            })

    }

    internal fun socialMedialSignIn(params: HashMap<String, String>, type: String) {
        socialParams = params
        val netData = NetData(context)
        netData.requestLogin("https://backend.example/user/userLoginV1", params,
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
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else {
                        val frg = getCurrentFragment()
                        if (frg is SignInFrg)
                            frg.showError(getString(R.string.try_again_later))
                    }
                }
            })
    }

    private fun updateFcmToken(isFromRegistration: Boolean) {
        var fcmToken = ""
        val instanceId = FirebaseInstanceId.i()
        instanceId.j()
            .f(this, c.e.a.c.i.e_2<p> { instanceIdResult ->
                fcmToken = instanceIdResult.a()
                updateToken(fcmToken, isFromRegistration)
            })

        val failureId = FirebaseInstanceId.i()
        failureId.j()
            .d(this)
            {
                onFailureCall(
                    isFromRegistration,
                    getString(R.string.something_wrong)
                )
            }
    }

    private fun updateToken(fcmToken: String, isFromRegistration: Boolean) {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(context, "user_id")
        params["fcm_token"] = fcmToken
        val netData = NetData(context)
        netData.requestLogin("https://backend.example/user/updateFcmToken", params,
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
