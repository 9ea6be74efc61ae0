/*
 * Stand-in for the laiwang push client's message handler base (the IM SDK's push channel is not served):
 * a handler names the push model it takes and its payload class; receive() hands a payload of that
 * class to onReceived with the acknowledgement to send once it is handled.
 */
package com.laiwang.idl.client.push;

public abstract class ReceiverMessageHandler<T> {

    /** Acknowledges a push message to the channel once it is handled. */
    public interface AckCallback {
        void onAck();
    }

    private final String modelName;
    private final Class<T> modelClass;

    protected ReceiverMessageHandler(String modelName, Class<T> modelClass) {
        this.modelName = modelName;
        this.modelClass = modelClass;
    }

    public String getModelName() {
        return modelName;
    }

    /** Hands a pushed payload on when it is of this handler's class; answers whether it was taken. */
    public boolean receive(Object payload, AckCallback ack) {
        if (!modelClass.isInstance(payload)) {
            return false;
        }
        onReceived(payload, ack);
        return true;
    }

    public abstract void onReceived(Object msg, AckCallback ack);
}
