// Stand-in for React Native's DeviceEventManagerModule (the host that loads this module); only the members this project calls.
package com.facebook.react.modules.core;

/** Holds the device event emitter type; ReactContext.getJSModule hands out the emitter itself. */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /**
     * Sends an event to the JS side. The same type is what the JS side listens with: see
     * ReactContext.addDeviceEventListener.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
