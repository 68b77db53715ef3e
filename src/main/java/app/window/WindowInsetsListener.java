/*
 * Forwards the window's top and bottom insets to the activity, which applies them as WebView
 * margins; the returned insets are passed through unchanged so other views still receive them.
 */
package app.window;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import ir.ixmeren.shop.MainActivity;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {

    public final MainActivity activity;
    public final int mode;

    public WindowInsetsListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Mode 0 is registered only on API 30 and newer, where the typed Insets query exists; any
        // other mode reads the older system-window inset getters.
        if (mode == MainActivity.DEFAULT_MODE) {
            Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
            activity.applyWebViewInsets(systemBars.top, systemBars.bottom);
            return insets;
        }

        activity.applyWebViewInsets(insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetBottom());
        return insets;
    }
}
