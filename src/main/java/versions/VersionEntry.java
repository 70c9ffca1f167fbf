package versions;

/**
 * A named version value, such as the app's target SDK or its installer.
 */
public final class VersionEntry {
    public final String name;
    public final String value;

    public VersionEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
