/*
 * Connects an Indicator and a ViewPager in both directions through listeners set in the
 * constructor. Pager scrolling is forwarded to the indicator, and a page selection moves the
 * indicator's selection and reports the previous and new page. A tab tap either turns the pager
 * without animation or, if that page is already shown, reports a reselection. setAdapter hands one
 * IndicatorPagerAdapter's two halves to the pager and the indicator, then syncs the indicator to
 * the pager's current page. IndicatorFragmentPagerAdapter builds both halves from a single count,
 * tab-view factory and fragment factory.
 */
package com.alibaba.mail.base.indicator.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Joins an Indicator and a ViewPager: one adapter makes both the tab views and the pages;
 * paging moves the indicator, and a tap on a tab turns the pager.
 */
public class IndicatorViewPager {

    protected final Indicator indicatorView;
    protected final ViewPager viewPager;
    protected IndicatorPagerAdapter adapter;
    protected OnIndicatorPageChangeListener onIndicatorPageChangeListener;
    protected OnPageChangeListener onPageChangeListener;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // The pager's current item is checked as well, because tapping the selected tab
                // need not leave preSelect equal to select.
                if (select == preSelect || select == viewPager.getCurrentItem()) {
                    if (onIndicatorPageChangeListener != null) {
                        onIndicatorPageChangeListener.onIndicatorPageReselected(select);
                    }
                    return;
                }
                // The jump is unanimated; the pager's onPageSelected then reaches the listener
                // below, which selects the tab again with no further change.
                viewPager.setCurrentItem(select, false);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A tab tap has already moved the indicator to position before the pager reports
                // it, so its previous item is used instead. Tapping tab 2 while on 0 gives pre 0
                // in both the tap case and the swipe case.
                int pre = indicatorView.getCurrentItem();
                if (pre == position) {
                    pre = indicatorView.getPreSelectItem();
                }
                indicatorView.setCurrentItem(position, true);
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onIndicatorPageChange(pre, position);
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageChanged(pre, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicatorView.onPageScrollStateChanged(state);
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        this.adapter = adapter;
        // The pager gets its adapter first, so the indicator can be synced to the pager's current
        // item once its tabs are rebuilt.
        viewPager.setAdapter(adapter == null ? null : adapter.getPagerAdapter());
        indicatorView.setAdapter(adapter == null ? null : adapter.getIndicatorAdapter());
        // The indicator clamps this to its tab count, so a pager item past the last tab selects
        // the last tab.
        indicatorView.setCurrentItem(viewPager.getCurrentItem(), false);
    }

    public IndicatorPagerAdapter getAdapter() {
        return adapter;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCurrentItem(int item, boolean anim) {
        // The pager may report the change through onPageSelected and select the tab there; the
        // direct call keeps the indicator right when no page change is reported.
        viewPager.setCurrentItem(item, anim);
        indicatorView.setCurrentItem(item, anim);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public int getPreSelectItem() {
        return indicatorView.getPreSelectItem();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Indicator getIndicatorView() {
        return indicatorView;
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.onIndicatorPageChangeListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setPageOffscreenLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /** Told when the shown page changes (from preItem to currentItem). */
    public interface OnPageChangeListener {
        void onPageChanged(int preItem, int currentItem);
    }

    /** Told when the shown page changes, when the selected tab is tapped again, and of paging state. */
    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);

        default void onIndicatorPageReselected(int item) {
        }

        default void onPageScrollStateChanged(int state) {
        }
    }

    /** The adapter of both halves. */
    public interface IndicatorPagerAdapter {
        PagerAdapter getPagerAdapter();

        Indicator.IndicatorAdapter getIndicatorAdapter();

        void notifyDataSetChanged();
    }

    /**
     * Pages are fragments (made once each by getFragmentForPage) and tabs are views
     * (getViewForTab).
     */
    public abstract static class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {

        /**
         * Set in setPrimaryItem, so it follows the page the pager treats as its current one.
         */
        private Fragment currentFragment;

        private final FragmentPagerAdapter pagerAdapter;

        private final Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return IndicatorFragmentPagerAdapter.this.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the current page's fragment is resumed; the pages next to it
            // stay at a lower lifecycle state.
            pagerAdapter = new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    // Uses the same count as the tabs, so the pager and the indicator always agree
                    // on the number of items.
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(@NonNull Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }

                @Override
                public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    super.setPrimaryItem(container, position, object);
                    if (object instanceof Fragment) {
                        currentFragment = (Fragment) object;
                    }
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /**
         * POSITION_UNCHANGED keeps every existing page on notifyDataSetChanged; an override must
         * return POSITION_NONE for the pages it wants rebuilt.
         */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /** The fragment of the page shown now (null before the pager showed one). */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }

        @Override
        public Indicator.IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }

        @Override
        public void notifyDataSetChanged() {
            // The tabs are rebuilt before the pager reconciles its pages, so any page change the
            // pager reports finds the new tab count already in place.
            indicatorAdapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
