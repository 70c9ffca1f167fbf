package checks;

/**
 * Argument checks. A null value throws NullPointerException naming the parameter.
 */
public final class NullChecks {

    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
