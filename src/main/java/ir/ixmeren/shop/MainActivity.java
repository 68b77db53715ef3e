/*
 * Hosts a full-screen WebView behind a timed splash. onCreate hides the system bars, installs the
 * inset listener, configures and loads the WebView, then starts SplashTicker. Two flags,
 * pageLoaded and minSplashElapsed, are shared with AppWebViewClient and SplashTicker: whichever of
 * page load and the minimum splash time comes second calls revealWebView, which fades the splash,
 * shows pink bars and re-requests insets so the WebView sits between them.
 */
package ir.ixmeren.shop;

import app.window.AppWebViewClient;
import app.window.ContrastHelper;
import app.window.DelayedAction;
import app.window.SplashTicker;
import app.window.SystemBarsHelper;
import app.window.WindowInsetsListener;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainActivity extends Activity {

    public static final int DEFAULT_MODE = 0;

    public FrameLayout splashContainer;
    public ProgressBar splashProgress;
    public TextView splashPercent;
    public ImageView splashImage;
    public WebView webView;

    /**
     * Created on the main thread in field initialization, so posted ticks run on the UI looper.
     */
    public final Handler handler = new Handler();

    /**
     * Both flags are only written on the main thread by WebView callbacks and the ticker, so no
     * synchronization is used.
     */
    public boolean pageLoaded = false;
    public boolean minSplashElapsed = false;

    /**
     * Requires the WebView's parent to be a FrameLayout because of the cast; returns early if
     * called by an inset pass before onCreate has looked up the WebView.
     */
    public final void applyWebViewInsets(int top, int bottom) {
        if (webView == null) return;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();

        // Layout params are reset only when a margin changes, avoiding a new layout pass on every
        // repeated inset dispatch.
        if (lp.topMargin != top || lp.bottomMargin != bottom) {
            lp.topMargin = top;
            lp.bottomMargin = bottom;
            webView.setLayoutParams(lp);
        }

        webView.setPadding(0, 0, 0, 0);
        webView.setClipToPadding(true);
    }

    /**
     * Can run more than once, from the ticker, page finish or a main-frame error; each call
     * repeats the same idempotent view and window changes.
     */
    public final void revealWebView() {
        if (webView == null) {
            return;
        }

        webView.setAlpha(1f);
        webView.setVisibility(View.VISIBLE);

        // The end action, mode 0, sets the splash GONE after the 450 ms fade and restores its
        // alpha.
        splashContainer.animate()
                .alpha(0f)
                .setDuration(450L)
                .withEndAction(new DelayedAction(this, DEFAULT_MODE))
                .start();

        Window window = getWindow();

        // Same color as the header script's '#D60644', so bars and page header match.
        final int pink = Color.rgb(214, 6, 68);

        window.setStatusBarColor(pink);
        window.setNavigationBarColor(pink);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContrastHelper.disableStatusBarContrast(window);
            ContrastHelper.disableNavBarContrast(window);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The swipe behavior keeps bars persistently visible once shown, unlike the transient
            // behavior set in onCreate.
            window.getInsetsController().show(
                    WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()
            );
            SystemBarsHelper.setBarsBySwipe(window.getInsetsController());
            SystemBarsHelper.clearBarAppearance(window.getInsetsController());
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(0);
        }

        // Force Android to apply the fixed WebView container insets after the WebView becomes visible.
        getWindow().getDecorView().requestApplyInsets();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        splashContainer = findViewById(R.id.splash_container);
        splashProgress = findViewById(R.id.splash_progress);
        splashPercent = findViewById(R.id.splash_percent);
        splashImage = findViewById(R.id.splash);

        webView = findViewById(R.id.webview);
        // INVISIBLE rather than GONE keeps the WebView laid out, so it can load and measure the
        // page behind the splash.
        webView.setVisibility(View.INVISIBLE);

        Window window = getWindow();

        // Starts immersive: bars hidden and revealed only temporarily by swipe until revealWebView
        // shows them for good.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SystemBarsHelper.disableFitSystemWindows(window);
            window.getInsetsController().hide(
                    WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()
            );
            SystemBarsHelper.setBarsTransient(window.getInsetsController());
        } else {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }

        // Mode 0 on API 30 and newer uses typed system-bar insets; older versions get mode 1 and
        // the legacy inset getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SystemBarsHelper.disableFitSystemWindows(getWindow());

            getWindow().getDecorView().setOnApplyWindowInsetsListener(new WindowInsetsListener(this, DEFAULT_MODE));
        } else {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new WindowInsetsListener(this, 1));
        }

        // DOM storage and JavaScript are needed for the site and for the injected header script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.setWebViewClient(new AppWebViewClient(this));

        webView.loadUrl("https://samplestore.example/");

        splashProgress.setProgress(0);
        splashPercent.setText("0%");
        splashImage.setImageResource(R.drawable.splash_screen);

        // Posting the first tick starts the splash loop with the load already in progress.
        handler.post(new SplashTicker(this, System.currentTimeMillis()));
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending ticker run and delayed action, so none touches views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Total splash time before the WebView is shown even if the page has not finished; the second
     * image appears halfway at 3500 ms.
     */
    public static final long SPLASH_DURATION_MS = 7000L;
    public static final long SPLASH_SECOND_FRAME_MS = 3500L;
}
