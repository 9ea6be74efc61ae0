/*
 * Shows image attachments passed in as arguments in a full-screen, swipeable pager that opens at a
 * given index. Images not yet on disk are downloaded, and each page is filled in when its download
 * finishes. onCreate reads the arguments and registers a download listener. onActivityCreated
 * installs the pager adapter, whose instantiateItem builds each page, tags it with its position,
 * and either starts a download or shows the local image. The listener maps an attachment id to a
 * position and that position to the tagged page, then updates the page's progress wheel or image.
 * An optional save action copies the current page's file on a background executor.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentDownloader;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.AccountManager;
import com.alibaba.alimei.sdk.attachment.AttachmentHelper;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.threadpool.TaskExecutor;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.config.MailConfig;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.actionbar.ActionBarHelper;
import com.alibaba.mail.base.actionbar.style.ActionBarStyleFactory;
import com.alibaba.mail.base.cache.BitmapCache;
import com.alibaba.mail.base.component.BaseResourceIds;
import com.alibaba.mail.base.component.pic.ImageUtils;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.mail.base.util.ViewUtils;
import com.alibaba.mail.base.util.StorageUtils;
import com.alibaba.mail.base.util.CalendarFlagHelper;
import com.alibaba.mail.base.widget.AnimateActionBar;
import com.alibaba.mail.base.widget.ProgressWheel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager's page changes so the title and currentPosition follow the visible
 * page.
 */
public class ImageAttachmentPreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private Activity activity;
    private ViewPager viewPager;
    private AnimateActionBar actionBarContainer;
    private List<AttachmentModel> attachments;
    /**
     * Start page read from the arguments; onCreate finishes the host when it is not below the list
     * size, e.g. three attachments with index 3.
     */
    private int index;
    /**
     * When true the save button is never added, whatever the mail config allows.
     */
    private boolean forbidSave;
    /**
     * Looked up by content URI when a page is built; created in onCreate, cleared and dropped in
     * onDestroy.
     */
    private BitmapCache imageCache;
    /**
     * Set by onPageSelected and read by saveImage to pick which attachment's file to copy.
     */
    private int currentPosition;

    private boolean isPreviewReady = false;

    /**
     * Stores the list, index and save flag under the keys onCreate reads back. The list must
     * really be an ArrayList of parcelable models, because it is cast before being stored.
     */
    public static ImageAttachmentPreviewFragment newInstance(List<AttachmentModel> attachments,
                                                             int index, boolean isForbiddenSave) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putParcelableArrayList("attachmentmodels", (ArrayList<? extends Parcelable>) attachments);
        bundle.putBoolean("extra_preview_forbidden_save", isForbiddenSave);
        ImageAttachmentPreviewFragment attachmentPreviewFragment = new ImageAttachmentPreviewFragment();
        attachmentPreviewFragment.setArguments(bundle);
        return attachmentPreviewFragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Kept for the back button, progress-wheel styling and saveImage; set to null again in
        // onDetach and onDestroy.
        this.activity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments there is nothing to preview, so the host activity is closed.
        if (null == bundle && getActivity() != null) {
            getActivity().finish();
            return;
        }

        index = bundle.getInt("index");
        attachments = bundle.getParcelableArrayList("attachmentmodels");
        forbidSave = bundle.getBoolean("extra_preview_forbidden_save");
        if ((null == attachments || attachments.size() <= 0) && getActivity() != null) {
            getActivity().finish();
            return;
        }
        // An index past the end has no page to open on, so the host is closed instead.
        if (index >= attachments.size() && getActivity() != null) {
            getActivity().finish();
            return;
        }
        imageCache = new BitmapCache();
        // Registered once per creation; onDestroy and onDetach unregister it.
        AttachmentDownloader.getInstance(getActivity()).registerListener(attachmentListener);
    }

    /**
     * Receives download callbacks from the shared downloader. Each callback first checks that the
     * fragment is still attached, then finds the attachment's position in this preview's list.
     */
    AttachmentDownloader.DownloadListener attachmentListener = new AttachmentDownloader.DownloadListener() {

        @Override
        public void onProgress(int progress, String attachmentId) {
            if (!isFragmentActive()) {
                return;
            }
            int pos = findPosition(attachmentId);
            // 通过tag找到view
            View view = viewPager.findViewWithTag(pos);
            if (null == view) {
                Logger.d("ImagePreviewFragment", "pos is " + pos + ", findView fail");
                return;
            }
            final ProgressWheel refreshProgress = (ProgressWheel) view.findViewById(ResourceIds.id.progress_bar);
            refreshProgress.setProgress(progress);
        }

        @Override
        public void onResult(int resultCode, AttachmentModel model, AlimeiSdkException e) {
            if (!isFragmentActive()) {
                return;
            }
            // The downloader may report attachments that are not in this list; findPosition then
            // yields -1 and the callback ends here.
            int pos = findPosition(model.attachmentId);
            if (pos < 0 || pos >= attachments.size()) {
                Logger.d("ImagePreviewFragment", "pos = " + pos + ", size = " + attachments.size());
                return;
            }

            // The new contentUri is stored in the list even when the page is not on screen, so a
            // later instantiateItem for that position finds the local file instead of downloading
            // again.
            if (resultCode == 0) {
                // resultCode = 0：下载成功
                AttachmentModel attachment = attachments.get(pos);
                if (attachment != null) {
                    attachment.contentUri = model.contentUri;
                }
            }

            // 通过tag找到view
            View view = viewPager.findViewWithTag(pos);
            if (null == view) {
                Logger.d("ImagePreviewFragment", "find view fail, model = " + model);
                return;
            }
            // resultCode 0：下载成功；1：下载失败
            if (0 == resultCode) {
                Context context = getActivity().getApplicationContext();
                AttachmentModel attachment = attachments.get(pos);
                showImage(view, attachment);
            } else if (1 == resultCode) {
                Context applicationContext = getActivity().getApplicationContext();
                CalendarFlagHelper.showToast(applicationContext,
                        getActivity().getString(ResourceIds.string.alm_mail_download_failed));

                // On failure the wheel is stopped and hidden, and the image view stays empty.
                final ProgressWheel refreshProgress = (ProgressWheel) view
                        .findViewById(ResourceIds.id.progress_bar);
                if (refreshProgress.isSpinning())
                    refreshProgress.stopSpinning();

                refreshProgress.setVisibility(View.GONE);
            }
        }

        // Linear scan that returns the first index whose attachmentId equals the given one, e.g.
        // ids [a, b, c] and "b" give 1. It returns -1 when the fragment is detached, the list is
        // null or empty, or no id matches.
        private int findPosition(String attachmentId) {
            if (!isFragmentActive()) {
                return -1;
            }
            int pos = -1;
            if (attachments == null || attachments.isEmpty()) {
                return pos;
            }
            int size = attachments.size();
            for (int i = 0; i < size; i++) {
                if (attachmentId.equals(attachments.get(i).attachmentId)) {
                    pos = i;
                    break;
                }
            }
            return pos;
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.layout.alm_attachment_image_preview_layout, null);
        viewPager = (ViewPager) ViewUtils.findView(rootView, ResourceIds.id.view_pager);
        actionBarContainer = (AnimateActionBar) ViewUtils
                .findView(rootView, ResourceIds.id.actionbar_container);
        setupActionBar();
        // The black background sits behind every page, so an image smaller than the screen is
        // framed in black.
        rootView.setBackgroundColor(Color.BLACK);
        return rootView;
    }

    /**
     * Builds an action bar tall enough to cover the status bar as well. Its height is the base bar
     * height plus the status bar height, with the status bar height used as top padding. For
     * example, a 48px bar and a 24px status bar give a 72px view whose content starts 24px down.
     */
    private void setupActionBar() {
        int width = getResources().getDisplayMetrics().widthPixels;
        setActionBarHelper(new ActionBarHelper());

        View actionBar = getActionBarView();
        int padding = ViewUtils.getStatusBarHeight(getHostActivity());
        int height = getHostActivity().getResources()
                .getDimensionPixelSize(BaseResourceIds.dimen.base_actionbar_height);
        ViewGroup.LayoutParams params = actionBar.getLayoutParams();
        if (params == null) {
            // New params take the full screen width; existing params keep their own width and only
            // get the new height.
            params = new ViewGroup.LayoutParams(width, height + padding);
        } else {
            params.height = height + padding;
        }
        // Both measure specs are EXACTLY, so the measured height equals params.height and is
        // written back unchanged.
        actionBar.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
        params.height = actionBar.getMeasuredHeight();
        actionBar.setPadding(actionBar.getPaddingLeft(), padding, actionBar.getPaddingRight(),
                actionBar.getPaddingBottom());
        // Inserted as the container's first child, which AnimateActionBar then shows or hides
        // through toggle.
        actionBarContainer.addView(actionBar, 0, params);

        setActionBarStyle(ActionBarStyleFactory.create(4));
        setLeftButton(ResourceIds.string.alm_icon_back_android);
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, and only while the fragment is still
                // active.
                if (activity != null && isActive()) {
                    activity.finish();
                }
            }
        });
        MailConfig mailModuleConfig = AliMailSDK.getMailConfig();
        // The save button appears only when a mail config exists, file sharing is enabled in it,
        // and the arguments did not forbid saving.
        if (mailModuleConfig != null && mailModuleConfig.isEnableFileShare() && !forbidSave) {
            setRightButton(ResourceIds.string.alm_save_action);
            showRightButton(true);
            setRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveImage();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set up here rather than in onCreateContentView because the adapter needs both the
        // attachments loaded in onCreate and the inflated pager.
        AttachmentPagerAdapter attachmentPagerAdapter = new AttachmentPagerAdapter();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(attachmentPagerAdapter);
        // Jumps straight to the start page without animation.
        viewPager.setCurrentItem(index, false);
        // Called directly so the title and currentPosition are set at start whether or not the
        // pager dispatches a change for its first item, as when index is already 0.
        onPageSelected(index);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before the pager is nulled below, because it walks the pager's current page
        // children.
        releaseViews();// 释放view占用的资源
        if (null != viewPager) {
            // Detaching the adapter stops further instantiateItem and destroyItem calls on this
            // pager.
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        if (null != actionBarContainer) {
            actionBarContainer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AttachmentDownloader.getInstance(getActivity()).unregisterListener(attachmentListener);
        // Glide requires disk-cache clearing off the main thread, so it goes to the executor;
        // clearMemory below must run on the main thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Glide.get(getActivity()).clearDiskCache();
            }
        };
        TaskExecutor.getExecutor("ImagePreviewFragment").execute(runnable);
        Glide.get(getActivity()).clearMemory();
        if (null != imageCache) {
            imageCache.clear();
            imageCache = null;
        }
        // Once the list is emptied, getCount reports 0 and findPosition returns -1 for any id.
        if (null != attachments) {
            attachments.clear();
            attachments = null;
        }
        if (null != attachmentListener) {
            attachmentListener = null;
        }
        if (null != activity) {
            activity = null;
        }
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AttachmentDownloader.getInstance(getActivity()).unregisterListener(attachmentListener);
        // Cleared so click handlers and styling cannot reach a detached host.
        activity = null;
    }

    /**
     * One page per attachment. Each page view is also its own key object, as isViewFromObject
     * compares identities.
     */
    private class AttachmentPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return attachments == null ? 0 : attachments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();

            View rootView = View.inflate(context, ResourceIds.layout.alm_attachment_image_preview_item,
                    null);
            SubsamplingScaleImageView mPhotoView = (SubsamplingScaleImageView) ViewUtils
                    .findView(rootView, ResourceIds.id.image);
            // A tap on the image shows or hides the action bar.
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarContainer.toggle();
                }
            });
            final ProgressWheel refreshProgress = (ProgressWheel) ViewUtils
                    .findView(rootView, ResourceIds.id.progress_bar);
            styleProgressWheel(refreshProgress);
            // The Integer tag lets the download listener find this page by position.
            rootView.setTag(position);

            final AttachmentModel attachment = attachments.get(position);
            // Refreshes the model's local state before deciding whether to download.
            AttachmentHelper.updateLocalState(attachment);
            // A download starts only when nothing local is found and contentUri is empty. A page
            // whose contentUri is set is shown from it even when the file check fails.
            if (!isLocalAvailable(attachment)
                    && TextUtils.isEmpty(attachment.contentUri)) {
                String account = AccountManager.getAccountApi().getCurrentAccountName();
                // Downloaded under the current account; the wheel keeps spinning until onProgress
                // or onResult updates this page.
                AttachmentDownloader.getInstance(context).download(account, attachment);

            } else {
                // A cached bitmap is shown directly and the wheel is hidden; on a cache miss the
                // image is decoded from contentUri by showImage.
                Bitmap bitmap = imageCache.get(attachment.contentUri);
                if (null != bitmap) {
                    mPhotoView.setImage(ImageUtils.fromBitmap(bitmap));
                    if (refreshProgress.isSpinning())
                        refreshProgress.stopSpinning();
                    refreshProgress.setVisibility(View.GONE);
                } else {
                    showImage(rootView, attachment);
                }
            }
            container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return rootView;
        }

        /**
         * True when the helper reports the attachment as downloaded. Otherwise it is true only
         * when contentUri is non-empty and names an existing regular file. fileExists is checked
         * only in that second case.
         */
        private boolean isLocalAvailable(AttachmentModel attachment) {
            boolean isLocalAvailable = false;
            if (attachment == null) {
                return isLocalAvailable;
            }

            boolean isDownloaded = AttachmentHelper.isDownloaded(attachment);

            boolean isExists = (!isDownloaded && !TextUtils
                    .isEmpty(attachment.contentUri)) ? fileExists(attachment) : false;

            isLocalAvailable = isDownloaded || isExists;

            return isLocalAvailable;
        }

        private boolean fileExists(AttachmentModel attachment) {
            boolean result = false;
            if (attachment == null) {
                return result;
            }
            String localUri = attachment.contentUri;
            if (TextUtils.isEmpty(localUri)) {
                return result;
            }

            // contentUri is used here as a plain file path, whereas saveImage first parses it as a
            // Uri.
            File file = new File(localUri);
            return file.isFile() && file.exists();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the page and frees the image view's decoded tiles and the wheel's resources.
         * Clearing the click listener drops the page's reference to the action bar.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("ImagePreviewFragment", "destoryItem");

            View view = (View) object;
            container.removeView(view);
            SubsamplingScaleImageView imgIV = (SubsamplingScaleImageView) view
                    .findViewById(ResourceIds.id.image);
            imgIV.setOnClickListener(null);
            imgIV.recycle();// 释放资源

            ProgressWheel progressWheel = (ProgressWheel) view
                    .findViewById(ResourceIds.id.progress_bar);
            progressWheel.release();
        }

        /**
         * Applies the wheel's colors and sizes from resources, then restarts it from a reset
         * state. It keeps spinning until a download callback or showImage hides it.
         */
        private void styleProgressWheel(final ProgressWheel refreshProgress) {
            Resources resources = activity.getApplicationContext().getResources();

            int barColor = resources.getColor(ResourceIds.color.alm_attachment_wheel_bar_color);
            int barLength = resources
                    .getDimensionPixelSize(ResourceIds.dimen.alm_download_attachment_wheel_bar_length);
            int barWidth = resources
                    .getDimensionPixelSize(ResourceIds.dimen.alm_download_attachment_wheel_bar_width);
            int rimWidth = resources
                    .getDimensionPixelSize(ResourceIds.dimen.alm_download_attachment_wheel_rim_width);
            int rimColor = resources.getColor(ResourceIds.color.alm_attachment_wheel_rim_color);
            int textColor = resources.getColor(ResourceIds.color.alm_attachment_wheel_text_color);
            int textSize = resources
                    .getDimensionPixelSize(ResourceIds.dimen.alm_download_attachment_wheel_text_size);
            int contourColor = resources.getColor(ResourceIds.color.alm_attachment_wheel_contour_color);
            int contourSize = resources
                    .getDimensionPixelSize(ResourceIds.dimen.alm_download_attachment_wheel_contour_size);

            refreshProgress.setBarColor(barColor);
            refreshProgress.setBarLength(barLength);
            refreshProgress.setBarWidth(barWidth);
            refreshProgress.setRimWidth(rimWidth);
            refreshProgress.setRimColor(rimColor);
            refreshProgress.setTextColor(textColor);
            refreshProgress.setTextSize(textSize);
            refreshProgress.setContourColor(contourColor);
            refreshProgress.setContourSize(contourSize);

            if (refreshProgress.isSpinning())
                refreshProgress.stopSpinning();
            refreshProgress.reset();
            refreshProgress.startSpinning();
        }
    }

    private SubsamplingScaleImageView getImageView(View containroView) {
        return (SubsamplingScaleImageView) findView(containroView, ResourceIds.id.image);
    }

    private ProgressWheel getProgressWheel(View containroView) {
        return (ProgressWheel) findView(containroView, ResourceIds.id.progress_bar);
    }

    /**
     * Used both when a page is built from a local file and when a download completes for a page on
     * screen. It hides the wheel once the image source is set.
     */
    private void showImage(View containroView, AttachmentModel attachment) {
        SubsamplingScaleImageView mPhotoView = getImageView(containroView);
        ProgressWheel refreshProgress = getProgressWheel(containroView);

        mPhotoView.setImage(ImageUtils.fromUri(attachment.contentUri));

        refreshProgress.setVisibility(View.GONE);
    }

    /**
     * True only while a host activity exists and the fragment is added; download callbacks can
     * arrive after either stops being true.
     */
    private boolean isFragmentActive() {
        return getActivity() != null && isAdded();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        // The title is one-based, e.g. position 0 of 5 attachments shows "1/5".
        if (null != attachments) {
            setTitle(String.valueOf(position + 1) + "/"
                    + attachments.size());
        }
        currentPosition = position;
    }

    /**
     * Covers only the pages the pager currently holds as children; each child is expected to
     * contain both a progress wheel and an image view.
     */
    private void releaseViews() {
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewPager.getChildAt(i);
            ProgressWheel progressWheel = (ProgressWheel) childView.findViewById(ResourceIds.id.progress_bar);
            progressWheel.release();
            SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView) ViewUtils
                    .findView(childView, ResourceIds.id.image);
            subsamplingScaleImageView.recycle();
        }
    }

    /**
     * Checks the download directory and the current attachment's contentUri, showing a toast if
     * either is missing. It then copies the file on the executor and reports the result on the UI
     * thread.
     */
    private void saveImage() {
        final Context context = activity.getApplicationContext();
        String downloadFilePath = StorageUtils.getDownloadDir(context);
        if (TextUtils.isEmpty(downloadFilePath)) {
            CalendarFlagHelper.showToastRes(context,
                    ResourceIds.string.base_sdcard_unavailable);
            return;
        }

        final String contentUri = attachments.get(currentPosition).contentUri;
        if (TextUtils.isEmpty(contentUri)) {
            CalendarFlagHelper.showToastRes(context, ResourceIds.string.base_save_fail);
            return;
        }
        Uri uri = Uri.parse(contentUri);
        final File sourceFile = new File(uri.getPath());
        final File downloadFileDir = new File(downloadFilePath);
        // Creates any missing parent directories before the copy.
        if (!downloadFileDir.exists()) {
            downloadFileDir.mkdirs();
        }
        // The name comes from contentUri's hashCode, so saving the same image twice targets the
        // same file; a negative hash gives a name such as "-12345.png".
        final File targetFile = new File(downloadFileDir, String.valueOf(contentUri.hashCode()) + ".png");
        // Captured now because the activity field is set to null in onDetach and onDestroy, which
        // can happen while the copy runs.
        final Activity hostActivity = activity;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Skips the copy if the fragment stopped being active before the task ran.
                if (!isActive()) {
                    return;
                }
                final String savedPath = StorageUtils.copyFile(
                        context, sourceFile, targetFile, true);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the copy can outlast the fragment; a null or empty
                        // savedPath is reported as a failure.
                        if (!isActive()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(savedPath)) {
                            CalendarFlagHelper.showToast(context, String.format(
                                    getString(ResourceIds.string.base_save_to),
                                    targetFile.getAbsolutePath()));
                        } else {
                            CalendarFlagHelper.showToastRes(context, ResourceIds.string.base_save_fail);
                        }
                    }
                });
            }
        };
        TaskExecutor.getExecutor("ImagePreviewFragment").execute(runnable);
    }
}
