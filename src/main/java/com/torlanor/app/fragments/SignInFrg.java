/*
 * Shows a sign-in form and hands every action to the host activity through SignInListener, which
 * is captured in onAttach and cleared in onDetach. The email/password path trims and validates the
 * fields locally, checks connectivity, hides the sign-in button and then calls signInWithApp. When
 * the attempt fails, the host calls showError, which shows the button again with a message.
 * Google, Facebook and sign-up taps also require connectivity, while forgot-password is forwarded
 * without that check. When there is no connection, a snackbar anchored to the parent layout is
 * shown instead of calling the host.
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

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.util.Utility;
import com.torlanor.app.util.ViewInitialization;

public final class SignInFrg extends Fragment implements View.OnClickListener {
    /**
     * Set only if the host context implements SignInListener; every click branch dereferences it.
     */
    private SignInListener listener;
    private EditText mail;
    private EditText password;
    /**
     * Hidden while a credential sign-in is in progress and shown again by showError.
     */
    private Button signIn;
    private LinearLayout linearLayout;

    public interface SignInListener {
        void signInWithApp(String email, String password);
        void signInWithFacebook();
        void signInWithGMail();
        void forgotPassword();
        void signUpNow();
        void hideSoftKeyboard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignInListener) {
            listener = (SignInListener) context;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; the five clickable views are registered in initial.
        switch (view.getId()) {
            case R.id.btn_sign_in:
                listener.hideSoftKeyboard();
                validateFields();
                break;
            case R.id.btn_g_mail:
                listener.hideSoftKeyboard();
                if (NetData.Companion.isInternetAccessAvailable(getActivity())) {
                    listener.signInWithGMail();
                } else {
                    snackBar();
                }
                break;
            case R.id.btn_facebook:
                listener.hideSoftKeyboard();
                if (NetData.Companion.isInternetAccessAvailable(getActivity())) {
                    listener.signInWithFacebook();
                } else {
                    snackBar();
                }
                break;
            // Sign-up does not hide the keyboard first, unlike the sign-in and social buttons.
            case R.id.txt_sign_up:
                if (NetData.Companion.isInternetAccessAvailable(getActivity())) {
                    listener.signUpNow();
                } else {
                    snackBar();
                }
                break;

            // Forgot-password is forwarded without hiding the keyboard or checking connectivity.
            case R.id.txt_forgot_password:
                listener.forgotPassword();
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        initial(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void initial(View view) {
        // Kept as the anchor view for the no-internet snackbar.
        linearLayout = view.findViewById(R.id.layout_parent);
        ViewInitialization viewInitialization = new ViewInitialization(getActivity(), null, view);
        mail = viewInitialization.getEditText(R.id.edit_txt_mail);
        password = viewInitialization.getEditText(R.id.edit_txt_password);
        signIn = viewInitialization.getButton(R.id.btn_sign_in);
        signIn.setOnClickListener(this);
        view.findViewById(R.id.btn_g_mail).setOnClickListener(this);
        view.findViewById(R.id.btn_facebook).setOnClickListener(this);
        view.findViewById(R.id.txt_sign_up).setOnClickListener(this);
        view.findViewById(R.id.txt_forgot_password).setOnClickListener(this);
    }

    private void validateFields() {
        String emailId = mail.getText().toString();
        emailId = emailId.trim();
        String pass = password.getText().toString();
        pass = pass.trim();
        if (TextUtils.isEmpty(emailId)) {
            mail.requestFocus();
            mail.setError(getString(R.string.error_email));
        } else if (!Utility.INSTANCE.isEmailValid(emailId)) {
            mail.requestFocus();
            mail.setError(getString(R.string.error_invalid_email));
        } else if (TextUtils.isEmpty(pass)) {
            password.requestFocus();
            password.setError(getString(R.string.error_password));
        } else {
            if (NetData.Companion.isInternetAccessAvailable(getActivity())) {
                // The button stays hidden until the host reports a failure through showError.
                signIn.setVisibility(View.GONE);
                listener.signInWithApp(emailId, pass);
            } else {
                snackBar();
            }
        }
    }

    /**
     * Called by the host after a failed sign-in; it restores the sign-in button and shows the
     * message.
     */
    public final void showError(String message) {
        signIn.setVisibility(View.VISIBLE);
        Utility.INSTANCE.showMessage(getActivity(), message);
    }

    private void snackBar() {
        // show internet connection error
        Snackbar snackbar =
                Snackbar.make(linearLayout, R.string.no_internet, Snackbar.LENGTH_LONG);
        // The Snackbar is passed to Utility.customSnackBar, which takes it from here.
        Utility.INSTANCE.customSnackBar(getActivity(), snackbar);
    }
}
