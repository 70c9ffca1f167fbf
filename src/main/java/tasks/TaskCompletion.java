package tasks;

/**
 * The writing side of a PendingTask: setResult stores the result and completes the task.
 */
public final class TaskCompletion {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.result = result;
        task.complete = true;
    }
}
