package collections;

import java.util.HashMap;

import tasks.PendingTask;

/**
 * Pending requests by key: the task of each request not yet answered.
 */
public final class RequestMap extends HashMap<String, PendingTask> {
}
