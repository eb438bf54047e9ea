package com.instabug.library.invocation.trigger;

/**
 * A way of invoking the SDK (a bar, a button, a gesture, a shake) that can be switched on and off.
 *
 * @param <T> the kind of input the trigger reacts to
 */
public interface TriggerListener<T> {
    void start();

    void stop();
}
