/*
 * Runs a batch of per-mail server updates strictly one after another and reports a single combined
 * result. startUpdate queues the items, records the total and starts runNext. runNext polls one
 * item and passes it to the subclass's executeOne together with a TimeoutCallback. Each success,
 * failure or 15-second timeout increments completedCount. It then either starts the next item or,
 * once the count reaches the total, calls the caller's RpcCallback. Subclasses share updatedItems
 * and skippedItems and write them to the database; resetPreviousSyncParams clears them and the
 * counter.
 */
package app.eas.task;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.BaseItemsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.task.update.AbstractUpdateMailTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Eas邮件更新基类 task
 *
 * @param <T> 单个邮件更新的参数类型
 */
public abstract class MailUpdateTask<T> extends AbstractUpdateMailTask {

    private RpcCallback<MailsUpdateResult> callback;
    private int totalCount;
    List<MessageSync> updatedItems = new ArrayList<>();
    List<MessageSync> skippedItems = new ArrayList<>();
    private AtomicInteger completedCount = new AtomicInteger(0);
    private Queue<T> pendingQueue = new ConcurrentLinkedQueue<>();

    MailUpdateTask(String accountId, long ts) {
        super(accountId, ts);
    }

    /**
     * Implementations must finish by calling the callback. If they never do, only the timeout
     * moves the batch on, and any calls after the first are ignored.
     */
    protected abstract void executeOne(String accountId, T data, Callback2<T> callback);


    /**
     * Returns false while completions are below totalCount. Otherwise it builds one result with
     * code 200 for each entry in updatedItems, passes it to the callback, and returns true. For
     * example, with totalCount 3 the callback fires after the third completion.
     */
    private boolean isAllDone() {
        if (completedCount.get() < totalCount) {
            return false;
        }

        if (callback != null) {
            MailsUpdateResult result = new MailsUpdateResult();
            List<SingleMailUpdateResult> mailResults = new ArrayList<>();
            for (MessageSync sync : updatedItems) {
                SingleMailUpdateResult singleMailUpdateResult = new SingleMailUpdateResult();
                singleMailUpdateResult.setResultCode(200);
                mailResults.add(singleMailUpdateResult);
            }
            result.setMailResults(mailResults);

            callback.onSuccess(result);
        }

        return true;
    }

    private void runNext(final String accountId) {
        // poll returns null on an empty queue, and subclasses treat that as an immediate failure.
        // So an empty batch still finishes: one completion is counted and 1 ≥ 0.
        executeOne(accountId, pendingQueue.poll(), new TimeoutCallback<T>() {
            // Guards against a second completion, such as a server reply that arrives after the
            // timeout has already moved the batch on.
            private boolean finished;

            @Override
            public void onException(AlimeiSdkException exception) {
                if (finished) {
                    return;
                }
                finished = true;
                // The super call cancels the pending timeout before the batch moves on.
                super.onException(exception);
                completedCount.addAndGet(1);
                if (!isAllDone()) {
                    runNext(accountId);
                }
            }

            @Override
            public void onSuccess(T t) {
                if (finished) {
                    return;
                }
                finished = true;
                super.onSuccess(t);
                completedCount.addAndGet(1);
                if (!isAllDone()) {
                    runNext(accountId);
                }
            }
        });
    }

    void startUpdate(final String accountId, List<T> updateItems, RpcCallback<MailsUpdateResult> callback) {
        pendingQueue.addAll(updateItems);
        // The callback must be stored before runNext starts, because a failure reported
        // synchronously can reach isAllDone right away. For example, three queued items give
        // totalCount 3.
        totalCount = pendingQueue.size();
        this.callback = callback;
        runNext(accountId);
    }

    public static abstract class TimeoutCallback<T> implements Callback2<T> {
        /**
         * The timeout calls onException through dynamic dispatch. The override in runNext
         * therefore counts the timeout as a completion and starts the next item.
         */
        Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                onException(AlimeiSdkException.buildSdkException(new ServiceException(100408, "time out")));
            }
        };

        TimeoutCallback() {
            // The timer starts when the callback is constructed, which happens in runNext just
            // before executeOne. It fires after 15,000 ms unless a completion removes it first.
            FrameworkFacade.getHandler().postDelayed(timeoutTask, 15 * 1000);
        }

        @Override
        public void onException(AlimeiSdkException e) {
            FrameworkFacade.getHandler().removeCallbacks(timeoutTask);
        }

        @Override
        public void onSuccess(T object) {
            FrameworkFacade.getHandler().removeCallbacks(timeoutTask);
        }
    }

    /**
     * totalCount is not reset here; startUpdate sets it again from the queue size.
     */
    @Override
    protected void resetPreviousSyncParams() {
        updatedItems.clear();
        skippedItems.clear();
        completedCount.set(0);
    }
}
