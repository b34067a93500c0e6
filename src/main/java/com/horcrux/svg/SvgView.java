package com.horcrux.svg;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;

import unnamed.FilterPrimitive;

/** The view group that holds the SVG views; keeps the filters defined in it by name. */
public class SvgView extends ViewGroup {
    private final HashMap<String, FilterPrimitive> filters = new HashMap<>();

    public SvgView(Context context) {
        super(context);
    }

    public void defineFilter(FilterPrimitive filter, String name) {
        filters.put(name, filter);
    }

    public FilterPrimitive getDefinedFilter(String name) {
        return filters.get(name);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each view inside spans the whole SVG, so its lengths resolve against the SVG's area.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
