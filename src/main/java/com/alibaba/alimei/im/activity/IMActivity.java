/*
 * Two-tab IM home screen: a ViewPager holds a session list at index 0 and a contact list at index
 * 1, with two header tabs and a search button above it. Tab clicks and page swipes both move the
 * pager. onPageSelected records the page and restyles the tabs, so the tab look follows the pager.
 * A local broadcast can switch pages from elsewhere, and TabRefreshManager refresh requests reach
 * the contact fragment only while its page is current. The listener and receiver registered in
 * onCreate are removed in onDestroy.
 */
package com.alibaba.alimei.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.TabRefreshManager;
import com.alibaba.openim.demo.imkit.contact.controller.ContactFragment;
import com.alibaba.alimei.contacts.fragment.SessionFragment;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.imkit.widget.MyViewPager;

public class IMActivity extends BaseUserTrackFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TabRefreshManager.OnRefreshListener {

    /**
     * Pager adapter whose pages follow the order of the add calls in onCreate: sessions at 0 and
     * contacts at 1.
     */
    private MyViewPager pagerAdapter;

    private ViewPager viewPager;

    private TextView leftTab, rightTab;

    private ImageView searchButton;

    private ContactFragment contactFragment;

    /**
     * Last page reported by onPageSelected. It starts at 0 and gates onRefresh.
     */
    private int currentPage;

    private long clickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.alm_im_layout);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        leftTab = (TextView) findViewById(R.id.left_tag);
        rightTab = (TextView) findViewById(R.id.right_tag);
        searchButton = (ImageView) findViewById(R.id.search_btn);

        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        pagerAdapter = new MyViewPager(getSupportFragmentManager());
        SessionFragment sessionFragment = new SessionFragment();
        contactFragment = new ContactFragment();

        pagerAdapter.add(sessionFragment);
        pagerAdapter.add(contactFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        TabRefreshManager.getInstance().addListener(this);

        // Registered through LocalBroadcastManager, so only broadcasts sent within this app's
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, new IntentFilter("action.com.alibaba.tab.setcurrent"));
    }

    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.com.alibaba.tab.setcurrent".equals(intent.getAction())) {
                // The index defaults to 1 and only index 0 is acted on, so a broadcast without the
                // index extra does nothing. The page comes from the data extra and defaults to 0;
                // for example, index 0 with data 1 shows the contacts page.
                int index = intent.getIntExtra("extra.current.tab.index", 1);
                int data = intent.getIntExtra("extra.current.tab.model.data", 0);
                if (index == 0) {
                    setCurrentTab(data);
                }
            }
        }
    };

    public void setCurrentTab(int index) {
        viewPager.setCurrentItem(index);
        // Styling is applied directly as well, because ViewPager does not report onPageSelected
        // when the requested page is already current.
        updateTabStyle(index);
    }

    @Override
    public void onClick(View arg0) {
        // Tab clicks only move the pager; the restyling comes back through onPageSelected.
        if (arg0.getId() == R.id.left_tag) {
            viewPager.setCurrentItem(0);
        } else if (arg0.getId() == R.id.right_tag) {
            viewPager.setCurrentItem(1);
        } else if(arg0.getId() == R.id.search_btn) {
            if (null != contactFragment) {
                // Search always goes to the contact fragment, whichever page is showing.
                contactFragment.startSearch();
            }
        }
    }

    private void updateTabStyle(int current) {
        // Only 0 gives the left tab the selected look; any other value selects the right tab.
        if (current == 0) {
            leftTab.setTextColor(Color.WHITE);
            leftTab.setBackgroundResource(R.drawable.alm_session_header_bg_left_select);
            rightTab.setTextColor(getResources().getColor(R.color.alm_im_tab_text_hover));
            rightTab.setBackgroundResource(R.drawable.alm_session_header_bg_right_normal);
        } else {
            leftTab.setTextColor(getResources().getColor(R.color.alm_im_tab_text_hover));
            leftTab.setBackgroundResource(R.drawable.alm_session_header_bg_left_normal);
            rightTab.setTextColor(Color.WHITE);
            rightTab.setBackgroundResource(R.drawable.alm_session_header_bg_right_select);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(this);
        TabRefreshManager.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);
    }


    /**
     * 返回键，异常时忽略
     */
    @Override
    public void onBackPressed() {
        // Any exception thrown by the default back handling is swallowed.
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
        updateTabStyle(currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRefresh(long refreshType) {
        // Refresh requests arriving while the sessions page is current are dropped and not
        // replayed later.
        if(1 == currentPage) {
            contactFragment.refresh(refreshType);
        }
    }
}
