package com.briribex.pdfreader.utils.eventbus;

/**
 * An event posted on the app's EventBus: a tag naming what happened and a value carried with it.
 */
public class MessageEvent<T> {

    private final String tag;
    private final T event;

    public MessageEvent(String tag, T event) {
        this.tag = tag;
        this.event = event;
    }

    public String getTag() {
        return tag;
    }

    public T getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return "MessageEvent{tag='" + tag + "', event=" + event + '}';
    }
}
