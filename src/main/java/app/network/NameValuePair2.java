/*
 * Key and value pair that Request2 uses for its parameters.
 */
package app.network;

public interface NameValuePair2 {
    String getKey();

    String getValue();
}
