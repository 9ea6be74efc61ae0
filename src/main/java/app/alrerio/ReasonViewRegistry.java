/*
 * Tracks which contexts are showing a permission reason view, keyed by the context's hash code,
 * and tells listeners stored under that key when the view appears or goes. ReasonPresenter calls
 * onContextResumed on each add and onContextDestroyed on removal, both on the UI thread.
 */
package app.alrerio;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 描述：记录展示了权限原因View的context，并通知对应的监听者
 */
public class ReasonViewRegistry {
    private static volatile ReasonViewRegistry instance = null;
    private final List<Integer> contextKeys = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<ReasonListener>> listenersByKey = new ConcurrentHashMap<>();

    /**
     * Double-checked locking on the volatile field creates one shared instance lazily.
     */
    public static ReasonViewRegistry getInstance() {
        if (instance == null) {
            synchronized (ReasonViewRegistry.class) {
                if (instance == null) {
                    instance = new ReasonViewRegistry();
                }
            }
        }
        return instance;
    }

    public ReasonViewRegistry() {
    }

    @UiThread
    void onContextResumed(Context context) {
        if (context == null) {
            return;
        }
        Integer key = getContextKey(context);
        contextKeys.add(key);
        List<ReasonListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            for (ReasonListener listener : listeners) {
                listener.onShow();
            }
        }
    }

    @UiThread
    void onContextDestroyed(Context context) {
        if (context == null) {
            return;
        }

        Integer key = getContextKey(context);
        // key is an Integer, so List.remove(Object) is chosen and the value is removed, not the
        // element at that index.
        contextKeys.remove(key);

        // The listener list is removed before onHide fires, so listeners for a key are told of
        // hiding once and then dropped.
        List<ReasonListener> listeners = listenersByKey.remove(key);
        if (listeners != null) {
            for (ReasonListener listener : listeners) {
                listener.onHide();
            }
        }
    }

    private Integer getContextKey(@NonNull Context context) {
        return context.hashCode();
    }

    public interface ReasonListener {
        void onShow();

        void onHide();
    }

}
