/*
 * Fills a new bitmap with a single flat colour for use as a brush. j turns a property map into the
 * compact array f. f is [0, colour] for a solid payload, [1, brushRef] for a reference, or just
 * [type] for anything else. h reads f and the opacity g, builds a paint, and fills an ARGB bitmap
 * the size of the input. It reads only the input bitmap's width and height.
 */
package com.horcrux.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;
import java.util.regex.Pattern;

import unnamed.Brush;

public final class d extends Brush {
    public static final Pattern h = Pattern.compile("[0-9.-]+");
    public ReadableArray f;
    /**
     * g multiplies whatever alpha the colour carries in h.
     */
    public float g;

    public d(ReactContext reactContext) {
        super(reactContext);
    }

    @Override
    public final Bitmap h(HashMap hashMap, Bitmap bitmap) {
        // ARGB_8888 keeps the alpha channel, so the scaled opacity survives in the output.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        float opacity = this.g;
        ReadableArray colorSpec = this.f;
        // Only a solid colour payload (type 0) sets the paint colour.
        if (colorSpec.getInt(0) == 0) {
            if (colorSpec.size() == 2) {
                int color = colorSpec.getType(1) == ReadableType.Map ? ColorPropConverter.getColor(colorSpec.getMap(1), getContext()) : colorSpec.getInt(1);
                // >>> shifts without sign extension, so the alpha byte reads as 0..255. For
                // 0x80FF0000 with g 0.5, the alpha becomes round(128*0.5)=64 and the result is
                // 0x40FF0000 with the RGB bits unchanged.
                paint.setColor((color & 0x00FFFFFF) | (Math.round((color >>> 24) * opacity) << 24));
            } else {
                // This form holds components in the range 0..1, with an optional alpha at index 4.
                // For [0,1,0.5,0,0.8] with g 1, the result is ARGB(204,255,127,0), because each
                // product is truncated by the int cast.
                paint.setARGB(colorSpec.size() > 4 ? (int) (colorSpec.getDouble(4) * opacity * 255.0d) : (int) (opacity * 255.0f), (int) (colorSpec.getDouble(1) * 255.0d), (int) (colorSpec.getDouble(2) * 255.0d), (int) (colorSpec.getDouble(3) * 255.0d));
            }
        }
        // drawPaint covers the whole canvas. When f is not type 0, the fill uses the Paint's
        // default colour.
        canvas.drawPaint(paint);
        return output;
    }

    /**
     * A null map clears the colour spec and still requests a redraw.
     */
    public final void j(ReadableMap readableMap) {
        if (readableMap == null) {
            this.f = null;
            invalidate();
            return;
        }
        int i = readableMap.getInt("type");
        // If a type-0 payload is neither a number nor a map, f keeps its previous value.
        if (i == 0) {
            ReadableType type = readableMap.getType("payload");
            if (type.equals(ReadableType.Number)) {
                // A numeric payload is stored as an Integer so that h can read it back with
                // getInt(1).
                this.f = JavaOnlyArray.of(0, Integer.valueOf(readableMap.getInt("payload")));
            } else if (type.equals(ReadableType.Map)) {
                this.f = JavaOnlyArray.of(0, readableMap.getMap("payload"));
            }
        } else if (i == 1) {
            this.f = JavaOnlyArray.of(1, readableMap.getString("brushRef"));
        } else {
            this.f = JavaOnlyArray.of(Integer.valueOf(i));
        }
        // Every non-null update ends by invalidating, so the view redraws with the new spec.
        invalidate();
    }
}
