package app.util4;

/**
 * @class: Callback2
 * @description: 回调函数
 **/

public interface Callback2<T> {
    void onSuccess(T data);

    /**
     * Progress of a long call; most callers ignore it.
     */
    default void onProgress(T data, int progress) {
    }

    /**
     * Failure details arrive as two strings, never as a Throwable.
     */
    void onException(String message, String exception);
}
