/*
 * Connects a car head-unit surface to a CarPresentation shown on a VirtualDisplay, and routes
 * commands to that presentation on the main thread. attach registers the shared surface callback.
 * When a surface arrives, the callback rebuilds the display and presentation, marks the surface
 * ready, and replays any show request that came earlier. Touch gestures go straight to the current
 * presentation. Commands and show requests are posted to the main looper, and each does nothing if
 * no presentation exists when it runs. All state lives in static fields, and releaseSurface tears
 * down the display and presentation and clears the ready flag.
 */
package com.ixtabex.auto;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.ArraysKt;

import unnamed.CommandRunnable;
import unnamed.PendingRequest;
import unnamed.ShowRunnable;

public final class CarScreenRenderer {
    /**
     * attach sets this and detach clears it. While it is null, new surfaces are ignored.
     */
    private static CarContext carContext;
    /**
     * Holds at most one deferred show request. A later request replaces an earlier one.
     */
    private static PendingRequest pending;
    private static CarPresentation presentation;
    private static VirtualDisplay virtualDisplay;
    /**
     * The field is volatile so that isSurfaceReady() sees the latest value from any thread.
     */
    private static volatile boolean isSurfaceReady;

    public static final CarScreenRenderer INSTANCE = new CarScreenRenderer();
    /**
     * Every post method returns Handler.post's result, which is false when the main looper is
     * exiting.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static final SurfaceCallback surfaceCallback = new SurfaceCallback() {
        @Override
        public void onClick(float x, float y) {
            // presentation is read once into a local, so the null check and the call use the same
            // instance.
            CarPresentation p = presentation;
            if (p != null) p.tap(x, y);
        }

        @Override
        public void onFling(float velocityX, float velocityY) {
            CarPresentation p = presentation;
            if (p != null) p.fling(velocityX, velocityY);
        }

        @Override
        public void onScroll(float distanceX, float distanceY) {
            CarPresentation p = presentation;
            if (p != null) p.scrollBy(distanceX, distanceY);
        }

        @Override
        public void onSurfaceAvailable(SurfaceContainer container) {
            CarContext ctx = carContext;
            if (ctx == null) return;
            Surface surface = container.getSurface();
            if (surface == null) return;
            // Any earlier display and presentation are torn down first, so a repeated surface does
            // not leave two presentations alive.
            INSTANCE.releaseSurface();
            Object service = ctx.getSystemService(Context.DISPLAY_SERVICE);
            // VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY limits the display to this app's own content,
            // and the display is sized to the container's width, height and dpi.
            VirtualDisplay vd = ((DisplayManager) service).createVirtualDisplay(
                "AuroPlayCarScreen",
                container.getWidth(),
                container.getHeight(),
                container.getDpi(),
                surface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
            virtualDisplay = vd;
            // requireNonNull throws if the virtual display has no Display object.
            CarPresentation p = new CarPresentation(ctx, Objects.requireNonNull(vd.getDisplay()));
            presentation = p;
            p.show();
            isSurfaceReady = true;
            // Sets all three connection flags. releaseSurface later clears the last two and keeps
            // the first as isConnected() reports it.
            AutoStateStore.INSTANCE.updateConnection(true, true, true);
            PendingRequest req = pending;
            if (req != null) {
                String pendingUrl = (String) req.url;
                boolean isDirect = (Boolean) req.direct;
                // pending is cleared before replay, so the request runs once. show only posts, so
                // it executes after this callback returns.
                pending = null;
                INSTANCE.show(pendingUrl, isDirect);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceContainer container) {
            INSTANCE.releaseSurface();
        }
    };

    private CarScreenRenderer() {
    }

    // Entry points for the runnables posted to the main thread.
    public static void performShow(String url, boolean isDirectUrl) {
        showNow(url, isDirectUrl);
    }

    public static void performReload() {
        reloadNow();
    }

    public static void performStop() {
        stopNow();
    }

    public static void performGoBack() {
        goBackNow();
    }

    public static void performTogglePlayPause() {
        togglePlayPauseNow();
    }

    public static void performToggleDesktopMode() {
        toggleDesktopModeNow();
    }

    public static void performToggleTheater() {
        toggleTheaterNow();
    }

    /**
     * Each command posts a CommandRunnable with its own code and returns whether the post was
     * queued.
     */
    public final boolean goBack() {
        return main.post(new CommandRunnable(3));
    }

    public final boolean reload() {
        return main.post(new CommandRunnable(4));
    }

    public final boolean stop() {
        return main.post(new CommandRunnable(5));
    }

    public final boolean togglePlayPause() {
        return main.post(new CommandRunnable(1));
    }

    public final boolean toggleDesktopMode() {
        return main.post(new CommandRunnable(2));
    }

    public final boolean toggleTheater() {
        return main.post(new CommandRunnable(6));
    }

    /**
     * The offset is captured for the runnable, and the seek is dropped if no presentation exists
     * when it runs.
     */
    public final boolean seek(final int milliseconds) {
        return main.post(new Runnable() {
            @Override
            public void run() {
                CarPresentation p = CarScreenRenderer.presentation;
                if (p != null) {
                    p.seek(milliseconds);
                }
            }
        });
    }

    /**
     * Must run before any surface callback can arrive, because onSurfaceAvailable needs
     * carContext.
     */
    public final void attach(CarContext ctx) {
        carContext = ctx;
        ctx.getCarService(AppManager.class).setSurfaceCallback(surfaceCallback);
    }

    /**
     * pending is cleared along with the context, so a later attach does not replay a stale
     * request.
     */
    public final void detach() {
        releaseSurface();
        carContext = null;
        pending = null;
    }

    public final boolean isSurfaceReady() {
        return isSurfaceReady;
    }

    public final void show(String url, boolean isDirectUrl) {
        main.post(new ShowRunnable(url, isDirectUrl));
    }

    /**
     * Only the URI path is checked, lowercased with Locale.ROOT. A path of "/v/Clip.MP4" with any
     * query matches ".mp4", while a suffix that appears only in the query does not match.
     */
    public final boolean isDirectMediaUrl(String url) {
        String path = Uri.parse(url).getPath();
        // A URI with no path is treated as an empty path, which matches no suffix.
        if (path == null) {
            path = "";
        }
        Locale locale = Locale.ROOT;
        String lower = path.toLowerCase(locale);
        List<String> suffixes = ArraysKt.asList(new String[]{".m3u8", ".mp4", ".m4v", ".mov", ".mpd", ".webm"});
        if (!suffixes.isEmpty()) {
            Iterator<String> it = suffixes.iterator();
            while (it.hasNext()) {
                String suffix = it.next();
                if (lower.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The teardown can be repeated safely. Connection state is updated only when the surface had
     * been ready, so repeated calls report the change once.
     */
    private final void releaseSurface() {
        CarPresentation p = presentation;
        if (p != null) {
            p.stopAll();
            p.dismiss();
        }
        presentation = null;
        VirtualDisplay vd = virtualDisplay;
        if (vd != null) vd.release();
        virtualDisplay = null;
        if (isSurfaceReady) {
            isSurfaceReady = false;
            AutoStateStore ss = AutoStateStore.INSTANCE;
            ss.updateConnection(ss.isConnected(), false, false);
        }
    }

    /**
     * With no presentation, the request is parked in pending until the next surface is available.
     */
    private static final void showNow(String url, boolean isDirectUrl) {
        CarPresentation p = presentation;
        if (p == null) {
            pending = new PendingRequest(url, isDirectUrl);
            return;
        }
        // An explicit direct flag wins. Otherwise the suffix check chooses between direct playback
        // and loading a page.
        if (isDirectUrl || INSTANCE.isDirectMediaUrl(url)) {
            p.playDirect(url);
        } else {
            p.loadPage(url);
        }
    }

    private static final void stopNow() {
        CarPresentation p = presentation;
        if (p != null) p.stopAll();
    }

    private static final void goBackNow() {
        CarPresentation p = presentation;
        if (p != null) p.goBack();
    }

    private static final void reloadNow() {
        CarPresentation p = presentation;
        if (p != null) p.reload();
    }

    private static final void togglePlayPauseNow() {
        CarPresentation p = presentation;
        if (p != null) p.togglePlayPause();
    }

    private static final void toggleDesktopModeNow() {
        CarPresentation p = presentation;
        if (p != null) p.toggleDesktopMode();
    }

    private static final void toggleTheaterNow() {
        CarPresentation p = presentation;
        if (p != null) p.toggleTheater();
    }
}
