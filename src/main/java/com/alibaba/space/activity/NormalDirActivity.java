/*
 * Shows one directory of a space and hosts a HomeItemFragment that lists it. onCreate reads
 * account, target, path and permission from the launch intent, or falls back to the default
 * account's root with all rights when no account name arrived, then builds the headers and hides
 * actions the permission forbids. The fragment reports edit mode and selection counts through
 * SelectionListener, which swaps the normal header for the edit header and updates its title. The
 * two upload menu entries first request storage permission and remember their choice in
 * pendingAction; onGranted then opens a picker, and onActivityResult passes the picked URIs to
 * createFiles.
 */
package com.alibaba.space.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.util2.ToastUtils2;

import space.DrawableIds;
import space.LayoutIds;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.space.utils.SpaceUtils;
import com.alibaba.mail.base.popup.SlideFromTopPopupWindow;
import com.alibaba.mail.base.popup.base.basepopup.BasePopupWindow;
import com.alibaba.space.activity.base.BaseSpaceActivity;
import com.alibaba.space.fragment.HomeItemFragment;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

import app.dialog.InputDialog;

import com.alibaba.alimei.restfulapi.utils.CollectionUtils;

/**
 * 某个目录浏览界面
 */
public class NormalDirActivity extends BaseSpaceActivity implements View.OnClickListener,
        HomeItemFragment.SelectionListener {

    /**
     * The extra keys here must match the ones onCreate reads. FLAG_ACTIVITY_NEW_TASK is added
     * unconditionally, so any Context, not only an Activity, can start this screen.
     */
    public static void launch(Context context, String accountName, String cspaceCode, String path,
                             SpacePermissionModel permission) {
        Intent intent = new Intent();
        intent.putExtra("accountName", accountName);
        intent.putExtra("target", cspaceCode);
        intent.putExtra("path", path);
        intent.putExtra("permission", permission);
        intent.setClass(context, NormalDirActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String accountName;
    private String target;
    private String path;
    private SpacePermissionModel permission;
    private TextView titleText;

    private View titleBackButton;
    private View refreshButton;

    private View closeButton;
    private View searchButton;
    private View searchView;
    private View listContainer;
    private ImageButton menuButton;
    private HomeItemFragment homeFragment;
    private boolean searching;
    private boolean destroyed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityNormalDir);
        Intent intent = getIntent();
        accountName = intent.getStringExtra("accountName");
        target = intent.getStringExtra("target");
        path = intent.getStringExtra("path");
        permission = intent.getParcelableExtra("permission");

        // An empty account name replaces all four values, not just the account, so target is
        // cleared and the root path with full rights is shown.
        if (TextUtils.isEmpty(accountName)) {
            accountName = AliSpaceSDK.getAccountApi().getDefaultAccountName();
            target = null;
            path = SpaceUtils.getRootPath();
            permission = SpacePermissionModel.newAllRightsModel();
        }

        // initViews must run before applyPermissions, because applyPermissions hides menuButton
        // and searchButton and needs them already looked up.
        initViews();
        applyPermissions();

        // The fragment gets the same four values as this activity, so both work on the same
        // location; the listener routes edit-mode and selection-count changes back here.
        homeFragment = new HomeItemFragment();
        Bundle arguments = new Bundle();
        arguments.putString("accountName", accountName);
        arguments.putString("target", target);
        arguments.putString("path", path);
        arguments.putParcelable("permission", permission);
        homeFragment.setArguments(arguments);
        homeFragment.setSelectionListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ViewIds.fragmentContainer, homeFragment);
        // commitAllowingStateLoss lets the transaction proceed even if state has already been
        // saved, at the cost that the change may not survive a state restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by the createDir callbacks so that no toast is shown once the activity is gone.
        destroyed = true;
    }

    /**
     * A null permission leaves every button visible. The menu is hidden only when both the
     * new-file and new-dir rights are missing, since it offers uploads as well as folder creation.
     */
    private void applyPermissions() {
        if (permission == null) {
            return;
        }

        boolean newFileRight = permission.hasNewFileRight();
        boolean newDirRight = permission.hasNewDirRight();
        boolean searchRight = permission.hasSearchRight();
        if (!newFileRight && !newDirRight) {
            menuButton.setVisibility(View.GONE);
        }

        if (!searchRight) {
            searchButton.setVisibility(View.GONE);
        }
    }

    private void showCreateDirDialog() {
        // Rechecked here because the menu can be visible through the new-file right alone while
        // still listing the new-folder item.
        if (permission == null || !permission.hasNewDirRight()) {
            ToastUtils2.showShortToast(getApplicationContext(), StringIds.noNewFolderPermission);
            return;
        }
        final Context context = getApplicationContext();
        final InputDialog dialog = InputDialog.create4(this);
        dialog.setTitle(StringIds.newFolder);
        dialog.setHint(StringIds.newFolderHint);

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
                SpaceApi api = AliSpaceSDK.getSpaceApi(accountName);
                // Returning without dismissing keeps the dialog open, so an empty name leaves the
                // user in it with nothing sent.
                if (api == null || TextUtils.isEmpty(dirName)) {
                    return;
                }

                // On success only a toast is shown; this method does not reload the fragment's
                // list.
                api.createDir(target, path, dirName, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean o) {
                        if (destroyed) {
                            return;
                        }
                        ToastUtils2.showShortToast(getApplicationContext(), StringIds.newFolderSuccess);
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        if (!destroyed) {
                            ToastUtils2.showShortToast(getApplicationContext(),
                                    getApplicationContext().getString(StringIds.newFolderFailed) + ", "
                                            + exception.getErrorMsg());
                        }
                    }
                });

                // The dialog closes as soon as the request is sent, before its result arrives.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showMoreMenu() {
        Resources resources = getApplicationContext().getResources();
        final SlideFromTopPopupWindow popup = new SlideFromTopPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT);

        // These action codes must match the cases in the click listener below: 30 leads to
        // requestStoragePermission(0), 27 to requestStoragePermission(1), and 50 to the folder
        // dialog.
        MenuItem2 shotItem = MenuItem2.ofIconTitle(30, StringIds.iconUploadFile, resources.getString(StringIds.uploadFile));
        MenuItem2 photoItem = MenuItem2.ofIconTitle(27, StringIds.iconUploadPhoto, resources.getString(StringIds.uploadPhoto));
        MenuItem2 mkdirItem = MenuItem2.ofIconTitle(50, StringIds.iconNewFolder, resources.getString(StringIds.newFolder));

        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(shotItem);
        items.add(photoItem);
        items.add(mkdirItem);

        popup.setItemList(items);
        popup.setOnMenuItemClickListener(new MenuItemClickListener<SlideFromTopPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 item, SlideFromTopPopupWindow popupWindow) {
                switch (item.getAction()) {
                    case 30: {
                        requestStoragePermission(0);
                        break;
                    }
                    case 50: {
                        showCreateDirDialog();
                        break;
                    }
                    case 27: {
                        requestStoragePermission(1);
                        break;
                    }
                }
                // Runs after any item, including an action code the switch does not match.
                popup.dismiss();
            }
        });

        // The expanded icon is shown while the popup is open; the dismiss listener restores the
        // collapsed icon however the popup closes.
        menuButton.setImageResource(DrawableIds.menuExpanded);
        popup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuButton.setImageResource(DrawableIds.menuCollapsed);
            }
        });
        popup.showAsDropDown(listContainer);
    }

    /**
     * Two headers are wired here: the normal header (listContainer) with the title, close, search
     * and menu controls, and the edit header (searchView) with back, its own title and the action
     * button. onEditModeChanged shows one or the other.
     */
    private void initViews() {
        TextView titleTextView = (TextView) retrieveView(ViewIds.title);
        searchView = (View) retrieveView(ViewIds.editHeader);
        listContainer = (View) retrieveView(ViewIds.normalHeader);

        titleBackButton = (View) retrieveView(ViewIds.editBack);
        titleText = (TextView) retrieveView(ViewIds.editTitle);
        refreshButton = (View) retrieveView(ViewIds.editAction);

        closeButton = (View) retrieveView(ViewIds.back);
        searchButton = (View) retrieveView(ViewIds.search);
        menuButton = (ImageButton) retrieveView(ViewIds.menu);

        String dirName = SpaceUtils.getDirName(path);
        titleTextView.setText(dirName);

        titleBackButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void openFileSelector() {
        // Request code 10 is matched in onActivityResult together with 11.
        startActivityForResult("/fileselect", null, 10);
    }

    private void openMediaPicker() {
        Bundle arguments = new Bundle();
        // The media picker receives action 27, the same code as the upload-photo menu item.
        arguments.putInt("action", 27);
        startActivityForResult("/mediaselect", arguments, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10: file selection, 11: media selection
        if (10 == requestCode || 11 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    // The picked items arrive as a Uri list under EXTRA_STREAM; a missing or empty
                    // list does nothing.
                    ArrayList<Uri> selectedUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (selectedUris != null && !selectedUris.isEmpty()) {
                        // The upload right is checked again when the result arrives. Without it a
                        // toast is shown, while a missing SpaceApi returns silently.
                        if (permission != null && permission.hasNewFileRight()) {
                            SpaceApi api = AliSpaceSDK.getSpaceApi(accountName);
                            if (api == null) {
                                return;
                            }
                            ArrayList<String> selected = new ArrayList<>(selectedUris.size());
                            for (Uri uri : selectedUris) {
                                selected.add(uri.toString());
                            }

                            // No callback is given, so this screen shows no result for the upload.
                            api.createFiles(target, path, selected, null);
                        } else {
                            ToastUtils2.showShortToast(getApplicationContext(), StringIds.noUploadPermission);
                        }

                    }
                }
            }
        } else {
            // Any other request code is forwarded to the fragment.
            if (homeFragment != null) {
                homeFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the fragment gets the first chance to handle back. homeFragment is non-null
        // here because searching is only set through the fragment's own callback.
        if (searching && homeFragment.handleBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both back buttons go through onBackPressed, so the edit-header back leaves edit mode
        // before it closes the screen.
        if (ViewIds.back == id) {
            onBackPressed();
        } else if (ViewIds.menu == id) {
            showMoreMenu();
        } else if (ViewIds.search == id) {
            FileSearchActivity.start(this, accountName, target, permission);
        } else if (ViewIds.editBack == id) {
            onBackPressed();
        } else if (ViewIds.editAction == id) {
            // The edit-header action only clears the fragment's selection through
            // refreshHomeFragment.
            refreshHomeFragment();
        }
    }

    private void requestStoragePermission(int action) {
        // The choice is stored first because onGranted only receives the permission list: 0 opens
        // the file selector and 1 opens the media picker.
        this.pendingAction = action;
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Defaults to 0, which is the file-selector choice.
     */
    private int pendingAction;

    private void refreshHomeFragment() {
        if (homeFragment != null) {
            homeFragment.clearSelection();
        }
    }

    @Override
    public void onGranted(List<String> permissions, boolean isAllGranted) {
        // A null or empty grant list opens nothing.
        if (CollectionUtils.isEmpty(permissions)) {
            return;
        }

        // The choice depends only on whether the list contains WRITE_EXTERNAL_STORAGE;
        // isAllGranted is not consulted.
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (0 == pendingAction) {
                openFileSelector();
            } else if (1 == pendingAction) {
                openMediaPicker();
            }
        }
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        // searching mirrors edit mode and gates both the back handling and the selection title.
        searching = editMode;
        this.listContainer.setVisibility(editMode ? View.GONE : View.VISIBLE);
        this.searchView.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // The title changes only in edit mode. For example, a count of 3 gives the selected-title
        // text followed by "(3)", and 0 gives the plain text.
        if (searching) {
            Context context = getApplicationContext();
            String title = context.getString(StringIds.selectedTitle);
            if (count > 0) {
                titleText.setText(title + "(" + count + ")");
            } else {
                titleText.setText(title);
            }
        }
    }
}
