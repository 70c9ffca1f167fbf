package requests;

import app.launcher.ConnectionTask;

import com.lottery.app.MainActivity;

/**
 * Takes a request's answer. kind 4: the looked-up address (null on failure) goes to
 * ConnectionTask 0 of the MainActivity target, on its UI thread.
 */
public final class RequestCallback {
    public final int kind;
    public final Object target;

    public RequestCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void onResult(String address) {
        MainActivity activity = (MainActivity) target;
        activity.requestStarted = false;
        activity.runOnUiThread(new ConnectionTask(activity, address, 0));
    }
}
