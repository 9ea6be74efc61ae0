package app.network;

/**
 * The common type of a network request's listeners (error, finish, header, stream), which
 * RequestExecutor.execute takes.
 */
public interface BaseListener {
}
