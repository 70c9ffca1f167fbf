package priorities;

/**
 * How urgently events are sent.
 */
public enum Priority {
    DEFAULT, LOW, HIGH
}
