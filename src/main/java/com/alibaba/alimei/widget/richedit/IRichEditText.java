/*
 * Contract for a rich-text editor: it exposes its EditText, converts its content to HTML, and
 * reports editing events to a listener.
 */
package com.alibaba.alimei.widget.richedit;

import android.widget.EditText;

public interface IRichEditText {
    
    String toHtml();

    EditText getEditText();
    
    void setOnTriggleRichEditListener(OnRichEditListener listener);

    interface OnRichEditListener {
        void onTriggleRichEdit();
        void onTriggleAt();
        void onTriggleInnerImage();
        void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter);
    }
}
