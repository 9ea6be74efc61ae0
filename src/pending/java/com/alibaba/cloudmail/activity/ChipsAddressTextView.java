package com.alibaba.cloudmail.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.alibaba.cloudmail.chips.RecipientEditTextView;

/**
 * Recipient field whose installed validator is always the internal delegate. Validators given by
 * callers are wrapped, not installed.
 */
class ChipsAddressTextView extends RecipientEditTextView
{
    private final ValidatorDelegate validatorDelegate = new ValidatorDelegate();

    public ChipsAddressTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Force the validator delegate
        super.setValidator(validatorDelegate);
    }

    @Override
    public void setValidator(AutoCompleteTextView.Validator validator)
    {
        // Override the setValidator to prevent the users to override the validator
        validatorDelegate.setDelegate(validator);
    }

    private final class ValidatorDelegate implements AutoCompleteTextView.Validator
    {
        private AutoCompleteTextView.Validator validator = null;

        @Override
        public final CharSequence fixText(CharSequence invalidText)
        {
            return this.validator != null ? this.validator.fixText(invalidText) : invalidText;
        }

        @Override
        public final boolean isValid(CharSequence text)
        {
            // With no validator set every text is valid and fixText leaves the text as it is.
            return this.validator != null ? this.validator.isValid(text) : true;
        }

        public final void setDelegate(AutoCompleteTextView.Validator delegate)
        {
            this.validator = delegate;
        }
    }
}
