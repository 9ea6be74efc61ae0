/*
 * Displays a list of mail recipients as SingleAddressBar chips in a FlowLayout, followed by an
 * autocomplete input as the last child while the panel is editable. The addresses list keeps chip
 * order, and addressMap, keyed by the address string, rejects duplicates; each chip is tagged with
 * its address so it can be found again with findViewWithTag. Text typed into the input becomes a
 * chip when focus leaves it or on an editor action. Suggestion picks, pasted addresses and the
 * Enter key only go to EditorFocusListener.onAddressCommitted, so the receiver decides whether to
 * add them. setEditable(true) must run before the input exists, and the suggestion adapter is
 * released when the view leaves its window.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.mail.base.component.CaptureEventAutoCompleteView;

import app.util2.KeyboardUtils;
import app.util4.EmailValidator;
import app.log4.Logger2;
import app.resource.NoOpAutoCompleteListener;
import app.webview.ColorIds;
import app.webview.DimenRes;
import app.webview.FlowStyleable;
import app.webview.LayoutIds;
import app.contact.search.ContactSearchAdapter;
import mail.recipient.ContactEntry2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Child order matters: the chips come first in list order, and the input, when present, is added
 * last; getLastCountIndex and the index passed to addView both rely on that layout.
 */
@SuppressLint("InflateParams")
public class RecipientsAddressPanel extends FlowLayout {
    /**
     * Null whenever the panel is not editable, so every use checks for null first.
     */
    @Nullable
    private CaptureEventAutoCompleteView inputView;
    /**
     * Follows the input's focus and keeps chips activated while it is true; setActive and new
     * chips both read it.
     */
    private boolean focused;

    private AddressAddListener addListener;
    private EditorFocusListener editorFocusListener;
    private RecipientChangedListener recipientChangedListener;
    /**
     * Holds the same order as the chips on screen, so a list index is also the chip's child index.
     */
    private ArrayList<AddressModel> addresses;
    /**
     * Its keys decide what counts as a duplicate in insertAddress and whether removeAddress does
     * anything.
     */
    private HashMap<String, AddressModel> addressMap = new HashMap<>();
    private AddressSelectListener addressSelectListener;

    /**
     * Read once, when the input is created, so it must be set before setEditable(true).
     */
    private int dropDownWidth;
    /**
     * editable starts false, so no input view exists until setEditable(true); deletable is passed
     * to each bar when it is bound.
     */
    private boolean editable = false, deletable = true;
    private String label, hint;
    private int hintColor;

    /**
     * Each chip and the input get half of each space as a margin on every side, so two neighbours
     * end up one full space apart.
     */
    private int horizontalSpace, verticalSpace;
    private float textSize;
    private int accountSizeLimit = 150;
    private View.OnLongClickListener addressLongClickListener;
    /**
     * Counts bars that report isExternalArea; createAddressBar raises it and the removal paths
     * lower it.
     */
    private int contactCount = 0;
    private long accountId;
    private BeforeTextChangeListener beforeTextChangeListener;

    /**
     * Installed through super in initView, because this class's own setOnClickListener ignores
     * callers.
     */
    private OnClickListener innerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showInput();
        }
    };

    private OnFocusChangeListener externalFocusListener = null;
    /**
     * Watches both the input and the panel itself, since initView installs it on the panel through
     * super.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            new StringBuilder().append("hasFocus = ").append(hasFocus);
            // When the input loses focus, its pending text becomes a chip and any chip selection
            // is cleared; when it gains focus, the keyboard is shown after 300 ms.
            if (v == inputView) {
                if (!hasFocus) {
                    commitPendingInput(true);
                    setSelectedIndex(-1);
                } else {
                    KeyboardUtils.showKeyboardDelayed(v, 300L);
                }
                setIsEditMode(hasFocus);
                focused = hasFocus;
                setActive(hasFocus);
                if (!hasFocus) {
                    setSelectedIndex(-1);
                }
                if (null != editorFocusListener) {
                    editorFocusListener.onEditorFocusChanged(RecipientsAddressPanel.this, hasFocus);
                }
            } else if (null != externalFocusListener && externalFocusListener != this) {
                externalFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    /**
     * Installed on the panel in createInputView, so it only runs once the panel has been made
     * editable.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof SingleAddressBar) {
                if (editable) {
                    SingleAddressBar addressBar = (SingleAddressBar) v;
                    AddressModel addressModel = addressBar.getAddressModel();
                    // The first tap on a chip selects it, and a tap on a chip that is already
                    // selected is reported as a click with its list position.
                    if (addressBar.isSelected()) {
                        int position = indexOfAddress(addressModel);
                        if (addressSelectListener != null) {
                            addressSelectListener.onAddressClicked(RecipientsAddressPanel.this, position, addressModel);
                        }
                    } else {
                        int position = indexOfAddress(addressModel);
                        if (position >= 0) {
                            setSelectedIndex(position);
                        }
                    }
                }
            } else if (v == RecipientsAddressPanel.this && editable && null != inputView) {
                KeyboardUtils.showKeyboardDelayed(inputView, 300L);
            }
            // Returning false leaves the event to the normal click handling.
            return false;
        }
    };

    /**
     * Called from onEditorAction2 and from the newline check in the text watcher, since the
     * input's own editor action listener is replaced later in createInputView.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The listener returns true, so every action is consumed here.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || EditorInfo.IME_ACTION_NONE == actionId || EditorInfo.IME_ACTION_NEXT == actionId) {
                // Passing true clears the input after reading it, so the same text cannot be
                // committed twice.
                commitPendingInput(true);
                // Focus is requested again so the input stays ready for the next address.
                v.requestFocus();
                if (null != editorFocusListener) {
                    editorFocusListener.onEditorFocusChanged(RecipientsAddressPanel.this, false);
                }
            }
            return true;
        }
    };
    /**
     * Also read by setDragMode, which keeps the panel expanded while either mode is on.
     */
    private boolean editMode;
    /**
     * -1 means no chip is selected; any other value is an index into addresses.
     */
    private int selectedIndex = -1;
    /**
     * Created lazily in createInputView and set to null on detach, so every use checks for null.
     */
    private ContactSearchAdapter suggestionAdapter;
    private boolean dropDownEnabled = true;

    public interface BeforeTextChangeListener {
        void onBeforeTextChange(int count, RecipientsAddressPanel addressPanel);
    }

    public interface AddressAddListener {
        void onAddressAdded(AddressModel addressModel);
    }

    public interface RecipientChangedListener {
        void onRecipientsChanged(RecipientsAddressPanel editText);
    }

    public interface EditorFocusListener {
        void onAddressCommitted(RecipientsAddressPanel editText, AddressModel commitAddressModel);

        void onEditorTextChanged(RecipientsAddressPanel editText, Editable editable);

        void onEditorFocusChanged(RecipientsAddressPanel editText, boolean hasFocus);
    }

    public interface AddressSelectListener {
        void onSelectionChanged(RecipientsAddressPanel editText, int selectPosition);

        void onAddressClicked(RecipientsAddressPanel editText, int addressPosition, AddressModel addressModel);
    }

    /**
     * readAttributes has to run before initView because the input built later reads hint,
     * hintColor and textSize.
     */
    public RecipientsAddressPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, -1);
        initView();
    }

    public RecipientsAddressPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
        initView();
    }

    /**
     * Throws for an index equal to or past the end of addresses; negative values pass.
     */
    private void checkIndex(int index) {
        if (index >= addresses.size()) {
            throw new IllegalStateException("index can not be greater than addresses size, index = " + index + ", address size = " + addresses.size());
        }
    }

    private void removeBarsFor(AddressModel addressModel) {
        int childCount = getChildCount();
        for (int i = childCount; i > 0; i--) {
            View view = getChildAt(i);
            if (view instanceof SingleAddressBar) {
                SingleAddressBar addressBar = (SingleAddressBar) view;
                // Compares references, so it only matches bars bound to this exact model instance.
                if (addressBar.getAddressModel() == addressModel) {
                    removeView(addressBar);
                }
            }
        }
    }

    /**
     * Once inputView is null, the input-related methods return early and do nothing.
     */
    private synchronized void removeInputView() {
        if (inputView != null) {
            removeView(inputView);
            inputView = null;
        }
    }

    /**
     * Only IME_ACTION_NEXT is consumed, and it commits the top suggestion; with no suggestion
     * it commits the typed text (editorActionListener). Any other action falls through to the
     * default handling.
     */
    private boolean onEditorAction2(TextView textView, int actionId, KeyEvent keyEvent) {
        // An empty or absent suggestion list lets NEXT commit the typed text instead of a
        // suggestion.
        if (EditorInfo.IME_ACTION_NEXT == actionId && (suggestionAdapter == null || suggestionAdapter.getCount() == 0)) {
            return editorActionListener.onEditorAction(textView, actionId, keyEvent);
        }
        if (EditorInfo.IME_ACTION_NEXT == actionId) {
            commitFirstSuggestion();
        }
        // Returning true for NEXT consumes it, so the keyboard does not move focus away from the
        // input.
        return EditorInfo.IME_ACTION_NEXT == actionId;
    }

    /**
     * Runs only when the input is empty; the first backspace selects the last chip and the second
     * removes it. Example: with chips a and b, the first press selects b (index 1) and the second
     * press removes b.
     */
    private void onBackspace(int i, KeyEvent keyEvent) {
        if (editable) {
            if (addresses.size() == 0)
                return;
            if (-1 == selectedIndex) {
                selectLast();
            } else {
                removeSelected();
            }
        }
    }

    /**
     * Only a valid mail address is reported, with a null alias, and no chip is added here.
     */
    private void commitText(String s) {
        if (EmailValidator.isValidEmail(s)) {
            if (null != editorFocusListener) {
                editorFocusListener.onAddressCommitted(this, new AddressModel(s, null));
            }
        }
    }

    /**
     * Reads hint text, hint colour and text size, falling back to the default colour and dimension
     * resources when the XML does not set them.
     */
    private void readAttributes(Context context, AttributeSet attributeSet, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, FlowStyleable.FLOW_ATTRS, defStyle, 0);
        try {
            String hintString = a.getString(FlowStyleable.HINT);
            int hintTextColor = a.getColor(FlowStyleable.HINT_COLOR, getResources().getColor(ColorIds.HINT_COLOR_DEFAULT));
            float textSize = a.getDimension(FlowStyleable.TEXT_SIZE, getResources().getDimension(DimenRes.TEXT_SIZE_DEFAULT));
            this.hint = hintString;
            this.hintColor = hintTextColor;
            this.textSize = textSize;
        } finally {
            // The TypedArray is recycled in finally so it is returned even if a lookup throws.
            a.recycle();
        }
    }

    /**
     * Does nothing if the input already exists, so repeated setEditable(true) calls do not add a
     * second input.
     */
    private synchronized void createInputView() {
        if (inputView != null) {
            return;
        }
        inputView = (CaptureEventAutoCompleteView) LayoutInflater.from(getContext()).inflate(LayoutIds.LAYOUT_INPUT, null);
        // With a threshold of 1, suggestions are queried from the first typed character.
        inputView.setThreshold(1);
        inputView.setDropDownWidth(dropDownWidth);
        inputView.setDropDownVerticalOffset(0);
        inputView.setOnEditorActionListener(editorActionListener);
        // The drop-down is anchored to the panel's id, so it opens under the whole panel and not
        // just under the input.
        inputView.setDropDownAnchor(getId());
        LayoutParams layoutParams2 = new LayoutParams(-2, -2);
        layoutParams2.setMargins(horizontalSpace / 2, verticalSpace / 2, horizontalSpace / 2, verticalSpace / 2);
        layoutParams2.setShowTips(true);
        inputView.setLayoutParams(layoutParams2);
        inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped suggestion is only reported to the listener; no chip is added here.
                if (suggestionAdapter != null) {
                    ContactEntry2 entry = suggestionAdapter.getItem(position);
                    if (editorFocusListener != null) {
                        editorFocusListener.onAddressCommitted(RecipientsAddressPanel.this, new AddressModel(entry.getEmail(), entry.getDisplayName()));
                    }
                }
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Delete acts on chips only when the input is already empty; otherwise it edits
                // text as usual.
                if (KeyEvent.KEYCODE_DEL == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(inputView.getText().toString())) {
                        onBackspace(keyCode, keyEvent);
                    }
                } else if (KeyEvent.KEYCODE_ENTER == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter reports the top suggestion, if there is one.
                    commitFirstSuggestion();
                }
                // Returning false lets the input still handle the key normally.
                return false;
            }
        });
        inputView.setOnMenuCallback(new NoOpAutoCompleteListener() {
            @Override
            public void onPaste() {
                // The whole input text is read after the paste and reported only if it is a valid
                // address.
                String text = inputView.getEditableText().toString();
                commitText(text);
            }
        });
        // A TextView keeps a single editor action listener, so this one replaces
        // editorActionListener set above.
        inputView.setOnEditorActionListener((TextView v, int actionId, KeyEvent keyEvent)
                -> onEditorAction2(v, actionId, keyEvent));
        inputView.setOnFocusChangeListener(focusListener);
        TextWatcher inputViewTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single inserted newline is handled as NEXT; commitPendingInput trims the
                // newline away before it builds the chip.
                if (count == 1 && editorActionListener != null) {
                    if (s.charAt(s.length() - 1) == '\n') {
                        editorActionListener.onEditorAction(inputView, EditorInfo.IME_ACTION_NEXT, null);
                    }
                }
                // Reports a count of 0 whenever the input becomes empty, matching the result
                // counts sent by the adapter.
                if (beforeTextChangeListener != null) {
                    if (s == null || s.length() == 0) {
                        beforeTextChangeListener.onBeforeTextChange(0, RecipientsAddressPanel.this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Called after every edit, with the input's live Editable.
                if (editorFocusListener != null) {
                    editorFocusListener.onEditorTextChanged(RecipientsAddressPanel.this, editable);
                }
            }
        };
        inputView.addTextChangedListener(inputViewTextWatcher);
        // A new adapter starts by ignoring every address already shown, so existing recipients are
        // not suggested; insertAddress and removeAddress keep that ignore list in step afterwards.
        if (suggestionAdapter == null) {
            suggestionAdapter = new ContactSearchAdapter(getContext());
            for (String address : addressMap.keySet()) {
                suggestionAdapter.addIgnoredEmail(address);
            }
        }
        // Forwards the number of suggestions found to beforeTextChangeListener.
        suggestionAdapter.setResultCountListener(new ContactSearchAdapter.ResultCountListener() {
            @Override
            public void onResultCount(int count) {
                if (beforeTextChangeListener != null) {
                    beforeTextChangeListener.onBeforeTextChange(count, RecipientsAddressPanel.this);
                }
            }
        });
        // With the drop-down disabled the input has no adapter, so typing shows no suggestions.
        inputView.setAdapter(dropDownEnabled ? suggestionAdapter : null);
        setOnTouchListener(touchListener);
        // textSize came from getDimension, which returns pixels, so the unit here is pixels.
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
            inputView.setDisplayHint(hint);
            inputView.setHintTextColor(hintColor);
        }
        // Added at the end, after every chip.
        addView(inputView, getChildCount());
    }

    /**
     * The list is created here, before any add or remove call can use it.
     */
    private void initView() {
        addresses = new ArrayList<>();
        // super is used because the overridden setOnFocusChangeListener only stores an external
        // listener.
        super.setOnFocusChangeListener(focusListener);
        setClickable(true);
        setFocusable(true);
        super.setOnClickListener(innerClickListener);
        applySpacing();
    }

    private void notifyChanged() {
        if (recipientChangedListener != null) {
            recipientChangedListener.onRecipientsChanged(this);
        }
    }

    /**
     * Does nothing when there are no chips.
     */
    private void selectLast() {
        int size = addresses.size();
        if (size > 0) {
            setSelectedIndex(size - 1);
        }
    }

    /**
     * Both spaces come from the same dimension; because the setters keep only the first positive
     * value, later calls change nothing if that dimension is at least one pixel.
     */
    private void applySpacing() {
        int hSpacing = (int) getResources().getDimension(DimenRes.SPACING);
        int vSpacing = (int) getResources().getDimension(DimenRes.SPACING);
        setHorizontalSpace(hSpacing);
        setVerticalSpace(vSpacing);
    }

    /**
     * The text is read before it is cleared. Blank text only clears the input, and every space
     * inside the text is removed before it becomes a chip.
     */
    private void commitPendingInput(boolean clear) {
        EditText autoCompleteTextView = inputView;
        if (autoCompleteTextView == null) {
            return;
        }
        String text = autoCompleteTextView.getText().toString();
        if (clear) {
            try {
                inputView.setText("");
            } catch (Exception e2) {
                Logger2.errorWithThrowable("RecipientsAddressPanel", e2);
            }
        }
        if (text == null || text.trim().length() == 0) {
            return;
        }
        String trim = text.trim().replaceAll(" ", "");
        if (trim.trim().length() != 0) {
            AddressModel addressModel = new AddressModel();
            addressModel.address = trim;
            int pos = trim.indexOf('@');
            if (pos > 0) {
                addressModel.alias = trim.substring(0, pos);
            }
            addAddressModel(addressModel, true);
        }
    }

    /**
     * Adds a chip for a model whose address is not yet in addressMap, at the given list index; -1
     * or an index past the end appends it.
     */
    private SingleAddressBar insertAddress(final AddressModel addressModel, int index, final boolean notify) {
        if (addressModel == null || TextUtils.isEmpty(addressModel.address) || addressMap.containsKey(addressModel.address)) {
            // For a null-address or duplicate model, a bar is still built but never added to the
            // layout; the decrement undoes the contactCount increment that createAddressBar made
            // for it.
            SingleAddressBar unusedBar = createAddressBar(addressModel);
            if (unusedBar.isExternalArea()) {
                contactCount--;
            }
            return unusedBar;
        }
        // The map and the ignore list are updated first, so the address stops appearing among the
        // suggestions.
        addressMap.put(addressModel.address, addressModel);
        if (suggestionAdapter != null) {
            suggestionAdapter.addIgnoredEmail(addressModel.address);
        }
        // An equal model already in the list is moved: the old entry and its bar are dropped and
        // the index shifts down by one.
        if (addresses.contains(addressModel)) {
            addresses.remove(addressModel);
            removeBarsFor(addressModel);
            index--;
        }
        // Example: with 3 addresses, index -1 or 7 becomes 3, so the new chip goes after the
        // others and before the input.
        if (index < 0 || index > addresses.size()) {
            index = addresses.size();
        }
        addresses.add(index, addressModel);
        SingleAddressBar addressBar = createAddressBar(addressModel);
        // A new chip follows the panel's current editable and focus state.
        addressBar.setEnabled(editable);
        addressBar.setActivated(focused);
        addressBar.setOnLongClickListener(addressLongClickListener);
        addressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    // The cast expects the clicked view to sit directly inside a SingleAddressBar.
                    SingleAddressBar addressBar = (SingleAddressBar) view.getParent();
                    AddressModel addressModel = addressBar.getAddressModel();
                    if (addressBar.isSelected()) {
                        int position = indexOfAddress(addressModel);
                        if (addressSelectListener != null) {
                            addressSelectListener.onAddressClicked(RecipientsAddressPanel.this, position, addressModel);
                        }
                    } else {
                        int position = indexOfAddress(addressModel);
                        if (position >= 0) {
                            setSelectedIndex(position);
                        }
                    }
                }
            }
        });
        // The same index is used for the list and the child views, which keeps the chips in list
        // order ahead of the input.
        addView(addressBar, index);
        if (notify) {
            notifyChanged();
        }
        return addressBar;
    }

    /**
     * Builds a bar that is not attached to the layout; each call raises contactCount for an
     * external bar, so callers must lower it again if the bar is thrown away.
     */
    public SingleAddressBar createAddressBar(AddressModel addressModel) {
        SingleAddressBar addressBar = new SingleAddressBar(getContext());
        addressBar.setId((int) System.currentTimeMillis());
        addressBar.setAccountId(accountId);
        addressBar.bindAddress(addressModel, deletable);
        // The tag is the address string; removeAddress and setSelectedIndex use it to find this
        // bar again.
        addressBar.setTag(addressModel.address);
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.setMargins(horizontalSpace / 2, verticalSpace / 2, horizontalSpace / 2, verticalSpace / 2);
        addressBar.setLayoutParams(layoutParams);
        if (addressBar.isExternalArea()) {
            contactCount++;
        }
        return addressBar;
    }

    /**
     * Removes every chip and sends at most one change notice, and only if there was something to
     * remove.
     */
    public void clearAll() {
        if (addresses == null) {
            return;
        }
        int size;
        boolean contentChanged = (size = addresses.size()) > 0;
        // Walks backwards because removeAddress shrinks the list while it runs.
        for (int i = size - 1; i >= 0; i--) {
            removeAddress(addresses.get(i), false);
        }
        if (contentChanged) {
            notifyChanged();
        }
    }

    /**
     * Removes the selected chip only when selectedIndex is inside the list; otherwise nothing
     * changes and no notice is sent.
     */
    public void removeSelected() {
        boolean contentChanged = false;
        int size = addresses.size();
        if (size > 0 && selectedIndex >= 0 && selectedIndex < size) {
            AddressModel addressModel = addresses.get(selectedIndex);
            // The selection is cleared before the removal so the old chip can still be found by
            // its index and unhighlighted.
            setSelectedIndex(-1);
            removeAddress(addressModel, false);
            relayout();
            contentChanged = true;
        }
        if (contentChanged) {
            notifyChanged();
        }
    }

    /**
     * Empties the input and puts focus on it; the focus listener then sees hasFocus true.
     */
    public void clearInput() {
        if (inputView != null) {
            inputView.setText("");
            inputView.requestFocus();
        }
    }

    /**
     * Whether typing shows the contact suggestion drop-down (shown by default).
     */
    public void setDropDownEnabled(boolean enabled) {
        // Applies at once if the input exists; otherwise createInputView reads the flag later.
        dropDownEnabled = enabled;
        if (inputView != null) {
            inputView.setAdapter(enabled ? suggestionAdapter : null);
        }
    }

    /**
     * true builds the input if it is missing, and false removes it along with any text typed into
     * it.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editable) {
            createInputView();
        } else {
            removeInputView();
        }
    }

    /**
     * Reports the top suggestion to the listener without adding a chip; it does nothing when there
     * are no results or the first item is null.
     */
    protected void commitFirstSuggestion() {
        if (suggestionAdapter != null && suggestionAdapter.getCount() > 0) {
            ContactEntry2 contactEntry = suggestionAdapter.getItem(0);
            if (contactEntry == null) {
                return;
            }
            if (editorFocusListener != null) {
                editorFocusListener.onAddressCommitted(this, new AddressModel(contactEntry.getEmail(), contactEntry.getDisplayName()));
            }
        }
    }

    /**
     * True when there is at least one chip or the input holds any text other than whitespace.
     */
    public boolean hasContent() {
        boolean hasContent = false;
        if (addresses.size() > 0) {
            hasContent = true;
        }

        EditText autoCompleteTextView = inputView;
        String inputStr = autoCompleteTextView == null ? null : autoCompleteTextView.getText().toString().trim();
        if (!hasContent) {
            hasContent = !TextUtils.isEmpty(inputStr);
        }
        return hasContent;
    }

    /**
     * The returned bar may be one that was never added, when the address was a duplicate.
     */
    public SingleAddressBar addAddress(AddressModel addressModel, int i, boolean notify) {
        SingleAddressBar addressBar = insertAddress(addressModel, i, notify);
        if (addressBar != null) {
            relayout();
        }
        return addressBar;
    }

    /**
     * Does nothing unless the address is a key in addressMap; otherwise the list, the map, the
     * ignore list, the chip and contactCount are all updated.
     */
    public void removeAddress(AddressModel addressModel, boolean notify) {
        if (addressModel == null || TextUtils.isEmpty(addressModel.address) || !addressMap.containsKey(addressModel.address)) {
            return;
        }
        addresses.remove(addressModel);
        addressMap.remove(addressModel.address);
        if (suggestionAdapter != null) {
            suggestionAdapter.removeIgnoredEmail(addressModel.address);
        }
        // The same lookup is done twice, once as a View and once cast to SingleAddressBar for the
        // isExternalArea check.
        View singleAddressBar = findViewWithTag(addressModel.address);
        SingleAddressBar addressBar = (SingleAddressBar) findViewWithTag(addressModel.address);
        if (singleAddressBar != null) {
            removeView(singleAddressBar);
            if (addressBar.isExternalArea()) {
                contactCount--;
            }
        }
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Puts the cursor after any existing text and expands the panel.
     */
    public void showInput() {
        if (inputView != null) {
            inputView.setVisibility(VISIBLE);
            inputView.requestFocus();
            inputView.setSelection(inputView.getText() != null ? inputView.getText().length() : 0);
            setIsExpend(true);
            requestLayout();
        }
    }

    /**
     * Hides the hint while there is any chip or typed text, and restores it once both are gone.
     */
    public void updateHint() {
        if (inputView == null) {
            return;
        }
        if (hasContent()) {
            inputView.setHint("");
            inputView.setDisplayHint("");
        } else if (!TextUtils.isEmpty(hint)){
            inputView.setHint(hint);
            inputView.setDisplayHint(hint);
        }
    }

    /**
     * Includes text typed but not yet committed as a chip.
     */
    public List<AddressModel> getAllRecipient() {
        if (inputView == null) {
            // With no pending text, the panel's own list comes back, not a copy.
            return addresses;
        }
        String content = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return addresses;
        }
        // Example: chips [a@x], input " b@y " gives [a@x, b@y]; input "a@x" gives a copy of [a@x]
        // without a second entry.
        ArrayList<AddressModel> list = new ArrayList<AddressModel>();
        if (addresses != null && addresses.size() != 0) {
            list.addAll(addresses);
            Iterator<AddressModel> it2 = addresses.iterator();
            while (it2.hasNext()) {
                AddressModel addressModel = it2.next();
                if (addressModel != null && TextUtils.equals(addressModel.address, content)) {
                    return list;
                }
            }
        }
        list.add(new AddressModel(content));
        return list;
    }

    /**
     * Gives the child index just before the input. Example: 3 chips plus the input make 4
     * children, so the result is 3; without an input it is the child count.
     */
    public int getLastCountIndex() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        } else if (editable) {
            if (getChildAt(childCount - 1) instanceof AutoCompleteTextView) {
                return childCount - 1;
            } else {
                return childCount;
            }
        } else {
            return childCount;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ContactSearchAdapter autoCompleteAdapter = suggestionAdapter;
        // The field is set to null before release, so later code sees no adapter and skips its
        // ignore-list updates.
        suggestionAdapter = null;
        if (autoCompleteAdapter != null) {
            autoCompleteAdapter.release();
        }
    }

    /**
     * A false argument is overridden while the input has focus, so chips stay activated during
     * editing.
     */
    public void setActive(boolean active) {
        if (active || focused) {
            active = true;
        } else {
            active = false;
        }
        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).setActivated(active);
        }
    }

    public void setCursorVisible(boolean visible) {
        if (inputView == null) {
            return;
        }
        inputView.setCursorVisible(visible);
    }

    /**
     * Has no effect until the input exists; in that case the new hint is not stored either.
     */
    public void setHint(String str) {
        if (str != null && null != inputView && !TextUtils.equals(inputView.getHint(), str)) {
            hint = str;
            inputView.setHint(str);
            inputView.setDisplayHint(str);
        }
    }

    /**
     * Only the first positive value is kept; zero, negative values and later calls are ignored.
     */
    public void setHorizontalSpace(int i) {
        if (i <= 0) {
            return;
        }
        if (horizontalSpace != 0) {
            return;
        }
        horizontalSpace = i;
    }

    public void setIsEditMode(boolean z) {
        editMode = z;
        setIsExpend(z);
    }

    /**
     * An index past the end clears the selection instead; otherwise the previous chip is
     * unhighlighted before the new one is highlighted.
     */
    public void setSelectedIndex(int index) {
        if (index >= addresses.size()) {
            setSelectedIndex(-1);
            return;
        }
        checkIndex(index);
        int preIndex = selectedIndex;
        // A stored index left beyond the list after removals is reset to -1.
        if (preIndex >= addresses.size()) {
            selectedIndex = -1;
        }
        if (preIndex >= 0 && preIndex < addresses.size()) {
            AddressModel addressModel = addresses.get(preIndex);
            if (addressModel != null) {
                SingleAddressBar addressBar = (SingleAddressBar) findViewWithTag(addressModel.address);
                if (addressBar != null) {
                    addressBar.setAddressBarSelected(false);
                }
            }
        }
        if (index >= 0) {
            AddressModel addressModel = addresses.get(index);
            if (addressModel != null) {
                SingleAddressBar addressBar = (SingleAddressBar) findViewWithTag(addressModel.address);
                if (addressBar != null) {
                    // The listener hears about a new selection only when its chip is found by tag.
                    if (addressSelectListener != null) {
                        addressSelectListener.onSelectionChanged(this, index);
                    }
                    addressBar.setAddressBarSelected(true);
                }
            }
        }
        selectedIndex = index;
    }

    public void setVerticalSpace(int i) {
        if (i <= 0) {
            return;
        }
        if (verticalSpace != 0) {
            return;
        }
        verticalSpace = i;
    }

    /**
     * Unlike addAddressFromText, the alias is taken as given and not derived from the address.
     */
    public void addAddressWithAlias(String str, String alias, boolean z) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        AddressModel addressModel = new AddressModel();
        addressModel.address = str;
        addressModel.alias = alias;
        addAddressModel(addressModel, z);
    }

    public void addAddressFromText(String str, boolean z) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        AddressModel addressModel = new AddressModel();
        addressModel.address = str;
        int pos = str.indexOf('@');
        if (pos > 0) {
            addressModel.alias = str.substring(0, pos);
        }
        addAddressModel(addressModel, z);
    }

    /**
     * addListener hears about every non-empty model passed in, whether insertAddress took it as
     * new or not.
     */
    public void addAddressModel(AddressModel addressModel, boolean z) {
        if (addressModel == null) {
            return;
        }
        if (TextUtils.isEmpty(addressModel.address)) {
            return;
        }
        SingleAddressBar addressBar = insertAddressDefault(addressModel, z);
        if (addListener != null) {
            addListener.onAddressAdded(addressModel);
        }
        if (addressBar != null) {
            relayout();
        }
    }

    // Hook called after the address bars change; does nothing.
    private void relayout() {
    }

    /**
     * Inserts each model without a notice, then sends a single change notice for the whole batch
     * when z is true.
     */
    public void addAddresses(List<AddressModel> addressModels, boolean z) {
        boolean addedAny = false;
        if (addressModels != null && addressModels.size() > 0) {
            for (AddressModel addressModel : addressModels) {
                if (addressModel == null) {
                    continue;
                } else if (TextUtils.isEmpty(addressModel.address)) {
                    continue;
                } else {
                    SingleAddressBar addressBar = insertAddressDefault(addressModel, false);
                    if (addressBar != null) {
                        addedAny = true;
                    }
                }
            }
            if (addedAny) {
                if (z) {
                    notifyChanged();
                }
                relayout();
            }
        }
    }

    /**
     * -1 makes insertAddress append to the end.
     */
    private SingleAddressBar insertAddressDefault(AddressModel addressModel, boolean z) {
        return insertAddress(addressModel, -1, z);
    }

    public void clearSelection() {
        setSelectedIndex(-1);
    }

    /**
     * Uses the list's equality lookup and returns -1 for null or a missing model.
     */
    public int indexOfAddress(AddressModel addressModel) {
        if (addressModel == null) {
            return -1;
        }
        return addresses.indexOf(addressModel);
    }

    /**
     * True when at least one shown chip reports isExternalArea.
     */
    public boolean hasContacts() {
        return contactCount > 0;
    }

    public void removeAddressAndNotify(AddressModel addressModelArr) {
        removeAddress(addressModelArr, true);
    }

    /**
     * True when a recipient of this panel has an address that is not a valid mail address.
     */
    public boolean hasInvalidAddress() {
        // Pending input counts as a recipient here, and a null model counts as invalid.
        List<AddressModel> recipients = getAllRecipient();
        if (recipients == null) {
            return false;
        }
        for (AddressModel model : recipients) {
            if (model == null || !EmailValidator.isValidEmail(model.address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts chips only, not text still in the input.
     */
    public int getRecipientCount() {
        return addresses != null ? addresses.size() : 0;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Values of 4 or less are ignored, so the limit stays at its previous value, 150 by default.
     */
    public void setAccountSizeLimit(int accountSizeLimit) {
        if (accountSizeLimit > 4) {
            this.accountSizeLimit = accountSizeLimit;
        }
    }

    /**
     * The panel stays expanded while dragging or while in edit mode.
     */
    public void setDragMode(boolean dragMode) {
        if (dragMode || editMode) {
            dragMode = true;
        } else {
            dragMode = false;
        }
        setIsExpend(dragMode);
    }

    public void setDropDownWidth(int dropDownMeasuredWidth) {
        dropDownWidth = dropDownMeasuredWidth;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnAddressLongClickListener(View.OnLongClickListener longClickListener) {
        addressLongClickListener = longClickListener;
    }

    public void setOnBeforeTextChangeListener(BeforeTextChangeListener beforeTextChangeListener) {
        this.beforeTextChangeListener = beforeTextChangeListener;
    }

    // Clicks are handled internally; external click listeners are ignored.
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
    }

    /**
     * Only stored; focusListener, already on the panel, forwards the panel's focus changes to it.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        externalFocusListener = onFocusChangeListener;
    }

    public void setOnReciepientAddListener(AddressAddListener addressAddListener) {
        addListener = addressAddListener;
    }

    public void setOnReciepientChangedListener(RecipientChangedListener recipientChangedListener) {
        this.recipientChangedListener = recipientChangedListener;
    }

    public void setReciepientEditorFocusListener(EditorFocusListener editorFocusListener) {
        this.editorFocusListener = editorFocusListener;
    }

    public void setAddressSelectListener(AddressSelectListener addressSelectListener) {
        this.addressSelectListener = addressSelectListener;
    }
}
