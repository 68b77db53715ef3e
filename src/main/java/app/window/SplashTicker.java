/*
 * Animates the splash on the main handler, about every 16 ms, updating a percentage and switching
 * images halfway. After SPLASH_DURATION_MS it hides the splash, sets minSplashElapsed and shows
 * the WebView, completing the handshake with AppWebViewClient's pageLoaded flag.
 */
package app.window;

import android.view.View;

import ir.ixmeren.shop.MainActivity;
import ir.ixmeren.shop.R;

public final class SplashTicker implements Runnable {

    public final MainActivity activity;
    public final long startMillis;

    public SplashTicker(MainActivity activity, long startMillis) {
        this.activity = activity;
        this.startMillis = startMillis;
    }

    @Override
    public void run() {
        // Once anything hides the splash, the next tick returns without reposting, which ends the
        // loop.
        if (activity.splashContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        long elapsed = System.currentTimeMillis() - startMillis;

        if (elapsed >= MainActivity.SPLASH_DURATION_MS) {
            activity.splashProgress.setProgress(100);
            activity.splashPercent.setText("100%");

            activity.splashContainer.setVisibility(View.GONE);
            activity.minSplashElapsed = true;

            if (activity.pageLoaded) {
                activity.revealWebView();
            } else {
                activity.webView.setVisibility(View.VISIBLE);
            }

            return;
        }

        // Linear progress over the duration, for example 3500 ms elapsed gives 3500*100/7000 = 50;
        // min caps it at 100.
        int progress = (int) Math.min(100L, elapsed * 100L / MainActivity.SPLASH_DURATION_MS);

        activity.splashProgress.setProgress(progress);
        activity.splashPercent.setText(progress + "%");

        if (elapsed >= MainActivity.SPLASH_SECOND_FRAME_MS) {
            activity.splashImage.setImageResource(R.drawable.splash_second);
        } else {
            activity.splashImage.setImageResource(R.drawable.splash_screen);
        }

        // Reposting itself keeps the loop alive; onDestroy removes it with all other pending
        // callbacks.
        activity.handler.postDelayed(this, 16L);
    }
}
