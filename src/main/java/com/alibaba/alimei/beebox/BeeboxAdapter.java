/*
 * Lists the account's mail tags so the user can pick a beebox; the list starts empty until
 * setLabels supplies the tags. Each row shows the tag's name and colour, and a mark when its tag
 * id equals the selected label's id. A row is handed out as a LabelModel built by toLabel, which
 * copies the id, name, colour and account key. Changing the tags or the selection calls
 * notifyDataSetChanged, so the list redraws.
 */
package com.alibaba.alimei.beebox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BaseListAdapter;

/**
 * The beeboxes to file a mail in (SelectBeeboxActivity): the account's mail tags, the selected one
 * marked. A row is handed out as the LabelModel the beebox screens pass on.
 */
public class BeeboxAdapter extends BaseListAdapter<MailTagModel> {
    /**
     * Only its mLabelId is compared against the rows; null leaves every row unmarked.
     */
    private LabelModel selectedLabel;

    public BeeboxAdapter(Context context, LabelModel selectedLabel) {
        super(context, new ArrayList<MailTagModel>());
        this.selectedLabel = selectedLabel;
    }

    /** The beebox of a mail tag: its id, name and colour. */
    public static LabelModel toLabel(MailTagModel tag) {
        if (tag == null) {
            return null;
        }
        LabelModel label = new LabelModel();
        label.mLabelId = tag.mTagId;
        label.mDisplayName = tag.mDisplayName;
        label.mColor = tag.mColor;
        label.mAccountKey = tag.mAccountKey;
        return label;
    }

    public void setLabels(List<MailTagModel> labels) {
        // The tags are copied, so later changes to the caller's list do not alter the rows; null
        // gives an empty list.
        items = labels != null ? new ArrayList<MailTagModel>(labels) : new ArrayList<MailTagModel>();
        notifyDataSetChanged();
    }

    public LabelModel getLabel(int position) {
        return toLabel(getItem(position));
    }

    public void setSelectedLabel(LabelModel selectedLabel) {
        this.selectedLabel = selectedLabel;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still shows the previous row, so every field is set again below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.alm_select_beebox_item, null);
        }
        MailTagModel tag = getItem(position);
        ((TextView) convertView.findViewById(R.id.beebox_name)).setText(tag.mDisplayName);
        convertView.findViewById(R.id.beebox_color).setBackgroundColor(tag.getColor());
        // TextUtils.equals counts two nulls as equal, so a selected label with a null id marks a
        // tag whose id is also null.
        boolean selected = selectedLabel != null && TextUtils.equals(selectedLabel.mLabelId, tag.mTagId);
        // INVISIBLE rather than GONE keeps the mark's space in the row layout.
        convertView.findViewById(R.id.beebox_selected).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
