/*
 * Shows the chosen recipients in a single layout. The name of any item whose value equals
 * selectedEmail is colored differently from the rest, and the row after the last item gets no
 * divider.
 */
package contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.adapter.SimpleAdapter;
import app.contact.res.ColorIds;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.adapter.holder.ViewHolder;
import mail.recipient.ValueItem;

/**
 * 已选中的联系人列表
 */
public class SelectedItemAdapter extends SimpleAdapter<ValueItem> {

    private String selectedEmail;

    private final Context context;

    public SelectedItemAdapter(Context context) {
        super(context, ContactLayouts.SELECTED_ITEM);
        this.context = context;
    }

    public void setSelectedEmail(String selectedEmail) {
        this.selectedEmail = selectedEmail;
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, ValueItem item) {
        holder.setText(ContactIds.NAME, item.getName());
        // TextUtils.equals treats two nulls as equal, so a null selectedEmail also highlights
        // items whose value is null.
        holder.setTextColor(ContactIds.NAME, context.getResources().getColor(TextUtils.equals(selectedEmail, item.getValue()) ? ColorIds.SELECTED_TEXT : ColorIds.NORMAL_TEXT));
        // Hides the divider on the last row: with 3 items only position 2 equals getCount() - 1,
        // so only that row loses its divider.
        holder.setVisibility(ContactIds.DIVIDER, holder.getPosition() == getCount() - 1 ? View.GONE : View.VISIBLE);
    }
}
