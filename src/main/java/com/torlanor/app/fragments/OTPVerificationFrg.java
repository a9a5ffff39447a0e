/*
 * Verification step where the user types a one-time code, which is trimmed and, unless it is
 * empty, sent to the host when the network is available. Unlike the email screen there is no
 * format check, so any non-blank text reaches verifyCode. The verify button is hidden on
 * submission and restored by showError. Back, resend and the reminder's done button each map to a
 * host call through OTPVerificationListener, which is held only while the fragment is attached.
 * This class looks up the trial reminder layout but never shows or hides it; the host reaches it
 * through getTrialReminder and setTrialReminder.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.util.Utility;
import com.torlanor.app.util.ViewInitialization;

import kotlin.jvm.internal.Intrinsics;

public final class OTPVerificationFrg extends Fragment implements View.OnClickListener {
  private EditText code;
  
  private OTPVerificationListener listener;
  
  /**
   * Anchor view for the no-internet snackbar.
   */
  private RelativeLayout relativeLayout;
  
  private LinearLayout trialReminder;
  
  private Button verify;
  
  private final void initial(View view) {
    this.relativeLayout = view.findViewById(R.id.layout_parent);
    androidx.fragment.app.FragmentActivity activity = getActivity();
    Intrinsics.checkNotNull(activity);
    Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
    ViewInitialization viewInitialization = new ViewInitialization(activity, null, view);
    this.code = viewInitialization.getEditText(R.id.edit_txt_code);
    this.verify = viewInitialization.getButton(R.id.btn_verify);
    this.trialReminder = view.findViewById(R.id.layout_reminder);
    // The returned button is discarded; the click listener for this id is set below by a direct
    // lookup.
    viewInitialization.getButton(R.id.btn_sub_rem_done);
    Button button = this.verify;
    Intrinsics.checkNotNull(button);
    button.setOnClickListener(this);
    view.findViewById(R.id.img_back).setOnClickListener(this);
    view.findViewById(R.id.txt_resend_code).setOnClickListener(this);
    view.findViewById(R.id.btn_sub_rem_done).setOnClickListener(this);
  }
  
  private final void snackBar() {
    RelativeLayout relativeLayout = this.relativeLayout;
    Intrinsics.checkNotNull(relativeLayout);
    Snackbar snackbar = Snackbar.make(relativeLayout, R.string.no_internet, Snackbar.LENGTH_LONG);
    Intrinsics.checkNotNullExpressionValue(snackbar, "Snackbar.make(relativeLa\u2026et, Snackbar.LENGTH_LONG)");
    Utility utility = Utility.INSTANCE;
    androidx.fragment.app.FragmentActivity activity = getActivity();
    Intrinsics.checkNotNull(activity);
    Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
    utility.customSnackBar(activity, snackbar);
  }
  
  private final void validateFields() {
    EditText editText = this.code;
    Intrinsics.checkNotNull(editText);
    CharSequence charSequence = editText.getText().toString();
    // trim leading and trailing whitespace
    int end = charSequence.length() - 1;
    // Same trim as the email screen. Characters at or below code 32 are dropped from both ends, so
    // " 4821\n" gives start 1 and end 4, producing "4821".
    int start = 0;
    boolean startFound = false;
    while (start <= end) {
      boolean match;
      int index;
      if (!startFound) {
        index = start;
      } else {
        index = end;
      } 
      // Code 32 is the space, and everything below it, such as tab and newline, also counts as
      // blank.
      if (Intrinsics.compare(charSequence.charAt(index), 32) <= 0) {
        match = true;
      } else {
        match = false;
      } 
      if (!startFound) {
        if (!match) {
          startFound = true;
          continue;
        } 
        start++;
        continue;
      } 
      if (!match)
        break; 
      end--;
    } 
    String enteredCode = charSequence.subSequence(start, end + 1).toString();
    // Only emptiness is checked here, so letters or a code of any length still reach the host.
    if (TextUtils.isEmpty(enteredCode)) {
      editText = this.code;
      Intrinsics.checkNotNull(editText);
      editText.requestFocus();
      editText = this.code;
      Intrinsics.checkNotNull(editText);
      editText.setError(getString(R.string.error_code));
    } else {
      NetData.Companion companion = NetData.Companion;
      androidx.fragment.app.FragmentActivity activity = getActivity();
      Intrinsics.checkNotNull(activity);
      Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
      // When offline, the code stays in the field and the button stays visible, so the user can
      // retry.
      if (companion.isInternetAccessAvailable(activity)) {
        Button button = this.verify;
        Intrinsics.checkNotNull(button);
        // Hidden so the code cannot be submitted twice; in this class only showError shows it
        // again.
        button.setVisibility(View.GONE);
        OTPVerificationListener otpListener = this.listener;
        Intrinsics.checkNotNull(otpListener);
        otpListener.verifyCode(enteredCode);
      } else {
        snackBar();
      } 
    } 
  }
  
  public final LinearLayout getTrialReminder() {
    return this.trialReminder;
  }
  
  public void onAttach(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    super.onAttach(context);
    if (context instanceof OTPVerificationListener)
      this.listener = (OTPVerificationListener)context; 
  }
  
  public void onClick(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    switch (view.getId()) {
      // Unlike the other actions, this one does not hide the keyboard before calling the host.
      case R.id.btn_sub_rem_done: {
        OTPVerificationListener otpListener = this.listener;
        Intrinsics.checkNotNull(otpListener);
        otpListener.showGlossary();
        return;
      }
      case R.id.btn_verify: {
        OTPVerificationListener otpListener = this.listener;
        Intrinsics.checkNotNull(otpListener);
        otpListener.hideSoftKeyboard();
        validateFields();
        return;
      }
      case R.id.img_back: {
        OTPVerificationListener otpListener = this.listener;
        Intrinsics.checkNotNull(otpListener);
        otpListener.hideSoftKeyboard();
        OTPVerificationListener otpListener1 = this.listener;
        Intrinsics.checkNotNull(otpListener1);
        otpListener1.doSignIn();
        return;
      }
      // Resend leaves the verify button and the code field as they are.
      case R.id.txt_resend_code: {
        OTPVerificationListener otpListener = this.listener;
        Intrinsics.checkNotNull(otpListener);
        otpListener.hideSoftKeyboard();
        OTPVerificationListener otpListener1 = this.listener;
        Intrinsics.checkNotNull(otpListener1);
        otpListener1.resendCode();
        return;
      }
    } 
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    View view = inflater.inflate(R.layout.fragment_otp_verification, container, false);
    Intrinsics.checkNotNullExpressionValue(view, "view");
    initial(view);
    return view;
  }
  
  public void onDetach() {
    super.onDetach();
    this.listener = null;
  }
  
  /**
   * Replaces only the stored reference; the layout inflated by this fragment is not altered.
   */
  public final void setTrialReminder(LinearLayout trialReminder) {
    this.trialReminder = trialReminder;
  }
  
  /**
   * Restores the verify button hidden by validateFields and shows the message through the shared
   * utility.
   */
  public final void showError(String message) {
    Button button = this.verify;
    Intrinsics.checkNotNull(button);
    button.setVisibility(View.VISIBLE);
    Utility utility = Utility.INSTANCE;
    androidx.fragment.app.FragmentActivity activity = getActivity();
    Intrinsics.checkNotNull(activity);
    Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
    utility.showMessage(activity, message);
  }
  
  /**
   * Implemented by the host. onAttach assigns it only when the attaching context implements it,
   * and every click path asserts it non-null.
   */
  public static interface OTPVerificationListener {
    void doSignIn();
    
    void hideSoftKeyboard();
    
    void resendCode();
    
    void showGlossary();
    
    void verifyCode(String code);
  }
}
