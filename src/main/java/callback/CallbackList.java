package callback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that are handed one event at a time; the list may change while an event goes round.
 */
public class CallbackList<T> {
    private final CopyOnWriteArrayList<T> callbacks = new CopyOnWriteArrayList<>();

    public boolean isEmpty() {
        return callbacks.isEmpty();
    }

    public int size() {
        return callbacks.size();
    }

    public void forEach(Callback<T> callback) {
        for (T listener : callbacks) {
            callback.notifyListener(listener);
        }
    }

    public interface Callback<T> {
        void notifyListener(T listener);
    }
}
