/*
 * Looks up views by id and applies one shared regular typeface to each before returning it.
 * Lookups search the root view given to the constructor, or the activity when that view is null.
 * It also checks a required text value and shows or clears the error on a TextInputLayout.
 */
package com.torlanor.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ViewInitialization {
    /**
     * Loaded once per instance and reused by every getter, so every view fetched through one
     * instance shares the same font.
     */
    private final Typeface regular;
    private final AppCompatActivity activity;
    private final View view;

    public ViewInitialization(Context context, AppCompatActivity activity, View view) {
        this.activity = activity;
        this.view = view;

        // Typeface.createFromAsset throws a RuntimeException if the font file is not among the app
        // assets, so construction fails rather than returning an unstyled helper.
        regular = Typeface.createFromAsset(context.getAssets(), "SignikaNegative-Regular.ttf");
    }

    public final AutoCompleteTextView getAutoText(int id) {
        AutoCompleteTextView autoCompleteTextView;
        // A non-null root view always wins; the activity is searched only when view is null. If
        // both are null this throws NullPointerException. The same branch repeats in every getter.
        if (view != null) {
            autoCompleteTextView = (AutoCompleteTextView) view.findViewById(id);
        } else {
            autoCompleteTextView = (AutoCompleteTextView) activity.findViewById(id);
        }
        // findViewById returns null for an id not in the searched hierarchy, which makes this call
        // throw NullPointerException, and a view of another type makes the cast above throw
        // ClassCastException.
        autoCompleteTextView.setTypeface(regular);
        return autoCompleteTextView;
    }

    public final Button getButton(int id) {
        Button button;
        if (view != null) {
            button = (Button) view.findViewById(id);
        } else {
            button = (Button) activity.findViewById(id);
        }
        button.setTypeface(regular);
        return button;
    }

    public final EditText getEditText(int id) {
        EditText editText;
        if (view != null) {
            editText = (EditText) view.findViewById(id);
        } else {
            editText = (EditText) activity.findViewById(id);
        }
        editText.setTypeface(regular);
        return editText;
    }

    public final TextInputEditText getInputEditText(int id) {
        TextInputEditText textInputEditText;
        if (view != null) {
            textInputEditText = (TextInputEditText) view.findViewById(id);
        } else {
            textInputEditText = (TextInputEditText) activity.findViewById(id);
        }
        textInputEditText.setTypeface(regular);
        return textInputEditText;
    }

    public final TextInputLayout getLayout(int id) {
        TextInputLayout textInputLayout;
        if (view != null) {
            textInputLayout = (TextInputLayout) view.findViewById(id);
        } else {
            textInputLayout = (TextInputLayout) activity.findViewById(id);
        }
        // On a TextInputLayout the typeface is applied to the layout's own text, such as its hint
        // and labels, rather than to the field inside it.
        textInputLayout.setTypeface(regular);
        return textInputLayout;
    }

    public final RadioButton getRadioButton(int id) {
        RadioButton radioButton;
        if (view != null) {
            radioButton = (RadioButton) view.findViewById(id);
        } else {
            radioButton = (RadioButton) activity.findViewById(id);
        }
        radioButton.setTypeface(regular);
        return radioButton;
    }

    /**
     * Only the exact empty string fails. Whitespace such as " " passes, and a null value throws
     * NullPointerException. On success setErrorEnabled(false) clears any earlier error and the
     * space kept for it.
     */
    public final boolean validateItem(String value, TextInputLayout layout, String errorMessage) {
        if (value.equals("")) {
            layout.setError(errorMessage);
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }
}
