/*
 * Shows the entry screen of a space: a three-row list of file areas with a footer that reports
 * storage usage, and opens the matching directory screen when a row is tapped. onCreate sends the
 * user to a welcome URI and finishes when no account is logged in, and also finishes when no
 * account name was passed. Only after both checks does it inflate the layout and call initViews,
 * initData and setListeners in that order. initViews creates the list and the footer that initData
 * fills. initData also requests capacity figures, which arrive asynchronously and fill the footer.
 */
package com.alibaba.space.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import utils.DensityUtils;

import space.ColorIds;
import space.DimenIds;
import space.LayoutIds;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.model.SpaceInfoModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.space.utils.SpaceUtils;
import com.alibaba.space.activity.base.BaseSpaceActivity;

import adapter.BaseListAdapter;
import app.adapter.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SpaceHomeActivity extends BaseSpaceActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private String accountName;
    private String target;
    private EntryAdapter adapter;
    private TextView usageView;

    public static void open(Context context, String accountName, String target, SpacePermissionModel permission) {
        Intent intent = new Intent(context, SpaceHomeActivity.class);
        intent.putExtra("accountName", accountName);
        intent.putExtra("target", target);
        intent.putExtra("permission", permission);
        // Non-activity contexts such as the application context have no task to start into, so
        // FLAG_ACTIVITY_NEW_TASK is added for them.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Without a logged-in account nothing here can be loaded, so control goes to the welcome
        // link built from this app's package name and this screen closes.
        if (!AliSpaceSDK.getAccountApi().hasAccountLogin()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alimail://" + getPackageName() + "/welcome"));
            startActivity(intent);
            finish();
            return;
        }

        boolean loadSuccess = loadArguments();
        if (!loadSuccess) {
            finish();
            return;
        }
        setContentView(LayoutIds.activity_space_home);
        initViews();
        initData();
        setListeners();
    }

    /**
     * Reads the intent extras into fields and returns false only when the account name is null or
     * empty, which makes onCreate finish; a null target is accepted and passed on as is.
     */
    private boolean loadArguments() {
        Intent intent = getIntent();
        accountName = intent.getStringExtra("accountName");
        target = intent.getStringExtra("target");

        return !TextUtils.isEmpty(accountName);
    }

    private void initData() {
        // The type numbers 0, 1 and 2 are what onItemClick switches on, and the order added here
        // is the display order.
        HomeEntry entry1 = new HomeEntry(0, getString(StringIds.space_my_files));
        HomeEntry entry2 = new HomeEntry(1, getString(StringIds.space_shared_to_me));
        HomeEntry entry3 = new HomeEntry(2, getString(StringIds.space_shared_by_me));

        ArrayList<HomeEntry> models = new ArrayList<>(3);
        models.add(entry1);
        models.add(entry2);
        models.add(entry3);
        adapter = new EntryAdapter(this, LayoutIds.item_space_home, models);
        listView.setAdapter(adapter);

        // With no API for the account the list still shows, but the usage footer stays blank and
        // no root directory is requested.
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (null == spaceApi) {
            return;
        }

        final ResultCallback<SpaceInfoModel> callback = new ResultCallback<SpaceInfoModel>() {
            @Override
            public void onSuccess(SpaceInfoModel result) {
                // The reply can arrive after the user has left, so views of a finished activity
                // are not touched.
                if (DensityUtils.isActivityFinished(SpaceHomeActivity.this)) {
                    return;
                }
                if (result == null) {
                    return;
                }

                // The footer shows the used size first and the capacity second, each made readable
                // by Formatter.formatFileSize and inserted into the usage format string in that
                // order.
                final long size = result.mCapacitySize;
                final long freeSize = result.mUsedSize;
                final String overallFormatted = Formatter.formatFileSize(SpaceHomeActivity.this, size);
                final String freeFormatted = Formatter.formatFileSize(SpaceHomeActivity.this, freeSize);

                usageView.setText(String.format(getApplicationContext().getString(StringIds.space_usage_format), freeFormatted, overallFormatted));
            }

            // Failures leave the footer empty and show nothing to the user.
            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };

        // Both requests are sent without waiting on each other; the directory creation passes no
        // callback, so its outcome is not observed here.
        spaceApi.getSpaceInfo(target, callback);
        spaceApi.createRootDirIfNotExisits(target, "/#user/", null);
    }

    private void initViews() {
        initActionBar();
        listView = retrieveView(ViewIds.home_list);
        // The usage footer is built in code and added as a list footer, so it takes the list
        // position right after the three entries.
        usageView = new TextView(this);
        usageView.setTextColor(getResources().getColor(ColorIds.usage_text));
        usageView.setTextSize(12);
        usageView.setGravity(Gravity.CENTER);
        usageView.setSingleLine(true);
        usageView.setEllipsize(TextUtils.TruncateAt.END);

        int padding = getResources().getDimensionPixelSize(DimenIds.usage_padding_horizontal);
        int paddingTop = getResources().getDimensionPixelSize(DimenIds.usage_padding_vertical);
        usageView.setPadding(padding, paddingTop, padding, paddingTop);

        listView.addFooterView(usageView);
    }

    private void initActionBar() {
        View backView = retrieveView(ViewIds.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer sits at the position after the last entry, e.g. position 3 with three
        // entries, so clicks at or beyond the adapter count are ignored.
        if (position >= adapter.getCount()) {
            return;
        }
        HomeEntry entry = adapter.getItem(position);
        // Type 0 opens the user root with all rights, type 1 opens its fromshare subfolder with
        // shared-from rights, and type 2 opens SharedToActivity; any other type does nothing.
        switch (entry.type) {
            case 0:
                NormalDirActivity.launch(this, accountName, target, SpaceUtils.getPath("/#user/"), SpacePermissionModel.newAllRightsModel());
                break;
            case 2:
                SharedToActivity.launch(this, accountName, target);
                break;
            case 1:
                NormalDirActivity.launch(this, accountName, target, SpaceUtils.getPath("/#user/fromshare/"), SpacePermissionModel.newSharedFromRight());
                break;
        }
    }

    /**
     * Binds each entry's label into the item_name text of an item_space_home row; the list passed
     * in becomes the adapter's data.
     */
    private static class EntryAdapter extends BaseListAdapter<HomeEntry> {

        public EntryAdapter(Context context, int objectResId, List<HomeEntry> objects) {
            super(context, objectResId);
            setDataList(objects);
        }

        @Override
        protected void bindItem(ViewHolder holder, HomeEntry entry) {
            TextView nameView = (TextView) holder.findView(ViewIds.item_name);
            nameView.setText(entry.label);
        }
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
    }

    /**
     * One row of the home list: type picks the destination in onItemClick and label is the text
     * shown.
     */
    private static class HomeEntry {
        public int type;
        public String label;

        public HomeEntry(int type, String label) {
            this.type = type;
            this.label = label;
        }
    }
}
