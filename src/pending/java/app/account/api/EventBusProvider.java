package app.account.api;

import app.event.EventBus;

/**
 * The app's one EventBus, an EventBusImpl created on first use.
 */
final class EventBusProvider {

    private static volatile EventBus sInstance;

    private EventBusProvider() {
    }

    static EventBus getInstance() {
        if (sInstance == null) {
            synchronized (EventBusProvider.class) {
                if (sInstance == null) {
                    sInstance = new EventBusImpl();
                }
            }
        }
        return sInstance;
    }
}
