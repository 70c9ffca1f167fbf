package platform;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Lays the window's content under the system bars or inside them, and hides or shows the bars.
 */
public final class WindowInsetsHelper {

    public static void configure(Window window, boolean edgeToEdge, boolean hideStatusBar, boolean hideNavigationBar) {
        window.setDecorFitsSystemWindows(!edgeToEdge);
        WindowInsetsController controller = window.getInsetsController();
        show(controller, WindowInsets.Type.statusBars(), !hideStatusBar);
        show(controller, WindowInsets.Type.navigationBars(), !hideNavigationBar);
    }

    private static void show(WindowInsetsController controller, int types, boolean visible) {
        if (visible) {
            controller.show(types);
        } else {
            controller.hide(types);
        }
    }
}
