package intents;

import android.content.Intent;

/**
 * Handles an Intent handed to it, e.g. once a task it waits for is complete.
 */
public interface IntentHandler {
    void handle(Intent intent);
}
