// Stand-in for React Native's ColorPropConverter (the host that loads this module); only the members this project calls.
package com.facebook.react.bridge;

import android.content.Context;

/**
 * Turns a colour given as a map into an ARGB int. The map holds the channels "r", "g", "b" and,
 * optionally, "a" (default 1), each from 0 to 1, the same scale as the channel entries of an SVG
 * colour array. The context is not needed for such a colour.
 */
public final class ColorPropConverter {
    private ColorPropConverter() {
    }

    public static int getColor(ReadableMap color, Context context) {
        double alpha = color.hasKey("a") ? color.getDouble("a") : 1.0d;
        return channel(alpha) << 24 | channel(color.getDouble("r")) << 16
                | channel(color.getDouble("g")) << 8 | channel(color.getDouble("b"));
    }

    private static int channel(double value) {
        return (int) Math.round(Math.max(0.0d, Math.min(1.0d, value)) * 255.0d);
    }
}
