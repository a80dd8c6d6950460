package ads.clearcut;

/** An event for a clearcut logger, built from its message bytes. */
public final class LogEventBuilder {

    public final ClearcutLogger logger;
    public final byte[] bytes;
    public final Object producer;

    public LogEventBuilder(ClearcutLogger logger, byte[] bytes, Object producer) {
        this.logger = logger;
        // Kept as passed, not copied; the test checks for the same array.
        this.bytes = bytes;
        this.producer = producer;
    }
}
