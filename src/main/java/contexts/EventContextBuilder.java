package contexts;

import events.EventContext;

import priorities.Priority;

/**
 * Collects the parts of an EventContext; build makes it.
 */
public final class EventContextBuilder {
    private String backendName;
    public Priority priority;
    public String extras;

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public EventContext build() {
        return new EventContext(backendName, priority, extras);
    }
}
