/*
 * Checks MainActivity under Robolectric by moving the main looper's clock forward and calling the
 * WebView's client callbacks directly. Each test starts from a freshly set-up activity made in
 * start(). Time then advances through idle(), and those calls add up within a test, so a figure
 * such as 7100 ms is the total since setup. The helpers read the splash text, its drawable's
 * resource id and the bar colours, and build fake requests, responses and errors to feed the
 * client.
 */
package ir.ixmeren.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import app.window.WindowInsetsListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The full ARGB value with alpha 0xFF, because revealed() compares it to the window colours
     * with ==.
     */
    private static final int PINK = 0xFFD60644;
    private static final String URL = "https://samplestore.example/";

    /**
     * Kept so a test can drive the lifecycle further; destroyStopsTheSplashTicks pauses, stops and
     * destroys through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the store URL is already
        // loaded when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
        client = shadowWebView.getWebViewClient();
    }

    /**
     * Runs every task posted to the main looper that falls due within the window; consecutive
     * calls in one test add up to the elapsed time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String percent() {
        return activity.splashPercent.getText().toString();
    }

    private int splashImage() {
        // The resource id the current splash drawable was inflated from, so tests can tell
        // R.drawable.splash_screen from R.drawable.splash_second.
        return shadowOf(activity.splashImage.getDrawable()).getCreatedFromResId();
    }

    /**
     * True only when both the status bar and the navigation bar hold PINK, which these tests treat
     * as the sign of the reveal.
     */
    private boolean revealed() {
        return activity.getWindow().getStatusBarColor() == PINK
                && activity.getWindow().getNavigationBarColor() == PINK;
    }

    /**
     * A null url makes getUrl() return null, which lets subresourceErrorsDoNotReveal check a
     * request with no URL.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url == null ? null : Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The reason phrase stays "Not Found" whatever status is passed, so 503 and 404 responses
     * differ only by their code.
     */
    private static WebResourceResponse response(int status) {
        return new WebResourceResponse("image/svg+xml", "utf-8", status, "Not Found", null, null);
    }

    /**
     * A host-lookup failure, standing for a network error on the main frame or a subresource.
     */
    private static WebResourceError networkError() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        };
    }

    @Test
    public void startLoadsTheStoreHiddenBehindTheSplash() {
        assertEquals(URL, shadowWebView.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(View.VISIBLE, activity.splashContainer.getVisibility());
        assertEquals("0%", percent());
        assertEquals(R.drawable.splash_screen, splashImage());
    }

    @Test
    public void splashProgressFollowsTheClock() {
        idle(1000);
        assertEquals("14%", percent());
        assertEquals(R.drawable.splash_screen, splashImage());

        // Total now 4000 ms: the second splash image is showing while the WebView stays hidden.
        idle(3000);
        assertEquals(R.drawable.splash_second, splashImage());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Total 7100 ms: the splash has reached 100% and is gone, and the WebView is visible even
        // though no page finish was reported.
        idle(3100);
        assertEquals("100%", percent());
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /**
     * The page finishes at 1000 ms, but nothing is revealed at 6800 ms; the reveal comes by 7100
     * ms, and by 7600 ms the splash is gone with its alpha back at 1.
     */
    @Test
    public void pageFinishedDuringSplashIsRevealedAfterIt() {
        idle(1000);
        client.onPageFinished(webView, URL);
        idle(5800);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertFalse(revealed());

        idle(300);
        assertTrue(revealed());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(1f, webView.getAlpha(), 0f);

        idle(500);
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertEquals(1f, activity.splashContainer.getAlpha(), 0f);
    }

    @Test
    public void pageFinishedAfterSplashIsRevealedAtOnce() {
        // The splash is over at 7100 ms, yet without a page finish or main-frame error the bars
        // stay unrevealed.
        idle(7100);
        assertFalse(revealed());

        // With the splash already gone, the reveal happens inside this call, with no idle()
        // needed.
        client.onPageFinished(webView, URL);
        assertTrue(revealed());
    }

    @Test
    public void mainFrameErrorsStillEndInAReveal() {
        client.onReceivedError(webView, request(URL, true), networkError());
        idle(7100);
        assertTrue(revealed());
    }

    @Test
    public void mainFrameHttpErrorAfterSplashRevealsAtOnce() {
        idle(7100);
        client.onReceivedHttpError(webView, request(URL, true), response(503));
        assertTrue(revealed());
    }

    /**
     * Subresource failures, including one whose URL is null, neither reveal nor log under
     * SAMPLE_SVG; only the .SVG request logs, which shows the match ignores letter case and
     * records the status.
     */
    @Test
    public void subresourceErrorsDoNotReveal() {
        idle(7100);
        client.onReceivedError(webView, request(URL + "app.js", false), networkError());
        client.onReceivedHttpError(webView, request(URL + "logo.png", false), response(404));
        client.onReceivedHttpError(webView, request(null, false), response(404));
        assertFalse(revealed());
        assertTrue(ShadowLog.getLogsForTag("SAMPLE_SVG").isEmpty());

        client.onReceivedHttpError(webView, request(URL + "icons/Cart.SVG", false), response(404));
        assertEquals(1, ShadowLog.getLogsForTag("SAMPLE_SVG").size());
        assertTrue(ShadowLog.getLogsForTag("SAMPLE_SVG").get(0).msg.contains("status=404"));
    }

    /**
     * The script is not handed over 400 ms after the page finish but is by 600 ms, and it carries
     * the same colour as PINK.
     */
    @Test
    public void headerScriptIsHandedOverAfterPageFinish() {
        client.onPageFinished(webView, URL);
        idle(400);
        assertNull(shadowWebView.getLastEvaluatedJavascript());

        idle(200);
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("#D60644"));
    }

    @Test
    public void systemBarInsetsBecomeWebViewMargins() {
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 40, 0, 60))
                .build();
        View decor = activity.getWindow().getDecorView();

        decor.dispatchApplyWindowInsets(insets);
        // Read once and checked again after the second inset pass, so both passes must update this
        // same LayoutParams object.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(40, lp.topMargin);
        assertEquals(60, lp.bottomMargin);

        WindowInsets legacy = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .build();
        // Calls the listener directly instead of dispatching through the decor view, and expects
        // the same margin result.
        new WindowInsetsListener(activity, 1).onApplyWindowInsets(decor, legacy);
        assertEquals(24, lp.topMargin);
        assertEquals(48, lp.bottomMargin);
    }

    /**
     * With history, back calls goBack once and keeps the activity; without it, back finishes the
     * activity.
     */
    @Test
    public void backGoesBackInHistoryElseCloses() {
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksStayInTheApp() {
        assertFalse(client.shouldOverrideUrlLoading(webView, request(URL + "cart", true)));
    }

    /**
     * After destroy, 8000 ms of looper time changes nothing: the text stays at 0% and the splash
     * is never set to GONE.
     */
    @Test
    public void destroyStopsTheSplashTicks() {
        controller.pause().stop().destroy();
        idle(8000);
        assertEquals("0%", percent());
        assertNotEquals(View.GONE, activity.splashContainer.getVisibility());
    }
}
