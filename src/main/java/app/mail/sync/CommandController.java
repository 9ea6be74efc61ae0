/*
 * Runs mail operations one at a time on a worker thread that each instance starts in its
 * constructor. Subclasses hand a Runnable to putForegroundCommand or putBackgroundCommand, and
 * putCommand wraps it in a Command in the priority queue. run takes and executes commands in
 * compareTo order: foreground before background, then by a sequence number shared across all
 * controllers. Exceptions from a task are logged and the loop goes on.
 */
package app.mail.sync;

import android.os.SystemClock;

import com.alibaba.alimei.emailcommon.mail.store.UnavailableAccountException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import app.debug.MailLogUtils;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.callback.MailOperationCallback;

public class CommandController implements Runnable {
    private static transient IpChange $ipChange;
    private volatile boolean stopped;
    private boolean running;
    static AtomicInteger sequenceCounter = new AtomicInteger(0);

    protected String name;

    protected BlockingQueue<Command> commandQueue = new PriorityBlockingQueue<Command>();

    protected void putCommand(BlockingQueue<Command> queue,
                              String task, MailOperationCallback callback, Runnable runnable, boolean foreground) {
        // When the instant runtime supports this key, the call goes to the IpChange handler and
        // the body is skipped; the other methods with this check do the same.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2025995439")) {
            change.ipc$dispatch("2025995439", new Object[]{this, queue, task, callback, runnable, Boolean.valueOf(foreground)});
            return;
        }
        CMailLogger.logMailDebugPair(name, "start Running putCommand " + task);
        int retries = 10;
        InterruptedException e = null;
        // The post-decrement gives exactly ten attempts, with retries running from 10 down to 1,
        // and each interrupted attempt is followed by a 200 ms wait.
        while (retries-- > 0) {
            try {
                //生成command放入到阻塞队列
                Command cmd = new Command();
                cmd.callback = callback;
                cmd.task = runnable;
                cmd.name = task;
                cmd.foreground = foreground;
                queue.put(cmd);
                CMailLogger.logMailDebugPair(name, "end Running putCommand " + task);
                return;
            } catch (InterruptedException ie) {
                e = ie;
                SystemClock.sleep(200);
                CMailLogger.logErrorTagged(name, "SystemClock.sleep(200)");
            }
        }
        //重试10次之后
        CMailLogger.logErrorTaggedThrowable(name, "Running putCommand ", e);
        // The wrapped Error escapes callers' Exception handlers.
        throw new Error(e);
    }

    @Override
    public void run() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-587983802")) {
            change.ipc$dispatch("-587983802", new Object[]{this});
            return;
        }
        // 命令线程以后台优先级运行
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // take blocks while the queue is empty, and stopped is read only between commands.
        while (!stopped) {
            String commandName = null;
            try {
                //从阻塞队列 中获取命令并且执行
                Command command = commandQueue.take();
                if (command != null) {
                    //设置任务执行开始
                    running = true;
                    commandName = command.name;
                    CMailLogger.logMailDebugPair(name, "Running " + (command.foreground ? "Foreground" : "Background")
                            + " command " + commandName + "  seq:" + command.sequence);
                    try {
                        command.task.run();
                    } catch (UnavailableAccountException e) {
                        CMailLogger.logErrorTagged(name, StringConcat.concat("run command exception ", e.getMessage()));
                    }

                }
            } catch (Exception e) {
                CMailLogger.logMailPairThrowable(name, "Error running command '" + commandName + "'", e);
                MailLogUtils.logMail(name, StringConcat.concat("run command exception ", e.getMessage()));
            }
            running = false;
        }

    }

    // 启动工作线程处理队列中的命令
    protected CommandController(String name) {
        this.name = name;
        // There is one worker per instance, so each controller runs its commands one after
        // another.
        new Thread(this).start();
    }

    /**
     * command
     */
    public static class Command implements Comparable<Command> {
        private static transient IpChange $ipChange;

        public Runnable task;

        public String name;

        public MailOperationCallback callback;

        boolean foreground;
        /**
         * The number is taken at construction, so construction order decides the order within a
         * group.
         */
        int sequence = sequenceCounter.getAndIncrement();

        Command() {}

        @Override
        public int compareTo(Command other) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1191006233")) {
                return (Integer) change.ipc$dispatch("-1191006233", new Object[]{this, other});
            }
            //优先处理 foreground 的 commannd
            if (other.foreground && !foreground) {
                return 1;
            } else if (!other.foreground && foreground) {
                return -1;
            }

            // Example: a background command with seq 3 compared against a foreground one with seq
            // 7 returns 1, so the foreground runs first; background seqs 3 and 5 give 3 - 5 = -2,
            // so seq 3 runs first.
            return sequence - other.sequence;
        }

    }


    protected void putForegroundCommand(String task, MailOperationCallback callback, Runnable runnable) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "103613899")) {
            change.ipc$dispatch("103613899", new Object[]{this, task, callback, runnable});
            return;
        }
        putCommand(commandQueue, task, callback, runnable, true);
    }

    protected void putBackgroundCommand(String task, MailOperationCallback callback, Runnable runnable) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-194518823")) {
            change.ipc$dispatch("-194518823", new Object[]{this, task, callback, runnable});
            return;
        }
        putCommand(commandQueue, task, callback, runnable, false);
    }


}
