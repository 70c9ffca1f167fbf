package info;

/**
 * Which app or device value a version entry gives: kind 10 target SDK, 11 min SDK, 12 form factor,
 * else the installer.
 */
public final class InfoProvider {
    public final int kind;

    public InfoProvider(int kind) {
        this.kind = kind;
    }
}
