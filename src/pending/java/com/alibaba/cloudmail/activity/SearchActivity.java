/*
 * Shows the results of a search within one account and mailbox in a SearchFragment. start builds a
 * SEARCH intent carrying the account id, mailbox id and query. onCreate turns that intent into a
 * MessageListContext and finishes at once if it cannot be built. When a request 10000 comes back
 * OK, the returned message id is marked selected in the fragment's list.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;
import com.android.emailcommon.provider.Account;

public class SearchActivity extends FragmentActivity {
    public static void start(Activity baseActivity, long accountId, long mailboxId, String query) {
        com.google.common.base.f.a(Account.isNormalAccount(accountId), "Can only search in normal accounts");
        Intent i = new Intent(baseActivity, SearchActivity.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra("MAILBOX_ID", mailboxId);
        i.putExtra("QUERY_STRING", query);
        i.setAction("android.intent.action.SEARCH");
        baseActivity.startActivity(i);
    }

    private SearchFragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (10000 == requestCode
                && resultCode == Activity.RESULT_OK) {
            MessagesAdapter adapter = (MessagesAdapter) fragment.getAdapter();
            if (adapter != null && data != null) {
                // A result without a messageId extra selects id 0.
                adapter.selectedId = (data.getLongExtra("messageId", 0L));
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        MessageListContext searchContext = MessageListContext.forIntent(this, getIntent());
        if (searchContext == null) {
            finish();
            return;
        }

        fragment = SearchFragment.newInstance(searchContext);
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft;
        ft = fm.beginTransaction();
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // executePendingTransactions runs the replace right away, so the fragment is attached when
        // onCreate returns rather than on a later pass.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();

    }

    @Override
    public void finish() {
        super.finish();
        // no animation
        this.overridePendingTransition(0, 0);
    }
}
