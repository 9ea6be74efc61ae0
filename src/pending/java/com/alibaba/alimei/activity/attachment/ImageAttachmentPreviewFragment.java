/*
 * Shows a swipeable full-screen preview of image attachments passed in the arguments, starting at
 * a given index, with a "position/count" title, a save action and an action bar that toggles on
 * tap. The inner pager adapter builds each page: it either asks the attachment manager to download
 * an attachment that is not ready and has no content URI, or shows the image from the bitmap cache
 * or through Glide. Download progress and results come back through the registered listener, which
 * finds the page by its position tag, copies the new content URI into the list and reloads the
 * image or hides the wheel. onCreate must fill the list, cache and screen size before
 * onActivityCreated sets the adapter. currentPosition, kept by onPageSelected, decides which image
 * saveImage copies to storage.
 */
package com.alibaba.alimei.activity.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.base.attachment.AttachmentManager;
import com.alibaba.alimei.base.cache.BitmapCache;
import com.alibaba.alimei.base.util.FileOperations;
import com.alibaba.alimei.base.util.LogUtils;
import com.alibaba.alimei.base.util.ScreenUtils;
import com.alibaba.alimei.base.view.ViewFinder;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.lib.ui.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.attachment.AttachmentFiles;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.widget.AnimateActionBar;
import com.alibaba.alimei.widget.ProgressWheel;
import com.alibaba.alimei.widget.photo.PhotoView;
import com.alibaba.alimei.widget.photo.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the pager's page-change listener, so the title and currentPosition follow swipes.
 */
public class ImageAttachmentPreviewFragment extends AbsBaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private AnimateActionBar actionBar;

    private TextView titleText;

    private TextView saveButton;

    private View backButton;

    private List<AttachmentModel> attachments;

    /**
     * Host captured in onAttach and cleared in onDetach and onDestroy; used for the back action,
     * wheel resources and saveImage.
     */
    private Activity activity;

    /**
     * Page to open first, read from the arguments in onCreate.
     */
    private int index;

    /**
     * Bitmaps keyed by content URI; instantiateItem checks it before falling back to a Glide load.
     */
    private BitmapCache bitmapCache;

    /**
     * Width and height passed to Glide's override, so decoded images are limited to the visible
     * area below the status bar.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Last selected page; saveImage reads the attachment at this index.
     */
    private int currentPosition;

    private boolean initialized = false;

    /**
     * The keys "index" and "attachmentmodels" must match the ones onCreate reads. The cast means
     * the list passed in must really be an ArrayList, or a ClassCastException is thrown.
     */
    public static ImageAttachmentPreviewFragment newInstance(List<AttachmentModel> attachments, int index) {
        Bundle extras = new Bundle();
        extras.putInt("index", index);
        extras.putParcelableArrayList("attachmentmodels", (ArrayList<AttachmentModel>)attachments);
        ImageAttachmentPreviewFragment fragment = new ImageAttachmentPreviewFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each check below finishes the host instead of showing an empty or out-of-range pager.
        // For example, with three attachments an index of 3 finishes the activity.
        if (bundle == null && getActivity() != null) {
            getActivity().finish();
            return;
        }
        index = bundle.getInt("index");
        attachments = bundle.getParcelableArrayList("attachmentmodels");
        if (((attachments == null) || (attachments.size() <= 0)) && getActivity() != null) {
            getActivity().finish();
            return;
        }
        if (index >= attachments.size() && getActivity() != null) {
            getActivity().finish();
            return;
        }
        bitmapCache = new BitmapCache();
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity.getApplicationContext());
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080x1920 display with a 72 px status bar gives a 1080x1848 target size.
        screenHeight = getResources().getDisplayMetrics().heightPixels - statusBarHeight;
        // Registered here and removed in both onDestroy and onDetach, so callbacks stop once the
        // fragment goes away.
        AttachmentManager.getInstance(getActivity()).addListener(attachmentListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alm_attachment_image_preview_layout, null);
        viewPager = (ViewPager) ViewFinder.findView(view, R.id.view_pager);
        actionBar = (AnimateActionBar) ViewFinder.findView(view, R.id.actionbar_container);
        View actionbarBackground = ViewFinder.findView(actionBar, R.id.title_bar);
        titleText = (TextView) ViewFinder.findView(actionBar, R.id.title_text);
        saveButton = (TextView) ViewFinder.findView(actionBar, R.id.title_next);
        // The title bar's "next" slot is reused as the save action.
        saveButton.setText(R.string.alm_save_action);
        backButton = ViewFinder.findView(actionBar, R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveImage();
            }
        });

        actionbarBackground.setBackgroundResource(R.drawable.alm_attachment_preview_actionbar_background);
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter depends on attachments and bitmapCache, so it can only be set after onCreate
        // has filled them.
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index, false);
        // Called directly because setCurrentItem does not report a selection when the item is
        // already current, as with index 0 on a fresh pager, so without this the title would stay
        // blank.
        onPageSelected(index);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before viewPager is nulled below, because it walks the pager's children.
        clearViews();
        if (viewPager != null) {
            // Removing the adapter lets the pager drop its pages before the references are
            // released.
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        if (actionBar != null) {
            actionBar = null;
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(null);
            saveButton = null;
        }
        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }
        if (titleText != null) {
            titleText = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AttachmentManager.getInstance(getActivity()).removeListener(attachmentListener);
        // Glide's disk cache clearing has to run off the main thread, so it is posted to the pool.
        // clearMemory just below must stay on the main thread.
        ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(getActivity()).clearDiskCache();
            }
        });
        Glide.get(getActivity()).clearMemory();
        // Drops cached bitmaps, the list and the listener so nothing the fragment held keeps them
        // alive.
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
        if (attachments != null) {
            attachments.clear();
            attachments = null;
        }
        if (attachmentListener != null) {
            attachmentListener = null;
        }
        if (activity != null) {
            activity = null;
        }
        // Asks the runtime for a collection after these references are dropped.
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AttachmentManager.getInstance(getActivity()).removeListener(attachmentListener);
        activity = null;
    }


    private ImageView getImageView(View itemView) {
        return (ImageView)retrieveView(itemView, R.id.image);
    }

    private ProgressWheel getProgressWheel(View itemView) {
        return (ProgressWheel) retrieveView(itemView, R.id.progress_bar);
    }


    /**
     * Loads the model's content URI at screen size, keeps the source in Glide's disk cache and
     * skips the memory cache. Both listener methods return true, so Glide does not touch the
     * target itself. onResourceReady therefore hands the drawable to the target by hand, and on
     * failure only the wheel is hidden, leaving the image empty.
     */
    private void loadImage(View itemView, AttachmentModel model) {
        final ImageView imageView = getImageView(itemView);
        final ProgressWheel wheel = getProgressWheel(itemView);
        Glide.with(this).load(model.contentUri)
                .override(screenWidth, screenHeight)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        wheel.setVisibility(View.GONE);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        target.onResourceReady(resource, null);
                        wheel.setVisibility(View.GONE);
                        return true;
                    }
                }).into(imageView);
    }

    /**
     * Receives download updates from the attachment manager. Pages are found with findViewWithTag
     * using the Integer position that instantiateItem stored as the tag.
     */
    AttachmentManager.OnDownloadAttachmentListener attachmentListener = new AttachmentManager.OnDownloadAttachmentListener() {

        @Override
        public void onAttachmentStatusById(int status, String id) {
            // Callbacks can arrive after the fragment is detached, when getActivity and the views
            // are gone.
            if (!isFragmentAlive()) {
                return;
            }
            // An unknown id gives -1, no page carries that tag, so the lookup fails and is only
            // logged.
            int pos = findPosition(id);
            View view = viewPager.findViewWithTag(pos);
            if (view == null) {
                LogUtils.log("ImagePreviewFragment", "pos is " + pos + ", findView fail");
                return;
            }
            ((ProgressWheel)view.findViewById(R.id.progress_bar)).startProgress(status);
        }

        @Override
        public void onAttachmentStatus(int status, AttachmentModel model) {
            if (!isFragmentAlive()) {
                return;
            }
            int pos = findPosition(model.attachmentId);
            if (pos < 0 || pos >= attachments.size()) {
                LogUtils.log("ImagePreviewFragment", "pos = " +  pos + ", size = " + attachments.size());
                return;
            }
            // Status 0 is treated as a finished download. The new content URI is written into the
            // list even when the page is not on screen, so a later instantiateItem finds the file
            // and loads it instead of downloading again.
            if (status == 0) {
                AttachmentModel modelAtPos = attachments.get(pos);
                if (modelAtPos != null) {
                    modelAtPos.contentUri = model.contentUri;
                }
            }
            View view = viewPager.findViewWithTag(pos);
            if (view == null) {
                LogUtils.log("ImagePreviewFragment", "find view fail, model = " + model);
                return;
            }

            if (status == 0) {
                getActivity().getApplicationContext();
                AttachmentModel refreshModel = attachments.get(pos);
                loadImage(view, refreshModel);
            } else if (1 == status) {
                Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                ProgressWheel wheel = (ProgressWheel)view.findViewById(R.id.progress_bar);
                if (wheel.isSpinning()) {
                    wheel.stopSpinning();
                }
                wheel.setVisibility(View.GONE);
            }
        }

        // Linear scan by attachmentId. With duplicate ids the first match wins, and -1 is returned
        // when the fragment is not alive, the list is empty or nothing matches.
        private int findPosition(String id) {
            if ((!isFragmentAlive()) || attachments == null || attachments.isEmpty()) {
                return -1;
            }
            int size = attachments.size();
            for (int i = 0; i < size; i++) {
                if (id.equals(attachments.get(i).attachmentId)) {
                    return i;
                }
            }
            return -1;
        }

    };

    /**
     * Used as the guard before any callback touches the activity or the views.
     */
    private boolean isFragmentAlive() {
        return getActivity() != null && isAdded();
    }

    /**
     * Pages are plain views used as their own keys, so isViewFromObject is a reference comparison.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return attachments == null ? 0 : attachments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View view = View.inflate(context, R.layout.alm_attachment_image_preview_item, null);
            PhotoView imageView = (PhotoView) ViewFinder.findView(view, R.id.image);
            // Tapping the image shows or hides the animated action bar.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    actionBar.switcher();
                }
            });


            final ProgressWheel wheel = (ProgressWheel) ViewFinder.findView(view, R.id.progress_bar);
            setupWheel(wheel);
            // The tag is what the download listener searches for to reach this page.
            view.setTag(position);
            AttachmentModel model = attachments.get(position);
            AttachmentFiles.checkAttachment(model);
            // A download is started only when the attachment is neither ready nor has a content
            // URI. A URI whose file is missing still goes down the load path, where a Glide
            // failure just hides the wheel.
            if (!isAttachmentReady(model) && TextUtils.isEmpty(model.contentUri)) {
                String accountName = AlimeiSdk.getAccountManager().getCurrentAccountName();
                AttachmentManager.getInstance(context).saveAttachment(accountName, model);
            } else {
                // A cache hit shows the bitmap at once and stops the wheel. A miss loads through
                // Glide, whose listener hides the wheel.
                Bitmap bitmap = bitmapCache.get(model.contentUri);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (wheel.isSpinning()) {
                        wheel.stopSpinning();
                    }
                    wheel.setVisibility(View.GONE);
                } else {
                    loadImage(view, model);
                }
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        /**
         * Ready means the attachment files report it as available, or else its content URI names
         * an existing regular file. A null model is never ready.
         */
        private boolean isAttachmentReady(AttachmentModel attachment) {
            boolean ready = false;
            if (attachment != null) {
                boolean isDownloaded = AttachmentFiles.isAttachmentAvailable(attachment);
                if (!isDownloaded && !TextUtils.isEmpty(attachment.contentUri)) {
                    isDownloaded = isLocalFileExists(attachment);
                }
                ready = isDownloaded;
            }
            return ready;
        }

        /**
         * Uses the content URI directly as a filesystem path, while saveImage first parses it as a
         * Uri.
         */
        private boolean isLocalFileExists(AttachmentModel attachment) {
            boolean exists = false;
            if (attachment != null && !TextUtils.isEmpty(attachment.contentUri)) {
                File file = new File(attachment.contentUri);
                if (file.isFile() && file.exists()) {
                    exists = true;
                }
            }
            return exists;
        }

        /**
         * Before the page leaves the container, the tap listener and the drawable callback are
         * detached and the bitmap is cleared, so a recycled page keeps no reference to the image
         * or the fragment.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("ImagePreviewFragment", "destoryItem");
            PhotoView imageView = (PhotoView)((View)object).findViewById(R.id.image);
            imageView.setOnViewTapListener(null);
            ProgressWheel wheel = (ProgressWheel) ((View)object).findViewById(R.id.progress_bar);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            imageView.setImageBitmap(null);
            container.removeView((View)object);
            wheel.clear();
        }

        /**
         * Styles the wheel from resources, then resets and restarts it, so each new page shows a
         * spinning wheel until a load or a failure hides it.
         */
        private void setupWheel(ProgressWheel wheel) {
            Resources resources = activity.getApplicationContext().getResources();
            int barColor = resources.getColor(R.color.alm_attachment_wheel_bar_color);
            int barLength = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_bar_length);
            int barWidth = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_bar_width);
            int rimWidth = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_rim_width);
            int rimColor = resources.getColor(R.color.alm_attachment_wheel_rim_color);
            int textColor = resources.getColor(R.color.alm_attachment_wheel_text_color);
            int textSize = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_text_size);
            int contourColor = resources.getColor(R.color.alm_attachment_wheel_contour_color);
            int contourSize = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_contour_size);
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
            wheel.resetCount();
            wheel.spin();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * The title is 1-based: selecting position 2 of 5 shows "3/5".
     */
    @Override
    public void onPageSelected(int position) {
        if (titleText != null && attachments != null) {
            titleText.setText(String.valueOf(position + 1) + "/" + attachments.size());
        }
        currentPosition = position;
    }

    /**
     * Only pages the pager still holds are children here; pages already destroyed were released in
     * destroyItem.
     */
    private void clearViews() {
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            Log.d("ImagePreviewFragment", "i = " + i + ", count = " + count);
            View view = viewPager.getChildAt(i);
            ProgressWheel wheel = (ProgressWheel) view.findViewById(R.id.progress_bar);
            wheel.clear();
            ImageView imageView = (ImageView) ViewFinder.findView(view, R.id.image);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Copies the current page's image to the storage directory on a pool thread and reports the
     * result with a toast. The activity is copied into a local so the task can still post back
     * after onDetach clears the field.
     */
    private void saveImage() {
        final Activity host = activity;
        final Context context = host.getApplicationContext();
        String sdDir = FileOperations.getSdCardDir(context);
        // Without a storage directory nothing is copied; a toast is shown instead.
        if (TextUtils.isEmpty(sdDir)) {
            Toast.makeText(context, "SD未准备好", Toast.LENGTH_SHORT).show();
            return;
        }
        String contentUri = attachments.get(currentPosition).contentUri;
        if (TextUtils.isEmpty(contentUri)) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final File sourceFile = new File(Uri.parse(contentUri).getPath());
        File dir = new File(sdDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name comes from the URI's hashCode, so saving the same image twice writes the
        // same file. The hash can be negative, as in "-12345.png". The ".png" suffix is used
        // whatever the source format.
        final File target = new File(dir, String.valueOf(contentUri.hashCode()) + ".png");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final String savedPath = FileOperations.saveFile(context, sourceFile, target, true);
                // Toasts must be shown on the UI thread, so the result is posted back through the
                // host. An empty returned path counts as failure.
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(savedPath)) {
                            Toast.makeText(context, "已保存至" + target.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(task);
    }

}
