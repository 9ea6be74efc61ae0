/*
 * Stand-in: the connection builder type of the vendor's own AppAuth build (not served by any
 * registry): the served AppAuth's ConnectionBuilder under the vendor's name, so the app's OAuth
 * configurations hand it to AppAuthConfiguration.
 */
package connectivity;

public interface ConnectionBuilder extends net.openid.appauth.connectivity.ConnectionBuilder {
}
