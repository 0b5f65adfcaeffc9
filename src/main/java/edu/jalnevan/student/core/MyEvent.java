package edu.jalnevan.student.core;

/**
 * The app's EventBus event: a tag saying what happened and an optional payload.
 */
public class MyEvent {
    private final EventTag tag;
    private Object object;

    public MyEvent(EventTag tag) {
        this.tag = tag;
    }

    public MyEvent(EventTag tag, Object object) {
        this.tag = tag;
        this.object = object;
    }

    public EventTag getTag() {
        return tag;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
