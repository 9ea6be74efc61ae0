/*
 * Callback that processes a data buffer of a given length and supplies SslSessionInfo.
 */
package anetwork.channel.ssl;

public interface ISslCallback {

    public int processData(byte[] data, int length);

    public SslSessionInfo getSslContext();

}
