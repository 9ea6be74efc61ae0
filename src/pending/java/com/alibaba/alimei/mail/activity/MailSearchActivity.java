/*
 * Hosts mail search as a row of tabs over a ViewPager, with one MailSearchFragment for each entry
 * of the alm_mail_search_strings array. onCreate loads the tab titles first and finishes if there
 * are none, then builds the indicator and pager, and then applies the launching intent's key and
 * scope. Searches reach the current tab's fragment through showSearchResult, triggered by
 * SearchView submits and by tab changes; fragments send keyword edits back through
 * onKeywordChanged. The destroyed flag and a weak reference stop the search listener from acting
 * on a torn-down activity.
 */
package com.alibaba.alimei.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.indicator.view.indicator.IndicatorViewPager;
import com.alibaba.alimei.indicator.view.indicator.ScrollIndicatorView;
import com.alibaba.alimei.indicator.view.indicator.slidebar.ColorScrollBar;
import com.alibaba.alimei.indicator.view.indicator.transition.ColorTransitionListener;
import com.alibaba.alimei.mail.fragment.MailSearchFragment;
import com.alibaba.alimei.widget.SearchView;
import com.alibaba.cloudmail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MailSearchActivity extends BaseUserTrackFragmentActivity implements MailSearchFragment.Callback {

    /**
     * Only ACTION_SEARCH is set, with no search_key or search_scope extras, so handleIntent falls
     * back to scope 0 and opens tab 3.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, MailSearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        context.startActivity(intent);
    }

    private View searchBar;
    private SearchView searchView;
    private ScrollIndicatorView indicatorView;
    private IndicatorViewPager indicatorViewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Tab titles. Their count sets the number of pages, and a null or empty array ends the
     * activity in onCreate.
     */
    private String[] searchStrings;

    /**
     * Set last in onDestroy and checked by SearchListener before it touches the pager.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_mail_search_activity);

        // Must run before initViews, because TabPagerAdapter.getCount reads searchStrings when the
        // adapter is attached.
        if (!loadSearchStrings()) {
            finish();
            return;
        }

        initViews();
        handleIntent();
    }

    private void initViews() {

        searchBar = retrieveView(R.id.search_bar);
        searchBar.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.alm_actionbar_color));

        searchView = (SearchView) retrieveView(R.id.search_container);
        new SearchAdapter(this);

        indicatorView = (ScrollIndicatorView) retrieveView(R.id.alm_search_indicator);
        ViewPager viewPager = (ViewPager) retrieveView(R.id.view_pager);

        int scrollBarHeight = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.alm_indicator_scrollbar_height);
        indicatorView.setScrollBar(new ColorScrollBar(this, getApplicationContext().getResources().getColor(R.color.alm_clickable_text_color),
                scrollBarHeight));

        indicatorView.setSplitAuto(true);
        // Tab titles shift between the two colors as the selection changes.
        indicatorView.setOnTransitionListener(new ColorTransitionListener().setColorId(this,
                R.color.alm_clickable_text_color, R.color.alm_black));

        // Keeps two pages on each side of the current one alive, so neighbouring tabs keep their
        // fragments while swiping.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        indicatorViewPager.setAdapter(pagerAdapter);
        bindListeners();
    }


    private void bindListeners() {
        searchView.setOnSearchListener(new SearchListener(this));
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Each tab switch runs the current filter text again on the newly selected page's
                // fragment, so it shows results for the same keyword.
                showSearchResult(currentItem, searchView.getSearchFilter(), true);
            }
        });

        // Touching the pager hides the keyboard; returning false lets the pager still handle the
        // swipe.
        indicatorViewPager.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchView != null) {
                    searchView.hideSoftInput();
                }
                return false;
            }
        });
        // Opens the keyboard after a delay, once the listeners are in place.
        searchView.delayedShowSoftInput();
    }


    private boolean loadSearchStrings() {
        Resources resources = getApplicationContext().getResources();
        searchStrings = resources.getStringArray(R.array.alm_mail_search_strings);
        // True only when there is at least one title; otherwise onCreate finishes the activity.
        return searchStrings != null && searchStrings.length != 0;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A missing search_key gives a null filter, and a missing search_scope counts as 0.
        String key = intent.getStringExtra("search_key");
        int scope = intent.getIntExtra("search_scope", 0);

        // 搜索范围对应的tab页
        int pagetIndex = 3;
        // Scope maps to tab in reverse order: 1 goes to tab 2, 2 to tab 1, and 3 to tab 0. Any
        // other value, for example 0, keeps tab 3.
        switch (scope) {
            case 1:
                pagetIndex = 2;
                break;
            case 2:
                pagetIndex = 1;
                break;
            case 3:
                pagetIndex = 0;
                break;
            default:
                break;
        }

        indicatorViewPager.setCurrentItem(pagetIndex, false);
        // The filter is set after the tab is chosen, so the search box shows the incoming key on
        // the selected page.
        searchView.setSearchFilter(key);
    }

    private void showSearchResult(int index, String filter, boolean forceUpdate) {
        // The inner pager adapter's page object for the index is cast to MailSearchFragment;
        // getFragmentForPage creates only that type.
        MailSearchFragment fragment = (MailSearchFragment) pagerAdapter.getPagerAdapter().instantiateItem(indicatorViewPager.getViewPager(), index);
        if (fragment != null) {
            fragment.search(filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener and view references after the base teardown. Any failure is logged
        // and does not stop destroyed from being set.
        try {
            if (indicatorViewPager != null) {
                indicatorViewPager.setOnIndicatorPageChangeListener(null);
                indicatorViewPager = null;
            }
            searchView = null;
            indicatorView = null;
            searchStrings = null;
            searchBar = null;
            pagerAdapter = null;
            indicatorViewPager = null;
        } catch (Throwable t) {
            Logger2.error("MailSearchActivity onDestory error", t);
        }
        destroyed = true;
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // searchView is null after onDestroy, so a late callback from a fragment does nothing.
        if (searchView != null) {
            searchView.setSearchFilter(keyword);
        }
    }

    private static class SearchListener implements SearchView.OnSearchListener {

        /**
         * A weak reference lets this listener outlive the activity without keeping it in memory.
         */
        private WeakReference<MailSearchActivity> activityRef;

        public SearchListener(MailSearchActivity activity) {
            this.activityRef = new WeakReference<MailSearchActivity>(activity);
        }

        private MailSearchActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onSubmitSearch(String query) {
            MailSearchActivity activity = getActivity();
            // destroyed is checked because indicatorViewPager is nulled in onDestroy. The query
            // goes to the tab currently shown.
            if (activity != null && !activity.destroyed) {
                activity.showSearchResult(activity.indicatorViewPager.getCurrentItem(), query, true);
            }
        }

        @Override
        public void beforeSearch() {

        }

        @Override
        public void onFinishSearch() {

        }

        @Override
        public void onCancelSearch() {
            MailSearchActivity activity = getActivity();
            // Cancelling the search closes the activity.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private class SearchAdapter extends BaseAdapter implements Filterable {

        private List<String> items = new ArrayList<String>();

        public SearchAdapter(Activity activity) {

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults result = new FilterResults();
                    if (TextUtils.isEmpty(constraint)) {
                        result.values = SearchAdapter.this;
                    }
                    return result;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }
            };
        }
    }

    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // One page per title, and zero once onDestroy has cleared searchStrings.
            return searchStrings == null ? 0 : searchStrings.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            View view = convertView;
            // A recycled tab view is reused. The inflated root is cast to TextView, so
            // alm_search_tab_item must be a bare TextView.
            if (view == null) {
                view = View.inflate(container.getContext(), R.layout.alm_search_tab_item, null);
            }

            if (searchStrings != null) {
                TextView textView = (TextView) view;
                textView.setText(searchStrings[position]);
            }
            return view;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page gets its tab index and reports keyword changes back to this activity
            // through the Callback interface.
            MailSearchFragment fragment = MailSearchFragment.newInstance(position);
            fragment.setCallback(MailSearchActivity.this);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so a data-set change makes the pager
            // rebuild all pages.
            return PagerAdapter.POSITION_NONE;
        }

    }

}
