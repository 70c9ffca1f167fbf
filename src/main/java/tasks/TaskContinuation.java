package tasks;

/**
 * Runs after a PendingTask and gives the next result.
 */
public interface TaskContinuation {
    Object then(PendingTask task);
}
