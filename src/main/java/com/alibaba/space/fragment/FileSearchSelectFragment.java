/*
 * Lists search results as a selectable file list, with the same tap behaviour as
 * FileSelectFragment. parseArguments adds the preselected item ids and allowed MIME types to the
 * base arguments, and initAdapter passes them, with the permission, to a FileSelectAdapter. A
 * tapped folder opens a FileSelectFragment; a tapped file toggles its selection through the shared
 * SelectionCallback.
 */
package com.alibaba.space.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import adapter.FileSelectAdapter;

import space.AnimIds;
import space.ViewIds;

import com.alibaba.alimei.space.model.FileModel;

import java.util.Set;

/**
 * @desc:文件选择 fragment
 */
public class FileSearchSelectFragment extends AbsFileSearchFragment {

	private FileSelectFragment.SelectionCallback selectionCallback;
	private String[] itemIds;
	private String[] supportedMimeTypes;

	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onScrollDirection(boolean up) {
	}

	@Override
	protected void initAdapter() {
		adapter = new FileSelectAdapter(getActivity(), accountName);
		((FileSelectAdapter) adapter).setPermission(permission);
		((FileSelectAdapter) adapter).setSelectedIds(itemIds);
		((FileSelectAdapter) adapter).setSupportedMimeTypes(supportedMimeTypes);
	}


	@Override
	protected boolean parseArguments() {
		boolean result = super.parseArguments();
		Bundle arguments =  getArguments();
		itemIds = arguments.getStringArray("fileItemIds");
		supportedMimeTypes = arguments.getStringArray("support_file_mime");
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileModel fileModel = adapter.getItem(position);
		if (fileModel.isDirectory()) {
			FileSelectFragment fragment = new FileSelectFragment();
			Bundle bundle = new Bundle();
			bundle.putString("accountName", this.accountName);
			bundle.putString("target", this.target);
			bundle.putString("path", fileModel.mPath);
			bundle.putParcelable("permission", permission);
			bundle.putStringArray("support_file_mime", supportedMimeTypes);

			// The child is seeded from the callback's current selection for target, not from
			// itemIds, so picks made here carry into the folder; for example, a set of two ids
			// becomes a two-element array, and an empty set becomes an empty array rather than
			// null.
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
			// Unlike FileSelectFragment's own folder handler, this path does not call
			// attachSubFragment before committing.
			fragment.setSelectionCallback(selectionCallback);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(AnimIds.enter, AnimIds.exit, 0, AnimIds.pop_exit);
			transaction.add(ViewIds.fragmentContainer, fragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		} else {
			boolean toggle = selectionCallback.toggleSelection(target, fileModel);
			// The adapter's check mark is flipped only when the callback accepts the toggle, so
			// the list mirrors the callback's decision.
			if (toggle) {
				String itemId = fileModel.mItemId;
				((FileSelectAdapter) adapter).toggleSelected(itemId);
			}
		}
	}

	public void setSelectionCallback(FileSelectFragment.SelectionCallback selectionCallback) {
		this.selectionCallback = selectionCallback;
	}
}
