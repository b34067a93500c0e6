package unnamed;

/** A show request that waits for the car's surface: the URL and whether it is a direct stream. */
public final class PendingRequest {
    public final Object url;
    public final Object direct;

    public PendingRequest(Object url, Object direct) {
        this.url = url;
        this.direct = direct;
    }
}
