// Stand-in for React Native's WritableMap (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

/** A JS object a module builds. */
public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putMap(String key, ReadableMap value);
}
