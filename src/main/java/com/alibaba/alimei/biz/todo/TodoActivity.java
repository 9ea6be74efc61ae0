package com.alibaba.alimei.biz.todo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.framework.ResultCallback;
import app.event.EventListener;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.cloudmail.R;
import com.aliyun.calendar.CalendarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 待办首页
 * 
 */
public class TodoActivity extends BaseTodoActivity implements View.OnClickListener {
    /**
     * Indexed by selectedTab and by the drop-down position 0 to 2; the drop-down items built in
     * initViews use the same order.
     */
    private String[] tabTitles = { "全部任务", "指派我的", "我指派的" };
	private View incompleteTab;
	private View completeTab;
	private TextView incompleteText;
	private TextView completeText;
	private View incompleteLine;
	private View completeLine;
	
	/**
	 * Index 0 is the first tab's page and index 1 the second's. Both are created in initFragments,
	 * which has to run before notifyFragments or the event listener dereference them.
	 */
	private TodoBaseFragment[] fragments = new TodoBaseFragment[2];
	private TodoBaseFragment currentFragment;
	/**
	 * Drop-down filter position passed with every updateData call; this is not the page index of
	 * the two tabs.
	 */
	private int selectedTab = 0;
	
	private PullToRefreshAttacher pullToRefreshAttacher;
	
	private long accountId;
	private Timer syncTimer;
	private TimerTask upstreamUpdateTask;

	private boolean syncing = false;
	
	private static final int REFRESH_DATA_LIST = 0;
	
	/**
	 * Runs on the main thread for the delayed message from switchFragment. It sends update type 3
	 * to whichever page is current when the message runs, not when it was posted.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			if(msg.what == REFRESH_DATA_LIST){
				currentFragment.updateData(3, getSpaceId(), selectedTab, null);
			}
		};
	};
	
    /**
     * 启动TodoActivity的方法
     * @param context
     * @param extras
     */
	public static void start(Context context, Bundle extras) {
		Intent intent = new Intent(context, TodoActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

    /**
     * 从项目中启动TodoActivity的方法
     * @param context
     * @param project
     */
	public static void startFromProject(Context context, ProjectModel project) {
		Intent intent = new Intent(context, TodoActivity.class);
		intent.putExtra("from_project", project);
		context.startActivity(intent);
	}
	
	/**
	 * intend to new todo after this activity opened.
	 * @param context
	 * @param project
	 */
	public static void startNewTodoFromProject(Context context, ProjectModel project) {
		Intent intent = new Intent(context, TodoActivity.class);
		intent.putExtra("from_project", project);
		intent.putExtra("from_project_new_todo", true);
		intent.putExtra("type_todo_new", 0);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alm_todo_activity);
		updateTitleBar(" ", tabTitles[selectedTab], " ");
		setNextLeftDrawable(getResources().getDrawable(R.drawable.alm_add_dark));
		setNextEnabled(true);
		initViews();
		// Must come before the notifyFragments calls further down, which touch both pages.
		initFragments();
        // Registered before any sync is started below, so this listener receives the results of
        // that sync; onDestroy unregisters it.
        AlimeiBig.getEventCenter().registerEventListener(eventListener
                , "big_SyncTodoCategory"
                , "big_SyncTodo"
                , "big_UpdateV2Todo"
                , "big_UpdateV2TodoCagegory"
        );

        accountId = AlimeiBig.getAccountApi().getDefaultUserAccount().getId();
        final String accountName = AlimeiBig.getAccountApi().getDefaultUserAccount().accountName;
        if (CalendarUtil.getInt(this, "accountId:" + this.accountId + " todoSyncStatus:" + getSpaceId(), 1) == 1) {
            logInfo("可能第一次同步，也可能上一次同步失败，所以需要清空所有和这个账户，以及SpaceId相关的数据");
            logWithLevel(0, "可能第一次同步，也可能上一次同步失败，所以需要清空所有和这个账户，以及SpaceId相关的数据");
            logWithLevel(0, "当前账户：" + accountName + " SyncStatus = false，清除数据库中的相关TodoCategory数据");
            AlimeiBig.getTodoCategoryApi(null).emptyTable(getSpaceId(), new ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer obj) {
                    AlimeiBig.getTodoApi(null).emptyTable(getSpaceId(), new ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer obj) {
                            logWithLevel(0, "当前账户：" + accountName + " SyncStatus = false，清除数据库中的相关Todo数据");
                            startCategorySync(true);
                        }

                        @Override
                        public void onException(AlimeiSdkException e) {
                            logWithLevel(0, "清除Todo数据失败：" + e);
                            notifyFragments(-1, null);
                        }
                    });
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    logWithLevel(0, "清除TodoCategory数据失败：" + e);
                    notifyFragments(-1, null);
                }
            });
        } else {
            // Flag is 0, so the earlier full sync finished; the pages get update type 0 and no
            // full sync starts here.
            notifyFragments(0, null);
        }
        if (isFromProject() && getIntent().getIntExtra("type_todo_new", -1) == 0) {
            TodoNewActivity.startForProject(this, project);
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // The timer exists only between onStart and onStop, so uploads run only while the activity
        // is started.
        startUpdateTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
        stopUpdateTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        AlimeiBig.getEventCenter().unregisterEventListener(eventListener);
	}

	private void startUpdateTimer() {
		logWithLevel(1, "启动上行同步定时器");
		// Daemon timer whose task runs on the timer thread. The first run comes after 10 seconds,
		// then runs repeat with a fixed 30-second delay between them.
		syncTimer = new Timer(true);
		upstreamUpdateTask = new UpstreamUpdateTask();
		syncTimer.schedule(upstreamUpdateTask, 10 * 1000, 30 * 1000);
	}

	private void stopUpdateTimer() {
		logWithLevel(1, "关闭上行同步定时器");
		if (upstreamUpdateTask != null) {
			upstreamUpdateTask.cancel();
			upstreamUpdateTask = null;
		}
		if (syncTimer != null) {
			// A cancelled Timer cannot take new tasks, so both references are cleared and
			// startUpdateTimer builds fresh ones on the next onStart.
			syncTimer.cancel();
			syncTimer = null;
		}
	}
	
	/**
	 * Starts the full sync chain. It sets syncing, reads the stored category sync key (empty when
	 * none has been saved) and passes needClear through to the category API. The pages get update
	 * type 4 at once, before any result event arrives.
	 */
	public void startCategorySync(boolean needClear) {
		syncing = true;
		String syncKey = CalendarUtil.getString(this, "accountId:" + this.accountId + " todoCategorySyncKey:" + getSpaceId(), "");
		logWithLevel(1, "开始全量同步分类, syncKey = " + syncKey);
		AlimeiBig.getTodoCategoryApi(null).startSyncTodoCategory(syncKey, getSpaceId(), needClear);
		notifyFragments(4, null);
	}
	
	private EventListener eventListener = new EventListener() {
        String previousEvent = "";
        String previousSyncKey = "";

		@Override
		public void onEvent(EventMessage eventData) {
			if (eventData != null && eventData.action.equals("big_SyncTodoCategory")) {
				if (eventData.status == 0) { // 分类同步开始
					logWithLevel(1, "分类同步开始");
				} else if (eventData.status == 1) { // 分类同步成功
					logWithLevel(1, "分类同步成功");
					String syncKey = CalendarUtil.getString(TodoActivity.this, "accountId:" + accountId + " todoSyncKey:" + getSpaceId(), "");
					logWithLevel(1 , "开始全量同步任务, syncKey = " + syncKey);
					AlimeiBig.getTodoApi(null).startSyncTodo(syncKey, getSpaceId(), true);

					if (!TextUtils.isEmpty(eventData.param3)) {
						CalendarUtil.putString(TodoActivity.this

								, "accountId:" + accountId + " todoCategorySyncKey:" + getSpaceId()

								, eventData.param3);
					}
				} else if (eventData.status == 2) { // 分类同步失败
					ToastUtils.show("分类同步失败");
					logWithLevel(0, "分类同步失败，失败原因：" + eventData.exception.getErrorMsg());
					logInfo("分类同步失败，失败原因：" + eventData.exception.getErrorMsg());
					syncing = false;
					notifyFragments(-1, null);
				} else if (eventData.status == 3) {
				}
			} else if (eventData != null && eventData.action.equals("big_SyncTodo")) {
				if (eventData.status == 0) { // 任务同步开始
					logWithLevel(1, "任务同步开始");
				} else if (eventData.status == 1) { // 任务同步成功
					logWithLevel(1, "任务同步成功");

					// Writing 0 marks the full sync done for this account and space, so later
					// onCreate calls skip the clearing and the resync.
					CalendarUtil.putInt(TodoActivity.this, "accountId:" + accountId + " todoSyncStatus:" + getSpaceId(), 0);

					if (!TextUtils.isEmpty(eventData.param3)) {
						CalendarUtil.putString(TodoActivity.this
								, "accountId:" + accountId + " todoSyncKey:" + getSpaceId()

								, eventData.param3);
					}

					// The pages are refreshed with type 0 before syncing is cleared.
					notifyFragments(0, null);
					syncing = false;
				} else if (eventData.status == 2) { // 任务同步失败
					ToastUtils.show("任务同步失败");
					logWithLevel(0, "任务同步失败，失败原因：" + eventData.exception.getErrorMsg());
					logInfo("任务同步失败，失败原因：" + eventData.exception.getErrorMsg());
					notifyFragments(-1, null);
					syncing = false;
				}
			} else if (eventData != null && eventData.action.equals("big_UpdateV2Todo")) {
				if (eventData.status == 0) { // 任务上行更新开始
					logWithLevel(1, "任务上行更新开始");
				} else if (eventData.status == 1) { // 任务上行更新成功
					logWithLevel(1, "任务上行更新成功 更新数量 : " + eventData.param1);
					// Pages get type 2 here only when param1 is above zero; the failure branch
					// below sends type 2 in every case.
					if (eventData.param1 > 0) { // 有任务被更新
						notifyFragments(2, null);
					}
				} else if (eventData.status == 2) { // 任务上行更新失败
					logWithLevel(0, "任务上行更新失败，失败原因：" + eventData.exception.getErrorMsg());
					logInfo("任务上行更新失败，失败原因：" + eventData.exception.getErrorMsg());
					notifyFragments(2, null);

					// A toast with the server message is shown only for this result code combined
					// with param1 equal to 0; other failures are only logged.
					if (eventData.exception.getRpcResultCode() == 14023002 && eventData.param1 == 0) {

						ToastUtils.show(eventData.exception.getRpcResultMsg());

					}
				}
			} else if (eventData != null && eventData.action.equals("big_UpdateV2TodoCagegory")) {
				if (eventData.status == 0) { // 分类上行更新开始
					logWithLevel(1, "分类上行更新开始");
				} else if (eventData.status == 1) { // 分类上行更新成功
					logWithLevel(1, "分类上行更新成功 更新数量 : " + eventData.param1);
					if (eventData.param1 > 0) { // 有分类被更新
						notifyFragments(2, null);
					}
					AlimeiBig.getTodoApi(null).startUpdateTodo(getSpaceId());
				} else if (eventData.status == 2) { // 分类上行更新失败
					logWithLevel(0, "分类上行更新失败，失败原因：" + eventData.exception.getErrorMsg());
                    logInfo("分类上行更新失败，失败原因：" + eventData.exception.getErrorMsg());

					notifyFragments(2, null);

					if (eventData.exception.getRpcResultCode() == 14025003 && eventData.param1 == 0) {

						ToastUtils.show(eventData.exception.getRpcResultMsg());

					}
				}
			}
		}
	};

	private class UpstreamUpdateTask extends TimerTask{
		@Override
		public void run() {

			logWithLevel(1, "发起定时上行更新");

			if (syncing) {
				logWithLevel(1, "同步正在进行中，取消上行更新");
			} else {
				AlimeiBig.getTodoCategoryApi(null).startUpdateTodoCategory(getSpaceId());
			}
		}
	}

	private void initViews() {
		incompleteTab = findViewById(R.id.rl_incomplete);
		completeTab = findViewById(R.id.rl_complete);
		incompleteText = (TextView) findViewById(R.id.tv_incomplete);
		completeText = (TextView) findViewById(R.id.tv_complete);
		incompleteLine = findViewById(R.id.tv_incomplete_line);
		completeLine = findViewById(R.id.tv_complete_line);
		
		incompleteTab.setOnClickListener(this);
		completeTab.setOnClickListener(this);
		
		pullToRefreshAttacher = PullToRefreshAttacher.get(this);
		// Both tab labels show a count of 0 until a page calls updateTabCount.
		updateTabCount(0, 0);
		updateTabCount(1, 0);
		ArrayList<DropDownItem> items = new ArrayList<DropDownItem>();
		items.add(DropDownItem.create("全部任务", null));
		items.add(DropDownItem.create("指派我的", null));
		items.add(DropDownItem.create("我指派的", null));
		addCheckablePopDownActionBar(items, new DropDownPopWindow.DropDownPopWindowListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id,
					Object obj) {
				// The page receives the new position as an argument before selectedTab is updated,
				// so it must not read the activity field here.
				currentFragment.handleResult(getSpaceId(), position);
				selectedTab = position;
				updateTitleBar(" ", tabTitles[position], "");
				setNextLeftDrawable(getResources().getDrawable(R.drawable.alm_add_dark));
				setNextEnabled(true);
			}
			
			// The built DropDownPopWindowListener has only onItemClick.
			public void onStateChanged(boolean reachedDown) {
			}

			public void onDismiss() {

			}
		});
	}

	private void initFragments() {
		// Each page gets its tab index both in the public field and in the "TAB" argument, along
		// with every intent extra, so a "from_project" model reaches it. Extras are added after
		// "TAB", so an intent extra with that key would replace it.
		fragments[0] = new TodoListFragment();
		((TodoListFragment) fragments[0]).tab = 0;
		Bundle bundle = new Bundle();
        bundle.putInt("TAB", 0);
		if (getIntent().getExtras() != null) {
			bundle.putAll(getIntent().getExtras());
		}
		fragments[0].setArguments(bundle);
		
		fragments[1] = new TodoListFragment();
		((TodoListFragment) fragments[1]).tab = 1;
		Bundle bundle2 = new Bundle();
        bundle2.putInt("TAB", 1);
		if (getIntent().getExtras() != null) {
			bundle2.putAll(getIntent().getExtras());
		}
		fragments[1].setArguments(bundle2);
		
		// Shows page 0 first. currentFragment is still null at this point, so the transaction
		// always runs and the type 3 refresh is scheduled.
		switchFragment(fragments[1], fragments[0]);
		updateTabState(true);
	}

	
	/**
	 * Does nothing when to is already current. Otherwise it sets currentFragment immediately,
	 * hides from, and either adds to to the container on first use or simply shows it. It then
	 * posts the refresh message delayed by 200 ms.
	 */
	public void switchFragment(TodoBaseFragment from, TodoBaseFragment to) {
        if (currentFragment != to) {
        	currentFragment = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) { 
                // 先隐藏当前Fragment，再判断该Fragment是否Added
                transaction.hide(from).add(R.id.fragment_container, to).show(to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
            Message message = Message.obtain();
            message.what = REFRESH_DATA_LIST;
            handler.sendMessageDelayed(message, 200);
        }
    }

	@Override
	public void onClick(View v) {
		// The first tab shows page 0 and highlights its label; the second tab shows page 1.
		if (v == incompleteTab) {
			switchFragment(fragments[1], fragments[0]);
			updateTabState(true);
		} else if (v == completeTab) {
			switchFragment(fragments[0], fragments[1]);
			updateTabState(false);
		}
	}
	
	/**
	 * The selected label gets the first color and a visible underline; the other label gets the
	 * second color and its underline is removed.
	 */
	private void updateTabState(boolean incomplete) {
		if (incomplete) {
			incompleteText.setTextColor(Color.parseColor("#ec4949"));
			completeText.setTextColor(Color.parseColor("#afafaf"));
			incompleteLine.setVisibility(View.VISIBLE);
			completeLine.setVisibility(View.GONE);
		} else {
			incompleteText.setTextColor(Color.parseColor("#afafaf"));
			completeText.setTextColor(Color.parseColor("#ec4949"));
			incompleteLine.setVisibility(View.GONE);
			completeLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any tab value other than 0 updates the second label; count fills the format string from
	 * resources.
	 */
	public void updateTabCount(int tab, int count) {
		if (tab == 0) {
			incompleteText.setText(String.format(getString(R.string.incomplete), count));
		} else {
			completeText.setText(String.format(getString(R.string.completed), count));
		}
	}
	
	public PullToRefreshAttacher getPullToRefreshAttacher(){
		return pullToRefreshAttacher;
	}
	
	/**
	 * Sends the update to both pages, whether visible or not, with the current space id and
	 * filter; this requires initFragments to have run.
	 */
	public void notifyFragments(int updateType, List<TodoModel> todos) {
		for (int i = 0; i < fragments.length; i++) {
			fragments[i].updateData(updateType, getSpaceId(), selectedTab, todos);
		}
	}

	/**
	 * Marks the request with "type_todo_new" 0 and passes it to startNewTodo.
	 */
	@Override
	public void onNextClick() {
		Bundle bundle = new Bundle();
		bundle.putInt("type_todo_new", 0);
		startNewTodo(bundle);
	}

	public void startNewTodo(Bundle bundle) {
		// Intent extras are added after the caller's values, so an intent key of the same name,
		// such as "type_todo_new", replaces them.
		if (getIntent().getExtras() != null) {
			bundle.putAll(getIntent().getExtras());
		}
		TodoNewActivity.start(this, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the visible page.
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When the visible page reports unsaved changes, the press is consumed and the activity
		// stays open.
		if (!currentFragment.hasPendingChanges()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean canSlide(float x, float y) {
		// Returns true for every touch point.
		return true;
	}
}
