/*
 * Customizes the login screen's tips area on top of LoginUIController. bindTipsLayout turns the
 * tips TextView into a single clickable link that spans the whole permission-request string.
 * MyURLSpan draws that link in the theme color without an underline. LinkTouchListener maps
 * touches to the span and opens its URL through the H5 interface. The bound TextView is held only
 * through a weak reference, which setTipsVisible later reads to show or hide it. Each method first
 * asks the instant runtime whether a replacement is registered under its id; if so, it forwards
 * the call and skips its own body.
 */
package com.alibaba.alimei.lanucher.alilang;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.cloudmail.R;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.lang.ref.WeakReference;

import loginui.LoginUIController;

public class AlilangLoginUIController extends LoginUIController {
    private static transient /* synthetic */ IpChange $ipChange;

    /**
     * Set by bindTipsLayout and null until a non-null layout is bound; the weak reference lets the
     * TextView be collected along with its layout.
     */
    private WeakReference<TextView> tipsViewRef;

    @Override
    public void bindTipsLayout(FrameLayout view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2006613262")) {
            ipChange.ipc$dispatch("2006613262", new Object[]{this, view});
            return;
        }
        // The base binding runs first, and the tips text it leaves is then replaced here.
        super.bindTipsLayout(view);
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.fl_tips);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spannableString = new SpannableString(view.getContext().getString(R.string.alm_req_login_permission));
            spannableString
                    .setSpan(
                            new MyURLSpan(
                                    view.getContext(),
                                    "https://bpms.corp.example/workdesk/instStart?processCode=buc_apply_wbemail_permission"),
                            0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
            tv.setOnTouchListener(new LinkTouchListener());
            // Only stored after the text and listeners are in place, so setTipsVisible never sees
            // a half-configured view.
            tipsViewRef = new WeakReference<>(tv);
        }
    }

    /**
     * Converts a touch on the TextView into a character offset and consumes the touch when a
     * MyURLSpan sits at that offset. Both ACTION_DOWN and ACTION_UP over the link return true, but
     * only ACTION_UP opens the page. Moves, cancels and touches off the link return false.
     */
    public static class LinkTouchListener implements View.OnTouchListener {
        private static transient /* synthetic */ IpChange $ipChange;

        private LinkTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "880057374")) {
                return (boolean) ipChange.ipc$dispatch("880057374", new Object[]{this, view, event});
            }
            boolean ret = false;
            TextView widget = (TextView) view;
            CharSequence text = widget.getText();
            Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
            int action = event.getAction();


            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();


                // Coordinates are moved into layout space by subtracting padding and adding
                // scroll. For example, x=50 with 10px of total left padding and scrollX 0 gives
                // x=40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();


                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-width range at off returns the spans that contain that offset; only the
                // first one's URL is used.
                MyURLSpan[] link = stext.getSpans(off, off, MyURLSpan.class);
                if (link.length != 0) {
                    ret = true;
                    if (action == MotionEvent.ACTION_UP) {
                        AliMailH5Interface.getInterfaceImpl()
                                .nav2H5Page(view.getContext(), link[0].getURL());

                    }
                }
            }
            return ret;
        }
    }

    public static class MyURLSpan extends URLSpan {
        private static transient /* synthetic */ IpChange $ipChange;
        /**
         * Holds the application context so the span does not keep the context it was created with
         * alive.
         */
        private Context mContext;

        public MyURLSpan(Context context, String url) {
            super(url);
            mContext = context.getApplicationContext();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "269981662")) {
                ipChange.ipc$dispatch("269981662", new Object[]{this, ds});
                return;
            }
            super.updateDrawState(ds);
            // Overrides the default link color after the base styling and removes the underline.
            ds.setColor(mContext.getResources().getColor(R.color.alilang_theme_color));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void bindContainer(ViewGroup view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-906045266")) {
            ipChange.ipc$dispatch("-906045266", new Object[]{this, view});
            return;
        }
        // Adds no behavior beyond the base binding.
        super.bindContainer(view);
    }

    public void setTipsVisible(boolean visible) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1737224628")) {
            ipChange.ipc$dispatch("1737224628", new Object[]{this, visible});
            return;
        }
        // Does nothing if no tips view was ever bound or the view has already been collected.
        if (tipsViewRef == null) {
            return;
        }
        TextView tv = tipsViewRef.get();
        if (tv == null) {
            return;
        }
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
