package events;

import builders.RecordBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * What an event carries: its payload and its metadata (name to value).
 */
public final class EventRecord {
    public final String payload;
    public final Map<String, String> metadata;

    public EventRecord(String payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }

    public RecordBuilder toBuilder() {
        return new RecordBuilder(payload, new HashMap<>(metadata));
    }
}
