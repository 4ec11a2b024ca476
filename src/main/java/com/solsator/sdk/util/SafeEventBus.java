/*
 * Wraps the event bus so that registering an already registered subscriber, or unregistering a
 * null or unregistered one, does nothing instead of reaching the base bus.
 */
package com.solsator.sdk.util;

import de.greenrobot.event.EventBus;

public class SafeEventBus extends EventBus {
    @Override
    public void register(Object subscriber) {
        // All four register variants use the same membership check, so a second call with a
        // different priority keeps the first registration.
        if (!isRegistered(subscriber)) {
            super.register(subscriber);
        }
    }

    @Override
    public void register(Object subscriber, int priority) {
        if (!isRegistered(subscriber)) {
            super.register(subscriber, priority);
        }
    }

    @Override
    public void registerSticky(Object subscriber) {
        if (!isRegistered(subscriber)) {
            super.registerSticky(subscriber);
        }
    }

    @Override
    public void registerSticky(Object subscriber, int priority) {
        if (!isRegistered(subscriber)) {
            super.registerSticky(subscriber, priority);
        }
    }

    @Override
    public synchronized void unregister(Object subscriber) {
        if (subscriber != null && isRegistered(subscriber)) {
            super.unregister(subscriber);
        }
    }
}
