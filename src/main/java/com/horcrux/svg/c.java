/*
 * Builds an ellipse outline for a renderable view. d and e give the centre, f gives the horizontal
 * radius resolved against width, and g gives the vertical radius resolved against height. getPath
 * returns a clockwise oval inside the bounding box those values define. It also rebuilds the
 * elements list as five segments that start at the top and go through the four extreme points back
 * to the top.
 */
package com.horcrux.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;

import unnamed.PathPoint;
import unnamed.PathSegment;
import unnamed.SvgLength;

public final class c extends RenderableView {
    public SvgLength d;
    public SvgLength e;
    public SvgLength f;
    public SvgLength g;

    public c(ReactContext reactContext) {
        super(reactContext);
    }

    @Override
    public final Path getPath(Canvas canvas, Paint paint) {
        Path path = new Path();
        double relativeOnWidth = relativeOnWidth(this.d);
        double relativeOnHeight = relativeOnHeight(this.e);
        // The two radii resolve on different axes, so a percentage radius scales with width for x
        // and with height for y.
        double radiusX = relativeOnWidth(this.f);
        double radiusY = relativeOnHeight(this.g);
        // The box edges are centre plus or minus each radius. With centre (50,40), rx 20 and ry
        // 10, the box is left 30, top 30, right 70, bottom 50.
        double left = relativeOnWidth - radiusX;
        double top = relativeOnHeight - radiusY;
        double right = relativeOnWidth + radiusX;
        double bottom = relativeOnHeight + radiusY;
        path.addOval(new RectF((float) left, (float) top, (float) right, (float) bottom), Path.Direction.CW);
        // Path elements tracing the ellipse through its four extreme points.
        this.elements = new ArrayList<>();
        // The segment chain for that example is (50,30), (70,40), (50,50), (30,40), (50,30), using
        // the same edge values as the oval.
        this.elements.add(new PathSegment(3, new PathPoint[]{new PathPoint(relativeOnWidth, top)}));
        this.elements.add(new PathSegment(4, new PathPoint[]{new PathPoint(relativeOnWidth, top), new PathPoint(right, relativeOnHeight)}));
        this.elements.add(new PathSegment(4, new PathPoint[]{new PathPoint(right, relativeOnHeight), new PathPoint(relativeOnWidth, bottom)}));
        this.elements.add(new PathSegment(4, new PathPoint[]{new PathPoint(relativeOnWidth, bottom), new PathPoint(left, relativeOnHeight)}));
        this.elements.add(new PathSegment(4, new PathPoint[]{new PathPoint(left, relativeOnHeight), new PathPoint(relativeOnWidth, top)}));
        return path;
    }
}
