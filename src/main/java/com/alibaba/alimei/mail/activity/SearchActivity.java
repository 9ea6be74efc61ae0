/*
 * Hosts the mail search fragment, built from the list context in the launching intent, and
 * finishes at once if that context is absent. While open, it listens on a local broadcast sent
 * after a mail read from the results is deleted or moved. It passes that broadcast's KEY_SERVER
 * string to the fragment as the highlight text. Closing skips the exit animation.
 */
package com.alibaba.alimei.mail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.alimei.MessageListContext;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.mail.fragment.SearchFragment;
import com.alibaba.cloudmail.R;

/**
 * 搜索邮件
 */
@Deprecated
public class SearchActivity extends BaseUserTrackFragmentActivity {

    /**
     * Stays null when onCreate finishes early, and the receiver checks for that.
     */
    private SearchFragment searchFragment;


    /**
     * 阅读邮件删除或移动后返回搜索结果，把返回的keyServer交给搜索页
     */

    BroadcastReceiver keyServerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only this one action is handled, and only while a search fragment exists.
                if ("com.alibaba.alimei.broadcast_readmail_finish_delete_or_move".equals(intent.getAction())
                    && searchFragment != null && searchFragment instanceof SearchFragment) {
                    if (intent.hasExtra("KEY_SERVER")) {
                        String keyServer = intent.getStringExtra("KEY_SERVER");
                        // A missing or empty KEY_SERVER leaves the current highlight unchanged.
                        if (!TextUtils.isEmpty(keyServer)) {
                            searchFragment.setHighlightText(keyServer);
                        }
                    }
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.search_layout);

        MessageListContext context = MessageListContext.fromIntent(this, getIntent());
        // 如果context不存在，则不显示
        if (context == null) {
            finish();
        } else {
            searchFragment = SearchFragment.newInstance(context);
            showFragment(searchFragment);
            // The receiver is registered only when the fragment was built, yet onDestroy always
            // unregisters it.
            registerReceiver3();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver3();
    }


    private void registerReceiver3() {
        // Any exception from registering is swallowed, so the search still shows without the
        // highlight updates.
        try {
            IntentFilter it = new IntentFilter("com.alibaba.alimei.broadcast_readmail_finish_delete_or_move");
            LocalBroadcastManager.getInstance(this).registerReceiver(keyServerReceiver, it);
        } catch (Exception e) {

        }
    }

    private void unregisterReceiver3() {
        // Any exception while unregistering is swallowed so that onDestroy completes; the filter
        // built here is not used.
        try {
            IntentFilter it = new IntentFilter("com.alibaba.alimei.broadcast_readmail_finish_delete_or_move");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(keyServerReceiver);

        } catch (Exception e) {

        }
    }

    @Override
    public void finish() {
        super.finish();

        /**
         * 以后有动画需求的话，就把overridePendingTransition方法修改修改就可以了。
         */
        overridePendingTransition(0, 0);

    }

    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Committed with state loss allowed, so it does not throw after the state was saved.
        ft.commitAllowingStateLoss();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

}
