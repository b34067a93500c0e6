/*
 * Turns a click on a Browse screen row into the matching static CarBrowseListScreen call, passing
 * the screen the listener was made for.
 */
package unnamed;

import androidx.car.app.model.OnClickListener;

import com.ixtabex.auto.CarBrowseListScreen;

/** A Browse row's click: 0 reloads, 1 switches the desktop site, 2 rewinds (the row order). */
public final class ScreenActionListener implements OnClickListener {
    private final CarBrowseListScreen screen;
    private final int row;

    public ScreenActionListener(CarBrowseListScreen screen, int row) {
        this.screen = screen;
        this.row = row;
    }

    @Override
    public void onClick() {
        // Only rows 0 and 1 are checked, so any other row number, not just 2, rewinds.
        if (row == 0) {
            CarBrowseListScreen.reloadPage(screen);
        } else if (row == 1) {
            CarBrowseListScreen.toggleDesktopMode(screen);
        } else {
            CarBrowseListScreen.rewind(screen);
        }
    }
}
