package app.view;

import android.view.View;

import tracking.EventTracker;

/**
 * Records an interaction with a view for the tracker, keyed by its parent's and its own class.
 */
public final class ViewEvents {

    public static void record(EventTracker tracker, View parent, View target) {
        tracker.recorded.add(new WeakViewKey(target, parent.getClass().getSimpleName() + "/" + target.getClass().getSimpleName()));
    }
}
