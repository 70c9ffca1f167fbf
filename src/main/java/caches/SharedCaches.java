package caches;

import java.util.WeakHashMap;

/**
 * A cache shared by the launcher's tasks; its entries go with their keys.
 */
public final class SharedCaches {
    public static final WeakHashMap cache = new WeakHashMap();
}
