/*
 * Stand-in for the network SDK's Cancelable (anet, a vendor SDK with no public artifact): the type
 * of a request or task that can be cancelled. app.net.task.CancelableTask extends it.
 */
package anet.channel.request;

public interface Cancelable {
    void cancel();
}
