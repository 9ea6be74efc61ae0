/*
 * Abstract log target that receives tagged info lines and errors with their throwable.
 */
package app.log5;

public abstract class LogSink {

	public abstract void info(String tag, String message);

	public abstract void error(String message, Throwable throwable);
}
