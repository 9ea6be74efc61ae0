package app.container;

/**
 * Holds the pad container of the current main screen (MainActivity sets it when the responsive
 * layout is on and clears it otherwise), so the hosted activities can reach it.
 */
public class ContainerManager {
    private static final ContainerManager INSTANCE = new ContainerManager();
    private PadLifecycleListener delegate;

    public static ContainerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDelegate(PadLifecycleListener delegate) {
        this.delegate = delegate;
    }

    public synchronized PadLifecycleListener getLifecycleListener() {
        return delegate;
    }

    public synchronized PadLifecycleListener getListener() {
        return delegate;
    }
}
