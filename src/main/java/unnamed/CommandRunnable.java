package unnamed;

import com.ixtabex.auto.CarScreenRenderer;

/**
 * A car screen command run on the main thread: 1 play/pause, 2 desktop mode, 3 back, 4 reload,
 * 5 stop, 6 theater.
 */
public final class CommandRunnable implements Runnable {
    private final int command;

    public CommandRunnable(int command) {
        this.command = command;
    }

    @Override
    public void run() {
        switch (command) {
            case 1: CarScreenRenderer.performTogglePlayPause(); break;
            case 2: CarScreenRenderer.performToggleDesktopMode(); break;
            case 3: CarScreenRenderer.performGoBack(); break;
            case 4: CarScreenRenderer.performReload(); break;
            case 5: CarScreenRenderer.performStop(); break;
            default: CarScreenRenderer.performToggleTheater(); break;
        }
    }
}
