/*
 * Turns a folder list into rows for choosing where to move mail. setFolders flattens top-level
 * folders and their direct children into items2, puts the inbox and its children first, inserts
 * title rows, and hands the list to BaseListAdapter. getItemViewType classifies each row as title,
 * divider or folder, and getView reuses or builds a view holder of that type. isEnabled disables
 * title and divider rows as well as the folder passed to setSelectedFolder. Holders keep only a
 * weak reference to the adapter and skip binding once it has been collected.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.adapter.BaseListAdapter;
import app.util2.ViewUtils2;

import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.mail.FolderNameFormatter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MailboxMoveListAdapter extends BaseListAdapter<Object> {
    private static transient IpChange $ipChange;
    private Context context3;
    /**
     * Matched by id in isEnabled to disable its row; bindView reads the result, so rows bound
     * after it is set reflect it.
     */
    private FolderModel selectedFolder;
    /**
     * Title rows are created once in the constructor and reinserted by every setFolders call.
     */
    private TitleItem inboxTitle;
    private TitleItem folderTitle;
    /**
     * Backing list, rebuilt in place by setFolders and passed to setItems.
     */
    private List<Object> items2;

    /**
     * Ordinals serve as view type ids, so getViewTypeCount equals the number of constants and each
     * type id lies between 0 and that count minus one, as the list view requires.
     */
    enum Type {
        Folder,
        Title,
        Divider;

    }

    private static class TitleItem {
        String title;

        public TitleItem(String title) {
            this.title = title;
        }
    }

    /**
     * Marker row drawn as a divider line; it carries no data.
     */
    private static class DividerItem {
    }

    public MailboxMoveListAdapter(Context context) {
        super(context);
        this.context3 = context;
        this.inboxTitle = new TitleItem(context.getString(UiResourceIds.careTitle));
        this.folderTitle = new TitleItem(context.getString(UiResourceIds.folderTitle));

        this.items2 = new ArrayList<Object>();
    }

    public void setSelectedFolder(FolderModel folder) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-109592832")) {
            ipChange.ipc$dispatch("-109592832", new Object[]{this, folder});
            return;
        }
        this.selectedFolder = folder;
    }

    @Override
    public int getItemViewType(int position) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1877964196")) {
            return ((Integer) ipChange.ipc$dispatch("-1877964196", new Object[]{this, Integer.valueOf(position)})).intValue();
        }
        // Anything that is neither a title nor a divider, null included, is treated as a folder
        // row.
        Object item = this.getItem(position);
        if (item instanceof TitleItem)
            return Type.Title.ordinal();
        if (item instanceof DividerItem)
            return Type.Divider.ordinal();
        return Type.Folder.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-593477087")) {
            return ((Integer) ipChange.ipc$dispatch("-593477087", new Object[]{this})).intValue();
        }
        return Type.values().length;
    }

    /**
     * Only folder rows can be tapped. A folder row is disabled when its id equals the selected
     * folder's id; with no selection or a null item it stays enabled.
     */
    @Override
    public boolean isEnabled(int index) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1329083836")) {
            return ((Boolean) ipChange.ipc$dispatch("1329083836", new Object[]{this, Integer.valueOf(index)})).booleanValue();
        }
        int type = this.getItemViewType(index);
        if (type == Type.Folder.ordinal()) {
            FolderModel folder = (FolderModel) this.getItem(index);
            if (folder == null || this.selectedFolder == null) {
                return true;
            }
            // the folder the mail already sits in cannot be chosen
            return folder.getId() != this.selectedFolder.getId();
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1042143817")) {
            return (View) ipChange.ipc$dispatch("-1042143817", new Object[]{this, Integer.valueOf(position), convertView, parent});
        }
        int type = this.getItemViewType(position);
        // A recycled view is reused only when the type stored under viewTypeTag matches this row's
        // type; otherwise a new view is built, because the old holder's widgets belong to another
        // layout.
        if (convertView != null) {
            int lastType = ((Integer) convertView.getTag(ResourceIds.viewTypeTag)).intValue();
            if (type != lastType) {
                convertView = null;
            }
        }

        BaseViewHolder holder = null;
        if (convertView == null) {
            if (type == Type.Folder.ordinal())
                holder = new FolderViewHolder(this);
            else if (type == Type.Title.ordinal())
                holder = new TitleViewHolder(this);
            else if (type == Type.Divider.ordinal())
                holder = new DividerViewHolder(this);
            // The type goes under a keyed tag and the holder under the plain tag, so both can be
            // read back when the view is recycled.
            convertView = holder.createView(context3, type);
            convertView.setTag(ResourceIds.viewTypeTag, Integer.valueOf(type));
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }

        // The holder is raw-typed, so the item is passed unchecked; the row type check above is
        // what makes the item match the holder.
        holder.bindView(context3, position, this.getItem(position), parent);

        return convertView;
    }

    public static class FolderViewHolder extends BaseViewHolder<FolderModel> {
        private static transient IpChange $ipChange;
        TextView typeView;
        TextView nameView;
        TextView detailView;
        TextView badgeView;

        FolderViewHolder(MailboxMoveListAdapter adapter) {
            super(adapter);
        }

        /**
         * Inflates the folder row layout and caches its four text views for later binding.
         */
        @Override
        public View createView(Context context, int type) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1507090366")) {
                return (View) ipChange.ipc$dispatch("-1507090366", new Object[]{this, context, Integer.valueOf(type)});
            }
            View view = View.inflate(context, LayoutIds2.folderItem, null);
            typeView = (TextView) ViewUtils2.findView(view, ResourceIds.folderTypeView);
            nameView = (TextView) ViewUtils2.findView(view, ResourceIds.folderNameView);
            detailView = (TextView) ViewUtils2.findView(view, ResourceIds.folderDetailView);
            badgeView = (TextView) ViewUtils2.findView(view, ResourceIds.folderBadgeView);

            return view;
        }

        /**
         * Returns without binding when the adapter has been collected. The row's enabled state
         * drives the colours: the type label uses the formatter's colour for that state, and the
         * name uses folderNameEnabled when enabled, otherwise the same colour as the type label.
         * The badge is always hidden in this list.
         */
        @Override
        public void bindView(Context context, int position, FolderModel folder, ViewGroup parent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-199170054")) {
                ipChange.ipc$dispatch("-199170054", new Object[]{this, context, Integer.valueOf(position), folder, parent});
                return;
            }
            MailboxMoveListAdapter adapter = this.getAdapter();
            if (adapter == null) {
                return;
            }
            boolean isEnable = adapter.isEnabled(position);
            int typeTextRes = FolderNameFormatter.getTypeTextRes(folder.type);
            typeView.setText(typeTextRes);
            int typeColor = FolderNameFormatter.getTypeColorRes(-1, adapter.isEnabled(position));
            typeView.setTextColor(context.getResources().getColor(typeColor));

            // The display name is formatted from the folder type and raw name, using the adapter's
            // context.
            String name = FolderNameFormatter.getDisplayName(adapter.context3, folder.type, folder.name);
            nameView.setText(name);
            int nameColor = isEnable ? ColorRes2.folderNameEnabled : typeColor;
            nameView.setTextColor(context.getResources().getColor(nameColor));

            badgeView.setVisibility(View.GONE);
        }
    }

    public static class DividerViewHolder extends BaseViewHolder<DividerItem> {
        private static transient IpChange $ipChange;

        DividerViewHolder(MailboxMoveListAdapter adapter) {
            super(adapter);
        }

        /**
         * Builds the divider in code: a padded FrameLayout holding a line one pixel high that
         * spans the full width.
         */
        @Override
        public View createView(Context context, int type) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-2139710435")) {
                return (View) ipChange.ipc$dispatch("-2139710435", new Object[]{this, context, Integer.valueOf(type)});
            }
            FrameLayout divider = new FrameLayout(context);
            int vpad = context.getResources().getDimensionPixelSize(DimenRes.dividerPaddingVertical);
            int hpad = context.getResources().getDimensionPixelSize(DimenRes.dividerPaddingHorizontal);
            divider.setPadding(hpad, vpad, hpad, vpad);

            View line = new View(context);
            line.setBackgroundResource(ResourceDrawables.dividerLine);
            divider.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return divider;
        }

        /**
         * Divider rows carry no data, so binding changes nothing.
         */
        @Override
        public void bindView(Context context, int position, DividerItem item, ViewGroup parent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1660235345")) {
                ipChange.ipc$dispatch("-1660235345", new Object[]{this, context, Integer.valueOf(position), item, parent});
            }
        }
    }

    public static class TitleViewHolder extends BaseViewHolder<TitleItem> {
        private static transient IpChange $ipChange;
        private TextView titleView;

        TitleViewHolder(MailboxMoveListAdapter adapter) {
            super(adapter);
        }

        @Override
        public View createView(Context context, int type) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-952581412")) {
                return (View) ipChange.ipc$dispatch("-952581412", new Object[]{this, context, Integer.valueOf(type)});
            }
            View view = View.inflate(context, LayoutIds2.titleItem, null);
            titleView = (TextView) ViewUtils2.findView(view, ResourceIds.titleView);

            return view;
        }

        @Override
        public void bindView(Context context, int position, TitleItem item, ViewGroup parent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1893411020")) {
                ipChange.ipc$dispatch("-1893411020", new Object[]{this, context, Integer.valueOf(position), item, parent});
                return;
            }
            titleView.setText(item.title);
        }
    }

    /**
     * Base for the per-type holders: createView builds and caches widgets once per view, and
     * bindView fills them for each position. The adapter is held weakly, so a holder stored as a
     * view tag does not keep the adapter alive, and getAdapter can return null.
     */
    public static abstract class BaseViewHolder<T> {
        private static transient IpChange $ipChange;
        protected final WeakReference<MailboxMoveListAdapter> adapterRef;

        BaseViewHolder(MailboxMoveListAdapter adapter) {
            this.adapterRef = new WeakReference<MailboxMoveListAdapter>(adapter);
        }

        protected MailboxMoveListAdapter getAdapter() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1709172011")) {
                return (MailboxMoveListAdapter) ipChange.ipc$dispatch("-1709172011", new Object[]{this});
            }
            return this.adapterRef.get();
        }

        public abstract View createView(Context context, int type);

        public abstract void bindView(Context context, int position, T item, ViewGroup parent);

    }

    /**
     * Flattens folders one level deep: each non-null top-level folder is followed by its direct
     * children. The inbox is the exception; it moves to the front with its children right after
     * it. A null or empty list leaves items2 empty, with no titles.
     */
    public void setFolders(List<FolderModel> folders) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1734740923")) {
            ipChange.ipc$dispatch("-1734740923", new Object[]{this, folders});
            return;
        }
        this.items2.clear();
        if (folders != null && !folders.isEmpty()) {
            boolean hasInboxFolder = false;
            int inboxChildCount = 0;
            for (FolderModel f : folders) {
                if (f == null)
                    continue;
                // the inbox is always listed first
                if (f.isInboxFolder()) {
                    // Inserting the inbox at 0 and its children at 1 places the inbox block ahead
                    // of any folders already added.
                    this.items2.add(0, f);
                    hasInboxFolder = true;
                    if (f.hasChildren()) {
                        this.items2.addAll(1, f.childrens);
                        inboxChildCount = f.childrens.size();
                    }
                } else {
                    this.items2.add(f);
                    if (f.hasChildren()) {
                        this.items2.addAll(f.childrens);
                    }
                }
            }

            // Example without children: [A, Inbox, B] becomes [Inbox, A, B]. It then becomes
            // [inboxTitle, Inbox, folderTitle, A, B]. Index 2 plus the inbox subfolder count is the
            // slot right after the inbox and its subfolders.
            if (hasInboxFolder) {
                this.items2.add(0, inboxTitle);
                // With only the inbox block present, for example [inboxTitle, Inbox] with size 2
                // and no children, nothing follows it, so no folder title is added.
                if (this.items2.size() > 2 + inboxChildCount)
                    this.items2.add(2 + inboxChildCount, folderTitle);
            } else {
                // Without an inbox, a single folder title goes at the top.
                this.items2.add(0, folderTitle);
            }
        }

        // The same list instance is handed over each time and is cleared and refilled on the next
        // call.
        this.setItems(items2);
    }

}
