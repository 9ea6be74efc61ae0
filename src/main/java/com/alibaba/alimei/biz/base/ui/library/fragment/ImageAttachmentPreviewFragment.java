/*
 * Shows image attachments of one account as full-screen pages the user can swipe through, with an
 * action bar that a tap shows or hides, a position title and an optional save button. onCreate
 * reads the arguments that newInstance stored, loads the permission displayer and registers the
 * download listener; onActivityCreated then attaches the pager adapter and selects the start page.
 * Each page shows a cached bitmap, loads the local file or starts a download, and the listener
 * routes progress and results back to the page through its position tag. A shared allowed flag,
 * refreshed from the permission displayer, gates both downloading and saving, and saving copies
 * the current file on a background runner through SaveImageTask.
 */
package com.alibaba.alimei.biz.base.ui.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.util.AttachmentReporter;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentManager;
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.request.data.DenyAction;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.displayer.AbsPermissionDisplayer;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.FontConfig;
import com.alibaba.mail.base.cache.ImageMemoryCache;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.AnimateActionBar;
import com.alibaba.mail.base.widget.ImageWrapperView;
import com.alibaba.mail.base.widget.ProgressWheel;
import com.bumptech.glide.Glide;

import app.anr.style.StyleFactory;
import app.log4.Logger2;
import app.task.TaskRunnerFactory;
import app.webview.ColorIds;
import res.DimenRes;
import app.webview.IdRes;
import app.webview.LayoutIds;
import app.webview.StringResources;

import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import app.account4.AlimeiSdkProxy;

import ui.actionbar.SecondaryActionBarConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片附件预览
 *
 */
public class ImageAttachmentPreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Registered in loadPermissionDisplayer and removed in onDestroy; both callbacks recompute
     * allowed so later download and save checks use the latest permission state.
     */
    private final SimpleDisplayerObserver displayerObserver = new SimpleDisplayerObserver() {
        @Override
        public void onDataChanged() {
            refreshPermission();
        }

        @Override
        public void onLoadSuccess() {
            refreshPermission();
        }
    };

    private ViewPager viewPager;
    private List<AttachmentModel> attachments;
    private AnimateActionBar actionBar;

    /**
     * Index of the page shown first; onCreate finishes the activity when it is not below the
     * attachment count.
     */
    private int startIndex;
    private boolean initialized = false;
    /**
     * Bitmaps looked up by contentUri before a page falls back to loading its file; created in
     * onCreate and cleared and nulled in onDestroy.
     */
    private ImageMemoryCache imageCache;
    private String accountName;
    /**
     * Passed with accountName to download reporting and to AttachmentManager when a page starts a
     * download.
     */
    private String serverId;
    /**
     * When true, initActionBar does not add the save button.
     */
    private boolean forbidSave;

    /**
     * Starts true, so pages may download before the permission displayer reports;
     * refreshPermission overwrites it.
     */
    private boolean allowed = true;
    private AbsPermissionDisplayer permissionDisplayer;

    /**
     * Shows the no-permission toast itself on denial, so callers only need to return when it gives
     * false.
     */
    private boolean checkAllowed() {
        if (allowed) {
            return true;
        }
        ToastUtils2.showShortToast(getActivity(), StringResources.no_permission);
        return false;
    }

    /**
     * One page per attachment; each page view is tagged with its position so the download listener
     * can find it again with findViewWithTag.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private ImagePagerAdapter() {}

        /**
         * Applies colours and sizes from resources, then restarts spinning and resets progress so
         * a new page starts with the wheel spinning at zero progress.
         */
        private void styleProgressWheel(ProgressWheel wheel) {
            Resources resource = activity2.getApplicationContext().getResources();
            int barColor = resource.getColor(ColorIds.progress_bar_color);
            int barLength = resource.getDimensionPixelSize(DimenRes.progress_bar_length);
            int barWidth = resource.getDimensionPixelSize(DimenRes.progress_bar_width);
            int rimWidth = resource.getDimensionPixelSize(DimenRes.progress_rim_width);
            int rimColor = resource.getColor(ColorIds.progress_rim_color);
            int textColor = resource.getColor(ColorIds.progress_text_color);
            int textSize = resource.getDimensionPixelSize(DimenRes.progress_text_size);
            int contourColor = resource.getColor(ColorIds.progress_contour_color);
            int contourSize = resource.getDimensionPixelSize(DimenRes.progress_contour_size);
            wheel.setBarColor(barColor);
            wheel.setBarLength(barLength);
            wheel.setBarWidth(barWidth);
            wheel.setRimWidth(rimWidth);
            wheel.setRimColor(rimColor);
            wheel.setTextColor(textColor);
            wheel.setTextSize(textSize);
            wheel.setContourColor(contourColor);
            wheel.setContourSize(contourSize);
            if (wheel.isSpinning()) {
                wheel.stopSpinning();
            }
            wheel.startSpinning();
            wheel.resetProgress();
        }

        /**
         * True when the SDK reports the attachment file exists, or, failing that, when contentUri
         * names an existing regular file; a null model gives false.
         */
        private boolean isAttachmentAvailable(AttachmentModel fileBody) {
            if (fileBody == null) {
                return false;
            }

            boolean fromAttachmentFileUtils = AttachmentFileUtils2.isAttachmentExists(fileBody);
            boolean fromBodyFile = false;
            // The local-file check runs only when the SDK check fails and a contentUri is set.
            if (!fromAttachmentFileUtils && !TextUtils.isEmpty(fileBody.contentUri)) {
                fromBodyFile = isLocalFileReady(fileBody);
            }
            return fromAttachmentFileUtils || fromBodyFile;
        }

        /**
         * Treats contentUri as a plain file path; an empty value gives false, and so does a
         * directory, because isFile is required.
         */
        private boolean isLocalFileReady(AttachmentModel fileBody) {
            if (fileBody == null) {
                return false;
            }
            if (TextUtils.isEmpty(fileBody.contentUri)) {
                return false;
            }
            final File file = new File(fileBody.contentUri);
            return file.isFile() && file.exists();
        }

        /**
         * Clears the click listener and the image and resets the wheel before the page is removed,
         * so the detached view no longer holds the bitmap or the listener that refers to the
         * action bar.
         */
        @Override
        public void destroyItem(final ViewGroup container, final int position, Object object) {
            final View view = (View) object;
            final ImageWrapperView imageView = (ImageWrapperView) view
                    .findViewById(IdRes.image_view);
            imageView.setOnClickListener(null);
            imageView.clearImage();

            ProgressWheel wheel = (ProgressWheel) view.findViewById(IdRes.progress_wheel);
            wheel.reset();
            container.removeView(view);
        }

        /**
         * Builds a fresh page, styles its wheel, then takes one of three routes: start a download
         * when the file is not available and permission allows it, hide the wheel when permission
         * is denied, or show the image from the cache or the file.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            Context context = container.getContext();
            View view = View.inflate(context, LayoutIds.item_image_preview, null);
            ImageWrapperView imageView = (ImageWrapperView) ViewUtils2.findView(view,
                    IdRes.image_view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBar.toggleVisibility();
                }
            });

            ProgressWheel wheel = (ProgressWheel) ViewUtils2.findView(view,
                    IdRes.progress_wheel);
            styleProgressWheel(wheel);

            // The tag is the boxed position; onDownloadResult and onDownloadProgress look the page
            // up with the same int value.
            view.setTag(position);

            final AttachmentModel model = attachments.get(position);
            // Both availability checks below read contentUri, so it is ensured first.
            AttachmentFileUtils2.ensureContentUri(model);

            // Any non-empty contentUri counts as available here, so the download route is taken
            // only when contentUri is empty and the SDK reports no file.
            boolean attachmentAvailable = isAttachmentAvailable(model)
                    || !TextUtils.isEmpty(model.contentUri);
            if (!attachmentAvailable) {
                if (checkAllowed()) {
                    // The download is reported and then started; the wheel keeps spinning until
                    // the listener updates or hides it.
                    AttachmentReporter.reportAttachmentDownload(accountName, serverId, model);
                    AttachmentManager.getInstance(context).downloadAttachmentWithAccount(accountName, serverId, model);
                } else {
                    if (wheel.isSpinning()) {
                        wheel.stopSpinning();
                    }
                    wheel.setVisibility(View.GONE);
                }
            } else {
                // A cache hit shows the bitmap at once and hides the wheel; on a miss bindImage
                // loads the image by contentUri.
                Bitmap bitmap = imageCache.getBitmap(model.contentUri);
                if (bitmap != null) {
                    imageView.setImage(bitmap);
                    if (wheel.isSpinning()) {
                        wheel.stopSpinning();
                    }
                    wheel.setVisibility(View.GONE);
                } else {
                    bindImage(view, model);
                }
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public int getCount() {
            // Zero when attachments is null, as it is after onDestroy.
            return attachments != null ? attachments.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view that instantiateItem returned.
            return view == object;
        }
    }

    /**
     * Index of the selected page, set in onPageSelected and read by saveImage to pick the
     * attachment to save.
     */
    private int currentPosition;

    /**
     * Resets the wheel and clears the image of each page still attached to the pager;
     * onDestroyView calls it while viewPager is still set.
     */
    private void recycleViews() {
        final int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewPager.getChildAt(i);

            ProgressWheel wheel = (ProgressWheel) child.findViewById(IdRes.progress_wheel);
            wheel.reset();

            ImageWrapperView imageView = (ImageWrapperView) ViewUtils2.findView(child,
                    IdRes.image_view);
            imageView.clearImage();
        }
    }

    /**
     * actionBar must be found before initActionBar runs, because initActionBar adds the title bar
     * view into it.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_image_preview, null);
        viewPager = (ViewPager) ViewUtils2
                .findView(v, IdRes.view_pager);
        actionBar = (AnimateActionBar) ViewUtils2.findView(v, IdRes.action_bar);
        initActionBar();
        v.setBackgroundColor(0xFF000000);
        return v;
    }

    /**
     * Checks permission, the pictures directory and the current page's contentUri in that order,
     * ending each failure with a toast; on success it hands the copy to SaveImageTask on a named
     * background runner.
     */
    private void saveImage() {
        if (!checkAllowed()) {
            return;
        }
        Context context = activity2.getApplicationContext();
        String picturesPath = FileUtils2.getPicturesDir(context);
        if (TextUtils.isEmpty(picturesPath)) {
            ToastUtils2.showShortToast(context, StringResources.save_path_unavailable);
            return;
        }

        String path = attachments.get(currentPosition).contentUri;
        if (TextUtils.isEmpty(path)) {
            ToastUtils2.showShortToast(context,
                    StringResources.save_image_failed);
            return;
        }
        // Uri.parse(...).getPath() yields the file path both for a file URI and for a plain
        // absolute path.
        File sourceFile = new File(Uri.parse(path).getPath());
        File destDirectory = new File(picturesPath);
        if (!destDirectory.exists()) {
            destDirectory.mkdirs();
        }
        // The name is the path's hashCode plus .png, so saving the same attachment again targets
        // the same file; a negative hash gives a name that starts with a minus sign.
        File destFile = new File(destDirectory, String.valueOf(path.hashCode()) + ".png");
        SaveImageTask saveImageTask = new SaveImageTask(this, context, sourceFile, destFile);
        TaskRunnerFactory.createNamed("ImagePreviewFragment").execute(saveImageTask);
    }

    /**
     * Makes the title bar tall enough to sit under the status bar: height is bar height plus
     * status bar height, and the top padding equals the status bar height, e.g. a 48 px bar with a
     * 24 px status bar gives a 72 px view with 24 px top padding.
     */
    private void initActionBar() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        setTitleBarListener(new SecondaryActionBarConfig());

        View v = getActionBarView();
        int statusBarHeight = ViewUtils2.getStatusBarHeight(getAppContext());
        int barHeight = getAppContext().getResources().getDimensionPixelSize(dimens.DimenRes.action_bar_height);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(screenWidth, barHeight + statusBarHeight);
        } else {
            lp.height = barHeight + statusBarHeight;
        }
        // Measured with exact specs before being added, so the measured height can replace
        // lp.height.
        v.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        lp.height = v.getMeasuredHeight();
        v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(),
                v.getPaddingBottom());
        actionBar.addView(v, 0, lp);
        setActionBarStyle(StyleFactory.getStyle(4));
        setLeftButton(StringResources.close);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close finishes the host activity only while it is attached and the fragment is
                // active.
                if (activity2 != null && isActive()) {
                    activity2.finish();
                }
            }
        });
        FontConfig config = BaseComponent.getConfig();
        // initActionBar runs from createContentView, after onCreate has read forbidSave and
        // accountName; the save button needs a non-null enabled config, saving not forbidden, and
        // the account allowing attachments to be opened with other apps.
        if (config != null && config.getEnabled() && !forbidSave && CustomFeatureConfigHelper.canAttachOpenedWithOtherApp(accountName)) {
            setRightButton(StringResources.save);
            showRightButton(true);
            setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveImage();
                }
            });
        }
    }

    /**
     * When the account has no displayer, permissionDisplayer stays null and allowed stays true;
     * otherwise the observer is registered before load so load callbacks refresh the flag, and
     * refreshPermission runs once at once to use the state already present.
     */
    private void loadPermissionDisplayer() {
        permissionDisplayer = AlimeiSdkProxy.getPermissionDisplayer(accountName);
        if (permissionDisplayer == null) {
            return;
        }

        permissionDisplayer.registerObserver(displayerObserver);

        refreshPermission();

        permissionDisplayer.load();
    }

    /**
     * Sets the image from contentUri and hides the wheel; used for cache misses and for finished
     * downloads.
     */
    private void bindImage(View view, AttachmentModel model) {
        final ImageWrapperView imageView = findImageView(view);
        final View progessView = findProgressWheel(view);
        imageView.setImage(model.contentUri);
        progessView.setVisibility(View.GONE);
    }

    /**
     * The bundle keys must match those onCreate reads; attachments is cast to ArrayList, so a
     * different List type throws ClassCastException here.
     */
    public static ImageAttachmentPreviewFragment newInstance(String accountName, String serverId,
                                                             List<AttachmentModel> attachments, int index, boolean forbidSave) {
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putInt("index", index);
        bundle.putParcelableArrayList("attachmentmodels", (ArrayList<? extends Parcelable>) attachments);
        bundle.putBoolean("extra_preview_forbidden_save", forbidSave);
        bundle.putString("server_id", serverId);
        ImageAttachmentPreviewFragment imagePreviewFragment = new ImageAttachmentPreviewFragment();
        imagePreviewFragment.setArguments(bundle);
        return imagePreviewFragment;
    }

    /**
     * The listener is added before the adapter is set; onPageSelected is called directly so the
     * title and currentPosition are set even when the pager reports no selection change, e.g. for
     * startIndex 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startIndex, false);
        onPageSelected(startIndex);
    }

    /**
     * Host activity kept from onAttach, used for resources, finishing and SaveImageTask's
     * UI-thread posting; cleared in onDetach and onDestroy.
     */
    Activity activity2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity2 = activity;
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    /**
     * Finishes the host activity when there are no attachments or startIndex is at or past their
     * count, e.g. index 3 with 3 attachments; otherwise loads permissions, creates the image cache
     * and registers the download listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null && getActivity() != null) {
            getActivity().finish();
            return;
        }
        accountName = bundle.getString("account_name");
        startIndex = bundle.getInt("index");
        attachments = bundle.getParcelableArrayList("attachmentmodels");
        forbidSave = bundle.getBoolean("extra_preview_forbidden_save");
        serverId = bundle.getString("server_id");
        if (attachments == null || attachments.size() <= 0) {
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
        }
        if (startIndex >= attachments.size() && getActivity() != null) {
            getActivity().finish();
            return;
        }
        loadPermissionDisplayer();
        imageCache = new ImageMemoryCache();
        AttachmentManager.getInstance(getActivity()).addListener(attachmentListener);
    }

    /**
     * Releases the displayer observer, the download listener, Glide's caches, the image cache, the
     * attachment list and the activity reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (permissionDisplayer != null) {
            permissionDisplayer.unregisterObserver(displayerObserver);
            permissionDisplayer = null;
        }

        AttachmentManager.getInstance(getActivity()).removeListener(attachmentListener);
        // the disk cache is cleared off the main thread, the memory cache on it
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Glide.get(getActivity()).clearDiskCache();
            }
        };
        TaskRunnerFactory.createNamed("ImagePreviewFragment").execute(runnable);
        Glide.get(getActivity()).clearMemory();
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }
        if (attachments != null) {
            attachments.clear();
            attachments = null;
        }
        if (attachmentListener != null) {
            attachmentListener = null;
        }
        if (activity2 != null) {
            activity2 = null;
        }
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * recycleViews reads the pager's children, so it runs before viewPager is detached and nulled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycleViews();
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        if (actionBar != null) {
            actionBar = null;
        }
    }

    /**
     * Clearing activity2 here makes a SaveImageTask that runs later see null and skip the copy.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AttachmentManager.getInstance(getActivity()).removeListener(attachmentListener);
        activity2 = null;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int state, float arg1, int arg2) {
    }

    /**
     * The title is 1-based, e.g. position 0 of 5 attachments shows 1/5.
     */
    @Override
    public void onPageSelected(int position) {
        if (attachments != null) {
            setTitle(String.valueOf(position + 1) + "/" + attachments.size());
        }
        currentPosition = position;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Listener callbacks use this to skip all work when the fragment is not attached to an
     * activity.
     */
    private boolean isFragmentActive() {
        return getActivity() != null && isAdded();
    }

    private ImageWrapperView findImageView(View view) {
        return (ImageWrapperView) findViewIn(view, IdRes.image_view);
    }

    private ProgressWheel findProgressWheel(View view) {
        return (ProgressWheel) findViewIn(view, IdRes.progress_wheel);
    }

    /**
     * Allowed when there is no displayer or the displayer permits the download-or-share action.
     */
    private void refreshPermission() {
        allowed = permissionDisplayer == null || permissionDisplayer.isAllow(DenyAction.DENY_DOWNLOAD_OR_SHARE);
    }

    /**
     * Registered in onCreate; maps attachment ids to page positions and updates the matching page.
     */
    AttachmentManager.DownloadListener attachmentListener = new AttachmentManager.DownloadListener() {

        // Linear search by attachmentId, where the first match wins; gives -1 when the fragment is
        // inactive, the list is empty or nothing matches.
        private int findPosition(String attachmentId) {
            if (!isFragmentActive()) {
                return -1;
            }
            if (attachments == null || attachments.isEmpty()) {
                return -1;
            }
            final int size = attachments.size();
            for (int i = 0; i < size; i++) {
                if (attachmentId.equals(attachments.get(i).attachmentId)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onDownloadResult(final int result, final AttachmentModel downloadedAttachment,
                                     AlimeiSdkException exception) {
            if (!isFragmentActive()) {
                return;
            }
            final int position = findPosition(downloadedAttachment.attachmentId);
            if (position < 0 || position >= attachments.size()) {
                Logger2.verbose("ImagePreviewFragment",
                        "pos = " + position + ", size = " + attachments.size());
                return;
            }

            // On success the list's model takes the new contentUri before the view lookup, so a
            // page built later and saveImage still see the file even when the page view is gone.
            if (0 == result) {
                AttachmentModel attachmentModel = attachments.get(position);
                if (attachmentModel != null) {
                    attachmentModel.contentUri = downloadedAttachment.contentUri;
                }
            }
            // The pager may already have destroyed the page for this position; then only the model
            // update above takes effect.
            View view = viewPager.findViewWithTag(position);
            if (view == null) {
                Logger2.verbose("ImagePreviewFragment",
                        "find view fail, model = " + downloadedAttachment);
                return;
            }

            if (0 == result) {
                Context context = getActivity().getApplicationContext();
                AttachmentModel bodyPart = attachments.get(position);
                bindImage(view, bodyPart);
            } else if (1 == result) {
                ToastUtils2.showShortToast(getActivity().getApplicationContext(), getActivity().getString(StringResources.download_failed));
                ProgressWheel wheel = (ProgressWheel) view.findViewById(IdRes.progress_wheel);
                if (wheel.isSpinning()) {
                    wheel.stopSpinning();
                }
                wheel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDownloadProgress(final int rate, String attachmentId) {
            if (!isFragmentActive()) {
                return;
            }
            int pos = findPosition(attachmentId);
            View view = viewPager.findViewWithTag(pos);
            if (view == null) {
                Logger2.verbose("ImagePreviewFragment", "pos is " + pos + ", findView fail");
                return;
            }
            ProgressWheel wheel = (ProgressWheel) view.findViewById(IdRes.progress_wheel);
            wheel.setProgress(rate);
        }
    };

}
