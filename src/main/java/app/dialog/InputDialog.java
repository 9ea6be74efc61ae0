/*
 * Text-input dialog built around one EditText, with a clear button whose visibility follows
 * whether the field holds text. show() lets the window take focus and asks for the soft keyboard.
 * The text watcher is added in the constructor and removed when the dialog is dismissed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.resource.IdRes;
import app.resource.LayoutIds;

import app.util2.ViewUtils2;

import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.IconFontTextView;

public class InputDialog extends BaseDialog {
    private EditText editText;

    private IconFontTextView clearButton;

    /**
     * Private, so instances come from create4.
     */
    private InputDialog(Context context) {
        super(context);

        View view = View.inflate(context, LayoutIds.dialogInput, null);
        editText = (EditText)ViewUtils2.findView(view, IdRes.inputEditText);
        clearButton = (IconFontTextView)ViewUtils2.findView(view, IdRes.inputClearButton);

        setCustomView(view);
        initListeners();
    }

    private void initListeners() {
        // 清除
        clearButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                editText.setText("");
            }
        });

        // Because the watcher is attached here, a later setDefaultText also fires it and shows the
        // clear button for non-empty text.
        editText.addTextChangedListener(textWatcher);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once removed, text changes no longer update the clear button's visibility.
                editText.removeTextChangedListener(textWatcher);
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean empty = TextUtils.isEmpty(s);
            clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Either flag can keep the input method from attaching to the window. Clearing both after
        // super.show() lets the keyboard requested on the next line appear.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static InputDialog create4(Context context) {
        return new InputDialog(context);
    }

    public void setHint(int hintRes) {
        editText.setHint(hintRes);
    }

    public void setDefaultText(String text) {
        editText.setText(text);
    }

    /**
     * Returns a String copy, so it does not change as the user keeps typing.
     */
    public CharSequence getText() {
        return editText.getText().toString();
    }

    /**
     * The argument is unboxed, so null throws NullPointerException.
     */
    public void setInputType(Integer integer) {
        editText.setInputType(integer);
    }
}
