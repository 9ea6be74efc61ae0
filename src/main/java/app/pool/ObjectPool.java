/*
 * Keeps up to 20 cleaned objects of one type for reuse: recycle cleans an object and queues it
 * unless the queue is full or that instance is already queued, and obtain takes the oldest queued
 * object or returns null. A lock-guarded set of identity hash codes mirrors the queue to catch
 * duplicates, and counters record obtain calls and reuses for each pool and across all pools.
 */
package app.pool;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Object Pool
 */
public class ObjectPool<T extends Poolable> {
    private final int maxSize = 20;
    private static AtomicLong totalObtains = new AtomicLong(0);
    private static AtomicLong totalReuses = new AtomicLong(0);

    private AtomicLong obtainCount = new AtomicLong(0);
    private AtomicLong reuseCount = new AtomicLong(0);

    private ConcurrentLinkedQueue<T> queue;
    private Set<Integer> queuedIds;

    public ObjectPool() {
        queue = new ConcurrentLinkedQueue<T>();
        queuedIds = new HashSet<Integer>();
    }

    public void recycle(T object) {
        // Clean runs even when the object is then not queued.
        object.clean();
        if (queue.size() < maxSize) {
            synchronized (queuedIds) {
                int hash = System.identityHashCode(object);
                if (!queuedIds.contains(hash)) {
                    queuedIds.add(hash);
                    queue.offer(object);
                }
            }
        }
    }

    public T obtain() {
        totalObtains.getAndIncrement();
        obtainCount.getAndIncrement();
        T object = queue.poll();
        if (object != null) {
            synchronized (queuedIds) {
                queuedIds.remove(System.identityHashCode(object));
            }
            reuseCount.getAndIncrement();
            totalReuses.getAndIncrement();
        }
        return object;
    }
}
