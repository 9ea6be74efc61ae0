/*
 * Wraps an EditText, looked up as R.id.body_text inside this layout, and a toolbar of checkboxes
 * and buttons taken from the view given to setOperationPanel. It applies character styles (bold,
 * italic, underline, yellow highlight) and paragraph list spans (bullets, numbers) to the text.
 * Most edits copy the live text into the shared builder mSS, change spans there, push it back with
 * setText and restore the selection. A TextWatcher extends or trims list spans as characters are
 * typed or deleted, and number spans are renumbered by position and indent. setOperationPanel must
 * run first, because most methods dereference mEditText, which is only assigned there.
 */
package com.alibaba.alimei.widget.richedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.base.util.DimensionUtils;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.lib.res.R;
import com.alibaba.alimei.util.ImageUtils;
import com.alibaba.alimei.util.MediaUtils;
import com.alibaba.alimei.widget.mail.richtext.MailHtml;
import com.alibaba.alimei.widget.mail.richtext.MailImageSpan;
import com.alibaba.alimei.widget.richedit.span.AlimeiBulletSpan;
import com.alibaba.alimei.widget.richedit.span.AlimeiNumbersSpan;
import com.alibaba.alimei.widget.richedit.span.AlimeiParagraphSpan;
import com.alibaba.alimei.widget.richedit.span.BulletModel;
import com.alibaba.alimei.widget.richedit.span.BulletsType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RichEditText extends LinearLayout implements IEditText, IRichEditText {

    private static final String Tag = "RichEditTextView";

    /**
     * Log tag used for Logger2 and DebugLog output.
     */
    private static final String TAG = "RichEditText";

    /**
     * Inner editor; every text, span and selection call on this widget ends up here.
     */
    private EditText mEditText;

    private final float initialAlpha = 0.7f;

    private int textColor;

    Button at;

    /**
     * All toggles share mOnCheckedChangListener, which tells them apart by view id.
     */
    CheckBox bold;
    CheckBox italic;
    /**
     * bullets and numbers are also set from code to match the cursor position. Their listener is
     * detached around those setChecked calls so that syncing the display does not add or remove
     * spans.
     */
    CheckBox bullets;
    CheckBox underline;
    CheckBox highlight;

    CheckBox checkbox;
    CheckBox numbers;

    /**
     * Shown only while a list toggle is on; see showTab.
     */
    Button tab_left;
    Button tab_right;

    Button innerImage;

    /**
     * Working copy of the editor text. Most edit methods rebuild it from mEditText.getText(),
     * change spans on it and write it back with setText, so it matches the editor only right after
     * such a rebuild.
     */
    private SpannableStringBuilder mSS;

    private IRichEditText.OnRichEditListener mOnRichEditListener;

    private LinearLayout mHtmloptions;

    private boolean mToolbarClosed = true;

    private boolean mRichEditEnabled = true;

    private String textContent;

    private Context _context;

    public static final int EDIT_TEXT_ID = 0x3e9;

    public static final int EDIT_TOGGLE_ID = 0x3ea;

    /**
     * Cached thumbnail width in pixels; zero means it has not been computed yet.
     */
    private int mMaximumThumbnailWidth;

    /**
     * Any button click first reports onTriggleRichEdit, then dispatches by id. The at and inner
     * image buttons only notify the listener, while the tab buttons change the indent of the
     * current list item locally.
     */
    OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnRichEditListener != null) {
                mOnRichEditListener.onTriggleRichEdit();
            }
            if (v.getId() ==  R.id.at) {
                if( mOnRichEditListener != null ){
                    mOnRichEditListener.onTriggleAt();
                }
            } else if (v.getId() == R.id.tab_left) {
                doTabLeft();
            } else if (v.getId() == R.id.tab_right) {
                doTabRight();
            } else if( v.getId() == R.id.inner_img ){
                if (mOnRichEditListener != null) {
                    mOnRichEditListener.onTriggleInnerImage();
                }
            }
        }
    };

    /**
     * The constructors only build the layout; the editor and toolbar are wired later by
     * setOperationPanel.
     */
    public RichEditText(Context context) {
        super(context, null);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Finds the editor inside this layout but the toolbar widgets inside the given panel. It then
     * attaches the text watcher, the touch sync, the check listeners and the click listeners, and
     * seeds mSS.
     */
    public void setOperationPanel(View view) {
        mEditText = (EditText) this.findViewById(R.id.body_text);
        mEditText.addTextChangedListener(mTextWatcher);
        //添加touch事件，检测当点击编辑框是BulletType变色
        mEditText.setOnTouchListener(new OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN and ACTION_CANCEL are handled: the touch point is mapped to a
                // text offset, and the bullets and numbers toggles are synced with the spans at
                // that offset.
                final int action = event.getAction();

                switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_CANCEL:

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts view coordinates to layout coordinates by removing the padding and
                    // adding the scroll, so that a scrolled editor still maps the touch to the
                    // right line and offset.
                    x -= mEditText.getTotalPaddingLeft();
                    y -= mEditText.getTotalPaddingTop();

                    x += mEditText.getScrollX();
                    y += mEditText.getScrollY();

                    Layout layout = mEditText.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    Editable edit = mEditText.getEditableText();
                    //查询touch点是否有bullet
                    AlimeiBulletSpan[] bulletSpan = (AlimeiBulletSpan[]) edit.getSpans(off, off, AlimeiBulletSpan.class);
                    Log.e("test", off + "   " + (bulletSpan == null ? "null" : bulletSpan.length));

                    // The listener is detached so setChecked changes only the visual state and
                    // does not run onCheckedChanged, which would add or remove a list span.
                    if (bulletSpan.length > 0) {
                        bullets.setOnCheckedChangeListener(null);
                        bullets.setChecked(true);
                        bullets.setOnCheckedChangeListener(mOnCheckedChangListener);
                    } else {
                        bullets.setOnCheckedChangeListener(null);
                        bullets.setChecked(false);
                        bullets.setOnCheckedChangeListener(mOnCheckedChangListener);
                    }

                    AlimeiNumbersSpan[] numbersSpan = (AlimeiNumbersSpan[]) edit.getSpans(off, off, AlimeiNumbersSpan.class);
                    if (numbersSpan.length > 0) {
                        numbers.setOnCheckedChangeListener(null);
                        numbers.setChecked(true);
                        numbers.setOnCheckedChangeListener(mOnCheckedChangListener);
                    } else {
                        numbers.setOnCheckedChangeListener(null);
                        numbers.setChecked(false);
                        numbers.setOnCheckedChangeListener(mOnCheckedChangListener);
                    }
                    break;
                }
                // Returning false leaves the event to the EditText, so cursor placement and focus
                // still happen normally.
                return false;
            }

        });

        // The toolbar widgets come from the panel view, not from this layout.
        bold = (CheckBox) view.findViewById(R.id.bold);
        italic = (CheckBox) view.findViewById(R.id.italic);
        underline = (CheckBox) view.findViewById(R.id.underline);
        highlight = (CheckBox) view.findViewById(R.id.highlight);

        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        numbers = (CheckBox) view.findViewById(R.id.numbers);
        bullets = (CheckBox) view.findViewById(R.id.bullets);

        at = (Button) view.findViewById(R.id.at);
        innerImage = (Button) view.findViewById(R.id.inner_img);

        tab_left = (Button) view.findViewById(R.id.tab_left);
        tab_right = (Button) view.findViewById(R.id.tab_right);

        bold.setOnCheckedChangeListener(mOnCheckedChangListener);
        italic.setOnCheckedChangeListener(mOnCheckedChangListener);
        underline.setOnCheckedChangeListener(mOnCheckedChangListener);
        highlight.setOnCheckedChangeListener(mOnCheckedChangListener);
        checkbox.setOnCheckedChangeListener(mOnCheckedChangListener);
        numbers.setOnCheckedChangeListener(mOnCheckedChangListener);
        bullets.setOnCheckedChangeListener(mOnCheckedChangListener);

        at.setOnClickListener(mOnClickListener);
        innerImage.setOnClickListener(mOnClickListener);

        tab_left.setOnClickListener(mOnClickListener);
        tab_right.setOnClickListener(mOnClickListener);

        // Seeds mSS with the initial text; toHtml uses a null mSS to detect that this method has
        // not run.
        mSS = new SpannableStringBuilder(mEditText.getText());
    }

    /**
     * Reports which list span covers the cursor, and bullet wins when both are present. A
     * zero-length getSpans query also returns a span that ends exactly at the cursor, so the end
     * of a list item still counts as inside it.
     */
    private BulletsType checkCursorBulletType() {
        int pos = mEditText.getSelectionStart();
        Editable edit = mEditText.getEditableText();
        AlimeiBulletSpan[] bulletSpan = (AlimeiBulletSpan[]) edit.getSpans(pos, pos, AlimeiBulletSpan.class);
        if (bulletSpan.length > 0) {
            return BulletsType.bullet;
        }
        AlimeiNumbersSpan[] numbersSpan = (AlimeiNumbersSpan[]) edit.getSpans(pos, pos, AlimeiNumbersSpan.class);
        if (numbersSpan.length > 0) {
            return BulletsType.number;
        }

        return BulletsType.none;
    }

    /**
     * Performs the same toggle sync as the touch listener, but at the selection start instead of a
     * touch point.
     */
    private void updateButtonState() {
        int off = mEditText.getSelectionStart();
        Editable edit = mEditText.getEditableText();
        AlimeiBulletSpan[] bulletSpan = (AlimeiBulletSpan[]) edit.getSpans(off, off, AlimeiBulletSpan.class);
        Log.e("test", off + "   " + (bulletSpan == null ? "null" : bulletSpan.length));

        if (bulletSpan.length > 0) {
            bullets.setOnCheckedChangeListener(null);
            bullets.setChecked(true);
            bullets.setOnCheckedChangeListener(mOnCheckedChangListener);
        } else {
            bullets.setOnCheckedChangeListener(null);
            bullets.setChecked(false);
            bullets.setOnCheckedChangeListener(mOnCheckedChangListener);
        }

        AlimeiNumbersSpan[] numbersSpan = (AlimeiNumbersSpan[]) edit.getSpans(off, off, AlimeiNumbersSpan.class);
        Log.e("test", off + "   " + (numbersSpan == null ? "null" : numbersSpan.length));
        if (numbersSpan.length > 0) {
            numbers.setOnCheckedChangeListener(null);
            numbers.setChecked(true);
            numbers.setOnCheckedChangeListener(mOnCheckedChangListener);
        } else {
            numbers.setOnCheckedChangeListener(null);
            numbers.setChecked(false);
            numbers.setOnCheckedChangeListener(mOnCheckedChangListener);
        }
    }

    /**
     * Inserts a no-break space at start unless one is already there, pushes the text to the editor
     * and returns true so the caller can shift its end by one. When start equals the length,
     * charAt throws; the exception is swallowed and false is returned. For example, with text "ab"
     * and start 2, nothing is inserted.
     */
    private boolean insertASpace(int start) {
        boolean ret = false;
        try {
            if ('\u00a0' != mSS.charAt(start)) {
                mSS.insert(start, String.valueOf('\u00a0'));
                mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns the offset of the first character of the paragraph holding start, which is one past
     * the last '\n' before it. With "ab\ncd" and start 5, lastIndexOf gives 2 and the result is 3.
     * With no newline, lastIndexOf gives -1 and the result is 0.
     */
    private int findLastEnter(int start) {
        start = Math.max(0, mEditText.getText().toString().substring(0, start).lastIndexOf("\n") + 1);
        return start;
    }

    private void showTab(boolean show) {
        tab_left.setVisibility(show ? View.VISIBLE : View.GONE);
        tab_right.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks StyleSpans of the given style that overlap the range, from last to first. A span
     * starting at or before start is cut to end at start; otherwise a span reaching past end is
     * cut to begin at end; any other span is removed. For example, bold 2..10 with selection 4..12
     * becomes 2..4, and bold 5..10 with selection 4..6 becomes 6..10.
     */
    private void disableStyleSpan(int start, int end, int type) {
        StyleSpan[] styleSpan = mSS.getSpans(start, end, StyleSpan.class);

        for (int i = styleSpan.length - 1; i >= 0; i--) {
            if (styleSpan[i].getStyle() == type) {
                if (mSS.getSpanStart(styleSpan[i]) <= start) {
                    mSS.setSpan(styleSpan[i], mSS.getSpanStart(styleSpan[i]), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (mSS.getSpanEnd(styleSpan[i]) > end) {
                    mSS.setSpan(styleSpan[i], end, mSS.getSpanEnd(styleSpan[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    mSS.removeSpan(styleSpan[i]);
                }
            }
        }
        // The editor only shows the change after setText, and the cursor is put at the end of the
        // range.
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        mEditText.setSelection(end);
    }

    /**
     * Both checks run on each span in turn, and the second sees the bounds the first just set. For
     * example, underline 2..10 with start 4 is first trimmed to 2..4; its end is then 4, which is
     * not past start, so the second check leaves it as it is.
     */
    private void disableSpan(int start, int end, Class<? extends CharacterStyle> type) {
        CharacterStyle[] CharacterStyleSpan = mSS.getSpans(start, end, type);

        for (int i = CharacterStyleSpan.length - 1; i >= 0; i--) {
            if (mSS.getSpanStart(CharacterStyleSpan[i]) <= start) {
                mSS.setSpan(CharacterStyleSpan[i], mSS.getSpanStart(CharacterStyleSpan[i]), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mSS.getSpanEnd(CharacterStyleSpan[i]) > start) {
                mSS.setSpan(CharacterStyleSpan[i], start, mSS.getSpanEnd(CharacterStyleSpan[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        mEditText.setSelection(end);
    }

    /**
     * Removes every list span of the given class that overlaps the range; no partial trimming is
     * done.
     */
    private void disableLeadingMarginSpan(int start, int end, Class<? extends LeadingMarginSpan> type) {
        LeadingMarginSpan[] spans = mSS.getSpans(start, end, type);
        for (int i = spans.length - 1; i >= 0; i--) {
            mSS.removeSpan(spans[i]);
        }
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        mEditText.setSelection(end);
    }

    /**
     * Implement IEditText methods
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // The focus listener goes to the inner editor, so it reports the editor's focus rather
        // than this layout's.
        mEditText.setOnFocusChangeListener(l);
    }

    @Override
    public Editable getText() {
        return mEditText.getText();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Writes straight to the editor; mSS keeps the old text until the next method rebuilds it.
        mEditText.setText(text, type);
    }

    @Override
    public void setSelection(int start, int stop) {
        mEditText.setSelection(start, stop);
    }

    @Override
    public void setSelection(int index) {
        mEditText.setSelection(index);
    }

    @Override
    public void selectAll() {
        mEditText.selectAll();
    }

    @Override
    public void extendSelection(int index) {
        mEditText.extendSelection(index);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsis) {
        mEditText.setEllipsize(ellipsis);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        mEditText.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        mEditText.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return mEditText.performAccessibilityAction(action, arguments);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        mEditText.removeTextChangedListener(watcher);
    }

    @Override
    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    @Override
    public int getSelectionStart() {
        return mEditText.getSelectionStart();
    }

    @Override
    public void append(CharSequence append) {
        mEditText.append(append);
    }

    @Override
    public void setCursorVisible(boolean visible) {
        mEditText.setCursorVisible(visible);
    }

    /**
     * Keeps list spans in step with typing; only onTextChanged does any work.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.e("test", "start = " + start + " befors = " + before + " count = " + count);
            try {
                int pos = mEditText.getSelectionStart();
                // A net growth of exactly one character, such as a typed key, triggers list
                // handling. Pastes and larger replacements go only to the listener callback.
                if (count - before == 1) {
                    if (pos > 0) {
                        // character just before the cursor
                        if (s.charAt(pos - 1) == '\n') {
                            // A newline was just typed inside a list item, so a fresh item span is
                            // started for the new line, and the toggles are resynced afterwards.
                            if (BulletsType.bullet == checkCursorBulletType()) {
                                addBullets();
                            } else if (BulletsType.number == checkCursorBulletType()) {
                                addNumbers();
                            }
                            updateButtonState();
                        } else {
                            // An ordinary character typed inside an item only re-tidies the span
                            // boundaries.
                            if (BulletsType.bullet == checkCursorBulletType()) {
                                checkBullets();
                            } else if (BulletsType.number == checkCursorBulletType()) {
                                checkNumbers();
                            }
                        }
                    }
                } else if (before - count == 1) {
                    checkBullets();
                    checkNumbers();
                    updateButtonState();
                }
                // The listener hears about the change only after the span fixups. If a fixup
                // throws, the exception is printed and this callback is skipped.
                if (mOnRichEditListener != null) {
                    mOnRichEditListener.onTextChanged(s, start, before, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Rebuilds mSS from the live text, works out which toggle changed, then either prepares a new
     * span for the selection or removes the existing one. Any new span is applied at the end, and
     * the toggles are resynced last.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CharacterStyle[] cs = null;
            AlimeiParagraphSpan leadingMarginSpan = null;
            if (mOnRichEditListener != null) {
                mOnRichEditListener.onTriggleRichEdit();
            }
            mSS = new SpannableStringBuilder(mEditText.getText());
            int start = mEditText.getSelectionStart();
            int end = mEditText.getSelectionEnd();
            int viewId = buttonView.getId();
            // A character toggle that is checked builds a new span for the selection; one that is
            // unchecked trims the existing spans through disableStyleSpan or disableSpan.
            if (viewId ==  R.id.bold) {
                if (isChecked) {
                    cs = new CharacterStyle[]{
                            new StyleSpan(Typeface.BOLD)
                    };
                } else {
                    disableStyleSpan(start, end, Typeface.BOLD);
                }
            } else if (viewId ==  R.id.italic) {
                if (isChecked) {
                    cs = new CharacterStyle[]{
                            new StyleSpan(Typeface.ITALIC)
                    };
                } else {
                    disableStyleSpan(start, end, Typeface.ITALIC);
                }
            } else if (viewId ==  R.id.underline) {
                if (isChecked) {
                    cs = new CharacterStyle[]{
                            new UnderlineSpan()
                    };
                } else {
                    disableSpan(start, end, UnderlineSpan.class);
                }
            } else if (viewId ==  R.id.highlight) {
                if (isChecked) {
                    cs = new CharacterStyle[]{
                            new BackgroundColorSpan(Color.YELLOW)
                    };
                } else {
                    disableSpan(start, end, BackgroundColorSpan.class);
                }

            } else if (buttonView.getId() ==  R.id.numbers) {
                // Numbers and bullets exclude each other. Switching numbers in either direction
                // first drops any bullet span at the cursor, and the tab buttons follow the new
                // checked state.
                showTab(isChecked);
                removeBullet();

                /*
                 * 如果没有\n全文算1个段落
                 */
                start = findLastEnter(end);
                // start now points at the paragraph start. If a no-break space was inserted there,
                // every later character moved right by one, so end is bumped to stay on the same
                // character.
                if (insertASpace(start)) {
                    end++;
                }


                if (isChecked) {
                    // The order is a placeholder; checkNumberOrder sets the real number once the
                    // span is applied.
                    leadingMarginSpan = (new AlimeiNumbersSpan(1));
                } else {
                    disableLeadingMarginSpan(start, end, AlimeiNumbersSpan.class);
                }

            } else if (buttonView.getId() ==  R.id.bullets) {
                showTab(isChecked);
                removeNumbers();

                /*
                 * 如果没有\n全文算1个段落
                 */
                start = findLastEnter(end);
                if (insertASpace(start)) {
                    end++;
                }

                if (isChecked) {
                    leadingMarginSpan = (new AlimeiBulletSpan());
                } else {
                    disableLeadingMarginSpan(start, end, AlimeiBulletSpan.class);
                }
            }

            try {
                if (cs != null) {
                    for (CharacterStyle c : cs) {
                        // With an empty selection, INCLUSIVE_INCLUSIVE lets text typed at the
                        // cursor fall inside the span. With a range, EXCLUSIVE_INCLUSIVE lets the
                        // span grow only at its end.
                        if (start == end) {
                            mSS.setSpan(c, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            mSS.setSpan(c, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
                        mEditText.setSelection(end);
                    }
                }
                if (leadingMarginSpan != null) {
                    if (start == end) {
                        mSS.setSpan(leadingMarginSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        mSS.setSpan(leadingMarginSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
                    mEditText.setSelection(end);
                    // Adding a numbered item can change the numbers of the items after it, so the
                    // whole text is renumbered.
                    if (leadingMarginSpan instanceof AlimeiNumbersSpan) {
                        checkNumberOrder();
                    }
                }
            } catch (Throwable t) {
                t.fillInStackTrace();
                Logger2.error(TAG, "exception for setSpan start = " + start + ", end = " + end);
            }
            updateButtonState();
        }
    };


    @Override
    public int length() {
        return mEditText.length();
    }

    @Override
    public String toHtml() {
        // Converts the live text of mEditText.
        // Returns null before setOperationPanel.
        return mSS == null ? null : MailHtml.toHtml(mEditText.getText());
    }

    @Override
    public EditText getEditText() {
        return mEditText;
    }

    @Override
    public void setOnTriggleRichEditListener(OnRichEditListener listener) {
        this.mOnRichEditListener = listener;
    }

    /**
     * Tidies the bullet spans that touch the cursor. Each one is removed from mSS and sorted by
     * start, then cut to end one character before the next one starts. Spans left empty are
     * dropped, and the rest are re-added as INCLUSIVE_INCLUSIVE. For example, spans 0..8 and 5..12
     * become 0..4 and 5..12.
     */
    public void checkBullets() {

        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();

        // The spans are read from the live editor, but their positions are taken from mSS. mSS is
        // built from the same text and carries the same span objects.
        AlimeiBulletSpan[] spans = (AlimeiBulletSpan[]) mEditText.getEditableText().getSpans(start, start, AlimeiBulletSpan.class);

        mSS = new SpannableStringBuilder(mEditText.getText());
        // The selection end is kept so the cursor can be restored after setText.
        int preEnd = end;

        ArrayList<BulletModel> models = new ArrayList<BulletModel>();

        if (spans.length > 0) {
            for (AlimeiBulletSpan bulletSpan : spans) {
                BulletModel model = new BulletModel(bulletSpan, mSS.getSpanStart(bulletSpan), mSS.getSpanEnd(bulletSpan),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                models.add(model);
                mSS.removeSpan(bulletSpan);
            }
            print(models);
            Collections.sort(models, mBulletModelComparator);
            print(models);
            if (models.size() >= 2) {
                for (int i = 0; i <= models.size() - 2; i++) {
                    models.get(i).end = models.get(i + 1).start - 1;
                }
            }
            print(models);
            // Zero-length models are dropped. remove shifts the later items left, so i steps back
            // to avoid skipping one.
            for (int i = 0; i < models.size(); i++) {
                BulletModel model = models.get(i);
                if (model.start == model.end) {
                    models.remove(model);
                    i--;
                }
            }
            for (int i = 0; i < models.size(); i++) {
                BulletModel model = models.get(i);
                mSS.setSpan(model.span, model.start, model.end, model.flag);
            }

            mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
            mEditText.setSelection(preEnd);
        }
    }

    private void print(ArrayList<BulletModel> models) {
        System.out.println("----print----");
        for (int i = 0; i < models.size(); i++) {
            System.out.println(models.get(i));
        }
    }

    /**
     * Orders models by ascending start. Collections.sort is stable, so spans with equal starts
     * keep their query order.
     */
    public static final Comparator<BulletModel> mBulletModelComparator = new Comparator<BulletModel>() {

        @Override
        public int compare(BulletModel lhs, BulletModel rhs) {
            if (lhs.start > rhs.start) {
                return 1;
            } else if (lhs.start == rhs.start) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    private void addBullets() {

        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();

        Log.e("test", "addBullets " + start + "  " + end);
        mSS = new SpannableStringBuilder(mEditText.getText());
        mSS.insert(start, String.valueOf('\u00a0'));
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);

        end = end + 1;
        mEditText.setSelection(end);
        start = findLastEnter(end);

        int marginLeft = 0;
        AlimeiBulletSpan[] spans;
        // The character at start - 1 is the newline that ends the previous line; the bullet span
        // there supplies the indent to carry over.
        if ((start - 1) >= 0 && (spans = (AlimeiBulletSpan[]) mEditText.getEditableText().getSpans(start - 1, start - 1, AlimeiBulletSpan.class)) != null
                && spans.length > 0) {
            marginLeft = spans[0].getMarginLeft();
        }

        AlimeiBulletSpan span = new AlimeiBulletSpan();
        span.setMarginLeft(marginLeft);
        mSS.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        mEditText.setSelection(end);

        checkBullets();
    }

    /**
     * Works on mSS as the caller last rebuilt it; the check listener rebuilds it just before
     * calling. The cursor returns to the former selection start.
     */
    private void removeBullet() {
        int pos = mEditText.getSelectionStart();
        int end = mEditText.getSelectionStart();

        AlimeiBulletSpan[] spans = (AlimeiBulletSpan[]) mEditText.getEditableText().getSpans(pos, pos, AlimeiBulletSpan.class);
        if (spans != null) {
            for (AlimeiBulletSpan span : spans) {
                mSS.removeSpan(span);
            }
        }
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        mEditText.setSelection(end);
    }

    /**
     * Applies the same boundary tidy as checkBullets to the number spans at the cursor and numbers
     * them by their sorted position. It then always renumbers the whole text, even when no span
     * touches the cursor.
     */
    public void checkNumbers() {
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();

        AlimeiNumbersSpan[] spans = (AlimeiNumbersSpan[]) mEditText.getEditableText().getSpans(start, start, AlimeiNumbersSpan.class);

        mSS = new SpannableStringBuilder(mEditText.getText());
        if (spans.length > 0) {
            int preEnd = end;

            ArrayList<BulletModel> models = new ArrayList<BulletModel>();
            for (AlimeiNumbersSpan numberSpan : spans) {
                BulletModel model = new BulletModel(numberSpan, mSS.getSpanStart(numberSpan), mSS.getSpanEnd(numberSpan), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                models.add(model);
                mSS.removeSpan(numberSpan);
            }
            print(models);
            Collections.sort(models, mBulletModelComparator);
            print(models);
            if (models.size() >= 2) {
                for (int i = 0; i <= models.size() - 2; i++) {
                    models.get(i).end = models.get(i + 1).start - 1;
                }
            }
            print(models);
            for (int i = 0; i < models.size(); i++) {
                BulletModel model = models.get(i);
                if (model.start == model.end) {
                    models.remove(model);
                    i--;
                }
            }
            // Orders here count only the spans touching the cursor; checkNumberOrder then
            // overrides them using the whole text.
            for (int i = 0; i < models.size(); i++) {
                BulletModel model = models.get(i);
                ((AlimeiNumbersSpan) model.span).setOrder(i + 1);
                mSS.setSpan(model.span, model.start, model.end, model.flag);
            }

            mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
            mEditText.setSelection(preEnd);
        }
        checkNumberOrder();
    }

    /**
     * Renumbers every number span in sorted order. The first span gets 1. A later span restarts at
     * 1 when its leading margin differs from the previous span's, or when it does not start right
     * after the previous end. Otherwise it continues the count. For example, 0..4, 5..9 and 12..15
     * with one margin get 1, 2, 1.
     */
    public void checkNumberOrder() {

        int end = mEditText.getSelectionEnd();

        int plen = mEditText.getText().length();

        AlimeiNumbersSpan[] spans = (AlimeiNumbersSpan[]) mEditText.getEditableText().getSpans(0, plen, AlimeiNumbersSpan.class);
        if (spans != null) {
            int preEnd = end;

            ArrayList<BulletModel> models = new ArrayList<BulletModel>();
            for (AlimeiNumbersSpan numberSpan : spans) {
                // Positions are read from mSS without rebuilding it, so mSS must hold the editor's
                // current spans. Each caller shown writes the text from mSS just before calling.
                BulletModel model = new BulletModel(numberSpan, mSS.getSpanStart(numberSpan), mSS.getSpanEnd(numberSpan), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                models.add(model);
                mSS.removeSpan(numberSpan);
            }
            print(models);
            Collections.sort(models, mBulletModelComparator);
            print(models);
            if (models.size() > 0) {
                int num = 1;
                for (int i = 0; i < models.size(); i++) {
                    if (i == 0) {
                        AlimeiNumbersSpan nspan = (AlimeiNumbersSpan) models.get(i).span;
                        nspan.setOrder(num);
                        models.get(i).span = nspan;
                        num++;
                    } else if ((i - 1) >= 0 && models.get(i).span.getLeadingMargin(false) != models.get(i - 1).span.getLeadingMargin(false)) {
                        AlimeiNumbersSpan nspan = (AlimeiNumbersSpan) models.get(i).span;
                        nspan.setOrder(1);
                        models.get(i).span = nspan;
                        num = 2;
                    } else if ((i - 1) >= 0 && models.get(i).start != models.get(i - 1).end + 1) {
                        AlimeiNumbersSpan nspan = (AlimeiNumbersSpan) models.get(i).span;
                        nspan.setOrder(1);
                        models.get(i).span = nspan;
                        num = 2;
                    } else {
                        AlimeiNumbersSpan nspan = (AlimeiNumbersSpan) models.get(i).span;
                        nspan.setOrder(num);
                        models.get(i).span = nspan;
                        num++;
                    }
                    // A span that starts exactly where the previous one ends is moved one
                    // character later, so the two spans no longer share a boundary.
                    if ((i - 1) >= 0 && models.get(i).start == models.get(i - 1).end) {
                        AlimeiNumbersSpan nspan = (AlimeiNumbersSpan) models.get(i).span;
                        models.get(i).start = models.get(i - 1).end + 1;
                    }
                }
            }
            print(models);
            for (int i = 0; i < models.size(); i++) {
                BulletModel model = models.get(i);
                if (model.start == model.end) {
                    models.remove(model);
                    i--;
                }
            }
            for (int i = 0; i < models.size(); i++) {
                BulletModel model = models.get(i);
                mSS.setSpan(model.span, model.start, model.end, model.flag);
            }

            mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
            mEditText.setSelection(preEnd);
        }
    }

    /**
     * Mirrors addBullets for numbered lists, except that it inserts a plain space and a numbers
     * span of order 1. checkNumbers then fixes both the boundaries and the numbering.
     */
    private void addNumbers() {

        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();

        Log.e("test", "addBullets " + start + "  " + end);
        mSS = new SpannableStringBuilder(mEditText.getText());
        mSS.insert(start, " ");
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);

        end = end + 1;
        mEditText.setSelection(end);

        // find the pre layer length
        start = findLastEnter(end);
        int marginLeft = 0;
        AlimeiNumbersSpan[] spans;
        if ((start - 1) >= 0 && (spans = (AlimeiNumbersSpan[]) mEditText.getEditableText().getSpans(start - 1, start - 1, AlimeiNumbersSpan.class)) != null
                && spans.length > 0) {
            marginLeft = spans[0].getMarginLeft();
        }

        AlimeiNumbersSpan span = new AlimeiNumbersSpan(1);
        span.setMarginLeft(marginLeft);
        mSS.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        mEditText.setSelection(end);
        checkNumbers();
    }

    /**
     * Mirrors removeBullet for numbered items, using mSS as the caller left it.
     */
    private void removeNumbers() {
        int pos = mEditText.getSelectionStart();
        int end = mEditText.getSelectionStart();

        AlimeiNumbersSpan[] spans = (AlimeiNumbersSpan[]) mEditText.getEditableText().getSpans(pos, pos, AlimeiNumbersSpan.class);
        if (spans != null) {
            for (AlimeiNumbersSpan span : spans) {
                mSS.removeSpan(span);
            }
        }
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        mEditText.setSelection(end);
    }

    // tab button action
    private void doTabRight() {
        // Tidying first trims overlapping list spans, so the cursor's line is covered by its own
        // item span before its margin changes.
        checkBullets();
        checkNumbers();

        int pos = mEditText.getSelectionEnd();

        Editable e = mEditText.getEditableText();
        AlimeiBulletSpan[] spans = (AlimeiBulletSpan[]) e.getSpans(pos, pos, AlimeiBulletSpan.class);
        if (spans != null) {
            for (AlimeiBulletSpan span : spans) {
                span.addMargin();
            }
        }

        AlimeiNumbersSpan[] numbers = (AlimeiNumbersSpan[]) e.getSpans(pos, pos, AlimeiNumbersSpan.class);
        if (numbers != null) {
            for (AlimeiNumbersSpan span : numbers) {
                span.addMargin();
            }
        }
        // The margins were changed on span objects that mSS also holds after the tidy, so pushing
        // mSS redraws the text with the new indent.
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        try {
            mEditText.setSelection(pos);
        } catch (Exception ignore) {
        }
        print();
        // Changing an indent can split or join runs of numbers, so the whole text is renumbered.
        checkNumberOrder();
    }

    private void doTabLeft() {
        // Performs the same steps as doTabRight but decreases the margin instead.
        checkBullets();
        checkNumbers();
        int pos = mEditText.getSelectionEnd();

        Editable e = mEditText.getEditableText();
        AlimeiBulletSpan[] spans = (AlimeiBulletSpan[]) e.getSpans(pos, pos, AlimeiBulletSpan.class);
        if (spans != null) {
            for (AlimeiBulletSpan span : spans) {
                span.decreaseMargin();
            }
        }
        AlimeiNumbersSpan[] numbers = (AlimeiNumbersSpan[]) e.getSpans(pos, pos, AlimeiNumbersSpan.class);
        if (numbers != null) {
            for (AlimeiNumbersSpan span : numbers) {
                span.decreaseMargin();
            }
        }
        mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
        try {
            mEditText.setSelection(pos);
        } catch (Exception ignore) {
        }
        print();
        checkNumberOrder();
    }

    /**
     * File URIs are turned into null and rejected, and other URIs are resolved. A resolved URI
     * containing "video" gets a placeholder drawable. Anything else is decoded as a thumbnail no
     * wider than getMaximumThumbnailWidth, and the insert is skipped when decoding fails. Any
     * Throwable is logged and nothing is inserted.
     */
    public void doInsertInnerImage(final Uri imageUri) {
        try {
            if (getContext() == null) {
                return;
            }
            Uri uri = MediaUtils.isFileUri(imageUri) ? null : MediaUtils.resolveUri(getContext(), imageUri);
            if (uri == null) {
                return;
            }
            Bitmap bitmap;

            if (uri.toString().contains("video") && !MediaUtils.isFileUri(uri)) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_no_img);
            } else {
                bitmap = ImageUtils.decodeThumbnail(getContext(), uri.getEncodedPath(), getMaximumThumbnailWidth());
                if (bitmap == null) {
                    return;
                }
                ImageUtils.processImage(getContext(), uri.getEncodedPath());
            }


            // The image character goes in at the selection start, and the cursor is moved one past
            // it.
            int start = mEditText.getSelectionStart();
            int end = mEditText.getSelectionEnd();
            Log.e("test", "doInsertInnerImage " + start + "  " + end);
            mSS = new SpannableStringBuilder(mEditText.getText());
            // U+FFFC is the object replacement character. The MailImageSpan set over it draws the
            // bitmap, and EXCLUSIVE_EXCLUSIVE keeps text typed next to it out of the span.
            String imgDisplay = "\uFFFC";
            mSS.insert(start, imgDisplay);
            mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
            end = end + 1;
            mEditText.setSelection(end);
            MailImageSpan span = new MailImageSpan(getContext(), bitmap);
            mSS.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEditText.setText(mSS, TextView.BufferType.SPANNABLE);
            mEditText.setSelection(end);
        } catch (Throwable throwable) {
            DebugLog.logException(TAG, throwable);
        }
    }


    /**
     * Dumps every number span with its mSS position to standard output.
     */
    private void print() {
        AlimeiNumbersSpan[] numbers = (AlimeiNumbersSpan[]) mEditText.getEditableText().getSpans(0, mEditText.getText().length(), AlimeiNumbersSpan.class);
        if (numbers != null) {
            for (AlimeiNumbersSpan span : numbers) {
                System.out.println(span + " start :" + mSS.getSpanStart(span) + " end : " + mSS.getSpanEnd(span));
            }
        }
    }

    /**
     * Get maximum thumbnail width: the shorter screen side minus a margin on both sides.
     *
     * @return Maximum thumbnail width
     */
    public int getMaximumThumbnailWidth() {
        // Computed once per view and cached. Using the shorter side gives the same width in either
        // orientation. For example, if dipToPx returns 78 for 26, a 1080x1920 screen yields 1080 -
        // 156 = 924.
        if (mMaximumThumbnailWidth == 0) {
            DisplayMetrics displayMetrics = DimensionUtils.getDisplayMetrics(getContext());
            int w = displayMetrics.widthPixels;
            int h = displayMetrics.heightPixels;
            mMaximumThumbnailWidth = w <= h ? w : h;
            mMaximumThumbnailWidth -= 2 * DimensionUtils.dipToPx(getContext(), 26);
        }
        return mMaximumThumbnailWidth;
    }

}
