/*
 * Stand-in for the Taobao Android SDK's WrongThreadException (android.taobao.util, a vendor SDK with no
 * public artifact): thrown when a main-thread-only call comes from another thread.
 */
package android.taobao.util;

public class WrongThreadException extends RuntimeException {

    public WrongThreadException() {
        super("must be called on the main thread");
    }
}
