package com.talsano.surveys.targeting;

/** One targeting condition of a survey; it reports each change of its state to the container. */
public abstract class ConditionToggle {
    protected boolean on;
    private Runnable onChange;

    void start(Runnable onChange) {
        this.onChange = onChange;
        subscribe();
    }

    boolean isOn() {
        return on;
    }

    protected void set(boolean on) {
        this.on = on;
        if (onChange != null) {
            onChange.run();
        }
    }

    protected void subscribe() {
    }

    void invokeEvent(String name) {
    }

    void clear() {
        onChange = null;
    }
}
