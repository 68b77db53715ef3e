/*
 * Static wrappers that set the system bar behavior, whether the window's decor fits the system
 * windows, and the light-appearance flags, so callers can keep API-level checks outside.
 */
package app.window;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class SystemBarsHelper {

    public static void setBarsBySwipe(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE);
    }

    public static void setBarsTransient(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public static void disableFitSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    /**
     * A mask of both light flags with a value of 0 clears them, so the status and navigation bar
     * icons are drawn light on the dark pink bars.
     */
    public static void clearBarAppearance(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        );
    }
}
