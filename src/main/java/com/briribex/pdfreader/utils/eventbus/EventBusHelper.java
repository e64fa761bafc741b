/*
 * Wraps the default EventBus in a lazily created singleton. register and unregister first check
 * isRegistered, so a repeated register or an unregister of an absent subscriber is skipped rather
 * than passed on to EventBus.
 */
package com.briribex.pdfreader.utils.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Single entry to the default EventBus: subscribers register once and events are posted to all of them.
 */
public class EventBusHelper {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile EventBusHelper instance;

    private final EventBus eventBus;

    private EventBusHelper() {
        eventBus = EventBus.getDefault();
    }

    public static EventBusHelper getInstance() {
        if (instance == null) {
            synchronized (EventBusHelper.class) {
                if (instance == null) {
                    instance = new EventBusHelper();
                }
            }
        }
        return instance;
    }

    public void register(Object subscriber) {
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }

    public void post(Object event) {
        eventBus.post(event);
    }
}
