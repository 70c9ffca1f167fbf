package options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.launcher.ClickDispatcher;
import app.launcher.DialogClickListener;

/**
 * The options dialog: a text for its state and an options button. The button asks to reset
 * the view, which DialogClickListener 1 rebuilds and fills with the state again.
 */
public class OptionsFragment extends DialogFragment {
    public Dialog dialog;
    public OptionsState state;
    public TextView stateText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(createContentView(state == null));
        if (state != null) {
            applyState(state);
        }
        return dialog;
    }

    /** A new view; while loading, its text says so until a state is applied. */
    public View createContentView(boolean loading) {
        stateText = new TextView(getActivity());
        stateText.setText(loading ? "Loading…" : "");
        Button button = new Button(getActivity());
        button.setText("Options");
        button.setOnClickListener(new ClickDispatcher(this, 2));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(stateText);
        layout.addView(button);
        return layout;
    }

    public void applyState(OptionsState state) {
        this.state = state;
        stateText.setText(state.text);
    }

    public void onButtonClicked() {
        new AlertDialog.Builder(getActivity())
                .setMessage("Reset the options view?")
                .setPositiveButton("Reset", new DialogClickListener(1, this))
                .show();
    }
}
