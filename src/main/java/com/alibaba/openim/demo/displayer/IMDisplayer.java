/*
 * Keeps, per account, a list of chat sessions whose latest message was created today, hides
 * sessions the user removed, and tells registered observers when the list loads or changes.
 * listSessions computes the start of today. On the first call it reads the removed-ID set on a
 * pool thread, then fetches sessions from the session service and registers the change listeners;
 * later calls only refetch. Each listener re-sorts the shared list and notifies observers. Content
 * and latest-message changes bring a removed session back and clear its stored record. Removing a
 * session records its ID, drops the session from the list, notifies observers and persists the ID
 * in the background.
 */
package com.alibaba.openim.demo.displayer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.base.Functional;
import com.alibaba.openim.demo.imkit.business.SessionServiceFacade;
import com.alibaba.openim.demo.imkit.session.model.Session;
import com.alibaba.openim.demo.util.IMTodayUtils;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会话列表数据展示器
 */
public class IMDisplayer {

	private static final String TAG = "IMDisplayer";
	/**
	 * One instance per account name, created lazily by getInstance and guarded by synchronizing on
	 * this map.
	 */
	private static HashMap<String, IMDisplayer> sDisplayerMap = new HashMap<String, IMDisplayer>();

	private String mAccountName;
	private SessionServiceFacade mService;
	/**
	 * Synchronized list of the sessions shown now; getAllData hands out this same object.
	 */
	private List<Session> mList;
	private List<IMDisplayerObserver> observers;
	/**
	 * Epoch millis of local midnight, set by listSessions; obtainSessions keeps a session only if
	 * its latest message's createdAt is not before this.
	 */
	private long mTodayStart = 0;
	/**
	 * IDs the user removed. This is null until the first listSessions task loads it, and
	 * removeSession and the content callbacks dereference it, so listSessions must have completed
	 * its first load before they run.
	 */
	private Set<String> mDoneConIds;
	/**
	 * Service-side removals go through removeSession, so the ID is recorded and persisted exactly
	 * like a user removal.
	 */
	private Functional.Action<String> onSessionRemoved = new Functional.Action<String>() {
		@Override
		public void action(String s) {
			removeSession(s);
			notifyDataChanged();
		}
	};
	private Functional.Action<List<Session>> onContentChange = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> sessions) {
			Log.d(TAG, "onContentChange");
			if (sessions != null && sessions.size() > 0) {
				ArrayList<String> delConIds = new ArrayList<String>();
				for (Session conv : sessions) {
					// A removed session that gets new content is shown again and its ID leaves the
					// set; the IDs are collected so their stored records are cleared in one call.
					if (mDoneConIds.contains(conv.getId())) {
						delConIds.add(conv.getId());
						// 已删除的会话有新内容时重新显示，并清除其删除记录
						mDoneConIds.remove(conv.getId());
						mList.add(conv);
					}
				}
				if (delConIds.size() > 0) {
					// Only called when something was restored, so ordinary content updates do no
					// storage work.
					IMTodayUtils.clearDatas(IM.getContext(), delConIds);
				}
				// 去掉所有重复会话
				removeSameElements(mList);
			}
			sort();
			notifyDataChanged();
		}

	};

	/**
	 * Unread, top, icon, at-me, title and draft changes add or remove nothing here, so their
	 * callbacks only re-sort and notify.
	 */
	private Functional.Action<List<Session>> onUnreadChange = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> sessions) {
			sort();
			notifyDataChanged();
		}
	};
	private Functional.Action<List<Session>> onTopChange = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> session) {
			sort();
			notifyDataChanged();
		}
	};
	private Functional.Action<List<Session>> onIconChanged = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> sessions) {
			sort();
			notifyDataChanged();
		}
	};
	private Functional.Action<List<Session>> onAtMeChanged = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> sessions) {
			sort();
			notifyDataChanged();
		}
	};
	/**
	 * Same restore-then-dedupe steps as onContentChange, so a removed session reappears whichever
	 * of the two events arrives.
	 */
	private Functional.Action<List<Session>> onLastMessageChanged = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> sessions) {
			Log.d(TAG, "last message changed");
			if (sessions != null && sessions.size() > 0) {
				ArrayList<String> delConIds = new ArrayList<String>();
				for (Session conv : sessions) {
					if (mDoneConIds.contains(conv.getId())) {
						delConIds.add(conv.getId());
						mDoneConIds.remove(conv.getId());
						mList.add(conv);
					}
				}
				if (delConIds.size() > 0) {
					IMTodayUtils.clearDatas(IM.getContext(), delConIds);
				}
				// 去掉所有重复会话
				removeSameElements(mList);
			}
			sort();
			notifyDataChanged();
		}
	};
	private Functional.Action<List<Session>> onTitleChanged = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> sessions) {
			sort();
			notifyDataChanged();
		}
	};
	private Functional.Action<List<Session>> onDraftChanged = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> sessions) {
			sort();
			notifyDataChanged();
		}
	};
	private Functional.Action<List<Session>> onCreateSession = new Functional.Action<List<Session>>() {
		@Override
		public void action(List<Session> sessions) {
			// New sessions go in at index 0, but the full sort that follows sets their final
			// place; they are not checked against today's start.
			addSession(0, sessions);
			sort();
			notifyDataChanged();
		}
	};

	/**
	 * 构造函数
	 *
	 * @param userId 账号名
	 */
	private IMDisplayer(String userId) {
		mAccountName = userId;
		mService = SessionServiceFacade.getInstance();
		observers = Collections.synchronizedList(new ArrayList<IMDisplayerObserver>());
		mList = Collections.synchronizedList(new ArrayList<Session>());
	}

	/**
	 * 获取数据展示器实例
	 *
	 * @param userId 账号名
	 */
	public static IMDisplayer getInstance(String userId) {
		IMDisplayer inst;
		// Locking the map makes check-and-create atomic, so two threads asking for one account get
		// the same instance.
		synchronized (sDisplayerMap) {
			inst = sDisplayerMap.get(userId);
			if (inst == null) {
				inst = new IMDisplayer(userId);
				sDisplayerMap.put(userId, inst);
			}
		}
		return inst;
	}

	/**
	 * 删除会话
	 *
	 * @param conId 会话ID
	 */
	public void removeSession(final String conId) {
		// Empty IDs and IDs already removed are ignored, so repeated removals neither notify again
		// nor rewrite storage.
		if (!TextUtils.isEmpty(conId) && !mDoneConIds.contains(conId)) {
			mDoneConIds.add(conId);
			removeSessionId(conId);
			notifyDataChanged();
			Runnable r = new Runnable() {

				@Override
				public void run() {
					IMTodayUtils.saveData(IM.getContext(), conId);
				}
			};
			// The in-memory set and list change first, so observers see the removal at once while
			// the ID is saved on a pool thread.
			ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(r);
		}
	}

	/**
	 * 获取会话列表
	 */
	public void listSessions() {
		long now = System.currentTimeMillis();
		// Truncates to the start of the current day. The boundary follows the device time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Example: at 14:30 local time this yields 00:00 of the same day; a message created at
		// 23:59 the day before gives a negative difference in obtainSessions and is dropped.
		mTodayStart = cal.getTimeInMillis();
		// 首次加载时先读取已删除会话的记录
		if (mDoneConIds == null) {
			// First call only: clear the cache, load saved removed IDs (falling back to an empty
			// set), then fetch. Listeners are registered on this branch alone, so repeated calls
			// do not register them again.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					IMTodayUtils.clearCache(IM.getContext());
					mDoneConIds = IMTodayUtils.readAllData(IM.getContext());
					if (mDoneConIds == null) {
						mDoneConIds = new HashSet<String>();
					}
					obtainSessions();
					registerSessionChange();
				}
			};
			ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(r);
		} else {
			// Later calls refetch with the refreshed mTodayStart, so the list follows a change of
			// day.
			obtainSessions();
		}
	}

	/**
	 * 获取今天有消息的会话
	 */
	private void obtainSessions() {
		// Integer.MAX_VALUE asks for every session; the date filter is applied locally in
		// onSuccess.
		mService.listSessions(Integer.MAX_VALUE, new Callback<List<Session>>() {
			@Override
			public void onException(String code, String reason) {
				notifyLoadError(code, reason);
			}

			@Override
			public void onProgress(List<Session> data, int progress) {
			}

			@Override
			public void onSuccess(List<Session> sessions) {
				// A null or empty result leaves the current list untouched, yet observers still
				// get onLoadSuccess.
				if (sessions != null && sessions.size() > 0) {
					mList.clear();
					for (Session session : sessions) {
						Message message = session.latestMessage();
						// Sessions with no latest message have no date to test and are left out.
						if (message != null) {
							// 最后一条消息是今天的
							if (message.createdAt() - mTodayStart >= 0) {
								mList.add(session);
							}
						}
					}
					sort();
				}
				notifyLoadSuccess();
			}
		});
	}

	/**
	 * 注册监听
	 */
	private void registerSessionChange() {
		// 注册会话删除监听/全局未读变更监听/会话图标变更/会话内容变更/会话属性变更(会话名称变更/未读数变更/置顶变更/草稿变更)监听
		mService.onRemoved(onSessionRemoved).onUnreadCountChange(onUnreadChange).onIconChanged(onIconChanged)
				.onContentChange(onContentChange).onTitleChanged(onTitleChanged).onCreated(onCreateSession)
				.onTopChange(onTopChange).onDraftChanged(onDraftChanged).onLatestMessageChanged(onLastMessageChanged)
				.onAtMeChanged(onAtMeChanged);
	}

	public void registerObserver(IMDisplayerObserver observer) {
		// Null and already-registered observers are skipped, so each observer is called once per
		// event.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unregisterObserver(IMDisplayerObserver observer) {
		observers.remove(observer);
	}

	private void notifyLoadSuccess() {
		for (final IMDisplayerObserver ob : observers) {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					ob.onLoadSuccess();
				}
			});
		}
	}

	private void notifyLoadError(String errCode, String errMsg) {
		for (final IMDisplayerObserver ob : observers) {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					ob.onLoadError(errCode, errMsg);
				}
			});
		}
	}

	private void notifyDataChanged() {
		for (final IMDisplayerObserver ob : observers) {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					ob.onDataChanged();
				}
			});
		}
	}

	/**
	 * Runs the callback directly on the calling thread, which may be a pool thread or a service
	 * callback thread, not necessarily the UI thread.
	 */
	private void postRunnable(Runnable runnable) {
		runnable.run();
	}

	/**
	 * 会话列表排序
	 */
	private void sort() {
		// Order comes entirely from Session.compareTo.
		Collections.sort(mList, new Comparator<Session>() {
			@Override
			public int compare(Session conversations1, Session conversations2) {
				return conversations1.compareTo(conversations2);
			}
		});
	}

	/**
	 * Returns the live list, not a copy, so callers see later additions, removals and sorts.
	 */
	public List<Session> getAllData() {
		return mList;
	}

	public void addSession(int pos, List<Session> sessions) {
		// pos must lie in 0..size(), otherwise addAll throws IndexOutOfBoundsException.
		mList.addAll(pos, sessions);
		removeSameElements(mList);
	}

	/**
	 * Rebuilds mList under its own lock, keeping the first occurrence of each session as judged by
	 * Session's equals and hashCode, with survivors in their original order.
	 */
	private void removeSameElements(List<Session> sessions) {
		synchronized (mList) {
		try {
			Set<Session> set = new HashSet<Session>();
			List<Session> newSessions = new ArrayList<Session>();
			Set<String> ids = new HashSet<String>();
			for (Session session : mList) {
				String id = session.getId();
				if (TextUtils.isEmpty(id) && !ids.add(id)) {
					continue;
				}
				if (set.add(session)) {
					newSessions.add(session);
				}
			}
			mList.clear();
			mList.addAll(newSessions);
			newSessions.clear();
		} catch (Throwable e) {
			Log.e(TAG, "removeSameElements failed", e);
		}
		}
	}

	/**
	 * Removes at most one session, the first whose ID matches; session IDs must be non-null
	 * because equals is called on them.
	 */
	private void removeSessionId(String conversationId) {
		for (int i = 0; i < mList.size(); i++) {
			Session session = mList.get(i);
			if (session.getId().equals(conversationId)) {
				mList.remove(session);
				break;
			}
		}
	}

}
