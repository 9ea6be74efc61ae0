package com.alibaba.openim.demo.emojicon;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.openim.demo.emoji.Emojicon;

/**
 * The emoji panel's editing actions on the chat input.
 */
public class EmojiconsFragment extends Fragment {

    /** Deletes as the keyboard's delete key would (an @-mention span as a whole). */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    /** Replaces the selection (or inserts at the cursor) with the emoji. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(),
                    0, emojicon.getEmoji().length());
        }
    }
}
