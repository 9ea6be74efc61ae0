/*
 * Shows email recipients as chip views in a flow layout, with an AddressViewEditor kept as the
 * last child so new chips go in before it. addAddress and setAddressModelList build chips from
 * AddressModel objects. They keep addressModelList and addressSet in step, so each address appears
 * once, and externalAddressCount counts chips reported as external. A chip is removed in two
 * steps, by a tap or by the delete key: the first press marks it, and the second removes it. The
 * listener gets what = 1 after an add, 0 after a removal and 2 after a tap selects a chip.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.alimei.contact.api.ContactAdditionalApi;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.webview.DimenRes;
import app.webview.FlowStyleable;
import app.contact.ContactFacade;

public class AddressPanel extends FlowLayout {
    /**
     * The chip last put in the pressed state by a tap or the delete key. It is set to null after a
     * removal, so the next delete starts a fresh selection.
     */
    private AddressItemView selectedItemView;

    public interface AddressItemChangedListener {
        void onChanged(AddressPanel panel, int what);
    }

    private AddressItemChangedListener addressItemChangedListener;
    /**
     * When non-null, its address is appended after the chip addresses in the list that getEmails
     * returns.
     */
    private AddressModel currentAddressModel;

    /**
     * Models of the shown chips in display order. addressSet holds their address strings so
     * addAddress and setAddressModelList can drop duplicates quickly.
     */
    private List<AddressModel> addressModelList = new ArrayList<>();
    private HashSet<String> addressSet = new HashSet<>();
    private View.OnClickListener addressClickListener;
    /**
     * Gap between chips; each chip gets half of it as a margin on every side. Only the first
     * positive value is kept (see setHorizontalSpace).
     */
    private int horizontalSpace = 0;
    private int verticalSpace = 0;
    /**
     * Passed to the contact API when deciding whether an address is external; it stays -1 until
     * setAccountId is called.
     */
    private long accountId = -1;
    private Handler handler;
    /**
     * Raised when a chip is created or reused for an external address, lowered on removal, and set
     * to zero by resetState.
     */
    private int externalAddressCount = 0;
    private boolean expendable;
    /**
     * Default chip handler, used when no address click listener is set; taps are ignored while the
     * panel is collapsed. Tapping an unpressed chip presses it, releases the previous selection,
     * keeps focus in the editor and reports what = 2. Tapping a pressed chip removes it and passes
     * focus to the child after it.
     */
    private View.OnClickListener chipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AddressPanel panel = AddressPanel.this;
            if (panel.isCollapsed()) {
                return;
            }

            int count = panel.getChildCount();
            View addressEditor = panel.getChildAt(count - 1);
            int index = 0;
            // Finds the tapped chip's index among all children except the trailing editor; the
            // index stays 0 if the view is not found.
            for (int i = 0; i < count - 1; i++) {
                View child = panel.getChildAt(i);
                if (child.equals(v)) {
                    index = i;
                    break;
                }
            }

            // Focus target after a removal is the child right after the tapped chip. Example: with
            // three chips and the editor (count 4), tapping chip 2 picks child 3, which is the
            // editor.
            View nextFocuse = addressEditor;
            int nextChildIndex = index + 1;
            if (nextChildIndex != count) {
                nextFocuse = panel.getChildAt(nextChildIndex);
            }

            if (v instanceof AddressItemView) {
                AddressItemView view = (AddressItemView) v;
                if (view.isChipPressed()) {
                    // Hands focus to the next child before the tapped chip is taken out of the
                    // panel.
                    panel.requestChildFocus(nextFocuse, nextFocuse);
                    panel.removeAddressItem(view);
                    if (nextFocuse.equals(addressEditor)) {
                        // if the next view is addressEditor, then request focus
                        panel.requestFocus();
                    }

                } else {
                    if (selectedItemView != null){
                        selectedItemView.setChipPressed(false);
                    }
                    selectedItemView = view;
                    view.setChipPressed(true);
                    panel.requestChildFocus(view, view);
                    // Focus stays in the editor. When the editor's text is empty, its delete key
                    // is forwarded to onKeyDown, which then removes the pressed chip.
                    AddressViewEditor editor = getAddressViewEditor();
                    if (editor != null) {
                        editor.requestFocus();
                    }

                    if (addressItemChangedListener != null){
                        addressItemChangedListener.onChanged(AddressPanel.this, 2);
                    }
                }
            }
        }
    };

    /**
     * Returns the last child when it is the editor, or null when the panel has no trailing editor.
     */
    private AddressViewEditor getAddressViewEditor() {
        View childAt = this.getChildAt(getChildCount() - 1);
        if (childAt instanceof AddressViewEditor) {
            return (AddressViewEditor) childAt;
        }

        return null;
    }

    /**
     * Drops every chip and resets the bookkeeping but keeps the trailing editor, because
     * getAddViewIndex leaves the editor out of the removed range.
     */
    private void clearAll() {
        resetState();
        removeViews(0, getAddViewIndex());
    }

    /**
     * Builds a chip for model and bumps the external count if needed; the caller adds the model to
     * the list, the set and the layout. If addressClickListener is set, the chip gets it with mode
     * 1; otherwise it gets chipClickListener with mode 0.
     */
    private AddressItemView createAddressItemView(AddressModel model) {
        AddressItemView view = AddressItemView.inflate2(getContext());
        view.setId((int) System.currentTimeMillis());
        String email = model.address;
        if (isExternalAddress(email)) {
            externalAddressCount++;
        }

        view.setShowAvatar(false);
        view.setAddressModel(model);
        if (addressClickListener != null) {
            view.setOnClickListener(addressClickListener);
            view.setCurrentModel(1);
        } else {
            view.setOnClickListener(chipClickListener);
            view.setCurrentModel(0);
        }

        return view;
    }

    /**
     * An empty or null address counts as external. Any other address is external only when the
     * contact API is available and reports it so for accountId.
     */
    private boolean isExternalAddress(String email) {
        if (TextUtils.isEmpty(email)) {
            // an empty address counts as external
            return true;
        }

        ContactAdditionalApi contactAdditionalApi = ContactFacade.getContactAdditionalApi();
        return contactAdditionalApi != null
                && contactAdditionalApi.isExernalArea(accountId, email);
    }

    /**
     * Clears the list, the set and the external count without touching child views; callers remove
     * or reuse the chips themselves.
     */
    private void resetState() {
        addressModelList.clear();
        addressSet.clear();
        externalAddressCount = 0;
    }

    public AddressPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
        // Reads the expendable flag after initDefaults, which has already set the spacing and
        // expanded the layout.
        TypedArray a = context.obtainStyledAttributes(attrs, FlowStyleable.addressPanel);
        expendable = a.getBoolean(FlowStyleable.addressPanelExpendable, false);
        a.recycle();
    }

    public AddressPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        TypedArray a = context.obtainStyledAttributes(attrs, FlowStyleable.addressPanel);
        expendable = a.getBoolean(FlowStyleable.addressPanelExpendable, false);
        a.recycle();
    }

    /**
     * Removes a chip using the AddressModel stored in its tag. A chip without a tag stays in
     * place, yet the editor hint is still cleared and what = 0 is still reported.
     */
    private void removeAddressItem(AddressItemView view) {
        if (view != null && view.getTag() != null) {
            if (addressModelList != null) {
                if (addressModelList.size() > 0) {
                    AddressModel model = (AddressModel) view.getTag();
                    addressModelList.remove(model);
                    if (model != null) {
                        addressSet.remove(model.address);
                    }
                }

                removeView(view);
                // The external count is lowered from the chip's own extra-area flag, not by asking
                // the contact API again.
                if (view.isExtraArea()) {
                    externalAddressCount--;
                }

                selectedItemView = null;
            }
        }

        clearEditorHint();
        if (addressItemChangedListener != null){
            addressItemChangedListener.onChanged(this, 0);
        }
    }

    /**
     * Loads the spacing from dimension resources. Since the space setters keep only the first
     * positive value, later calls to them do nothing once these resources are positive.
     */
    private void initDefaults() {
        int defaultHorizontalSpace = (int) getResources().getDimension(DimenRes.itemHorizontalSpace);
        int defaultVerticalSpace = (int) getResources().getDimension(DimenRes.itemVerticalSpace);

        setHorizontalSpace(defaultHorizontalSpace);
        setVerticalSpace(defaultVerticalSpace);
        setIsExpend(true);
    }

    /**
     * Position for new chips: before the trailing editor when the last child is one, otherwise at
     * the end. Example: three chips plus the editor gives 3, and three chips alone also gives 3.
     */
    public int getAddViewIndex() {
        if (getChildCount() == 0) {
            return 0;
        }

        View child = super.getChildAt(super.getChildCount() - 1);
        if (child instanceof AddressViewEditor) {
            return getChildCount() - 1;
        }

        return getChildCount();
    }

    public int getAddressCount() {
        int addressCount = 0;
        if (addressModelList != null) {
            addressCount += addressModelList.size();
        }

        return addressCount;
    }

    /**
     * Returns the live field, not a copy, so changes made by a caller alter the panel's state
     * without updating addressSet or the views.
     */
    public List<AddressModel> getAddressModelList() {
        if (addressModelList == null) {
            addressModelList = new ArrayList<>();
        }
        return addressModelList;
    }

    public List<String> getEmails() {
        List<String> emailList = new ArrayList<>();
        if (addressModelList != null) {
            for (AddressModel addressModel : addressModelList) {
                emailList.add(addressModel.address);
            }
        }

        if (currentAddressModel != null) {
            emailList.add(currentAddressModel.address);
        }
        return emailList;
    }

    /**
     * Ignores null models and addresses already shown. Each chip gets half the spacing as a margin
     * on every side, so neighbours end up a full space apart: with horizontalSpace 12, each side
     * gets 6 and adjacent chips are 12 apart.
     */
    public void addAddress(AddressModel model) {
        if (model != null) {
            String address = model.address;
            if (addressSet.contains(address)) {
                return;
            }

            AddressItemView child = createAddressItemView(model);
            addressModelList.add(model);
            addressSet.add(address);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(this.horizontalSpace >> 1, this.verticalSpace >> 1,
                    this.horizontalSpace >> 1, this.verticalSpace >> 1);

            child.setLayoutParams(params);
            // Inserting at this index keeps the editor as the last child.
            int index = getAddViewIndex();
            addView(child, index);

            if (addressItemChangedListener != null){
                addressItemChangedListener.onChanged(AddressPanel.this, 1);
            }
        }
    }

    public void setOnAddressClickListener(OnClickListener addressClickListener) {
        this.addressClickListener = addressClickListener;
    }

    /**
     * Empties the trailing editor's hint; removeAddressItem calls this after each removal.
     */
    public void clearEditorHint() {
        View child = getChildAt(getChildCount() - 1);
        if (child instanceof AddressViewEditor) {
            ((AddressViewEditor) child).setHint("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete works in two presses: with no selection, the last chip becomes pressed, and a
        // second delete removes it. If a different chip is already pressed, that chip is removed
        // instead. With one child or none, the key is consumed at once.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            int count = getChildCount();
            if (count <= 1) {
                return true;
            }

            // The child just before the trailing editor. This cast requires the editor to be last
            // and the child before it to be a chip.
            AddressItemView view = (AddressItemView) getChildAt(count - 2);

            if (selectedItemView != null){
                if (view.equals(selectedItemView)){
                    if (selectedItemView.isChipPressed()){
                        removeAddressItem(view);
                    }else{
                        selectedItemView.setChipPressed(true);
                    }
                }else{
                    if (selectedItemView.isChipPressed()){
                        removeAddressItem(selectedItemView);
                    }
                }
            }else{
                selectedItemView = view;
                view.setChipPressed(true);
            }
        }

        // After the chip handling, the key still goes to the default handling and its result is
        // returned.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses existing chip views in order, appends any remaining models through addAddress, then
     * removes the chip views from the first unused one onward. A null or empty list clears
     * every chip.
     */
    public void setAddressModelList(List<AddressModel> models) {
        // resetState only clears the bookkeeping; the existing chips are reused below and filled
        // with the new models.
        if (models != null && models.size() > 0) {
            resetState();

            int size = models.size();
            int childCount = getAddViewIndex();
            int index = 0;
            int i = 0;

            // Walks the models and the reusable chips together. Null and duplicate models advance
            // i but not index, so no chip is spent on them. Example: models [a, a, b] over two
            // chips fill chip 0 with a and chip 1 with b.
            for (; i < size && index < childCount; i++) {
                AddressModel model = models.get(i);
                if (model == null) {
                    continue;
                }

                String address = model.address;
                if (addressSet.contains(address)) {
                    continue;
                }

                addressSet.add(address);
                addressModelList.add(model);

                AddressItemView view = (AddressItemView) getChildAt(index++);
                boolean external = isExternalAddress(address);
                if (external) {
                    externalAddressCount++;
                }
                // The external flag is refreshed on a reused chip, so removeAddressItem later
                // lowers externalAddressCount to match.
                view.setExtreaArea(external);
                view.setAddressModel(models.get(i));
            }

            // Models left once every chip is reused become new chips; addAddress skips nulls and
            // duplicates on its own.
            if (i < size){
                for (; i < size; i++){
                    addAddress(models.get(i));
                }
            }

            // Chips after the last reused one are surplus. Example: five chips and two distinct
            // models leave index at 2, so three views are removed.
            if (index < childCount) {
                removeViews(index, childCount - index);
            }
        } else {
            clearAll();
        }
    }

    /**
     * Ignores non-positive values and keeps only the first positive one; chips already added keep
     * their margins.
     */
    public void setHorizontalSpace(int space) {
        if (space <= 0) {
            return;
        }

        if (this.horizontalSpace != 0) {
            return;
        }
        this.horizontalSpace = space;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.addressClickListener = listener;
        chipClickListener = listener;
    }

    public void setVerticalSpace(int space) {
        if (space <= 0) {
            return;
        }

        if (this.verticalSpace != 0) {
            return;
        }
        this.verticalSpace = space;
    }

    public AddressItemChangedListener getAddressItemChangedListener() {
        return addressItemChangedListener;
    }

    public AddressModel getCurrentAddressModel() {
        return currentAddressModel;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setAddressItemChangedListener(AddressItemChangedListener listener) {
        this.addressItemChangedListener = listener;
    }

    /**
     * Sets the click listener on the panel itself, going past the override above, which applies to
     * chips.
     */
    public void setAddressPanelClicklistener(OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
