/*
 * Builds the sign-up form, fills the country picker from the server and checks the fields in a
 * fixed order. The host activity provides SignUpListener, which is attached in onAttach and
 * cleared in onDetach. onClick sends button taps either to validation or to the host. After the
 * terms are accepted, the host reads getParams() to register the user. The host also controls the
 * sign-up button and the country panel through the public getters, and calls showError when
 * registration fails.
 */
package com.torlanor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.adapter.CountryCodeAdapter;
import com.torlanor.app.pojo.CountryCode;
import com.torlanor.app.util.Common;
import com.torlanor.app.util.Urls;
import com.torlanor.app.util.Utility;
import com.torlanor.app.util.ViewInitialization;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Sign-up form. Validation and the country picker live here; once the fields are valid the host
 * shows the terms through SignUpListener, and after they are accepted it registers the user with
 * getParams().
 */
public final class SignUpFrg extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the host implements SignUpListener, and set back to null in
     * onDetach.
     */
    private SignUpListener listener;
    private EditText firstName;
    private EditText lastName;
    private EditText mail;
    private EditText mobile;
    private EditText country;
    private EditText password;
    private EditText confirmPassword;
    private Button signUp;
    private LinearLayout linearLayout;
    private LinearLayout countryLayout;
    /**
     * Empty until a country is picked. Validation checks this id rather than the field's text, so
     * a form with no pick fails at the country step.
     */
    private String countryId = "";

    public interface SignUpListener {
        void acceptTermsAndConditions();

        void doSignIn();

        void hideSoftKeyboard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignUpListener) {
            listener = (SignUpListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        initial(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from keeping the detached host.
        listener = null;
    }

    private void initial(View view) {
        linearLayout = view.findViewById(R.id.layout_parent);
        countryLayout = view.findViewById(R.id.lyt_parent_country_code);
        ViewInitialization viewInitialization = new ViewInitialization(getActivity(), null, view);
        firstName = viewInitialization.getEditText(R.id.et_signup_fname);
        lastName = viewInitialization.getEditText(R.id.et_signup_lname);
        mail = viewInitialization.getEditText(R.id.et_signup_email);
        mobile = viewInitialization.getEditText(R.id.et_signup_mobile);
        country = viewInitialization.getEditText(R.id.et_signup_country);
        password = viewInitialization.getEditText(R.id.et_signup_password);
        confirmPassword = viewInitialization.getEditText(R.id.et_signup_confirm_pass);
        signUp = viewInitialization.getButton(R.id.btn_sign_up);
        signUp.setOnClickListener(this);
        country.setOnClickListener(this);
        view.findViewById(R.id.txt_sign_in).setOnClickListener(this);
        // The country list is requested again each time the view is created.
        getCountries(view.findViewById(R.id.list_view_code));
    }

    /**
     * Fills the picker; choosing a country sets the field and the id sent as country_id.
     */
    private void getCountries(final ListView listView) {
        new NetData(getActivity(), getActivity().getSupportFragmentManager()).request(Urls.GET_COUNTRY_LIST, new HashMap<String, String>(), new NetData.Callback() {
            @Override
            public void onResult(JSONObject response, boolean status, String message) {
                // When the request fails, no adapter is set and the picker list shows nothing.
                if (status) {
                    JSONArray jsonArray = response.optJSONArray("response");
                    // The array under "response" is parsed by Gson into CountryCode objects; the
                    // TypeToken supplies the generic list type that erasure would otherwise lose.
                    List<CountryCode> countries = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CountryCode>>() {
                    }.getType());
                    listView.setAdapter(new CountryCodeAdapter(getActivity(), countries, new CountryCodeAdapter.Callback() {
                        @Override
                        public void countrySelected(CountryCode countryCode) {
                            // A pick stores the id that getParams sends, shows the name, clears
                            // any earlier country error and hides the picker panel.
                            countryId = countryCode.getId();
                            country.setText(countryCode.getName());
                            country.setError(null);
                            countryLayout.setVisibility(View.GONE);
                        }
                    }));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_up:
                listener.hideSoftKeyboard();
                validateFields();
                break;
            case R.id.et_signup_country:
                // The keyboard is hidden first so it does not cover the picker panel that is about
                // to appear.
                Common.Companion.hideKeyboard(country.getRootView());
                countryLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_sign_in:
                listener.hideSoftKeyboard();
                listener.doSignIn();
                break;
        }
    }

    /**
     * Only the first failing field gets focus and an error. Valid input goes to the terms page;
     * the host registers the user once they are accepted.
     */
    private void validateFields() {
        String emailId = mail.getText().toString().trim();
        String pass = password.getText().toString().trim();
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.requestFocus();
            firstName.setError(getString(R.string.please_enter_first_name));
        } else if (TextUtils.isEmpty(lastName.getText().toString().trim())) {
            lastName.requestFocus();
            lastName.setError(getString(R.string.please_enter_last_name));
        } else if (TextUtils.isEmpty(emailId)) {
            mail.requestFocus();
            mail.setError(getString(R.string.error_email));
        } else if (!Utility.INSTANCE.isEmailValid(emailId)) {
            mail.requestFocus();
            mail.setError(getString(R.string.error_invalid_email));
        } else if (TextUtils.isEmpty(mobile.getText().toString().trim())) {
            mobile.requestFocus();
            mobile.setError(getString(R.string.please_enter_mobile_no));
        } else if (mobile.getText().toString().length() < 9) {
            mobile.requestFocus();
            mobile.setError(getString(R.string.please_enter_valid_mobile_no));
        } else if (TextUtils.isEmpty(countryId)) {
            // Unlike the other checks, this step sets an error on the country field without moving
            // focus to it.
            country.setError(getString(R.string.please_enter_country));
        } else if (TextUtils.isEmpty(pass)) {
            password.requestFocus();
            password.setError(getString(R.string.please_enter_password));
        } else if (TextUtils.isEmpty(confirmPassword.getText().toString().trim())) {
            confirmPassword.requestFocus();
            confirmPassword.setError(getString(R.string.please_enter_password_c));
        } else if (!confirmPassword.getText().toString().trim().equals(pass)) {
            confirmPassword.requestFocus();
            confirmPassword.setError(getString(R.string.password_not_match));
        } else {
            // Without network access a snackbar is shown and the terms step is not reached.
            if (NetData.Companion.isInternetAccessAvailable(getActivity())) {
                listener.acceptTermsAndConditions();
            } else {
                snackBar();
            }
        }
    }

    /**
     * The userRegister parameters, with the same timezone and device_type as a sign-in.
     */
    public final Map<String, String> getParams() {
        // Every text value is trimmed, including the password, so "  abc " is sent as "abc".
        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName.getText().toString().trim());
        params.put("last_name", lastName.getText().toString().trim());
        params.put("email", mail.getText().toString().trim());
        params.put("mobile_number", mobile.getText().toString().trim());
        params.put("country_id", countryId);
        params.put("password", password.getText().toString().trim());
        // The default zone ID, for example "Europe/Berlin", tells the server the device's local
        // time zone.
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("device_type", "android");
        return params;
    }

    public final EditText getPassword() {
        return password;
    }

    public final View getCountryLayout() {
        return countryLayout;
    }

    /**
     * The host hides this while the account is being created; showError shows it again.
     */
    public final View getSignUp() {
        return signUp;
    }

    public final void showError(String message) {
        // The sign-up button is shown again before the message, so the user can retry after a
        // failed registration.
        signUp.setVisibility(View.VISIBLE);
        Utility.INSTANCE.showMessage(getActivity(), message);
    }

    private void snackBar() {
        // The snackbar is attached to the parent layout for a long duration, and Utility applies
        // its styling before showing it.
        Snackbar snackbar =
                Snackbar.make(linearLayout, R.string.no_internet, Snackbar.LENGTH_LONG);
        Utility.INSTANCE.customSnackBar(getActivity(), snackbar);
    }
}
