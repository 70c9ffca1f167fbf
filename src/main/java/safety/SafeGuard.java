package safety;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps failed parts of the SDK from running again: a reported failure is logged and blocks the
 * class or object it came from.
 */
public final class SafeGuard {
    public static final Set<Object> blocked = ConcurrentHashMap.newKeySet();

    public static boolean isBlocked(Object part) {
        return blocked.contains(part);
    }

    public static void report(Throwable failure, Object part) {
        Log.e("SafeGuard", "Blocked after a failure: " + part, failure);
        blocked.add(part);
    }
}
