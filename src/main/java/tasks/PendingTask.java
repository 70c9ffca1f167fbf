package tasks;

/**
 * A result that arrives later. complete turns true once a TaskCompletion sets result.
 */
public final class PendingTask {
    public volatile boolean complete;
    public volatile Object result;
}
