// Stand-in for React Native's ReadableMap (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

/**
 * A JS object passed to or from a module. getString and getMap give null for a missing key; the
 * number and boolean reads throw for one.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    double getDouble(String name);

    ReadableMap getMap(String name);
}
