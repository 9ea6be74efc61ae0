package app.event;

public interface EventBus {

    /**
     * One listener may subscribe to several actions in a single call.
     */
    void subscribe(EventListener listener, String... action);

    void unsubscribe(EventListener listener);

    void dispatch(EventMessage msg);

    void sendEvent(String action, String accountname, int status);
}
