package com.alibaba.alimei.biz.todo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.base.util.ActivityPageInfo;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.view.dslv.DragSortController;
import com.alibaba.alimei.view.dslv.DragSortListView;
import com.alibaba.cloudmail.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoListFragment extends TodoBaseFragment implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        PullToRefreshAttacher.OnRefreshListener {

    private TodoAdapter adapter;

    private List<TodoModel> todos;
    private List<TodoModel> allTodos;

    private DragSortListView listView;
    private LayoutInflater inflater;
    private TextView emptyView;
    private LinearLayout progressView;
    /**
     * Read from the "TAB" argument. A value of 0 draws unchecked rows with dark titles; any other
     * value draws checked rows with grey titles. The value also picks which other tab receives the
     * badge count.
     */
    public int tab = 0;

    private boolean dataLoaded = false;

    /**
     * Holds the last updateData type other than 3. While it is 4, which is also its starting
     * value, query results are stored but the progress view stays up.
     */
    private int loadType = 4;

    /**
     * Set when a pull-to-refresh begins, so that type 4 updates do not show the progress view over
     * the pull indicator.
     */
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alm_todo_list_fragment, null);

        // Kept because the adapter inflates its row layouts with it.
        this.inflater = inflater;
        this.tab = getArguments().getInt("TAB");

        progressView = (LinearLayout) view.findViewById(R.id.ll_progress);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_todo);
        listView = (DragSortListView) view.findViewById(R.id.lv_list);

        adapter = new TodoAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);

        // Progress stays visible until refreshViews or updateEmptyView hides it.
        showProgress();

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        setDragMode(false);

        return view;
    }

    /**
     * Turning drag mode on removes every view from pull-to-refresh so that a drag is not read as a
     * pull. It then builds a new controller and installs the drop and remove listeners. Turning it
     * off only registers the list for pull-to-refresh again and leaves the drag settings as they
     * were.
     */
    public void setDragMode(boolean on) {
        if (on) {
            ((TodoActivity) getActivity()).getPullToRefreshAttacher().clearRefreshableViews();

            dragController = createDragController(listView);
            listView.setFloatViewManager(dragController);
            listView.setOnTouchListener(dragController);
            listView.setDragEnabled(true);
            listView.setDropListener(dropListener);
            listView.setRemoveListener(removeListener);
        } else {
            ((TodoActivity) getActivity()).getPullToRefreshAttacher().addRefreshableView(listView, this);
        }

    }

    public void refreshViews() {
        if (null != progressView) {
            progressView.setVisibility(View.GONE);
        }

        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }

        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

        if (null != todos && todos.size() != 0) {
            if (null != emptyView) {
                emptyView.setVisibility(View.GONE);
            }

        } else {
            if (null != emptyView) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showProgress(){
        if (null != progressView) {
            progressView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unlike refreshViews, this hides progress only when there are no rows, and it does not redraw
     * the adapter.
     */
    public void updateEmptyView() {
        if (null != todos && todos.size() > 0 ) {
            if (null != emptyView) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (null != progressView) {
                progressView.setVisibility(View.GONE);
            }

            if (null != emptyView) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts on a type code. Types 0 and 1 reload and end the pull-to-refresh. Type 2 only reloads.
     * Type 3 reloads and leaves drag mode. Type 4 shows progress unless a pull is running. Type -1
     * settles the empty view and ends the pull. For example, if type 4 arrives and then type 2,
     * loadType becomes 2, so the reload's result calls refreshViews.
     */
    @Override
    public void updateData(int type, String spaceId, int todoAssign, List<TodoModel> todoModels) {
         this.dataLoaded = true;

         // Type 3 is not stored, so a reload triggered by it keeps whatever display behaviour the
         // previous type chose.
         if (type != 3) {
             loadType = type;
         }

        // When the fragment is not resumed, the whole update is skipped, but loadType has already
        // been recorded above.
        if (isResumed()) {
            todoActivity.logWithLevel(1, "收到NotifyDataSetChange， type = " + type + " spaceId = " + spaceId
                    + " titleSelect = " + todoAssign + " todos = " + (null == todoModels ? "null" : todoModels.toString()));

            if (type == 0 || type == 1) {
                refreshTodos(spaceId, todoAssign);
                if (getActivity() != null) {
                    ((TodoActivity)getActivity()).getPullToRefreshAttacher().setRefreshComplete();
                }
            } else if (type == 2) {
                refreshTodos(spaceId, todoAssign);

            } else if (type == 3) {
                refreshTodos(spaceId, todoAssign);
                setDragMode(false);

            } else if (type == 4) {
                if (!refreshing) {
                    showProgress();
                }

            } else if (type == -1) {
                updateEmptyView();
                if (getActivity() != null) {
                    ((TodoActivity)getActivity()).getPullToRefreshAttacher().setRefreshComplete();
                }
            }

        }
    }

    /**
     * Only forwards to queryTodos; it adds no extra steps.
     */
    private void refreshTodos(final String spaceId, final int todoAssign) {
        queryTodos(spaceId, todoAssign);
    }

    private void queryTodos(final String spaceId, final int todoAssign) {
        final long startTime = System.currentTimeMillis();
        // 查询所有Tab下的Todo
        todoActivity.logWithLevel(1,"开始查询所有的 spaceId = " + spaceId + " todoAssign = " + todoAssign + " 的todo");
        AlimeiBig.getTodoCategoryApi(null).queryAllTodo(spaceId, -1, new ResultCallback<List<TodoModel>>() {
            @Override
            public void onSuccess(List<TodoModel> todoModels) {
                todoActivity.logWithLevel(1,"获取所有的TodoModels size = " + todoModels.size());

                allTodos = todoModels;

                Log.e("xxx", "cost time = " + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                todoActivity.logWithLevel(0,"查询所有的TodoModels发生异常 Exception = " + exception.getErrorMsg());
                todoActivity.logInfo("查询所有的TodoModels发生异常 Exception = " + exception.getErrorMsg());
            }
        });


        // 查询当前Tab下的Todo
        todoActivity.logWithLevel(1,"开始查询所有的 spaceId = " + spaceId + " todoAssign = " + todoAssign
                + " mTab = " + tab + " 的todo");
        AlimeiBig.getTodoCategoryApi(null).queryAllTodo(spaceId, tab, new ResultCallback<List<TodoModel>>() {
            @Override
            public void onSuccess(List<TodoModel> todoModels) {

                todoActivity.logWithLevel(1,"获取所有的 mTab = " + tab + " 的TodoModels " + todoModels.size());

                // An assignment mode of 0 shows every row. Any other value passes the rows through
                // filterTodos first.
                if (todoAssign == 0) {
                    todos = todoModels;
                } else {
                    todos = filterTodos(todoModels, todoAssign);
                }

                // The badge is updated from the filtered list before the view is refreshed, so the
                // count matches the rows shown.
                updateBadge(todos, tab);

                if (loadType == 4) {
                    showProgress();
                } else {
                    refreshViews();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                todoActivity.logWithLevel(0,"查询所有Category发生异常 Exception = " + exception.getErrorMsg());
                todoActivity.logInfo("查询所有Category发生异常 Exception = " + exception.getErrorMsg());
                // On failure, the list is redrawn from the rows already held.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 查询另一个Tab下的Todo，只用于更新数量
        final int badgeTab = (tab == 1) ? 0 : 1;
        // Tab 1 maps to tab 0 and any other tab maps to tab 1. For example, tab 0 queries tab 1
        // and updates badge 1.
        AlimeiBig.getTodoCategoryApi(null).queryAllTodo(spaceId, (tab == 1) ? 0 : 1, new ResultCallback<List<TodoModel>>() {
            @Override
            public void onSuccess(List<TodoModel> todoModels) {
                if (todoAssign == 0) {
                    updateBadge(todoModels, badgeTab);
                } else {
                    updateBadge(filterTodos(todoModels, todoAssign), badgeTab);
                }
            }

            // Failures are ignored, so the other tab keeps its previous count.
            @Override
            public void onException(AlimeiSdkException exception) {

            }
        });
    }

    /**
     * 过滤todo
     */
    private List<TodoModel> filterTodos(List<TodoModel> todoModels, int todoAssign) {

        List<String> projectNames = ActivityPageInfo.getProjectNames(getActivity());

        List<TodoModel> filterTodos = new ArrayList<>();

        // 过滤出需要的Todo
        for (int i = 0; i < todoModels.size(); i++) {
            TodoModel todoModel = todoModels.get(i);
            if (todoModel.type == 0) {
                filterTodos.add(todoModel);
            } else {
                for (String name : projectNames) {
                    if (todoAssign == 2) {
                        if (todoModel.creator.contains(name)) {
                            filterTodos.add(todoModel);
                            break;
                        }
                    } else {
                        if (todoModel.assignee.contains(name)) {
                            filterTodos.add(todoModel);
                            break;
                        }
                    }
                }
            }
        }

        // 只保留下面有Todo的Category
        List<TodoModel> filterModesl = new ArrayList<>();
        // Holds the category seen most recently that has not yet been written out. A later
        // category row replaces it.
        TodoModel todoModel = null;
        for (int i = 0; i < filterTodos.size(); i++) {
            TodoModel model = filterTodos.get(i);

            if (model.type == 0) {
                todoModel = model;
                continue;
            }

            if (todoModel != null && model.categoryId.equals(todoModel.categoryId)) {
                filterModesl.add(todoModel);
                todoModel = null;
            }
            filterModesl.add(model);
        }

        return filterModesl;
    }

    private void updateBadge(List<TodoModel> todoModels, int tab) {

        if (getActivity() != null) {
            int count = 0;
            for (int i = 0; i < todoModels.size(); i++) {
                if (todoModels.get(i).type == 1) {
                    count++;
                }
            }

            ((TodoActivity) getActivity()).updateTabCount(tab, count);
        }
    }

    /**
     * Reloads with the current tab without changing loadType or the progress view.
     */
    @Override
    public void handleResult(String spaceId, int todoAssign) {
        queryTodos(spaceId, todoAssign);
    }

    /**
     * A long press on any row toggles edit mode. Returning true consumes the press so that no
     * click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setEditMode(!adapter.isEditMode());
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!adapter.editMode) {
            Bundle bundle = new Bundle();
            // Stamps the row with the current time before passing it on. onActivityResult later
            // finds this row again by comparing modifiedTime in indexOfUpdateTime.
            todos.get(position).modifiedTime = System.currentTimeMillis();
            final TodoModel todoModel = todos.get(position);
            int type = adapter.getItemViewType(position);
            if (type == 0) {
                bundle.putInt("type_todo_new", 2);
                bundle.putParcelable("todo_item", todoModel);
            } else {
                bundle.putInt("type_todo_new", 3);
                bundle.putParcelable("todo_item", todoModel);
            }

            ((TodoActivity) getActivity()).startNewTodo(bundle);
        }
    }

    /**
     * A drag can start only from the row's drag handle, and reordering is enabled. The
     * controller's constructor has already turned removal off.
     */
    public DragSortController createDragController(DragSortListView listView) {
        DragSortController controller = new TodoDragController(listView);
        controller.setDragHandleId(R.id.iv_handle_drag);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);

        return controller;
    }

    /**
     * Handles only request code 0 with RESULT_OK. The list is edited locally and then redrawn. In
     * this file local_status is set to 3 for new rows, 1 for edits and 2 for deletions before each
     * model goes to syncTodo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("type_todo_new", 0);
            TodoModel todoModel = data.getParcelableExtra("todo_item");

            if (type == 0) {
                // 新建了一个Category
                final TodoModel categoryTodo = data.getParcelableExtra("add_todo_category_item");
                todoActivity.logWithLevel(1,"新建Category = " + categoryTodo.toString());
                // The new category goes to the top of the list. Its status is set after insertion,
                // which works because the list holds the same object.
                todos.add(0, categoryTodo);
                categoryTodo.local_status = 3;

                syncTodo(categoryTodo, false);

                // 新建了一个Todo
                final TodoModel addTodo = data.getParcelableExtra("add_todo_item");
                if (null != addTodo) {
                    todoActivity.logWithLevel(1,"新建Todo = " + addTodo.toString());
                    todos.add(1, addTodo);
                    addTodo.local_status = 3;
                    syncTodo(addTodo, true);
                }

                // 如果是通过项目模块添加的，直接关闭页面
                if (getArguments().getBoolean("from_project_new_todo", false)) {
                    // Returns before the adapter is redrawn because the screen is closing.
                    getActivity().finish();
                    return;
                }
            } else if (type == 1) {

                final int index = indexOfCategory(todoModel);

                // 新建了一个Todo
                final TodoModel addTodo = data.getParcelableExtra("add_todo_item");
                todoActivity.logWithLevel(1,"新建Todo = " + addTodo.toString());
                todos.add(index + 1, addTodo);
                addTodo.local_status = 3;
                syncTodo(addTodo, false);
            } else if (type == 2 || type == 3) {
                // Looks up the edited row by the modifiedTime stamped in onItemClick. If no row
                // matches (-1), the list is left unchanged, but the edit is still synced.
                final int index = indexOfUpdateTime(todoModel);
                // 修改后的Todo
                final TodoModel changeTodo = data.getParcelableExtra("add_todo_item");
                if (index >= 0) {
                    todos.remove(index);
                    todos.add(index, changeTodo);
                }

                // 更新Todo
                if (type == 2) {
                    todoActivity.logWithLevel(1,"更新Category = " + changeTodo.toString());
                    changeTodo.local_status = 1;
                    syncTodo(changeTodo, false);
                } else {
                    todoActivity.logWithLevel(1,"更新Todo = " + changeTodo.toString());
                    changeTodo.local_status = 1;
                    syncTodo(changeTodo, false);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first row whose modifiedTime equals the given one, or -1 when none does. If two
     * rows share a stamp, the earlier one wins.
     */
    private int indexOfUpdateTime(TodoModel todoModel) {
        int index = -1;
        for (int i = 0; i < todos.size(); i++) {
            if (todos.get(i).modifiedTime == todoModel.modifiedTime) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the last row with a matching categoryId, not the first. The default is 0, not -1, so
     * a miss is indistinguishable from a match at row 0.
     */
    private int indexOfCategory(TodoModel todoModel){
        int index = 0;
        for (int i = 0; i < todos.size(); i++) {
            if (todos.get(i).categoryId.equals(todoModel.categoryId)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Checks only the rows shown in this tab. The adapter uses it to hide the delete button and
     * the bottom line of a category row.
     */
    private boolean hasTodoIn(String categoryId) {
        boolean hasTodo = false;
        for (TodoModel todoModel : todos) {
            if (todoModel.type == 1 && todoModel.categoryId.equals(categoryId)) {
                hasTodo = true;
                break;
            }
        }
        return hasTodo;
    }

    private boolean hasTodoInAll(String categoryId) {
        boolean hasTodo = false;
        for (TodoModel todoModel : allTodos) {
            if (todoModel.type == 1 && todoModel.categoryId.equals(categoryId)) {
                hasTodo = true;
                break;
            }
        }
        return hasTodo;
    }

    private void syncTodo(final TodoModel todoModel, final boolean skipSync) {
        List<TodoModel> todoModels = new ArrayList<>(1);
        todoModels.add(todoModel);

        todoActivity.logWithLevel(1,"updateTodoModel = " + todoModel.toString());

        if (todoModel.type == 1) {
            AlimeiBig.getTodoApi(null).updateTodo(todoModels, new ResultCallback<List<TodoModel>>() {
                @Override
                public void onSuccess(List<TodoModel> todoModels) {
                    if (!skipSync) {
                        AlimeiBig.getTodoApi(null).startUpdateTodo(((BaseTodoActivity)getActivity()).getSpaceId());
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    todoActivity.logWithLevel(0,"updateTodo发生异常， Exception = " + exception.getErrorMsg());
                    todoActivity.logInfo("updateTodo发生异常， Exception = " + exception.getErrorMsg());
                }
            });
        } else {
            final BaseTodoActivity activity = (BaseTodoActivity) getActivity();
            AlimeiBig.getTodoCategoryApi(null).updateTodoCategory(todoModels, new ResultCallback<List<TodoModel>>() {
                @Override
                public void onSuccess(List<TodoModel> todoModels) {
                    AlimeiBig.getTodoCategoryApi(null).startUpdateTodoCategory(activity.getSpaceId());
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    todoActivity.logWithLevel(0,"updateTodoCategory发生异常， Exception = " + exception.getErrorMsg());
                    todoActivity.logInfo("updateTodoCategory发生异常， Exception = " + exception.getErrorMsg());
                }
            });
        }
    }


    private DragSortController dragController;
    /**
     * Forwards the list's remove callback to removeTodo.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            removeTodo(which);
        }
    };

    private void removeTodo(int which) {
        TodoModel todoModel = todos.get(which);
        todos.remove(which);

        // 当前是完成页面，并且删除的是Todo，如果Category下不存在子Todo，就需要删除Category
        if (todoModel.type != 0 && tab == 1) {
            TodoModel needDeleteCategory = null;
            TodoModel needDeleteTodo = null;
            for (int i = 0; i < todos.size(); i++) {
                if (todos.get(i).type == 0 && todos.get(i).categoryId.equals(todoModel.categoryId)) {
                    needDeleteCategory = todos.get(i);
                } else if (todos.get(i).type == 1 && todos.get(i).categoryId.equals(todoModel.categoryId)) {
                    needDeleteTodo = todos.get(i);
                    break;
                }
            }

            if (needDeleteTodo == null && needDeleteCategory != null) {
                todos.remove(needDeleteCategory);
            }
        }

        if (todos.size() == 0) {
            // Sets the flag directly rather than through setEditMode, so setDragMode is not
            // called. The line below handles the pull-to-refresh registration itself.
            adapter.editMode = false;
            ((TodoActivity) getActivity()).getPullToRefreshAttacher().addRefreshableView(listView, this);
        }
        adapter.notifyDataSetChanged();
    }

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop onto position 0 is ignored, so no row can be placed above the first
                    // one. Other moves change only the in-memory order and then redraw.
                    if (from != to) {
                        if (to == 0) {
                            return;
                        } else {
                            TodoModel item = adapter.getTodo(from);
                            todos.remove(item);
                            todos.add(to, item);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            };

    /**
     * Redraws when the fragment becomes visible again, so any changes made while it was hidden
     * appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when edit mode was open, and closes it in the same call. Otherwise it
     * returns false and changes nothing.
     */
    @Override
    public boolean hasPendingChanges() {
        boolean result = false;
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    /**
     * Asks the activity to start a category sync. Marking refreshing first stops later type 4
     * updates from showing the progress view.
     */
    @Override
    public void onRefreshStarted(View view) {
        refreshing = true;
        ((TodoActivity) getActivity()).startCategorySync(false);
    }

    /**
     * Removal is turned off, and dragging is clamped so the floating row stays below the first
     * visible row.
     */
    private class TodoDragController extends DragSortController {

        public TodoDragController(DragSortListView dslv) {
            super(dslv);
            setRemoveEnabled(false);
        }

        /**
         * Changes the touch point it is given. For example, with a first child bottom of 120 and a
         * divider height of 0, a touch at y 80 is moved to 120. Together with the drop check, this
         * keeps the top row in place.
         */
        @Override
        public void onDragFloatView(View v, Point touch, Point deltas) {
            final int height = listView.getDividerHeight();

            // 拖动的条目不能超过第一个条目
            View child = listView.getChildAt(0);
            if (child != null) {
                int fvTop = height + child.getBottom();

                if (touch.y < fvTop) {
                    touch.y = fvTop;
                }
            }
        }
    }

    private class TodoAdapter extends BaseAdapter {

        /**
         * removeTodo also writes this flag, without going through setEditMode.
         */
        private boolean editMode;

        @Override
        public Object getItem(int position) {
             return getTodo(position);
        }

        /**
         * Also switches the list between drag mode and pull-to-refresh.
         */
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;

            setDragMode(this.editMode);
        }

        public boolean isEditMode() {
            return editMode;
        }

        @Override
        public int getCount() {
            return todos == null ? 0 : todos.size();
        }

        public TodoModel getTodo(int position) {
            return todos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the model type, which must be 0 or 1 to stay inside the two view types declared
         * below.
         */
        @Override
        public int getItemViewType(int position) {
            return todos.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }


        /**
         * Reuses each row's holder through the view tag. Click listeners are created again on
         * every bind so that they capture the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                CategoryViewHolder holder = null;
                if (null == convertView) {
                    holder = new CategoryViewHolder();

                    convertView = inflater.inflate(R.layout.alm_todo_fragment_category_item, parent, false);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.addTodoText = (TextView) convertView.findViewById(R.id.tv_add_todo);
                    holder.bottomLine = (TextView) convertView.findViewById(R.id.tv_bottom_line);
                    holder.addButton = (ImageView) convertView.findViewById(R.id.iv_add_todo);
                    holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_del);
                    convertView.setTag(holder);
                } else {
                    holder = (CategoryViewHolder) convertView.getTag();
                }

                holder.name.setText(todos.get(position).name);

                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("todo_item", TodoListFragment.this.todos.get(position));
                        bundle.putInt("type_todo_new", 1);
                        ((TodoActivity) getActivity()).startNewTodo(bundle);
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TodoModel todoModel = getTodo(position);

                        if (hasTodoInAll(todoModel.categoryId)) {
                            Toast.makeText(getActivity(), "已完成的分类下面还有Todo未删除", Toast.LENGTH_SHORT).show();
                        } else {
                            deleteTodo(position);
                        }
                    }
                });
                if (editMode) {
                    holder.addButton.setVisibility(View.GONE);

                    if (hasTodoIn(getTodo(position).categoryId)) {
                        holder.deleteButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                }

                if (!hasTodoIn(getTodo(position).categoryId)) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            } else {
                TodoViewHolder holder = null;
                if (null == convertView) {
                    holder = new TodoViewHolder();

                    convertView = inflater.inflate(R.layout.alm_todo_fragment_todo_item, parent, false);
                    holder.title = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.members = (TextView) convertView.findViewById(R.id.tv_members);
                    holder.split = (TextView) convertView.findViewById(R.id.tv_split);
                    holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_complete);
                    holder.dragHandle = (ImageView) convertView.findViewById(R.id.iv_handle_drag);
                    holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_del);

                    convertView.setTag(holder);
                } else {
                    holder = (TodoViewHolder) convertView.getTag();
                }
                holder.title.setText(todos.get(position).subject);


                if (tab == 0) {
                    holder.title.setTextColor(Color.parseColor("#2e3131"));
                    holder.checkBox.setChecked(false);
                } else {
                    holder.title.setTextColor(Color.parseColor("#999999"));
                    holder.checkBox.setChecked(true);
                }

                // The assignee field is parsed as a JSON array, and only the displayName of the
                // first entry is shown. For example, [{"displayName":"A"},{"displayName":"B"}]
                // shows the label followed by "A". A parse failure or an empty array leaves the
                // text empty, which hides the members view.
                String assigneeLabel = "";
                String assigneeText = "";
                String assignees = todos.get(position).assignee;
                assigneeLabel = getString(R.string.todo_assignee);
                if (!TextUtils.isEmpty(assignees))  {
                    try {
                        JSONArray jsonArray = new JSONArray(assignees);
                        if (jsonArray.length() > 0) {
                            JSONObject jo = jsonArray.getJSONObject(0);
                            assigneeText = assigneeLabel + jo.getString("displayName");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(assigneeText)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(assigneeText);
                    // Colours the label range and the name range separately, using the same grey
                    // for both.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, assigneeLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), assigneeLabel.length(), assigneeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.members.setText(builder);
                    holder.members.setVisibility(View.VISIBLE);
                } else {
                    holder.members.setVisibility(View.GONE);
                }

                // The deadline is a string of milliseconds. An empty value or "0" hides the time
                // view. A value that is not numeric throws, is caught and also hides it. Only the
                // date part before the space in the formatted text is shown.
                String timeText = todos.get(position).deadline;

                if (!TextUtils.isEmpty(timeText) && !timeText.equals("0")) {
                    try {
                        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        holder.time.setText(dataFormat.format(Long.valueOf(timeText)).split(" ")[0]);
                        holder.time.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        holder.time.setText("");
                        holder.time.setVisibility(View.GONE);
                    }
                } else {
                    holder.time.setText("");
                    holder.time.setVisibility(View.GONE);
                }

                // The separator appears only when both an assignee and a date are shown.
                if (TextUtils.isEmpty(assigneeText) || TextUtils.isEmpty(holder.time.getText().toString())) {
                    holder.split.setVisibility(View.GONE);
                } else {
                    holder.split.setVisibility(View.VISIBLE);
                }

                // Edit mode hides the checkbox but keeps its space, and shows the delete button.
                // The drag handle is gone in both modes.
                if (editMode) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.dragHandle.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.dragHandle.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                }

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new checked state sets status to 1 or 0. The row is then synced and
                        // removed from this tab, because its status now differs from the tab's.
                        TodoModel todoModel = getTodo(position);

                        todoModel.local_status = 1;
                        todoModel.status = ((CheckBox) v).isChecked() ? 1 : 0;

                        syncTodo(todoModel, false);
                        removeTodo(position);
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TodoModel todoModel = getTodo(position);
                        todoModel.local_status = 2;
                        syncTodo(todoModel, false);
                        removeTodo(position);
                    }
                });
            }

            return convertView;
        }

        private void deleteTodo(int position) {
            TodoModel todoModel = getTodo(position);
            todoModel.local_status = 2;

            syncTodo(todoModel, false);
            removeTodo(position);
        }


        private class CategoryViewHolder {

            public TextView name;
            public TextView addTodoText;
            public ImageView addButton;
            public TextView bottomLine;
            public ImageView deleteButton;
        }

        private class TodoViewHolder {

            public TextView title;
            public TextView members;
            public TextView time;
            public ImageView dragHandle;
            public CheckBox checkBox;
            public ImageView deleteButton;
            public TextView split;
        }

    }
}
