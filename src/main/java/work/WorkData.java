/*
 * Wraps a map of work values and reads typed entries from it.
 */
package work;

import java.util.Map;

/**
 * Key-value data of a background work.
 */
public final class WorkData {
    public final Map<String, Object> values;

    public WorkData(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.get(key);
        // A missing key and a non-String value both give null.
        return value instanceof String ? (String) value : null;
    }
}
