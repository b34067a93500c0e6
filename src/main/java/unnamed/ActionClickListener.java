/*
 * Routes a click on the parked confirmation to a static confirm or cancel call on the screen,
 * chosen by the action number fixed at construction.
 */
package unnamed;

import androidx.car.app.model.OnClickListener;

import com.ixtabex.auto.ParkedConfirmScreen;

/** The parked confirmation's buttons: 0 is "I'm parked", 1 is Cancel. */
public final class ActionClickListener implements OnClickListener {
    private final int action;
    private final ParkedConfirmScreen screen;

    public ActionClickListener(int action, ParkedConfirmScreen screen) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick() {
        // Any action other than 0 cancels, not only 1.
        if (action == 0) {
            ParkedConfirmScreen.confirmParked(screen);
        } else {
            ParkedConfirmScreen.cancelConfirm(screen);
        }
    }
}
