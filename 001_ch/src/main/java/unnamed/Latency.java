package unnamed;

/**
 * The latency measurement settings of the program, in milliseconds.
 */
public class Latency {

    private static long minimum;
    private static long timeout;
    private static long interval;

    private Latency() {
    }

    /**
     * @param minimum the smallest latency reported
     * @param timeout the latency after which a probe counts as lost
     * @param interval the time between two probes
     */
    public static void init(long minimum, long timeout, long interval) {
        Latency.minimum = minimum;
        Latency.timeout = timeout;
        Latency.interval = interval;
    }

}
