/*
 * Wraps a view's existing touch listener, holding the parent and the view weakly so the listener
 * does not keep them alive. Each touch is checked first for a finished tap to record, then handed
 * to the original listener.
 */
package app.view;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import tracking.EventTracker;
import tracking.ViewListeners;

import checks.NullChecks;

public final class WeakTouchListener implements View.OnTouchListener {

    public final EventTracker tracker;
    public final WeakReference viewRef;
    public final WeakReference parentRef;
    public final View.OnTouchListener delegate;
    public final boolean attached;

    public WeakTouchListener(EventTracker tracker, View parentToListen, View view) {
        this.tracker = tracker;
        this.viewRef = new WeakReference(view);
        this.parentRef = new WeakReference(parentToListen);
        // Captures whatever touch listener the view has at construction; later changes to the
        // view's listener are not seen.
        this.delegate = ViewListeners.getTouchListener(view);
        this.attached = true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        NullChecks.checkNotNull("view", view);
        NullChecks.checkNotNull("motionEvent", motionEvent);
        View parent = (View) this.parentRef.get();
        View target = (View) this.viewRef.get();
        // Only ACTION_UP is recorded, so one tap gives one record rather than one per move event,
        // and nothing is recorded once either view has been collected.
        if (parent != null && target != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            ViewEvents.record(this.tracker, parent, target);
        }
        // Returns the original listener's result, or false when there was none, so the touch is
        // not consumed by this wrapper.
        return delegate != null && delegate.onTouch(view, motionEvent);
    }
}
