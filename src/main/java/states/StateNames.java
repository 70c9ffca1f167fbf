package states;

/**
 * Names of the work states, indexed by their ordinal.
 */
public final class StateNames {
    private static final String[] NAMES = {"ENQUEUED", "RUNNING", "SUCCEEDED", "FAILED", "BLOCKED", "CANCELLED"};

    public static String nameOf(int state) {
        return NAMES[state];
    }
}
