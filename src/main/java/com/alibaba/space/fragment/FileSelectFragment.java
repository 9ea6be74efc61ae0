/*
 * Shows one folder of a space account as a selectable file list. Tapping a folder stacks a child
 * instance of the same fragment, and tapping a file toggles its selection through a
 * SelectionCallback shared by the parent and all children. onCreate reads the arguments;
 * onActivityCreated builds the adapter and registers an observer on the account's SpaceDisplayer,
 * and each load event rebuilds the list without entries in upload status. The callback must be set
 * before a tap or a refreshSelection call, since those paths use it without a null check.
 */
package com.alibaba.space.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import adapter.FileSelectAdapter;

import app.log4.Logger2;

import app.util2.ToastUtils2;

import space.AnimIds;
import space.LayoutIds;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.displayer.SpaceDisplayer;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.space.utils.SpaceUtils;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.space.fragment.base.BaseSpaceFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FileSelectFragment extends BaseSpaceFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, CommonListView.CommonListListener {


	private static final String TAG = FileSelectFragment.class.getName();
	/**
	 * 下拉列表的控件
	 */
	protected CommonListView listView;
	/**
	 * 下拉列表的适配器
	 */
	protected FileSelectAdapter adapter;
	/**
	 * UI层数据监听
	 */
	protected SpaceDisplayer displayer;
	/**
	 * 帐号信息
	 */
	protected String accountName;

	protected String target;

	protected String path;

	protected String[] fileItemIds;

	protected String[] supportedMimeTypes;

	protected SpacePermissionModel permission;

	protected SelectionCallback selectionCallback;

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(LayoutIds.fragmentFileSelect, null);
		listView = (CommonListView) layout.findViewById(ViewIds.fileListView);
		return layout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new FileSelectAdapter(getActivity(), accountName);
		adapter.setSupportedMimeTypes(supportedMimeTypes);
		adapter.setPermission(permission);
		listView.setCommonListener(this);
		listView.setRefreshEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		initDisplayer();
	}

	/**
	 * Returns true only when both accountName and path are non-empty; target, the preselected ids,
	 * permission and the MIME types may come back null without failing the check.
	 */
	private boolean parseArguments() {
		Bundle arguments = getArguments();
		accountName = arguments.getString("accountName", null);
		target = arguments.getString("target", null);
		path = arguments.getString("path", null);
		fileItemIds = arguments.getStringArray("fileItemIds");
		permission = arguments.getParcelable("permission");
		supportedMimeTypes = arguments.getStringArray("support_file_mime");
		return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(path);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing account or path makes the fragment back out through the activity instead of
		// showing an empty list.
		if (!parseArguments()) {
			getActivity().onBackPressed();
		}
	}

	/**
	 * 初始化监听
	 */
	private void initDisplayer() {
		// Preselected ids reach the adapter before the observer is registered, so the first
		// refreshList already shows their marks.
		adapter.setSelectedIds(fileItemIds);
		displayer = createDisplayer();
		displayer.registerObserver(displayerObserver);
		// Listing is requested only with a non-null permission that grants list rights; otherwise
		// switchPath is never called for this folder.
		if (permission != null && permission.hasListFileRight()) {
			displayer.switchPath(target, path);
		}
	}

	/**
	 * 刷新该文件所属目录下已选择项
	 */
	public void refreshSelection() {
		// Replaces the adapter's selection with the callback's current set for target, so a parent
		// can be redrawn after a child changed the selection.
		Set<String> selectedIds = selectionCallback.getSelectedIds(target);
		adapter.updateSelectedIds(selectedIds);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 数据观察者
	 */
	private DisplayerObserver displayerObserver = new DisplayerObserver() {
		@Override
		public void onLoadStarted() {
		}

		@Override
		public void onLoadSuccess() {
			refreshList(false);
		}

		@Override
		public void onPreloadSuccess() {
			refreshList(false);
		}

		@Override
		public void onDataChanged() {
			refreshList(true);
		}

		@Override
		public void onLoadError(AlimeiSdkException exception) {
		}

		// isFormData is true only for onDataChanged; load and preload success pass false.
		private void refreshList(boolean isFormData) {
			// Data is read under SpaceUtils.getTarget(target), while loadMore passes the raw
			// target to the displayer.
			String target = SpaceUtils.getTarget(FileSelectFragment.this.target);
			List<FileModel> fileModelList = displayer.getDataList(target, path);
			int listSize = fileModelList == null ? 0 : fileModelList.size();
			ArrayList<FileModel> _fileModelList = new ArrayList<>();
			if (listSize > 0) {
				// If iterating throws, the models copied so far are kept, the rest are dropped,
				// and the error is logged.
				try {
					for (FileModel model : fileModelList) {
						if (model.isUploadStatus()) {
							continue;
						}
						_fileModelList.add(model);
					}
				} catch (Throwable t) {
					t.fillInStackTrace();
					Logger2.error(TAG, "filter upload fileModel fail", t);
				}
			}
			listSize = _fileModelList.size();
			// Counts after filtering: for example, 25 models of which 10 are uploading leave 15,
			// and on a data change the footer is hidden because 15 is below 20.
			if (isFormData && listSize < 20) {
				listView.setFootViewVisble(false);
			}
			adapter.setDataList(_fileModelList);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.release();
		displayer.unregisterObserver(displayerObserver);
	}

	private void loadMore() {
		ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean aBoolean) {
				// Results arriving after the fragment is no longer active are ignored, so the
				// views are not touched.
				if (!isActive()) {
					return;
				}
				// The footer stays shown only for an explicit TRUE; null and false both hide it.
				if (aBoolean == null || !aBoolean) {
					listView.setFooterShown(false);
				} else {
					listView.setFooterShown(true);
				}
			}

			@Override
			public void onException(AlimeiSdkException exception) {
				if (!isActive()) {
					return;
				}

				String errorDetail = exception.getErrorMsg();
				// On failure the error text is appended to the generic load-failed message, and
				// the footer is shown again.
				ToastUtils2.showShortToast(getActivity(), getString(StringIds.loadFailed) + ", " + errorDetail);
				listView.setFooterShown(true);
			}
		};
		displayer.loadMore(target, path, callback);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onScrollDirection(boolean up) {
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}


	@Override
	public void onClick(View v) {
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileModel fileModel = adapter.getItem(position);
		if (fileModel.isDirectory()) {
			// The child gets the same account, target, permission and MIME types, the tapped
			// folder's path, and a snapshot of the callback's current selection, so selections
			// made here carry into the folder.
			FileSelectFragment fragment = new FileSelectFragment();
			Bundle bundle = new Bundle();
			bundle.putString("accountName", this.accountName);
			bundle.putString("target", this.target);
			bundle.putString("path", fileModel.mPath);
			bundle.putParcelable("permission", permission);
			bundle.putStringArray("support_file_mime", supportedMimeTypes);

			Set<String> selectedIds = selectionCallback.getSelectedIds(target);
			int length = selectedIds.size();
			String[] infos = new String[length];
			if (length > 0) {
				int index = 0;
				for (String str : selectedIds) {
					infos[index] = str;
					index++;
				}
			}
			bundle.putStringArray("fileItemIds", infos);
			fragment.setArguments(bundle);
			fragment.setSelectionCallback(selectionCallback);
			// The child is handed to the callback before the transaction is committed, and after
			// the same callback has been set on it.
			selectionCallback.attachSubFragment(fragment);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(AnimIds.enter, AnimIds.exit, 0, AnimIds.pop_exit);
			transaction.add(ViewIds.fragmentContainer, fragment);
			transaction.addToBackStack(null);
			// This commit still runs after the activity has saved its state, where a plain commit
			// would throw, but the change can then be lost on restore.
			transaction.commitAllowingStateLoss();
		} else {
			// The adapter is updated only when the callback accepts the toggle, keeping the shown
			// marks in step with the callback's selection.
			boolean toggle = selectionCallback.toggleSelection(target, fileModel);
			if (toggle) {
				String itemId = fileModel.mItemId;
				adapter.toggleSelected(itemId);
			}
		}
	}

	/**
	 * 创建SpaceDisplayer
	 *
	 * @return
	 */
	private SpaceDisplayer createDisplayer() {
		return AliSpaceSDK.getSpaceDisplayer(accountName);
	}

	public void setSelectionCallback(SelectionCallback selectionCallback) {
		this.selectionCallback = selectionCallback;
	}

	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * A selection store shared by a fragment and every child it opens, keyed by target.
	 * getSelectedIds must not return null, because callers call size() and iterate its result.
	 */
	public interface SelectionCallback {
		boolean toggleSelection(String path, FileModel fileModel);

		Set<String> getSelectedIds(String path);

		void attachSubFragment(Fragment fragment);
	}
}
