/*
 * Presents the introduction as three swipeable pages in a ViewPager inside a SlideView, with a row
 * of dots showing the current page. onCreate builds one dot per layout and enables the first.
 * onPageSelected keeps currentPage and the enabled dot in step, and canSlide reads currentPage so
 * the whole screen can be slid away only from the first page and only when no login follows. The
 * button on the last page marks the guide as seen in the Email preferences, opens login if
 * loginAfterGuide is set, and finishes.
 */
package com.alibaba.cloudmail.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.alimei.ui.library.MailPageRouter;

/**
 * 向导Activity（用于应用的介绍）
 *
 */
public class GuideActivity2 extends BaseUserTrackFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, SlideView.Callback {

    /**
     * Read from the launch intent in onCreate and shared by all instances.
     */
    private static boolean loginAfterGuide = true;

    public static void start(Activity activity){
        startWithLoginOption(activity, true);
    }

    public static void startWithLoginOption(Activity activity, boolean isLoginAfterGuide) {
        Intent intent = new Intent();
        intent.setClass(activity, GuideActivity2.class);
        intent.putExtra("loginAfterGuide", isLoginAfterGuide);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built, since canSlide and the last-page button rely on it; a
        // missing extra means true.
        loginAfterGuide = getIntent().getBooleanExtra("loginAfterGuide", true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        createPage(GuideActivity2.class.getSimpleName());
        setContentView(R.layout.alm_guide_layout2);
        slideView = (SlideView) findViewById(R.id.slide_view);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        slideView.setCallback(this);

        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(this);
        int len = guideLayouts.length;
        float density = getResources().getDisplayMetrics().density;
        // Dots get 15 dp of padding on each side, which is 30 pixels at density 2.
        int padding = (int)(15f * density);
        for (int i = 0; i < len; i++) {
            ImageView img = new ImageView(this);
            img.setPadding(padding, 0, padding, 0);
            img.setImageResource(R.drawable.alm_dot_selector);
            // All dots start disabled; the current page is marked by enabling its dot.
            img.setEnabled(false);
            dotLayout.addView(img);
        }
        // currentPage is still 0 here, so the first dot is lit to match the pager's first page.
        dotLayout.getChildAt(currentPage).setEnabled(true);
    }

    private ViewPager viewPager;
    private LinearLayout dotLayout;

    private int currentPage;
    /**
     * The order here is the page order, and the array's length sets both the page count and the
     * number of dots.
     */
    private int[] guideLayouts = new int[] {R.layout.alm_guide2_layout1, R.layout.alm_guide2_layout2, R.layout.alm_guide2_layout3};
    private SlideView slideView;

    @Override
    public final boolean canSlide(float rawX, float rawY) {
        return !loginAfterGuide && currentPage == 0;
    }

    @Override
    public final void onSlideStart() {

    }

    @Override
    public void onViewDissmissed(View view) {
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

    }

    final class GuidePagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            return guideLayouts.length;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view;
            int guideLayoutId = guideLayouts[position];
            view = View.inflate(container.getContext(), guideLayoutId, null);
            // Only the last layout has its button wired, and its handler does the same as
            // GuideActivity's enjoy button.
            if (position == guideLayouts.length - 1) {
                view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        SharedPreferences sp = getSharedPreferences("Email", MODE_PRIVATE);
                        sp.edit().putBoolean("isNeedGuide", false).commit();

                        if (loginAfterGuide) {
                            MailPageRouter.openLoginPage(GuideActivity2.this);
                        }

                        finish();
                    }
                });
            }
            // Each page is added to the container here and removed in destroyItem, so a page the
            // pager has dropped is inflated again when revisited.
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int page) {
        currentPage = page;
        int childCount = dotLayout.getChildCount();
        // Every other dot is disabled before the selected one is enabled, so exactly one dot is
        // lit. For example, moving from page 0 to page 2 disables dots 0 and 1 and enables dot 2.
        for (int i = 0; i < childCount; i++) {
            if (i != page) {
                dotLayout.getChildAt(i).setEnabled(false);
            }
        }
        dotLayout.getChildAt(page).setEnabled(true);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out exit animation, which is also used when the SlideView is dismissed.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }
}
