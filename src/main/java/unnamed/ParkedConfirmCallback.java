package unnamed;

import com.ixtabex.auto.CarCast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Shows the requested page or stream on the car screen once parking is confirmed. */
public final class ParkedConfirmCallback implements Function0<Unit> {
    private final String url;
    private final boolean isDirectMediaStream;

    public ParkedConfirmCallback(String url, boolean isDirectMediaStream) {
        this.url = url;
        this.isDirectMediaStream = isDirectMediaStream;
    }

    @Override
    public Unit invoke() {
        return CarCast.showScreen(url, isDirectMediaStream);
    }
}
