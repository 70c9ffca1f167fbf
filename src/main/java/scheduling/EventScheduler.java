package scheduling;

import store.EventStore;

/**
 * What scheduled event work runs against: the store that guards its critical sections and the event store.
 */
public final class EventScheduler {
    public final EventStore guard;
    public final EventStore eventStore;

    public EventScheduler(EventStore guard, EventStore eventStore) {
        this.guard = guard;
        this.eventStore = eventStore;
    }
}
