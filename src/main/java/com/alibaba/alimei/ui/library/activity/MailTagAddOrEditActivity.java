/*
 * Creates a new mail tag or edits an existing one for one account, choosing the mode by whether
 * the launching intent carries a tag model. onCreate reads the extras, inflates the layout, wires
 * listeners and fills the color grid, in that order. The name watcher enables the confirm button,
 * and a confirm click sends the typed name and the adapter's selected color to the account's
 * TagApi, closing the screen from the async callback. The nested adapter holds the selected color
 * and the cell size that the activity computes after the grid's first layout; until that size is
 * positive, cells get square params but no color or mark.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.mail.base.activity.base.BaseActivity;

import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.util2.ViewUtils3;

import app.account.api.Callback2;

import java.util.Arrays;
import java.util.Random;

import app.adapter.SimpleAdapter;

import app.adapter.holder.ViewHolder;

import app.util6.ColorUtils2;

import app.account4.AlimeiSdkProxy;

import app.log4.Logger2;

import app.util4.ValueParser;

public class MailTagAddOrEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String accountName;
    private MailTagModel tagModel;
    /**
     * True when the intent carried no tag model; decides the title, the preselected color and
     * whether confirm adds or updates.
     */
    private boolean isAddMode;

    private EditText nameEdit;
    private GridView colorGrid;
    private TagColorAdapter colorAdapter;

    /**
     * Enables the confirm button only while the name field holds at least one character, so
     * deleting the whole name disables it again.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean nameEmpty = TextUtils.isEmpty(s);
            enableRightButton(!nameEmpty);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseArgs fails only when the account name is missing or empty; returning before
        // setContentView means no view or listener is ever set up in that case.
        if (!parseArgs()) {
            finish();
            Logger2.verbose("MailTagAddOrEditActivity", "initArgs fail, so finish");
            return;
        }
        setContentView(R.layout.mailbox_activity_tag_add_or_edit);

        initViews();
        bindListeners();
        setupColorGrid();
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter and detaches the watcher; both checks matter because an early finish
        // in onCreate leaves these fields null.
        super.onDestroy();
        if (colorAdapter != null) {
            colorAdapter.clear();
            colorAdapter = null;
        }

        if (nameEdit != null) {
            nameEdit.removeTextChangedListener(nameWatcher);
            nameWatcher = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the right (confirm) button is routed here; the mode fixed in parseArgs picks add or
        // update.
        int id = view.getId();
        if (R.id.rightButton == id) {
            if (isAddMode) {
                addTag();
            } else {
                updateTag();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (colorAdapter == null) {
            return;
        }
        // The clicked position maps straight to a color string in the adapter's item list, and
        // selecting it redraws the grid so the check mark moves.
        String selectedColor = colorAdapter.getItemAt(position);
        colorAdapter.setSelectedColor(selectedColor);
    }

    private boolean parseArgs() {
        // Absence of the parcelable tag model selects add mode; an edit-mode launch must supply
        // both extras.
        Intent intent = getIntent();
        accountName = intent.getStringExtra("account_name");
        tagModel = intent.getParcelableExtra("mail_tag_model_key");
        isAddMode = (tagModel == null);
        return !TextUtils.isEmpty(accountName);
    }

    private void initViews() {
        setLeftButton(R.string.mailbox_back);
        setRightButton(R.string.mailbox_confirm);
        showRightButton(true);

        nameEdit = (EditText) retrieveView(R.id.et_tag_name);
        colorGrid = (GridView) retrieveView(R.id.gv_tag_color);
    }

    private void bindListeners() {
        setLeftClickListener((View view) -> onBackClick(view));
        setRightClickListener(this);
        colorGrid.setOnItemClickListener(this);

        nameEdit.addTextChangedListener(nameWatcher);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void setupColorGrid() {
        // The adapter keeps a reference to the grid it is bound to; it is created before the name
        // and title are set so later steps can select a color on it.
        colorAdapter = new TagColorAdapter(this, colorGrid, R.layout.mailbox_adapter_color_selector);

        if (!isAddMode) {
            nameEdit.setText(tagModel.mDisplayName);
            nameEdit.setSelection(tagModel.mDisplayName.length());
            setTitle(R.string.mailbox_edit_tag);
        } else {
            setTitle(R.string.mailbox_add_tag);
        }

        colorGrid.setAdapter(colorAdapter);

        // Colors come as strings from a resource array; an empty array closes the screen because
        // nothing could be picked.
        String[] colors = getResources().getStringArray(R.array.mailbox_item_tag_color);
        if (colors == null || colors.length <= 0) {
            Logger2.verbose("MailTagAddOrEditActivity", "obtain color array fail, so finish");
            finish();
            return;
        }

        colorGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hands itself to a removal helper before doing any work, and sizing is further
                // guarded by the itemSize check below.
                ViewUtils3.removeLayoutListener(MailTagAddOrEditActivity.this, this);
                if (colorAdapter.itemSize <= 0) {
                    if (colorAdapter == null) {
                        return;
                    }
                    // square cells that fill the grid width
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int columnCount = ViewUtils2.getColumnCount(colorGrid);
                    int columnSpace = ViewUtils2.getGridHorizontalSpacing(colorGrid);
                    int itemSize = (screenWidth - colorGrid.getPaddingLeft() - colorGrid.getPaddingRight() - ((columnCount - 1) * columnSpace)) / columnCount;
                    colorAdapter.setItemSize(itemSize);
                    if (isAddMode) {
                        // preselect a random color from the first row
                        int total = colors.length;
                        Random rand = new Random();
                        int columnCount1 = ViewUtils2.getColumnCount(colorGrid);
                        // The random index is bounded by the column count so the pick lands in the
                        // first row; with 6 columns and 12 colors it is 0 to 5, while 20 columns
                        // and 12 colors, or a negative count, fall back to 0 to 11.
                        if (columnCount1 < 0 || columnCount1 >= total) {
                            columnCount1 = total;
                        }
                        int posSelected = rand.nextInt(columnCount1);
                        String colorDef = colors[posSelected];
                        colorAdapter.setSelectedColor(colorDef);
                    }
                }
            }
        });

        if (!isAddMode) {
            // In edit mode the tag's stored color is formatted to a string so the adapter can
            // match it case-insensitively against the array entries.
            String selectedColor = ColorUtils2.formatColor(tagModel.getColor());
            colorAdapter.setSelectedColor(selectedColor);
        }

        // Items are set last, so the first bind already sees the edit-mode selection; cells still
        // draw no color until itemSize is set in the layout pass.
        colorAdapter.setItems(Arrays.asList(colors));
    }

    private void addTag() {
        // Guards against an empty name; the click handler reaches here regardless of the watcher.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            return;
        }

        String name = nameEdit.getText().toString();
        String color = colorAdapter.getSelectedColor();

        // Success and failure both dismiss the dialog, show a toast and close the screen;
        // isFinished stops a late callback from touching an activity that is already closing.
        Callback2<MailTagModel> callback2 = new Callback2<MailTagModel>() {
            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.errorWithThrowable("MailTagAddOrEditActivity", exception);
                if (isFinished()) {
                    return;
                }

                dismissLoadingDialog();
                ToastUtils2.showShortToast(MailTagAddOrEditActivity.this, R.string.mailbox_add_tag_fail);
                finish();
            }

            @Override
            public void onSuccess(MailTagModel mailTagModel) {
                if (isFinished()) {
                    return;
                }

                dismissLoadingDialog();
                ToastUtils2.showShortToast(MailTagAddOrEditActivity.this, R.string.mailbox_add_tag_success);
                finish();
            }
        };

        TagApi tagApi = AlimeiSdkProxy.getTagApi(accountName);
        // With no TagApi for the account, nothing is sent, no dialog is shown and the screen stays
        // open.
        if (tagApi != null) {
            tagApi.addTag(name, color, callback2);
            showLoadingDialog(R.string.mailbox_loading_title, R.string.mailbox_adding_tag);
        } else {
            Logger2.verbose("MailTagAddOrEditActivity", "add tag fail for tagApi is null");
        }
    }

    private void updateTag() {
        String name = nameEdit.getText().toString();
        String color = colorAdapter.getSelectedColor();

        // Unlike add, an exception leaves the screen open so the user can retry; a completed call
        // closes it whether the result says success or not.
        Callback2<Boolean> callback2 = new Callback2<Boolean>() {
            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.errorWithThrowable("MailTagAddOrEditActivity", exception);
                if (isFinished()) {
                    return;
                }

                dismissLoadingDialog();
                ToastUtils2.showShortToast(MailTagAddOrEditActivity.this, R.string.mailbox_update_tag_fail);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (isFinished()) {
                    return;
                }

                dismissLoadingDialog();
                // The Boolean result decides which toast appears, and the screen closes either
                // way.
                boolean isSuccess = ValueParser.toBooleanOrFalse(result);
                if (isSuccess) {
                    ToastUtils2.showShortToast(MailTagAddOrEditActivity.this, R.string.mailbox_update_tag_success);
                } else {
                    ToastUtils2.showShortToast(MailTagAddOrEditActivity.this, R.string.mailbox_update_tag_fail);
                }
                finish();
            }
        };

        TagApi tagApi = AlimeiSdkProxy.getTagApi(accountName);
        if (tagApi != null) {
            // The update targets the tag by the id from the model passed in at launch.
            tagApi.updateTag(tagModel.mTagId, name, color, callback2);
            showLoadingDialog(R.string.mailbox_loading_title, R.string.mailbox_updating_tag);
        } else {
            Logger2.verbose("MailTagAddOrEditActivity", "update tag fail for tagApi is null");
        }
    }

    /**
     * Grid adapter over color strings such as those in the resource array, drawing a check mark in
     * the cell whose string equals the selected color ignoring case.
     */
    public static class TagColorAdapter extends SimpleAdapter<String> {

        /**
         * Square cell edge in pixels; stays zero until the activity's layout listener sets it.
         */
        protected int itemSize;

        private GridView gridView;

        private String selectedColor;


        public TagColorAdapter(Context context, GridView gridView, int ResIds) {
            super(context, ResIds);
            this.gridView = gridView;
        }

        private void setItemSize(int itemSize) {
            // Skips an unchanged size so repeated layout passes don't redraw the grid.
            if (itemSize == this.itemSize) {
                return;
            }

            this.itemSize = itemSize;
            notifyDataSetChanged();
        }

        @Override
        protected void bindViewHolder(ViewHolder holder, final String color) {
            View v = holder.getConvertView();
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) v.getLayoutParams();
            // Recycled or fresh cell views may lack params; wrap-content params are created so the
            // height and width can then be forced to itemSize.
            if (lp == null) {
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            if (v.getLayoutParams().height != itemSize) {
                lp = (AbsListView.LayoutParams) v.getLayoutParams();
                lp.height = lp.width = itemSize;
                v.setLayoutParams(lp);
            }

            // Before the size is known the cell is only sized, not colored, so nothing is drawn at
            // zero size.
            if (itemSize <= 0) {
                return;
            }

            TextView colorTextView = (TextView) holder.getView(R.id.iv_color);
            // The cell's color is shown through its text color, so the check mark and the
            // placeholder text are both painted in that color.
            colorTextView.setTextColor(Color.parseColor(color));

            if (!color.equalsIgnoreCase(selectedColor)) {
                colorTextView.setText(R.string.mailbox_parentheses_empty_space);
            } else {
                colorTextView.setText(R.string.mailbox_check_mark);
            }
        }

        public void setSelectedColor(String selectedColor) {
            // Redraws every cell so the old mark clears and the new one appears; null leaves no
            // cell marked.
            this.selectedColor = selectedColor;
            notifyDataSetChanged();
        }

        public String getSelectedColor() {
            return selectedColor;
        }
    }
}
