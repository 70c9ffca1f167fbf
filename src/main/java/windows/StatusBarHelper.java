package windows;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Dark status bar icons for a light status bar, or light icons for a dark one.
 */
public final class StatusBarHelper {

    public static void setLightStatusBar(Window window, boolean light) {
        window.getInsetsController().setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
