package unnamed;

import com.ixtabex.auto.CarCast;

import kotlin.Unit;

/** Shows the requested page or stream on the car screen once parking is confirmed. */
public final class ParkedConfirmCallback implements ConfirmCallback {
    private final String url;
    private final boolean isDirectMediaStream;

    public ParkedConfirmCallback(String url, boolean isDirectMediaStream, int kind) {
        this.url = url;
        this.isDirectMediaStream = isDirectMediaStream;
    }

    @Override
    public Unit invoke() {
        return CarCast.showScreen(url, isDirectMediaStream);
    }
}
