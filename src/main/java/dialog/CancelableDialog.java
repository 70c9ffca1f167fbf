/*
 * A dialog whose content is built in the constructor: the message text above a Close button, in a
 * vertical layout.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.launcher.ClickDispatcher;

/**
 * A dialog with a message and a close button that cancels it.
 */
public final class CancelableDialog extends Dialog {
    public CancelableDialog(Context context, String message) {
        super(context);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        Button close = new Button(context);
        close.setText("Close");
        // ClickDispatcher gets this dialog and kind 1. The layout exists before show is called, so
        // the button is wired from the start.
        close.setOnClickListener(new ClickDispatcher(this, 1));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(messageView);
        layout.addView(close);
        setContentView(layout);
    }
}
