package com.alibaba.alimei.biz.todo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.alimei.big.model.TodoModel;
import androidx.fragment.app.Fragment;


import java.util.List;

/**
 * 待办Fragment基类
 * 
 */
// An androidx fragment: its hosts (BaseTodoActivity) are androidx activities.
public class TodoBaseFragment extends Fragment implements View.OnClickListener {
	protected BaseTodoActivity todoActivity;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers the page with its host again. The else branch logs only when an
        // earlier resume already stored a BaseTodoActivity host.
        if (getActivity() instanceof BaseTodoActivity) {
            todoActivity = (BaseTodoActivity) getActivity();
            todoActivity.setFragment(this);
        } else if (todoActivity != null) {
            todoActivity.logWithLevel(0, "宿主Activity不是从BaseTodoActivity继承过来的");
            todoActivity.logInfo("宿主Activity不是从BaseTodoActivity继承过来的");
        }
    }

    @Override
	public void onClick(View v) {
	}

    /**
     * 更新数据
     * @param type 更新类型
     * @param spaceId spaceId
     * @param tab 当前选中的下拉项
     * @param todos 要操作的任务列表
     */
	public void updateData(int type, String spaceId, int tab, List<TodoModel> todos) {
	}

	/**
	 * @return 是否有内容还没有保存
	 */
	public boolean hasPendingChanges() {
		return false;
	}

	public void handleResult(String spaceId, int tab) {
	}
	
	public boolean isLoading() {
		return false;
	}
	
	public void showKeyboard(final View view) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Waits 200 ms off the main thread, then returns quietly if the fragment has
					// been detached; otherwise showSoftInput runs on the UI thread. If the wait is
					// interrupted, the trace is printed and no keyboard is shown.
					Thread.sleep(200);
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) activity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(view, 0);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
}
