package web;

import android.webkit.WebViewClient;

/**
 * The base of the app's web view clients (mail body, compose editor, login and web pages); each
 * subclass overrides the WebViewClient callbacks it handles.
 */
public class BaseWebViewClient extends WebViewClient {
}
