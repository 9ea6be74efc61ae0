/*
 * Callback contract through which a session reports its state changes as a SessionEvent.
 */
package anetwork.channel.anet;

public interface ISessionCallback {

    /**
     * session 状态响应
     */
    void onSessionEvent(SessionEvent event);

}
