/*
 * Base grid screen for picking media. onCreate reads the bundle arguments (limit, action, title,
 * preselected paths) and picks a loader from the action. createContentView builds a full-size
 * GridView, and onActivityCreated builds the subclass adapter and wires it to the loader and the
 * limit. Title and selection changes go out through MediaFragmentListener, and the column count
 * follows a context-state value that is recomputed on configuration changes. Arguments must be
 * read before onActivityCreated, since the adapter setup uses loader and maxCount.
 */
package com.alibaba.mail.base.fragment.media;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.alibaba.mail.base.fragment.base.BaseFragment;

import app.contextstate.ContextStateStore;
import app.image.MediaLoader;
import app.image.MediaLoaderFactory;
import app.media.picker.BaseMediaGridAdapter;
import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.DrawableRes;
import app.util2.ViewUtils2;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class AbsMediaFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Fragment对外新增的接口，包括文件夹发生点击时，对外的约定接口
     * 主要是UI上的变化。
     */
    public interface MediaFragmentListener {
        void onTitleChanged(String title);

        void onSelectionChanged(Set<String> paths);
    }



    protected int action;
    protected int maxCount;

    /**
     * Receives title and selection updates; it may be null, so each call site checks it first.
     */
    protected MediaFragmentListener listener;

    protected MediaLoader loader;

    protected BaseMediaGridAdapter adapter;
    protected GridView gridView;

    protected String title;
    /**
     * Paths that start selected, read from the argument key string_string; this is null when the
     * key is absent.
     */
    protected List<String> selectedList;

    /**
     * Maps the context-state delta to a column count: 1000 gives 4, 1001 gives 6, 1002 gives 8,
     * and any other value, or a finished activity, gives 2.
     */
    private int getColumnCount() {
        if (ViewUtils2.isActivityFinished(getActivity())) {
            return 2;
        }
        int contextState = ContextStateStore.getInstance().getDelta(getActivity());
        switch (contextState) {
            case 1000:
                return 4;
            case 1001:
                return 6;
            case 1002:
                return 8;
            default:
                return 2;
        }
    }

    protected void readArguments() {
        Bundle arguments = getArguments();

        // Without a maxCount argument the limit is Integer.MAX_VALUE, so selection is in effect
        // unbounded.
        maxCount = arguments.getInt("maxCount", Integer.MAX_VALUE);
        int tempAction = arguments.getInt("action", 1);

        //根据传入action决定数据加载器的类型。
        loader = MediaLoaderFactory.create(tempAction);
        action = tempAction;

        title = arguments.getString("title");
        selectedList = arguments.getStringArrayList("string_string");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        gridView.setLayoutParams(layoutParams);

        return gridView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int spacing = getResources().getDimensionPixelOffset(DimenRes.gridSpacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setBackgroundColor(getResources().getColor(ColorRes2.background));
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(getColumnCount());
        gridView.setSelector(DrawableRes.selector);

        // The adapter exists only from here, after the grid is configured; it takes the loader as
        // its listener and the selection limit, then is attached to the grid.
        adapter = createAdapter();
        adapter.setListener(loader);
        adapter.setMaxSelection(maxCount);

        gridView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change that arrives before onActivityCreated finds no adapter, so
        // nothing is resized.
        if (null == adapter) {
            return;
        }

        // Recounts columns for the new state, then lets the adapter recompute cell width to match.
        gridView.setNumColumns(getColumnCount());
        adapter.refreshColumnWidth();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the adapter contents and empties the preselected list when the fragment is
        // destroyed.
        if (adapter != null) {
            adapter.clear();
        }

        if (selectedList != null) {
            selectedList.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sends a non-empty title on each resume, so the host shows this screen's title again
        // whenever it resumes.
        if (!TextUtils.isEmpty(title)) {
            if (null != listener) {
                listener.onTitleChanged(title);
            }
        }
    }

    protected abstract BaseMediaGridAdapter createAdapter();

    /**
     * UI上的回调
     */
    public void setListener(MediaFragmentListener listener) {
        this.listener = listener;
    }

}
