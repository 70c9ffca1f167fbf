package store;

import events.EventContext;
import events.EventRecord;

/**
 * An event as stored: its row id, its context and its record.
 */
public final class PersistedEvent {
    public final long id;
    public final EventContext context;
    public final EventRecord record;

    public PersistedEvent(long id, EventContext context, EventRecord record) {
        this.id = id;
        this.context = context;
        this.record = record;
    }
}
