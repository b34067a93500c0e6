// Stand-in for React Native's ReactApplicationContext (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

import android.content.Context;

/** The React context the host gives to packages and modules. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}
