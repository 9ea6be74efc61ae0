/*
 * Holds a public, reassignable protocol version string that starts as "1".
 */
package mail.provider;

public class ProtocolConstants {
    public static String version = "1";
}
