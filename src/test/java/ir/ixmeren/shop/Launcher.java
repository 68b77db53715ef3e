/*
 * The start of the app on this machine: Robolectric stands in for Android as its host. This class
 * does the host's part only. It launches MainActivity, runs the main looper through the splash and
 * prints what the screen shows. Robolectric's WebView loads nothing, so at 2 s this class reports
 * the page finished through the WebView's own client, as the stand-in for the real page load.
 * Run with: mvn -q test -Dtest=Launcher
 */
package ir.ixmeren.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.webView;
        ShadowWebView shadowWebView = shadowOf(webView);

        for (int millis = 0; millis <= 8000; millis += 100) {
            if (millis == 2000) {
                System.out.println("page load reported finished");
                shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
            }
            if (millis % 1000 == 0) {
                int image = shadowOf(activity.splashImage.getDrawable()).getCreatedFromResId();
                System.out.println(millis + " ms: splash " + activity.splashPercent.getText()
                        + ", image " + activity.getResources().getResourceEntryName(image));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("splash visible: " + activity.splashContainer.isShown());
        System.out.println("WebView visible: " + webView.isShown());
        System.out.println("URL loaded: " + shadowWebView.getLastLoadedUrl());
        System.out.printf("status bar: #%06X, navigation bar: #%06X%n",
                activity.getWindow().getStatusBarColor() & 0xFFFFFF,
                activity.getWindow().getNavigationBarColor() & 0xFFFFFF);
        String script = shadowWebView.getLastEvaluatedJavascript();
        System.out.println("header script handed to the page: "
                + (script == null ? "none" : script.length() + " characters"));
    }
}
