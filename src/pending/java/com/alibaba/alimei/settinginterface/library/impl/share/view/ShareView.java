/*
 * Vertical list view that fetches share entries from a service and shows one clickable row per
 * entry. loadShares asks the ShareService for the list through a callback that holds the view only
 * weakly. When results arrive the callback drops them if the view was collected or is detached;
 * otherwise it clears the rows and adds the new ones. Tapping a row opens that share through
 * ShareNavigator. The row height starts as 56 and is scaled by screen density once per process,
 * shared by all instances.
 */
package com.alibaba.alimei.settinginterface.library.impl.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.settinginterface.library.impl.share.model.ShareInfo;
import com.alibaba.mail.base.BaseClickListener;

import j4.DrawableRes;
import j4.ViewIds;
import j4.LayoutRes;
import j4.ShareNavigator;

import java.lang.ref.WeakReference;
import java.util.List;

import y4.ServiceLocator;
import z4.ShareService;

public class ShareView extends LinearLayout {

    /**
     * Static, so density scaling of itemHeight happens once per process, not once per view.
     */
    private static boolean sizeInitialized;

    /**
     * Starts as 56 and becomes pixels after the first initView: with density 3.0 it becomes 168;
     * with density 1 it stays 56.
     */
    private static int itemHeight = 56;

    /**
     * Set by the attach and detach callbacks; ShareListCallback reads it to skip updating a view
     * that has left the window.
     */
    private boolean detached;


    public ShareView(Context context) {
        super(context);
        initView(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The row is inflated without a parent, so it may have no layout params; both branches end
     * with full width and the scaled itemHeight.
     */
    private void addShareItem(final ShareInfo info, boolean hasBigDivider) {
        View itemView = View.inflate(getContext(), LayoutRes.share_item, null);
        // BaseClickListener sends clicks through onNoDuplicatedClick, which is meant to filter out
        // repeated taps.
        itemView.setOnClickListener(new BaseClickListener() {
            @Override
            public void onNoDuplicatedClick(View v) {
                ShareNavigator.openShare(ShareView.this.getContext(), info);
            }
        });

        ImageView imShareIcon = (ImageView) itemView.findViewById(ViewIds.share_icon);
        TextView tvShareName = (TextView) itemView.findViewById(ViewIds.share_name);
        tvShareName.setText(info.name);
        imShareIcon.setImageResource(DrawableRes.ic_share);

        TextView newsLabelTv = (TextView) itemView.findViewById(ViewIds.news_label);
        // The news label is always hidden here, whatever isNew holds.
        newsLabelTv.setVisibility(GONE);

        View bigDivider = itemView.findViewById(ViewIds.big_divider);
        bigDivider.setVisibility(hasBigDivider ? VISIBLE : GONE);

        LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        } else {
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = itemHeight;
        }
        addView(itemView, layoutParams);
    }

    private void initView(Context context) {
        if (!sizeInitialized) {
            // The application context's metrics are used, and the result is kept in the static
            // fields for all later views.
            float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
            if (density != 1) {
                itemHeight = (int) (itemHeight * density);
            }
            sizeInitialized = true;
        }
        setOrientation(VERTICAL);
    }

    void showShares(List<ShareInfo> shareList) {
        // A null or empty list returns early, leaving visibility and the existing rows as they
        // were.
        if (shareList == null || shareList.isEmpty()) {
            return;
        }

        setVisibility(VISIBLE);
        int count = shareList.size();
        for (ShareInfo info : shareList) {
            addShareItem(info, count - 1 != 0);
        }
    }

    public void loadShares() {

        // Any existing child means a load already filled the view, so a second call neither
        // reloads nor adds duplicate rows.
        if (getChildCount() > 0) {
            // 已经开始加载过了, 不再显示
            return;
        }
        // If no service is found, nothing is requested and the view stays empty.
        ShareService shareService = (ShareService) ServiceLocator.getService();
        if (shareService != null) {
            shareService.loadShareList(new ShareListCallback(this));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * Static nested class with a WeakReference, so a slow request does not keep the view or its
     * Context alive.
     */
    private static class ShareListCallback implements ResultCallback<List<ShareInfo>> {

        private WeakReference<ShareView> viewRef;

        public ShareListCallback(ShareView shareView) {
            this.viewRef = new WeakReference<>(shareView);
        }

        @Override
        public void onSuccess(List<ShareInfo> shareList) {
            ShareView shareView = getView();
            if (shareView == null || shareView.detached) {
                return;
            }

            // Clearing first stops rows piling up if results arrive more than once.
            shareView.removeAllViews();
            shareView.showShares(shareList);
        }

        @Override
        public void onException(AlimeiSdkException tr) {
            // Errors are only printed; the view keeps whatever it was showing before.
            System.out.println("ShareView onException tr = " + tr);
        }

        private ShareView getView() {
            return this.viewRef.get();
        }
    }
}
