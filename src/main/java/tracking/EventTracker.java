package tracking;

import app.view.WeakViewKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views that the tracking listeners record, each under the key of where it sits.
 */
public final class EventTracker {
    public final List<WeakViewKey> recorded = new ArrayList<>();
}
