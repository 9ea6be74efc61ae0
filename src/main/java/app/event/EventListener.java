/*
 * Receiver interface whose onEvent takes each EventMessage handed to this listener.
 */
package app.event;

public interface EventListener {

    void onEvent(EventMessage message);
}
