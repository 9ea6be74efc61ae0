/*
 * Wraps one row view as a RecyclerView holder and offers chained helpers that find child views by
 * id, set their text or visibility, and read or write keyed tags on the root. Every child lookup
 * goes through findView, which stores each id's result in a SparseArray so later binds skip
 * findViewById. Both factories detach the view from any current parent before wrapping it.
 * createFromLayout inflates without attaching, so the RecyclerView is free to add the root itself.
 */
package com.alibaba.mail.base.component.recyclerview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ViewHelperHolder extends RecyclerView.ViewHolder {

    /**
     * Every method first checks AndroidInstantRuntime.support for its key; when that returns true,
     * the arguments go to ipc$dispatch and the rest of the method is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * Maps a view id to the child found under root; findView fills it lazily and nothing clears
     * it, so entries hold only while root's child tree stays the same.
     */
    private SparseArray<View> views;
    private View root;
    private Context context;

    public ViewHelperHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.root = view;
        this.views = new SparseArray<>();
    }

    public static ViewHelperHolder fromView(Context context, View view) {
        if (AndroidInstantRuntime.support($ipChange, "-1067009535")) {
            return (ViewHelperHolder) $ipChange.ipc$dispatch("-1067009535",
                new Object[] {context, view});
        }
        // A view that still has a parent cannot be attached elsewhere, so it is removed first; the
        // parent is assumed to be a ViewGroup, and a null view is passed on unchanged.
        if ((view != null) && (view.getParent() != null)) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new ViewHelperHolder(context, view);
    }

    public static ViewHelperHolder createFromLayout(Context context, ViewGroup parent, int layoutId) {
        if (AndroidInstantRuntime.support($ipChange, "-1395520465")) {
            return (ViewHelperHolder) $ipChange.ipc$dispatch("-1395520465",
                new Object[] {context, parent, layoutId});
        }
        // attachToRoot is false, so parent only supplies layout params and the new view has no
        // parent, which makes fromView's detach step a no-op here.
        return ViewHelperHolder.fromView(context,
                                         LayoutInflater.from(context).inflate(layoutId,
                                                                              parent,
                                                                              false));
    }

    public <T extends View> T findView(int id) {
        if (AndroidInstantRuntime.support($ipChange, "-1422581006")) {
            return (T) $ipChange.ipc$dispatch("-1422581006", new Object[] {this, id});
        }
        // The first call for an id searches root and stores the result; a null result is stored
        // too, but get returns null for it again, so a missing id is searched on every call.
        View $result = views.get(id);
        if ($result == null) {
            $result = root.findViewById(id);
            views.put(id, $result);
        }
        // The cast is unchecked, so a wrong T fails only where the result is used; e.g.
        // setTextById throws ClassCastException if the id is not a TextView.
        return (T) $result;
    }

    public ViewHelperHolder setTextById(int id, int text) {
        if (AndroidInstantRuntime.support($ipChange, "458239483")) {
            return (ViewHelperHolder) $ipChange.ipc$dispatch("458239483",
                new Object[] {this, id, text});
        }
        TextView tv = findView(id);
        // This overload treats text as a string resource id, not as a number to display.
        tv.setText(text);
        return this;
    }

    public ViewHelperHolder setText2(int id, String text) {
        if (AndroidInstantRuntime.support($ipChange, "1820114380")) {
            return (ViewHelperHolder) $ipChange.ipc$dispatch("1820114380",
                new Object[] {this, id, text});
        }
        TextView tv = findView(id);
        tv.setText(text);
        return this;
    }

    public ViewHelperHolder setVisible(int id, boolean visible) {
        if (AndroidInstantRuntime.support($ipChange, "1386944605")) {
            return (ViewHelperHolder) $ipChange.ipc$dispatch("1386944605",
                new Object[] {this, id, visible});
        }
        View v = findView(id);
        // Hidden views use GONE, so they take no space in layout instead of leaving a gap.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public View getRoot() {
        if (AndroidInstantRuntime.support($ipChange, "1886624220")) {
            return (View) $ipChange.ipc$dispatch("1886624220", new Object[] {this});
        }
        return root;
    }

    public Object getTag(int key) {
        if (AndroidInstantRuntime.support($ipChange, "125045765")) {
            return $ipChange.ipc$dispatch("125045765", new Object[] {this, key});
        }
        // Tags are stored on the root view, so any code holding that view sees the same keyed
        // values.
        return root.getTag(key);
    }

    public void setTag(int key, Object value) {
        if (AndroidInstantRuntime.support($ipChange, "-446017071")) {
            $ipChange.ipc$dispatch("-446017071", new Object[] {this, key, value});
        } else {
            root.setTag(key, value);
        }
    }
    
}
