package unnamed;

import com.ixtabex.auto.CarScreenRenderer;

/** Shows a page or a direct stream on the car screen, on the main thread. */
public final class ShowRunnable implements Runnable {
    private final String url;
    private final boolean isDirectUrl;

    public ShowRunnable(String url, boolean isDirectUrl) {
        this.url = url;
        this.isDirectUrl = isDirectUrl;
    }

    @Override
    public void run() {
        CarScreenRenderer.performShow(url, isDirectUrl);
    }
}
