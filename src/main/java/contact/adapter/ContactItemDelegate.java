/*
 * Binds one contact per contact_item row. The email is set as text, the name goes through
 * MailNameTextView with the current highlight flag, and the avatar is keyed by email and labelled
 * with the display name from MailUtils.
 */
package contact.adapter;

import android.content.Context;
import android.view.View;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.adapter.SimpleAdapter;
import app.adapter.holder.ViewHolder;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.util6.MailUtils;

public class ContactItemDelegate extends SimpleAdapter<ContactItemModel> {
    private static transient IpChange $ipChange;

    /**
     * Shared by every row; setHighlighted only stores it, so rows pick up a change the next time
     * they are bound.
     */
    private boolean highlighted;

    public ContactItemDelegate(Context context) {
        super(context, ContactLayouts.contact_item);
    }

    @Override
    protected void bindViewHolder(ViewHolder vh, ContactItemModel data) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-906781589")) {
            change.ipc$dispatch("-906781589", new Object[]{this, vh, data});
        } else {
            vh.setText(ContactIds.item_email, data.email);

            // These casts rely on contact_item holding a MailNameTextView and an AvatarImageView
            // at these ids; any other view type there throws ClassCastException.
            MailNameTextView nameView = (MailNameTextView) vh.getView(ContactIds.item_name);
            nameView.bindName(data.email, data.name, highlighted);

            AvatarImageView avatarImageView = (AvatarImageView) vh.getView(ContactIds.item_avatar);
            avatarImageView.loadAvatar(data.email, MailUtils.getDisplayName(data.email, data.name));
            // Contact rows never show a divider.
            vh.setVisibility(ContactIds.item_divider, View.GONE);
        }
    }

    public void setHighlighted(boolean highlighted) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1528052669")) {
            change.ipc$dispatch("-1528052669", new Object[]{this, highlighted});
        } else {
            this.highlighted = highlighted;
        }
    }

}
