/*
 * Main screen with tabs. It reads the space ids, account, groups and path from the launching
 * intent and builds a ViewPager of three tabs through CSpaceListFragmentAdapter. A tab strip and
 * an underline indicator are both linked to the pager. It inherits the action bar wrapper from
 * CSpaceActionBarActivity.
 */
package com.alibaba.alimei.cspace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.alibaba.alimei.ui.res.R;
import com.alibaba.alimei.widget.viewpagerindicator.TabOnPageChange;
import com.alibaba.alimei.widget.viewpagerindicator.TabPageIndicator;
import com.alibaba.alimei.widget.viewpagerindicator.TitleStruct;
import com.alibaba.alimei.widget.viewpagerindicator.UnderlinePageIndicatorEx;

import java.util.ArrayList;
import java.util.List;

public class CSpaceMainActivity extends CSpaceActionBarActivity implements TabOnPageChange {
    private TabPageIndicator tabIndicator;
    private UnderlinePageIndicatorEx underlineIndicator;
    private ViewPager pager;
    private List<TitleStruct> titles;
    private CSpaceListFragmentAdapter adapter;
    private String publicSpaceId;
    private String accountName;
    private String privateSpaceId;

    private ArrayList<CSpaceGroupModel> groups;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initPager, because findViewById only finds the pager and indicators
        // once this layout is inside the wrapper.
        setContentView(R.layout.alm_cspace_main);
        // A single space is not empty to TextUtils.isEmpty, so the back and next views stay
        // visible with blank text instead of being hidden. A back click still calls onBackPressed.
        setActionBarTexts(" ", getString(R.string.cspace_title), " ");
        Intent intent = getIntent();
        if (intent != null) {
            publicSpaceId = intent.getStringExtra("public_space_id");
            privateSpaceId = intent.getStringExtra("private_space_id");
            accountName = intent.getStringExtra("account_name");
            groups = intent.getParcelableArrayListExtra("group_list");
            path = intent.getStringExtra("path");
        }
        // The same "/" default that CSpaceListFragment applies, here covering an intent without a
        // path.
        if (TextUtils.isEmpty(path)) {
            path = "/";
        }
        initPager();
    }

    /**
     * Runs after the intent fields are read, because the adapter copies them when it is built. Tab
     * titles come from a string array resource, and their count sets how many pages exist.
     */
    private void initPager() {
        titles = new ArrayList<TitleStruct>();
        String[] tabs = getResources().getStringArray(R.array.alm_cspace_tab);
        for (int i = 0; i < tabs.length; i++) {
            TitleStruct titleStruct = new TitleStruct(tabs[i]);
            titles.add(titleStruct);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        underlineIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
        adapter = new CSpaceListFragmentAdapter(getSupportFragmentManager(), publicSpaceId, groups, privateSpaceId,
                accountName, path);
        adapter.setTitles(titles);
        pager.setAdapter(adapter);
        tabIndicator.setViewPager(pager);
        underlineIndicator.setViewPager(pager);
        underlineIndicator.setFades(false);
        underlineIndicator.setTabPageChange(this);
        // The tab strip passes page changes on to the underline indicator, and the indicator
        // reports back to this activity through setTabPageChange.
        tabIndicator.setOnPageChangeListener(underlineIndicator);
    }

    @Override
    public void onPageSelected(int position) {
    }

}
