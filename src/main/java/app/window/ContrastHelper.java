/*
 * Turns off the system's enforced contrast scrim behind the status and navigation bars so a custom
 * bar color shows unchanged.
 */
package app.window;

import android.view.Window;

public abstract class ContrastHelper {
    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void disableNavBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
