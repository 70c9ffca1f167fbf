package events;

import contexts.EventContextBuilder;

import priorities.Priority;

/**
 * Where and how events are sent: the backend's name, the priority and extras.
 */
public final class EventContext {
    public final String backendName;
    public final Priority priority;
    public final String extras;

    public EventContext(String backendName, Priority priority, String extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    public static EventContextBuilder builder() {
        return new EventContextBuilder();
    }
}
