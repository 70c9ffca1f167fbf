package text;

/**
 * Joins strings into a StringBuilder that the caller can go on appending to.
 */
public final class Texts {

    public static StringBuilder builderOf(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }
}
