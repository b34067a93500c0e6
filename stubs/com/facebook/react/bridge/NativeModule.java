// Stand-in for React Native's NativeModule (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

/** A module the host exposes to JS under its name. */
public interface NativeModule {
    String getName();
}
