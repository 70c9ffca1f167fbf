package tracking;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Reads the listeners set on a view; Android keeps them in the view's listener info.
 */
public final class ViewListeners {

    /** The touch listener set on the view now, or null. */
    public static View.OnTouchListener getTouchListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnTouchListener");
            listenerField.setAccessible(true);
            return (View.OnTouchListener) listenerField.get(info);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
