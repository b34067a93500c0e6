/*
 * Builds the car screen as a NavigationTemplate whose action strip holds four icon buttons and
 * whose map strip holds only the pan action. Each button wraps a static handler in a Function0
 * through iconAction. A click either pushes a CarBrowseListScreen onto the screen manager or
 * forwards back, play/pause or theater to the CarScreenRenderer singleton. The screen keeps no
 * state, and each onGetTemplate call builds a new template.
 */
package com.ixtabex.auto;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;

import com.ixtabex.R;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The car screen: a NavigationTemplate with Browse, back, play/pause and theater-mode
 *  buttons, plus a pan action on the map strip. */
public final class CarScreenBrowserScreen extends Screen {

    public CarScreenBrowserScreen(@NonNull CarContext context) {
        super(context);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        ActionStrip.Builder strip = new ActionStrip.Builder()
                .addAction(iconAction(R.drawable.ic_car_browse, () -> pushBrowseScreen(this)))
                .addAction(iconAction(R.drawable.ic_car_back, () -> goBackInRenderer()))
                .addAction(iconAction(R.drawable.ic_car_play_pause, () -> togglePlayPauseInRenderer()))
                .addAction(iconAction(R.drawable.ic_car_fullscreen, () -> toggleTheaterInRenderer()));

        // Action.PAN lets the host switch the map area into pan mode.
        ActionStrip mapStrip = new ActionStrip.Builder()
                .addAction(Action.PAN)
                .build();

        return new NavigationTemplate.Builder()
                .setActionStrip(strip.build())
                .setMapActionStrip(mapStrip)
                .build();
    }

    /**
     * The icon is loaded by resource id from this app's package through the car context. The click
     * listener only invokes the given function and ignores its Unit result.
     */
    @NonNull
    private Action iconAction(int iconRes, @NonNull Function0<Unit> click) {
        return new Action.Builder()
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext().getResources(),
                        getCarContext().getPackageName(), iconRes)).build())
                .setOnClickListener(() -> runIconClick(click))
                .build();
    }

    private static void runIconClick(Function0<Unit> click) {
        click.invoke();
    }

    /**
     * If the car context is null, requireNonNull throws a NullPointerException instead of handing
     * null to the new screen.
     */
    private static Unit pushBrowseScreen(CarScreenBrowserScreen screen) {
        screen.getScreenManager().push(new CarBrowseListScreen(Objects.requireNonNull(screen.getCarContext())));
        return Unit.INSTANCE;
    }

    /**
     * These handlers return Unit.INSTANCE so that they fit the Function0<Unit> that iconAction
     * expects.
     */
    private static Unit togglePlayPauseInRenderer() {
        CarScreenRenderer.INSTANCE.togglePlayPause();
        return Unit.INSTANCE;
    }

    private static Unit goBackInRenderer() {
        CarScreenRenderer.INSTANCE.goBack();
        return Unit.INSTANCE;
    }

    private static Unit toggleTheaterInRenderer() {
        CarScreenRenderer.INSTANCE.toggleTheater();
        return Unit.INSTANCE;
    }


}
