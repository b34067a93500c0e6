/*
 * A car screen that asks the user to confirm they are parked before video plays. Confirming
 * records the flag on CarCast, pops this screen and runs onConfirm. Cancelling only pops the
 * screen.
 */
package com.ixtabex.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.ActionClickListener;

public final class ParkedConfirmScreen extends Screen {
    private final Function0<Unit> onConfirm;

    public ParkedConfirmScreen(CarContext ctx, Function0<Unit> onConfirm) {
        super(ctx);
        this.onConfirm = onConfirm;
    }

    @Override
    public Template onGetTemplate() {
        // The BACK header action lets the user leave without choosing either button. The two
        // buttons build ActionClickListener with codes 0 and 1.
        return new MessageTemplate.Builder("Video plays only while parked. Are you parked?").setTitle("AuroPlay").setHeaderAction(Action.BACK).addAction(new Action.Builder().setTitle("I'm parked").setOnClickListener(new ActionClickListener(0, this)).build()).addAction(new Action.Builder().setTitle("Cancel").setOnClickListener(new ActionClickListener(1, this)).build()).build();
    }

    /**
     * The flag is set before onConfirm runs, so the callback sees the confirmed state. Popping
     * first means any screen that onConfirm pushes is not the one removed.
     */
    private static final void onParkedConfirmed(ParkedConfirmScreen parkedConfirmScreen) {
        CarCast.INSTANCE.setParkedConfirmed(true);
        parkedConfirmScreen.getScreenManager().pop();
        parkedConfirmScreen.onConfirm.invoke();
    }

    /**
     * Cancelling leaves the parked flag unchanged and never runs onConfirm.
     */
    private static final void onCancelled(ParkedConfirmScreen parkedConfirmScreen) {
        parkedConfirmScreen.getScreenManager().pop();
    }

    public static void cancelConfirm(ParkedConfirmScreen parkedConfirmScreen) {
        onCancelled(parkedConfirmScreen);
    }

    public static void confirmParked(ParkedConfirmScreen parkedConfirmScreen) {
        onParkedConfirmed(parkedConfirmScreen);
    }
}
