package delayedtask;

/**
 * 延时执行的任务中心
 */
public interface DelayedTaskCenter {

    /**
     * 注册任务
     * @param type 任务类型
     * @param task 任务
     */
    public void addTask(int type, Runnable task);

    /**
     * 执行任务
     * @param type 任务类型
     */
    public void runTasks(int type);
}
