package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

import java.util.HashMap;

/** Base of the filter brushes: h turns the input bitmap into the output bitmap. */
public abstract class Brush extends View {
    public Brush(ReactContext reactContext) {
        super(reactContext);
    }

    public abstract Bitmap h(HashMap hashMap, Bitmap bitmap);
}
