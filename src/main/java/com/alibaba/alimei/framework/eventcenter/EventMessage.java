package com.alibaba.alimei.framework.eventcenter;

/**
 * The event of the framework's EventCenter: app.event.EventMessage (action, account name,
 * status, params, data, exception) under the name this package uses.
 */
public class EventMessage extends app.event.EventMessage {

    public EventMessage(String action, String accountName, int status) {
        super(action, accountName, status);
    }
}
