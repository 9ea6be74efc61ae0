/*
 * Hosts a tabbed mail search screen in which an action-bar text input drives one
 * MailSearchFragment page per title in the alm_mail_search_strings array. onCreate first loads the
 * tab titles and the current account name, then builds the indicator, pager and adapter, and
 * finally applies the search_key and search_scope intent extras. Text typed into the input reaches
 * SearchTextWatcher, which stores it in searchText and asks the current tab to search; switching
 * tabs reruns that keyword on the new tab. Fragments can push a query back through onQueryChanged,
 * and onDestroy clears the page listener and sets the destroyed flag that the watcher checks.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.ui.library.fragment.MailSearchFragment;
import com.alibaba.mail.base.indicator.view.indicator.IndicatorViewPager;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.mail.base.theme.ThemeColors;
import com.alibaba.mail.base.theme.ThemeKeys;

import java.lang.ref.WeakReference;

import app.account4.AlimeiSdkProxy;
import app.contact.callback.DefaultSettings;
import app.util2.KeyboardUtils;
import indicator.TabTransitionListener;
import ui.actionbar.ActionBarView;

/**
 * 邮件搜索界面
 */

public class MailSearchActivity extends BaseUserTrackFragmentActivity
        implements MailSearchFragment.SearchListener {

    /**
     * Layout root; setupActionBar inserts the action bar view into it as the first child.
     */
    private ViewGroup rootView;

    private ScrollIndicatorView indicatorView;


    private IndicatorViewPager indicatorHelper;

    private TabPagerAdapter tabAdapter;

    /**
     * Last keyword seen by SearchTextWatcher, empty when the input is cleared; it is reused when
     * the user switches to another tab.
     */
    private String searchText;

    /**
     * Read once in loadSearchTitles and passed to every tab fragment the adapter creates.
     */
    private String accountName;

    /**
     * Tab titles from resources; their count sets the number of pages, and after onDestroy sets
     * this to null the adapter reports zero pages.
     */
    private String[] tabTitles;

    private Handler handler;

    /**
     * Set at the end of onDestroy; SearchTextWatcher drops text changes once it is true.
     */
    private boolean destroyed;

    /**
     * Launches the screen with ACTION_SEARCH and no extras, so applyIntentExtras reads a null key
     * and scope 0 and opens tab index 3.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MailSearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        activity.startActivity(intent);
    }


    @Override
    public void onQueryChanged(String keyword) {
        // Queries reported by a fragment are ignored once the activity reports itself finished;
        // otherwise the keyword is written into the action bar input.
        if (isFinished()) {
            return;
        }
        setInputText(keyword);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.alm_mail_search_activity);
        handler = new Handler();
        // Titles must be loaded before initViews because the adapter's page count comes from
        // tabTitles; with no titles there is nothing to show, so the activity closes.
        if (!loadSearchTitles()) {
            finish();
            return;
        }
        initViews();
        applyIntentExtras();
    }

    private void initViews() {
        rootView = (ViewGroup) retrieveView(ResourceIds.id.root_view);

        indicatorView = (ScrollIndicatorView) retrieveView(ResourceIds.id.alm_search_indicator);

        ViewPager viewPager = (ViewPager) retrieveView(ResourceIds.id.view_pager);

        //设置滑动进度条
        int scrollBarHeight = getApplicationContext().getResources().getDimensionPixelSize(ResourceIds.dimen.base_dimen_2dp);
        indicatorView.setScrollBar(new com.alibaba.mail.base.indicator.view.indicator.slidebar.ColorBar(this,
                getApplicationContext().getResources().getColor(ResourceIds.color.alm_clickable_text_color), scrollBarHeight));

        indicatorView.setSplitAuto(true);

        indicatorView.setOnTransitionListener(new TabTransitionListener()
                .setColorRes(this, ResourceIds.color.alm_clickable_text_color, ResourceIds.color.color_ff000000));

        // Keeps up to two pages on each side of the current one alive, so their fragments survive
        // nearby tab switches.
        viewPager.setOffscreenPageLimit(2);

        indicatorHelper = new IndicatorViewPager(indicatorView, viewPager);

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        indicatorHelper.setAdapter(tabAdapter);

        setupActionBar();
        // The theme colour for the tab strip background is applied only when the theme defines
        // that key.
        if (ThemeColors.hasColor(ThemeKeys.INDICATOR_BACKGROUND)) {
            indicatorView.setBackgroundColor(ThemeColors.getColor(ThemeKeys.INDICATOR_BACKGROUND));
        }

        // Listeners are bound last, after indicatorHelper and the action bar exist, because both
        // the page listener and the text watcher use them.
        bindListeners();
    }

    private void setupActionBar() {
        setActionBar(new DefaultSettings());
        View actionBar = getActionBarView();
        // Index 0 places the action bar before every other child of the root layout.
        rootView.addView(actionBar, 0);

        setLeftButton(ResourceIds.string.alm_icon_back_android);
        setRightButton(ResourceIds.string.alm_icon_close);
        setInputHint(ResourceIds.string.alm_mail_search_hint);

        // The clear button starts hidden; SearchTextWatcher shows it only while the input holds
        // text.
        showRightButton(false);

        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                onBackPressed();
            }
        });

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                setInputText("");
            }
        });
    }

    private void bindListeners() {
        addInputWatchListener(new SearchTextWatcher(this));

        indicatorHelper.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onIndicatorPageChange(int prev, int curr) {
                 // Reruns the stored keyword on the newly selected tab, so every tab searches the
                 // same query.
                 searchTab(curr, searchText, true);
            }
        });

        indicatorHelper.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the pager; returning false leaves the event
                // to the pager, so swipes still change tabs.
                KeyboardUtils.hideKeyboard(MailSearchActivity.this);
                return false;
            }
        });

        showSearchInput();
    }

    private void showSearchInput(){
        ActionBarView actionBar = getBaseActionBar();

        if(actionBar == null){
            return ;
        }

        EditText editText = actionBar.getInputField();
        // The keyboard is requested, 200 ms later, only if the input field exists and accepts
        // focus.
        if(editText == null || !editText.requestFocus()){
            return;
        }
        KeyboardUtils.showKeyboardDelayed(editText, 200L);
    }

    private void hideSearchInput(){
        ActionBarView actionBar = getBaseActionBar();

        if(actionBar == null){
            return ;
        }

        EditText editText = actionBar.getInputField();
        if(editText == null || !editText.requestFocus()){
            return;
        }
        KeyboardUtils.hideSoftInput(editText);
    }

    private boolean loadSearchTitles() {
        tabTitles = getApplicationContext().getResources().getStringArray(ResourceIds.array.alm_mail_search_strings);
        if (tabTitles == null || tabTitles.length == 0) {
            return false;
        }

        accountName = AlimeiSdkProxy.getAccountApi().getCurrentAccountName();

        return true;
    }

    private void applyIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String key = intent.getStringExtra("search_key");
        int scope = intent.getIntExtra("search_scope", 0);
        int scopeIndex = 3;

        // Maps scope to tab index in reverse: 1 opens tab 2, 2 opens tab 1, 3 opens tab 0, and any
        // other value, including the default 0, opens tab 3.
        switch (scope) {
            case 1:
                scopeIndex = 2;
                break;
            case 2:
                scopeIndex = 1;
                break;
            case 3:
                scopeIndex = 0;
                break;
            default:
                break;
        }

        indicatorHelper.setCurrentItem(scopeIndex, false);
        // The tab is selected first, so anything triggered by this text update sees the chosen tab
        // as current.
        setInputText(key);
    }

    private void searchTab(int curr, String keyword, boolean force) {
        // instantiateItem returns the fragment already attached at that position or creates one
        // through getFragmentForPage; the cast relies on every page being a MailSearchFragment.
        MailSearchFragment tabFragment = (MailSearchFragment) tabAdapter.getPagerAdapter()
                .instantiateItem(indicatorHelper.getViewPager(), curr);
        if (tabFragment != null) {
            tabFragment.search(keyword);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown is wrapped so that a failure is only logged and the destroyed flag below is
        // still set.
        try {
            // The page listener is removed first, so no later tab change starts a search.
            if(indicatorHelper != null) {
                indicatorHelper.setOnIndicatorPageChangeListener(null);
                indicatorHelper = null;
            }
            hideSearchInput();

            indicatorView = null;
            tabTitles = null;
            tabAdapter = null;
            indicatorHelper = null;

        } catch (Throwable e) {
            Logger.error("MailSearchActivity onDestory error", e);
        }
        destroyed = true;
    }

    @Override
    protected boolean isFixedOrientation() {
        return true;
    }

    @Override
    public boolean canSlide(float dx, float dy) {
        return false;
    }

    /**
     * Holds the activity weakly, so the registered watcher does not keep it in memory; text
     * changes are ignored once the reference is cleared or the activity is destroyed.
     */
    private static class SearchTextWatcher implements TextWatcher {

        private WeakReference<MailSearchActivity> activityRef;

        public SearchTextWatcher(MailSearchActivity activity) {
            this.activityRef = new WeakReference<MailSearchActivity>(activity);
        }

        private MailSearchActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Null or empty text becomes an empty keyword, never null.
            boolean isEmpty = TextUtils.isEmpty(s);
            String keyword = isEmpty ? "" : s.toString();

            MailSearchActivity activity = getActivity();
            if (activity == null || activity.destroyed) {
                return;
            }

            // Stores the keyword for later tab switches, shows the clear button only for non-empty
            // text, then searches the tab currently shown.
            activity.searchText = keyword;
            activity.showRightButton(!isEmpty);
            activity.searchTab(activity.indicatorHelper.getCurrentItem(), keyword, true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Zero once onDestroy has cleared tabTitles.
            return tabTitles == null ? 0 : tabTitles.length;
        }

        @Override
        public View getViewForTab(int i, View reuseView, ViewGroup container) {
            if (reuseView == null) {
                reuseView = View.inflate(container.getContext(), ResourceIds.layout.alm_search_tab_item, null);
            }
            if (tabTitles != null) {
                ((TextView) reuseView).setText(tabTitles[i]);
            }
            return reuseView;
        }

        @Override
        public Fragment getFragmentForPage(int i) {
            // Each page gets its tab position and the current account, and reports queries back
            // through this activity's onQueryChanged.
            MailSearchFragment frag = MailSearchFragment.newInstance(accountName, i);
            frag.setSearchListener(MailSearchActivity.this);
            return frag;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its position, so a data
            // set change rebuilds every page.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
