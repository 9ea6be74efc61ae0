package app.pool;

import com.alibaba.analytics.core.selfmonitor.exception.ExceptionEventBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Object Pool Manager
 */
public class PoolManager {
    private static PoolManager instance = new PoolManager();
    private Map<Class<? extends Poolable>, ObjectPool<? extends Poolable>> pools = new HashMap<>();

    private PoolManager() {
    }

    /**
     * Synchronized so that concurrent first requests for a class share one pool. There is one
     * ObjectPool per class, created on first use and kept for the manager's lifetime.
     */
    private synchronized <T extends Poolable> ObjectPool<T> getPool(Class<T> clazz) {
        ObjectPool<T> pool = (ObjectPool<T>) pools.get(clazz);
        if (pool == null) {
            pool = new ObjectPool<T>();
            pools.put(clazz, pool);
        }
        return pool;
    }

    /**
     * Release object to pool
     *
     * @param p poolable object
     */
    public <T extends Poolable> void release(T p) {
        if (p != null) {
            // The pool is chosen by runtime class, so a subclass instance goes to its own pool
            // rather than the declared type's.
            ObjectPool<T> pool = getPool((Class<T>) p.getClass());
            pool.recycle(p);
        }
    }

    /**
     * Acquire object from pool
     *
     * @param clazz poolable object class
     * @param args  object param
     * @return poolable object
     */
    public <T extends Poolable> T acquire(Class<T> clazz, Object... args) {
        // When the pool is empty, a no-arg constructor is used instead. If that throws, the error
        // is reported and null is returned without calling fill.
        T object = getPool(clazz).obtain();
        if (object == null) {
            try {
                object = clazz.newInstance();
            } catch (Exception e) {
                ExceptionEventBuilder.c(ExceptionEventBuilder.ExceptionType.AP, e);
            }
        }
        if (object != null) {
            object.fill(args);
        }
        return object;
    }

    /**
     * Get PoolManager instance
     *
     * @return pool manager
     */
    public static PoolManager getInstance() {
        return instance;
    }
}
