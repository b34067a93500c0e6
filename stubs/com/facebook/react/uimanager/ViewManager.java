// Stand-in for React Native's ViewManager (the host that loads this module); only the members this project calls.
package com.facebook.react.uimanager;

/** A view manager as a package lists it; this project provides none, so the type is all there is. */
public abstract class ViewManager<T, C> {
}
