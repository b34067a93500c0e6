// Stand-in for React Native's WritableArray (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

/** A JS array a module builds. */
public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap map);
}
