package futures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A task that can be cancelled. Its listeners run on their executors once it is, or at once
 * when added after that.
 */
public final class ListenableTask {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean cancelled;

    public void addListener(Runnable listener, Executor executor) {
        Runnable call = () -> executor.execute(listener);
        synchronized (this) {
            if (!cancelled) {
                listeners.add(call);
                return;
            }
        }
        call.run();
    }

    public void cancel() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
        }
        for (Runnable call : listeners) {
            call.run();
        }
    }
}
