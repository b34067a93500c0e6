package unnamed;

import com.ixtabex.auto.IxtaBexHomeScreen;
import com.ixtabex.auto.IxtaBexHomeScreen$1;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Redraws the car home screen when the streaming items change. */
public final class ItemsUpdatedCallback implements Function0<Unit> {
    private final IxtaBexHomeScreen screen;

    public ItemsUpdatedCallback(int kind, IxtaBexHomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public Unit invoke() {
        return IxtaBexHomeScreen$1.invalidateScreen(screen);
    }
}
