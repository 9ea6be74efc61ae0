/*
 * A flow layout showing a mail's recipients as chips, with the same chip selection, removal and
 * notification logic as the compose panel, plus its own set-once spacing values. initSpacing runs
 * from both constructors and stores the two spacing dimensions through setHorizontalSpace and
 * setVerticalSpace, each of which keeps only the first positive value. Delete presses in onKeyDown
 * select, then remove, the chip just before the last child, which may be a RecipientsEditor.
 * chipClickListener selects an unpressed chip or removes a pressed one. Removal drops the chip's
 * tag from recipientList and notifies ChipsChangeListener.
 */
package com.alibaba.alimei.chips;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipients panel for reading mail; displays the recipients as chips.
 */
public class RecipientsReadMailPanel extends FlowLayout {

    /**
     * Zero means unset; setHorizontalSpace accepts only the first positive value.
     */
    private int horizontalSpace = 0;

    /**
     * Follows the same set-once rule as horizontalSpace, through setVerticalSpace.
     */
    private int verticalSpace = 0;

    /**
     * Entries are removed by chip tag in removeChip. getRecipientList recreates the list if it is
     * null.
     */
    private RecipientList recipientList = new RecipientList();

    private Recipient currentRecipient;

    /**
     * The chip selected by the last Delete press or click; cleared to null when a chip is removed.
     */
    private ChipItemView selectedChip;

    private View.OnClickListener recipientClickListener;
    private Handler handler;

    private ChipsChangeListener chipsChangeListener;

    public RecipientsReadMailPanel(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initSpacing();
    }

    public RecipientsReadMailPanel(Context context, AttributeSet paramAttributeSet, int defStyle) {
        super(context, paramAttributeSet, defStyle);
        initSpacing();
    }

    /**
     * Registers the listener on the view itself through the superclass. The setOnClickListener
     * override below only stores it in fields.
     */
    public void setRecipientsPanelClicklistener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
    }

    private void initSpacing() {
        Resources res = getResources();
        // The cast truncates the float dimension, so a value of 7.5 px becomes 7.
        int horizontalSpace = (int) res.getDimension(R.dimen.alm_recipient_horizontal_space);
        int verticalSpace = (int) res.getDimension(R.dimen.alm_recipient_vertical_space);
        setHorizontalSpace(horizontalSpace);
        setVerticalSpace(verticalSpace);
    }

    /**
     * Trace: once initSpacing stores a positive dimension, a later call with 20 only logs and
     * keeps the first value. A call with 0 or a negative value also only logs, so the field can
     * never become negative.
     */
    public void setHorizontalSpace(int hs) {
        if (hs <= 0) {
            logMessage("Horizontal space value to set should > 0 !");
        } else if (horizontalSpace != 0) {
            logMessage("Horizontal space has been set already !");
        } else {
            horizontalSpace = hs;
        }
    }

    public void setVerticalSpace(int vs) {
        if (vs <= 0) {
            logMessage("Vertical space value to set should > 0 !");
        } else if (verticalSpace != 0) {
            logMessage("Vertical space has been set already !");
        } else {
            verticalSpace = vs;
        }
    }

    /**
     * Logs at info level under the "FlowLayout" tag.
     */
    public static void logMessage(String msg) {
        Log.i("FlowLayout", msg);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnRecipientClickListener(View.OnClickListener listener) {
        this.recipientClickListener = listener;
    }

    /**
     * Counts only recipientList entries; currentRecipient is not included.
     */
    public int getRecipientCount() {
        int count = 0;

        if (recipientList != null) {
            count += recipientList.size();
        }
        return count;
    }

    public Recipient getCurrentRecipient() {
        return currentRecipient;
    }

    @Override
    public void setOnClickListener(View.OnClickListener paramOnClickListener) {
        // Replaces chipClickListener too, so the selection and removal logic in that field is
        // replaced by the given listener.
        recipientClickListener = paramOnClickListener;
        chipClickListener = paramOnClickListener;
    }

    private void removeChip(ChipItemView chipItemView) {
        if (chipItemView != null && chipItemView.getTag() != null && recipientList != null) {
            if (recipientList.size() > 0) {
                recipientList.remove(chipItemView.getTag());
            }
            removeView(chipItemView);
            selectedChip = null;
        }
        // Runs even when the guard fails, so listeners hear action 0 without any removal.
        clearEditorHint();
        if (chipsChangeListener != null) {
            chipsChangeListener.onChipItemChanged(this, 0);
        }
    }

    /**
     * Returns childCount - 1 when an editor is last, so inserted chips land before it; otherwise
     * it returns childCount. For example, 2 chips plus an editor gives 2.
     */
    public int getAddViewIndex() {
        int i = 0;
        if (getChildCount() == 0) {
            i = 0;
        } else if (super.getChildAt(super.getChildCount() - 1) instanceof RecipientsEditor) {
            i = getChildCount() - 1;
        } else {
            i = getChildCount();
        }

        return i;
    }

    /**
     * Returns null unless the last child is a RecipientsEditor.
     */
    private RecipientsEditor getRecipientsEditor() {
        RecipientsEditor recipientsEditor = null;
        View view = getChildAt(getChildCount() - 1);
        if (view instanceof RecipientsEditor) {
            recipientsEditor = (RecipientsEditor) view;
        }

        return recipientsEditor;
    }

    public void clearEditorHint() {
        View view = getChildAt(getChildCount() - 1);
        if (view instanceof RecipientsEditor) {
            RecipientsEditor editorView = (RecipientsEditor) view;
            editorView.setHint("");
        }
    }

    public RecipientList getRecipientList() {
        if (recipientList == null) {
            recipientList = new RecipientList();
        }

        return recipientList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Needs at least two children, so a chip precedes the last one. Trace with chips A, B and
        // the editor: the first Delete presses B, the second removes B, and the third presses A.
        // Fewer children consume the key.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            int count = getChildCount();
            if (count > 1) {
                // The chip right before the editor: first delete selects it, second removes it.
                ChipItemView preChipItemView = (ChipItemView) getChildAt(count - 2);
                if (selectedChip != null) {
                    if (preChipItemView.equals(selectedChip)) {
                        if (selectedChip.isChipPressed()) {
                            removeChip(preChipItemView);
                        } else {
                            selectedChip.setChipPressed(true);
                        }
                    } else if (selectedChip.isChipPressed()) {
                        removeChip(selectedChip);
                    }
                } else {
                    selectedChip = preChipItemView;
                    selectedChip.setChipPressed(true);
                }
            } else {
                return true;
            }
        }

        // Delete presses that reach this point are also passed to the superclass.
        return super.onKeyDown(keyCode, keyEvent);
    }

    private View.OnClickListener chipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final RecipientsReadMailPanel panel = RecipientsReadMailPanel.this;

            // Chip clicks are ignored in single-line layout mode.
            if (panel.isSingleLineLayoutMode()) {
                return;
            }

            int count = panel.getChildCount();
            View lastView = panel.getChildAt(count - 1);
            View nextFocus = lastView;

            int chipIndex = 0;
            // The last child is never matched. An unknown view leaves chipIndex at 0.
            for (int i = 0; i < count - 1; i++) {
                if (panel.getChildAt(i).equals(view)) {
                    chipIndex = i;
                    break;
                }
            }

            // Because chipIndex is at most count - 2, this branch runs whenever count is at least
            // 2. It picks the following child, such as index 3 after a click on index 2.
            if (chipIndex + 1 != count) {
                chipIndex += 1;
                nextFocus = panel.getChildAt(chipIndex);
            }

            if ((view instanceof ChipItemView)) {
                final ChipItemView chipItemView = (ChipItemView) view;
                if (chipItemView.isChipPressed()) {
                    // Focus goes to the next child before removal, and the panel itself takes
                    // focus when that child is the last one.
                    panel.requestChildFocus(nextFocus, nextFocus);
                    removeChip(chipItemView);
                    if (nextFocus.equals(lastView)) {
                        panel.requestFocus();
                    }
                } else {
                    // Releases the earlier selection so at most one chip shows as pressed.
                    if (selectedChip != null) {
                        selectedChip.setChipPressed(false);
                    }
                    selectedChip = chipItemView;
                    selectedChip.setChipPressed(true);
                    panel.requestChildFocus(chipItemView, chipItemView);
                    // Returns focus to the editor, when one is last, so later Delete presses reach
                    // this panel through it.
                    RecipientsEditor recipientsEditor = getRecipientsEditor();
                    if (recipientsEditor != null) {
                        recipientsEditor.requestFocus();
                    }
                    if (chipsChangeListener != null) {
                        chipsChangeListener.onChipItemChanged(RecipientsReadMailPanel.this, 2);
                    }
                }
            }
        }
    };

    public ChipsChangeListener getChipsChangedListener() {
        return chipsChangeListener;
    }

    public void setChipsChangedListener(ChipsChangeListener paramChipsListener) {
        chipsChangeListener = paramChipsListener;
    }

    /**
     * {@linkplain ChipsChangeListener} is a callback interface
     */
    public static abstract interface ChipsChangeListener {
        /**
         * Called when the chips change.
         *
         * @param recipientsReadMailPanel RecipientsReadMailPanel
         * @param action                  0 when a chip is removed, 2 when a chip is clicked
         */
        public abstract void onChipItemChanged(RecipientsReadMailPanel recipientsReadMailPanel, int action);
    }

    /**
     * Returns the email addresses of all recipients, including the current one.
     */
    public List<String> getEmails() {
        // Recipients come first in list order, with currentRecipient appended last when set.
        List<String> emails = new ArrayList<String>();
        if (recipientList != null) {
            for (Recipient recipient : recipientList) {
                emails.add(recipient.getEmail());
            }
        }

        if (currentRecipient != null) {
            emails.add(currentRecipient.getEmail());
        }

        return emails;
    }
}
