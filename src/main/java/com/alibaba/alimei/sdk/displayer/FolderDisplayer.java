/*
 * Loads one account's mail folders into mListDatas and keeps that list current. executeLoad looks
 * up the account, registers a folder-change observer, and runs a local query for visible folders,
 * with or without virtual ones. When the local query succeeds, it starts an incremental server
 * refresh whose added, changed and deleted folders are applied to the same list. Change groups
 * pushed later to the observer go through handleDataChangedGroup, which uses the inherited
 * single-item helpers and then re-sorts. onRelease unregisters the observer, and
 * queryMailMovableFolders filters whatever list is currently held.
 */
package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.displayer.comparator.FolderComparator;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.util6.FolderTypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FolderDisplayer
 * @Description: 文件夹显示管理器
 */
public class FolderDisplayer extends AbsFolderDisplayer {

	/**
	 * Read only by executeLoad, so it must be set through ennableIncludeVirtualFolders before a
	 * load to affect which local query runs.
	 */
	private boolean mIsIncludeVirtualFolders = true;
	/**
	 * Created once by initFolderObserver, so repeated executeLoad calls register a single
	 * observer; onRelease unregisters it.
	 */
	private AlimeiContentObserver mFolderContentObserver = null;

	FolderDisplayer(String accountName) {
		super(accountName);
		this.mComparator = FolderComparator.instance;
	}

	@Override
	public FolderApi getFolderApi(String accountName) {
		return MailFacade.getFolderApi(accountName);
	}

	/**
	 * 是否显示虚拟文件夹
	 */
	public void ennableIncludeVirtualFolders(boolean isEnnable) {
		mIsIncludeVirtualFolders = isEnnable;
	}

	public void executeLoad() {
		// The account is looked up only while it is still unknown and a data store exists; if it
		// stays null, the observer's account filter drops every pushed change.
		if (mUserAccount == null && FrameworkFacade.getDataStore() != null) {
			mUserAccount = FrameworkFacade.getDataStore().getAccountByName(mAccountName);
		}
		initFolderObserver();
		notifyLoadStarted();

		Callback2<List<FolderModel>> listener = new Callback2<List<FolderModel>>() {
			@Override
			public void onSuccess(List<FolderModel> value) {
				// An empty or null local result skips adding and the success notification, but the
				// server refresh below still runs.
				if (value != null && value.size() > 0) {
					add(true, mListDatas, value);
					notifyLoadSuccess();
				}
				// The server refresh is chained only to a successful local query; onException
				// reports the error and no refresh follows.
				loadFromServer();
			}

			@Override
			public void onException(AlimeiSdkException exception) {
				notifyLoadError(exception);
			}
		};

		if (mIsIncludeVirtualFolders) {
			getFolderApi(mAccountName).queryVisibleFoldersIncludeVirtual(false, listener);
		} else {
			getFolderApi(mAccountName).queryVisibleFolders(false, listener);
		}
	}

	@Override
	public void onRelease() {
		if (mFolderContentObserver != null) {
			MailFacade.unregisterDataGroup(FolderGroupModel.class, mFolderContentObserver);
		}
	}

	/**
	 * 通过网络加载数据
	 **/
	protected void loadFromServer() {
		Callback2<FolderGroupModel> listener = new Callback2<FolderGroupModel>() {

			@Override
			public void onSuccess(FolderGroupModel data) {
				// The list is patched directly with no re-sort. Example: [A(id 1), B(id 2)] with
				// changed B'(id 2) appends B' and then removes the original B, giving [A, B'].
				if (data != null && !data.isEmpty()) {

					List<FolderModel> addedList = data.getAddedFolders();
					for (FolderModel addModel : addedList) {
						mListDatas.add(addModel);
					}

					List<FolderModel> changedList = data.getChangedFolders();
					// Matches are gathered in separate lists because adding to or removing from
					// mListDatas while iterating it would throw ConcurrentModificationException.
					ArrayList<FolderModel> toChangedList = new ArrayList<FolderModel>();
					ArrayList<FolderModel> toDeleteList = new ArrayList<FolderModel>();
					for (FolderModel folderModel : changedList) {
						for (FolderModel orignalModel : mListDatas) {
							if (folderModel.getId() == orignalModel.getId()) {
								toChangedList.add(folderModel);
								toDeleteList.add(orignalModel);
							}
						}
					}

					if (!toChangedList.isEmpty()) {
						for (FolderModel addFolderModel : toChangedList) {
							mListDatas.add(addFolderModel);
						}

						for (FolderModel deleteFolderModel : toDeleteList) {
							mListDatas.remove(deleteFolderModel);
						}
					}

					// The same scratch list is reused for deleted folders, so it is cleared first
					// so that replaced originals are not removed a second time.
					toDeleteList.clear();
					List<FolderModel> deletedList = data.getDeletedFolders();
					for (FolderModel folderModel : deletedList) {
						for (FolderModel orignalModel : mListDatas) {
							if (folderModel.getId() == orignalModel.getId()) {
								toDeleteList.add(orignalModel);
							}
						}
					}

					if (!toDeleteList.isEmpty()) {
						for (FolderModel deleteFolderModel : toDeleteList) {
							mListDatas.remove(deleteFolderModel);
						}
					}

					notifyDataChanged();
				}
			}

			@Override
			public void onException(AlimeiSdkException exception) {
				// Refresh failures are swallowed, and the list stays as the local query left it.
				;
			}
		};

		getFolderApi(mAccountName).refreshByIncrementWay(listener);
	}

	/**
	 * @param excludeFolderId
	 *            不被包含在结果列表中的文件 ID
	 */
	public List<FolderModel> queryMailMovableFolders(long excludeFolderId) {
		List<FolderModel> results = new ArrayList<FolderModel>();
		for (FolderModel f : mListDatas) {
			// Example: with excludeFolderId 5, folder 5 is left out even when its type is movable,
			// and other folders are kept only when FolderTypeConverter accepts their type.
			if (f.getId() != excludeFolderId && FolderTypeConverter.isMovableFolderType(f.type)) {
				results.add(f);
			}
		}
		return results;
	}

	/**
	 * 数据变更通知
	 */
	protected void handleDataChangedGroup(FolderGroupModel folderGroup) {
		if (folderGroup.isEmpty()) {
			return;
		}

		// Set when any inherited helper reports that it changed the list, so sorting and
		// notification happen at most once per group and never for a group that changed nothing.
		boolean result = false;
		List<FolderModel> folders = folderGroup.getAddedFolders();
		if (!folderGroup.isEmpty(folders)) {
			for (final FolderModel folder : folders) {
				boolean added = addSingleData(mListDatas, folder, false);
				if (added) {
					result = true;
				}
			}
		}

		folders = folderGroup.getChangedFolders();
		if (!folderGroup.isEmpty(folders)) {
			for (final FolderModel folder : folders) {
				boolean changed = updateSingleData(mListDatas, folder, false);
				if (changed) {
					result = true;
				}
			}
		}

		folders = folderGroup.getDeletedFolders();
		if (!folderGroup.isEmpty(folders)) {
			for (final FolderModel folder : folders) {
				boolean removed = removeBySingleId(mListDatas, folder.getId(), false);
				if (removed) {
					result = true;
				}
			}
		}

		if (result) {
			handleDataSorting(mListDatas);
			notifyDataChanged();
		}
	}

	protected void initFolderObserver() {
		if (mFolderContentObserver == null) {
			mFolderContentObserver = new AlimeiContentObserver() {
				@Override
				public void onChanged(Class<? extends DataGroupModel> classType, DataGroupModel result) {
					// 如果返回的是 Folder 集合数据的
					if (result instanceof FolderGroupModel) {
						FolderGroupModel folderGroup = (FolderGroupModel) result;

						// 如果是当前的User
						if (mUserAccount != null && mUserAccount.getId() == folderGroup.getAccountId()) {
							// 更新单一数据插入到列表中
							handleDataChangedGroup(folderGroup);
						}
					}
				}
			};

			MailFacade.registerDataGroup(FolderGroupModel.class, mFolderContentObserver);
		}
	}
}
