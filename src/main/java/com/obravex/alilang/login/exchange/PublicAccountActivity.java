/*
 * Lists the accounts a user may log in as, loads them through PublicAccountPresenter, and starts a
 * login for the one picked. onCreate builds the presenter, wires the views and calls reload.
 * reload shows the spinner and asks the presenter for accounts. Results come back through
 * showAccounts or onLoadFailed, and refreshList then shows either the list or a retry button. The
 * presenter is attached in onStart and detached in onStop. The loading flag stops a second login
 * once one has begun, and only onServerError clears it.
 */
package com.obravex.alilang.login.exchange;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obravex.alilang.login.LoginCallback;
import com.obravex.alilang.login.mvp.view.BaseActivity;
import com.obravex.alilang.login.utils.LoginNavigator;
import com.obravex.alilang.login.utils.TitleBarHelper;

import ui.Layouts;
import ui.Strings;
import ui.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountActivity extends BaseActivity implements PublicAccountView, LoginCallback.AuthCancelCallback {

    private PublicAccountPresenter presenter;

    private ListView listView;
    private Button retryButton;
    private View loadingView;
    private boolean loading = false;

    /**
     * Once loading is set, further taps on the header or on rows do nothing until onServerError
     * resets the flag.
     */
    private void startLogin(String account) {
        if (loading) {
            return;
        }

        loading = true;
        showDefaultLoadingDialog();

        // A null account means logging in without choosing a public account
        if (account == null) {
            // No request is sent on this path. The success callback runs at once and goes to the
            // main screen.
            onLoginSuccess();
        } else {
            presenter.login(account);
        }
    }

    private void initViews() {
        TitleBarHelper.show(getLayoutInflater(),
            (FrameLayout) findViewById(ViewIds.title_bar_container), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitPage();
                }
            }, Strings.public_account_title);

        // The header shows the presenter's title. Tapping it logs in with a null account, skipping
        // the list.
        TextView placeholderView = findViewById(ViewIds.account_header);
        placeholderView.setText(presenter.getTitle());
        placeholderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin(null);
            }
        });

        listView = findViewById(ViewIds.account_list);
        retryButton = findViewById(ViewIds.retry_button);
        loadingView = findViewById(ViewIds.loading_view);

        // The adapter must exist before reload runs, because showAccounts and refreshList read it.
        // onCreate keeps that order by calling initViews first.
        adapter = new AccountAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAccountClicked(position);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    AccountAdapter adapter;

    /**
     * An empty list is treated like a failure: zero accounts leaves only the retry button visible,
     * and it calls reload again.
     */
    private void refreshList() {
        loadingView.setVisibility(View.GONE);
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    @Override
    public void showAccounts(List<PublicAccount> accounts) {
        adapter.setAccounts(accounts);
        refreshList();
    }

    /**
     * The position comes straight from the ListView, so it indexes the adapter's copy. Rows whose
     * available is anything other than "T", including null, are ignored without feedback, and
     * "T".equals avoids a null dereference.
     */
    void onAccountClicked(int index) {
        PublicAccount account = (PublicAccount) adapter.getItem(index);
        // Only accounts marked "T" are available for login
        if ("T".equals(account.available)) {
            startLogin(account.account);
        }
    }

    /**
     * The spinner is shown before the request, so the list and retry button stay hidden until a
     * result callback calls refreshList.
     */
    void reload() {
        showLoading();
        presenter.reloadAccounts();
    }

    /**
     * The presenter is told about the exit before the activity finishes.
     */
    public void exitPage() {
        presenter.exit(this);
        finish();
    }

    @Override
    public void onAuthCancelled() {
        presenter.cancel();
        finish();
    }

    /**
     * Back also reports the exit to the presenter through exitPage.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_public_account);

        presenter = new PublicAccountPresenter();
        initViews();
        reload();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * refreshList uses whatever the adapter already holds. If an earlier load filled it, a failed
     * reload shows the old list again rather than the retry button.
     */
    @Override
    public void onLoadFailed(int code, String msg) {
        refreshList();
        showAlertDialog(msg, null);
    }

    /**
     * Clearing loading and dismissing the dialog lets another login start. The alert's button
     * passes the code to LoginNavigator.handleError and then leaves the page.
     */
    @Override
    public void onServerError(final int code, String msg) {
        loading = false;
        dismissLoadingDialog();
        showAlertDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.handleError(code);
                exitPage();
            }
        });
    }

    @Override
    public void onLoginSuccess() {
        LoginNavigator.navigateToMain(this);
    }

    /**
     * Keeps its own list, which setAccounts refills. Item ids are just positions.
     */
    static class AccountAdapter extends BaseAdapter {

        private final List<PublicAccount> accounts;
        private final LayoutInflater inflater;
        private final Context appContext;

        AccountAdapter(Context context) {
            accounts = new ArrayList<>();
            inflater = LayoutInflater.from(context);
            // The application context is kept only to look up the unavailable-suffix string for
            // each row.
            appContext = context.getApplicationContext();
        }

        /**
         * The caller's items are copied into the internal list, so later changes to that list do
         * not show up. A null list makes addAll throw a NullPointerException.
         */
        public void setAccounts(List<PublicAccount> items) {
            accounts.clear();
            accounts.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The inflated row layout's root is cast straight to a TextView and cached in a
            // ViewHolder, so recycled rows skip inflation.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(Layouts.item_public_account, parent, false);
                holder.nameView = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PublicAccount account = accounts.get(position);
            // Both branches set the background because rows are recycled: without resetting it to
            // 0, a view last used for an unavailable account would keep the gray fill.
            if ("T".equals(account.available)) {
                convertView.setBackgroundResource(0);
                holder.nameView.setText(account.account);
            } else {
                convertView.setBackgroundColor(Color.rgb(243, 243, 243));
                holder.nameView.setText(account.account + appContext.getString(Strings.account_unavailable));
            }

            return convertView;
        }

        static class ViewHolder {
            TextView nameView;
        }
    }
}
