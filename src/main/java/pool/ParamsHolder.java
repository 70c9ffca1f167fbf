package pool;

/**
 * A small object pool. Released objects are kept, up to size, and handed out again by acquire.
 * kind names what the pool holds.
 */
public class ParamsHolder {
    public final int kind;
    public final Object[] pool;
    public int count;

    public ParamsHolder(int kind, int size) {
        this.kind = kind;
        this.pool = new Object[size];
    }

    /** A kept object, or null when the pool is empty. */
    public Object acquire() {
        if (count == 0) {
            return null;
        }
        Object obj = pool[--count];
        pool[count] = null;
        return obj;
    }

    /** Keeps obj; false when the pool is full. */
    public boolean release(Object obj) {
        if (count == pool.length) {
            return false;
        }
        pool[count++] = obj;
        return true;
    }
}
