package guard;

/**
 * Work that runs as one critical section and gives its result.
 */
public interface CriticalSection {
    Object execute();
}
