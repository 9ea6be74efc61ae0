package app.barrier;

/** Told when a leaked sync barrier at the head of the main queue was found, and whether it went. */
public interface BarrierLeakObserver {
    void onBarrierLeak(boolean hasFixed);
}
