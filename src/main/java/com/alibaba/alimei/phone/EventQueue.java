package com.alibaba.alimei.phone;

import java.util.LinkedList;

/**
 * Delivers the events PhoneManager passes on to its listeners, in order, on one thread of its
 * own; an event no listener acknowledged is freed afterwards.
 */
public class EventQueue {
    private final LinkedList<MfwEventWrapper> events = new LinkedList<MfwEventWrapper>();
    private Thread thread;

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread("mfw-event-queue") {
            @Override
            public void run() {
                while (true) {
                    MfwEventWrapper event;
                    try {
                        event = take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    PhoneManager.dispatchEvent(event);
                    event.acknowledge();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void enqueue(MfwEventWrapper event) {
        events.addLast(event);
    }

    public synchronized void wakeUp() {
        notifyAll();
    }

    private synchronized MfwEventWrapper take() throws InterruptedException {
        while (events.isEmpty()) {
            wait();
        }
        return events.removeFirst();
    }
}
