/*
 * Hosts a two-tab pager for creating a new event, with a meeting form on tab 0 and an appointment
 * form on tab 1. onCreate runs setup in a fixed order: read the intent extras, build the indicator
 * and pager helper, attach the fragment adapter, register the page listener, then fill tabTitles
 * and notify. Fragments are created lazily, cached in a SparseArray by position, and each gets
 * this activity as its CalendarSource plus the intent extras. The cache lets page changes trigger
 * a refresh and lets activity results reach the selected page's fragment.
 */
package com.alibaba.alimei.ui.calendar.library.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.ui.calendar.library.R;
import com.alibaba.alimei.ui.calendar.library.fragment.AbsNewEventFragment;
import com.alibaba.alimei.ui.calendar.library.fragment.NewAppointmentFragment;
import com.alibaba.alimei.ui.calendar.library.fragment.NewMeetingFragment;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.CalendarSource;
import tab.TabItem;
import com.alibaba.mail.base.indicator.view.indicator.IndicatorViewPager;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;
import com.alibaba.mail.base.indicator.view.indicator.slidebar.ColorBar;
import indicator.TabTransitionListener;

import java.util.ArrayList;
import java.util.List;

public class NewEventActivity extends BaseActivity implements CalendarSource {

    private ScrollIndicatorView indicatorView;
    private IndicatorViewPager indicatorHelper;

    private TabPagerAdapter pagerAdapter;
    private List<TabItem> tabTitles;

    /**
     * Keyed by page position; the page listener and onActivityResult look fragments up here.
     */
    private SparseArray<AbsNewEventFragment> fragments = new SparseArray<>();

    /**
     * The same extras Bundle becomes the arguments of every fragment; it is null when the activity
     * was started without extras.
     */
    private Bundle arguments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_calendar_new_event_activity);
        loadIntentArguments();
        initIndicator();
        initPager();
        bindPageListener();
        // Must come last: getCount reports 0 until tabTitles exists, and the notify here makes the
        // pager build tabs and pages.
        initTabs();
    }

    private void loadIntentArguments() {
        arguments = getIntent().getExtras();
    }

    private void initIndicator() {
        ViewPager pager = (ViewPager) retrieveView(R.id.view_pager);
        indicatorView = (ScrollIndicatorView) retrieveView(R.id.indicator_view);
        indicatorHelper = new IndicatorViewPager(indicatorView, pager);
        // Inset and thickness of the selected-tab underline drawn by ColorBar.
        int padding = getApplicationContext().getResources()
                .getDimensionPixelOffset(R.dimen.base_dimen_80dp);
        int height = getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.base_dimen_3dp);
        ColorBar colorBar = new ColorBar(
                this,
                getApplicationContext().getResources().getColor(R.color.alm_tab_select_color),
                padding,
                height);
        indicatorView.setScrollBar(colorBar);
        // These are resource ids, not resolved colors; setColorRes receives the activity to
        // resolve them.
        int selectColor = R.color.alm_tab_select_color;
        int unselectColor = R.color.alm_tab_unselect_color;
        indicatorView.setOnTransitionListener(new TabTransitionListener().setColorRes(this, selectColor, unselectColor));
    }

    private void initPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        indicatorHelper.setAdapter(pagerAdapter);
    }

    private void bindPageListener() {
        indicatorHelper.setOnPageChangeListener(new IndicatorViewPager.OnPageChangeListener() {
            @Override
            public void onPageChanged(int preItem, int currentItem) {
                // Refreshes the fragment of the newly shown page; a page not yet created is absent
                // from the cache and skipped.
                AbsNewEventFragment fragment = fragments.get(currentItem);
                if (fragment != null) {
                    fragment.refreshData();
                }
            }
        });
    }

    private void initTabs() {
        TabItem meetingTabItem = new TabItem(0, 0, R.string.alm_cal_new_meeting, 0);
        TabItem appointTabItem = new TabItem(0, 0, R.string.alm_cal_new_appointment, 1);
        tabTitles = new ArrayList<>(2);
        tabTitles.add(meetingTabItem);
        tabTitles.add(appointTabItem);
        indicatorHelper.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment of the currently selected page.
        AbsNewEventFragment activeFragment = fragments.get(indicatorHelper.getCurrentItem());
        if (activeFragment != null) {
            activeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The adapter is attached in initPager before initTabs creates the list, so null must
            // count as zero tabs.
            return tabTitles == null ? 0 : tabTitles.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // The tab layout's root is a TextView; recycled tab views are relabelled rather than
            // inflated again.
            TabItem item = tabTitles.get(position);
            if (convertView == null) {
                convertView = View.inflate(
                        container.getContext(),
                        R.layout.alm_calendar_new_event_tab,
                        null);
            }
            ((TextView) convertView).setText(item.getLabel());
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            AbsNewEventFragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
            // Only positions 0 and 1 have fragments, matching the two entries added in initTabs.
            switch (position) {
                case 0:
                    fragment = new NewMeetingFragment();
                    break;
                case 1:
                    fragment = new NewAppointmentFragment();
                    break;
            }
            // Caching right after setup makes later calls for the same position return this
            // instance.
            fragment.setCalendarSource(NewEventActivity.this);
            fragment.setArguments(arguments);
            fragments.put(position, fragment);
            return fragment;
        }

    }

    @Override
    public boolean canSlide(float downX, float downY) {
        // Always returns false, so this screen never reports a slide as allowed.
        return false;
    }

    @Override
    public int getCurrentPosition() {
        // Lets fragments read the selected page through the CalendarSource interface.
        return indicatorHelper.getCurrentItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isFixedOrientation() {
        return true;
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}
