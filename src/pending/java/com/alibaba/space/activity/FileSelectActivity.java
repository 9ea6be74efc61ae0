/*
 * Hosts a tabbed picker where the user chooses files from several spaces, capped by a file count
 * and a per-file size, and returns the chosen files as a parcelable list under
 * Intent.EXTRA_STREAM. onCreate reads the limits from the intent and builds one FileSelectFragment
 * page per SpaceTab. It then fetches the permission of each non-personal tab and rebuilds the
 * pages as each result arrives. Pages report taps through toggleSelection, and the shared
 * selectedItemIds set and selectedFiles map, both keyed by item id, hold the selection. A search
 * screen started with request code 1 can add files, which onActivityResult merges before telling
 * the live fragments to refresh.
 */
package com.alibaba.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import util.FileSizeFormatter;
import util.ToastUtils;

import space.ColorIds;
import space.DimenIds;
import space.LayoutIds;
import space.SpaceTab;
import space.SpaceTabManager;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.space.utils.SpaceUtils;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;
import com.alibaba.mail.base.indicator.view.indicator.IndicatorViewPagerHelper;
import com.alibaba.mail.base.indicator.view.indicator.slidebar.ColorScrollBar;
import com.alibaba.space.activity.base.BaseSpaceActivity;
import com.alibaba.space.fragment.FileSelectFragment;
import com.alibaba.space.model.SelectFileModel;

import mime.MimeConstants;
import transition.ColorTransitionBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文件选择
 */
public class FileSelectActivity extends BaseSpaceActivity implements FileSelectFragment.SelectionCallback, View.OnClickListener {

    //参数信息
    private String accountName;
    /**
     * Target of the tab in view; set to the first tab in loadPermissions, updated on each page
     * change and passed to the search screen.
     */
    private String currentTarget;
    private String rootPath;

    //限制文件大小，上层业务指定
    private long singleFileMaxSize = Long.MAX_VALUE;
    //文件数量限制，可根据上层业务指定
    private int maxCount = Integer.MAX_VALUE;
    //当前选择权限
    private SpacePermissionModel currentPermission;

    // 支持的文件类型,缺省为全部
    private String[] supportedMimes = MimeConstants.DEFAULT_MIMES;

    // 空间标签列表
    private List<SpaceTab> spaceList;

    //记录所有被选中的文件
    private Set<String> selectedItemIds;

    //保存被选中的文件
    private HashMap<String, SelectFileModel> selectedFiles;

    // 已创建的文件选择Fragment的弱引用
    private List<WeakReference<FileSelectFragment>> fragmentRefs;

    private View backView;
    private TextView confirmButton;
    private View searchView;

    private ScrollIndicatorView indicatorView;

    /**
     * Kept as a field so loadPermissions can set the same adapter on the helper again, which
     * rebuilds the pages.
     */
    private FileSelectPagerAdapter pagerAdapter;

    private IndicatorViewPagerHelper indicatorHelper;

    /**
     * Set at the end of onDestroy; the permission callbacks check it so late responses do not
     * touch the views of a finished screen.
     */
    private boolean destroyed;

    /**
     * Copies the set into an array in the set's iteration order, so the order carries no meaning;
     * an empty selection gives a zero-length array rather than null.
     */
    private String[] getSelectedItemIds() {
        int selectedSize = selectedItemIds.size();
        String[] selectedItemIdArray = new String[selectedSize];

        if (selectedSize > 0) {
            Iterator<String> itemIdList = selectedItemIds.iterator();
            int index = 0;
            while (itemIdList.hasNext()) {
                selectedItemIdArray[index] = itemIdList.next();
                index++;
            }
        }

        return selectedItemIdArray;
    }

    /**
     * Must run before initViews, because the pager adapter reads spaceList for its page count and
     * tab titles.
     */
    private void initData() {
        this.spaceList = SpaceTabManager.getInstance().getSpaceTabs();
        this.rootPath = SpaceUtils.getRootPath();
        this.selectedItemIds = new HashSet<>();
        this.selectedFiles = new HashMap<>();
        this.fragmentRefs = new ArrayList<>();
    }

    /**
     * Returns false only when accountName is missing or empty, and onCreate then finishes the
     * screen. A missing max_count or size key falls back to the unlimited default; for example,
     * max_count 3 caps the selection at three files.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        this.accountName = intent.getStringExtra("accountName");

        Bundle bundle1 = intent.getExtras();
        if (bundle1 != null) {
            maxCount = bundle1.getInt("max_count", Integer.MAX_VALUE);
            singleFileMaxSize = bundle1.getLong("single_file_max_size", Long.MAX_VALUE);
            supportedMimes = bundle1.getStringArray("support_file_mime");
        }

        if (TextUtils.isEmpty(accountName)) {
            return false;
        }

        return true;
    }

    /**
     * Needs initViews to have run first, since it uses the views and the helper's pager that
     * initViews creates.
     */
    private void bindListeners() {
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        indicatorHelper.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes spaceList directly, which matches the pages because the
                // adapter builds one page per list entry in the same order.
                SpaceTab info = spaceList.get(position);
                currentTarget = info.getTarget();
                currentPermission = info.getPermission();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the pager and tab strip and sets the adapter; the pages are created before any
     * permission is known and are rebuilt later by loadPermissions.
     */
    private void initViews() {
        backView = retrieveView(ViewIds.back);
        searchView = retrieveView(ViewIds.search);
        confirmButton = retrieveView(ViewIds.confirm);

        ViewPager viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        indicatorView = (ScrollIndicatorView) findViewById(ViewIds.indicator);

        int scrollBarHeight = getApplicationContext().getResources().getDimensionPixelSize(DimenIds.indicator_bar_height);
        indicatorView.setScrollBar(new ColorScrollBar(this, getApplicationContext().getResources().getColor(ColorIds.tab_selected), scrollBarHeight));

        ColorTransitionBuilder transitionBuilder = new ColorTransitionBuilder();
        // Tab text colors blend between the selected and normal colors while the user swipes.
        indicatorView.setOnTransitionListener(transitionBuilder.build(this, ColorIds.tab_selected, ColorIds.tab_normal));

        // Keeps up to two pages alive on each side of the current one, so with three tabs every
        // fragment stays live and receives refreshSelection.
        viewPager.setOffscreenPageLimit(2);
        indicatorHelper = new IndicatorViewPagerHelper(indicatorView, viewPager);
        pagerAdapter = new FileSelectPagerAdapter(getSupportFragmentManager());
        indicatorHelper.setAdapter(pagerAdapter);
    }

    /**
     * Sends the tab under the indicator and the current limits and selection, so the search screen
     * can show which items are already chosen and apply the same caps. Request code 1 ties its
     * result to onActivityResult.
     */
    private void openSearch() {
        Bundle bundle = new Bundle();
        SpaceTab info = spaceList.get(indicatorView.getCurrentItem());
        bundle.putString("target", info.getTarget());
        bundle.putParcelable("permission", info.getPermission());
        bundle.putStringArray("support_file_mime", supportedMimes);
        bundle.putInt("max_count", maxCount);
        bundle.putLong("single_file_max_size", singleFileMaxSize);
        bundle.putStringArray("fileItemIds", getSelectedItemIds());

        FileSearchSelectActivity.start(this, this.accountName, currentTarget, currentPermission, bundle, 1);
    }

    /**
     * The local list shadows the field of the same name and collects the map's values in hash
     * order. The result is RESULT_OK with that list under EXTRA_STREAM, then the screen finishes.
     */
    private void submitSelection(){
        Iterator<Map.Entry<String, SelectFileModel>> iterator = selectedFiles.entrySet().iterator();
        ArrayList<SelectFileModel> selectedFiles = new ArrayList<SelectFileModel>();
        while (iterator.hasNext()){
            selectedFiles.add(iterator.next().getValue());
        }

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedFiles);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void refreshFragments() {
        if (fragmentRefs == null || fragmentRefs.isEmpty()) {
            return;
        }

        // Dead references are gathered first and removed after the loop, because removing from the
        // list while iterating it would throw ConcurrentModificationException.
        List<WeakReference<FileSelectFragment>> removeRefs = new ArrayList<WeakReference<FileSelectFragment>>();

        for (WeakReference<FileSelectFragment> fragmentRef : fragmentRefs) {
            FileSelectFragment fragment = fragmentRef.get();
            if (fragment == null) {
                removeRefs.add(fragmentRef);
            } else {
                fragment.refreshSelection();
            }
        }

        if (!removeRefs.isEmpty()) {
            fragmentRefs.removeAll(removeRefs);
        }
    }

    /**
     * A personal space gets an all-rights permission locally with no request; every other tab asks
     * the SDK asynchronously. If there is no API for the account, the method returns before
     * choosing the default tab.
     */
    private void loadPermissions() {
        final List<SpaceTab> tabs = spaceList;
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }

        for (final SpaceTab tab : tabs) {
            String spaceTarget = tab.getTarget();
            if (SpaceUtils.isPersonalSpace(spaceTarget)) {
                tab.setPermission(SpacePermissionModel.newAllRightsModel());
                continue;
            }

            spaceApi.obtainPermission(spaceTarget, new ResultCallback<SpacePermissionModel>() {
                @Override
                public void onSuccess(SpacePermissionModel data) {
                    if (destroyed) {
                        return;
                    }

                    // Stored on the tab so the next getFragmentForPage call puts it into the page
                    // arguments.
                    tab.setPermission(data);

                    // Each successful permission response re-sets the adapter so the pages are
                    // rebuilt with the new permission, and the tab the user is on is kept.
                    int currentItem = indicatorView.getCurrentItem();
                    indicatorHelper.setAdapter(pagerAdapter);
                    // 保持当前选中的标签
                    indicatorHelper.setCurrentItem(currentItem, false);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    if (destroyed) {
                        return;
                    }

                    // On failure the tab keeps whatever permission it already held and the user
                    // sees the SDK's error message.
                    ToastUtils.show(getApplicationContext(), getApplicationContext().getString(StringIds.obtain_permission_failed)+ ", " + exception.getErrorMsg());
                }
            });
        }

        // The first tab becomes the default; for a non-personal tab its permission may still be
        // unset here, because the callbacks can arrive later.
        if (spaceList != null) {
            SpaceTab defaultSpace = spaceList.get(0);
            currentTarget = defaultSpace.getTarget();
            currentPermission = defaultSpace.getPermission();
        }
    }

    /**
     * The limits apply only when adding a file, so removing one is always allowed. For example,
     * with maxCount 2 and two files chosen, a third file shows a toast and returns false. With a
     * 10 MB cap, a 12 MB file is refused, and a file of exactly 10 MB passes because the test is
     * strict. A true return means the toggle was applied.
     */
    @Override
    public boolean toggleSelection(String target, FileModel file) {
        long fileSize = file.mSize;
        int currentCount = selectedItemIds.size();
        String itemId = file.mItemId;

        if (!selectedItemIds.contains(itemId)) {
            if (currentCount >= maxCount) {
                ToastUtils.show(getApplicationContext(), String.format(getApplicationContext().getString(StringIds.max_count_exceeded), maxCount));
                return false;
            }

            if (fileSize > singleFileMaxSize) {
                ToastUtils.show(getApplicationContext(), getApplicationContext().getString(StringIds.file_too_large) +
                        FileSizeFormatter.format(singleFileMaxSize));
                return false;
            }
        }

        if (selectedItemIds.contains(itemId)) {
            selectedItemIds.remove(itemId);
            selectedFiles.remove(itemId);
        } else {
            // The tab target is stored with the file so the result tells which space each file
            // came from.
            SelectFileModel file1 = new SelectFileModel(target, file);
            selectedItemIds.add(itemId);
            selectedFiles.put(itemId, file1);
        }

        // The label shows the count, such as OK(3), and the button is disabled once nothing is
        // selected.
        if (selectedItemIds.isEmpty()) {
            confirmButton.setText(getApplicationContext().getString(android.R.string.ok));
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setText(getApplicationContext().getString(android.R.string.ok) + "(" + selectedItemIds.size() + ")");
            confirmButton.setEnabled(true);
        }
        return true;
    }

    /**
     * Merges only additions from the search screen: files already chosen are skipped, and nothing
     * is removed. When no new id arrives, the label and fragments are left as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (1 != requestCode) {
            return;
        }

        if(RESULT_OK != resultCode || data == null){
            return;
        }

        // The list is read from the same EXTRA_STREAM key that submitSelection writes.
        ArrayList<SelectFileModel> searchSelectFiles = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if(searchSelectFiles == null || searchSelectFiles.size() <= 0){
            return;
        }

        boolean needRefresh = false;

        for (SelectFileModel spaceFile : searchSelectFiles) {
            String itemId= spaceFile.mFileModel.mItemId;
            if (!selectedItemIds.contains(itemId)){
                selectedFiles.put(itemId, spaceFile);
                selectedItemIds.add(itemId);
                needRefresh = true;
            }
        }

        if (!needRefresh){
            return;
        }

        if (selectedItemIds.isEmpty()) {
            confirmButton.setText(getApplicationContext().getString(android.R.string.ok));
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setText(getApplicationContext().getString(android.R.string.ok) + "(" + selectedItemIds.size() + ")");
            confirmButton.setEnabled(true);
        }

        refreshFragments();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ViewIds.back == id) {
            onBackPressed();
        } else if (ViewIds.confirm == id) {
            submitSelection();
        } else if (ViewIds.search == id) {
            openSearch();
        }
    }

    /**
     * The layout must be set before initViews looks up views. A failed parseIntent finishes the
     * screen before any state or listener is created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_file_select);
        if (!parseIntent()) {
            finish();
            return;
        }
        initData();
        initViews();
        bindListeners();
        loadPermissions();
    }

    /**
     * Drops the fragment references and selection state and then raises the destroyed flag that
     * the pending permission callbacks check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fragmentRefs != null && !fragmentRefs.isEmpty()) {
            fragmentRefs.clear();
            fragmentRefs = null;
        }

        if (selectedItemIds != null && !selectedItemIds.isEmpty()) {
            selectedItemIds.clear();
            selectedItemIds = null;
        }

        if (selectedFiles != null && selectedFiles.isEmpty()) {
            selectedFiles.clear();
            selectedFiles = null;
        }

        destroyed = true;
    }

    /**
     * Only FileSelectFragment pages are tracked, and only weakly, so pages the pager discards can
     * be collected; refreshFragments prunes their dead references.
     */
    @Override
    public void attachSubFragment(Fragment fragment) {
        if (fragment instanceof FileSelectFragment) {
            FileSelectFragment f = (FileSelectFragment) fragment;
            WeakReference<FileSelectFragment> fragmentRef = new WeakReference<>(f);
            fragmentRefs.add(fragmentRef);
        }
    }

    /**
     * Ignores target and returns the live shared set, so every tab sees one selection and later
     * changes without another call.
     */
    @Override
    public Set<String> getSelectedIds(String target) {
        return selectedItemIds;
    }

    private class FileSelectPagerAdapter extends IndicatorViewPagerHelper.IndicatorFragmentAdapter {

        public FileSelectPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Creates a fresh fragment on each call, with the tab's current permission and a snapshot
         * of the selected ids. It registers this activity as the selection callback and tracks the
         * fragment for refreshes.
         */
        @Override
        public Fragment getFragmentForPage(int position) {
            FileSelectFragment fragment = new FileSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putString("accountName", accountName);
            if (spaceList != null) {
                SpaceTab info = spaceList.get(position);
                bundle.putString("target", info.getTarget());
                bundle.putParcelable("permission", info.getPermission());
                bundle.putStringArray("support_file_mime", supportedMimes);
            }
            // Every page starts at the space root path.
            bundle.putString("path", SpaceUtils.getRootPath());
            bundle.putStringArray("fileItemIds", getSelectedItemIds());
            fragment.setSelectionCallback(FileSelectActivity.this);
            fragment.setArguments(bundle);
            attachSubFragment(fragment);
            return fragment;
        }


        @Override
        public int getPageCount() {
            return spaceList == null ? 0 : spaceList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when one is given; the inflated layout's root is cast to
            // TextView to set the tab name.
            if (convertView == null) {
                convertView = View.inflate(FileSelectActivity.this, LayoutIds.tab_item, null);
            }

            if (spaceList != null) {
                SpaceTab info = spaceList.get(position);
                TextView textView = (TextView) convertView;
                textView.setText(info.getName());
            }

            return convertView;
        }

        // 始终重建页面
        @Override
        public int getPageItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so the pager treats every existing page as gone
            // and recreates it, which makes setting the adapter again after a permission result
            // rebuild each page.
            return -2;
        }
    }
}
