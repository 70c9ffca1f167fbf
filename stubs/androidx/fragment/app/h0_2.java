// Stand-in for androidx.fragment's h0_2, written from its caller in this app (DispatchTask).
package androidx.fragment.app;

/**
 * Maps a work state ordinal to the switch index of DispatchTask.onChanged.
 */
public final class h0_2 {

    /** 1 running, 2 succeeded, 3 failed, 0 enqueued, blocked or cancelled. */
    public static int d(int state) {
        return state >= 1 && state <= 3 ? state : 0;
    }
}
