/*
 * Lets the user pick which tags are attached to one mail, and manage the account's tag list.
 * onCreate checks the intent extras, builds the views and adapter, and registers an observer on
 * the account's tag displayer. It then queries the mail detail, copies the mail's current tag ids
 * into mSelectedTagIds and forces the displayer to reload. Each displayer callback calls
 * refreshTagData, which filters the tags, rebuilds the list and recounts the selection. In normal
 * mode a tap toggles a tag and the confirm button sends the whole set through changeMailTags. Edit
 * mode, switched from the right action-bar button, opens tags for editing or deletes them instead.
 */
package com.alibaba.alimei.ui.library.activity;

import app.dialog.BaseDialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.util.MailUtils;

import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.ui.library.ColorIds;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.SingletonHolder;
import com.alibaba.mail.base.activity.base.BaseActivity;

import app.util2.ToastUtils2;

import app.account.api.Callback2;

import app.adapter.MultiTypeAdapter;
import app.log4.Logger2;
import app.adapter.creator.ItemCreator;
import app.adapter.holder.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.account4.AlimeiSdkProxy;

public class MarkMailTagActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {

  /**
   * When true, taps on a tag open its edit page and the bottom bar is hidden. When false, taps
   * toggle the tag in mSelectedTagIds.
   */
  private boolean mEditMode;
  private String mAccountName;
  private String mServerId;
  /**
   * Tag ids chosen for the mail, seeded from the mail detail. It can also hold ids that are not
   * shown in the list; they are still sent on submit.
   */
  private HashSet<String> mSelectedTagIds;
  private ListView mListView;
  private View mConfirmView;
  private View mBottomView;
  private TextView mSelectedCountView;
  private TagListAdapter mAdapter;

  /**
   * Rows handed to the adapter: MailTagModel items, and in normal mode also
   * SingletonHolder.INSTANCE spacers and a String row for creating a tag.
   */
  private List<Object> mDisplayItems;
  /**
   * Displayer tags left after refreshTagData's filtering, in displayer order; mTagModelMap indexes
   * the same tags by mTagId.
   */
  private List<MailTagModel> mTagModels;
  private Map<String, MailTagModel> mTagModelMap;

  private AbsTagDisplayer mTagDisplayer;
  /**
   * Load success, data change and preload success all rebuild the list through refreshTagData.
   * Load errors are only logged.
   */
  private DisplayerObserver mDisplayerObserver = new DisplayerObserver() {
    @Override
    public void onLoadError(AlimeiSdkException exception) {
      Logger2.error("MarkMailTagActivity", "load tag exception", exception);
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadSuccess() {
      refreshTagData();
    }

    @Override
    public void onDataChanged() {
      refreshTagData();
    }

    @Override
    public void onPreloadSuccess() {
      refreshTagData();
    }
  };

  @Override
  public void onBackPressed() {
    // Back while editing only leaves edit mode, so the user returns to the selection list instead
    // of closing the screen.
    if (mEditMode) {
      toggleEditMode();
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (ResourceIds.id_action_bar_left == id) {
      finish();
    } else if (com.alibaba.cloudmail.R.id.rightButton == id) {
      toggleEditMode();
    } else if (ResourceIds.confirm_btn == id) {
      submitTagChanges();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // readIntentArguments has already called finish() on failure, so nothing else is set up; the
    // null checks in onDestroy cover this path.
    if (!readIntentArguments()) {
      return;
    }
    setContentView(LayoutIds2.mailui_mark_mail_tag_list_activity);
    initViews();
    bindListeners();
    setupAdapter();
    // The observer is registered before loadMailTags. loadMailTags creates the collections that
    // refreshTagData clears and fills.
    initTagDisplayer();
    loadMailTags();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering stops displayer callbacks from reaching refreshTagData after destruction. The
    // remaining blocks empty and drop the collections and detach the adapter.
    if (mTagDisplayer != null) {
      mTagDisplayer.unregisterObserver(mDisplayerObserver);
      mDisplayerObserver = null;
      mTagDisplayer = null;
    }
    if (mSelectedTagIds != null) {
      mSelectedTagIds.clear();
      mSelectedTagIds = null;
    }
    if (mTagModels != null) {
      mTagModels.clear();
      mTagModels = null;
    }
    if (mTagModelMap != null) {
      mTagModelMap.clear();
      mTagModelMap = null;
    }
    if (mDisplayItems != null) {
      mDisplayItems.clear();
      mDisplayItems = null;
    }
    if (mAdapter != null) {
      if (mListView != null) {
        mListView.setAdapter(null);
      }
      mAdapter.clear();
      mAdapter = null;
    }
  }

  @Override
  protected boolean isEnableActionBar() {
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Any item tap enables the confirm button, even one that changes nothing.
    if (mConfirmView != null) {
      mConfirmView.setEnabled(true);
    }
    if (mAdapter == null) {
      Logger2.verbose("MarkMailTagActivity",
          "onItemClick mAdapter is null, error!!!!!!");
      return;
    }

    if (mEditMode) {
      Object item = mAdapter.getItem(position);
      if (item instanceof MailTagModel) {
        openEditTag((MailTagModel) item);
      }
    } else {
      Object item = mAdapter.getItem(position);
      if (item instanceof MailTagModel) {
        MailTagModel tagModel = (MailTagModel) item;
        if (tagModel != null) {
          // Toggling an id adds it if absent and removes it if present. notifyDataSetChanged then
          // rebinds the rows so TagItemFactory shows the new selection state.
          if (mSelectedTagIds.contains(tagModel.mTagId)) {
            mSelectedTagIds.remove(tagModel.mTagId);
          } else {
            mSelectedTagIds.add(tagModel.mTagId);
          }
          updateSelectedCount();
          mAdapter.notifyDataSetChanged();
        } else {
          Logger2.verbose("MarkMailTagActivity",
              "onItemClick tagModel is null, error!!!!!!");
        }
      } else if (item instanceof String) {
        openCreateTag();
      }
    }
  }

  private void openCreateTag() {
    // A null model asks the router for the create form; the edit path below passes the tapped tag
    // instead.
    MailPageRouter.openAddOrUpdateTag(this, mAccountName, null);
  }

  private void openEditTag(MailTagModel mailTagModel) {
    MailPageRouter.openAddOrUpdateTag(this, mAccountName, mailTagModel);
  }

  private void bindListeners() {
    // The left button goes through onBackPressed, so in edit mode it leaves edit mode rather than
    // finishing.
    setLeftClickListener(v -> onBackClick(v));
    setRightClickListener(this);
    mListView.setOnItemClickListener(this);
    mConfirmView.setOnClickListener(this);
  }

  private void onBackClick(View v) {
    onBackPressed();
  }

  private void initViews() {
    initActionBar();
    mListView = (ListView) retrieveView(ResourceIds.tag_list_view);
    mConfirmView = (View) retrieveView(ResourceIds.confirm_btn);
    mSelectedCountView = (TextView) retrieveView(ResourceIds.selected_tag_cnt);
    mBottomView = (View) retrieveView(ResourceIds.bottom_layout);
  }

  private void initActionBar() {
    setLeftButton(UiResourceIds.mailui_default_icon_back);
    setTitle(UiResourceIds.mailui_mark_tag);
    setRightButton(UiResourceIds.mailui_default_edit);
    showRightButton(true);
  }

  private void toggleEditMode() {
    mEditMode = !mEditMode;
    // Entering edit mode hides the bottom confirm bar and disables the left button. Leaving
    // restores both. The list is rebuilt because the extra rows exist only in normal mode.
    if (mEditMode) {
      setRightButton(UiResourceIds.mailui_ic_action_complete);
      setTitle(UiResourceIds.mailui_tag_edit);
      mBottomView.setVisibility(View.GONE);
      enableLeftButton(false);
    } else {
      setRightButton(UiResourceIds.mailui_default_edit);
      setTitle(UiResourceIds.mailui_mark_tag);
      mBottomView.setVisibility(View.VISIBLE);
      enableLeftButton(true);
    }
    updateListData();
  }

  /**
   * Rebuilds the rows from mTagModels. With tags A and B in normal mode the result is [A, B,
   * spacer, create-string, spacer]. In edit mode it is just [A, B].
   */
  private void updateListData() {
    mDisplayItems.clear();
    if (mTagModels != null && !mTagModels.isEmpty()) {
      mDisplayItems.addAll(mTagModels);
    }
    if (!mEditMode) {
      mDisplayItems.add(SingletonHolder.INSTANCE);
      mDisplayItems.add(getString(UiResourceIds.mailui_create_signature));
      mDisplayItems.add(SingletonHolder.INSTANCE);
    }
    if (mAdapter != null) {
      mAdapter.replaceItems(mDisplayItems);
    }else {
      Logger2.verbose("MarkMailTagActivity",
              "mAdapter is null, error!!!!!!");
    }
  }

  private boolean readIntentArguments() {
    Intent intent = getIntent();
    mAccountName = intent.getStringExtra("account_name");
    mServerId = intent.getStringExtra("mail_server_id");
    // The server id is checked before the account name. The account must also pass
    // MailUtils.isValidAccount, otherwise the screen closes.
    if (TextUtils.isEmpty(mServerId)) {
      Logger2.verbose("MarkMailTagActivity", "serverId is empty, so return");
      finish();
      return false;
    }
    if (TextUtils.isEmpty(mAccountName)) {
      Logger2.verbose("MarkMailTagActivity", "accountName is empty, so return");
      finish();
      return false;
    }
    if (!MailUtils.isValidAccount(mAccountName)) {
      Logger2.verbose("MarkMailTagActivity",
          "accountName: " + mAccountName + " is not alimail, so return");
      finish();
      return false;
    }
    return true;
  }

  private void setupAdapter() {
    mAdapter = new TagListAdapter(this);
    mListView.setAdapter(mAdapter);
  }

  private void loadMailTags() {
    mDisplayItems = new ArrayList<>();
    mTagModels = new ArrayList<>();
    mSelectedTagIds = new HashSet<>();
    mTagModelMap = new HashMap<>();

    // Without a MailApi the screen closes before any query.
    MailApi mailApi = AlimeiSdkProxy.getMailApi(mAccountName);
    if (mailApi == null) {
      Logger2.verbose("MarkMailTagActivity", "getMailApi is null, so return");
      finish();
      return;
    }

    Callback2<MailDetailModel> queryCallback = new Callback2<MailDetailModel>() {
      @Override
      public void onSuccess(MailDetailModel mailDetailModel) {
        // Checked first because the query result can arrive after the user has left the screen.
        if (isFinished()) {
          Logger2.verbose("MarkMailTagActivity",
              "activity has been destroy, so return");
          return;
        }

        if (mailDetailModel == null) {
          Logger2.verbose("MarkMailTagActivity",
              "can not find mailDetail model with serverId: " + mServerId + ", accountName: "
                  + mAccountName);
          finish();
          return;
        }
        List<String> tags = mailDetailModel.tags;
        // The mail's stored tags become the starting selection, and an empty or null list gives an
        // empty selection.
        mSelectedTagIds.clear();
        if (tags != null && !tags.isEmpty()) {
          mSelectedTagIds.addAll(tags);
        }
        if (mTagDisplayer != null) {
          // The reload triggers an observer callback, and refreshTagData then recounts against the
          // selection just loaded.
          mTagDisplayer.forceReload();
        }
      }

      @Override
      public void onException(AlimeiSdkException exception) {
        Logger2.error("MarkMailTagActivity", "queryMailDetail fail", exception);
        if (!isFinished()) {
          finish();
        }
      }
    };
    mailApi.queryMailDetail(mServerId, false, queryCallback);
  }

  private void initTagDisplayer() {
    mTagDisplayer = AlimeiSdkProxy.getTagDisplayer(mAccountName);
    if (mTagDisplayer == null) {
      Logger2.verbose("MarkMailTagActivity", "getTagDisplayer null, so return");
      finish();
      return;
    }
    mTagDisplayer.registerObserver(mDisplayerObserver);
  }

  private void refreshTagData() {
    if (isFinished()) {
      return;
    }
    // mTagDisplayer is not null-checked here because the observer is registered only when
    // initTagDisplayer obtained a displayer.
    List<MailTagModel> mailTagModels = mTagDisplayer.getAllDatas();
    mTagModels.clear();
    mTagModelMap.clear();
    if (mailTagModels != null && !mailTagModels.isEmpty()) {
      for (MailTagModel mailTagModel : mailTagModels) {
        if (mailTagModel == null) {
          continue;
        }
        // Follow, complete, unread and important tags are never listed or counted. Their ids can
        // still sit in mSelectedTagIds from the mail detail, and submitTagChanges sends them
        // unchanged.
        if (MailTagModel.isFollowTag(mailTagModel) || MailTagModel.isCompleteTag(mailTagModel)) {
          continue;
        }
        if (MailTagModel.isUnreadTag(mailTagModel) || MailTagModel.isImportantTag(mailTagModel)) {
          continue;
        }
        mTagModelMap.put(mailTagModel.mTagId, mailTagModel);
        mTagModels.add(mailTagModel);
      }
    }
    // The edit button is enabled only when at least one listable tag remains.
    enableRightButton(!mTagModels.isEmpty());
    updateSelectedCount();
    mConfirmView.setEnabled(true);
    updateListData();
  }

  private static void dismissDialog(BaseDialog2 dialog, View view) {
    dialog.dismiss();
  }

  /**
   * Counts only selected ids that are in mTagModelMap. For a selection {A, U, Z}, where only A is
   * listed and U is an unread tag, the label shows 1.
   */
  private void updateSelectedCount() {
    int tagSize = 0;
    for (String tagId : mSelectedTagIds) {
      if (mTagModelMap.containsKey(tagId)) {
        ++tagSize;
      }
    }
    mSelectedCountView.setText(String.format(getString(UiResourceIds.mailui_selected_tag_cnt), tagSize));
  }

  private void setResultTags() {
    Intent intent = new Intent();
    intent.putExtra("mail_server_id", mServerId);
    // The result carries the server id plus a copy of the full selected id set under EXTRA_STREAM,
    // and only after a successful change.
    intent.putStringArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(mSelectedTagIds));
    setResult(Activity.RESULT_OK, intent);
  }

  private void submitTagChanges() {
    MailAdditionalApi addtionalApi = AlimeiSdkProxy.getMailAdditionalApi(mAccountName);
    if (addtionalApi != null) {
      Logger2.verbose("MarkMailTagActivity",
          "begin change tag: " + mSelectedTagIds);
      
      // On true the screen toasts success, returns the result and closes. On false or null it
      // toasts failure and closes with no result set. An exception is only logged and leaves the
      // screen open.
      Callback2<Boolean> changeCallback = new Callback2<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
          if (isFinished()) {
            return;
          }
          if (aBoolean != null && aBoolean) {
            ToastUtils2.showShortToast(MarkMailTagActivity.this, UiResourceIds.mailui_mark_success);
            setResultTags();
          } else {
            ToastUtils2.showShortToast(MarkMailTagActivity.this, UiResourceIds.mailui_mark_failed);
          }
          finish();
        }

        @Override
        public void onException(AlimeiSdkException exception) {
          Logger2.errorWithThrowable("MarkMailTagActivity", exception);
        }
      };

      // The whole set is sent, not a diff: tags the user unticked are simply absent from the list.
      addtionalApi.changeMailTags(mServerId, new ArrayList<String>(mSelectedTagIds), changeCallback);
    } else {
      Logger2.verbose("MarkMailTagActivity",
          "obtain mailAddtionApi null, so do nothing!!!!!");
    }

  }

  private void showDeleteDialog(MailTagModel mailTagModel) {
    final BaseDialog2 dialog = BaseDialog2.create2(this);
    dialog.setTitle(UiResourceIds.mailui_create_or_edit_tag_error);
    dialog.setMessage(UiResourceIds.mailui_tag_delete_confirm);
    // The neutral button, labelled OK, runs the deletion. The positive button, labelled cancel,
    // only dismisses.
    dialog.addNeutralButton(getString(UiResourceIds.mailui_button_ok), v -> confirmDeleteTag(mailTagModel, dialog, v));
    dialog.addPositiveButton(getString(UiResourceIds.mailui_button_cancel), v -> dismissDialog(dialog, v));
    dialog.show();
  }

  private void confirmDeleteTag(MailTagModel mailTagModel, BaseDialog2 dialog, View view) {
    deleteTag(mailTagModel);
    dialog.dismiss();
  }

  private void deleteTag(MailTagModel mailTagModel) {
    if (mailTagModel == null) {
      Logger2.verbose("MarkMailTagActivity", "delte tag fail for tagModel is null");
      return;
    }
    // Both callbacks close the loading dialog and toast the outcome. The list itself is not
    // changed here; it is refreshed only through the displayer observer.
    Callback2<Boolean> deleteCallback = new Callback2<Boolean>() {
      @Override
      public void onSuccess(Boolean aBoolean) {
        if (isFinished()) {
          return;
        }
        dismissLoadingDialog();
        if (aBoolean != null && aBoolean) {
          ToastUtils2.showShortToast(MarkMailTagActivity.this, UiResourceIds.mailui_tag_delete_success);
        } else {
          ToastUtils2.showShortToast(MarkMailTagActivity.this, UiResourceIds.mailui_tag_delete_fail);
        }
      }

      @Override
      public void onException(AlimeiSdkException exception) {
        Logger2.errorWithThrowable("MarkMailTagActivity", exception);
        if (isFinished()) {
          return;
        }
        dismissLoadingDialog();
        ToastUtils2.showShortToast(MarkMailTagActivity.this, UiResourceIds.mailui_tag_delete_fail);
      }
    };
    TagApi tagApi = AlimeiSdkProxy.getTagApi(mAccountName);
    if (tagApi != null) {
      tagApi.removeTag(mailTagModel.mTagId, deleteCallback);
      // The loading dialog is shown only when a TagApi exists, so the missing-API branch never
      // leaves a dialog open.
      showLoadingDialog(UiResourceIds.mailui_please_wait, UiResourceIds.mailui_tag_deleting);
    } else {
      Logger2.verbose("MarkMailTagActivity", "delte tag fail for tagApi is null");
    }
  }

  /**
   * Maps row objects to three view types, and getViewTypeCount must stay equal to the number of
   * values getItemType can return.
   */
  public final class TagListAdapter extends MultiTypeAdapter<Object> {

    public TagListAdapter(Context context) {
      super(context);
    }

    // Item types: 0 = tag, 1 = spacer, 2 = "create tag" entry
    @Override
    protected int getItemType(Object o) {
      if (o instanceof MailTagModel) {
        return 0;
      } else if (o instanceof String) {
        return 2;
      }
      // Anything that is neither a tag nor a String, in practice SingletonHolder.INSTANCE, is
      // treated as a spacer.
      return 1;
    }

    @Override
    protected ItemCreator createCreator(int itemViewType) {
      switch (itemViewType) {
        case 0:
          return new TagItemFactory();
        case 1:
          return new SpacerItemFactory();
        case 2:
          return new CreateTagItemFactory();
      }
      return new SpacerItemFactory();
    }

    @Override
    public boolean isEnabled(int position) {
      int itemType = getItemViewType(position);
      // Spacer rows are not clickable, so onItemClick only sees tags or the create entry.
      if (itemType == 1) {
        return false;
      }
      return true;
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }
  }

  public final class TagItemFactory implements ItemCreator<MailTagModel> {

    @Override
    public int getLayoutId() {
      return LayoutIds2.mailui_item_mail_tag;
    }

    @Override
    public void bind(ViewHolder holder, MailTagModel item, Object... args) {
      if (item == null) {
        return;
      }
      // Both factories bind the same mailui_item_mail_tag layout. Each sets visibility on every
      // sub-view, so reused rows do not keep state from the other row kind.
      View deleteIcon = holder.findView(ResourceIds.id_tag_icon);
      TextView tagNameView = (TextView) holder.findView(ResourceIds.id_name);
      TextView tagCountView = (TextView) holder.findView(ResourceIds.id_summary);
      View divider = holder.findView(ResourceIds.id_divider);
      View right_arrow = holder.findView(ResourceIds.id_right_arrow);

      // The name view only takes the tag's colour. The display name goes into the summary view.
      tagNameView.setTextColor(item.getColor());
      tagCountView.setText(item.mDisplayName);

      if (mEditMode) {
        deleteIcon.setVisibility(View.VISIBLE);
        divider.setVisibility(View.GONE);
        right_arrow.setVisibility(View.VISIBLE);
        // The listener is attached only in edit mode, when the icon is visible.
        deleteIcon.setOnClickListener(v -> onDeleteClick(item, v));
      } else {
        deleteIcon.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        right_arrow.setVisibility(View.GONE);

        // The view with id id_divider marks selection in normal mode. It is shown only for
        // selected tags, overriding the VISIBLE set just above.
        int visibility = mSelectedTagIds.contains(item.mTagId) ? View.VISIBLE : View.GONE;
        divider.setVisibility(visibility);
      }
    }

    private void onDeleteClick(MailTagModel item, View v) {
      showDeleteDialog(item);
    }

    @Override
    public View createView(Context context) {
      return null;
    }
  }

  public final class CreateTagItemFactory implements ItemCreator<String> {
    @Override
    public int getLayoutId() {
      return LayoutIds2.mailui_item_mail_tag;
    }

    @Override
    public void bind(ViewHolder holder, String item, Object... args) {
      View deleteIcon = holder.findView(ResourceIds.id_tag_icon);
      TextView tagNameView = (TextView) holder.findView(ResourceIds.id_name);
      TextView tagCountView = (TextView) holder.findView(ResourceIds.id_summary);
      View divider = holder.findView(ResourceIds.id_divider);
      View right_arrow = holder.findView(ResourceIds.id_right_arrow);

      // The create entry uses fixed black and gray colours instead of a tag colour, and hides the
      // delete icon, marker and arrow.
      tagNameView.setTextColor(holder.getContext().getResources().getColor(ColorIds.mailui_black));
      tagNameView.setText(UiResourceIds.mailui_add);

      tagCountView.setText(item);
      tagCountView.setTextColor(holder.getContext().getResources().getColor(ColorIds.mailui_gray));
      divider.setVisibility(View.GONE);
      right_arrow.setVisibility(View.GONE);
      deleteIcon.setVisibility(View.GONE);
    }

    @Override
    public View createView(Context context) {
      return null;
    }
  }

  /**
   * Spacers have no layout id (0) and build a plain full-width view in createView. Its height
   * comes from mailui_common_list_space, and there is nothing to bind.
   */
  public final class SpacerItemFactory implements ItemCreator<SingletonHolder> {
    @Override
    public int getLayoutId() {
      return 0;
    }

    @Override
    public View createView(Context context) {
      View view = new View(context);
      AbsListView.LayoutParams layoutParams =
          new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              context.getResources().getDimensionPixelSize(DimenRes.mailui_common_list_space));
      view.setLayoutParams(layoutParams);
      return view;
    }

    @Override
    public void bind(ViewHolder holder, SingletonHolder item, Object... args) {

    }
  }
}
