package exec;

import functions.Action;

import futures.FutureCompleter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs an action for a completer, unless stop is set by then; the completer gets the action's
 * value or its failure.
 */
public final class ExecutorTask implements Runnable {
    public final AtomicBoolean stop;
    public final FutureCompleter completer;
    public final Action action;

    public ExecutorTask(AtomicBoolean stop, FutureCompleter completer, Action action) {
        this.stop = stop;
        this.completer = completer;
        this.action = action;
    }

    @Override
    public void run() {
        if (stop.get()) {
            return;
        }
        try {
            completer.set(action.call());
        } catch (Throwable failure) {
            completer.setException(failure);
        }
    }
}
