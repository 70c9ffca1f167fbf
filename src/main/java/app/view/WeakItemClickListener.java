/*
 * Replaces an adapter view's item-click listener while holding the tracked views only through weak
 * references, so the listener does not keep them alive. The fields are public and set from
 * outside; both references must be set before the first click.
 */
package app.view;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

import tracking.EventTracker;

import checks.NullChecks;

/**
 * Forwards item clicks to the original listener, then records the click for the tracked views.
 */
public final class WeakItemClickListener implements AdapterView.OnItemClickListener {

    public EventTracker tracker;
    public WeakReference viewRef;
    public WeakReference parentRef;
    public AdapterView.OnItemClickListener delegate;
    public boolean attached;

    @Override
    public final void onItemClick(AdapterView view, View clickedView, int position, long id) {
        NullChecks.checkNotNull("view", clickedView);
        if (delegate != null) {
            delegate.onItemClick(view, clickedView, position, id);
        }
        // Recording is skipped once either weakly held view has been collected; the delegate has
        // already run by then.
        View parent = (View) parentRef.get();
        AdapterView target = (AdapterView) viewRef.get();
        if (parent != null && target != null) {
            ViewEvents.record(tracker, parent, target);
        }
    }
}
