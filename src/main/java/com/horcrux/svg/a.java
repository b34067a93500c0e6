/*
 * Builds a circle outline for a renderable view. The centre comes from d and e, resolved by
 * relativeOnWidth and relativeOnHeight, and the radius comes from f, resolved by relativeOnOther.
 * getPath returns an Android Path holding one clockwise circle. As a side effect it replaces the
 * inherited elements list with five segments that start at the top point and run through right,
 * bottom and left back to the top.
 */
package com.horcrux.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;

import unnamed.PathPoint;
import unnamed.PathSegment;
import unnamed.SvgLength;

public final class a extends RenderableView {
    public SvgLength d;
    public SvgLength e;
    public SvgLength f;

    public a(ReactContext reactContext) {
        super(reactContext);
    }

    @Override
    public final Path getPath(Canvas canvas, Paint paint) {
        Path path = new Path();
        double relativeOnWidth = relativeOnWidth(this.d);
        double relativeOnHeight = relativeOnHeight(this.e);
        double relativeOnOther = relativeOnOther(this.f);
        // Path takes floats, so the centre and radius are narrowed here, while the segment points
        // below keep the double values.
        path.addCircle((float) relativeOnWidth, (float) relativeOnHeight, (float) relativeOnOther, Path.Direction.CW);
        // Path elements tracing the circle through its four extreme points.
        this.elements = new ArrayList<>();
        // The top y is centre y minus radius. With centre (50,40) and radius 10, the first point
        // is (50,30).
        double negativeRadius = -relativeOnOther;
        this.elements.add(new PathSegment(3, new PathPoint[]{new PathPoint(relativeOnWidth, negativeRadius + relativeOnHeight)}));
        double right = relativeOnWidth + relativeOnOther;
        this.elements.add(new PathSegment(4, new PathPoint[]{new PathPoint(relativeOnWidth, negativeRadius + relativeOnHeight), new PathPoint(right, relativeOnHeight)}));
        // Each type-4 segment repeats the previous end point and then gives its own end, so the
        // segments chain: (50,30), (60,40), (50,50), (40,40), (50,30).
        this.elements.add(new PathSegment(4, new PathPoint[]{new PathPoint(right, relativeOnHeight), new PathPoint(relativeOnWidth, relativeOnOther + relativeOnHeight)}));
        double left = relativeOnWidth - relativeOnOther;
        this.elements.add(new PathSegment(4, new PathPoint[]{new PathPoint(relativeOnWidth, relativeOnHeight + relativeOnOther), new PathPoint(left, relativeOnHeight)}));
        this.elements.add(new PathSegment(4, new PathPoint[]{new PathPoint(left, relativeOnHeight), new PathPoint(relativeOnWidth, negativeRadius + relativeOnHeight)}));
        // The elements list is rebuilt on every call, so it always matches the d, e and f values
        // used for the returned path.
        return path;
    }
}
