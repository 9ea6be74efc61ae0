/*
 * Turns a map of participant lists keyed "from", "to", "cc" and "bcc" into one flat list for a
 * ListView, with a generated header row before each non-empty group and that group's participants
 * after it. Header rows carry recipientAddressType Integer.MIN_VALUE, which getItemViewType maps
 * to type 0; every other row is type 1 and is the only kind that is enabled. getView reuses a
 * recycled row only when its ItemViewHolder has the same type, then binds through that holder.
 * Participant rows show a delivery status line only when isSentByMe holds, so currentAddress,
 * selfAddresses and highlightEnabled should be set before rendering, together with the sender that
 * setRecipientGroups captures.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import app.account.util.MailUtils;
import app.adapter.BaseListAdapter;
import app.util2.ViewUtils2;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.widget.common.AvatarImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MailParticipantsAdapter extends BaseListAdapter<MailParticipantsModel> {
    /**
     * Address of the viewing account. isSentByMe compares it with fromAddress, and bind passes it
     * to the account and same-org checks.
     */
    private String currentAddress = null;
    /**
     * Address of the first sender from the last setRecipientGroups call. It is null when that call
     * had no from group or got a null map.
     */
    private String fromAddress = null;
    /**
     * isSentByMe returns true only while this is true, so it gates the status line.
     */
    private boolean highlightEnabled;
    /**
     * Read directly by ParticipantViewHolder.bind and passed on to the avatar and name views.
     */
    public boolean showAvatar;
    /**
     * isSentByMe looks up the sender address after lowercasing it, so an entry only matches if it
     * is stored in lower case.
     */
    private Set<String> selfAddresses;

    /**
     * Maps a participant status string to the text resource shown for it. A status missing from
     * the map gives null in bind, which then shows the unknown text.
     */
    static final ArrayMap<String, Integer> statusTextIds = new ArrayMap<String, Integer>(6);

    static {
        statusTextIds.put("read", UiResourceIds.participant_status_read);
        statusTextIds.put("unread", UiResourceIds.participant_status_unread);
        statusTextIds.put("sending", UiResourceIds.participant_status_sending);
        statusTextIds.put("sent", UiResourceIds.participant_status_sent);
        statusTextIds.put("unknown", UiResourceIds.participant_status_unknown);
        statusTextIds.put("fail", UiResourceIds.participant_status_fail);
        statusTextIds.put("quarantine", UiResourceIds.participant_status_quarantine);
    }

    public void setSelfAddresses(Set<String> selfAddresses) {
        this.selfAddresses = selfAddresses;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public MailParticipantsAdapter(Activity context) {
        super(context);
    }

    /**
     * Only participant rows (type 1) are enabled; header rows are not.
     */
    @Override public boolean isEnabled(int position) {
        return 1 == getItemViewType(position);
    }

    @Override public int getItemViewType(int position) {
        final MailParticipantsModel item = items.get(position);
        // Integer.MIN_VALUE is the marker setRecipientGroups puts on header rows, so those rows
        // become type 0.
        if (item.recipientAddressType == Integer.MIN_VALUE) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * With two types, the ListView keeps separate recycle pools for header and participant rows.
     */
    @Override public int getViewTypeCount() {
        return 2;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ItemViewHolder holder = null;
        // A recycled view is kept only if its tag is a holder of the same view type. Otherwise
        // both the view and the holder are dropped, and a new row is inflated below.
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ItemViewHolder) {
                holder = (ItemViewHolder) tag;
                if (viewType != holder.viewType) {
                    holder = null;
                    convertView = null;
                }
            } else {
                convertView = null;
            }
        }

        if (convertView == null || holder == null) {
            ItemViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    viewHolder = new ParticipantViewHolder();
                    break;
                case 0:
                default:
                    viewHolder = new HeaderViewHolder();
                    break;
            }
            holder = viewHolder;
            convertView = holder.createView((Activity) context);
            convertView.setTag(holder);
        }
        // Set on every call, so a participant holder can reach isSentByMe through its adapter
        // field.
        holder.adapter = this;

        MailParticipantsModel item = items.get(position);
        // The sender's model is changed in place to status "read". Its status line, when shown,
        // therefore reads as read whatever status it arrived with.
        if("from".equals(item.recipientType)){
            item.status = "read";
        }
        holder.bind(context, item);
        return convertView;
    }

    /**
     * Rebuilds items in the fixed order from, to, cc, bcc. A missing or empty group gets no header
     * and no rows. Example: one sender, two to and no cc or bcc give five rows: from header,
     * sender, to header, then the two recipients. A null map clears the list. Either way the call
     * ends with notifyDataSetChanged.
     */
    public void setRecipientGroups(Map<String, List<MailParticipantsModel>> groups) {
        // Reset first, so a map without senders does not leave the previous sender in effect for
        // isSentByMe.
        fromAddress = null;
        if (groups == null) {
            items = null;
        } else {
            final List<MailParticipantsModel> fromList = groups.get(
                    "from");
            final List<MailParticipantsModel> toList = groups.get(
                    "to");
            final List<MailParticipantsModel> ccList = groups.get(
                    "cc");
            final List<MailParticipantsModel> bccList = groups.get(
                    "bcc");

            final int fromCount = fromList == null ? 0 : fromList.size();
            final int toCount = toList == null ? 0 : toList.size();
            final int ccCount = ccList == null ? 0: ccList.size();
            final int bccCount = bccList == null ? 0: bccList.size();

            // The capacity counts participants only; up to four header rows are added beyond it
            // and the list grows to fit them.
            final List<MailParticipantsModel> modelList =
                    new ArrayList<>(toCount + ccCount + fromCount + bccCount);

            if (fromCount > 0) {
                // add From
                MailParticipantsModel model = new MailParticipantsModel();
                // Header marker that getItemViewType turns into type 0.
                model.recipientAddressType = Integer.MIN_VALUE;
                model.recipientType = "from";
                modelList.add(model);
                modelList.addAll(fromList);
                // Only the first sender's address is kept, and isSentByMe checks only that one.
                fromAddress = fromList.get(0).recipientAddress;
            }

            if (toCount > 0) {
                // add To
                MailParticipantsModel model = new MailParticipantsModel();
                model.recipientAddressType = Integer.MIN_VALUE;
                model.recipientType = "to";
                modelList.add(model);
                modelList.addAll(toList);
            }

            if (ccCount > 0) {
                // add CC
                MailParticipantsModel ccModel = new MailParticipantsModel();
                ccModel.recipientAddressType = Integer.MIN_VALUE;
                ccModel.recipientType = "cc";
                modelList.add(ccModel);
                modelList.addAll(ccList);
            }

            if (bccCount > 0) {
                // add BCC
                MailParticipantsModel ccModel = new MailParticipantsModel();
                ccModel.recipientAddressType = Integer.MIN_VALUE;
                ccModel.recipientType = "bcc";
                modelList.add(ccModel);
                modelList.addAll(bccList);
            }

            items = modelList;
        }

        notifyDataSetChanged();
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * Row holder stored as the view's tag. Each subclass fixes viewType in its constructor, and
     * getView checks it before reusing a recycled view.
     */
    abstract static class ItemViewHolder {
        public final int viewType;
        /**
         * Assigned by getView before each bind; null until then.
         */
        MailParticipantsAdapter adapter;

        public ItemViewHolder(int viewType) {
            this.viewType = viewType;
        }

        public abstract View createView(Context context);
        public abstract void bind(Context context, MailParticipantsModel model);
    }

    public static class HeaderViewHolder extends ItemViewHolder {
        protected TextView labelView;

        public HeaderViewHolder() {
            super(0);
        }

        @Override
        public void bind(Context context, MailParticipantsModel participantsModel) {
            // Any recipientType other than from, to or cc falls through to the bcc label.
            if ("from".equals(participantsModel.recipientType)) {
                labelView.setText(UiResourceIds.participant_label_from);
            } else if ("to".equals(participantsModel.recipientType)) {
                labelView.setText(UiResourceIds.participant_label_to);
            } else if ("cc".equals(participantsModel.recipientType)) {
                labelView.setText(UiResourceIds.participant_label_cc);
            } else {
                labelView.setText(UiResourceIds.participant_label_bcc);
            }
        }

        @Override
        public View createView(Context context) {
            // Inflated with a null parent, so no parent layout params apply at inflate time.
            final View view = LayoutInflater.from(context).inflate(
                    LayoutIds2.participant_header, null);

            labelView = (TextView) view.findViewById(ResourceIds.participant_header_label);
            return view;
        }
    }

    /**
     * True only when highlightEnabled is set, both addresses are known, and the sender either
     * equals currentAddress exactly (case-sensitive) or its lowercased form is in selfAddresses.
     * Example: currentAddress "a@x", sender "A@x" and selfAddresses {"a@x"} fail the first check
     * but pass the second.
     */
    public boolean isSentByMe() {
        if(currentAddress != null && fromAddress != null && highlightEnabled){
            if(TextUtils.equals(currentAddress, fromAddress)){
                return true;
            }
            if (selfAddresses != null && selfAddresses.contains(fromAddress.toLowerCase())){
                return true;
            }
        }
        return false;
    }

    /**
     * An inner, non-static class, so bind can read the adapter's showAvatar, currentAddress and
     * context directly.
     */
    public class ParticipantViewHolder extends ItemViewHolder {
        AvatarImageView avatarView;
        TextView statusView;
        MailNameTextView nameView;
        TextView addressView;
        View dividerView;
        View badgeView;

        public ParticipantViewHolder() {
            super(1);
        }

        @Override
        public void bind(Context context, MailParticipantsModel model) {
            // Looked up before the branch; null for a status the map does not contain, including a
            // null status.
            Integer statusResId = statusTextIds.get(model.status);
            final Resources r = context.getResources();
            // The status line appears only for mail the viewer sent, and only when
            // MailUtils.isValidAccount accepts currentAddress. Unread gets its own color; every
            // other status uses the normal color.
            if (adapter.isSentByMe() && MailUtils.isValidAccount(currentAddress)) {
                if ("unread".equals(model.status)) {
                    statusView.setTextColor(r.getColor(ColorRes2.status_unread_color));
                } else {
                    statusView.setTextColor(r.getColor(ColorRes2.status_color));
                }
                if (statusResId != null) {
                    statusView.setText(statusResId);
                } else {
                    // Statuses missing from the map show the unknown text.
                    statusView.setText(statusTextIds.get("unknown"));
                }
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }

            String name = model.recipientName;
            String address = model.recipientAddress;
            // Falls back to the address when the name is null or empty, so avatar and name views
            // always get text.
            name = TextUtils.isEmpty(name)? address: name;
            // Participants MailUtils.isSameOrg pairs with the viewer get a distinct name color.
            if (MailUtils.isSameOrg(currentAddress, address)) {
                nameView.setTextColor(ContextCompat.getColor(MailParticipantsAdapter.this.context, ColorRes2.same_org_name_color));
            } else {
                nameView.setTextColor(ContextCompat.getColor(MailParticipantsAdapter.this.context, ColorRes2.name_color));
            }
            avatarView.loadAvatar(address, name, showAvatar);
            nameView.bindName(address, name, showAvatar);

            addressView.setText(address);

            // The badge shows only for recipientAddressType 2. INVISIBLE rather than GONE keeps
            // the badge's space in the layout.
            if (2 != model.recipientAddressType) {
                badgeView.setVisibility(View.INVISIBLE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View createView(Context context) {

            final View view = LayoutInflater.from(context).inflate(
                    LayoutIds2.participant_item, null);
            statusView = (TextView) ViewUtils2.findView(view,
                    ResourceIds.participant_status);
            avatarView = (AvatarImageView) view.findViewById(
                    ResourceIds.participant_avatar);
            nameView = (MailNameTextView) view.findViewById(
                    ResourceIds.participant_name);
            addressView = (TextView) view.findViewById(
                    ResourceIds.participant_address);
            dividerView = view.findViewById(
                    ResourceIds.participant_divider);
            badgeView = view.findViewById(
                    ResourceIds.participant_badge);

            return view;
        }
    }
}
