package store;

/**
 * Settings of the EventStore: how many events one batch loads at most.
 */
public final class StoreConfig {
    public final int loadBatchSize;

    public StoreConfig(int loadBatchSize) {
        this.loadBatchSize = loadBatchSize;
    }
}
