/*
 * Routes a URL to the car screen, gated behind a parked confirmation. fromPhone needs a session
 * registered through setSession, and posts to the main looper before calling request. request
 * shows the URL at once if parkedConfirmed is true, and otherwise pushes a ParkedConfirmScreen.
 * Both fields are static and volatile, so a write from any thread is seen by the next read.
 */
package com.ixtabex.auto;

import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;

import kotlin.Unit;

import unnamed.ParkedConfirmCallback;

public final class CarCast {
    public static final CarCast INSTANCE = new CarCast();
    /**
     * Once true, later requests skip the confirmation screen until setParkedConfirmed(false) is
     * called.
     */
    private static volatile boolean parkedConfirmed;
    private static volatile IxtaBexSession session;

    private CarCast() {}

    /**
     * Shows the URL directly, without checking parkedConfirmed.
     */
    public static Unit showScreen(String urlValue, boolean isDirectMediaStream) {
        CarScreenRenderer.INSTANCE.show(urlValue, isDirectMediaStream);
        return Unit.INSTANCE;
    }

    public final String fromPhone(String url, boolean isDirectMediaStream) {
        // The volatile field is read once into a local, so the posted task uses this session even
        // if setSession changes it meanwhile.
        IxtaBexSession activeSession = session;
        if (activeSession == null) {
            // A non-null return is a message for the user. A null return means the request was
            // queued.
            return "The car screen isn't open yet. On the car, tap the app grid and open \"AuroPlay Screen\", then tap Car again. Not in the list? Turn on Unknown sources in Android Auto developer settings and restart Android Auto.";
        } else {
            // Screen navigation runs on the main thread, so the work is posted and this method
            // returns without waiting for it.
            new Handler(Looper.getMainLooper()).post(() -> {
                CarContext carContext = activeSession.getCarContext();
                INSTANCE.request(carContext, carContext.getCarService(ScreenManager.class), url, isDirectMediaStream);
            });
            return null;
        }
    }

    public final boolean getParkedConfirmed() {
        return parkedConfirmed;
    }

    public final IxtaBexSession getSession() {
        return session;
    }

    public final void request(CarContext carContext, ScreenManager screenManager, String url, boolean isDirectMediaStream) {
        if (parkedConfirmed) {
            CarScreenRenderer.INSTANCE.show(url, isDirectMediaStream);
        } else {
            screenManager.push(new ParkedConfirmScreen(carContext, new ParkedConfirmCallback(url, isDirectMediaStream)));
        }
    }

    public final void setParkedConfirmed(boolean isParkedConfirmed) {
        parkedConfirmed = isParkedConfirmed;
    }

    public final void setSession(IxtaBexSession ixtaBexSession) {
        session = ixtaBexSession;
    }
}
