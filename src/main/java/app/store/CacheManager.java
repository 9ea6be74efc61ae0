/*
 * Singleton that forwards an unlock code and a fingerprint-enabled flag to a
 * SharedPrefGestureStore, passing the caller's Context on each call. init must run first: it
 * initializes ResourceUtils and creates the store, and every other method dereferences that store.
 */
package app.store;

import android.content.Context;
import android.text.TextUtils;

import app.gesture.GestureStore;
import app.gesture.SharedPrefGestureStore;
import app.ui.widget.ResourceUtils;

public class CacheManager {

    private GestureStore store;

    private CacheManager() {
    }

    public void init(Context context) {
        ResourceUtils.init(context);
        store = new SharedPrefGestureStore();
    }

    public void release(Context context) {
        store.clearUnlockCode(context);
    }


    public String getKey(Context context) {
        return store.getUnlockCode(context);
    }

    public boolean isEnabled(Context context) {
        return store.isFingerprintEnabled(context);
    }

    public boolean hasKey(Context context) {
        // Null and empty codes both count as having no key.
        return !TextUtils.isEmpty(getKey(context));
    }

    public void setFlag(Context context, boolean flag) {
        store.setFingerprintEnabled(context, flag);
    }

    public void setKey(Context context, String key) {
        store.setUnlockCode(context, key);
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static CacheManager instance = new CacheManager();
    }

    public static CacheManager getInstance() {
        return SingletonHolder.instance;
    }

}
