/*
 * A contact screen that asks for an email address and hands a valid one to its host activity. The
 * host must implement ContactInfoListener, because submit and back clicks call it directly.
 * Submitting hides the button. The host then calls showError on failure to restore the button and
 * show a message.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.util.Utility;
import com.torlanor.app.util.ViewInitialization;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactInfoFrg extends Fragment implements View.OnClickListener {
    private EditText mail;
    private Button submit;
    /**
     * Set only while attached to a host that implements the interface. Otherwise it stays null,
     * and clicks would fail.
     */
    private ContactInfoListener listener;
    private LinearLayout linearLayout;

    public ContactInfoFrg() {
        // Required empty public constructor
    }

    private void snackBar() {
        Snackbar snackbar = Snackbar.make(linearLayout, R.string.no_internet, Snackbar.LENGTH_LONG);
        Utility.INSTANCE.customSnackBar(getActivity(), snackbar);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (context instanceof ContactInfoListener) {
            // The host activity is the callback target, so the fragment holds no other reference
            // to it.
            listener = (ContactInfoListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_info, container, false);
        initial(view);
        return view;
    }

    //Initialization
    private void initial(View view) {
        // This layout is the anchor the no-internet snackbar is attached to.
        linearLayout = view.findViewById(R.id.layout_parent);
        ViewInitialization viewInitialization = new ViewInitialization(getActivity(), null, view);
        mail = viewInitialization.getEditText(R.id.edit_txt_mail);
        submit = viewInitialization.getButton(R.id.btn_submit);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * Checks run in order: empty, then bad format, then connectivity. The first failure puts the
     * error on the field or shows the snackbar and stops. Only an address that passes all three
     * reaches the host.
     */
    private void validateFields() {
        String mailStr = mail.getText().toString().trim();

        if (TextUtils.isEmpty(mailStr)) {
            mail.requestFocus();
            mail.setError(getString(R.string.error_email));
        } else if (!Utility.INSTANCE.isEmailValid(mailStr)) {
            mail.requestFocus();
            mail.setError(getString(R.string.error_invalid_email));
        } else {
            if (NetData.Companion.isInternetAccessAvailable(getActivity())) {
                // Hiding submit stops a second submission while the host handles this one;
                // showError is what brings it back.
                submit.setVisibility(View.GONE);
                listener.updateMail(mailStr);
            } else
                snackBar();
        }
    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden before either action, so it does not cover the error or the next
        // screen.
        switch (view.getId()) {

            case R.id.btn_submit:
                listener.hideSoftKeyboard();
                validateFields();
                break;

            case R.id.img_back:
                listener.hideSoftKeyboard();
                listener.doSignIn();
                break;

        }
    }

    /**
     * Called by the host after a failed update. It restores the submit button that validateFields
     * hid.
     */
    public void showError(String message) {
        submit.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep the detached activity alive.
        listener = null;
    }

    public interface ContactInfoListener {
        void updateMail(String mail);

        void hideSoftKeyboard();

        void doSignIn();
    }
}
