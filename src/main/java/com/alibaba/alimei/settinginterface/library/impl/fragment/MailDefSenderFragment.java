/*
 * A settings screen for choosing the default sender address. In onCreate a presenter is built
 * around an inner callback and reads the launching intent; if that fails, the host activity is
 * finished. onActivityCreated sets up the title bar and the list adapter, then asks the presenter
 * to load data. The callback fills the adapter with every address and marks the current one as its
 * title. Tapping a row moves the title to that address, and onDestroy hands the title to the
 * presenter to save.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.settinginterface.library.impl.fragment.base.SettingBaseFragment;
import com.alibaba.mail.base.component.listview.CommonListView;

import account.list.TitleItem;

import settingpresenter.DefaultSenderCallback;
import settingpresenter.DefaultSenderPresenter;
import settingpresenter.DefaultSenderPresenterImpl;

import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;

import app.ui.longclick.ItemLongClickHandler;

import java.util.List;

public class MailDefSenderFragment extends SettingBaseFragment {

    /**
     * Created in onCreate; its loadData call waits until onActivityCreated, after the adapter
     * exists.
     */
    private DefaultSenderPresenter presenter;
    private Activity activity;
    /**
     * Holds the address list and one selected address as its title; that title is the value saved
     * when the fragment is destroyed.
     */
    private TitleItem adapter;
    private CommonListView listView;

    private void initTitleBar() {
        setLeftButton(StringIds.backIcon);
        setLeftClickListener(view -> onBackClick(view));
        setTitle(StringIds.defaultSenderTitle);
    }

    /**
     * Makes the tapped row's address the adapter's title and redraws the list. Positions outside
     * 0..count-1 are ignored, so no item lookup is done for them.
     */
    private void onSenderItemClick(AdapterView view, View view1, int i, long l) {
        listView.getHeaderViewsCount();
        if (i >= 0 && i < adapter.getCount()) {
            adapter.setTitle(adapter.getItemAt(i));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener((view, view1, i, l) -> onSenderItemClick(view, view1, i, l));
        // Supplies the text behind a long-pressed row: that row's address, or null when the
        // position is out of range.
        listView.setOnItemLongClickListener(new ItemLongClickHandler() {
            @Nullable
            @Override
            public CharSequence getLabel(int i) {
                if (i >= 0 && i < adapter.getCount()) {
                    return adapter.getItemAt(i);
                }
                return null;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        // The adapter is created and attached before loadData, so onSendersLoaded always finds an
        // adapter to fill.
        adapter = new TitleItem(activity);
        listView.setAdapter(adapter);
        listView.setRefreshEnabled(false);
        listView.setFooterEnabled(false);
        presenter.loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        presenter = new DefaultSenderPresenterImpl(new SenderCallback());
        // A false result means the intent could not be used, so the screen closes instead of
        // showing an empty list.
        if (!presenter.parseIntent(activity.getIntent())) {
            finishActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Selection is saved only here, on teardown, using whatever address is the title at that
        // moment.
        presenter.saveDefaultSender(adapter.getTitle());
    }

    private void onBackClick(View view) {
        goBack();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentDefaultSender;
    }

    @Override
    protected void initView(View view) {
        listView = (CommonListView) findViewIn(view, ViewIds.senderList);
    }

    /**
     * Receives loaded data from the presenter; isAlive reports the fragment's active state.
     */
    public class SenderCallback extends DefaultSenderCallback {
        SenderCallback() { }

        @Override
        public void onSendersLoaded(String email, List<String> list) {
            // The current default becomes the title, and the full list becomes the rows.
            adapter.setTitle(email);
            adapter.setItems(list);
        }

        @Override
        public boolean isAlive() {
            return isActive();
        }
    }
}
