/*
 * Shows a full-screen three-page introduction in a ViewPager, with a row of dot indicators that
 * follows the selected page. The button on the last page records in the "Email" preferences that
 * the guide is no longer needed, opens login when loginOnFinish is set, and closes the activity.
 * The SlideView wrapper lets the user swipe the screen away only on the first page and only when
 * loginOnFinish is false. Swiping it away counts as pressing back.
 */
package com.alibaba.alimei.guide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.setup.AlimeiLoginActivity;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.cloudmail.R;

public class GuideActivity2 extends BaseUserTrackFragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, SlideView.Callback {
    /**
     * Static, so it is shared by all instances. While it is true, sliding away is off and
     * finishing the guide opens login.
     */
    private static boolean loginOnFinish = true;

    private SlideView slideView;

    private ViewPager viewPager;

    /**
     * The page order. Its length sets both the page count and the number of dots.
     */
    private int[] layoutIds = { R.layout.alm_guide2_layout1,
            R.layout.alm_guide2_layout2, R.layout.alm_guide2_layout3 };

    private LinearLayout dotLayout;

    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableGesturePassword(false);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alm_guide_layout2);

        slideView = (SlideView) findViewById(R.id.slide_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);

        slideView.setCallback(this);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(this);
        initDots();
    }

    private void initDots() {
        int count = layoutIds.length;
        // 15 dp in pixels, for example 30 px at density 2.
        int padding = (int) (getResources().getDisplayMetrics().density * 15);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setPadding(padding, 0, padding, 0);
            imageView.setImageResource(R.drawable.alm_dot_selector);
            // All dots start disabled, and the enabled state marks the current page.
            imageView.setEnabled(false);
            dotLayout.addView(imageView);
        }
        // currentPage is still 0 here, so the first dot is enabled.
        dotLayout.getChildAt(currentPage).setEnabled(true);
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Only the first page can be swiped away, and only when the guide does not lead to login.
        return !loginOnFinish && currentPage == 0;
    }

    @Override
    public void onDragBegin() {
    }

    @Override
    public void onViewDissmissed(View view) {
        // Only dismissal of the SlideView itself closes the guide, going through the back path and
        // its exit animation.
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        int count = dotLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every other dot is disabled before the selected one is enabled, so exactly one dot
            // stays enabled.
            if (i != position) {
                dotLayout.getChildAt(i).setEnabled(false);
            }
        }
        dotLayout.getChildAt(position).setEnabled(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int layoutId = layoutIds[position];
            View view = View.inflate(container.getContext(), layoutId, null);
            // Only the last layout gets a click handler, so it must contain a view with id btn.
            if (position == layoutIds.length - 1) {
                view.findViewById(R.id.btn).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                SharedPreferences settings = getSharedPreferences(
                                        "Email", 0);
                                settings.edit()
                                        .putBoolean("isNeedGuide", false)
                                        .commit();
                                if (loginOnFinish) {
                                    AlimeiLoginActivity
                                            .logoutOrOpenLogin(GuideActivity2.this);
                                }
                                finish();
                            }
                        });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default transition with this activity's own exit slide.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }
}
