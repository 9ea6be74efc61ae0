/*
 * Runs a five-tab mail search screen for one account: text typed in the action bar's input field
 * is searched on whichever page fragment the pager is showing. onCreate needs an "account_name"
 * extra, then calls initViews, initActionBar, addPageChangeListener and setupTabs in that order,
 * because the later steps use the pager and container that initViews stores. Text changes, page
 * switches and fragment callbacks all end in runSearch, which gets the current page's fragment and
 * hands it the keyword. currentKeyword is shared state: getInputText refreshes it, and the text
 * watcher and the page listener read it.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.ui.library.fragment.CMailAllSearchFragment;
import com.alibaba.alimei.ui.library.fragment.CMailAttachmentSearchFragment;
import com.alibaba.alimei.ui.library.fragment.CMailBaseSearchFragment;
import com.alibaba.alimei.ui.library.fragment.CMailBodySearchFragment;
import com.alibaba.alimei.ui.library.fragment.CMailContactSearchFragment;
import com.alibaba.alimei.ui.library.fragment.CMailSubjectSearchFragment;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.indicator.view.indicator.IndicatorViewPager;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;
import com.alibaba.mail.base.indicator.view.indicator.slidebar.ColorScrollBar;

import app.contact.callback.DefaultSettings;
import indicator.TabTransitionListener;
import app.bodyscale.MailTracker;
import app.util2.KeyboardUtils;
import app.util2.ViewUtils2;

import tab.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the SearchListener of every page fragment, so fragments can push a keyword or switch the
 * tab through onKeywordChanged and onSearchTypeChanged.
 */
public class CMailSearchActivity extends BaseActivity implements CMailBaseSearchFragment.SearchListener {
    private ViewGroup actionBarContainer;

    private ScrollIndicatorView scrollIndicatorView;

    private IndicatorViewPager indicatorViewPager;

    private ViewPager viewPager;

    private SearchPagerAdapter pagerAdapter;

    private List<TabItem> tabs;

    /**
     * Filled in as a side effect of hasAccountName and passed to every fragment the adapter
     * creates.
     */
    private String accountName;

    private int currentPage;

    /**
     * Created in onCreate; it holds at most one pending searchRunnable at a time.
     */
    private Handler handler;

    /**
     * Raw, untrimmed field text from the last getInputText call; null until the first read.
     */
    private String currentKeyword;

    /**
     * Returns false when there is no intent or the extra is null or empty, and stores the extra in
     * accountName either way.
     */
    private boolean hasAccountName() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        accountName = intent.getStringExtra("account_name");
        return !TextUtils.isEmpty(accountName);
    }

    private void initViews() {
        actionBarContainer = retrieveView(R.id.action_bar_container);
        viewPager = retrieveView(R.id.search_view_pager);
        scrollIndicatorView = retrieveView(R.id.search_tabs);
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        //设置滚动条的样式
        int scrollBarHeight = getApplicationContext().getResources().getDimensionPixelOffset(com.alibaba.alimei.ui.library.R.dimen.scroll_bar_height);
        int scrollBarWidth = getApplicationContext().getResources().getDimensionPixelSize(com.alibaba.alimei.ui.library.R.dimen.scroll_bar_width);
        scrollIndicatorView.setScrollBar(
                new ColorScrollBar(this, getApplicationContext().getResources().getColor(com.alibaba.alimei.ui.library.R.color.tab_selected_color), scrollBarHeight, scrollBarWidth));
        //设置tab变化的颜色
        scrollIndicatorView.setOnTransitionListener(new TabTransitionListener().setColorRes(this, com.alibaba.alimei.ui.library.R.color.tab_selected_color, com.alibaba.alimei.ui.library.R.color.tab_normal_color));
    }

    private void setupTabs() {
        TabItem tabAll = new TabItem(0, 0, com.alibaba.alimei.ui.library.R.string.search_tab_all, 0);
        TabItem tabContact = new TabItem(0, 0, com.alibaba.alimei.ui.library.R.string.search_tab_contact, 1);
        TabItem tabSubject = new TabItem(0, 0, com.alibaba.alimei.ui.library.R.string.search_tab_subject, 2);
        TabItem tabText = new TabItem(0, 0, com.alibaba.alimei.ui.library.R.string.search_tab_text, 3);
        TabItem tabAttachment = new TabItem(0, 0, com.alibaba.alimei.ui.library.R.string.search_tab_attachment, 4);
        tabs = new ArrayList<>(5);
        tabs.add(tabAll);
        tabs.add(tabContact);
        tabs.add(tabSubject);
        tabs.add(tabText);
        tabs.add(tabAttachment);
        // Built only after tabs is filled, because getViewForTab reads tabs by position.
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(pagerAdapter);
        //设置默认切换的页面
        currentPage = 0;
        viewPager.setCurrentItem(0);
        // Both the pager and the indicator are set, so the selected page and the highlighted tab
        // start out the same.
        scrollIndicatorView.setCurrentItem(currentPage);
        /**
         * 延迟 300ms 显示键盘
         */
        KeyboardUtils.showKeyboardDelayed(getBaseActionBar().getInputField(), 300L);
    }

    /**
     * Does nothing once the activity is finishing. Calling getInputText inside the comparison also
     * refreshes currentKeyword. An empty or null keyword is still passed to the fragment but is
     * never written into the field.
     */
    private void runSearch(String keyword) {
        if (!ViewUtils2.isActivityFinished(this)) {
                CMailBaseSearchFragment fragment = (CMailBaseSearchFragment) pagerAdapter.getPagerAdapter()
                        .instantiateItem(indicatorViewPager.getViewPager(), viewPager.getCurrentItem());
                if (!TextUtils.isEmpty(keyword)) {
                    if (!TextUtils.equals(keyword, getInputText())) {
                        setInputText(keyword);
                    }
                }
                if (fragment != null) {
                    fragment.search(keyword);
                }
        }
    }

    private void initActionBar() {
        setActionBar(new DefaultSettings());
        View view = getActionBarView();
        // Index 0 places the action bar view before any other child of the container.
        actionBarContainer.addView(view, 0);

        setLeftButton(R.string.search_back);
        setRightButton(R.string.search_clear);
        setInputHint(R.string.search_hint);
        // Hidden until the watcher sees non-blank text.
        showRightButton(false);
        setLeftClickListener(this::onBackClicked);
        setRightClickListener(this::onClearClicked);
        addInputWatchListener(searchWatcher);
        getBaseActionBar().getInputField().requestFocus();
    }

    /**
     * Reads the field when it runs, not when it is posted, so a delayed run searches the latest
     * text.
     */
    private Runnable searchRunnable = () -> onDelayedSearch();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recorded before the account check, so launches that finish at once are counted too.
        MailTracker.onMailSearchEnter();
        if (!hasAccountName()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_cmail_search);

        handler = new Handler();
        initViews();
        initActionBar();
        addPageChangeListener();
        setupTabs();
        // A search opened with a text (searchMail of a page) selects its tab and searches it once
        // the pages are laid out (the pager runs posted work after its first layout), as a history
        // entry does.
        final String text = getIntent().getStringExtra("search_text");
        // A missing scope defaults to 0, which onSearchTypeChanged maps to the first page.
        final int scope = getIntent().getIntExtra("search_scope", 0);
        if (!TextUtils.isEmpty(text)) {
            viewPager.post(() -> {
                // The tab is switched before the keyword is applied, so runSearch reaches the
                // fragment of the requested page.
                onSearchTypeChanged(scope);
                onKeywordChanged(text);
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchWatcher != null) {
            removeInputWatchListener(searchWatcher);
            searchWatcher = null;
        }
        KeyboardUtils.hideSoftInput(getBaseActionBar().getInputField());
        // Null when onCreate finished early, before initViews ran.
        if (indicatorViewPager != null) {
            indicatorViewPager.setOnPageChangeListener(null);
            indicatorViewPager = null;
        }
    }

    private void addPageChangeListener() {
        indicatorViewPager.setOnPageChangeListener(new IndicatorViewPager.OnPageChangeListener() {
            @Override
            public void onPageChanged(int preItem, int currentItem) {
                // Reruns the last keyword on the newly shown page. The keyword can be null if no
                // text has been read yet.
                currentPage = currentItem;
                onKeywordChanged(currentKeyword);
            }

            public void onScrollStateChanged(int state) {

            }
        });
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onClearClicked(View v) {
        // The watcher sees empty text here and posts a search right away, so the page refreshes
        // without the 500 ms wait.
        setInputText("");
    }

    private void onDelayedSearch() {
        runSearch(getInputText());
    }

    /**
     * Example: the field is empty and the user types "a", so it searches at once and
     * currentKeyword becomes "a". Typing "ab" and then "abc" within 500 ms removes and reposts the
     * delayed run each time, so only "abc" is searched. Blank input is judged after trimming, but
     * the search itself gets the untrimmed text.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ViewUtils2.isActivityFinished(CMailSearchActivity.this)) {
                return;
            }

            String keyword = s.toString().trim();
            boolean isEmpty = TextUtils.isEmpty(keyword);
            showRightButton(!isEmpty);
            // Dropping any pending run first keeps one search per pause in typing.
            handler.removeCallbacks(searchRunnable);
            // 首次输入立即搜索，清空时尽快刷新，其余情况延迟 500ms 搜索
            if (TextUtils.isEmpty(currentKeyword) && !TextUtils.isEmpty(keyword)) {
                searchRunnable.run();
            } else if (TextUtils.isEmpty(keyword)){
                handler.post(searchRunnable);
            } else {
                handler.postDelayed(searchRunnable, 500);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Also overwrites currentKeyword, and the watcher's first-input test depends on that.
     */
    public String getInputText() {
        currentKeyword = getBaseActionBar().getInputField().getText().toString();
        return currentKeyword;
    }

    @Override
    protected boolean isEnableActionBar() {
        return false;
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    /**
     * Pages and tabs use positions 0 to 4, in the same order as the tabs list.
     */
    public class SearchPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private View.OnClickListener clickListener = this::onTabClicked;

        public SearchPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            TabItem tab = tabs.get(position);
            // Reuses the given view when there is one. The tab_top layout's root must be a
            // TextView, or the cast below fails.
            if (convertView == null) {
                convertView = View.inflate(container.getContext(), com.alibaba.alimei.ui.library.R.layout.tab_top, null);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tab.getLabel());
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            CMailBaseSearchFragment fragment = null;
            // The second argument does not follow the position: positions 0 to 4 pass 0, 5, 2, 1
            // and 6. A position outside 0 to 4 returns null.
            if (position == 0) {
                fragment = CMailBaseSearchFragment.createFragment(accountName, 0, CMailAllSearchFragment.class);
            } else  if (position == 1) {
                fragment = CMailBaseSearchFragment.createFragment(accountName, 5, CMailContactSearchFragment.class);
            } else  if (position == 2) {
                fragment = CMailBaseSearchFragment.createFragment(accountName, 2, CMailSubjectSearchFragment.class);
            } else if (position == 3) {
                fragment = CMailBaseSearchFragment.createFragment(accountName, 1, CMailBodySearchFragment.class);
            } else if (position == 4) {
                fragment = CMailBaseSearchFragment.createFragment(accountName, 6, CMailAttachmentSearchFragment.class);
            }
            if (fragment != null) {
                fragment.setSearchListener(CMailSearchActivity.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match both the size of tabs and the branches in getFragmentForPage.
            return 5;
        }

        private void onTabClicked(View v) {
            // Hides the keyboard so the results under the tabs are not covered.
            KeyboardUtils.hideSoftInput(getBaseActionBar().getInputField());
        }
    }

    @Override
    public boolean isFixedOrientation() {
        return true;
    }

    @Override
    public void onKeywordChanged(String keyword) {
        runSearch(keyword);
    }

    @Override
    public void onSearchTypeChanged(int type) {
        // Types 1 to 4 select the page with the same index, and any other value selects page 0;
        // for example, type 5 selects page 0.
        int pageIndex = 0;
        switch (type) {
            case 4:
                pageIndex = 4;
                break;
            case 3:
                pageIndex = 3;
                break;
            case 2:
                pageIndex = 2;
                break;
            case 1:
                pageIndex = 1;
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(pageIndex);
        // The indicator is moved together with the pager so the highlighted tab matches the page.
        scrollIndicatorView.setCurrentItem(pageIndex);
    }
}
