// Stand-in for React Native's ReadableArray (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

/** A JS array passed to or from a module. */
public interface ReadableArray {
    int size();

    ReadableType getType(int index);

    int getInt(int index);

    double getDouble(int index);

    ReadableMap getMap(int index);
}
