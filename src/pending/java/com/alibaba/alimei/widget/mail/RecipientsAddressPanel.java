/*
 * Shows an email recipient list as a wrapping row of address chips (SingleAddressBar), optionally
 * followed by an AutoCompleteTextView in which the user types new addresses. Every add or remove
 * path keeps three things in step: the ordered list mAddress, the map mAddressesMap keyed by
 * address string, and the chip views that are found again by that same string as their tag. Text
 * in the editor becomes a recipient when the editor loses focus or on an IME action. On an empty
 * editor, the delete key first selects the last chip and then removes it. Each change is reported
 * through OnReciepientChangedListener, and editor focus, text and drop-down picks go to
 * ReciepientEditorFocusListener.
 */
package com.alibaba.alimei.widget.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.alibaba.alimei.base.contact.ContactItem2;
import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.library.ui.R;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加收件人界面类
 */

@SuppressLint("InflateParams")
public class RecipientsAddressPanel extends MultiLineRelativeLayout {
	
	private final static String TAG = "RecipientsAddressPanel";
	
    /**
     * 存储当前收件人列表
     */
    private ArrayList<AddressModel> mAddress;
    /**
     * Mirrors mAddress, keyed by the address string; used for the duplicate check and the size
     * limit before a chip is built, and removal needs the key to be present here.
     */
    private HashMap<String, AddressModel> mAddressesMap = new HashMap<String, AddressModel>();

    /**
     * 文字输入区域
     */
    private AutoCompleteTextView mReciepientEditor;

    /**
     * 收件人监听器
     */
    private OnReciepientChangedListener mOnReciepientChangedListener;
    private ReciepientEditorFocusListener mOnReciepientEditorFocusListener;

    /**
     * 当前是否可编辑(收件人的删除功能)
     */
    private boolean isEditable = false;
    
    /**
     * 是否显示头像
     */
    private boolean isShowAvatar = false;

    /**
     * 当前账号收件人上限
     */
    private int accountSizeLimit = 150;

    /**
     * Copied into each chip when it is built, so chips built before a later setAccountId call keep
     * the earlier id.
     */
    private long mAccountId;
    
    /**
     * Number of current chips that report isExternalArea(); raised in buildAddressBar and lowered
     * when such a chip's view is removed.
     */
    private int mExternalCount = 0;

    /**
     * Installed through super.setOnClickListener in initViews, because the overridden
     * setOnClickListener discards every listener passed to it.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            requestEditorFocus();
        }
    };

    /**
     * 收件人列表界面获取焦点监听器
     */
    private OnFocusChangeListener outOnFocusChangeListener = null;
    
    /**
     * Installed both on the panel (through super) and on the editor, so the v == mReciepientEditor
     * test tells the two sources apart.
     */
    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        	
        	Log.d(TAG, "hasFocus = " + hasFocus);
            
            if (v == mReciepientEditor) {
                if (!hasFocus) {
                    // Losing editor focus commits whatever was typed as a recipient and empties
                    // the editor.
                    addAddresAccordingEditorValue(true);
                } else {
                    showInputMethod(v);
                    if (v instanceof AutoCompleteTextView) {
                        selectRecipientsItem(RecipientsAddressPanel.this,
                                (AutoCompleteTextView) v, -1);
                        
                    }
                }
                if (mOnReciepientEditorFocusListener != null) {
                    mOnReciepientEditorFocusListener
                            .onRecipientEditorFocusChange(
                                    RecipientsAddressPanel.this, hasFocus);
                }
            } else {
                // Focus events from the panel itself go to the outer listener; the != this check
                // keeps this listener from calling itself.
                if (null != outOnFocusChangeListener
                        && outOnFocusChangeListener != this) {
                    outOnFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        }
    };

    /**
     * Set on each chip and on the panel itself; returning false lets the touch go on to normal
     * click and focus handling.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof SingleAddressBar) {
                if(isEditable) {
                    SingleAddressBar singleLayout = (SingleAddressBar) v;
                    AddressModel address = singleLayout.getAddressModel();
                    // A second touch on an already selected chip removes that recipient; a touch
                    // on any other chip only selects it.
                    if(singleLayout.isSelected()) {
                        clearCurrentSelectAddress();
                    } else {
                        int index = getIndex(address);
                        if (index >= 0) {
                            setSelectedIndex(index);
                        }
                    }
                }
            } else if(v == RecipientsAddressPanel.this) {
                if(isEditable && null != mReciepientEditor) {
                    showInputMethod(mReciepientEditor);
                }
            }
            return false;
        }
    };

    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	
        	Log.d(TAG, "actionId = " + actionId);
        
            // IME_NULL is also the action id reported for a hardware Enter key, so Enter commits
            // the typed address too.
            if (EditorInfo.IME_NULL == actionId
                    || EditorInfo.IME_ACTION_NONE == actionId
                    || EditorInfo.IME_ACTION_NEXT == actionId) {
                addAddresAccordingEditorValue(true);
                // Focus stays in the editor, so the user can type the next recipient at once;
                // listeners are still told the editor lost focus.
                v.requestFocus();
                if (mOnReciepientEditorFocusListener != null) {
                    mOnReciepientEditorFocusListener
                            .onRecipientEditorFocusChange(
                                    RecipientsAddressPanel.this, false);
                }
            }
            // Returns true for every action id, so the default IME action never runs, even for ids
            // that commit nothing.
            return true;
        }
    };

    private ChipsRecipientAdapter mAdapter;

    public RecipientsAddressPanel(Context context) {
        super(context);
        initViews();
    }

    public RecipientsAddressPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecipientsAddressPanel(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 设置账号收件人数目上限，只接受大于4的值
     */
    public void setAccountSizeLimit(int count) {
        // Values of 4 or less are ignored: setAccountSizeLimit(3) keeps the old limit,
        // setAccountSizeLimit(5) makes it 5. The limit is checked only when adding, so lowering it
        // removes no chip that is already there.
        if (count > 4) {
            this.accountSizeLimit = count;
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        mAddress = new ArrayList<AddressModel>();
        // super setters are used because this class overrides both setters to store or ignore
        // outer listeners.
        super.setOnFocusChangeListener(mOnFocusChangeListener);
        setClickable(true);
        setFocusable(true);
        super.setOnClickListener(mOnClickListener);
        setSpaces();
    }

    private void setSpaces() {
        int hspace = (int) getResources().getDimension(
                R.dimen.alm_recipient_horizontal_space);
        int vspace = (int) getResources().getDimension(
                R.dimen.alm_recipient_vertical_space);
        setHorizonalSpacing(hspace);
        setVerticalSpacing(vspace);
    }

    public void setAccountId(long id) {
        mAccountId = id;
    }

    /**
     * Does nothing until an editor has been created by ennableEditable(true) or
     * showReciepientEditor(true).
     */
    public void requestEditorFocus() {
        if (mReciepientEditor != null) {
            mReciepientEditor.setVisibility(View.VISIBLE);
            mReciepientEditor.requestFocus();
            // Puts the cursor after any text already typed.
            mReciepientEditor.setSelection(null != mReciepientEditor
                    .getText() ? mReciepientEditor.getText().length() : 0);
        }
    }

    /**
     * 外部设置的点击监听被忽略，点击由内部处理
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
    }
    
    public boolean hasRecipient() {
    	return mAddress.size() > 0;
    }

    public int getRecipientCount() {
        return this.mAddress.size();
    }

    /**
     * Returns the backing list, not a copy.
     */
    public List<AddressModel> getAllRecipient() {
        return mAddress;
    }

    /**
     * 选中地址的回调，目前为空实现
     */
    private void selectRecipientsItem(RecipientsAddressPanel addressPannel,
                                      AutoCompleteTextView autoCompTextView, int selection) {

    }

    /**
     * 根据编辑框内容添加收件人
     *
     */
    private void addAddresAccordingEditorValue(boolean clearEditorValue) {
        if (null != mReciepientEditor) {
            String editorValue = mReciepientEditor.getText().toString();
            if (null != editorValue && editorValue.trim().length() != 0) {
                // replaceAll removes only the space character, not tabs or other whitespace, and
                // inner spaces are removed as well as outer ones.
                editorValue = editorValue.trim().replaceAll(" ", "");
                if (editorValue.trim().length() != 0) {
                    AddressModel addressModel = new AddressModel();
                    addressModel.address = editorValue;
                    int atPosition = addressModel.address.indexOf('@');
                    if (atPosition > 0) {
                        addressModel.alias = editorValue.substring(0, atPosition);
                    }
                    addAddressModel(addressModel, true);
                }
            }
            // The editor is cleared even when the text was blank or was rejected as a duplicate or
            // over the limit.
            if (clearEditorValue) {
                mReciepientEditor.setText("");
            }
        }
    }

    /**
     * 设置收件人改变监听器
     */
    public void setOnReciepientChangedListener(
            OnReciepientChangedListener l) {
        mOnReciepientChangedListener = l;
    }

    public void setReciepientEditorFocusListener(
            ReciepientEditorFocusListener l) {
        mOnReciepientEditorFocusListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        outOnFocusChangeListener = l;
    }

    /**
     * Turning editing off destroys the editor view, but chips already built keep the enabled state
     * they were given when created.
     */
    public void ennableEditable(boolean enable) {
        isEditable = enable;
        if (isEditable) {
            initReciepientEditor();
        } else {
            destroyRecientpientEditor();
        }
    }

    /**
     * Has no effect while the panel is not editable.
     */
    public void showReciepientEditor(boolean show) {
        if (isEditable) {
            if (show) {
                initReciepientEditor();
            } else {
                destroyRecientpientEditor();
            }
        }
    }

    /**
     * Read only when the editor is created, so it must be set before the editor exists to take
     * effect.
     */
    private int mDropDownWidth;

    public void setDropDownWidth(int w) {
        mDropDownWidth = w;
    }

    public void addAddress(String address, boolean clearEditor) {
        AddressModel model = new AddressModel();
        model.address = address;
        int atPosition = model.address.indexOf('@');
        if (atPosition > 0) {
            model.alias = address.substring(0, atPosition);
        }
        addAddressModel(model, clearEditor);
    }

    public void addAddress(String address) {
        addAddress(address, true);
    }

    public void addAddress(String address, String alias, boolean clearEditor) {
        AddressModel model = new AddressModel();
        model.address = address;
        model.alias = alias;
        addAddressModel(model, clearEditor);
    }

    public void addAddress(String address, String alias) {
        addAddress(address, alias, true);
    }

    /**
     * Listeners hear about an add only when addAddressInternal accepted the model; a rejected
     * duplicate notifies no one.
     */
    public void addAddressModel(AddressModel address, boolean clearTextEditor) {
        boolean added = addAddressInternal(address, clearTextEditor);
        if (added) {
            notifyDataChanged();
        }
    }

    public void addAddressModel(AddressModel address) {
        addAddressModel(address, true);
    }

    public void addAddressModel(List<AddressModel> address, boolean clearTextEditor) {
        boolean added = false;
        if (null != address && address.size() > 0) {
            for (AddressModel addressModel : address) {
                // addAddressInternal is called before the || so every item is tried even after an
                // earlier one was added; the result records whether any was added.
                added = addAddressInternal(addressModel, clearTextEditor) || added;
            }
            if (added) {
                notifyDataChanged();
            }
        }
    }

    public void addAddressModel(List<AddressModel> address) {
        addAddressModel(address, true);
    }

    private boolean addAddressInternal(AddressModel address, boolean clearTextEditor) {
        if (null == address || TextUtils.isEmpty(address.address)
                || mAddressesMap.containsKey(address.address)
                || mAddressesMap.size() >= accountSizeLimit) {
            return false;
        }

        // List and map are updated before the chip view is built, so both hold the model even
        // while the view is being added.
        mAddressesMap.put(address.address, address);
        mAddress.add(address);
        
        SingleAddressBar singLayout = buildAddressBar(address);
        singLayout.setEnabled(isEditable);
        singLayout.setOnTouchListener(mTouchListener);
        
        // The chip goes before the editor when the editor is the last child, so the input box
        // stays at the end.
        addViewAccordingly(singLayout, getLastCountIndex());
        // Here the flag only decides whether the listener is called at once for this item;
        // addAddressModel calls it again when anything was added.
        if (clearTextEditor) {
            onReciepientChanged();
        }
        return true;
    }
    
    /**
     * Builds the chip for one model and counts it if it reports an external address.
     */
    private SingleAddressBar buildAddressBar(AddressModel address) {
    	SingleAddressBar singLayout = new SingleAddressBar(getContext());
        // The view id is the low 32 bits of the current time, so chips built in the same
        // millisecond get the same id; lookups go by tag instead.
        singLayout.setId((int) System.currentTimeMillis());
        singLayout.setAccountId(mAccountId);
        singLayout.loadAddress(address, isShowAvatar);
        // The address string is the tag that findViewWithTag uses later to find this chip for
        // selection and removal.
        singLayout.setTag(address.address);
        if(singLayout.isExternalArea()) {
        	mExternalCount ++;
        }
        return singLayout;
    }

    /**
     * Does nothing unless the address string is present in the map, so removing an unknown or
     * empty address raises no notification.
     */
    public void removeAddressModel(AddressModel removedAddress) {
        if (null != removedAddress
                && !TextUtils.isEmpty(removedAddress.address)
                && mAddressesMap.containsKey(removedAddress.address)) {
            // The list position comes from indexOf, which uses AddressModel.equals, while the map
            // and view lookups use the address string.
            int removedIndex = mAddress.indexOf(removedAddress);
            mAddress.remove(removedAddress);
            // Keeps the selection on the same recipient: with the selection at 3, removing index 1
            // moves it to 2; removing index 3 clears it; removing index 5 leaves it at 3.
            if (removedIndex >= 0 && removedIndex < mCurrentSelectedIndex) {
                mCurrentSelectedIndex--;
            } else if (removedIndex == mCurrentSelectedIndex) {
                mCurrentSelectedIndex = -1;
            }
            mAddressesMap.remove(removedAddress.address);

            // The chip is found by its tag; mExternalCount is lowered only when a view was found
            // and removed.
            SingleAddressBar singLayout = (SingleAddressBar) findViewWithTag(removedAddress.address);
            if (null != singLayout) {
                removeView(singLayout);
                if(singLayout.isExternalArea()) {
                	mExternalCount --;
                }
            }
            onReciepientChanged();
        }
    }

    /**
     * 数据改变时通知收件人监听器
     */
    private void notifyDataChanged() {
        onReciepientChanged();
    }

    /**
     * 地址栏有改动时的处理动作
     */
    private void onReciepientChanged() {
        if (null != mOnReciepientChangedListener) {
            mOnReciepientChangedListener.onReciepientChanged(this);
        }
    }

    /**
     * 删除当前选中的地址
     */
    public void clearCurrentSelectAddress() {
        // Removes the selected recipient; does nothing when nothing is selected or the index is
        // out of range.
        int count = mAddress.size();
        if(count <= 0) {
            return;
        }

        int index = mCurrentSelectedIndex;
        if(index >= 0 && index < count) {
            AddressModel toBeRemove = mAddress.get(index);
            // The selection is cleared first so that the selected look is reset while the model is
            // still in the list at that index.
            setSelectedIndex(-1);
            removeAddressModel(toBeRemove);
            notifyDataChanged();
        }
    }

    /**
     * 清空输入框内容
     */
    public void clearInput(){
        if(null != mReciepientEditor){
            mReciepientEditor.setText("");
            mReciepientEditor.requestFocus();
        }
    }

    /**
     * 是否有外部邮箱
     */
    public boolean hasExternalAddress() {
        return mExternalCount > 0;
    }

    /**
     * 选中最后一条地址
     */
    private void selectedAddress() {
        // Selects the last chip; used by the first delete key press on an empty editor.
        int count = mAddress.size();
        if (count > 0) {
            setSelectedIndex(count - 1);
        }
    }

    /**
     * 当前选中的index
     */
    private int mCurrentSelectedIndex = -1;

    /**
     * Moves the selected look from the old chip to the new one and stores the index; -1 clears the
     * selection. An index at or past the list size throws before anything changes.
     */
    private void setSelectedIndex(int selectedIndex) {
        checkIndexParam(selectedIndex);

        int oldIndex = mCurrentSelectedIndex;
        // The old index is trusted to be valid; removeAddressModel lowers or clears it when the
        // list shrinks.
        if (oldIndex >= 0) {
            AddressModel old = mAddress.get(oldIndex);
            if (null != old) {
                SingleAddressBar singLayout = (SingleAddressBar) findViewWithTag(old.address);
                if (null != singLayout) {
                    singLayout.setAddressBarSelected(false);
                }
            }
        }

        if (selectedIndex >= 0) {
            AddressModel old = mAddress.get(selectedIndex);
            if (null != old) {
                SingleAddressBar singLayout = (SingleAddressBar) findViewWithTag(old.address);
                if (null != singLayout) {
                    singLayout.setAddressBarSelected(true);
                }
            }
        }
        mCurrentSelectedIndex = selectedIndex;

    }

    /**
     * Guards only the upper bound; negative values pass and mean no selection.
     */
    private void checkIndexParam(int index) {
        if (index >= mAddress.size()) {
            throw new IllegalStateException(
                    "index can not be greater than addresses size, index = "
                            + index + ", address size = " + mAddress.size());
        }
    }

    private int getIndex(AddressModel addModel) {
        if (null == addModel) {
            return -1;
        } else {
            return mAddress.indexOf(addModel);
        }
    }

    /**
     * First press on an empty editor selects the last chip; the next press removes it, so one
     * stray delete never removes a recipient at once.
     */
    private void handleEditorDelKeyDown(int keyCode, KeyEvent event) {
        if (isEditable && mAddress.size() != 0) {
            if (-1 == mCurrentSelectedIndex) {
                selectedAddress();
            } else {
                clearCurrentSelectAddress();
            }
        }
    }

    /**
     * Gives the child position for a new chip: with 4 children and the editor last, the result is
     * 3 (before the editor); with no editor, or editing off, it is 4.
     */
    private int getLastCountIndex() {
        int resault = 0;
        int count = getChildCount();
        if (count == 0) {
            resault = 0;
        } else {
            if (isEditable && getChildAt(count - 1) instanceof AutoCompleteTextView) {
                resault = count - 1;
            } else {
                resault = count;
            }
        }
        return resault;
    }

    public void setReciepientEditorDropDownAnchor(int id) {
        if (mReciepientEditor != null) {
            mReciepientEditor.setDropDownAnchor(id);
        }
    }

    /**
     * Creates the editor once; later calls return early while it exists.
     */
    private synchronized void initReciepientEditor() {
        if (mReciepientEditor != null) {
            return;
        }
        mReciepientEditor = (AutoCompleteTextView) LayoutInflater.from(
                getContext()).inflate(
                R.layout.alm_widget_recipients_editor_view, null);
        // A threshold of 1 lets suggestions appear after the first typed character.
        mReciepientEditor.setThreshold(1);
        mReciepientEditor.setDropDownWidth(mDropDownWidth);
        mReciepientEditor.setDropDownVerticalOffset(0);
        mReciepientEditor.setOnEditorActionListener(mActionListener);
        // Anchors the drop-down to the panel's id, so it opens below the whole panel and not just
        // the text box.
        mReciepientEditor.setDropDownAnchor(getId());
        mReciepientEditor
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Picking a suggestion adds nothing here; it only reports an AddressModel
                        // to the focus listener, and only when a focus listener and a display name
                        // cache are both present.
                        if (null != mAdapter) {
                            ContactItem2 content = mAdapter
                                    .getItem(position);
                            if (null != mOnReciepientEditorFocusListener) {
                                IDisplayNameCache mDisplayNameCache = DisplayNameCacheProvider
                                        .getDisplayNameCache();
                                if (null != mDisplayNameCache) {
                                    String displayName = mDisplayNameCache
                                            .getCacheName(content.getAddress(),
                                            		LocaleUtils.getLocale());
                                    // The cached display name for the address in the current
                                    // locale is preferred; an empty one falls back to the
                                    // contact's own name.
                                    mOnReciepientEditorFocusListener
                                            .onSelectDropDownAddress(
                                                    RecipientsAddressPanel.this,
                                                    new AddressModel
                                                    		(content.getAddress(),
                                                    				(TextUtils.isEmpty(displayName) ? content.getName() : displayName))
                                            );
                                }
                            }
                        }
                    }

                });

        mReciepientEditor.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key press, and only when the editor text is empty. Otherwise the key
                // deletes text as usual.
                if (KeyEvent.KEYCODE_DEL == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(mReciepientEditor.getText()
                            .toString())) {
                        handleEditorDelKeyDown(keyCode, event);
                    }
                }
                // Always returns false so the delete key still edits text normally.
                return false;
            }
        });
        // Shares the panel's focus listener; editor focus loss is what commits typed text.
        mReciepientEditor.setOnFocusChangeListener(mOnFocusChangeListener);
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forwards the final text after each edit, for example so a caller can react to
                // what is typed.
                if (mOnReciepientEditorFocusListener != null) {
                    mOnReciepientEditorFocusListener
                            .afterRecipientEditorTextChanged(
                                    RecipientsAddressPanel.this, s);
                }
            }
        };
        mReciepientEditor.addTextChangedListener(watcher);
        mAdapter = new ChipsRecipientAdapter(getContext());
        mReciepientEditor.setAdapter(mAdapter);
        // Installed here so that touching the panel's empty space reopens the keyboard while
        // editable.
        setOnTouchListener(mTouchListener);
        // The editor is appended after all chips present at this point, so it is the last child.
        addViewAccordingly(mReciepientEditor, getChildCount());
    }

    /**
     * Removes only the editor view; chips and recipient data stay, and a later init builds a new
     * editor and adapter.
     */
    private synchronized void destroyRecientpientEditor() {
        if (mReciepientEditor != null) {
            removeView(mReciepientEditor);
            mReciepientEditor = null;
        }
    }

    /**
     * 强制打开软键盘
     */
    private void showInputMethod(View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, not just until focus
        // moves.
        mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 收件人变化监听器
     */
    public interface OnReciepientChangedListener {
        /**
         * Called after recipients are added or removed; it can be called more than once for one
         * user action.
         */
        void onReciepientChanged(RecipientsAddressPanel addressPannel);
    }

    /**
     * 收件人编辑框监听器
     */
    public interface ReciepientEditorFocusListener {
        /**
         * Called with true or false when the editor gains or loses focus, and with false after an
         * IME action commits text.
         */
        void onRecipientEditorFocusChange(RecipientsAddressPanel addressPannel,
                                          boolean hasFocus);

        /**
         * Receives the editor's Editable after each text change, not a copy.
         */
        void afterRecipientEditorTextChanged(
                RecipientsAddressPanel addressPannel, Editable s);
        
        /**
         * Receives the picked suggestion as a model; the listener decides whether to add it to the
         * panel.
         */
        void onSelectDropDownAddress(RecipientsAddressPanel addressPannel, AddressModel model);
    }

}
