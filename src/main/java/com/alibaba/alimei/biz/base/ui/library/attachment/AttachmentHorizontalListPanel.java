package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;

import app.adapter.BaseListAdapter;
import app.webview.ColorIds;
import app.webview.DimenRes;
import app.webview.LayoutIds;

import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.mail.base.widget.HList.widget.AbsHListView;
import com.alibaba.mail.base.widget.HList.widget.AdapterView;
import com.alibaba.mail.base.widget.HList.widget.HListView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of attachment items. Clicks and long clicks go to the per-panel
 * attachmentLoadListener when one is set, and to the shared static listItemListener only when it
 * is not.
 */
public class AttachmentHorizontalListPanel extends HListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static transient IpChange $ipChange;
    /**
     * Static, so one listener is shared by every panel in the process. It is consulted only by
     * panels whose attachmentLoadListener is null.
     */
    private static AttachmentHorizontalListPanel.OnAttachmentItemListener listItemListener;
    /**
     * Static and shared by all panels. It is read in getView, so replacing it affects only items
     * bound afterwards.
     */
    private static AttachmentImageLoader attachmentImageLoader;

    private AttachmentListAdapter adapter = null;

    private boolean forMailCompose = false;
    private int angleAreaBackgroundColor = -1;
    private AttachmentHorizontalListPanel.OnAttachmentItemListener attachmentLoadListener;
    private AttachmentObserver attachmentFormat;
    private LongSparseArray<String> fileSizeTextCache = null;

    private Context context;

    public AttachmentHorizontalListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDivider(null);
        setDividerWidth(10);
        setSelector(ColorIds.attachmentListSelector);
        setHListOverScrollMode(OVER_SCROLL_NEVER);
    }


    /**
     * Inner class that also keeps an explicit panel reference. getView reads the panel's compose
     * flag and size cache on every bind.
     */
    public class AttachmentListAdapter extends BaseListAdapter<AttachmentModelEx> {
        private static transient IpChange $ipChange;
        private Object extendObject;
        private String mailServerId;
        /**
         * Fallback sizes, kept only when loadDimensions receives a null context.
         */
        private int itemHeight = 96;
        private int itemWidth = 126;

        List<AttachmentModel> attachments = null;

        private AttachmentHorizontalListPanel panel;

        public AttachmentListAdapter(Context context, AttachmentHorizontalListPanel panel) {
            super(context);
            loadDimensions(context);
            this.panel = panel;
        }

        private void loadDimensions(Context context) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-721059605")) {
                ipChange.ipc$dispatch("-721059605", new Object[]{this, context});
            } else if (context != null) {
                Resources res = context.getResources();
                itemWidth = res.getDimensionPixelOffset(DimenRes.attachmentItemWidth);
                itemHeight = res.getDimensionPixelOffset(DimenRes.attachmentItemHeight);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "192644050")) {
                return (View) ipChange.ipc$dispatch("192644050", new Object[]{this, position, convertView, parent});
            }
            EmailAttachmentView attachView;
            if (convertView == null) {
                // Inflated with a null parent, so the root's XML layout params are dropped. The
                // check below supplies item-sized params instead.
                attachView = (EmailAttachmentView) LayoutInflater.from(context).inflate(LayoutIds.emailAttachmentItem, null);
                attachView.initViews();
            } else {
                attachView = (EmailAttachmentView) convertView;
            }
            // Applied on every bind, so recycled views are also resized to the current item size.
            attachView.setImageSize(itemWidth, itemHeight);
            attachView.setForMailCompose(panel.forMailCompose);
            attachView.setFileSizeTextCache(panel.fileSizeTextCache);
            // Only views without params get itemWidth x itemHeight. Params already present on a
            // recycled view are left alone.
            if (null == attachView.getLayoutParams()) {
                attachView.setLayoutParams(new AbsHListView.LayoutParams(itemWidth, itemHeight));
            }
            attachView.setAttachmentImageLoader(attachmentImageLoader);
            attachView.bindAttachment(mailServerId, getItem(position).attachmentModel);
            // The delete callback reports the position captured at bind time. It stays valid until
            // the view is rebound.
            if (panel.forMailCompose) {
                attachView.setDeleteListener(new EmailAttachmentView.DeleteListener() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onDelete(AttachmentModel attachment) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-336612411")) {
                            ipChange.ipc$dispatch("-336612411", new Object[]{this, attachment});
                            return;
                        }
                        // Deletes go only to the per-panel listener. The static listItemListener
                        // never receives them.
                        if (AttachmentListAdapter.this.panel.attachmentLoadListener == null) {
                            return;
                        }
                        AttachmentListAdapter.this.panel.attachmentLoadListener.onDeleteClick(position, attachment);
                    }
                });
            }
            return attachView;
        }

        public void setExtendObject(Object extendObject) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1479021731")) {
                ipChange.ipc$dispatch("-1479021731", new Object[]{this, extendObject});
                return;
            }
            this.extendObject = extendObject;
        }

        public void setMailServerId(String mailServerId) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "964428848")) {
                ipChange.ipc$dispatch("964428848", new Object[]{this, mailServerId});
                return;
            }
            this.mailServerId = mailServerId;
        }
    }

    /**
     * The adapter is created on the first call and reused afterwards. A later call only replaces
     * the server id, the extend object and the items.
     */
    public void loadAttachments(String mailServerId, List<AttachmentModel> attachments, Object extendObject) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-231395283")) {
            ipChange.ipc$dispatch("-231395283", new Object[]{this, mailServerId, attachments, extendObject});
            return;
        }
        if (adapter == null) {
            adapter = new AttachmentListAdapter(context, this);
            setAdapter(adapter);
        }
        adapter.setMailServerId(mailServerId);
        adapter.setExtendObject(extendObject);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        // A null list leaves the previously loaded items in place. Null entries inside the list
        // are skipped.
        if (attachments != null) {
            ArrayList<AttachmentModelEx> items = new ArrayList<AttachmentModelEx>(attachments.size());
            for (AttachmentModel attach : attachments) {
                if (attach != null) {
                    AttachmentModelEx attachEx = new AttachmentModelEx(attach);
                    // The type comes from the name's extension only. A name that is neither image
                    // nor video keeps attType 0, so both isImageAttachment and isVideoAttachment
                    // return false.
                    String ext = FileTypeUtils.getExtension(attach.name);
                    if (FileTypeUtils.isImage(ext)) {
                        attachEx.setAttachmentType(AttachmentModelEx.TYPE_IMAGE);
                    } else if (FileTypeUtils.isVideo(ext)) {
                        attachEx.setAttachmentType(AttachmentModelEx.TYPE_VIDEO);
                    }
                    items.add(attachEx);
                }
            }
            adapter.setItems(items);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-98460461")) {
            ipChange.ipc$dispatch("-98460461", new Object[]{this, parent, view, Integer.valueOf(position), Long.valueOf(id)});
            return;
        }
        // The server id is null until loadAttachments has created the adapter.
        String mailServerId = adapter == null ? null : adapter.mailServerId;
        AttachmentModelEx item = (AttachmentModelEx) parent.getItemAtPosition(position);
        // A non-null per-panel listener takes precedence, and the static listener is then not
        // called at all.
        if (attachmentLoadListener != null) {
            AttachmentHorizontalListPanel.OnAttachmentItemListener onAttachmentItemListener = attachmentLoadListener;
            if (onAttachmentItemListener != null) {
                onAttachmentItemListener.onItemClick(this, position, mailServerId, item.attachmentModel);
                return;
            }
            return;
        }
        OnAttachmentItemListener onAttachmentItemListener2 = listItemListener;
        if (onAttachmentItemListener2 != null) {
            onAttachmentItemListener2.onItemClick(this, position, mailServerId, item.attachmentModel);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-643370381")) {
            return ((Boolean) ipChange.ipc$dispatch("-643370381", new Object[]{this, parent, view, Integer.valueOf(position), Long.valueOf(id)})).booleanValue();
        }
        String mailServerId = adapter == null ? null : adapter.mailServerId;
        AttachmentModelEx item = (AttachmentModelEx) parent.getItemAtPosition(position);
        if (attachmentLoadListener != null) {
            AttachmentHorizontalListPanel.OnAttachmentItemListener onAttachmentItemListener = attachmentLoadListener;
            if (onAttachmentItemListener != null) {
                onAttachmentItemListener.onItemLongClick(this, position, mailServerId, item.attachmentModel);
            }
        } else {
            OnAttachmentItemListener onAttachmentItemListener2 = listItemListener;
            if (onAttachmentItemListener2 != null) {
                onAttachmentItemListener2.onItemLongClick(this, position, mailServerId, item.attachmentModel);
            }
        }
        // Always consumes the long press, even when no listener is set.
        return true;
    }

    public List<AttachmentModel> getAttachmentModelList() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1683389004")) {
            return (List) ipChange.ipc$dispatch("1683389004", new Object[]{this});
        }
        // The adapter exists only after loadAttachments, so calling this earlier returns an empty
        // list. The returned list is new, so changing it does not change the adapter's items.
        if (adapter == null) {
            return new ArrayList<AttachmentModel>();
        }
        List<AttachmentModelEx> items = adapter.getItems();
        List<AttachmentModel> attachments = new ArrayList<AttachmentModel>(items.size());
        for (AttachmentModelEx attachEx : items) {
            attachments.add(attachEx.attachmentModel);
        }
        return attachments;
    }

    @Override
    public void setSelection(int position) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "605990340")) {
            ipChange.ipc$dispatch("605990340", new Object[]{this, Integer.valueOf(position)});
            return;
        }
        super.setSelection(position);
        // Each position counts as one full panel width. With width 300, position 2 gives 600, and
        // with 4 children the maximum is 1200.
        int scrollX = getWidth() * position;
        int maxScrollX = getChildCount() * getWidth();
        // Clamp the target offset to [0, maxScrollX]
        int targetX = 0;
        if (scrollX > 0) {
            targetX = scrollX;
        }
        scrollTo(targetX <= maxScrollX ? targetX : maxScrollX, getScrollY());
    }

    /**
     * Static, so the loader applies to all panels.
     */
    public static void setAttachmentImageLoader(AttachmentImageLoader loader) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1882709402")) {
            ipChange.ipc$dispatch("1882709402", new Object[]{loader});
            return;
        }
        attachmentImageLoader = loader;
    }

    /**
     * Static fallback for every panel that has no per-panel listener.
     */
    public static void setOnListAttachmentItemListener(AttachmentHorizontalListPanel.OnAttachmentItemListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2013403906")) {
            ipChange.ipc$dispatch("2013403906", new Object[]{listener});
            return;
        }
        listItemListener = listener;
    }

    public Object getExtendObject() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "621434752")) {
            return ipChange.ipc$dispatch("621434752", new Object[]{this});
        } else if (adapter != null) {
            return adapter.extendObject;
        } else {
            return null;
        }
    }

    public String getMailServerId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1598255754")) {
            return (String) ipChange.ipc$dispatch("1598255754", new Object[]{this});
        } else if (adapter != null) {
            return adapter.mailServerId;
        } else {
            return null;
        }
    }

    public void setAngleAreaBackgroundColor(int angleAreaBackgroundColor) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "226329881")) {
            ipChange.ipc$dispatch("226329881", new Object[]{this, Integer.valueOf(angleAreaBackgroundColor)});
            return;
        }
        this.angleAreaBackgroundColor = angleAreaBackgroundColor;
    }

    public void setAttachmentFormat(AttachmentObserver attachmentFormat) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1315143754")) {
            ipChange.ipc$dispatch("-1315143754", new Object[]{this, attachmentFormat});
            return;
        }
        this.attachmentFormat = attachmentFormat;
    }

    public void setFileSizeTextCache(LongSparseArray<String> fileSizeTextCache) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1220842396")) {
            ipChange.ipc$dispatch("1220842396", new Object[]{this, fileSizeTextCache});
            return;
        }
        this.fileSizeTextCache = fileSizeTextCache;
    }

    /**
     * Read only when an item is bound. Items already on screen keep their old mode until they are
     * rebound.
     */
    public void setForMailCompose(boolean forMailCompose) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "873779847")) {
            ipChange.ipc$dispatch("873779847", new Object[]{this, Boolean.valueOf(forMailCompose)});
            return;
        }
        this.forMailCompose = forMailCompose;
    }

    /**
     * When non-null, this overrides the static listener for clicks and long clicks. It is also the
     * only receiver of delete events.
     */
    public void setOnAttachmentLoadListener(AttachmentHorizontalListPanel.OnAttachmentItemListener attachmentLoadListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1571301901")) {
            ipChange.ipc$dispatch("1571301901", new Object[]{this, attachmentLoadListener});
            return;
        }
        this.attachmentLoadListener = attachmentLoadListener;
    }

    public interface OnAttachmentItemListener {
        void onItemClick(AttachmentHorizontalListPanel attachmentHorizontalListPanel, int position, String mailServerId, AttachmentModel attachment);

        void onItemLongClick(AttachmentHorizontalListPanel attachmentHorizontalListPanel, int position, String mailServerId, AttachmentModel attachment);

        void onDeleteClick(int position, AttachmentModel attachment);
    }
}
