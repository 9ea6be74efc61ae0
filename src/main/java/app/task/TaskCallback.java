package app.task;

/**
 * Each stage receives an object and a string whose meaning is set by the caller.
 */
public abstract class TaskCallback {

	/**
	 * Task onStart.
	 */
	public abstract void onStart(Object param1, String param2);

	/**
	 * Task onSuccess.
	 */
	public abstract void onSuccess(Object param1, String param2);

	/**
	 * Task onError.
	 */
	public abstract void onError(Object param1, String param2);

	/**
	 * Task queued.
	 */
	public void onQueued(Object param1, String param2) {
	}

}
