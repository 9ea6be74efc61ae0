/*
 * Stand-in: the connection builders of the vendor's own AppAuth build (not served by any
 * registry). INSTANCE opens connections as the served AppAuth's DefaultConnectionBuilder does.
 */
package connectivity;

import net.openid.appauth.connectivity.DefaultConnectionBuilder;

public final class ConnectionBuilders {

    public static final ConnectionBuilder INSTANCE = DefaultConnectionBuilder.INSTANCE::openConnection;

    private ConnectionBuilders() {
    }
}
