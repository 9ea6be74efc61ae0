/*
 * Lays out two code-created ImageViews, top and bottom, in a vertical stack, and hides both them
 * and the layout itself at construction. Bitmaps passed to setImage, setTopImage and
 * setBottomImage are owned by this view: replacing one recycles the previous bitmap.
 * clearImagesTask detaches both bitmaps from their views and recycles them. animationListener
 * forwards animation start and end to an AnimationCallback along with currentIndex.
 */
package com.alibaba.alimei.ui.calendar.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 显示平滑滚动显示相邻图片切换的线性布局
 */
public class AnimationLinearLayout extends LinearLayout {

    /** 动画播放的毫秒数 */
    private static int ANIMATION_DURATION = 400;

    /** 动画播放的回调监听 */
    private AnimationCallback animationCallback = null;

    private AnimationSet hideAnimationSet = null;

    private AnimationSet showAnimationSet = null;

    private Bitmap image = null;

    private Bitmap topImage = null;

    private Bitmap bottomImage = null;

    private Context context = null;

    private ImageView topImageView = null;

    private ImageView bottomImageView = null;

    private Interpolator interpolator = null;

    private int topOffset = 0;

    private int bottomOffset = 0;

    /**
     * Starts at -1 and is the value reported to AnimationCallback on animation start and end.
     */
    private int currentIndex = -1;

    public AnimationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        this.setOrientation(VERTICAL); // 设置为垂直方向布局
        this.context = context;
        interpolator = new DecelerateInterpolator(); // 动画逐渐减速
        topImageView = new ImageView(this.context);
        // Each image view spans the full width and wraps its content height. The top view is added
        // first, so it sits above the bottom view in the vertical stack.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topImageView.setLayoutParams(llp);
        bottomImageView = new ImageView(this.context);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomImageView.setLayoutParams(llp2);
        this.addView(topImageView);
        this.addView(bottomImageView);
        // The whole layout starts hidden, not only its image views.
        this.setVisibility(View.GONE);
    }

    /**
     * 设置动画回调
     */
    public void setCustomAnimationListener(AnimationCallback callback) {
        this.animationCallback = callback;
    }

    /**
     * 设置原图
     */
    public void setImage(Bitmap image) {

        // The previous bitmap is recycled before being replaced, and any exception from recycle is
        // printed and swallowed.
        if (this.image != null) {
            try {
                this.image.recycle();
                this.image = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.image = image;
    }

    /**
     * 设置上半部分图片
     */
    private void setTopImage(Bitmap image) {
        // Only bitmaps not already recycled are recycled here. A null image hides the top view
        // instead of showing an empty one.
        if (topImage != null && !topImage.isRecycled()) {
            try {
                topImage.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        this.topImage = image;
        if (topImage == null) {
            topImageView.setVisibility(View.GONE);
        } else {
            topImageView.setImageBitmap(topImage);
            topImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置下半部图片
     */
    private void setBottomImage(Bitmap image) {
        // Same rules as setTopImage: recycle the old bitmap if still live, and hide the view on
        // null.
        if (bottomImage != null && !bottomImage.isRecycled()) {
            try {
                bottomImage.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.bottomImage = image;
        if (bottomImage == null) {
            bottomImageView.setVisibility(View.GONE);
        } else {
            bottomImageView.setImageBitmap(bottomImage);
            bottomImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bitmaps are detached from their views before recycling, because drawing a recycled bitmap
     * throws. The fields are nulled so later setters skip them.
     */
    private Runnable clearImagesTask = new Runnable() {

        @Override
        public void run() {
            if (topImageView != null) {
                topImageView.setImageBitmap(null);
            }
            if (bottomImageView != null) {
                bottomImageView.setImageBitmap(null);
            }
            if (topImage != null && !topImage.isRecycled()) {
                topImage.recycle();
                topImage = null;
            }
            if (bottomImage != null && !bottomImage.isRecycled()) {
                bottomImage.recycle();
                bottomImage = null;
            }
        }
    };


    /**
     * With no callback registered, start and end do nothing; repeats are ignored.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (animationCallback != null) {
                animationCallback.onAnimationStart2(currentIndex);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animationCallback != null) {
                animationCallback.onAnimationEnd2(currentIndex);
            }
        }
    };

    /**
     * Both methods receive the currentIndex value held when the animation starts or ends.
     */
    public interface AnimationCallback {
        /**
         * 开始播放
         */
        public void onAnimationStart2(int currentIndex);

        /**
         * 停止播放
         */
        public void onAnimationEnd2(int currentIndex);
    }
}
