package utils;

import android.text.Editable;
import android.widget.EditText;

/**
 * Makes an edit text lay out spans that were added to its text in place.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    public static void refreshSpans(EditText editText) {
        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        editText.setText(text);
        int length = editText.length();
        if (start >= 0 && end >= 0) {
            editText.setSelection(Math.min(start, length), Math.min(end, length));
        }
    }
}
