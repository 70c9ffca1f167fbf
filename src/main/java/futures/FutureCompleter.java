package futures;

/**
 * Completes a future: set gives its value, setException its failure. cancellation, when
 * present, is cancelled when the future is.
 */
public final class FutureCompleter {
    public final ListenableTask cancellation;
    public volatile boolean done;
    public volatile Object value;
    public volatile Throwable failure;

    public FutureCompleter(ListenableTask cancellation) {
        this.cancellation = cancellation;
    }

    public void set(Object value) {
        this.value = value;
        done = true;
    }

    public void setException(Throwable failure) {
        this.failure = failure;
        done = true;
    }
}
