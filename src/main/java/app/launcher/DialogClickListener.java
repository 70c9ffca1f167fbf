/*
 * Handles a dialog button press for one of two owners chosen by kind: kind 0 finishes the
 * MainActivity, and any other kind rebuilds an OptionsFragment's content in place.
 */
package app.launcher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import checks.NullChecks;

import com.lottery.app.MainActivity;

import options.OptionsFragment;

import options.OptionsState;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.finish();
                return;
            default:
                OptionsFragment optionsFragment = (OptionsFragment) target;
                NullChecks.checkNotNull("this$0", optionsFragment);
                // The view is built with false and swapped into the existing dialog, if there is
                // one, instead of opening a new dialog; a saved state is then reapplied to the
                // fresh views so earlier choices survive the rebuild.
                View view = optionsFragment.createContentView(false);
                Dialog dialog = optionsFragment.dialog;
                if (dialog != null) {
                    dialog.setContentView(view);
                }
                OptionsState optionsState = optionsFragment.state;
                if (optionsState != null) {
                    optionsFragment.applyState(optionsState);
                    return;
                }
                return;
        }
    }
}
