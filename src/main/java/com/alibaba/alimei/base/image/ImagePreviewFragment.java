/*
 * Shows a list of images as a full-screen, swipeable, zoomable gallery that starts at a given
 * index, with a "page/total" title, a back button and a save action. Each page the pager builds
 * takes its bitmap from an in-memory cache keyed by url. Failing that, it decodes the file in a
 * per-app disk cache on a pool thread, or downloads the url into that disk file and then decodes
 * it. Background tasks hold their page view weakly and post UI changes through the activity's UI
 * thread. Saving copies the current page's disk file to a save directory, and only once that
 * page's bitmap is in the memory cache.
 */
package com.alibaba.alimei.base.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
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

import com.alibaba.alimei.base.cache.BitmapCache;
import com.alibaba.alimei.base.utils.BitmapUtils;
import com.alibaba.alimei.base.util.FileOperations;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.lib.res.R;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.widget.photo.PhotoView;
import com.alibaba.alimei.widget.photo.PhotoViewAttacher;

import com.alibaba.mail.base.widget.AnimateActionBar;
import com.alibaba.mail.base.widget.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.util2.ViewUtils2;

public class ImagePreviewFragment extends AbsBaseFragment implements ViewPager.OnPageChangeListener {

    private static final String KEY_INDEX = "index";
    private static final String KEY_ATTACHMENT = "attachmentmodels";

    private boolean isFirst = false;

    private ViewPager viewPager;

    /**
     * Images to show, read from the arguments in onCreate; the pager's page count and the title's
     * total both come from this list.
     */
    private List<ImagePreviewData> imageDataList;
    private int index = 0;
    private BitmapCache memoryCache;
    /**
     * Upper bounds passed to the bitmap decoder so a decoded image is no larger than the screen
     * area below the status bar.
     */
    private int requestWidth;
    private int requestHeight;
    private Activity activity;

    private TextView titleView;
    private TextView saveView;

    /**
     * Index of the page now shown, kept by onPageSelected so goToSave knows which image to copy.
     */
    private int curPage;

    private AnimateActionBar actionBar;

    /**
     * The list must really be an ArrayList, because the raw cast throws ClassCastException for any
     * other List type.
     */
    public static ImagePreviewFragment newInstance(List<ImagePreviewData> list, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INDEX, index);
        bundle.putParcelableArrayList(KEY_ATTACHMENT, (ArrayList) list);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(bundle);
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
        index = bundle.getInt(KEY_INDEX);
        imageDataList = bundle.getParcelableArrayList(KEY_ATTACHMENT);

        // An empty list or an out-of-range start index leaves nothing to show, so the host
        // activity is closed rather than showing an empty pager.
        if ((imageDataList == null || imageDataList.size() <= 0) && getActivity() != null) {
            getActivity().finish();
            return;
        }

        if (index >= imageDataList.size() && getActivity() != null) {
            getActivity().finish();
            return;
        }

        memoryCache = new BitmapCache();

        // Example: a 1080x1920 screen with a 72-pixel status bar gives a decode bound of
        // 1080x1848.
        int statusBarHeight = ViewUtils2.getStatusBarHeight(activity.getApplicationContext());
        requestWidth = getResources().getDisplayMetrics().widthPixels;
        requestHeight = getResources().getDisplayMetrics().heightPixels - statusBarHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the view is not attached here and the
        // fragment manager adds it itself.
        View contentView = inflater.inflate(R.layout.alm_attachment_image_preview_layout, null);
        viewPager = (ViewPager) ViewUtils2.findView(contentView, R.id.view_pager);
        actionBar = (AnimateActionBar) ViewUtils2.findView(contentView, R.id.actionbar_container);
        View titleBar = ViewUtils2.findView(actionBar, R.id.title_bar);
        titleView = (TextView) ViewUtils2.findView(actionBar, R.id.title_text);
        saveView = (TextView) ViewUtils2.findView(actionBar, R.id.title_next);
        saveView.setText(R.string.alm_save_action);
        View back = ViewUtils2.findView(actionBar, R.id.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSave();
            }
        });
        // The black background and the styled title bar make the action bar readable over photos;
        // tapping a photo toggles the bar through the adapter's tap listener.
        titleBar.setBackgroundResource(R.drawable.alm_attachment_preview_actionbar_background);
        contentView.setBackgroundColor(Color.BLACK);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run after onCreateView, because the pager and title view are only assigned
        // there.
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index, false);
        // The listener is not told about a page that is already current, such as index 0, so the
        // title and curPage are set directly here. Example: index 2 of 5 gives the title "3/5".
        onPageSelected(index);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Bitmaps are dropped from the pager's live pages while the pager still exists, which is
        // why clearMemory runs before viewPager is set to null.
        clearMemory();
        viewPager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // The cache is cleared and nulled so that a LoadLocalImageTask still running on a pool
        // thread finds no cache and returns early.
        if (memoryCache != null) {
            memoryCache.clear();
            memoryCache = null;
        }

        imageDataList = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Builds one page per list entry; the page view is itself the key returned from
     * instantiateItem, which is why isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Shared by all pages and overwritten on each instantiateItem, so it must be assigned
         * before initProgressWheel, which styles whichever wheel was found last.
         */
        private ProgressWheel progressWheel;

        @Override
        public int getCount() {
            return imageDataList == null ? 0 : imageDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = View.inflate(container.getContext(), R.layout.alm_attachment_image_preview_item, null);
            PhotoView photoView = (PhotoView) ViewUtils2.findView(root, R.id.image);

            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    actionBar.toggleVisibility();
                }
            });
            progressWheel = (ProgressWheel) ViewUtils2.findView(root, R.id.progress_bar);
            initProgressWheel();
            root.setTag(position);
            ImagePreviewData attachmentModel = imageDataList.get(position);

            // A cached bitmap is shown at once and the wheel hidden; otherwise a decode is started
            // only if the disk cache already holds the file.
            if (!TextUtils.isEmpty(attachmentModel.url)) {
                Bitmap bitmap = memoryCache.get(attachmentModel.url);
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    if (progressWheel.isSpinning()) {
                        progressWheel.stopSpinning();
                    }
                    progressWheel.setVisibility(View.GONE);
                } else {
                    if (isImageExisits(getActivity(), attachmentModel.url)) {
                        loadFromLocal(root, attachmentModel);
                    }
                }
            } else {
                Log.e(TAG, "url is null, so can not load image");
            }

            // Chooses the source for this page in order: memory cache, then the disk cache file,
            // then a download from the url when neither holds the image.
            if (!TextUtils.isEmpty(attachmentModel.url)) {
                Bitmap bitmap = memoryCache.get(attachmentModel.url);
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    if (progressWheel.isSpinning()) {
                        progressWheel.stopSpinning();
                    }
                    progressWheel.setVisibility(View.GONE);
                } else {
                    if (isImageExisits(getActivity(), attachmentModel.url)) {
                        loadFromLocal(root, attachmentModel);
                    } else {
                        loadFromServer(root, attachmentModel);
                    }
                }
            }

            container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bitmap is left in memoryCache, so coming back to this page shows it straight
            // away without decoding again.
            PhotoView photoView = (PhotoView) ((View) object).findViewById(R.id.image);
            ProgressWheel progressWheel = (ProgressWheel) ((View) object).findViewById(R.id.progress_bar);
            progressWheel.release();
            Drawable d = photoView.getDrawable();
            if (d != null) {
                // Detaching the drawable's callback and clearing the bitmap before removal keeps
                // the destroyed view from holding on to the image.
                d.setCallback(null);
            }
            photoView.setImageBitmap(null);
            container.removeView((View) object);
        }

        private void initProgressWheel() {
            // Colors and sizes come from the application resources, so this needs the activity to
            // still be attached.
            Resources resources = activity.getApplicationContext().getResources();

            int barColor = resources.getColor(R.color.alm_attachment_wheel_bar_color);
            int barLength = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_bar_length);
            int barWidth = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_bar_width);
            int rimWidth = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_rim_width);
            int rimColor = resources.getColor(R.color.alm_attachment_wheel_rim_color);
            int textColor = resources.getColor(R.color.alm_attachment_wheel_text_color);
            int textSize = resources.getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_text_size);
            int contourColor = resources.getColor(R.color.alm_attachment_wheel_contour_color);
            int contourSize = resources
                    .getDimensionPixelSize(R.dimen.alm_download_attachment_wheel_contour_size);

            progressWheel.setBarColor(barColor);
            progressWheel.setBarLength(barLength);
            progressWheel.setBarWidth(barWidth);
            progressWheel.setRimWidth(rimWidth);
            progressWheel.setRimColor(rimColor);
            progressWheel.setTextColor(textColor);
            progressWheel.setTextSize(textSize);
            progressWheel.setContourColor(contourColor);
            progressWheel.setContourSize(contourSize);

            // The wheel is stopped and its count reset before spin, so every page starts its
            // indicator from zero.
            if (progressWheel.isSpinning()) {
                progressWheel.stopSpinning();
            }

            progressWheel.resetCount();
            progressWheel.spin();
        }
    }

    /**
     * Decoding runs on a normal-priority pool thread so the UI thread never reads the file.
     */
    private void loadFromLocal(View root, ImagePreviewData attachmentModel) {
        Runnable runnable = new LoadLocalImageTask(root, attachmentModel);
        ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(runnable);
    }

    /**
     * The download goes to the disk cache file, and when it finishes the task starts loadFromLocal
     * for the same page.
     */
    private void loadFromServer(View root, ImagePreviewData attachmentModel) {
        Runnable runnable = new LoadServerImageTask(root, attachmentModel);
        ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(runnable);
    }

    private class LoadServerImageTask implements Runnable {

        /**
         * Held weakly so a page the pager has destroyed can be collected while its download is
         * still running.
         */
        private WeakReference<View> view;
        private ImagePreviewData data;

        public LoadServerImageTask(View view, ImagePreviewData data) {
            this.view = new WeakReference<View>(view);
            this.data = data;
        }

        @Override
        public void run() {

            String netPath = data.url;
            // Only urls beginning with "http" are fetched, which takes in https too; any other url
            // is ignored and the page keeps spinning.
            if (netPath.startsWith("http")) {
                loadNetPic(netPath);
            }
        }

        private void loadNetPic(String netPath) {

            FileOutputStream out = null;
            InputStream is = null;
            // The target file is named from the url's hash code through getImageFullPath, the same
            // name isImageExisits and LoadLocalImageTask look up.
            Activity act = getActivity();
            if (act == null) {
                return;
            }
            String path = getImageFullPath(act, data.url);
            File file = new File(path);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(netPath);
                connection = (HttpURLConnection) url
                        .openConnection();
                // A five-second connect timeout; only a 200 response is written to the file, and
                // any other code leaves the file untouched.
                connection.setConnectTimeout(5 * 1000);
                connection.setRequestMethod("GET");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] bs = new byte[1024];
                    int length;
                    long totalLength = connection.getContentLength();
                    long currentLength = 0;
                    while ((length = is.read(bs)) != -1) {
                        out.write(bs, 0, length);
                        currentLength += length;
                        // Percent of bytes received so far. Example: 512 KB of a 2048 KB body
                        // gives 512 * 100 / 2048 = 25.
                        onDownloadPress((int) (currentLength * 100 / totalLength));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "download image failed", e);
                // The partly written file is deleted so isImageExisits does not later take it for
                // a finished image.
                file.delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // This runs after every attempt, success or not, so the wheel reaches 100 and a
                // local decode is always tried.
                onDownloadPress(100);
            }
        }

        private void onDownloadPress(final int progress) {

            // Returns at once when the fragment is no longer attached, because there is then no
            // activity to post to.
            Activity act = getActivity();
            if (act == null) {
                return;
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The update is skipped when the page view has already been collected.
                    if (view.get() != null) {
                        View root = view.get();
                        ProgressWheel progressWheel = (ProgressWheel) root.findViewById(R.id.progress_bar);
                        progressWheel.setProgress(progress);

                        // once the download is complete, show the image from the local file
                        if (100 <= progress) {
                            loadFromLocal(root, data);
                        }
                    }
                }
            });
        }
    }

    private class LoadLocalImageTask implements Runnable {

        private WeakReference<View> view;
        private ImagePreviewData data;

        public LoadLocalImageTask(View view, ImagePreviewData data) {
            this.view = new WeakReference<View>(view);
            this.data = data;
        }

        @Override
        public void run() {
            // The view, activity and cache are read into locals once, because onDetach and
            // onDestroy may null the fields on the UI thread while this runs on a pool thread.
            View root = view.get();
            Activity act = activity;
            BitmapCache cache = memoryCache;
            if (act == null || cache == null) {
                return;
            }
            // The file is decoded within requestWidth by requestHeight, the screen area below the
            // status bar.
            final Bitmap bitmap = BitmapUtils.decodeBitmap(getImageFullPath(act, data.url),
                    requestWidth, requestHeight);

            if (bitmap != null && root != null) {
                final PhotoView photoView = (PhotoView) ViewUtils2.findView(root, R.id.image);
                final ProgressWheel progressWheel = (ProgressWheel) ViewUtils2.findView(root, R.id.progress_bar);

                // The bitmap is cached before the UI is updated, so a page rebuilt later and
                // goToSave both find it.
                cache.put(data.url, bitmap);

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // View changes must be made on the UI thread, so only the bitmap and wheel
                        // updates are posted there.
                        photoView.setImageBitmap(bitmap);
                        if (progressWheel.isSpinning()) {
                            progressWheel.stopSpinning();
                        }
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Required by OnPageChangeListener; scrolling needs no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Pages are zero-based while the title counts from one, for example page index 0 of 4
        // reads "1/4".
        titleView.setText(String.valueOf(index + 1) + "/" + imageDataList.size());
        curPage = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void clearMemory() {
        // Only pages the pager currently holds as children are visited; pages already destroyed
        // were cleared in destroyItem.
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewPager.getChildAt(i);

            ProgressWheel progressWheel = (ProgressWheel) childAt.findViewById(R.id.progress_bar);
            progressWheel.release();

            ImageView imageView = (ImageView) ViewUtils2.findView(childAt, R.id.image);
            Drawable d = imageView.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            imageView.setImageBitmap(null);
        }
    }

    private void goToSave() {
        final Context appContext = activity.getApplicationContext();
        // An empty directory means external storage is not ready, and the user is told so.
        final String extralDirectory = FileOperations.getSaveDirectory(appContext);

        if (TextUtils.isEmpty(extralDirectory)) {

            Toast.makeText(appContext, "SD未准备好", Toast.LENGTH_SHORT).show();
            return;
        }

        final String imagePath = imageDataList.get(curPage).url;

        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(appContext, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Saving needs this page's bitmap in the memory cache, which holds only after the disk
        // file was decoded, so a page still loading cannot be saved.
        if (null == memoryCache.get(imagePath)) {
            Toast.makeText(appContext, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        final File srcFile = new File(getImageFullPath(getActivity(), imagePath));
        final File dir = new File(extralDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The copy is named from the url's hash code plus ".png". Example: a hash code of 12345
        // gives 12345.png in the save directory.
        final File destFile = new File(dir, String.valueOf(imagePath.hashCode()) + ".png");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The copy runs on a pool thread, and its result is shown on the UI thread; a
                // non-empty result counts as success and the toast shows the target path.
                final String result = FileOperations.copyFile(appContext, srcFile, destFile, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            Toast.makeText(appContext, "已保存至" + destFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(appContext, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(runnable);
    }

    /**
     * Subdirectory of the cache root where downloaded images are stored.
     */
    private static final String IMDIR = "/im/image";
    private static final String TAG = "ImagePreviewFragment";

    private static String getImagePath(Context context) {

        String filePath;

        // With external storage mounted, the app's cache folder on that storage is used; otherwise
        // the internal cache directory is used. Both end in /im/image.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            filePath = Environment.getExternalStorageDirectory().toString()
                    + "/Android/data/" + context.getPackageName() + "/cache" + IMDIR;
        } else {
            filePath = context.getCacheDir().getAbsolutePath() + IMDIR;
        }

        // The directory is created on every call if it is missing, so callers can write into the
        // returned path at once.
        File destDir = new File(filePath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return filePath;
    }

    // cached images are stored under the hash code of their url
    private static boolean isImageExisits(Context context, String path) {
        // An empty url has no cache file, so it is reported as missing.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(getImagePath(context), String.valueOf(path.hashCode()));

        return file.exists();
    }

    /**
     * Must build the same name as isImageExisits so that the file checked, downloaded and decoded
     * is one file; a null path throws NullPointerException at hashCode.
     */
    private static String getImageFullPath(Context context, String path) {
        return new File(getImagePath(context), String.valueOf(path.hashCode())).getAbsolutePath();
    }
}
