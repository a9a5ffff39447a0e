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

import f.j.b.d_2;

/**
 * Email entry screen for password reset. The back and submit buttons only work when the host
 * implements ForgotPasswordListener.
 */
public final class ForgotPasswordFrg extends Fragment implements View.OnClickListener {
  private LinearLayout linearLayout;
  
  private ForgotPasswordListener listener;
  
  private EditText mail;
  
  private Button submit;
  
  private final void initial(View view) {
    this.linearLayout = (LinearLayout)view.findViewById(R.id.layout_parent);
    androidx.fragment.app.d_2 activity = getActivity();
    d_2.b(activity);
    d_2.c(activity, "activity!!");
    ViewInitialization viewInitialization = new ViewInitialization(activity, null, view);
    this.mail = viewInitialization.getEditText(R.id.edit_txt_mail);
    this.submit = viewInitialization.getButton(R.id.btn_submit);
    view.findViewById(R.id.img_back).setOnClickListener(this);
    Button button = this.submit;
    d_2.b(button);
    button.setOnClickListener(this);
  }
  
  private final void snackBar() {
    LinearLayout linearLayout = this.linearLayout;
    d_2.b(linearLayout);
    Snackbar snackbar = Snackbar.X(linearLayout, R.string.no_internet, 0);
    d_2.c(snackbar, "Snackbar.make(linearLayo\u2026et, Snackbar.LENGTH_LONG)");
    Utility utility = Utility.INSTANCE;
    androidx.fragment.app.d_2 activity = getActivity();
    d_2.b(activity);
    d_2.c(activity, "activity!!");
    utility.customSnackBar(activity, snackbar);
  }
  
  private final void validateFields() {
    EditText editText = this.mail;
    d_2.b(editText);
    CharSequence charSequence = editText.getText().toString();
    // trim leading and trailing whitespace
    int end = charSequence.length() - 1;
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
      if (d_2.e(charSequence.charAt(index), 32) <= 0) {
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
    // end + 1 because the end of subSequence is exclusive. An all-blank entry gives an empty
    // string here.
    String email = charSequence.subSequence(start, end + 1).toString();
    // Checks run in order: empty, then email format, then connectivity. Each failure shows its own
    // error and sends nothing.
    if (TextUtils.isEmpty(email)) {
      editText = this.mail;
      d_2.b(editText);
      editText.requestFocus();
      editText = this.mail;
      d_2.b(editText);
      editText.setError(getString(R.string.error_email));
    } else if (Utility.INSTANCE.isEmailValid(email)) {
      NetData.Companion companion = NetData.Companion;
      androidx.fragment.app.d_2 activity = getActivity();
      d_2.b(activity);
      d_2.c(activity, "activity!!");
      if (companion.isInternetAccessAvailable(activity)) {
        Button button = this.submit;
        d_2.b(button);
        // Hiding submit stops a second request while one is pending. Only showError makes the
        // button visible again, so the host must call it on failure.
        button.setVisibility(8);
        ForgotPasswordListener forgotPasswordListener = this.listener;
        d_2.b(forgotPasswordListener);
        forgotPasswordListener.retrievePassword(email);
      } else {
        // When offline, only the snackbar is shown and the submit button stays visible.
        snackBar();
      } 
    } else {
      editText = this.mail;
      d_2.b(editText);
      editText.requestFocus();
      editText = this.mail;
      d_2.b(editText);
      editText.setError(getString(R.string.error_invalid_email));
    } 
  }
  
  public void onAttach(Context context) {
    d_2.d(context, "context");
    super.onAttach(context);
    if (context instanceof ForgotPasswordListener)
      this.listener = (ForgotPasswordListener)context; 
  }
  
  /**
   * Both buttons hide the keyboard through the listener before acting. Clicks from other ids are
   * ignored.
   */
  public void onClick(View view) {
    d_2.d(view, "view");
    switch (view.getId()) {
      case R.id.img_back: {
        ForgotPasswordListener forgotPasswordListener = this.listener;
        d_2.b(forgotPasswordListener);
        forgotPasswordListener.hideSoftKeyboard();
        ForgotPasswordListener forgotPasswordListener1 = this.listener;
        d_2.b(forgotPasswordListener1);
        forgotPasswordListener1.doSignIn();
        return;
      }
      case R.id.btn_submit: {
        ForgotPasswordListener forgotPasswordListener = this.listener;
        d_2.b(forgotPasswordListener);
        forgotPasswordListener.hideSoftKeyboard();
        validateFields();
        return;
      }
    } 
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    d_2.d(inflater, "inflater");
    View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
    d_2.c(view, "view");
    initial(view);
    return view;
  }
  
  public void onDetach() {
    super.onDetach();
    this.listener = null;
  }
  
  /**
   * Restores the submit button hidden in validateFields, then shows the message.
   */
  public final void showError(String message) {
    Button button = this.submit;
    d_2.b(button);
    button.setVisibility(0);
    Utility utility = Utility.INSTANCE;
    androidx.fragment.app.d_2 activity = getActivity();
    d_2.b(activity);
    d_2.c(activity, "activity!!");
    utility.showMessage(activity, message);
  }
  
  public static interface ForgotPasswordListener {
    void doSignIn();
    
    void hideSoftKeyboard();
    
    void retrievePassword(String email);
  }
}
