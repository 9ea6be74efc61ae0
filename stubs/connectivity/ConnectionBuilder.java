/*
 * Stand-in: the connection builder type of the vendor's own AppAuth build (not served by any
 * registry). The app's OAuth configurations only hand it on; nothing calls a member of it.
 */
package connectivity;

public interface ConnectionBuilder {
}
