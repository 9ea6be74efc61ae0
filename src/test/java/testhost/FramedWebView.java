package testhost;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web view under Robolectric, which has no web renderer. WebView.setFrame hands the view's frame to the
 * renderer, which on a device sets it back through WebView.PrivateAccess.super_setFrame; Robolectric's stand-in
 * renderer never does, so a web view and the views it holds (an event's detail rows, a mail's header) stay 0x0 and
 * are not drawn. This sets the frame as the device's renderer does; all else is Robolectric's ShadowWebView.
 */
@Implements(WebView.class)
public class FramedWebView extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return webView.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }
}
