/*
 * Caches a row's child views so that binding a recycled row repeats no findViewById. fromLayout
 * and fromView create a holder only for a fresh row. Both hand a recycled row to reuse, which
 * finds the holder tagged on the view and updates its position. The setters return the holder so
 * that binding calls can be chained.
 */
package app.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resource.IdRes;

/**
 * Holds one list row and the child views looked up in it, kept on the row's IdRes.holder tag so
 * that a recycled row finds its holder again.
 */
public class ViewHolder {

    private final Context context;
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();
    private int position;

    protected ViewHolder(Context context, View convertView, int position) {
        this.context = context;
        this.convertView = convertView;
        this.position = position;
        // Tagging the view is what lets reuse find this holder later. Without the tag, every
        // recycled row would get a new holder with an empty cache.
        convertView.setTag(IdRes.holder, this);
    }

    /**
     * The holder of a recycled row, or a new row inflated from layoutId.
     */
    public static ViewHolder fromLayout(Context context, View convertView, int layoutId, int position) {
        if (convertView == null) {
            // The row is inflated without a parent and not attached; the adapter attaches the
            // returned view.
            return new ViewHolder(context, LayoutInflater.from(context).inflate(layoutId, null, false), position);
        }
        return reuse(context, convertView, position);
    }

    /**
     * The holder of a recycled row, or of itemView when there is none.
     */
    public static ViewHolder fromView(Context context, View convertView, View itemView, int position) {
        if (convertView == null) {
            return new ViewHolder(context, itemView, position);
        }
        return reuse(context, convertView, position);
    }

    private static ViewHolder reuse(Context context, View convertView, int position) {
        Object tag = convertView.getTag(IdRes.holder);
        // A recycled view that carries no holder, such as one built elsewhere, gets a new holder
        // tagged onto it.
        ViewHolder holder = tag instanceof ViewHolder ? (ViewHolder) tag : new ViewHolder(context, convertView, position);
        // The holder now shows a different row, so only its position changes. The context and view
        // stay as first built.
        holder.position = position;
        return holder;
    }

    public Context getContext() {
        return context;
    }

    public View getConvertView() {
        return convertView;
    }

    public View getItemView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A lookup that finds nothing stores null, and get returns null again next time, so
        // missing ids are searched on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    public <T extends View> T findView(int viewId) {
        return getView(viewId);
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextRes(int viewId, int textRes) {
        TextView view = getView(viewId);
        view.setText(textRes);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
