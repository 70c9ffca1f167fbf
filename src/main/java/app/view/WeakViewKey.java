/*
 * Pairs a view, held weakly so the key does not keep it alive, with a non-null map key string;
 * both are null-checked at construction.
 */
package app.view;

import android.view.View;

import checks.NullChecks;

import java.lang.ref.WeakReference;

public final class WeakViewKey {

    public final WeakReference viewRef;
    public final String key;

    public WeakViewKey(View view, String viewMapKey) {
        NullChecks.checkNotNull("view", view);
        NullChecks.checkNotNull("viewMapKey", viewMapKey);
        this.viewRef = new WeakReference(view);
        this.key = viewMapKey;
    }

    /**
     * Returns null once the view has been garbage collected.
     */
    public final View getView() {
        WeakReference ref = this.viewRef;
        if (ref != null) {
            return (View) ref.get();
        }
        return null;
    }

}
