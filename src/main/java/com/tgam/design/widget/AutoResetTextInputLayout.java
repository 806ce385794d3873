/*
 * Clears a TextInputLayout's error on any edit. Every EditText added as a child, including one
 * inflated from XML, gets a TextWatcher that calls setError(null).
 */
package com.tgam.design.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A TextInputLayout whose error clears as soon as its text changes.
 */
public class AutoResetTextInputLayout extends TextInputLayout {

    public AutoResetTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // super runs first, so the layout takes the EditText as its input before the watcher is
        // attached.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            ((EditText) child).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This fires on every change, programmatic setText included, so an error set
                    // just before a text change is cleared at once. Set the text first and the
                    // error after it.
                    setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
