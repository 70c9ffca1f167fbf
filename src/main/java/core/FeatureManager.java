package core;

/**
 * The SDK's feature flag, kept in the system property app.background ("1" on, "0" off).
 * refresh reads it into status.
 */
public enum FeatureManager {
    INSTANCE;

    public static volatile Status status;

    public void refresh() {
        status = new Status(Integer.parseInt(System.getProperty("app.background", "0")) != 0);
    }

    /**
     * The flag as the last refresh read it.
     */
    public static final class Status {
        public final boolean enabled;

        Status(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
