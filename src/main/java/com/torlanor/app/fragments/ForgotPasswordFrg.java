/*
 * Password-reset screen where the user enters an email, which is trimmed and checked locally
 * before the host is asked to send the reset. Checks run in order: empty field, email format, then
 * network access. The first check that fails shows a field error or a no-internet snackbar and
 * stops. On success the submit button is hidden and the host's retrievePassword is called, and
 * showError later makes the button visible again with a message. Back navigation and keyboard
 * hiding are also delegated to the host through ForgotPasswordListener, which is held only while
 * the fragment is attached.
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

import kotlin.jvm.internal.Intrinsics;

public final class ForgotPasswordFrg extends Fragment implements View.OnClickListener {
  /**
   * Anchor view for the no-internet snackbar.
   */
  private LinearLayout linearLayout;
  
  /**
   * Null if the host does not implement ForgotPasswordListener, or after onDetach; both click
   * paths assert it non-null.
   */
  private ForgotPasswordListener listener;
  
  private EditText mail;
  
  private Button submit;
  
  private final void initial(View view) {
    this.linearLayout = view.findViewById(R.id.layout_parent);
    androidx.fragment.app.FragmentActivity activity = getActivity();
    Intrinsics.checkNotNull(activity);
    Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
    // Used here only to look up the email field and the submit button in the inflated view.
    ViewInitialization viewInitialization = new ViewInitialization(activity, null, view);
    this.mail = viewInitialization.getEditText(R.id.edit_txt_mail);
    this.submit = viewInitialization.getButton(R.id.btn_submit);
    view.findViewById(R.id.img_back).setOnClickListener(this);
    Button button = this.submit;
    Intrinsics.checkNotNull(button);
    button.setOnClickListener(this);
  }
  
  private final void snackBar() {
    LinearLayout linearLayout = this.linearLayout;
    Intrinsics.checkNotNull(linearLayout);
    Snackbar snackbar = Snackbar.make(linearLayout, R.string.no_internet, Snackbar.LENGTH_LONG);
    Intrinsics.checkNotNullExpressionValue(snackbar, "Snackbar.make(linearLayo\u2026et, Snackbar.LENGTH_LONG)");
    Utility utility = Utility.INSTANCE;
    androidx.fragment.app.FragmentActivity activity = getActivity();
    Intrinsics.checkNotNull(activity);
    Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
    utility.customSnackBar(activity, snackbar);
  }
  
  private final void validateFields() {
    EditText editText = this.mail;
    Intrinsics.checkNotNull(editText);
    CharSequence charSequence = editText.getText().toString();
    // trim leading and trailing whitespace
    int end = charSequence.length() - 1;
    int start = 0;
    boolean startFound = false;
    // An all-blank entry such as "   " moves start past end, so the loop exits and the substring
    // below is empty.
    while (start <= end) {
      boolean match;
      int index;
      if (!startFound) {
        index = start;
      } else {
        index = end;
      } 
      // Tabs, newlines and other control characters are below 32, so they are trimmed along with
      // spaces.
      if (Intrinsics.compare(charSequence.charAt(index), 32) <= 0) {
        match = true;
      } else {
        match = false;
      } 
      if (!startFound) {
        if (!match) {
          startFound = true;
          // Once the first non-blank character is found, later passes scan inward from the end.
          continue;
        } 
        start++;
        continue;
      } 
      if (!match)
        break; 
      end--;
    } 
    String email = charSequence.subSequence(start, end + 1).toString();
    // An entry that is empty after trimming gets the missing-email error, and a non-empty but
    // malformed address gets the invalid-email error below.
    if (TextUtils.isEmpty(email)) {
      editText = this.mail;
      Intrinsics.checkNotNull(editText);
      editText.requestFocus();
      editText = this.mail;
      Intrinsics.checkNotNull(editText);
      editText.setError(getString(R.string.error_email));
    } else if (Utility.INSTANCE.isEmailValid(email)) {
      NetData.Companion companion = NetData.Companion;
      androidx.fragment.app.FragmentActivity activity = getActivity();
      Intrinsics.checkNotNull(activity);
      Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
      // The network check comes last, so field errors are shown even when the device is offline.
      if (companion.isInternetAccessAvailable(activity)) {
        Button button = this.submit;
        Intrinsics.checkNotNull(button);
        // Hiding the button stops repeat taps; in this class only showError makes it visible
        // again.
        button.setVisibility(View.GONE);
        ForgotPasswordListener forgotPasswordListener = this.listener;
        Intrinsics.checkNotNull(forgotPasswordListener);
        forgotPasswordListener.retrievePassword(email);
      } else {
        // The entered email stays in the field, so the user can retry after reconnecting.
        snackBar();
      } 
    } else {
      editText = this.mail;
      Intrinsics.checkNotNull(editText);
      editText.requestFocus();
      editText = this.mail;
      Intrinsics.checkNotNull(editText);
      editText.setError(getString(R.string.error_invalid_email));
    } 
  }
  
  public void onAttach(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    super.onAttach(context);
    if (context instanceof ForgotPasswordListener)
      this.listener = (ForgotPasswordListener)context; 
  }
  
  public void onClick(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    switch (view.getId()) {
      // Both actions hide the keyboard first, then either return to sign-in or run validation.
      case R.id.img_back: {
        ForgotPasswordListener forgotPasswordListener = this.listener;
        Intrinsics.checkNotNull(forgotPasswordListener);
        forgotPasswordListener.hideSoftKeyboard();
        ForgotPasswordListener forgotPasswordListener1 = this.listener;
        Intrinsics.checkNotNull(forgotPasswordListener1);
        forgotPasswordListener1.doSignIn();
        return;
      }
      case R.id.btn_submit: {
        ForgotPasswordListener forgotPasswordListener = this.listener;
        Intrinsics.checkNotNull(forgotPasswordListener);
        forgotPasswordListener.hideSoftKeyboard();
        validateFields();
        return;
      }
    } 
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
    Intrinsics.checkNotNullExpressionValue(view, "view");
    initial(view);
    return view;
  }
  
  public void onDetach() {
    super.onDetach();
    this.listener = null;
  }
  
  /**
   * Counterpart to the hide in validateFields: restores the submit button and shows the message
   * through the shared utility.
   */
  public final void showError(String message) {
    Button button = this.submit;
    Intrinsics.checkNotNull(button);
    button.setVisibility(View.VISIBLE);
    Utility utility = Utility.INSTANCE;
    androidx.fragment.app.FragmentActivity activity = getActivity();
    Intrinsics.checkNotNull(activity);
    Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
    utility.showMessage(activity, message);
  }
  
  public static interface ForgotPasswordListener {
    void doSignIn();
    
    void hideSoftKeyboard();
    
    void retrievePassword(String email);
  }
}
