package builders;

import events.EventRecord;

import java.util.Map;

/**
 * A copy of an EventRecord that takes more metadata; build makes the new record.
 */
public final class RecordBuilder {
    private final String payload;
    private final Map<String, String> metadata;

    public RecordBuilder(String payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }

    public void addMetadata(String name, String value) {
        metadata.put(name, value);
    }

    public EventRecord build() {
        return new EventRecord(payload, metadata);
    }
}
