/*
 * Hosts an HTML rich-text editor loaded from a bundled asset and drives it by building JavaScript
 * calls to an RE object in that page. Every command goes through executeJs into a queue that holds
 * scripts until onPageFinished reports the editor page loaded, then runs them in submission order
 * on the main thread. The page talks back through the dtRichEditor bridge: callback caches the
 * HTML and notifies the text listener, stateCheck turns a state string into formatting types and a
 * font size, and caretYChanged forwards the caret position. String arguments are escaped by
 * escapeJsString before they are placed inside single-quoted JS literals.
 */
package com.alibaba.mail.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.util2.AppUtils;
import app.util2.BitmapUtils;
import app.util2.KeyboardUtils;
import app.util2.LanguageUtil;
import app.util2.StringUtils2;
import app.log4.Logger2;
import app.util4.MainHandler;
import web.BaseWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RichEditor extends WebView {

    private TextChangeListener textChangeListener;

    private DecorationChangeListener decorationChangeListener;

    private InitialLoadListener initialLoadListener;

    private CaretYChangeListener caretYChangeListener;

    private String html;
    /**
     * Last state string handled by stateCheck; starts empty and is reset to empty after a failed
     * parse so the same data is retried next time.
     */
    private String lastState = "";
    /**
     * Written by EditorWebViewClient.onPageFinished and read by the queue; while false, every
     * script waits in pendingScripts.
     */
    private boolean pageLoaded = false;
    /**
     * Also serves as the lock for both queue methods, so adding and draining never interleave.
     */
    private final List<Runnable> pendingScripts = new ArrayList<>();

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);
        WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;
        getSettings().setTextSize(textSize);

        WebChromeClient webChromeClient = new WebChromeClient();
        setWebChromeClient(webChromeClient);

        EditorWebViewClient viewClient = createWebViewClient();
        setWebViewClient(viewClient);

        if (AppUtils.isDebuggable(getContext())) {
            setWebContentsDebuggingEnabled(true);
        }

        // Exposes the @JavascriptInterface methods below (callback, stateCheck, log,
        // caretYChanged) to the page under this name.
        addJavascriptInterface(this, "dtRichEditor");

        loadUrl("file:///android_asset/richedit/editor.html");
        // Runs before the page has loaded, so any alignment scripts produced here wait in the
        // queue until onPageFinished sets pageLoaded.
        applyGravity(context, attrs);
        LanguageUtil.applyUserLanguage(getContext());
    }

    private void applyGravity(Context context, AttributeSet attrs) {
        final int[] attributes = new int[]{android.R.attr.gravity};
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, attributes);

        int index = 0;
        // Only an exact single gravity value matches a case; combined flags such as left|top equal
        // none of them and fall to default, as does the -1 used when the attribute is absent.
        int gravity = styledAttrs.getInt(index, -1);
        switch (gravity) {
            case Gravity.RIGHT:
                executeJs("javascript:RE.setTextAlign(\"right\")");
                break;
            case Gravity.TOP:
                executeJs("javascript:RE.setVerticalAlign(\"top\")");
                break;
            case Gravity.CENTER:
                executeJs("javascript:RE.setVerticalAlign(\"middle\")");
                executeJs("javascript:RE.setTextAlign(\"center\")");
                break;
            case Gravity.LEFT:
                executeJs("javascript:RE.setTextAlign(\"left\")");
                break;
            case Gravity.BOTTOM:
                executeJs("javascript:RE.setVerticalAlign(\"bottom\")");
                break;
            case Gravity.CENTER_VERTICAL:
                executeJs("javascript:RE.setVerticalAlign(\"middle\")");
                break;
            case Gravity.CENTER_HORIZONTAL:
                executeJs("javascript:RE.setTextAlign(\"center\")");
                break;
            default:
                break;
        }

        styledAttrs.recycle();
    }

    @JavascriptInterface
    public void callback(String text) {
        // Bridge methods are invoked on a WebView background thread, so this field and the
        // listener call happen off the UI thread.
        this.html = text;
        if (this.textChangeListener != null) {
            textChangeListener.onTextChanged(text);
        }
    }

    /**
     * Queues the script in order and re-checks every 20 ms with no retry limit, so a script waits
     * for as long as pageLoaded stays false.
     */
    protected void evaluateWhenLoaded(final String script, final ValueCallback<String> callback) {
        synchronized (pendingScripts) {
            // A new script may bypass the queue only if nothing is still waiting, otherwise it
            // would run ahead of earlier commands.
            if (this.pageLoaded && pendingScripts.isEmpty()) {
                this.evaluateOnUiThread(script, callback);
            } else {
                pendingScripts.add(() -> evaluateOnUiThread(script, callback));
                // Only the first queued script schedules a drain; later ones ride on that pending
                // drain.
                if (pendingScripts.size() == 1) {
                    postDelayed(this::drainPendingScripts, 20L);
                }
            }
        }
    }

    private void drainPendingScripts() {
        synchronized (pendingScripts) {
            // Keeps polling every 20 ms until the editor page reports loaded; the queue is kept
            // intact meanwhile.
            if (!this.pageLoaded) {
                postDelayed(this::drainPendingScripts, 20L);
                return;
            }
            for (Runnable pending : pendingScripts) {
                // Each run only posts evaluateJavascript to the main handler, so order is
                // preserved and no script executes while the lock is held.
                pending.run();
            }
            pendingScripts.clear();
        }
    }

    public void focusEditor() {
        // Does nothing if the view already has focus; otherwise it focuses the native view, the
        // page caret, then shows the keyboard after 200 ms.
        if (!this.hasFocus()) {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.requestFocus();
            String js = "javascript:RE.focus();";
            this.executeJs(js);
            KeyboardUtils.showKeyboardDelayed(this, 200L);
        }
    }

    public void insertImage(String url, String alt) {
        // prepareInsert runs first, then the insert, both through the same queue so their order is
        // kept.
        executeJs("javascript:RE.prepareInsert();");
        String js = "javascript:RE.insertImage('" + escapeJsString(url) + "', '" + escapeJsString(alt) + "');";
        executeJs(js);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Replaces the View background behavior: the drawable becomes a PNG data URL set as the
        // page background, and the bitmap is recycled once it is encoded.
        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        String base64 = BitmapUtils.bitmapToBase64(bitmap);
        bitmap.recycle();
        String js = "javascript:RE.setBackgroundImage('" + "url(data:image/png;base64," + base64 + ")" + "');";
        executeJs(js);
    }

    @Override
    public void setBackgroundResource(int resId) {
        Bitmap bitmap = BitmapUtils.decodeResource(this.getContext(), resId);
        String base64 = BitmapUtils.bitmapToBase64(bitmap);
        bitmap.recycle();
        String js = "javascript:RE.setBackgroundImage('" + "url(data:image/png;base64," + base64 + ")" + "');";
        executeJs(js);
    }

    public void setBackground(String url) {
        // The URL is escaped for the single-quoted JS string but placed unquoted inside CSS url().
        String js = "javascript:RE.setBackgroundImage('url(" + escapeJsString(url) + ")');";
        executeJs(js);
    }

    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    public void setEditorFontColor(int color) {
        // colorToHex drops alpha, so a translucent color is sent fully opaque.
        String js = "javascript:RE.setBaseTextColor('" + this.colorToHex(color) + "');";
        executeJs(js);
    }

    public void setEditorFontSize(int px) {
        // Integer pixels are sent with a px suffix, e.g. 14 becomes '14px'.
        String js = "javascript:RE.setBaseFontSize('" + px + "px');";
        executeJs(js);
    }

    public void setEditorHeight(int px) {
        String js = "javascript:RE.setHeight('" + px + "px');";
        executeJs(js);
    }

    public void setEditorWidth(int px) {
        String js = "javascript:RE.setWidth('" + px + "px');";
        executeJs(js);
    }

    public void setFontSize(int fontSize) {
        // Out-of-range values are only logged; the value is still sent to the page unchanged.
        if (fontSize > 7 || fontSize < 1) {
            Log.e("RichEditor", "Font size should have a value between 1-7");
        }
        String js = "javascript:RE.setFontSize('" + fontSize + "');";
        executeJs(js);
    }

    public void setHeading(int heading) {
        String js = "javascript:RE.setHeading('" + heading + "');";
        executeJs(js);
    }

    public void setHtml(String contents) {
        // Null is treated as empty content.
        if (contents == null) {
            contents = "";
        }

        try {
            // The URL-encoded text contains only letters, digits, . - * _ + and % escapes, so it
            // cannot end the single-quoted literal; spaces become '+'.
            String encoded = URLEncoder.encode(contents, "UTF-8");
            String js = "javascript:RE.setHtml('" + encoded + "');";
            executeJs(js);
        } catch (UnsupportedEncodingException ex) {
            Logger2.errorWithThrowable("RichEditor", ex);
        }

        // The cached HTML is updated at once, before the queued script reaches the page, and even
        // if encoding failed.
        html = contents;
    }

    public void setInputEnabled(Boolean inputEnabled) {
        // A null Boolean is concatenated as the text null.
        String js = "javascript:RE.setInputEnabled(" + inputEnabled + ")";
        executeJs(js);
    }

    public void setOnCaretYChangeListener(CaretYChangeListener listener) {
        this.caretYChangeListener = listener;
    }

    public void setOnDecorationChangeListener(DecorationChangeListener listener) {
        this.decorationChangeListener = listener;
    }

    public void setOnInitialLoadListener(InitialLoadListener listener) {
        this.initialLoadListener = listener;
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Mirrors the native padding into the page as CSS pixel values.
        String js = "javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');";
        executeJs(js);
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        // Start is always treated as left and end as right, whatever the layout direction.
        this.setPadding(start, top, end, bottom);
    }

    public void setPlaceholder(String placeholder) {
        String js = "javascript:RE.setPlaceholder('" + escapeJsString(placeholder) + "');";
        executeJs(js);
    }

    public void setTextBackgroundColor(int color) {
        // Two queued scripts: prepareInsert and then the color change.
        String js = "javascript:RE.prepareInsert();";
        executeJs(js);

        js = "javascript:RE.setTextBackgroundColor('" + this.colorToHex(color) + "');";
        executeJs(js);
    }

    public void setTextColor(int color) {
        String js = "javascript:RE.prepareInsert();";
        executeJs(js);

        js = "javascript:RE.setTextColor('" + this.colorToHex(color) + "');";
        executeJs(js);
    }

    public void toggleBold() {
        String js = "javascript:RE.setBold();";
        executeJs(js);
    }

    public void toggleBullets() {
        String js = "javascript:RE.setBullets();";
        executeJs(js);
    }

    public void toggleItalic() {
        String js = "javascript:RE.setItalic();";
        executeJs(js);
    }

    public void toggleNumbers() {
        String js = "javascript:RE.setNumbers();";
        executeJs(js);
    }

    public void toggleUnderline() {
        String js = "javascript:RE.setUnderline();";
        executeJs(js);
    }

    protected EditorWebViewClient createWebViewClient() {
        return new EditorWebViewClient();
    }

    private String colorToHex(int color) {
        // Masks off alpha and prints six uppercase hex digits, e.g. 0x80336699 gives #336699.
        return String.format("#%06X", color & 0xffffff);
    }

    private static String escapeJsString(String value) {
        // String.valueOf turns a null argument into the four characters null, so null never throws
        // here.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '<':
                case '>':
                case '\u2028':
                case '\u2029':
                    sb.append(String.format(Locale.ENGLISH, "\\u%04X", (int) c));
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.ENGLISH, "\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    public String getHtml() {
        // Returns the last value from setHtml or the page callback; null until either has run.
        return html;
    }

    protected void executeJs(String js) {
        this.evaluateWhenLoaded(js, null);
    }

    private void evaluateJavascript2(String script, ValueCallback<String> resultCallback) {
        evaluateJavascript(script, resultCallback);
    }

    private void evaluateOnUiThread(final String js, final ValueCallback<String> callback) {
        // evaluateJavascript must be called on the UI thread, so it is posted to the main handler
        // even when called from there.
        MainHandler.getInstance().post(() -> evaluateJavascript2(js, callback));
    }

    @JavascriptInterface
    public void stateCheck(String data) {
        // Identical consecutive states are ignored, so the listener only hears about changes.
        if (TextUtils.equals(data, this.lastState)) {
            return;
        }

        this.lastState = data;

        try {
            Uri uri = Uri.parse(data);

            String fontSize = uri.getQueryParameter("fontSize");
            String host = uri.getHost().toUpperCase(Locale.ENGLISH);

            List<String> names = Arrays.asList(host.split(","));
            List<Type> types = new ArrayList<>();
            // Types are collected in enum declaration order, not host order, and each at most
            // once; unknown names are dropped.
            for (Type type : Type.values()) {
                if (names.contains(type.name())) {
                    types.add(type);
                }
            }

            double size = StringUtils2.parseNumber(fontSize);

            if (this.decorationChangeListener != null) {
                this.decorationChangeListener.onDecorationChanged(host, types, size);
            }
        } catch (Throwable ex) {
            Logger2.errorWithThrowable("RichEditor", ex);
            this.lastState = "";
        }
    }

    @JavascriptInterface
    public void log(String message) {
        Logger2.warn("RichEditor", app.util4.StringUtils2.concatStrings("js: ", message));
    }

    @JavascriptInterface
    public void caretYChanged(int caretY) {
        if (caretYChangeListener != null) {
            caretYChangeListener.onCaretYChanged(caretY);
        }
    }

    public interface InitialLoadListener {
        void onInitialLoad(boolean isReady);
    }

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    public interface CaretYChangeListener {
        void onCaretYChanged(int caretY);
    }

    public interface DecorationChangeListener {
        void onDecorationChanged(String text, List<Type> types, double size);
    }

    public enum Type {
        BOLD, ITALIC, SUBSCRIPT, SUPERSCRIPT, STRIKETHROUGH, UNDERLINE,
        H1, H2, H3, H4, H5, H6, ORDEREDLIST, UNORDEREDLIST,
        JUSTIFYCENTER, JUSTIFYFULL, JUSTIFYLEFT, JUSTIFYRIGHT
    }

    public class EditorWebViewClient extends BaseWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any other finished URL sets pageLoaded back to false, so later scripts queue until
            // the editor page loads again.
            pageLoaded = url.equalsIgnoreCase("file:///android_asset/richedit/editor.html");
            if (initialLoadListener != null) {
                initialLoadListener.onInitialLoad(pageLoaded);
            }
        }

        protected EditorWebViewClient() {
        }
    }
}
