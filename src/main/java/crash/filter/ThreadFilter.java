package crash.filter;

/**
 * Description: 线程过滤器
 */

public interface ThreadFilter {

    /**
     * 当前线程是否应该被忽略
     * @param t 当前线程
     * @param e 当前线程的异常
     * @return ture 表示当前线程应该忽略，false 表示不能忽略当前线程
     */
    boolean shouldIgnore(Thread t, Throwable e);

    /**
     * 名字
     * @return 当前线程忽略器的名字
     */
    String getName();
}
