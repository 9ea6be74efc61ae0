/*
 * Wraps a WebView and keeps a flag, set through markLoaded, recording that it has loaded.
 */
package web.shell;

import android.webkit.WebView;

public class WebViewHolder {
    private WebView webView;

    private WebViewHelper helper = null;

    private boolean loaded = false;

    /**
     * Synchronized, so the flag is written under this holder's lock.
     */
    public synchronized void markLoaded() {
        loaded = true;
    }

    public WebViewHolder(WebView webView) {
        this.webView = webView;
    }
}
