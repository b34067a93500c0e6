package unnamed;

import com.ixtabex.auto.IxtaBexHomeScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Redraws the car home screen when the streaming items change. */
public final class ItemsUpdatedCallback implements Function0<Unit> {
    private final IxtaBexHomeScreen screen;

    public ItemsUpdatedCallback(IxtaBexHomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public Unit invoke() {
        return IxtaBexHomeScreen.invalidateScreen(screen);
    }
}
