package futures;

/**
 * Starts the work of a future, which completes it through the given completer.
 */
public interface FutureResolver {
    Object attach(FutureCompleter completer);
}
