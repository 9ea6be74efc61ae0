package app.net.task;

import anet.channel.request.Cancelable;

/**
 * A runnable task that can be canceled.
 */
public interface CancelableTask extends Runnable, Cancelable {
}
