package app.client;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The background executor of the app's requests.
 */
public final class FrontendUtils {
    public static final Executor executor = Executors.newSingleThreadExecutor();
}
