package results;

/**
 * The one value of a call that gives nothing else.
 */
public enum Unit {
    INSTANCE
}
