/*
 * Full-screen, swipeable preview of a list of images, with the item type, layout, view lookup,
 * cache check, file path and download all supplied by a subclass. onCreate reads the start index
 * and loads the items, createContentView builds the pager and the optional action bar, and
 * onActivityCreated attaches the adapter. The adapter creates one ImageDisplayFragment per
 * position, and each page inflates the subclass layout, starts a spinning wheel and then calls
 * bindPage. bindPage either shows a cached file at once through loadImage or starts loadFullImage
 * with an ImageLoadCallback, which reloads the page through loadImage once the download succeeds.
 */
package com.alibaba.mail.base.fragment.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.mail.base.DownloadCallback;
import com.alibaba.mail.base.widget.AnimateActionBar;
import com.alibaba.mail.base.widget.ImageWrapperView;
import com.alibaba.mail.base.widget.ProgressWheel;

import app.anr.style.StyleFactory;
import app.log4.Logger2;
import app.resource.DimenRes;
import app.resource.IdRes;
import app.resource.LayoutIds;
import app.util2.ViewUtils2;

import ui.actionbar.SecondaryActionBarConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseImagePreviewFragment<T> extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * One pager page that holds no content logic of its own; layout, lookup and binding all come
     * from the preview fragment given through setPreviewFragment, which is held weakly so the page
     * does not keep it reachable.
     */
    public static class ImageDisplayFragment extends BaseFragment {

        private WeakReference<BaseImagePreviewFragment> fragmentRef;

        private View itemView;

        /**
         * -1 means not yet set; the adapter's setPosition or the saved "position" key fills it in.
         */
        private int position = -1;

        BaseImagePreviewFragment getPreviewFragment() {
            if (fragmentRef == null) {
                return null;

            }
            return fragmentRef.get();
        }

        @Override
        protected View createContentView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            BaseImagePreviewFragment fragment = getPreviewFragment();

            // With no preview fragment, or an inactive one, return an empty placeholder view from
            // whichever context exists; itemView stays null, so onActivityCreated binds nothing.
            if (fragment == null || !fragment.isActive()) {
                Context context = null;
                if (container != null) {
                    context = container.getContext();

                }
                if (context == null && inflater != null) {
                    context = inflater.getContext();

                }

                if (context != null) {
                    return new View(context);

                }
                return null;
            }
            // Only take the saved position if setPosition did not already supply one.
            if (savedInstanceState != null && -1 == position) {
                if (savedInstanceState.containsKey("position")) {
                    position = savedInstanceState.getInt("position");

                }
            }
            itemView = inflater.inflate(fragment.getLayoutResId(), container, false);
            ImageWrapperView imageView = fragment.findImageView(itemView);
            // A tap toggles the preview's action bar; any Throwable is logged and swallowed so the
            // tap cannot crash the page.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (fragment.actionBar != null) {
                            fragment.actionBar.toggleVisibility();

                        }
                    } catch (Throwable t) {
                        Logger2.errorWithThrowable(TAG, t);

                    }
                }
            });
            ProgressWheel progressWheel = fragment.findProgressWheel(itemView);
            // Each new page starts with a reset, spinning wheel, which keeps spinning until
            // loadImage hides it.
            fragment.resetProgressWheel(progressWheel);

            return itemView;

        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            BaseImagePreviewFragment fragment = getPreviewFragment();
            if (fragment == null) {
                return;

            }
            if (this.itemView != null) {
                fragment.bindPage(itemView, position);

            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The position is only saved once the page has a view.
            if (getView() != null) {
                outState.putInt("position", position);

            }
        }

        @Override
        public boolean canSlide(float degreesX, float degreesY) {
            return false;
        }

        public void setPreviewFragment(BaseImagePreviewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected boolean isActionBarOverlay() {
            return false;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    private static final String TAG = BaseImagePreviewFragment.class.getSimpleName();

    protected ViewPager viewPager;

    protected AnimateActionBar actionBar;

    protected BaseImagePreviewFragment<T>.ImagePagerAdapter pagerAdapter;

    protected boolean swipeEnabled = true;

    /**
     * Read from extra_enable_actionbar in onCreate, defaulting to true; the action bar view is
     * built only when this is set.
     */
    protected boolean actionBarEnabled;

    /**
     * Kept in step by onPageSelected with the page now shown.
     */
    protected int currentPosition;
    protected List<T> items;
    /**
     * Page shown first, from extra_index; setItems resets it to 0 when it is out of range.
     */
    protected int startIndex;
    protected int screenWidth;
    protected int screenHeight;

    /**
     * 加载图片列表，该方法将在OnCreate中调用
     * @return 图片列表
     */
    protected abstract List<T> loadItems();

    protected abstract int getLayoutResId();

    protected abstract ImageWrapperView findImageView(View view);

    protected abstract ProgressWheel findProgressWheel(View view);

    protected abstract boolean isImageCached(T item);

    protected abstract String getImagePath(T item);

    protected abstract void loadFullImage(View itemView, T item, DownloadCallback<T> downloadCallback);

    protected abstract void afterActionBarInit();

    protected abstract void updateItemView(View itemView, T item);

    /**
     * Releases the wheel and clears the image on each page view the pager currently holds as a
     * child. The fixed progress_wheel and image_wrapper_view ids are used here rather than the
     * subclass finders, so only views with those ids get released.
     */
    private void clearProgressWheels() {
        final int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = viewPager.getChildAt(i);
            ProgressWheel progressWheel = itemView.findViewById(IdRes.progress_wheel);
            if (progressWheel != null) {
                progressWheel.release();

            }

            ImageWrapperView imageWrapperView = (ImageWrapperView) ViewUtils2.findView(itemView, IdRes.image_wrapper_view);
            if (imageWrapperView != null) {
                imageWrapperView.clearImage();

            }

        }
    }

    @Override
    public boolean canSlide(float degreesX, float degreesY) {
        return false;
    }

    @Override
    protected boolean isActionBarOverlay() {
        return false;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * The header height is the status bar plus the title bar dimension, and the top padding equals
     * the status bar height, so the title sits below it. For example, a 72px status bar and a
     * 144px title bar give a 216px bar padded 72px at the top.
     */
    private void initActionBarView() {
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;

        setTitleBarListener(new SecondaryActionBarConfig());
        View actionBarView = getActionBarView();
        int statusBarHeight = ViewUtils2.getStatusBarHeight(getAppContext());
        int subtitleBarHeight = getAppContext().getResources().getDimensionPixelSize(DimenRes.title_bar_height);
        ViewGroup.LayoutParams layoutParams = actionBarView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(screenWidth, statusBarHeight + subtitleBarHeight);
        } else {
            layoutParams.height = statusBarHeight + subtitleBarHeight;
        }
        actionBarView.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY));
        // The height is replaced by the measured height taken with exact specs, and the view is
        // inserted as the bar's first child.
        layoutParams.height = actionBarView.getMeasuredHeight();
        actionBarView.setPadding(actionBarView.getPaddingLeft(), statusBarHeight, actionBarView.getPaddingRight(), actionBarView.getPaddingBottom());
        actionBar.addView(actionBarView, 0, layoutParams);
        setActionBarStyle(StyleFactory.getStyle(4));
        // The subclass hook runs last, after the bar view is attached and styled.
        afterActionBarInit();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (items != null) {
            // For example, position 0 of 5 items shows "1/5".
            setTitle(String.valueOf(position + 1) + "/" + items.size());

        }
        this.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected View createContentView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_image_preview, null);
        viewPager = (ViewPager) findViewIn(view, IdRes.view_pager);
        viewPager.setOffscreenPageLimit(0);
        actionBar = (AnimateActionBar) findViewIn(view, IdRes.action_bar);
        // Depends on onCreate having already read actionBarEnabled.
        if (actionBarEnabled) {
            initActionBarView();

        }

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager makes the page fragments children of this fragment.
        pagerAdapter = new ImagePagerAdapter(getChildFragmentManager());

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        if (items != null && !items.isEmpty()) {
            viewPager.setCurrentItem(startIndex, false);
            // Called directly so the title is set even when startIndex equals the pager's current
            // item, since that raises no selection event.
            onPageSelected(startIndex);

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            if (getActivity() != null) {
                finishActivity();
                return;

            }
        }
        actionBarEnabled = arguments.getBoolean("extra_enable_actionbar", true);
        startIndex = arguments.getInt("extra_index", 0);
        items = loadItems();

        // For example, with 3 items an extra_index of 3 finishes the activity, and an empty list
        // finishes it even at index 0; a null list does not.
        if (items != null && (startIndex >= items.size())) {
            if (getActivity() != null) {
                finishActivity();
                return;

            }
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    /**
     * Shared by the cached branch of bindPage and the post-download refresh. An empty path or a
     * missing file returns silently and leaves the wheel spinning; otherwise the file is set as a
     * file URI and the wheel is hidden.
     */
    final void loadImage(View itemView, T item) {
        ImageWrapperView imageWrapperView = findImageView(itemView);
        View progressWheel = findProgressWheel(itemView);

        String imagePath = getImagePath(item);

        if (TextUtils.isEmpty(imagePath)) {
            return;

        }

        File imgFile = new File(imagePath);

        if (!imgFile.exists()) {
            return;

        }

        imageWrapperView.setImage(Uri.fromFile(imgFile).toString());
        progressWheel.setVisibility(View.GONE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs before viewPager is cleared because clearProgressWheels reads the pager's children.
        clearProgressWheels();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }

        if (actionBar != null) {
            actionBar = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (items != null) {
            // This also empties the list object loadItems returned, in case the subclass still
            // holds it.
            items.clear();
            items = null;
        }

        Runtime.getRuntime().gc();
        System.gc();

    }

    /**
     * Stopping and resetting the count first makes the wheel restart from zero instead of carrying
     * earlier progress.
     */
    private void resetProgressWheel(ProgressWheel progressWheel) {
        if (progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }
        progressWheel.resetCount();
        progressWheel.spin();
    }

    /**
     * Called by each page once its view exists; position indexes items, so the list must hold that
     * index.
     */
    public void bindPage(View itemView, int position) {
        final T item = items.get(position);

        if (itemView == null) {
            return;

        }

        ProgressWheel progressWheel = findProgressWheel(itemView);

        if (isImageCached(item)) {
            loadImage(itemView, item);
        } else {
            // The callback advances this page's wheel and reloads the image on success.
            loadFullImage(itemView, item, new BaseImagePreviewFragment$ImageLoadCallback(this, progressWheel, itemView, item));
        }

        // Runs right away in both branches, before any download has finished.
        updateItemView(itemView, item);

    }

    /**
     * 设置图片列表
     * @param items 图片列表
     */
    public void setItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }

        if (startIndex >= this.items.size() || startIndex < 0) {
            startIndex = 0;
        }

        // The pager must learn the new count before the current item is set.
        pagerAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(startIndex, false);
        if (!this.items.isEmpty()) {
            onPageSelected(startIndex);
        }
    }

    /**
     * Builds a new ImageDisplayFragment for each requested position and links it back to this
     * fragment; the count follows items and is 0 when it is null.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ImageDisplayFragment imageDisplayFragment = new ImageDisplayFragment();
            imageDisplayFragment.setPosition(position);
            imageDisplayFragment.setPreviewFragment(BaseImagePreviewFragment.this);

            return imageDisplayFragment;

        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;

        }
    }

}
