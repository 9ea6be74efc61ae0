/*
 * Hosts a tabbed browser of storage spaces for one account: each tab from SpaceTabManager becomes
 * a HomeItemFragment page in a ViewPager driven by an IndicatorViewPager. onCreate resolves the
 * account, then loads tabs, builds views, registers the page listener and fetches per-space
 * permissions, in that order, because the listener and the permission callbacks use views and the
 * adapter created in initViews. The fields targetDir and permission mirror the selected tab and
 * gate the add menu, the create-directory dialog, uploads from picker results and search.
 * Fragments report selection counts and edit mode back through SelectionListener, which switches
 * the screen between header and search bar.
 */
package com.alibaba.space.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util2.ToastUtils2;

import space.ColorIds;
import space.DrawableIds;
import space.LayoutIds;
import space.SpaceTab;
import space.SpaceTabManager;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.space.utils.SpaceUtils;
import com.alibaba.mail.base.indicator.view.indicator.IndicatorViewPager;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;
import com.alibaba.mail.base.indicator.view.viewpager.CustomViewPager;
import com.alibaba.space.activity.base.BaseSpaceActivity;
import com.alibaba.space.fragment.HomeItemFragment;
import com.alibaba.space.pop.MenuPopupWindow;

import java.util.ArrayList;
import java.util.List;

import drawable.LayeredBitmapDrawable;
import indicator.TabTransitionListener;
import app.dialog.InputDialog;

public class HomePageActivity extends BaseSpaceActivity implements View.OnClickListener, HomeItemFragment.SelectionListener {

    /**
     * Root path from SpaceUtils, passed together with targetDir to every createDir and createFiles
     * call.
     */
    private String rootPath;

    private TextView titleText;

    private CustomViewPager viewPager;

    private IndicatorViewPager indicatorHelper;

    private ScrollIndicatorView indicatorView;

    private LayoutInflater inflater;

    /**
     * Rights of the selected tab, set by loadPermissions and onPageSelected and read by
     * showCreateDirDialog.
     */
    private SpacePermissionModel permission;

    /**
     * Target of the selected tab's space, used as the destination for uploads and new directories.
     */
    private String targetDir;

    /**
     * Tab list shared with the adapter; tab index equals page index, so
     * spaceItems.get(viewPager.getCurrentItem()) is the space on screen.
     */
    private List<SpaceTab> spaceItems;

    private SpacePagerAdapter pagerAdapter;

    private View headerView;

    private View operationButton;

    private ImageButton menuButton;

    private View searchButton;

    private View backButton;

    private View closeButton;

    private View searchView;

    /**
     * True while a fragment reports edit mode through onEditModeChanged; it makes the title show
     * selection counts and lets the fragment handle Back first.
     */
    private boolean searchMode;

    private String accountName;

    /**
     * Set in onDestroy so SDK callbacks that arrive after the activity is gone skip their toasts.
     */
    private boolean destroyed;

    /**
     * Puts the account under the "accountName" extra that readAccountName reads back; a null or
     * empty name makes onCreate fall back to the default account.
     */
    public static void launch(Context context, String accountName) {
        Intent intent = new Intent();
        intent.setClass(context, HomePageActivity.class);
        intent.putExtra("accountName", accountName);
        context.startActivity(intent);
    }

    /**
     * Checks the cached permission field rather than re-reading the tab; without new-dir right
     * only a toast is shown. On OK, an empty name or a missing SpaceApi returns early and leaves
     * the dialog open; otherwise createDir runs asynchronously and the dialog is dismissed at
     * once, before the result toast appears.
     */
    private void showCreateDirDialog() {
        if (permission != null && permission.hasNewDirRight()) {
            final Context context = getApplicationContext();
            final InputDialog dialog = InputDialog.create4(this);
            dialog.setTitle(StringIds.create_dir);
            dialog.setHint(StringIds.create_dir_hint);
            dialog.setNegativeButton(context.getString(android.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(context.getString(android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dirName = (String) dialog.getText();
                    SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
                    if (spaceApi == null || TextUtils.isEmpty(dirName)) {
                        return;
                    }
                    spaceApi.createDir(targetDir, rootPath, dirName, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (!destroyed) {
                                ToastUtils2.showShortToast(getApplicationContext(), StringIds.create_dir_success);
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            if (!destroyed) {
                                ToastUtils2.showShortToast(getApplicationContext(), getApplicationContext().getString(StringIds.create_dir_failed)
                                        + ", "+ exception.getErrorMsg());
                            }
                        }
                    });
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            ToastUtils2.showShortToast(getApplicationContext(), StringIds.no_create_dir_permission);
        }
    }

    /**
     * Builds the menu from the permission of the page now under the pager: file and picture need
     * new-file right, subfolder needs new-dir right. With neither right it returns before showing
     * anything, so the menu button icon is left unchanged.
     */
    private void showAddMenu() {
        CustomViewPager targetId = viewPager;
        SpacePermissionModel currentPermission = spaceItems.get(targetId.getCurrentItem()).getPermission();
        Resources resources = getApplicationContext().getResources();
        final MenuPopupWindow menuPupWindow = MenuPopupWindow.create(this);


        MenuPopupWindow.MenuItem fileItem = new MenuPopupWindow.MenuItem();
        fileItem.iconResId = DrawableIds.ic_local_file;
        fileItem.action = MenuPopupWindow.Action.LocalFile;
        fileItem.text = resources.getString(StringIds.local_file);

        MenuPopupWindow.MenuItem photoItem = new MenuPopupWindow.MenuItem();
        photoItem.iconResId = DrawableIds.ic_picture;
        photoItem.action = MenuPopupWindow.Action.Picture;
        photoItem.text = resources.getString(StringIds.picture);

        MenuPopupWindow.MenuItem subFolderItem = new MenuPopupWindow.MenuItem();
        subFolderItem.iconResId = DrawableIds.ic_create_dir;
        subFolderItem.action = MenuPopupWindow.Action.CreateDir;
        subFolderItem.text = resources.getString(StringIds.create_dir);

        final List<MenuPopupWindow.MenuItem> items = new ArrayList<>();
        if (currentPermission != null && currentPermission.hasNewFileRight()) {
            items.add(fileItem);
            items.add(photoItem);
        }
        if (currentPermission != null && currentPermission.hasNewDirRight()) {
            items.add(subFolderItem);
        }
        if (items.isEmpty()) {
            return;
        }

        menuPupWindow.setItems(items);

        menuPupWindow.show(headerView);

        // A click position indexes the same list given to setItems, so it maps to the entry shown
        // there; for example with only new-dir right, position 0 is CreateDir.
        menuPupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuPopupWindow.MenuItem item = items.get(position);
                switch (item.action) {
                    case LocalFile:
                        openFilePicker();
                        break;
                    case Picture:
                        openPictureSelector();
                        break;
                    case CreateDir:
                        showCreateDirDialog();
                        break;
                }
                menuPupWindow.dismiss();
            }
        });

        // The pressed icon stays until the popup is dismissed for any reason, when the dismiss
        // listener restores the normal icon.
        menuButton.setImageResource(DrawableIds.ic_add_pressed);
        menuPupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuButton.setImageResource(DrawableIds.ic_add_normal);
            }
        });
    }

    /**
     * Only touches the title in search mode; for example three selected items show the selected
     * label followed by "(3)", while zero shows the label alone.
     */
    @Override
    public void onSelectionCountChanged(int selectCount) {
        if (searchMode) {
            String title = getApplicationContext().getString(StringIds.selected);
            if (selectCount > 0) {
                titleText.setText(title + "(" + selectCount + ")");
            } else {
                titleText.setText(title);
            }
        }
    }

    /**
     * Bound to the operation button; clears the current page's selection and does nothing when the
     * current page is not a HomeItemFragment.
     */
    private void refreshFragment() {
        HomeItemFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.clearSelection();
        }
    }

    private HomeItemFragment getCurrentFragment() {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof HomeItemFragment) {
            return (HomeItemFragment) fragment;
        }
        return null;
    }

    /**
     * Opens the media selector route with an action code in the bundle; its result returns to
     * onActivityResult under REQUEST_PHOTO.
     */
    private void openPictureSelector() {
        Bundle params = new Bundle();
        params.putInt("action", 27);
        startActivityForResult("/mediaselect", params, REQUEST_PHOTO);
    }

    private void openFilePicker() {
        startActivityForResult("/fileselect", null, REQUEST_FILE);
    }

    /**
     * Request codes that onActivityResult dispatches on; file and photo results share one upload
     * path.
     */
    private static final int REQUEST_FILE = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_CREATE_DROP = 3;
    private static final int REQUEST_UPLOAD = 4;

    /**
     * Re-reads the permission from the tab under the pager when the result arrives instead of
     * using the cached field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CustomViewPager viewPager = this.viewPager;
        int index = viewPager.getCurrentItem();
        SpacePermissionModel currentPermission = spaceItems.get(index).getPermission();
        // Picker results carry URIs in EXTRA_STREAM; each is turned into its string form and all
        // are handed to createFiles in one call with no callback, so no success or failure is
        // reported here.
        if (requestCode == REQUEST_FILE || REQUEST_PHOTO == requestCode) {
            if (RESULT_OK == resultCode) {
                if (currentPermission != null && currentPermission.hasNewFileRight()) {
                    if (data != null) {
                        ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (uris == null || uris.isEmpty()){
                            return;
                        }
                        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
                        if (spaceApi == null) {
                            return;
                        }
                        ArrayList<String> datas = new ArrayList<>(uris.size());
                        for (Uri uri : uris) {
                            datas.add(uri.toString());
                        }
                        spaceApi.createFiles(targetDir, rootPath, datas, null);
                    }
                } else {
                    ToastUtils2.showShortToast(getApplicationContext(), StringIds.no_upload_permission);
                }
            }
        } else if (REQUEST_CREATE_DROP == requestCode) {
            if (RESULT_OK == resultCode) {
                if (currentPermission == null || !currentPermission.hasNewDirRight()) {
                    ToastUtils2.showShortToast(getApplicationContext(), StringIds.no_create_dir_permission);
                    return;
                }
                if (data != null) {
                    String dirName = data.getStringExtra(Intent.EXTRA_TEXT);
                    SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
                    if (spaceApi == null) {
                        return;
                    }
                    spaceApi.createDir(targetDir, rootPath, dirName, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (!destroyed) {
                                ToastUtils2.showShortToast(getApplicationContext(), StringIds.create_dir_success);
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            if (!destroyed) {
                                ToastUtils2.showShortToast(getApplicationContext(), getApplicationContext().getString(StringIds.create_dir_failed) + ", " + exception.getErrorMsg());
                            }
                        }
                    });
                }
            }
        } else if (REQUEST_UPLOAD == requestCode) {
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                }
            }
        }
    }

    /**
     * In search mode the current fragment gets Back first; if it reports the event handled, the
     * activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (searchMode) {
            if (getCurrentFragment().handleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Runs before initViews because the adapter created there reads spaceItems for its page count
     * and tabs.
     */
    private void loadSpaces() {
        spaceItems = SpaceTabManager.getInstance().getSpaceTabs();
        rootPath = SpaceUtils.getRootPath();
    }

    private void readAccountName() {
        accountName = getIntent().getStringExtra("accountName");
    }

    /**
     * Without a logged-in default account it redirects to login before inflating any layout. An
     * explicit account that is not logged in finishes the activity; an absent one falls back to
     * the default account.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String defAccount = AliSpaceSDK.getAccountApi().getDefaultAccountName();
        if (TextUtils.isEmpty(defAccount)
                || !AliSpaceSDK.getAccountApi().hasLogin(defAccount)) {
            navigateToLogin();
            return;
        }
        setContentView(LayoutIds.activity_home_page);

        readAccountName();
        if (!TextUtils.isEmpty(accountName)
                && !AliSpaceSDK.getAccountApi().hasLogin(accountName)) {
            finish();
            return;
        }
        if (TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(defAccount)) {
            accountName = defAccount;
        }
        loadSpaces();
        initViews();
        addPageChangeListener();

        loadPermissions();
    }

    /**
     * Opens the login screen through a deep link built from this app's package name, then finishes
     * so Back does not return here.
     */
    private void navigateToLogin() {
        Uri uri = Uri.parse("alimail://" + getPackageName() + "/login");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    /**
     * Personal spaces get an all-rights model synchronously; every other space asks the SDK. Each
     * success stores the permission, sets the adapter again so pages are created with the new
     * permission in their arguments, jumps back to the first tab and refreshes the cached
     * targetDir and permission. Failures are ignored, leaving that tab's permission as it was.
     */
    private void loadPermissions() {
        List<SpaceTab> spaces = this.spaceItems;
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (spaceApi == null) {
            return;
        }
        for (final SpaceTab space : spaces) {
            String dir = space.getTarget();
            // the personal space always has every right
            if (SpaceUtils.isPersonalSpace(dir)) {
                space.setPermission(SpacePermissionModel.newAllRightsModel());
                continue;
            }
            spaceApi.obtainPermission(dir, new ResultCallback<SpacePermissionModel>() {
                @Override
                public void onSuccess(SpacePermissionModel result) {
                    space.setPermission(result);
                    indicatorHelper.setAdapter(pagerAdapter);
                    indicatorHelper.setCurrentItem(0, false);
                    targetDir = spaceItems.get(viewPager.getCurrentItem()).getTarget();
                    permission = spaceItems.get(viewPager.getCurrentItem()).getPermission();
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                }
            });
        }

        // Seeds the cached fields from the first tab right away; for a non-personal first space
        // the permission stays whatever the tab held until its callback arrives.
        if (spaceItems != null) {
            SpaceTab space = spaceItems.get(0);
            targetDir = space.getTarget();
            permission = space.getPermission();
        }
    }

    /**
     * The activity is the click listener for all five header buttons; onClick tells them apart by
     * view id.
     */
    private void initViews() {
        searchView = retrieveView(ViewIds.search_view);
        headerView = retrieveView(ViewIds.header_view);
        backButton = retrieveView(ViewIds.back_button);
        titleText = retrieveView(ViewIds.title_text);
        operationButton = retrieveView(ViewIds.operation_button);
        closeButton = retrieveView(ViewIds.close_button);
        searchButton = retrieveView(ViewIds.search_button);
        menuButton = retrieveView(ViewIds.menu_button);
        viewPager = retrieveView(ViewIds.view_pager);
        indicatorView = retrieveView(ViewIds.indicator_view);

        backButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        //set indicatorView
        int selectColor = ColorIds.tab_selected;
        int unSelectColor = ColorIds.tab_unselected;
        indicatorView.setOnTransitionListener(new TabTransitionListener()
                .setColorRes(this, selectColor, unSelectColor));

        // Keeps two pages on each side alive so nearby fragments are not recreated on every swipe.
        viewPager.setOffscreenPageLimit(2);
        indicatorHelper = new IndicatorViewPager(indicatorView, viewPager);
        inflater = LayoutInflater.from(getApplicationContext());
        pagerAdapter = new SpacePagerAdapter(getSupportFragmentManager());
        indicatorHelper.setAdapter(pagerAdapter);

        TextView searchTextView = retrieveView(ViewIds.search_text);
        searchTextView.setText(StringIds.search_hint);
    }

    /**
     * Edit mode hides the tabs and header, shows the search bar and locks swiping, keeping the
     * selection on one page.
     */
    @Override
    public void onEditModeChanged(boolean isEditMode) {
        indicatorView.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        searchMode = isEditMode;
        viewPager.setScrollable(!isEditMode);
        headerView.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        searchView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Close and back both go through onBackPressed, so in search mode the fragment can intercept
     * them. Search passes the current tab's permission together with the cached targetDir.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ViewIds.close_button == id) {
            onBackPressed();
        } else if (ViewIds.menu_button == id) {
            showAddMenu();
        } else if (ViewIds.search_button == id) {
            if (spaceItems != null) {
                int index = viewPager.getCurrentItem();
                SpaceTab space = spaceItems.get(index);
                FileSearchActivity.start(this, accountName, targetDir, space.getPermission());
            }
        } else if (ViewIds.back_button == id) {
            onBackPressed();
        } else if (ViewIds.operation_button == id) {
            refreshFragment();
        }
    }

    /**
     * On each page change, refreshes the cached target and permission, enables the add button only
     * with new-dir or new-file right and search only with search right; a null permission disables
     * both.
     */
    private void addPageChangeListener() {
        indicatorHelper.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SpaceTab space = spaceItems.get(position);
                targetDir = space.getTarget();
                permission = space.getPermission();
                boolean enabled = permission != null && (permission.hasNewDirRight() || permission.hasNewFileRight());
                menuButton.setEnabled(enabled);

                enabled = permission != null && permission.hasSearchRight();
                searchButton.setEnabled(enabled);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The flag is set after super and before the displayer is released; pending createDir
     * callbacks check it and skip their toasts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        AliSpaceSDK.getSpaceDisplayer(accountName).release();
    }

    /**
     * Pages and tabs both index into spaceItems, so the list order defines the tab order.
     */
    private class SpacePagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public SpacePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return spaceItems.size();
        }

        /**
         * Each page gets a fresh HomeItemFragment whose arguments hold the account, its space
         * target and permission, and the root path; the activity is registered as its selection
         * listener.
         */
        @Override
        public Fragment getFragmentForPage(int position) {
            HomeItemFragment fragment = new HomeItemFragment();
            Bundle args = new Bundle();
            args.putString("accountName", accountName);
            if (spaceItems != null) {
                SpaceTab space = spaceItems.get(position);
                args.putString("target", space.getTarget());
                args.putParcelable("permission", space.getPermission());
            }
            args.putString("path", SpaceUtils.getRootPath());
            fragment.setArguments(args);
            fragment.setSelectionListener(HomePageActivity.this);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so when the adapter's data is refreshed the pager
            // drops and recreates every page, letting new permissions reach the fragments.
            return -2;
        }

        /**
         * Reuses convertView when given; the tab layout's root must be a TextView, which gets the
         * title and, above the text, a layered drawable built from the unselected and selected
         * icons.
         */
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.tab_item, container, false);
            }

            if (spaceItems != null) {
                SpaceTab space = spaceItems.get(position);
                Context context = getApplicationContext();

                TextView textView = (TextView) convertView;
                textView.setText(context.getString(space.getTitleResId()));

                int unSelectedIconId = space.getUnselectedIconResId();
                int selectedIconId = space.getSelectedIconResId();

                Bitmap normalBitmap = BitmapFactory.decodeResource(getResources(), unSelectedIconId);
                Bitmap selectedBitmap = BitmapFactory.decodeResource(getResources(), selectedIconId);
                LayeredBitmapDrawable tabDrawable = new LayeredBitmapDrawable(normalBitmap, selectedBitmap);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, tabDrawable, null, null);
            }

            return convertView;
        }
    }
}
