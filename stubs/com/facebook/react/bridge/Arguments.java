// Stand-in for React Native's Arguments (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

/** Makes the maps and arrays a module passes to JS. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
