// Stand-in for React Native's ReactContextBaseJavaModule (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

/** A native module bound to the application's React context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    @Override
    public abstract String getName();
}
