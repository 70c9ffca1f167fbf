package core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK: its background executor and the ids started in the background.
 */
public enum Sdk {
    INSTANCE;

    private static final Executor executor = Executors.newSingleThreadExecutor();
    public final List<String> started = new CopyOnWriteArrayList<>();

    public static Executor getExecutor() {
        return executor;
    }
}
