package tasks;

/**
 * Called with a PendingTask once it is complete.
 */
public interface CompletionListener {
    void onComplete(PendingTask task);
}
