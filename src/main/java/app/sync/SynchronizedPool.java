/*
 * Wraps the ParamsHolder pool, built with the arguments 12 and 4, so that every acquire and
 * release runs while holding the one public lock object.
 */
package app.sync;

import pool.ParamsHolder;

public final class SynchronizedPool extends ParamsHolder {

    public final Object lock = new Object();

    public SynchronizedPool() {
        super(12, 4);
    }

    @Override
    public final Object acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public final boolean release(Object obj) {
        synchronized (lock) {
            return super.release(obj);
        }
    }
}
