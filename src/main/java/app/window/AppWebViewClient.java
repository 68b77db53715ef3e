/*
 * Drives the splash-to-page handoff from WebView load events: each main-frame outcome sets the
 * activity's pageLoaded flag and reveals the page only if the minimum splash time has already
 * passed; otherwise SplashTicker reveals it later. Page finish also schedules the header script.
 */
package app.window;

import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.ixmeren.shop.MainActivity;

public final class AppWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView itself load every navigation, so links stay inside the
        // app.
        return false;
    }

    @Override
    public void onReceivedHttpError(
            WebView view,
            WebResourceRequest request,
            WebResourceResponse errorResponse) {

        super.onReceivedHttpError(view, request, errorResponse);

        // A null request URL becomes an empty string, so the SVG check below never throws.
        String url = request.getUrl() != null ? request.getUrl().toString() : "";

        if (url.toLowerCase().contains(".svg")) {
            Log.e(
                    "SAMPLE_SVG",
                    "SVG HTTP ERROR: "
                            + url
                            + " status="
                            + errorResponse.getStatusCode()
                            + " reason="
                            + errorResponse.getReasonPhrase()
                            + " type="
                            + errorResponse.getMimeType()
            );
        }

        // Subresource failures are only logged; a failed main page still counts as loaded so the
        // splash never waits forever.
        if (request.isForMainFrame()) {
            activity.pageLoaded = true;

            if (activity.minSplashElapsed) {
                activity.revealWebView();
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view,
            WebResourceRequest request) {

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(
            WebView view,
            WebResourceRequest request,
            WebResourceError error) {

        super.onReceivedError(view, request, error);

        if (request.isForMainFrame()) {
            activity.pageLoaded = true;

            if (activity.minSplashElapsed) {
                activity.revealWebView();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Runs for every finished page, and the script's own install flag prevents duplicate
        // listeners when the same document reports twice.
        activity.pageLoaded = true;

        // Mode 1 selects the WebView branch of DelayedAction; the 500 ms delay gives the page time
        // to lay out its header before the script measures it.
        view.postDelayed(new DelayedAction(view, 1), 500L);

        if (activity.minSplashElapsed) {
            activity.revealWebView();
            activity.splashContainer.setVisibility(View.GONE);
        }
    }
}
