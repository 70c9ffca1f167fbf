package settings;

/**
 * Settings fetched for the SDK: enabled allows its background start.
 */
public final class FetchedSettings {
    public final boolean enabled;

    public FetchedSettings(boolean enabled) {
        this.enabled = enabled;
    }
}
