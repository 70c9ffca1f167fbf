/*
 * Checks that the tracking listeners pass events on to the listener they wrap and record the view
 * in an EventTracker. Also checks that SynchronizedPool hands back released objects last-in
 * first-out, up to its size.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.sync.SynchronizedPool;
import app.view.WeakItemClickListener;
import app.view.WeakTouchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking.EventTracker;

/** View tracking and the synchronized pool. */
@RunWith(RobolectricTestRunner.class)
public class ViewTest {

    @Test
    public void touchListenerKeepsTheEarlierListenerAndRecordsOnlyActionUp() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View button = new View(parent.getContext());
        parent.addView(button);
        List<Integer> delegated = new ArrayList<>();
        button.setOnTouchListener((v, e) -> delegated.add(e.getAction()));
        EventTracker tracker = new EventTracker();
        // Built while the earlier listener is still set on the button, so that is the one it
        // wraps.
        WeakTouchListener listener = new WeakTouchListener(tracker, parent, button);
        button.setOnTouchListener(listener);

        assertTrue(listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        // ACTION_DOWN is passed on but not recorded.
        assertTrue(tracker.recorded.isEmpty());
        assertTrue(listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
        // Both events reached the earlier listener.
        assertEquals(2, delegated.size());
        assertSame(button, tracker.recorded.get(0).getView());
    }

    @Test
    public void itemClickListenerCallsTheDelegateThenRecordsTheList() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ListView list = new ListView(parent.getContext());
        parent.addView(list);
        WeakItemClickListener listener = new WeakItemClickListener();
        listener.tracker = new EventTracker();
        // The fields are set directly; the view and its parent are held only weakly.
        listener.viewRef = new WeakReference(list);
        listener.parentRef = new WeakReference(parent);
        int[] clicked = {-1};
        listener.delegate = (adapterView, view, position, id) -> clicked[0] = position;

        // Position 3 goes to the delegate, then the list itself, not the clicked row, is recorded.
        listener.onItemClick(list, new View(parent.getContext()), 3, 3);
        assertEquals(3, clicked[0]);
        assertSame(list, listener.tracker.recorded.get(0).getView());
    }

    @Test
    public void poolGivesBackReleasedObjectsUpToItsSize() {
        SynchronizedPool pool = new SynchronizedPool();
        assertNull(pool.acquire());
        Object[] objects = {new Object(), new Object(), new Object(), new Object()};
        for (Object obj : objects) {
            assertTrue(pool.release(obj));
        }
        // Four releases fill the pool, so a fifth is refused.
        assertFalse(pool.release(new Object()));
        // Objects come back last released first.
        for (int i = objects.length - 1; i >= 0; i--) {
            assertSame(objects[i], pool.acquire());
        }
        assertNull(pool.acquire());
    }
}
