/*
 * View inflater that turns every EditText it creates into a SafeAppCompatEditText, built with the
 * same context and attributes.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatViewInflater;
import androidx.appcompat.widget.AppCompatEditText;

public class SafeAppCompatViewInflater extends AppCompatViewInflater {

    @Override
    protected AppCompatEditText createEditText(Context context, AttributeSet attrs) {
        return new SafeAppCompatEditText(context, attrs);
    }
}
