/*
 * Registers the React Native bridge for the car feature. It supplies one CarAutoBridgeModule built
 * on the given React context and no view managers.
 */
package com.ixtabex.auto;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class CarAutoBridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        return CollectionsKt.listOf(new CarAutoBridgeModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return EmptyList.INSTANCE;
    }

    /**
     * This does no lookup by name and returns null for any name, so the module is reachable only
     * through createNativeModules.
     */
    public NativeModule getModule(String name, ReactApplicationContext reactApplicationContext) {
        return null;
    }
}
