/*
 * Shows department chain entries as department_item rows. The entry whose id matches the stored
 * selected id is drawn in the highlight color and all others in the normal color.
 */
package contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.alimei.contact.model.DepartmentChainInfoModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.adapter.SimpleAdapter;
import app.adapter.holder.ViewHolder;
import app.contact.res.ColorIds;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;

public class SelectableItemDelegate extends SimpleAdapter<DepartmentChainInfoModel> {
    private static transient IpChange $ipChange;

    private String selectedId;

    public SelectableItemDelegate(Context context) {
        super(context, ContactLayouts.department_item);
    }

    @Override
    protected void bindViewHolder(ViewHolder vh, DepartmentChainInfoModel data) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1167488680")) {
            change.ipc$dispatch("-1167488680", new Object[]{this, vh, data});
        } else {
            vh.setText(ContactIds.item_name, data.getName());
            // TextUtils.equals treats two nulls as equal, so when no id is selected, an entry
            // whose id is also null is highlighted.
            vh.setTextColor(ContactIds.item_name, vh.getContext().getResources().getColor(TextUtils.equals(selectedId, data.getId()) ? ColorIds.highlight_text : ColorIds.normal_text));
            // The divider is hidden only on the last row; with five items, position 4 equals
            // getCount() - 1 and shows none.
            vh.setVisibility(ContactIds.item_divider, vh.getPosition() == getCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only stores the id; colors change when rows are bound again.
     */
    public void setSelectedId(String selectedId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1179281523")) {
            change.ipc$dispatch("-1179281523", new Object[]{this, selectedId});
        } else {
            this.selectedId = selectedId;
        }
    }

}
