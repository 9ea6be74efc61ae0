/*
 * Wraps an EditText (found by id body_text inside this layout) together with an external
 * formatting toolbar, and turns toolbar toggles into character spans (bold, italic, underline,
 * highlight) or per-line list spans (bullets, numbers). setOperationPanel must run first: it binds
 * the editor and toolbar views and wires the listeners, and every other method assumes bodyText is
 * set. Edits go through the shared styledText builder: copy the editor text into it, change spans
 * there, push it back with setText(…, SPANNABLE), then restore the cursor. While typing, the text
 * watcher extends lists on newline and calls normalizeBullets, normalizeNumbers and renumberSpans.
 * These keep one list span per line and number each run from 1.
 */
package com.alibaba.alimei.ui.library.mail.richtext;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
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
import android.widget.TextView.BufferType;

import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.ui.library.mail.richtext.span.AlimeiBulletSpan;
import com.alibaba.alimei.ui.library.mail.richtext.span.AlimeiNumbersSpan;
import com.alibaba.alimei.ui.library.mail.richtext.span.AlimeiParagraphSpan;
import com.alibaba.alimei.ui.library.mail.richtext.span.BulletsType;
import com.alibaba.alimei.ui.library.mail.richtext.span.SpanRange;
import com.alibaba.mail.base.log.MailLog;
import com.alibaba.mail.base.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RichEditText extends LinearLayout implements RichEditContract {

    private final float scaleFactor = 0.7f;

    CheckBox boldBox;
    CheckBox italicBox;
    CheckBox underlineBox;
    CheckBox highlightBox;
    CheckBox checkboxBox;
    CheckBox numbersBox;
    CheckBox bulletsBox;
    Button atButton;
    Button innerImgButton;
    Button tabLeftButton;
    Button tabRightButton;
    private EditText bodyText;
    /**
     * Working copy of the editor text. Several methods read span positions from it or remove
     * editor spans from it, so it must hold the same text and span objects as the editor when they
     * run; most entry points refresh it from bodyText first.
     */
    private SpannableStringBuilder styledText;
    /**
     * Zero means not yet computed; see getMaximumThumbnailWidth.
     */
    private int cachedThumbnailWidth;
    private boolean bulletsEnabled = true;
    private boolean numbersEnabled = true;
    /**
     * May be null; every call through it checks for null first.
     */
    private RichEditListener triggerListener;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called once the layout holds body_text and the toolbar view card holds the button
     * ids; the other methods rely on the fields bound here. The last step snapshots the current
     * text into styledText.
     */
    public void setOperationPanel(View card) {
        bodyText = (EditText) findViewById(R.id.body_text);
        bodyText.addTextChangedListener(textWatcher);
        // Returns false so the EditText still handles the touch and places the cursor. The check
        // boxes are only brought in line with the list type under the touched point.
        bodyText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Touch coordinates are relative to the view; removing padding and adding
                    // scroll gives layout coordinates. Example: x 120, total left padding 20,
                    // scrollX 0 gives 100.
                    x -= bodyText.getTotalPaddingLeft();
                    y -= bodyText.getTotalPaddingTop();

                    x += bodyText.getScrollX();
                    y += bodyText.getScrollY();
                    Layout layout = bodyText.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    Editable editable = bodyText.getEditableText();
                    // A point query also returns spans that start or end exactly at off, so the
                    // end of a list line still counts as inside it.
                    AlimeiBulletSpan[] bulletSpans = editable.getSpans(off, off, AlimeiBulletSpan.class);

                    Log.e("test", off + "   " + (bulletSpans == null ? "null" : bulletSpans.length));
                    if (bulletSpans.length > 0) {
                        // The listener is detached around setChecked so this programmatic change
                        // does not fire checkedChangeListener, which would add or remove list
                        // spans. It is reattached afterwards.
                        bulletsBox.setOnCheckedChangeListener(null);
                        bulletsBox.setChecked(true);
                        bulletsBox.setOnCheckedChangeListener(checkedChangeListener);
                    } else {
                        bulletsBox.setOnCheckedChangeListener(null);
                        bulletsBox.setChecked(false);
                        bulletsBox.setOnCheckedChangeListener(checkedChangeListener);
                    }

                    AlimeiNumbersSpan[] numberSpans = editable.getSpans(off, off, AlimeiNumbersSpan.class);
                    if (numberSpans.length > 0) {
                        numbersBox.setOnCheckedChangeListener(null);
                        numbersBox.setChecked(true);
                        numbersBox.setOnCheckedChangeListener(checkedChangeListener);
                    } else {
                        numbersBox.setOnCheckedChangeListener(null);
                        numbersBox.setChecked(false);
                        numbersBox.setOnCheckedChangeListener(checkedChangeListener);
                    }
                }
                return false;
            }
        });

        boldBox = (CheckBox) card.findViewById(R.id.bold);
        italicBox = (CheckBox) card.findViewById(R.id.italic);
        underlineBox = (CheckBox) card.findViewById(R.id.underline);
        highlightBox = (CheckBox) card.findViewById(R.id.highlight);
        checkboxBox = (CheckBox) card.findViewById(R.id.checkbox);
        numbersBox = (CheckBox) card.findViewById(R.id.numbers);
        bulletsBox = (CheckBox) card.findViewById(R.id.bullets);
        atButton = (Button) card.findViewById(R.id.at);
        innerImgButton = (Button) card.findViewById(R.id.inner_img);
        tabLeftButton = (Button) card.findViewById(R.id.tab_left);
        tabRightButton = (Button) card.findViewById(R.id.tab_right);

        boldBox.setOnCheckedChangeListener(checkedChangeListener);
        italicBox.setOnCheckedChangeListener(checkedChangeListener);
        underlineBox.setOnCheckedChangeListener(checkedChangeListener);
        highlightBox.setOnCheckedChangeListener(checkedChangeListener);
        checkboxBox.setOnCheckedChangeListener(checkedChangeListener);
        numbersBox.setOnCheckedChangeListener(checkedChangeListener);
        bulletsBox.setOnCheckedChangeListener(checkedChangeListener);

        atButton.setOnClickListener(toolbarClickListener);
        innerImgButton.setOnClickListener(toolbarClickListener);
        tabLeftButton.setOnClickListener(toolbarClickListener);
        tabRightButton.setOnClickListener(toolbarClickListener);
        styledText = new SpannableStringBuilder(bodyText.getText());
    }


    /**
     * Reports the list kind at the cursor. When both span kinds touch the cursor, bullet wins
     * because it is checked first.
     */
    private BulletsType getBulletsType() {
        int cursorPosition = bodyText.getSelectionStart();
        Editable editable = bodyText.getEditableText();

        //bullet
        AlimeiBulletSpan[] bulletSpans = editable.getSpans(cursorPosition, cursorPosition, AlimeiBulletSpan.class);
        if (bulletSpans.length > 0) {
            return BulletsType.bullet;
        }

        //number
        AlimeiNumbersSpan[] numberSpans = editable.getSpans(cursorPosition, cursorPosition, AlimeiNumbersSpan.class);
        if (numberSpans.length > 0) {
            return BulletsType.number;
        }

        return BulletsType.none;
    }

    /**
     * Same check-box update as the touch listener, but for the selection start instead of a
     * touched point.
     */
    private void syncCheckboxes() {
        int cursorPosition = bodyText.getSelectionStart();
        Editable editable = bodyText.getEditableText();

        //bullet
        AlimeiBulletSpan[] bulletSpans = editable.getSpans(cursorPosition, cursorPosition, AlimeiBulletSpan.class);
        Log.e("test", cursorPosition + "   " + (bulletSpans == null ? "null" : bulletSpans.length));
        if (bulletSpans.length > 0) {
            bulletsBox.setOnCheckedChangeListener(null);
            bulletsBox.setChecked(true);
            bulletsBox.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            bulletsBox.setOnCheckedChangeListener(null);
            bulletsBox.setChecked(false);
            bulletsBox.setOnCheckedChangeListener(checkedChangeListener);
        }

        //numbers
        AlimeiNumbersSpan[] numberSpans = editable.getSpans(cursorPosition, cursorPosition, AlimeiNumbersSpan.class);
        Log.e("test", cursorPosition + "   " + (numberSpans == null ? "null" : numberSpans.length));
        if (numberSpans.length > 0) {
            numbersBox.setOnCheckedChangeListener(null);
            numbersBox.setChecked(true);
            numbersBox.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            numbersBox.setOnCheckedChangeListener(null);
            numbersBox.setChecked(false);
            numbersBox.setOnCheckedChangeListener(checkedChangeListener);
        }
    }


    /**
     * Every toolbar button first reports onEditStart. The at and inner image buttons are only
     * forwarded to the listener, and nothing happens if none is set; the tab buttons change list
     * indentation here.
     */
    View.OnClickListener toolbarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (triggerListener != null) {
                triggerListener.onEditStart();
            }
            if (v.getId() == R.id.at) {
                if (triggerListener != null) {
                    triggerListener.onAtClick();
                }
            } else if (v.getId() == R.id.tab_left) {
                decreaseIndent();
            } else if (v.getId() == R.id.tab_right) {
                increaseIndent();
            } else if (v.getId() == R.id.inner_img) {
                if (triggerListener != null) {
                    triggerListener.onInnerImgClick();
                }
            }
        }
    };


    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int befors, int count) {
            Log.e("test", "start = " + start + " befors = " + befors + " count = " + count);
            try {
                int cursorPosition = bodyText.getSelectionStart();

                // A net gain of exactly one character is treated as typing. Pastes and larger
                // replacements skip list handling but still reach the listener.
                if (count - befors == 1) {//insert
                    if (cursorPosition > 0) {
                        // List spans are inclusive at their end, so a newline typed at the end of
                        // a list line joins that line's span, and the cursor after it still
                        // reports that list type. A new list line is then started.
                        if (s.charAt(cursorPosition - 1) == '\n') {
                            //make sure last char is '\n', we start inputing from the next new line.
                            if (BulletsType.bullet == getBulletsType()) {
                                addBulletLine();
                            } else if (BulletsType.number == getBulletsType()) {
                                addNumberLine();
                            }
                            syncCheckboxes();
                        } else if (BulletsType.bullet == getBulletsType()) {
                            normalizeBullets();
                        } else if (BulletsType.number == getBulletsType()) {
                            normalizeNumbers();
                        }
                    }
                } else if (befors - count == 1) {//delete
                    normalizeBullets();
                    normalizeNumbers();
                    syncCheckboxes();
                }

                // The listener is told after the list handling, with the original change
                // arguments. If that handling throws, the exception is printed and the listener is
                // not called for this change.
                if (triggerListener != null) {
                    triggerListener.onTextChanged(s, start, befors, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int befors, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Orders ranges by start only and ignores the end. Equal starts compare equal, and
     * Collections.sort is stable, so such ranges keep their input order.
     */
    public static final Comparator<SpanRange> spanComparator = new Comparator<SpanRange>() {
        @Override
        public int compare(SpanRange lhs, SpanRange rhs) {
            return compareRanges(lhs, rhs);
        }

        public int compareRanges(SpanRange lhs, SpanRange rhs) {
            if (lhs.start > rhs.start) return 1;
            else if (lhs.start == rhs.start) return 0;
            return -1;
        }
    };

    /**
     * Cuts matching style spans at start so text from the cursor on is not styled. A span that
     * starts inside the range keeps only its part after end, or is removed.
     */
    private void removeStyle(int start, int end, int style) {
        // Uses styledText as refreshed by checkedChangeListener just before this call.
        StyleSpan[] spans = styledText.getSpans(start, end, StyleSpan.class);
        for (int i = spans.length - 1; i >= 0; i--) {
            if (spans[i].getStyle() == style) {
                // Example: bold 0..10 with the cursor at 4 becomes 0..4. With an exclusive end,
                // text typed at 4 is no longer bold.
                if (styledText.getSpanStart(spans[i]) <= start)
                    styledText.setSpan(spans[i], styledText.getSpanStart(spans[i]), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                else if (styledText.getSpanEnd(spans[i]) > end)
                    styledText.setSpan(spans[i], end, styledText.getSpanEnd(spans[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                else
                    styledText.removeSpan(spans[i]);
            }
        }
        bodyText.setText(styledText, BufferType.SPANNABLE);
        bodyText.setSelection(end);
    }

    /**
     * Spans of the class that begin at or before start are cut to end at start, so new text at the
     * cursor loses the style. Example: underline 2..9 with the cursor at 5 becomes 2..5.
     */
    private void removeCharacterSpans(int start, int end, Class<? extends CharacterStyle> spanClazz) {
        CharacterStyle[] spans = styledText.getSpans(start, end, spanClazz);
        for (int i = spans.length - 1; i >= 0; i--) {
            if (styledText.getSpanStart(spans[i]) <= start)
                styledText.setSpan(spans[i], styledText.getSpanStart(spans[i]), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (styledText.getSpanEnd(spans[i]) > start)
                styledText.setSpan(spans[i], start, styledText.getSpanEnd(spans[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        bodyText.setText(styledText, BufferType.SPANNABLE);
        bodyText.setSelection(end);
    }

    /**
     * Unlike the character helpers, whole spans overlapping the range are removed, not trimmed, so
     * a list line loses its marker entirely.
     */
    private void removeLeadingMarginSpans(int start, int end, Class<? extends LeadingMarginSpan> spanClazz) {
        LeadingMarginSpan[] spans = styledText.getSpans(start, end, spanClazz);
        for (int i = spans.length - 1; i >= 0; i--) {
            styledText.removeSpan(spans[i]);
        }
        bodyText.setText(styledText, BufferType.SPANNABLE);
        bodyText.setSelection(end);
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (triggerListener != null) {
                triggerListener.onEditStart();
            }
            // Refreshes the shared copy first, so the helpers below edit the current text and span
            // objects.
            styledText = new SpannableStringBuilder(bodyText.getText());
            int start = bodyText.getSelectionStart();
            int end = bodyText.getSelectionEnd();

            CharacterStyle characterSpan = null;
            AlimeiParagraphSpan lineSpan = null;
            if (buttonView.getId() == R.id.bold) {
                if (!isChecked) {
                    removeStyle(start, end, Typeface.BOLD);
                } else {
                    characterSpan = new StyleSpan(Typeface.BOLD);
                }
            } else if (buttonView.getId() == R.id.italic) {
                if (isChecked) {
                    characterSpan = new StyleSpan(Typeface.ITALIC);
                } else {
                    removeStyle(start, end, Typeface.ITALIC);
                }
            } else if (buttonView.getId() == R.id.underline) {
                if (!isChecked) {
                    removeCharacterSpans(start, end, UnderlineSpan.class);
                } else {
                    characterSpan = new UnderlineSpan();
                }
            } else if (buttonView.getId() == R.id.highlight) {
                if (!isChecked) {
                    removeCharacterSpans(start, end, BackgroundColorSpan.class);
                } else {
                    // ARGB with full alpha, that is opaque yellow.
                    characterSpan = new BackgroundColorSpan(0xFFFFFF00);
                }
            } else if (buttonView.getId() == R.id.numbers) {
                // Numbers and bullets exclude each other, so bullet spans at the cursor are
                // dropped before numbering the line.
                setTabButtonsVisible(isChecked);
                removeBulletSpansAtCursor();

                // List spans cover a whole line from its start. Example: text "ab\ncd" with the
                // cursor at 5 gives start 3. A non-breaking space is inserted at 3, end becomes 6,
                // and the span is set on 3..6.
                start = findLineStart(end);
                if (insertNonBreakingSpace(start)) {
                    // One character was inserted before end, so end moves with the text.
                    ++end;
                }
                if (isChecked) {
                    lineSpan = new AlimeiNumbersSpan(1);
                } else {
                    // After the line's number spans are removed, the following lines are
                    // renumbered so the list has no gap in its order.
                    removeLeadingMarginSpans(start, end, AlimeiNumbersSpan.class);
                    renumberSpans();
                }
            } else if (buttonView.getId() == R.id.bullets) {
                setTabButtonsVisible(isChecked);
                removeNumberSpansAtCursor();

                start = findLineStart(end);
                if (insertNonBreakingSpace(start)) {
                    ++end;
                }

                if (isChecked) {
                    lineSpan = new AlimeiBulletSpan();
                } else {
                    removeLeadingMarginSpans(start, end, AlimeiBulletSpan.class);
                }
            }

            try {
                if (characterSpan != null) {
                    // An empty selection gets an inclusive-inclusive zero-length span, so text
                    // typed at the cursor enters it. A real selection gets exclusive-inclusive, so
                    // typing just after the selection extends the style but typing just before it
                    // does not.
                    if (start == end) {
                        styledText.setSpan(characterSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        styledText.setSpan(characterSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    bodyText.setText(styledText, BufferType.SPANNABLE);
                    bodyText.setSelection(end);
                }
                if (lineSpan != null) {
                    if (start == end) {
                        styledText.setSpan(lineSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        styledText.setSpan(lineSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    bodyText.setText(styledText, BufferType.SPANNABLE);
                    bodyText.setSelection(end);

                    // A new numbers span always starts at order 1; renumberSpans then gives it its
                    // place within the run.
                    if (lineSpan instanceof AlimeiNumbersSpan) {
                        renumberSpans();
                    }
                }
            } catch (Throwable th) {
                th.fillInStackTrace();
                MailLog.d("RichEditText", "exception for setSpan start = " + start + ", end = " + end);
            }
            // Runs on every toggle so the list boxes match the cursor whichever button changed.
            syncCheckboxes();
        }
    };

    /**
     * Ensures the line begins with U+00A0 so the list span has a character to cover. Returns true
     * only when one was inserted, so callers shift their end. At the end of the text charAt throws
     * and nothing is inserted, returning false. The selection is not reset here.
     */
    private boolean insertNonBreakingSpace(int start) {
        //make sure the line start have a type span
        try {
            char ch = styledText.charAt(start);
            if ('\u00A0' != ch) {
                styledText.insert(start, String.valueOf('\u00A0'));
                bodyText.setText(styledText, BufferType.SPANNABLE);
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * lastIndexOf gives -1 when there is no newline, so the result is then 0. Example: "ab\ncd"
     * with end 5 finds the newline at 2 and returns 3. An end beyond the text length throws.
     */
    private int findLineStart(int end) {
        String fullText = bodyText.getText().toString();
        String tmp = fullText.substring(0, end);
        int start = tmp.lastIndexOf("\n") + 1;
        return Math.max(0, start);
    }

    /**
     * Indent buttons are only offered while a list is switched on.
     */
    private void setTabButtonsVisible(boolean visible) {
        tabLeftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        tabRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelection(int index) {
        bodyText.setSelection(index);
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsis) {
        bodyText.setEllipsize(ellipsis);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see the inner editor's state, because the event is filled by it
        // after the layout's own data.
        bodyText.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        bodyText.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        super.performAccessibilityAction(action, arguments);
        // The layout's own result is ignored and the editor's result is returned.
        return bodyText.performAccessibilityAction(action, arguments);
    }

    public void setText(CharSequence text) {
        // Replaces the text in the editor only; styledText is refreshed at the next toolbar toggle
        // or watcher-driven list edit.
        bodyText.setText(text);
    }

    public int getSelectionStart() {
        return bodyText.getSelectionStart();
    }

    public void setCursorVisible(boolean visible) {
        bodyText.setCursorVisible(visible);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // Focus and key listeners go to the inner editor, so they fire for the editor rather than
        // the surrounding layout.
        bodyText.setOnFocusChangeListener(listener);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        bodyText.setOnKeyListener(listener);
    }

    /**
     * 文本
     */
    public Editable getText() {
        return bodyText.getText();
    }

    public EditText getEditText() {
        return bodyText;
    }

    public void setOnTriggleRichEditListener(RichEditListener listener) {
        // Passing null detaches the listener; all calls check for it.
        triggerListener = listener;
    }

    /**
     * Only bullet spans touching the cursor are considered. They are detached, sorted by start,
     * and each one except the last is cut to end one character before the next starts. Zero-length
     * ranges are dropped and the rest are reattached. Example: A 0..8 and B 5..12 around cursor 6
     * become A 0..4 and B 5..12.
     */
    public void normalizeBullets() {
        int start = bodyText.getSelectionStart();
        int end = bodyText.getSelectionEnd();
        int cursorPosition = bodyText.getSelectionStart();
        Editable editable = bodyText.getEditableText();

        //if its need format
        AlimeiBulletSpan[] spans = editable.getSpans(cursorPosition, cursorPosition, AlimeiBulletSpan.class);
        // Refreshed even when no bullet span is found, so styledText always matches the editor
        // after this call.
        styledText = new SpannableStringBuilder(bodyText.getText());
        ArrayList<SpanRange> lines = new ArrayList<SpanRange>();

        if (spans.length > 0) {//if cursor is in the span, we must check the lines throght all the spans to normalize the bullet style
            for (AlimeiBulletSpan span : spans) {
                lines.add(new SpanRange(span,
                        styledText.getSpanStart(span),
                        styledText.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_INCLUSIVE));
                styledText.removeSpan(span);
            }

            printSpanList(lines);
            Collections.sort(lines, spanComparator);
            printSpanList(lines);
            if (lines.size() >= 2) {
                for (int i = 0; i <= lines.size() - 2; i++) {
                    lines.get(i).end = lines.get(i + 1).start - 1;
                }
            }
            printSpanList(lines);
            for (int i = 0; i < lines.size(); i++) {
                SpanRange line = lines.get(i);
                // Removing during the loop needs i-- so the element shifted into slot i is still
                // checked.
                if (line.start == line.end) {
                    lines.remove(line);
                    i--;
                }
            }

            for (int i = 0; i < lines.size(); i++) {
                SpanRange line = lines.get(i);
                // Flags come from the SpanRange, built here as inclusive-inclusive, so the
                // reattached lines still absorb text typed at their ends.
                styledText.setSpan(line.span, line.start, line.end, line.flags);
            }
            bodyText.setText(styledText, BufferType.SPANNABLE);
            bodyText.setSelection(end);

        }
    }

    /**
     * Debug output to standard out; relies on the SpanRange string form.
     */
    private void printSpanList(ArrayList<SpanRange> snapedLines) {
        System.out.println("----print----");
        for (int i = 0; i < snapedLines.size(); i++) {
            System.out.println(snapedLines.get(i));
        }
    }


    private void addBulletLine() {
        int start = bodyText.getSelectionStart();
        int end = bodyText.getSelectionEnd();
        Log.e("test", "addBullets " + start + "  " + end);
        styledText = new SpannableStringBuilder(bodyText.getText());
        styledText.insert(start, String.valueOf('\u00A0'));
        bodyText.setText(styledText, BufferType.SPANNABLE);
        end += 1;
        bodyText.setSelection(end);

        start = findLineStart(end);
        // The character just before the line start is the newline, which still belongs to the
        // previous line's span. Copying that span's margin keeps the new item at the same indent
        // level; without a previous span the margin stays 0.
        int mIndex = start - 1;
        int margin = 0;
        if (mIndex >= 0) {
            AlimeiBulletSpan[] bulletSpans = bodyText.getEditableText().getSpans(mIndex, mIndex, AlimeiBulletSpan.class);
            if (bulletSpans != null && bulletSpans.length > 0) {
                margin = bulletSpans[0].getMarginLeft();
            }
        }
        AlimeiBulletSpan span = new AlimeiBulletSpan();
        span.setMarginLeft(margin);
        styledText.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        bodyText.setText(styledText, BufferType.SPANNABLE);
        bodyText.setSelection(end);
        normalizeBullets();
    }


    /**
     * Span objects are looked up in the editor but removed from styledText; this works because the
     * caller has just refreshed styledText, so both share the same span objects. The cursor is
     * restored after the text is pushed back.
     */
    private void removeBulletSpansAtCursor() {
        int start = bodyText.getSelectionStart();
        int selectionStart = bodyText.getSelectionStart();
        AlimeiBulletSpan[] spans = bodyText.getEditableText().getSpans(start, start, AlimeiBulletSpan.class);
        if (spans != null) {
            for (AlimeiBulletSpan span : spans) {
                styledText.removeSpan(span);
            }
        }
        bodyText.setText(styledText, BufferType.SPANNABLE);
        bodyText.setSelection(selectionStart);
    }


    /**
     * Same trimming as normalizeBullets, with temporary orders by position. It then calls
     * renumberSpans even when the cursor is not in a numbered line, so numbering across the whole
     * text is refreshed after each call.
     */
    public void normalizeNumbers() {
        int start = bodyText.getSelectionStart();
        int end = bodyText.getSelectionEnd();
        int cursorPosition = bodyText.getSelectionStart();
        Editable editable = bodyText.getEditableText();

        //if its need format
        AlimeiNumbersSpan[] spans = editable.getSpans(cursorPosition, cursorPosition, AlimeiNumbersSpan.class);
        // Refreshed before renumberSpans, which reads span positions from styledText.
        styledText = new SpannableStringBuilder(bodyText.getText());

        if (spans.length > 0) {//if cursor is in the span, we must check the lines throght all the spans to normalize the bullet style
            ArrayList<SpanRange> lines = new ArrayList<SpanRange>();
            for (AlimeiNumbersSpan span : spans) {
                lines.add(new SpanRange(span,
                        styledText.getSpanStart(span),
                        styledText.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_INCLUSIVE));

                styledText.removeSpan(span);
            }

            printSpanList(lines);
            Collections.sort(lines, spanComparator);
            printSpanList(lines);
            if (lines.size() >= 2) {
                for (int i = 0; i <= lines.size() - 2; i++) {
                    lines.get(i).end = lines.get(i + 1).start - 1;
                }
            }
            printSpanList(lines);
            for (int i = 0; i < lines.size(); i++) {
                SpanRange line = lines.get(i);
                if (line.start == line.end) {
                    lines.remove(line);
                    i--;
                }
            }

            for (int i = 0; i < lines.size(); i++) {
                SpanRange line = lines.get(i);
                AlimeiNumbersSpan span = (AlimeiNumbersSpan) line.span;
                span.setOrder(1 + i);
                styledText.setSpan(line.span, line.start, line.end, line.flags);
            }
            bodyText.setText(styledText, BufferType.SPANNABLE);
            bodyText.setSelection(end);

        }
        renumberSpans();
    }

    /**
     * Renumbers every number span in the text. Spans are taken from the editor but their positions
     * are read from styledText, so the two must match on entry. Orders restart at 1 when the
     * leading margin differs from the previous span, or when a span does not begin exactly one
     * past the previous end. Example: 0..4, 5..9, then 12..15 are numbered 1, 2, 1.
     */
    public void renumberSpans() {
        int end = bodyText.getSelectionEnd();
        int cursorPosition = bodyText.length();
        Editable editable = bodyText.getEditableText();
        AlimeiNumbersSpan[] spans = editable.getSpans(0, cursorPosition, AlimeiNumbersSpan.class);
        if (spans != null) {
            ArrayList<SpanRange> lines = new ArrayList<SpanRange>();
            for (AlimeiNumbersSpan span : spans) {
                lines.add(new SpanRange(span,
                        styledText.getSpanStart(span),
                        styledText.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_INCLUSIVE));
                styledText.removeSpan(span);
            }

            printSpanList(lines);
            Collections.sort(lines, spanComparator);
            printSpanList(lines);

            if (lines.size() > 0) {
                int currentOrder = 1;
                for (int i = 0; i < lines.size(); i++) {

                    if (i == 0) {
                        AlimeiNumbersSpan span = ((AlimeiNumbersSpan) (lines.get(i).span));
                        span.setOrder(currentOrder);
                        lines.get(i).span = span;
                        currentOrder++;
                    } else {
                        // A different leading margin means a different indent level, which starts
                        // its own sequence.
                        if (lines.get(i).span.getLeadingMargin(false)
                                != lines.get(i - 1).span.getLeadingMargin(false)) {

                            AlimeiNumbersSpan span = (AlimeiNumbersSpan) lines.get(i).span;
                            span.setOrder(1);
                            lines.get(i).span = span;

                            currentOrder = 2;
                        } else {
                            // Contiguity matches what normalization produces, where each span ends
                            // one before the next begins, so a gap marks a separate list.
                            if (i - 1 >= 0 && (lines.get(i).start != lines.get(i - 1).end + 1)) {
                                AlimeiNumbersSpan span = (AlimeiNumbersSpan) lines.get(i).span;
                                span.setOrder(1);
                                lines.get(i).span = span;
                                currentOrder = 2;
                            } else {
                                AlimeiNumbersSpan span = (AlimeiNumbersSpan) lines.get(i).span;
                                span.setOrder(currentOrder);
                                lines.get(i).span = span;
                                currentOrder++;
                            }
                        }
                    }

                    // Two spans that touch are pulled apart by one character, giving the same
                    // one-character spacing the normalization uses.
                    if (i - 1 >= 0 && (lines.get(i).start == lines.get(i - 1).end)) {
                        AlimeiNumbersSpan span = (AlimeiNumbersSpan) lines.get(i).span;
                        lines.get(i).start = lines.get(i - 1).end + 1;
                    }
                }
            }
            printSpanList(lines);
            // Removing while iterating needs the i-- so the element shifted into slot i is not
            // skipped. Spans that have shrunk to zero length are dropped here, except one at the
            // cursor, which is a list just started on an empty line.
            for (int i = 0; i < lines.size(); i++) {
                SpanRange line = lines.get(i);
                if (line.start == line.end && line.end != end) {
                    lines.remove(line);
                    i--;
                }
            }

            for (int i = 0; i < lines.size(); i++) {
                SpanRange line = lines.get(i);
                // Reattaches with the stored flags; the orders set above are already on the span
                // objects, so pushing the text redraws the numbers.
                styledText.setSpan(line.span, line.start, line.end, line.flags);
            }
            bodyText.setText(styledText, BufferType.SPANNABLE);
            bodyText.setSelection(end);

        }
    }


    /**
     * Numbered counterpart of addBulletLine: inserts one space at the cursor, inherits the
     * previous line's margin, and starts at order 1 before normalizeNumbers assigns the real
     * order.
     */
    private void addNumberLine() {
        int start = bodyText.getSelectionStart();
        int end = bodyText.getSelectionEnd();
        Log.e("test", "addBullets " + start + "  " + end);
        styledText = new SpannableStringBuilder(bodyText.getText());
        styledText.insert(start, String.valueOf(" "));
        bodyText.setText(styledText, BufferType.SPANNABLE);
        end += 1;
        bodyText.setSelection(end);

        start = findLineStart(end);
        int mIndex = start - 1;
        int margin = 0;
        if (mIndex >= 0) {
            AlimeiNumbersSpan[] numbersSpans = bodyText.getEditableText().getSpans(mIndex, mIndex, AlimeiNumbersSpan.class);
            if (numbersSpans != null && numbersSpans.length > 0) {
                margin = numbersSpans[0].getMarginLeft();
            }
        }
        AlimeiNumbersSpan span = new AlimeiNumbersSpan(1);
        span.setMarginLeft(margin);
        styledText.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        bodyText.setText(styledText, BufferType.SPANNABLE);
        bodyText.setSelection(end);
        normalizeNumbers();
    }

    /**
     * Mirror of removeBulletSpansAtCursor for number spans, with the same reliance on a freshly
     * refreshed styledText.
     */
    private void removeNumberSpansAtCursor() {
        int start = bodyText.getSelectionStart();
        int selectionStart = bodyText.getSelectionStart();
        AlimeiNumbersSpan[] spans = bodyText.getEditableText().getSpans(start, start, AlimeiNumbersSpan.class);
        if (spans != null) {
            for (AlimeiNumbersSpan span : spans) {
                styledText.removeSpan(span);
            }
        }
        bodyText.setText(styledText, BufferType.SPANNABLE);
        bodyText.setSelection(selectionStart);
    }


    /**
     * Normalizing first leaves one trimmed span per line, so only the spans at the cursor,
     * normally the current line's, gain margin. The margin is changed on the span objects in
     * place. The text is pushed again so the layout redraws with the new indent.
     */
    private void increaseIndent() {
        normalizeBullets();
        normalizeNumbers();
        int end = bodyText.getSelectionEnd();
        int cursorPosition = bodyText.getSelectionEnd();
        Editable editable = bodyText.getEditableText();

        AlimeiBulletSpan[] bulletSpans = editable.getSpans(cursorPosition, cursorPosition, AlimeiBulletSpan.class);
        if (bulletSpans != null) {
            for (AlimeiBulletSpan span : bulletSpans) {
                span.addMargin();
            }
        }

        AlimeiNumbersSpan[] numbersSpans = editable.getSpans(cursorPosition, cursorPosition, AlimeiNumbersSpan.class);
        if (numbersSpans != null) {
            for (AlimeiNumbersSpan span : numbersSpans) {
                span.addMargin();
            }
        }
        bodyText.setText(styledText, BufferType.SPANNABLE);
        try {
            // A failure to restore the cursor is ignored so the indent change still stands.
            bodyText.setSelection(end);
        } catch (Exception ex) {
        }
        printNumberSpans();
        // A margin change can split or join numbered runs, so orders are recomputed.
        renumberSpans();
    }

    /**
     * Mirror of increaseIndent: normalizes, reduces the margin of the list spans at the cursor,
     * redraws and renumbers.
     */
    private void decreaseIndent() {
        normalizeBullets();
        normalizeNumbers();
        int end = bodyText.getSelectionEnd();
        int cursorPosition = bodyText.getSelectionEnd();
        Editable editable = bodyText.getEditableText();
        AlimeiBulletSpan[] bulletSpans = editable.getSpans(cursorPosition, cursorPosition, AlimeiBulletSpan.class);
        if (bulletSpans != null) {
            for (AlimeiBulletSpan span : bulletSpans) {
                span.decreaseMargin();
            }
        }

        AlimeiNumbersSpan[] numbersSpans = editable.getSpans(cursorPosition, cursorPosition, AlimeiNumbersSpan.class);
        if (numbersSpans != null) {
            for (AlimeiNumbersSpan span : numbersSpans) {
                span.decreaseMargin();
            }
        }
        bodyText.setText(styledText, BufferType.SPANNABLE);
        try {
            bodyText.setSelection(end);
        } catch (Exception ex) {
        }
        printNumberSpans();
        renumberSpans();

    }

    /**
     * Debug dump of all number spans with positions read from styledText.
     */
    private void printNumberSpans() {
        Editable editable = bodyText.getEditableText();
        int cursorPosition = bodyText.length();
        AlimeiNumbersSpan[] spans = editable.getSpans(0, cursorPosition, AlimeiNumbersSpan.class);
        if (spans != null) {
            for (AlimeiNumbersSpan span : spans) {
                System.out.println(span + " start :" + styledText.getSpanStart(span) + " end : " + styledText.getSpanEnd(span));
            }
        }
    }

    /**
     * Computed once from the shorter screen side, so the value does not depend on orientation. It
     * then subtracts twice the pixel size of 26dp. Example: 1080x1920 with dpToPx(26) of 78 gives
     * 1080 - 156 = 924. A result of 0 would be recomputed on each call.
     */
    public int getMaximumThumbnailWidth() {
        if (cachedThumbnailWidth == 0) {
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getContext());
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            cachedThumbnailWidth = width > height ? height : width;
            int padding = ScreenUtils.dpToPx(getContext(), 13 * 2);
            cachedThumbnailWidth -= padding * 2;
        }

        return cachedThumbnailWidth;
    }
}
