/*
 * Holds a filter primitive with two FilterInput fields, a map and a FilterRegion. saveDefinition
 * registers the primitive with its SvgView under mName, and does nothing when it has no name or no
 * view.
 */
package com.horcrux.svg;

import com.facebook.react.bridge.ReactContext;

import java.util.HashMap;

import unnamed.FilterInput;
import unnamed.FilterPrimitive;

public final class e extends FilterPrimitive {
    public FilterInput e;
    public FilterInput f;
    public final HashMap d = new HashMap();
    public final FilterRegion g = new FilterRegion();

    public e(ReactContext reactContext) {
        super(reactContext);
    }

    @Override
    public final void saveDefinition() {
        if (this.mName != null) {
            SvgView svgView = getSvgView();
            if (svgView != null) {
                svgView.defineFilter(this, this.mName);
            }
        }
    }
}
