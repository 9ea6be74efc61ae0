package app.account.api;

/**
 * Single abstract method, so a lambda can implement it.
 */
public interface KeyResolver {
    /**
     * Resolves a string value for the given input.
     */
    String get(String context);
}
