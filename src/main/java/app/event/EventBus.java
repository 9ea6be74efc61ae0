/*
 * Event bus contract: listeners subscribe to one or more action names and are removed with
 * unsubscribe, while dispatch takes a whole message and sendEvent takes an action, account name
 * and status.
 */
package app.event;

public interface EventBus {

    void subscribe(EventListener listener, String... action);

    void unsubscribe(EventListener listener);

    void dispatch(EventMessage msg);

    void sendEvent(String action, String accountname, int status);

    /**
     * The names most callers use for subscribe, unsubscribe and dispatch.
     */
    default void registerEventListener(EventListener listener, String... actions) {
        subscribe(listener, actions);
    }

    default void unregisterEventListener(EventListener listener) {
        unsubscribe(listener);
    }

    default void postEvent(EventMessage msg) {
        dispatch(msg);
    }
}
