/*
 * A Runnable whose action depends on mode: mode 0 finishes hiding the splash after its fade, and
 * any other mode injects a script into the loaded page that pins the height and pink color of the
 * page header.
 */
package app.window;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import ir.ixmeren.shop.MainActivity;

public final class DelayedAction implements Runnable {

    public final KeyEvent.Callback target;
    public final int mode;

    /**
     * Activity and View both implement KeyEvent.Callback, so one field can hold either the
     * MainActivity or the WebView; the mode must match the actual type or the cast in run throws
     * ClassCastException.
     */
    public DelayedAction(KeyEvent.Callback target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Runs as the fade-out end action, so the view is first removed from layout and then its
        // alpha is reset to 1, leaving it ready to be shown again.
        if (mode == MainActivity.DEFAULT_MODE) {
            MainActivity activity = (MainActivity) target;
            activity.splashContainer.setVisibility(View.GONE);
            activity.splashContainer.setAlpha(1f);
            return;
        }

        WebView view = (WebView) target;

        // The script installs once per page, using a window flag. It picks the best header among
        // visible elements starting within 8px of the top, wider than 72% of the viewport and 45
        // to 220px tall. A logo word or image adds 100000000 to the area, so a 400x60 logo bar
        // scores 100024000 and beats any larger bar without one. It caches the first measured
        // height, fixes height, min and max height and pink background, and reapplies on timers,
        // resize, scroll and DOM changes. Errors are swallowed, and no result callback is given.
        view.evaluateJavascript(
                "(function(){try{if(window.__sampleHeaderLockInstalled)return;" +
                        "window.__sampleHeaderLockInstalled=true;" +
                        "var pink='#D60644',header=null,h=0;" +
                        "function findHeader(){var els=document.querySelectorAll('body *'),best=null,bestScore=0;" +
                        "for(var i=0;i<els.length;i++){var e=els[i],r=e.getBoundingClientRect(),cs=getComputedStyle(e);" +
                        "if(r.top<=8&&r.width>window.innerWidth*0.72&&r.height>=45&&r.height<=220" +
                        "&&cs.display!=='none'&&cs.visibility!=='hidden'){" +
                        "var txt=(e.innerText||'').toLowerCase();" +
                        "var hasLogo=txt.indexOf('samplestore')>=0||txt.indexOf('نمونه')>=0||e.querySelector('img');" +
                        "var score=(hasLogo?100000000:0)+r.width*r.height;" +
                        "if(score>bestScore){best=e;bestScore=score;}}}" +
                        "return best;}" +
                        "function apply(){if(!header||!document.documentElement.contains(header))header=findHeader();" +
                        "if(!header)return;if(!h)h=Math.round(header.getBoundingClientRect().height);" +
                        "if(h<45||h>220)return;" +
                        "header.style.setProperty('height',h+'px','important');" +
                        "header.style.setProperty('min-height',h+'px','important');" +
                        "header.style.setProperty('max-height',h+'px','important');" +
                        "header.style.setProperty('box-sizing','border-box','important');" +
                        "header.style.setProperty('background-color',pink,'important');" +
                        "header.style.setProperty('background-image','none','important');}" +
                        "setTimeout(apply,100);setTimeout(apply,700);setTimeout(apply,1500);" +
                        "window.addEventListener('resize',function(){setTimeout(apply,50);});" +
                        "window.addEventListener('scroll',function(){apply();},{passive:true});" +
                        "new MutationObserver(function(){setTimeout(apply,0);}).observe(document.documentElement,{subtree:true,childList:true,attributes:true,attributeFilter:['class','style']});" +
                        "}catch(e){}})();",
                null
        );
    }
}
