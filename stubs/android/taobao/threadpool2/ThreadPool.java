/*
 * Stand-in for the Taobao Android SDK's ThreadPool (android.taobao.threadpool2, a vendor SDK with no
 * public artifact): a fixed number of threads taking queued jobs by priority (higher first, then in
 * the order they came).
 */
package android.taobao.threadpool2;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ThreadPool {

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor;

    public ThreadPool(int poolSize) {
        executor = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public void setPoolSize(int poolSize) {
        if (poolSize > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(poolSize);
            executor.setCorePoolSize(poolSize);
        } else {
            executor.setCorePoolSize(poolSize);
            executor.setMaximumPoolSize(poolSize);
        }
    }

    public void execute(Runnable job, int priority) {
        executor.execute(new Job(job, priority, sequence.getAndIncrement()));
    }

    private static final class Job implements Runnable, Comparable<Job> {
        final Runnable job;
        final int priority;
        final long seq;

        Job(Runnable job, int priority, long seq) {
            this.job = job;
            this.priority = priority;
            this.seq = seq;
        }

        @Override
        public void run() {
            job.run();
        }

        @Override
        public int compareTo(Job other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(seq, other.seq);
        }
    }
}
