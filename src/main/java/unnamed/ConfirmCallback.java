package unnamed;

import kotlin.Unit;

/** What ParkedConfirmScreen runs once parking is confirmed. */
public interface ConfirmCallback {
    Unit invoke();
}
