package runnables;

import android.widget.Toast;

import com.lottery.app.MainActivity;

/**
 * Tells the user what the launcher is doing. kind 1: an address is being looked up; any other
 * kind: the address is being checked.
 */
public final class ActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                Toast.makeText(activity, "Looking for an available address…", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(activity, "Checking the address…", Toast.LENGTH_SHORT).show();
        }
    }
}
