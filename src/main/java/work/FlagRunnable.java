/*
 * Sets a shared AtomicBoolean when run, so a later check or another thread can see that the task
 * ran.
 */
package work;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Changes a flag when run. kind 1: sets it.
 */
public final class FlagRunnable implements Runnable {
    public final AtomicBoolean flag;
    public final int kind;

    public FlagRunnable(AtomicBoolean flag, int kind) {
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind but 1 leaves the flag as it is.
        switch (kind) {
            case 1:
                flag.set(true);
                break;
        }
    }
}
