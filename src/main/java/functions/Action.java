package functions;

/**
 * An action that gives a value, or fails.
 */
public interface Action {
    Object call() throws Exception;
}
