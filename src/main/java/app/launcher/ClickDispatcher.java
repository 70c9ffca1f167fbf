/*
 * Sends one view click to one of three owners picked by the kind given at construction: kind 0
 * finishes a GameActivity, kind 1 cancels a CancelableDialog, and any other value calls
 * onButtonClicked on an OptionsFragment.
 */
package app.launcher;

import android.view.View;

import checks.NullChecks;

import com.lottery.app.GameActivity;

import dialog.CancelableDialog;

import options.OptionsFragment;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    /**
     * Stored under the context-menu listener type and cast in onClick to the class its kind needs,
     * so kind and target must be paired correctly when constructed.
     */
    public final View.OnCreateContextMenuListener target;

    public ClickDispatcher(View.OnCreateContextMenuListener target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                GameActivity gameActivity = (GameActivity) target;
                gameActivity.finish();
                return;
            case 1:
                CancelableDialog cancelableDialog = (CancelableDialog) target;
                NullChecks.checkNotNull("this$0", cancelableDialog);
                cancelableDialog.cancel();
                return;
            default:
                OptionsFragment optionsFragment = (OptionsFragment) target;
                NullChecks.checkNotNull("this$0", optionsFragment);
                optionsFragment.onButtonClicked();
                return;
        }
    }
}
