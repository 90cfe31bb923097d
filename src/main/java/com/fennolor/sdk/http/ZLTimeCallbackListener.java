/*
 * Listener for a timer with three events: start, each tick, and stop.
 */
package com.fennolor.sdk.http;

/**
 * Ticks of a count-down timer.
 */
public interface ZLTimeCallbackListener {
    void onStartTimer();

    void onPerTimeChange();

    void onStopTimer();
}
