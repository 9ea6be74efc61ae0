/*
 * Full-screen, swipeable viewer for a list of space image files, with a title bar that shows the
 * page number and a save button. onCreate reads the file list, start index, account name and
 * permission from its arguments and registers a DownloadEventListener for download progress
 * events. onCreateView builds the pager and title bar, and onActivityCreated attaches
 * PreviewAdapter. Each page shows a cached bitmap, loads an already downloaded file, or starts a
 * DownloadTask that registers with the listener and shows the image once the event for its file id
 * reports completion. Saving copies the current file off the UI thread through DownloadRunnable.
 */
package com.alibaba.space.preview.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import utils.DensityUtils;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;

import space.ColorIds;
import space.DimenIds;
import space.LayoutIds;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.mail.base.cache.ImageMemoryCache;
import com.alibaba.mail.base.widget.AnimateActionBar;
import com.alibaba.mail.base.widget.ImageWrapperView;
import com.alibaba.mail.base.widget.ProgressWheel;

import executor.ExecutorProvider;

import titlebar.TitleBar;
import titlebar.TitleBarConfig;
import titlebar.TitleBarFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.event.EventMessage;
import app.event.EventListener;
import app.util2.ViewUtils2;

public class ImagePreviewFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private AnimateActionBar actionBar;
    private TitleBar titleBar;
    private DownloadEventListener eventListener;

    /**
     * Set in onAttach and cleared in onDetach; package-visible so DownloadRunnable can post its
     * result to the UI thread.
     */
    Activity activity;
    private List<FileModel> fileModels;
    private int initialIndex;
    private ImageMemoryCache imageCache; // 缓存图片的加载
    private int screenWidth;
    private int screenHeight;

    private boolean initialized = false;

    private String accountName; // 帐号
    private String target;
    private SpacePermissionModel permission; // 权限
    /**
     * Updated on every page change; saveImage uses it to choose which file to copy.
     */
    private int currentIndex; // 当前显示图片的索引

    /**
     * Callback a DownloadTask implements to receive events for its own file id; onError also
     * carries the finished case, with error 1 and the file path as msg.
     */
    interface ProgressListener {
        void onProgress(long id, int progress);
        void onError(long id, int error, String msg);
    }

    /**
     * Takes the SDK's download events and passes them to registered ProgressListener objects. It
     * holds the fragment weakly so the event center does not keep a destroyed fragment alive. Add,
     * remove and both notify methods synchronize on this object, so the listener list is never
     * changed during a notify loop.
     */
    private static class DownloadEventListener implements EventListener {
        private WeakReference<ImagePreviewFragment> fragmentRef;

        private List<ProgressListener> listeners;

        public DownloadEventListener(ImagePreviewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.listeners = new ArrayList<>();
        }

        private boolean isFragmentAdded() {
            ImagePreviewFragment fragment = getFragment();
            if (fragment == null || !fragment.isAdded()) {
                return false;
            }
            return true;
        }

        public synchronized void notifyProgress(long id, int progress) {
            for (ProgressListener listener : listeners) {
                listener.onProgress(id, progress);
            }
        }

        public synchronized void notifyError(long fileId, int error, String msg) {
            for (ProgressListener listener : listeners) {
                listener.onError(fileId, error, msg);
            }
        }

        public synchronized void addListener(ProgressListener l) {
            // Ignores null and duplicates, so a task added twice is still notified once per event.
            if (l == null || listeners.contains(l)) {
                return;
            }

            listeners.add(l);
        }

        public synchronized void removeListener(ProgressListener l) {
            if (l == null || !listeners.contains(l)) {
                return;
            }

            listeners.remove(l);
        }

        @Override
        public void onEvent(EventMessage event) {
            // Drops events once the fragment is gone or no longer added, so nothing reaches pages
            // of a screen that has left.
            if (!isFragmentAdded()) {
                return;
            }

            ImagePreviewFragment fragment = getFragment();
            String action = event.action;
            String accountName = event.accountName;

            // Only downloadProgress events for this fragment's own account pass; events for other
            // accounts are ignored.
            if (!"downloadProgress".equals(action)
                    || !fragment.accountName.equals(accountName)) {
                return;
            }

            // status selects the outcome, and param2 is the file id that every listener compares
            // with its own; for progress, param1 is the value passed on.
            int eventType = event.status;
            long fileId = event.param2;

            // 1: 下载完成, 2: 下载结束但无文件, 其余: 进度
            if (1 == eventType) {
                // On completion the event data holds the downloaded file path, which reaches
                // DownloadTask.onDownloaded as its path argument.
                String msg = (String) event.data;
                notifyError(fileId, 1, msg);
            } else if(2 == eventType) {
                notifyError(fileId, 2, null);
            } else {
                notifyProgress(fileId, event.param1);
            }
        }

        private ImagePreviewFragment getFragment() {
            return fragmentRef.get();
        }
    }

    /**
     * Pager adapter that builds one page per file model; getCount reports zero once fileModels has
     * been cleared.
     */
    private class PreviewAdapter extends PagerAdapter {
        /**
         * Holds the wheel of the most recently instantiated page; applyProgressStyle acts on
         * whichever wheel was stored last.
         */
        private ProgressWheel progressWheel;

        /**
         * Styles the current wheel from resources; the rim width reuses the bar width dimension,
         * and any running spin is stopped so the wheel shows fixed progress.
         */
        private void applyProgressStyle() {
            Resources r = activity.getApplicationContext().getResources();
            // bar 配置
            int barColor = r.getColor(ColorIds.bar_color);
            int barLength = r.getDimensionPixelSize(DimenIds.bar_length);
            int barWidth= r.getDimensionPixelSize(DimenIds.bar_width);

            // rim 配置
            int rimWidth = r.getDimensionPixelSize(DimenIds.bar_width);
            int rimColor = r.getColor(ColorIds.rim_color);

            // text 配置
            int textColor = r.getColor(ColorIds.text_color);
            int textSize = r.getDimensionPixelSize(DimenIds.text_size);

            // contour 配置
            int contourColor = r.getColor(ColorIds.contour_color);
            int contourSize = r.getDimensionPixelSize(DimenIds.contour_size);

            progressWheel.setBarColor(barColor);
            progressWheel.setBarLength(barLength);
            progressWheel.setBarWidth(barWidth);

            progressWheel.setRimWidth(rimWidth);
            progressWheel.setRimColor(rimColor);

            progressWheel.setTextColor(textColor);
            progressWheel.setTextSize(textSize);

            progressWheel.setContourColor(contourColor);
            progressWheel.setContourSize(contourSize);

            if (progressWheel.isSpinning()) {
                progressWheel.stopSpinning();
            }

            progressWheel.invalidate();
        }
        @Override
        public int getCount() {
            return fileModels == null ? 0 : fileModels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the inflated view itself, as returned from instantiateItem, so
            // comparing identity is enough.
            return view == o;
        }

        /**
         * Undoes instantiateItem: removes the click listener that points at the action bar, clears
         * the image and releases the wheel before the page is removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ImageWrapperView imageView = (ImageWrapperView) view.findViewById(ViewIds.image);

            imageView.setOnClickListener(null);
            imageView.clearImage();

            ProgressWheel wheel = (ProgressWheel) view.findViewById(ViewIds.wheel);
            wheel.release();

            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View view = View.inflate(context, LayoutIds.u_fragement_image_preview_item, null);

            ImageWrapperView imageView = (ImageWrapperView) view.findViewById(ViewIds.image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBar.toggleVisibility();
                }
            });
            progressWheel = (ProgressWheel) view.findViewById(ViewIds.wheel);
            applyProgressStyle();
            view.setTag(position);

            FileModel model = fileModels.get(position);
            // Without download rights the page is still added, but it stays empty and a toast
            // explains why.
            if (permission.hasDownloadRight()) {
                String url = model.mContentUri;
                boolean isDownloaded = model.hasDownload();
                // Three cases follow: a content URI with a cached bitmap shows at once, a content
                // URI whose file is downloaded is loaded from that URI, and no content URI starts
                // a download that later fills mContentUri. A URI that is neither cached nor
                // downloaded leaves the page as inflated.
                if (!TextUtils.isEmpty(url)) {
                    // 先从缓存中拿
                    Bitmap bitmap =  imageCache.getBitmap(url);
                    if (bitmap != null) {
                        imageView.setImage(bitmap);

                        if (progressWheel.isSpinning()) {
                            progressWheel.stopSpinning();
                        }
                        progressWheel.setVisibility(View.GONE);
                    } else if(isDownloaded){
                        loadImage(view, model);
                    }
                } else {
                    downloadImage(view, model);
                }

            } else {
                ToastUtils2.showShortToast(context, StringIds.no_download_permission);
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

    }

    /**
     * Puts only the list and the start index into the arguments; onCreate also needs accountName
     * and permission there, so the caller must add them to the returned fragment's arguments or
     * the host activity is finished.
     */
    public static ImagePreviewFragment newInstance(List<FileModel> attachments, int initialIndex) {
        Bundle args = new Bundle();
        args.putInt("index", initialIndex);
        // putParcelableArrayList takes an ArrayList, so the list passed in must already be one or
        // the cast throws.
        args.putParcelableArrayList("attachmentmodels", (ArrayList) attachments);

        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so viewPager and titleBar already exist here.
        PreviewAdapter previewAdapter = new PreviewAdapter();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(initialIndex, false);
        // Called directly because setting the current item reports no page change when the index
        // is already the pager's current one, as with index 0, and the title would stay unset.
        onPageSelected(initialIndex);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Each check below finishes the host activity and returns early, so the remaining fields
        // and the event listener are set up only for valid arguments: a non-empty list, a start
        // index inside it, an account name and a permission.
        initialIndex = args.getInt("index");
        fileModels = args.getParcelableArrayList("attachmentmodels");
        if ((fileModels == null || fileModels.size() <= 0) && getActivity() != null) {
            getActivity().finish();
            return;
        }

        if (initialIndex >= fileModels.size() && getActivity() != null) {
            getActivity().finish();
            return;
        }

        accountName = args.getString("accountName", null);
        target = args.getString("target", null);
        permission = args.getParcelable("permission");
        if ((TextUtils.isEmpty(accountName) || permission == null) && getActivity() != null) {
            getActivity().finish();
            return;
        }
        imageCache = new ImageMemoryCache();
        // The stored height leaves out the status bar, so a 1920 pixel screen with a 72 pixel
        // status bar gives 1848.
        int headerHeight = ViewUtils2.getStatusBarHeight(activity.getApplicationContext());
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels - headerHeight;

        eventListener = new DownloadEventListener(this);
        // Registered for the downloadProgress action only and unregistered in onDestroy.
        AliSpaceSDK.getEventCenter().registerEventListener(eventListener, "downloadProgress");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(LayoutIds.u_fragment_image_preview, null);
        viewPager = (ViewPager) content.findViewById(ViewIds.image_preview_pager);
        actionBar = (AnimateActionBar) content.findViewById(ViewIds.action_bar);
        // Must follow the actionBar lookup, because initTitleBar adds the title bar view into
        // actionBar.
        initTitleBar();

        content.setBackgroundColor(Color.BLACK);

        return content;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops event delivery first, then empties and drops the image cache and the file list.
        AliSpaceSDK.getEventCenter().unregisterEventListener(eventListener);
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }
        fileModels = null;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }

        // releaseViews repeats destroyItem's cleanup for every page still attached before the
        // pager reference is dropped.
        releaseViews();

        viewPager = null;
    }

    /**
     * Each pager child is expected to be a page from instantiateItem, since the wheel and the
     * image view are both looked up in it.
     */
    private void releaseViews() {
        int childCount = viewPager.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = viewPager.getChildAt(i);

            ProgressWheel wheel = (ProgressWheel) child.findViewById(ViewIds.wheel);
            wheel.release();

            ImageWrapperView image = (ImageWrapperView) child.findViewById(ViewIds.image);
            image.setOnClickListener(null);
            image.clearImage();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The title is one-based over the list size, so position 2 of 5 files shows 3/5.
        titleBar.setTitle(String.valueOf(position + 1) + "/" + fileModels.size());
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies the current page's file into the pictures directory on a background executor; a
     * missing directory path or an empty content URI ends early with a toast.
     */
    private void saveImage() {
        Context context = activity.getApplicationContext();
        String dirPath = FileUtils2.getPicturesDir(context);
        if (TextUtils.isEmpty(dirPath)) {
            ToastUtils2.showShortToast(context, StringIds.save_dir_unavailable);
            return;
        }

        String url = fileModels.get(currentIndex).mContentUri;
        if (TextUtils.isEmpty(url)){
            ToastUtils2.showShortToast(context, StringIds.save_image_failed);
            return;
        }

        // The content URI becomes a local path here, so only file URIs, such as those DownloadTask
        // stores, point at a file that can be copied.
        File srcFile = new File(Uri.parse(url).getPath());
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The name is the URL's hash code plus .png, so a URL hashing to 12345 saves as 12345.png,
        // a negative hash keeps its minus sign, and saving the same image again reuses the same
        // name.
        File target = new File(dir, String.valueOf(url.hashCode()) + ".png");
        DownloadRunnable runnable = new DownloadRunnable(this, context, srcFile, target);
        ExecutorProvider.getExecutor("ImagePreviewFragment").execute(runnable);
    }



    private void initTitleBar() {

        // The left button finishes the activity unless it is already finishing; the title bar view
        // goes first into the action bar, so it shows and hides with the bar on image taps.
        titleBar = TitleBarFactory.create(getActivity(), new TitleBarConfig());
        titleBar.setLeftButton(StringIds.back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DensityUtils.isActivityFinished(activity)) {
                    activity.finish();
                }
            }
        });

        View contentView = titleBar.getView();
        actionBar.addView(contentView, 0);

        titleBar.setRightButton(StringIds.save);
        titleBar.showRightButton(true);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });


    }

    /**
     * Starts the SDK download for one file and follows its events through the shared listener. It
     * registers itself in the constructor, before run, so events for its file are heard from the
     * start, and it keeps the page view weakly so a page destroyed in the meantime is skipped.
     */
    private class DownloadTask implements Runnable, ProgressListener {
        private WeakReference<View> viewRef;
        private FileModel fileModel;

        public DownloadTask(View view, FileModel fileModel) {
            this.viewRef = new WeakReference<>(view);
            this.fileModel = fileModel;

            eventListener.addListener(this);
        }

        @Override
        public void onProgress(long fileId, int progress) {
            // Events for other files are ignored, since every registered task receives every
            // event.
            if (this.fileModel.getId() != fileId) {
                return;
            }

            showProgress(progress);
        }

        @Override
        public void onError(long fileId, int error, String msg) {
            if (this.fileModel.getId() != fileId) {
                return;
            }

            onDownloaded(error, msg);
        }

        private void showProgress(final int progress) {
            Activity host = getActivity();
            if (host == null) {
                return;
            }
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewRef.get() == null) {
                        return;
                    }

                    View view = viewRef.get();
                    ProgressWheel wheel = (ProgressWheel) view.findViewById(ViewIds.wheel);

                    wheel.setProgress(progress);
                }
            });
        }

        /**
         * Runs on the UI thread. Status 1 stores the downloaded path as a file URI in the model,
         * so saveImage and later page building see a content URI, and loads the image if the page
         * still exists. Every status then removes this task from the listener.
         */
        private void onDownloaded(final int status, final String path) {
            Activity host = getActivity();
            if (host == null) {
                return;
            }
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = viewRef.get();
                    if (1 == status) {
                        File file = new File(path);
                        Uri uri = Uri.fromFile(file);
                        fileModel.mContentUri = uri.toString();

                        if (view != null) {
                            loadImage(view, fileModel);
                        }
                    }

                    // 从监听列表中删除当前 listener
                    eventListener.removeListener(DownloadTask.this);
                }
            });

        }

        @Override
        public void run() {
            // Only requests the download; completion comes back later as an event, not as a return
            // value.
            AliSpaceSDK.getSpaceApi(accountName).startDownloadFile(fileModel.getId(), null);
        }

    };

    /**
     * Hands the content URI to the image view to load and hides the page's wheel.
     */
    private void loadImage(View view, final FileModel model) {
        final ImageWrapperView wrapperView = getImageWrapper(view);
        final ProgressWheel progressWheel = getProgressWheel(view);

        wrapperView.setImage(model.mContentUri);
        progressWheel.setVisibility(View.GONE);
    }

    private void downloadImage(View view, FileModel model) {

        DownloadTask task = new DownloadTask(view, model);
        ExecutorProvider.getExecutor("ImagePreviewFragment").execute(task);
    }

    private ImageWrapperView getImageWrapper(View view) {
        return (ImageWrapperView) view.findViewById(ViewIds.image);
    }

    private ProgressWheel getProgressWheel(View view) {
        return (ProgressWheel) view.findViewById(ViewIds.wheel);
    }

}
