/*
 * Robolectric tests that put views into a fresh SvgView and check the geometry and pixels those
 * views produce. Each test adds a view to svg, sets its length fields through the n and p helpers,
 * then checks either the path bounds through bounds or one pixel of the bitmap that h returns,
 * read through fill. Paths with percentage lengths need svg to be laid out first, and the circle
 * helper does that. The colour tests drive j with maps built by spec and read field f back.
 */
package com.horcrux.svg;

import static org.junit.Assert.*;

import android.graphics.*;
import android.widget.FrameLayout;
import com.facebook.react.bridge.*;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy mode draws no pixels
public class SvgViewsTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with its own context and an
     * empty SvgView.
     */
    ReactContext ctx = new ReactContext(RuntimeEnvironment.getApplication());
    SvgView svg = new SvgView(ctx);

    /**
     * The two helpers differ only in the boolean passed to SvgLength; the percentage test uses p,
     * and every absolute length uses n.
     */
    static SvgLength n(double v) { return new SvgLength(v, false); }
    static SvgLength p(double v) { return new SvgLength(v, true); }

    /**
     * Exact bounds (computeBounds with true) are compared as left, top, right, bottom within
     * 0.001, so float rounding in the path does not fail the check.
     */
    static void bounds(Path path, double... e) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        assertArrayEquals(e, new double[]{r.left, r.top, r.right, r.bottom}, 1e-3);
    }

    /**
     * The view is added before svg is laid out to w by h, and its fields are set last; percentage
     * lengths then resolve against that size, e.g. 50% of a 60-wide svg gives 30.
     */
    a circle(int w, int h, SvgLength x, SvgLength y, SvgLength r) {
        a v = new a(ctx);
        svg.addView(v);
        svg.layout(0, 0, w, h);
        v.d = x; v.e = y; v.f = r;
        return v;
    }

    @Test public void circlePathAndElements() {
        a v = circle(100, 100, n(10), n(20), n(5));
        // Centre (10, 20) and radius 5 give 5 to 15 across and 15 to 25 down.
        bounds(v.getPath(null, null), 5, 15, 15, 25);
        StringBuilder s = new StringBuilder();
        for (PathSegment g : v.elements) {
            s.append(g.type);
            for (PathPoint q : g.points) s.append(" ").append((int) q.x).append(",").append((int) q.y);
            s.append(";");
        }
        // Expected: one type-3 segment at (10,15), then four type-4 segments of two points each,
        // walking (10,15), (15,20), (10,25), (5,20) and back to (10,15); points are cast to int
        // first.
        assertEquals("3 10,15;4 10,15 15,20;4 15,20 10,25;4 10,25 5,20;4 5,20 10,15;", s.toString());
    }

    @Test public void percentagesResolveAgainstTheSvgsWidthHeightAndOther() {
        c o = new c(ctx);
        svg.addView(o);
        o.d = p(50); o.e = p(50); o.f = p(25); o.g = p(25);
        // Percentages tied to neither axis resolve, as in SVG, against sqrt((w² + h²) / 2); for 60
        // by 80 that is sqrt(5000) ≈ 70.71, and 10% of it is about 7.07.
        double r = Math.sqrt((60 * 60 + 80 * 80) / 2.0) / 10;
        bounds(circle(60, 80, p(50), p(50), p(10)).getPath(null, null), 30 - r, 40 - r, 30 + r, 40 + r);
        // o was added earlier, but its path is built only here, after the circle call laid svg out
        // at 60 by 80: a 50% centre gives (30, 40), and 25% radii give 15 across and 20 down.
        bounds(o.getPath(null, null), 15, 20, 45, 60);
    }

    @Test public void ellipseBounds() {
        c v = new c(ctx);
        svg.addView(v);
        v.layout(0, 0, 100, 100);
        v.d = n(50); v.e = n(40); v.f = n(30); v.g = n(10);
        // Centre (50, 40) with radii 30 and 10 gives 20 to 80 across and 30 to 50 down.
        bounds(v.getPath(null, null), 20, 30, 80, 50);
    }

    int fill(d v, float opacity) {
        v.g = opacity;
        // h gets an empty map and a 3 by 2 bitmap; the size checks confirm that the returned
        // bitmap keeps those dimensions, and the bottom-right pixel (2, 1) is returned.
        Bitmap b = v.h(new HashMap(), Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        assertEquals(3, b.getWidth());
        assertEquals(2, b.getHeight());
        return b.getPixel(2, 1);
    }

    static WritableMap spec(int type) {
        WritableMap m = Arguments.createMap();
        m.putInt("type", type);
        return m;
    }

    @Test public void floodFillsPackedColourWithOpacity() {
        d v = new d(ctx);
        WritableMap m = spec(0);
        m.putInt("payload", 0xFFFF0000);
        v.j(m);
        // Opacity 0.5 turns the opaque alpha 0xFF into 0x80 while the RGB part stays 0xFF0000.
        assertEquals(0x80FF0000, fill(v, 0.5f));
    }

    @Test public void floodFillsColourMapAndChannels() {
        d v = new d(ctx);
        WritableMap c = Arguments.createMap();
        c.putDouble("r", 0); c.putDouble("g", 1); c.putDouble("b", 0);
        // f is set directly in the [type, payload] layout that j stores, here type 0 with a colour
        // map.
        v.f = JavaOnlyArray.of(0, c);
        assertEquals(0x8000FF00, fill(v, 0.5f));
        v.f = JavaOnlyArray.of(0, 0.0, 0.0, 1.0);
        // With the channel list the expected alpha is 0x7F, not the 0x80 of the map form: 255 ×
        // 0.5 = 127.5 becomes 127.
        assertEquals(0x7F0000FF, fill(v, 0.5f));
        v.f = JavaOnlyArray.of(0, 1.0, 0.0, 0.0, 0.5);
        // A fourth channel of 0.5 multiplies with the opacity: 255 × 0.25 = 63.75, expected as
        // 0x3F (63).
        assertEquals(0x3FFF0000, fill(v, 0.5f));
    }

    @Test public void colourSpecKinds() {
        d v = new d(ctx);
        WritableMap c = Arguments.createMap(), m = spec(0);
        m.putMap("payload", c);
        v.j(m);
        // A map payload is expected at index 1 as the same object, hence assertSame.
        assertSame(c, v.f.getMap(1));
        m = spec(1);
        m.putString("brushRef", "grad");
        v.j(m);
        assertEquals("[1, grad]", v.f.toString());
        v.j(spec(2));
        assertEquals("[2]", v.f.toString());
        m = spec(0);
        m.putString("payload", "red");
        v.j(m);
        // After a type-0 spec whose payload is a string, f is still expected to read [2].
        assertEquals("[2]", v.f.toString());
        v.j(null);
        assertNull(v.f);
    }

    @Test public void filterRegistersUnderItsName() {
        e f = new e(ctx);
        svg.addView(f);
        f.mName = "blur";
        f.saveDefinition();
        // The instance is found under its mName through the parent SvgView.
        assertSame(f, svg.getDefinedFilter("blur"));
    }

    @Test public void filterWithoutNameOrSvgViewIsNotRegistered() {
        e f = new e(ctx);
        svg.addView(f);
        f.saveDefinition();
        // With mName unset, nothing is found under a null name.
        assertNull(svg.getDefinedFilter(null));
        e g = new e(ctx);
        new FrameLayout(ctx).addView(g);
        g.mName = "x";
        // This part has no assertion; it only needs saveDefinition to return without throwing when
        // the parent is a FrameLayout.
        g.saveDefinition();
    }
}
