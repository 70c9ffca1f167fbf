package info;

import core.Sdk;

/**
 * A background step for an SDK id. kind 1: the background start, which marks the id started.
 */
public final class InfoTask implements Runnable {
    public final String id;
    public final int kind;

    public InfoTask(String id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                Sdk.INSTANCE.started.add(id);
                break;
        }
    }
}
