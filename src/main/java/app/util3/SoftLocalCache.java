/*
 * Hands out values from a factory. On the main thread it keeps a soft reference, so the same value
 * comes back until the garbage collector clears it; other threads get a fresh value on every call.
 */
package app.util3;

import android.os.Looper;

import java.lang.ref.SoftReference;

class SoftLocalCache<T> {
    private Factory<T> factory = null;
    private SoftReference<T> softRef = null;

    public interface Factory<T> {
        T create();
    }

    SoftLocalCache() {
    }

    /**
     * With no factory set this yields null, and get then stores nothing.
     */
    private T createValue() {
        Factory<T> currentFactory = this.factory;
        if (currentFactory != null) {
            return currentFactory.create();
        }
        return null;
    }

    // Only the main thread reuses a soft-cached instance; other threads get a fresh one.
    public T get() {
        T t;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SoftReference<T> softReference = this.softRef;
            t = softReference != null ? softReference.get() : null;
            if (t == null) {
                t = createValue();
                if (t != null) {
                    this.softRef = new SoftReference<>(t);
                }
            }
        } else {
            t = createValue();
        }
        return t;
    }

    public void setFactory(Factory factory) {
        this.factory = factory;
    }
}
