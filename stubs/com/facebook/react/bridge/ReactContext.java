// Stand-in for React Native's ReactContext (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An Android Context (everything not listed here comes from ContextWrapper) plus the link to the
 * JS side: the JS side listens for device events with addDeviceEventListener, and
 * getJSModule(RCTDeviceEventEmitter.class) returns the emitter that hands each event to those
 * listeners, in the order they were added. A JS side counts as attached (hasActiveReactInstance)
 * from construction until the host calls setHasActiveReactInstance(false).
 */
public class ReactContext extends ContextWrapper {
    private final List<RCTDeviceEventEmitter> listeners = new CopyOnWriteArrayList<>();
    private final RCTDeviceEventEmitter emitter = (eventName, data) -> {
        for (RCTDeviceEventEmitter listener : listeners) {
            listener.emit(eventName, data);
        }
    };
    private volatile boolean activeReactInstance = true;

    public ReactContext(Context base) {
        super(base);
    }

    public boolean hasActiveReactInstance() {
        return activeReactInstance;
    }

    public void setHasActiveReactInstance(boolean active) {
        activeReactInstance = active;
    }

    /** No Activity shows the JS side here. */
    public Activity getCurrentActivity() {
        return null;
    }

    /** The JS module of the given type; only the device event emitter exists here. */
    public <T> T getJSModule(Class<T> type) {
        if (type == RCTDeviceEventEmitter.class) {
            return type.cast(emitter);
        }
        throw new IllegalArgumentException("No JS module " + type.getName());
    }

    public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
        listeners.add(listener);
    }
}
