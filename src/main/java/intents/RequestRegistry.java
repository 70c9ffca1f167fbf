package intents;

import collections.RequestMap;

/**
 * The requests still waiting for an answer, by key. Guarded by the registry itself.
 */
public final class RequestRegistry {
    public final RequestMap pending = new RequestMap();
}
