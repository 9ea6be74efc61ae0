/*
 * Shows per-recipient revoke results as one title row followed by one row per
 * RevokeStatusModel.Item. setRevokeItems builds a mixed Object list. getItemType maps String
 * entries to type 0 and everything else to type 1, and createCreator returns the matching delegate
 * for each type. Only type 1 rows are enabled. The item delegate reads avatarMode from the adapter
 * through a weak reference, so rows bound before setAvatarMode use the default 0 and hide avatars.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.adapter.MultiTypeAdapter;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.widget.common.AvatarImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.holder.ViewHolder;
import app.adapter.creator.ItemCreator;

public class RevokeStatusAdapter extends MultiTypeAdapter<Object> {

  public RevokeStatusAdapter(Context context) {
    super(context);
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public boolean isEnabled(int position) {
    return getItemViewType(position) == 1;
  }

  @Override
  protected int getItemType(Object item) {
    // Only the title entry added in setRevokeItems is a String, so it alone is type 0.
    if (item instanceof String) {
      return 0;
    }
    return 1;
  }

  @Override
  protected ItemCreator createCreator(int itemType) {
    if (itemType == 0) {
      return new RevokeHeaderDelegate();
    }
    // Each item delegate gets this adapter so it can read avatarMode at bind time.
    return new RevokeItemDelegate(this);
  }

  /**
   * Null or empty data clears the list instead of showing a title alone. Otherwise the localized
   * title goes first, so three items give four rows.
   */
  public void setRevokeItems(List<RevokeStatusModel.Item> data) {
    if (data == null || data.isEmpty()) {
      setItems(null);
    } else {
      List<Object> items = new ArrayList<Object>(data.size() + 1);
      items.add(context.getString(UiResourceIds.revoke_status_title));
      items.addAll(data);
      setItems(items);
    }

  }

  public void setAvatarMode(int mAvatarMode) {
    this.avatarMode = mAvatarMode;
  }

  /**
   * 0 hides avatars in item rows; any other value shows them.
   */
  private int avatarMode;

  public static final class RevokeHeaderDelegate implements ItemCreator<String> {

    private RevokeHeaderDelegate() {
    }

    @Override
    public int getLayoutId() {
      return LayoutIds2.revoke_status_header;
    }

    @Override
    public View createView(Context context) {
      return null;
    }

    @Override
    public void bind(ViewHolder holder, String item, Object... payloads) {
      ((TextView) holder.findView(ResourceIds.revoke_header_text)).setText(item);
    }
  }

  public static final class RevokeItemDelegate implements ItemCreator<RevokeStatusModel.Item> {

    /**
     * Held weakly, so the delegate alone does not keep the adapter alive; bind does nothing once
     * the reference is cleared.
     */
    private WeakReference<RevokeStatusAdapter> adapterRef;

    public RevokeItemDelegate(RevokeStatusAdapter adapter) {
      this.adapterRef = new WeakReference<RevokeStatusAdapter>(adapter);
    }

    @Override
    public int getLayoutId() {
      return LayoutIds2.revoke_status_item;
    }

    @Override
    public View createView(Context context) {
      return null;
    }

    @Override
    public void bind(ViewHolder holder, RevokeStatusModel.Item item, Object... payloads) {
      RevokeStatusAdapter adapter = getAdapter();
      if (adapter == null) {
        return;
      }
      boolean showAvatar = adapter.avatarMode != 0;

      final AvatarImageView avatarView = (AvatarImageView) holder
          .findView(ResourceIds.revoke_avatar);
      // The email is passed as both address and name to the avatar; the name view below gets a
      // null name.
      avatarView.loadAvatar(item.email, item.email, showAvatar);

      final MailNameTextView fromTextView = (MailNameTextView) holder
          .findView(ResourceIds.revoke_name);
      fromTextView.bindName(item.email, null, showAvatar);
      holder.setText(ResourceIds.revoke_email, item.email);
      // The error text is resolved from the item's errCode through MailSupport.getTagName, using
      // the holder's context.
      holder.setText(ResourceIds.revoke_error, MailSupport.getTagName(holder.getContext(), item.errCode));
    }

    RevokeStatusAdapter getAdapter() {
      return adapterRef.get();
    }
  }
}
