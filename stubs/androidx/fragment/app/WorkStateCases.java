// Stand-in for the work state helper that the app reaches in androidx.fragment's package, written from its caller (DispatchTask).
package androidx.fragment.app;

/**
 * Maps a work state ordinal to the switch case of DispatchTask.onChanged.
 */
public final class WorkStateCases {

    /** 1 running, 2 succeeded, 3 failed, 0 enqueued, blocked or cancelled. */
    public static int caseOf(int state) {
        return state >= 1 && state <= 3 ? state : 0;
    }
}
