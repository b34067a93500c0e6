package com.ixtabex.auto;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;

import unnamed.ItemsUpdatedCallback;

/**
 * Re-renders the car home screen whenever the item list is updated while the
 * screen is started.
 */
public final class IxtaBexHomeScreen$1 implements DefaultLifecycleObserver {
    final IxtaBexHomeScreen this$0;

    public IxtaBexHomeScreen$1(IxtaBexHomeScreen _this) {
        this.this$0 = _this;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        owner.getClass();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        owner.getClass();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        owner.getClass();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        owner.getClass();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        owner.getClass();
        // The callback is registered on start and cleared on stop. Item updates therefore
        // invalidate this screen only while it is started.
        AutoStateStore.INSTANCE.setOnItemsUpdated(new ItemsUpdatedCallback(2, this.this$0));
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        owner.getClass();
        // Clearing with null on stop drops the registered callback, so no redraw is requested for
        // a stopped screen.
        AutoStateStore.INSTANCE.setOnItemsUpdated(null);
    }

    public static Unit invalidateScreen(IxtaBexHomeScreen this$0) {
        this$0.invalidate();
        return Unit.INSTANCE;
    }
}
