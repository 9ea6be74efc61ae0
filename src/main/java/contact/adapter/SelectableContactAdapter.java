/*
 * Reuses the sectioned contact list but builds each name from the contact's email and aliases,
 * passing the adapter's showAvatars flag on to the name view.
 */
package contact.adapter;

import android.content.Context;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.contact.model.ContactModel;

import app.util6.MailUtils;

public class SelectableContactAdapter extends ContactSectionAdapter {


    public SelectableContactAdapter(Context context, boolean selectable) {
        super(context, selectable);
    }

    @Override
    protected void bindName(MailNameTextView view, ContactModel item) {
        if (view != null && item != null) {
            // Uses aliases rather than name when building the display name.
            String name = MailUtils.getDisplayName(item.email, item.aliases);
            view.bindName(item.email, name, showAvatars);
        }
    }
}
