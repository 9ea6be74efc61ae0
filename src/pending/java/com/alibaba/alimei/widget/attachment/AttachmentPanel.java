/*
 * Shows a horizontal row of attachment items and tracks each item's download state. A click either
 * goes to the OnAttachmentLoadListener or goes through startDownload, which marks the item
 * downloading and hands it to the manager. Manager callbacks return through downloadListener,
 * which updates the matching AttachmentModelEx and its visible row. Each wrapped model carries a
 * status (0 downloading, 1 loaded, 2 not loaded or failed) that HListAdapter.convert recomputes on
 * every bind, plus a progress value. mDownloadingMap holds the ids in flight from startDownload
 * until onDownloadState. Rows are located by the string tag stored under attachment_data_tag,
 * which holds either the attachment id or the contentUri.
 */
package com.alibaba.alimei.widget.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.alimei.base.a.c;
import com.alibaba.alimei.base.attachment.AttachmentManager;
import com.alibaba.alimei.base.e.i;
import com.alibaba.alimei.i.a.a_2;
import com.alibaba.alimei.sdk.attachment.e;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.view.HList.widget.AdapterView;
import com.alibaba.alimei.view.HList.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachmentPanel extends RelativeLayout implements AdapterView.OnItemClickListener {

    private static final String TAG = "AttachmentPanel";

    /**
     * Callbacks to the panel's owner: onAttachmentLoad reports a finished download, with success
     * true only for manager state 0, and onAttachmentItemClick reports a click that the panel did
     * not turn into a download.
     */
    public interface OnAttachmentLoadListener {

        void onAttachmentLoad(AttachmentPanel attachmentPanel, String attachmentId, boolean loadSucess);

        void onAttachmentItemClick(AttachmentPanel attachmentPanel, int position, AttachmentModel model);
    }

    private OnAttachmentLoadListener mOnAttachmentLoadListener;

    private HListView mListView;

    private HListAdapter mAdapter;

    private int mAttachmentWidth;

    private int mAttachmentHeight;

    /**
     * When true, every click goes to the listener and no click ever starts a download.
     */
    private boolean isForMailCompose = false;

    /**
     * Ids with a download in flight; only key presence matters, and the stored value is always 0.
     * Every access is synchronized on the map itself.
     */
    private HashMap<String, Integer> mDownloadingMap = new HashMap<String, Integer>();

    public AttachmentPanel(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AttachmentPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setForMailCompose(boolean forMailCompose) {
        isForMailCompose = forMailCompose;
    }

    /**
     * Builds the single HListView child that fills the panel and binds the adapter to it. The
     * width and height read here are passed with every image load call, so all rows use one size.
     */
    private void initView(Context context) {
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        HListView view = new HListView(context, null);
        view.setHListOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setSelector(a_2.e.float_transparent);
        this.addView(view, lp);
        mListView = view;

        mAdapter = new HListAdapter(context, a_2.j.alm_attachment_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);


        Context appContext = context.getApplicationContext();
        mAttachmentWidth = appContext.getResources().getDimensionPixelSize(a_2.f.alm_attachment_width);
        mAttachmentHeight = appContext.getResources().getDimensionPixelSize(a_2.f.alm_attachment_height);
        int dividerWidth = appContext.getResources().getDimensionPixelSize(a_2.f.alm_attachment_item_divider_width);
        mListView.setDividerWidth(dividerWidth);
    }

    /**
     * Passes downloadListener to the manager's a method when attached and the same instance to its
     * b method on detach, so each attach is paired with a detach call.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AttachmentManager.a(getContext().getApplicationContext()).a(downloadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AttachmentManager.a(getContext().getApplicationContext()).b(downloadListener);
    }

    public void setOnAttachmentLoadListener(OnAttachmentLoadListener onAttachmentLoadListener) {
        mOnAttachmentLoadListener = onAttachmentLoadListener;
    }

    /**
     * Wraps each model in a fresh AttachmentModelEx, so status and progress from any earlier list
     * are dropped. The list must not be null, since its size is read first.
     */
    public void setAttachmentModelList(List<AttachmentModel> list) {
        List<AttachmentModelEx> exList = new ArrayList<AttachmentModelEx>(list.size());
        for (AttachmentModel model : list) {
            exList.add(new AttachmentModelEx(model));
        }
        mAdapter.replaceAll(exList);
    }

    /**
     * Returns a new list on each call holding the wrapped models themselves, in adapter order, so
     * changes made to them reach the panel's data.
     */
    public List<AttachmentModel> getAttachmentModelList() {
        List<AttachmentModelEx> exList = mAdapter.getData();
        List<AttachmentModel> list = new ArrayList<AttachmentModel>(exList.size());
        for (AttachmentModelEx modelEx : exList) {
            list.add(modelEx.attachmentModel);
        }
        return list;
    }

    /**
     * Starts a download only when e.c is false for the item and it has no contentUri; a null item
     * is skipped. Unlike a click, this ignores isForMailCompose.
     */
    public void downloadAttachment(int position) {
        AttachmentModelEx exModel = mAdapter.get(position);
        if (exModel != null) {
            if (!e.c(exModel.attachmentModel)) {
                if (TextUtils.isEmpty(exModel.attachmentModel.contentUri)) {// 没有 contentUri
                    startDownload(exModel);
                }
            }
        }
    }

    /**
     * In compose mode the click always goes to the listener. Otherwise the item goes to the
     * listener if e.c holds for it or it already has a contentUri; in every other case a download
     * starts and the listener hears nothing for that click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AttachmentModelEx exModel = mAdapter.get(position);
        if (isForMailCompose) {
            if (mOnAttachmentLoadListener != null) {
                mOnAttachmentLoadListener.onAttachmentItemClick(this, position, exModel.attachmentModel);
            }
            return;
        }
        if (e.c(exModel.attachmentModel)) {
            if (mOnAttachmentLoadListener != null) {
                mOnAttachmentLoadListener.onAttachmentItemClick(this, position, exModel.attachmentModel);
            }
        } else {
            if (!TextUtils.isEmpty(exModel.attachmentModel.contentUri)) {// 已经下载好
                if (mOnAttachmentLoadListener != null) {
                    mOnAttachmentLoadListener.onAttachmentItemClick(this, position, exModel.attachmentModel);
                }
            } else {
                startDownload(exModel);
            }
        }
    }

    /**
     * Returns at once if the id is already in mDownloadingMap, so repeated clicks start only one
     * download. The item is set to status 0 with progress 0 before updateUI, so its row reflects
     * the new state straight away.
     */
    private void startDownload(AttachmentModelEx exModel) {
        if (!isDownloading(exModel.attachmentModel)) {
            AttachmentManager.a(getContext().getApplicationContext()).a(exModel.attachmentModel);
            synchronized (mDownloadingMap) {
                mDownloadingMap.put(exModel.attachmentModel.attachmentId, 0);
            }
            exModel.progress = 0;
            // 0: downloading
            exModel.status = 0;
            updateUI(exModel.attachmentModel.attachmentId);
        }
    }

    /**
     * Checks only the rows currently on screen, calls updateUi on the first whose tag equals
     * attachmentId, and returns it. Returns null when no visible row carries that tag, for example
     * when the row is scrolled off or is tagged with its contentUri. Every child is cast to
     * AttachmentItemView.
     */
    private AttachmentItemView updateUI(String attachmentId) {
        final int count = mListView.getChildCount();
        AttachmentItemView attachmentItemView;
        for (int i = 0; i < count; i++) {
            attachmentItemView = (AttachmentItemView) mListView.getChildAt(i);
            if (attachmentItemView != null) {
                final String tag = (String) attachmentItemView.getTag(a_2.h.attachment_data_tag);
                if (attachmentId.equals(tag)) {
                    attachmentItemView.updateUi();
                    return attachmentItemView;
                }
            }
        }
        return null;
    }

    /**
     * Receives callbacks for any attachment id; an id not in this panel's data leaves the data
     * unchanged, and only a visible row tagged with that id is touched.
     */
    AttachmentManager.OnDownloadAttachmentListener downloadListener = new AttachmentManager.OnDownloadAttachmentListener() {
        @Override
        public void onDownloadProgress(int progress, String attachmentId) {
            Log.d(TAG, "attachmentId = " + attachmentId + ", progress = " + progress);
            updateProgress(progress, attachmentId);
        }

        @Override
        public void onDownloadState(int state, AttachmentModel model) {
            // The id is removed before the listener is told, so a click made from the listener
            // already passes the isDownloading check and can start a new download.
            synchronized (mDownloadingMap) {
                mDownloadingMap.remove(model.attachmentId);
            }
            // Any state other than 0 counts as failure: state 3, for example, gives false here and
            // status 2 below.
            if (mOnAttachmentLoadListener != null) {
                mOnAttachmentLoadListener.onAttachmentLoad(AttachmentPanel.this, model.attachmentId, state == 0);
            }
            // 1: loaded, 2: failure
            int newState = state == 0 ? 1 : 2;
            updateStatus(newState, model);
        }

        // Sets progress on the first item with this id, then calls updateUI for the id even when
        // no item matched.
        private void updateProgress(int progress, String attachmentId) {
            List<AttachmentModelEx> data = mAdapter.getData();
            for (AttachmentModelEx exModel : data) {
                if (attachmentId.equals(exModel.attachmentModel.attachmentId)) {
                    exModel.progress = progress;
                    break;
                }
            }
            updateUI(attachmentId);
        }

        // Stores the status on the first item with this id and copies the callback's contentUri
        // only when it is non-empty, so a failed download does not clear a known uri. If the item
        // now has a contentUri and its row is visible, the row is rebound, retagged and passed to
        // the manager with the panel size and a load listener.
        private void updateStatus(int status, AttachmentModel newModel) {
            List<AttachmentModelEx> data = mAdapter.getData();
            String attachmentId = newModel.attachmentId;
            AttachmentModelEx exModelFind = null;
            for (AttachmentModelEx exModel : data) {
                if (attachmentId.equals(exModel.attachmentModel.attachmentId)) {
                    exModel.status = status;
                    exModelFind = exModel;
                    if (!TextUtils.isEmpty(newModel.contentUri)) {
                        exModel.attachmentModel.contentUri = newModel.contentUri;
                    }
                    break;
                }
            }
            final AttachmentItemView child = updateUI(attachmentId);
            if (exModelFind != null && !TextUtils.isEmpty(exModelFind.attachmentModel.contentUri) && child != null) {
                child.setAttachmentModel(exModelFind);
                // After retagging, the listener below keeps a bitmap only while the row's tag
                // still equals the returned key; if the row is bound to another item in the
                // meantime, the tag differs and the bitmap is dropped.
                child.setTag(a_2.h.attachment_data_tag, exModelFind.attachmentModel.contentUri);
                final int width = mAttachmentWidth;
                final int height = mAttachmentHeight;
                AttachmentManager.OnLoadAttachmentListener listener = new AttachmentManager.OnLoadAttachmentListener() {
                    @Override
                    public void onLoadFinished(Bitmap bitmap, String key) {
                        final String tag = (String) child.getTag(a_2.h.attachment_data_tag);
                        if (bitmap != null && tag != null && tag.equals(key)) {
                            child.setImageBitmap(bitmap);
                        }
                    }
                };
                AttachmentManager.a(getContext()).a(exModelFind.attachmentModel, width, height, listener);
            }
        }
    };

    /**
     * True from startDownload until onDownloadState removes the id. Models passed on by
     * downloadAllUnloadedInnerImg are never recorded here.
     */
    private boolean isDownloading(AttachmentModel attachmentModel) {
        synchronized (mDownloadingMap) {
            return mDownloadingMap.containsKey(attachmentModel.attachmentId);
        }
    }

    /**
     * Passes every model that has a contentId but no contentUri to the same manager call that
     * startDownload makes. These models are not added to mDownloadingMap, and their status is left
     * unchanged.
     */
    public void downloadAllUnloadedInnerImg() {
        List<AttachmentModel> attachmentModelList = getAttachmentModelList();
        if (attachmentModelList != null) {
            for (AttachmentModel model : attachmentModelList) {
                if (model != null && !TextUtils.isEmpty(model.contentId) && TextUtils.isEmpty(model.contentUri)) {
                    AttachmentManager.a(getContext()).a(model);
                }
            }
        }
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    class HListAdapter extends c<AttachmentModelEx> {

        public HListAdapter(Context context, int itemLayoutId) {
            super(context, itemLayoutId);
        }

        /**
         * Binds one row. It picks the tag that identifies the row, derives the status from the
         * model, then passes the model to the manager with a listener. That listener keeps the
         * bitmap only if the row's tag still equals the returned key, since the same view may be
         * bound to another item before the load returns.
         */
        @Override
        protected void convert(com.alibaba.alimei.base.a.a.a_2 holder, AttachmentModelEx item) {
            final AttachmentItemView attachmentView = (AttachmentItemView) holder.a();
            AttachmentManager.OnLoadAttachmentListener listener = new AttachmentManager.OnLoadAttachmentListener() {
                @Override
                public void onLoadFinished(final Bitmap bitmap, String key) {
                    final String tag = (String) attachmentView.getTag(a_2.h.attachment_data_tag);
                    Log.d(TAG, "tag = " + tag + ", key = " + key);
                    if (bitmap != null && tag != null && tag.equals(key)) {
                        Log.d(TAG, "thread id = " + Thread.currentThread().getId() + ", invalidate");
                        attachmentView.setImageBitmap(bitmap);
                    }
                }
            };
            String fileName = i.b(item.attachmentModel.name, "");
            boolean isLoaded = (e.c(item.attachmentModel) && !TextUtils.isEmpty(item.attachmentModel.contentUri));
            String tagId = null;
            // Tag choice, traced: with no contentUri the tag is always attachmentId. With a
            // contentUri the tag is the contentUri when i.a(fileName, i.d) holds; otherwise it is
            // still the contentUri unless e.c holds, and then it is attachmentId.
            if (isLoaded) {
                tagId = i.a(fileName, i.d) ? item.attachmentModel.contentUri : item.attachmentModel.attachmentId;
            } else {
                tagId = TextUtils.isEmpty(item.attachmentModel.contentUri) ? item.attachmentModel.attachmentId : item.attachmentModel.contentUri;
                if (i.a(fileName, i.d) && !TextUtils.isEmpty(item.attachmentModel.contentUri)) {
                    tagId = item.attachmentModel.contentUri;
                }
            }
            attachmentView.setTag(a_2.h.attachment_data_tag, tagId);
            int width = mAttachmentWidth;
            int height = mAttachmentHeight;
            // isLoaded already requires a non-empty contentUri, so status is 1 exactly when
            // contentUri is set. Otherwise it is 0 while the id is in mDownloadingMap and 2 when
            // it is not. This overwrites whatever status the callbacks stored.
            if (isLoaded || !TextUtils.isEmpty(item.attachmentModel.contentUri)) {
                item.status = 1;
            } else if (isDownloading(item.attachmentModel)) {
                item.status = 0;
            } else {
                // 未下载或下载失败，点击时都先尝试下载
                item.status = 2;
            }
            attachmentView.setAttachmentModel(item);
            AttachmentManager.a(AttachmentPanel.this.getContext()).a(item.attachmentModel, width, height, listener);
        }
    }
}
