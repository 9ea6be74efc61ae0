/*
 * A wrapping layout of recipient chips, with a RecipientsEditor expected as its last child, that
 * tracks recipients in a RecipientList and one selected chip. Delete presses forwarded by the
 * editor reach onKeyDown, which first selects and then removes the chip just before the editor.
 * Clicks handled by chipClickListener either remove a pressed chip or select an unpressed one.
 * removeChip drops the chip's tag from the list and the view from the layout, clears the editor
 * hint and notifies ChipsChangeListener with action 0, while a click that selects reports action
 * 2. getAddViewIndex gives the slot before the editor, so new chips stay in front of it.
 */
package com.alibaba.alimei.chips;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.alimei.ui.library.R;

import java.util.ArrayList;
import java.util.List;

public class RecipientsPanel extends MultiLineRelativeLayout {
    /**
     * removeChip looks entries up by a chip's tag, so a chip's tag is the key for its entry here.
     */
    private RecipientList recipientList = new RecipientList();
    private Recipient currentRecipient;
    /**
     * Holds the chip chosen by the last Delete press or click; removeChip resets it to null.
     */
    private ChipItemView selectedChip;
    private View.OnClickListener recipientClickListener;

    private Handler handler;

    private ChipsChangeListener chipsChangeListener;

    public RecipientsPanel(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initSpacing();
    }

    public RecipientsPanel(Context context, AttributeSet paramAttributeSet, int defStyle) {
        super(context, paramAttributeSet, defStyle);
        initSpacing();
    }

    /**
     * Registers directly with the base view, bypassing the override below, which does not register
     * anything on the panel.
     */
    public void setRecipientsPanelClicklistener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
    }

    private void initSpacing() {
        Resources res = getResources();
        int horizontalSpace = (int) res.getDimension(R.dimen.alm_recipient_horizontal_space);
        int verticalSpace = (int) res.getDimension(R.dimen.alm_recipient_vertical_space);
        setHorizontalSpace(horizontalSpace);
        setVerticalSpace(verticalSpace);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnRecipientClickListener(View.OnClickListener listener) {
        this.recipientClickListener = listener;
    }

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

    /**
     * Stores the listener as recipientClickListener and replaces chipClickListener with it. The
     * panel's own view click listener is left unchanged.
     */
    @Override
    public void setOnClickListener(View.OnClickListener paramOnClickListener) {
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
        // The hint is cleared and listeners get action 0 even when the guard above fails and
        // nothing was removed.
        clearEditorHint();
        if (chipsChangeListener != null) {

            chipsChangeListener.onChipItemChanged(this, 0);

        }
    }

    /**
     * With three chips followed by the editor, childCount is 4 and this returns 3, which inserts
     * before the editor. If the last child is not an editor, it returns childCount, which appends.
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
     * Finds the editor only when it is the last child; otherwise this returns null.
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
        // A count above 1 means at least one chip sits before the last child. Trace with chips A,
        // B and the editor: the first Delete selects and presses B. The second Delete finds B
        // selected and pressed and removes it, resetting the selection. The third Delete selects
        // A. With one child or none, the key is consumed and nothing else happens.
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

        // Handled Delete presses still fall through to the superclass.
        return super.onKeyDown(keyCode, keyEvent);
    }

    private View.OnClickListener chipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final RecipientsPanel panel = RecipientsPanel.this;

            // Clicks do nothing while the layout is in single-line mode.
            if (panel.isSingleLineLayoutMode()) {
                return;
            }

            int count = panel.getChildCount();
            View lastView = panel.getChildAt(count - 1);
            View nextFocus = lastView;

            int chipIndex = 0;
            // Only children before the last are searched. If the view is not found, chipIndex
            // stays 0.
            for (int i = 0; i < count - 1; i++) {
                if (panel.getChildAt(i).equals(view)) {
                    chipIndex = i;
                    break;
                }
            }

            // chipIndex is at most count - 2, so this holds whenever count is at least 2.
            // nextFocus then becomes the child after the clicked one, which is the editor for the
            // final chip. For example, clicking index 1 of 4 children gives index 2.
            if (chipIndex + 1 != count) {
                chipIndex += 1;
                nextFocus = panel.getChildAt(chipIndex);
            }

            if ((view instanceof ChipItemView)) {
                final ChipItemView chipItemView = (ChipItemView) view;
                if (chipItemView.isChipPressed()) {
                    // Focus moves to the following child before the clicked chip is detached. When
                    // that follower is the last child, the panel also requests focus.
                    panel.requestChildFocus(nextFocus, nextFocus);
                    removeChip(chipItemView);
                    if (nextFocus.equals(lastView)) {
                        panel.requestFocus();
                    }
                } else {
                    // Only one chip stays pressed: the previous selection is released first.
                    if (selectedChip != null) {
                        selectedChip.setChipPressed(false);
                    }
                    selectedChip = chipItemView;
                    selectedChip.setChipPressed(true);
                    panel.requestChildFocus(chipItemView, chipItemView);
                    // Focusing the editor routes further Delete presses through it, and it
                    // forwards them here when its text is empty.
                    RecipientsEditor recipientsEditor = getRecipientsEditor();
                    if (recipientsEditor != null) {
                        recipientsEditor.requestFocus();
                    }
                    if (chipsChangeListener != null) {
                        chipsChangeListener.onChipItemChanged(RecipientsPanel.this, 2);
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

    public static abstract interface ChipsChangeListener {
        public abstract void onChipItemChanged(RecipientsPanel recipientsPanel, int action);
    }

    /**
     * The list holds every recipient in list order, then currentRecipient if it is set. It is
     * empty when neither holds anything.
     */
    public List<String> getEmails() {
        List<String> emails = new ArrayList<>();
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
