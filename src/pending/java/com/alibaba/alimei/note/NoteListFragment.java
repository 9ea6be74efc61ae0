/*
 * Shows the notes of one folder as a swipeable list with pull-to-refresh and a load-more footer.
 * onCreate reads the project from the arguments and registers for events, and onActivityCreated
 * attaches the host NoteActivity's pull-to-refresh. Callers then pass a folder to loadNotes, which
 * reads notes from the local store and can start a server sync. A "big_SyncNote" event with status
 * 1 or 2 reloads the list, and a "big_DownloadFile" event copies a downloaded file's local path
 * into the matching note. Swipe actions re-query the note, then move it through a folder picker,
 * move it to the recycle folder or delete it; success removes the swiped row.
 */
package com.alibaba.alimei.note;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.alimei.activity.BaseFragment;
import com.alibaba.alimei.base.utils.DimensionUtils;
import com.alibaba.alimei.big.SpaceSyncManager;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.note.view.AnimationListView;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenu;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenuCreator;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenuItem;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenuListView;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.CommonListView;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

public class NoteListFragment extends BaseFragment implements CommonListView.LoadMoreListener {

	private CommonListView loadMoreListView;

	private AnimationListView listView;

	private NoteListAdapter adapter;

	private List<NoteModel> notes;

	/**
	 * Cast from getActivity in onActivityCreated and null before then. The event listener and
	 * loadNotes use it without a null check.
	 */
	private NoteActivity activity;

	private ProjectModel project;

	/**
	 * Set only by loadNotes. Refresh, the swipe menu layout and the choice between deleting and
	 * moving to recycle all read it.
	 */
	private FolderModel folder;

	private String projectId;

	/**
	 * The exact adapter instance that was swiped. removeSelectedNote removes this object, because
	 * selectedNote is replaced by a re-queried copy that may not be the instance held by the
	 * adapter.
	 */
	private NoteModel pendingNote;

	/**
	 * Starts as the swiped item, then becomes the freshly queried copy whose remoteId and id
	 * decide the move path.
	 */
	private NoteModel selectedNote;
	
	private NoteListFragmentListener listener;
	
	public interface NoteListFragmentListener{
		void onNoteClick(NoteModel model);
	}
	
	public void setListener(NoteListFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts a server sync only when a folder with an id has been loaded. The refresh indicator is
	 * stopped later by the "big_SyncNote" event, not here.
	 */
	private PullToRefreshAttacher.OnRefreshListener refreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			if (folder != null && !TextUtils.isEmpty(folder.folderId)) {
				SpaceSyncManager.getNoteApi(
						null).syncNoteList(folder.folderId, projectId);
			}
		}
	};

	private EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(EventMessage message) {
			// Events that arrive while the fragment is not resumed are dropped, including the sync
			// result that would stop the refresh indicator.
			if (isResumed()) {
				if (message != null && message.eventType.equals("big_SyncNote")) {
					activity.getPullToRefreshAttacher().setRefreshComplete();

					// Statuses 1 and 2 both reload from the local store with refresh false, so an
					// empty result shows the empty view. Any other status only stops the
					// indicator.
					if (message.status == 1) {
						Log.d("alibiji", "sync note list successed");

						loadNotes(folder, projectId, false);
					} else if (message.status == 2) {
						loadNotes(folder, projectId, false);
					}
				}

				if (message != null && message.eventType.equals("big_DownloadFile")
						&& message.status == 1) {
					FileModel localModel = (FileModel) message.data;
					if (localModel != null
							&& !TextUtils.isEmpty(localModel.localUrl)) {
						// Marks that the downloaded file has been matched, so the outer loop stops
						// at the next note instead of scanning the rest.
						boolean s = false;
						Log.d("alibiji", "download file successed="
								+ localModel.localUrl + " fileId=" + localModel.fileId);
						for (NoteModel m : notes) {
							if (s) {
								break;
							}

							// The note is matched by comparing the downloaded file's fileId with
							// the note's id. The file inside it is matched by remoteId.
							if (localModel.fileId.equals(m.getId())) {
								if (m.files != null && m.files.size() > 0) {
									for (FileModel f : m.files) {
										if (localModel.remoteId.equals(f.remoteId)) {
											// this file has been downloaded
											f.localUrl = localModel.localUrl;
											s = true;
											break;
										}
									}
								}
							}
						}
						// Runs whether or not a match was found. The patched FileModel is the same
						// object the adapter's note refers to, so its row sees the new local path.
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	};

	/**
	 * Creates a new NoteListFragment for the given project.
	 * 
	 * @return NoteListFragment
	 */
	public static NoteListFragment newInstance(ProjectModel model) {

		NoteListFragment fragment = new NoteListFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_project_Model", model);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the event center stops calling into a
		// destroyed fragment.
		AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (NoteActivity) getActivity();
		// initPullToRefresh must run before the attacher is fetched. listView already exists here
		// because onCreateView has run.
		activity.initPullToRefresh();
		activity.getPullToRefreshAttacher().addRefreshableView(listView, refreshListener);
	}

	private void readArguments() {
		Bundle args = getArguments();
		// Without arguments the host activity is finished, and project and projectId stay null.
		if (args == null) {
			if (getActivity() != null) {
				getActivity().finish();
			}

			return;
		} else {
			if (args.containsKey("key_project_Model")) {
				project = args.getParcelable("key_project_Model");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("alibiji", "data::::" + data);

		if (data != null) {
			switch (requestCode) {
			// A returned "extra_folder" moves the current selectedNote into that folder. A result
			// without it only shows the failure toast.
			case 1002: {
				FolderModel selectedFolder = data
						.getParcelableExtra("extra_folder");
				if (selectedFolder != null) {
					// move note remote request
					moveOrDeleteNote(selectedFolder, false);
				} else {
					ToastUtils.showToast(getString(R.string.move_note_failed));
				}
			}

				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readArguments();

		AlimeiSdk.getEventCenter().registerEventListener(eventListener, "big_SyncNote",
				"big_DownloadFile");

		if (project != null) {
			projectId = project.projectId;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.note_list, container, false);
		initListView(view);
		return view;
	}

	/**
	 * Notes that have a remoteId are moved on the server, and success counts only when the result
	 * is above 0. Notes with only a local id above 0 get their folderId changed and saved locally.
	 * deleteMode changes only the toast text, because a delete here is a move into the recycle
	 * folder.
	 */
	private void moveOrDeleteNote(FolderModel selectedFolder,
			final boolean deleteMode) {
		String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();

		// move notebook to specified folder
		SDKListener<Integer> listener = new SDKListener<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				if (isFragmentValid()) {
					if (result != null && result.intValue() > 0) {
						if (deleteMode) {
							ToastUtils
									.showToast(getString(R.string.delete_note_success));
						} else {
							ToastUtils
									.showToast(getString(R.string.move_notebook_success));
						}
						removeSelectedNote();
					}
				}
			}

			@Override
			public void onException(SdkException exception) {
				if (isFragmentValid()) {
					ToastUtils.showToast(getString(R.string.move_note_failed));
				}
			}
		};

		if (selectedNote != null && !TextUtils.isEmpty(selectedNote.remoteId)) {
			SpaceSyncManager.getNoteApi(accountName).moveNotesFolder(
					projectId, selectedNote.remoteId, selectedFolder.folderId, listener);
		} else if (selectedNote != null && selectedNote.getId() > 0) {
			selectedNote.folderId = selectedFolder.folderId;
			SpaceSyncManager.getNoteApi(accountName).updateNoteById(selectedNote,
					new SDKListener<Long>() {

						@Override
						public void onSuccess(Long result) {
							if (isFragmentValid()) {

								if (deleteMode) {
									ToastUtils
											.showToast(getString(R.string.delete_note_success));
								} else {
									ToastUtils
											.showToast(getString(R.string.move_notebook_success));
								}
								if (activity != null) {
									activity.sendMessage();
								}

								removeSelectedNote();
							}
						}

						@Override
						public void onException(SdkException exception) {

						}

					});
		}

	}

	private void initListView(View view) {
		loadMoreListView = (CommonListView) view.findViewById(R.id.note_list);
		listView = loadMoreListView.getListView();
		listView.setAnimationDurationFactor(0.5f);
		listView.setDivider(null);

		// projectId is already set because onCreate runs before onCreateView.
		adapter = new NoteListAdapter(getActivity(), projectId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int count = adapter.getCount();
				// The footer sits at position == count, one past the last note. Tapping it loads
				// more only when load-more is enabled, and the footer state is updated before the
				// request starts.
				if (loadMoreListView.isFootEnabled() && count == position) {
					if (loadMoreListView.isLoadMoreEnabled()) {
						loadMoreListView.updateFooterState(false, false);
						onLoadMore();
					} 
				}else{
					if (listener != null) {
						listener.onNoteClick((NoteModel) adapter.getItem(position));
					}
				}
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void createMenu(SwipeMenu menu) {

				// The move item is added only when there is no projectId and the folder is the
				// recycle folder under either of its names. The delete item is always added. For
				// example, in the recycle folder without a project the menu shows move and then
				// delete.
				if (TextUtils.isEmpty(projectId)
						&& folder != null
						&& ("#recycle".equals(folder.name) || "已删除"
								.equals(folder.name))) {
					SwipeMenuItem move = new SwipeMenuItem(getActivity()
							.getApplicationContext());

					move.setWidth(DimensionUtils.dipToPx(getActivity(), 90));

					// set item icon
					move.setIcon(R.drawable.move_to_normal);
					move.setTitle(getString(R.string.move));
					move.setBackground(R.color.action_slide_long_color);
					// add to menu
					menu.addMenuItem(move);
				}

				SwipeMenuItem item = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				item.setWidth(DimensionUtils.dipToPx(getActivity(), 90));
				// set item background
				item.setBackground(R.color.action_slide_short_color);
				item.setTitle(getString(R.string.delete));
				item.setIcon(R.drawable.trash_white);
				// add to menu
				menu.addMenuItem(item);
			}

			@Override
			public int getMenuCount() {
				// Returns 1 under the same condition that adds the move item, and 0 otherwise.
				return TextUtils.isEmpty(projectId)
						&& folder != null
						&& ("#recycle".equals(folder.name) || "已删除"
								.equals(folder.name)) ? 1 : 0;
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position,
					final SwipeMenu menu, final int index) {
				// Both fields get the adapter instance here. Only selectedNote is overwritten when
				// the query returns.
				selectedNote = adapter.getItem(position);
				pendingNote = selectedNote;

				// The note is reloaded by id before acting. The chosen action is then found by
				// comparing the tapped item's title with the move and delete strings.
				SpaceSyncManager.getNoteApi(
						null).queryNoteById(selectedNote.getId(),
						new SDKListener<NoteModel>() {
							@Override
							public void onException(SdkException exception) {

							}

							@Override
							public void onSuccess(NoteModel result) {
								if (isFragmentValid()) {
									selectedNote = result;

									SwipeMenuItem item = menu.getMenuItem(index);
									String name = item.getTitle();
									if (getString(R.string.move).equals(name)) {
										FolderListPickerActivity.launch(
												NoteListFragment.this, folder,
												project, false);
									} else if (getString(R.string.delete)
											.equals(name)) {

										// Inside the recycle folder, delete removes the note by
										// id. Elsewhere the "#recycle" folder is looked up and the
										// note is moved there with deleteMode true.
										if (folder != null
												&& ("#recycle"
														.equals(folder.name) || "已删除"
														.equals(folder.name))) {
											SpaceSyncManager
													.getNoteApi(null)
													.deleteNoteById(
															selectedNote.getId(),
															new SDKListener<Integer>() {
																@Override
																public void onException(
																		SdkException exception) {

																}

																@Override
																public void onSuccess(
																		Integer result) {
																	if (isFragmentValid()) {
																		ToastUtils
																				.showToast(getString(R.string.delete_note_success));
																		removeSelectedNote();
																	}
																}

															});
										} else {// move to recycle folder

											SpaceSyncManager
													.getFolderApi(null)
													.queryFolderByName(
															"#recycle",
															2,
															projectId,
															new SDKListener<List<FolderModel>>() {

																@Override
																public void onException(
																		SdkException exception) {

																}

																@Override
																public void onSuccess(
																		List<FolderModel> result) {
																	// The note is moved into the first folder returned
																	// by the name lookup.
																	if (isFragmentValid()) {
																		Log.d("alibiji",
																				"query folder by name success, folder id"
																						+ result.get(
																								0).folderId);
																		// move this note to recycle
																		moveOrDeleteNote(
																				result.get(0),
																				true);
																	}
																}
															});
										}

									}
								}
							}
						});

				return false;
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onMenuOpen(int position) {

			}

			@Override
			public void onMenuClose(int position) {
				// The host's slidable flag is false while a row menu is still open and true
				// otherwise.
				if (listView.isMenuOpen() && activity != null) {
					activity.slidable = false;
				} else {
					activity.slidable = true;
				}
			}
		});

		// Footer taps and load-more requests reach onLoadMore, which calls loadMoreNotes2.
		loadMoreListView.setFootEnabled(true);
		loadMoreListView.setLoadMoreListener(this);
	}

	/**
	 * A null folder or one without an id only shows the empty view and leaves the current folder
	 * unchanged. With refresh true and no local results, the empty view stays hidden while the
	 * started sync runs. The sync event then reloads with refresh false.
	 */
	public void loadNotes(FolderModel folderModel, final String projectId,
			final boolean refresh) {
		if (folderModel == null || TextUtils.isEmpty(folderModel.folderId)) {
			if (loadMoreListView != null) {
				loadMoreListView.showEmptyView();
			}
			return;
		}

		this.folder = folderModel;

		SDKListener<List<NoteModel>> listener = new SDKListener<List<NoteModel>>() {
			@Override
			public void onSuccess(List<NoteModel> results) {
				if (isFragmentValid()) {
					// Builds a separate list from the one given to the adapter, but the NoteModel
					// objects are shared, so the download handler's edits reach the adapter's
					// rows.
					notes = new ArrayList<NoteModel>(results);
					if (refresh) {
						SpaceSyncManager.getNoteApi(
								null).syncNoteList(folder.folderId, projectId);
					}
					if (results != null && results.size() > 0) {
						loadMoreListView.hideEmptyView();
						adapter.setList(results);
						activity.sendMessage();

					} else {
						if (!refresh) {
							loadMoreListView.showEmptyView();
						}
					}
				}
			}

			@Override
			public void onException(SdkException exception) {
				loadMoreListView.showEmptyView();
			}
		};

		SpaceSyncManager.getNoteApi(
				null).queryAllProjectNotes(projectId, this.folder.folderId, listener);
	}

	/**
	 * Uses the last note in the adapter, taking its folderId and parentId, as the paging anchor,
	 * and does nothing when the list is empty.
	 */
	public void loadMoreNotes2() {
		int count = adapter.getCount();
		if (count > 0) {
			NoteModel model = adapter.getItem(count - 1);
			String parent = model.parentId;
			String id = model.folderId;
			String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();

			SDKListener<Integer> listener = new SDKListener<Integer>() {
				@Override
				public void onSuccess(Integer code) {
					if (isFragmentValid()) {
						// Code 0 or an exception calls updateFooterState(true, true). A code with
						// bit 0 set, such as 3, calls updateFooterState(true, false). Other
						// nonzero even codes, such as 2, leave the footer unchanged.
						if (code == 0) {
							loadMoreListView.updateFooterState(true, true);
						} else {
							if ((code & 1) != 0) {
								loadMoreListView.updateFooterState(true, false);
							}
						}
					}
				}

				@Override
				public void onException(SdkException exception) {
					if (isFragmentValid()) {
						loadMoreListView.updateFooterState(true, true);
					}
				}
			};
			SpaceSyncManager.getNoteApi(accountName).loadMoreNotes(projectId, id,
					parent, listener);
		}
	}

	/**
	 * Removes pendingNote and shows the empty view once the last row is gone. The notes field is
	 * left unchanged.
	 */
	private void removeSelectedNote() {
		adapter.remove(pendingNote);
		adapter.notifyDataSetChanged();

		if (adapter.isEmpty()) {
			if (loadMoreListView != null) {
				loadMoreListView.showEmptyView();
			}
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreNotes2();
	}
}
