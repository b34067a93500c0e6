package com.horcrux.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;

import unnamed.PathSegment;
import unnamed.SvgLength;

/**
 * Base of the shape views: gives the shape's path and resolves lengths against this view's size.
 * An unset length counts as 0.
 */
public abstract class RenderableView extends View {
    /** Path elements tracing the shape; filled by getPath. */
    public ArrayList<PathSegment> elements;

    public RenderableView(ReactContext reactContext) {
        super(reactContext);
    }

    public abstract Path getPath(Canvas canvas, Paint paint);

    public double relativeOnWidth(SvgLength length) {
        return resolve(length, getWidth());
    }

    public double relativeOnHeight(SvgLength length) {
        return resolve(length, getHeight());
    }

    /** Percentages resolve against sqrt((width² + height²) / 2). */
    public double relativeOnOther(SvgLength length) {
        double width = getWidth();
        double height = getHeight();
        return resolve(length, Math.sqrt((width * width + height * height) / 2));
    }

    private static double resolve(SvgLength length, double size) {
        if (length == null) {
            return 0;
        }
        return length.percent ? length.value / 100 * size : length.value;
    }
}
