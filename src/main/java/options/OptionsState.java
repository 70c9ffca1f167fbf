package options;

/**
 * What the options dialog shows.
 */
public final class OptionsState {
    public final String text;

    public OptionsState(String text) {
        this.text = text;
    }
}
