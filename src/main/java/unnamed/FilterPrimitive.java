package unnamed;

import android.view.View;
import android.view.ViewParent;

import com.facebook.react.bridge.ReactContext;
import com.horcrux.svg.SvgView;

/** Base of the filter views: a name, the SvgView it sits in, and saving its definition there. */
public abstract class FilterPrimitive extends View {
    public String mName;

    public FilterPrimitive(ReactContext reactContext) {
        super(reactContext);
    }

    /** The SvgView this view sits inside, or null. */
    public SvgView getSvgView() {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SvgView) {
                return (SvgView) parent;
            }
        }
        return null;
    }

    public abstract void saveDefinition();
}
