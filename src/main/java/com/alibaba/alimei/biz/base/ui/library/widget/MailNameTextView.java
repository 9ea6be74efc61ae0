/*
 * Shows a contact's display name for an email, with any search key highlighted, and updates the
 * text when an asynchronous display-name lookup returns. Binding sets a provisional name at once
 * and tags the view with the email. The lookup's listener holds the view weakly and writes only if
 * that tag still matches, so a view rebound to another address keeps its newer text.
 * bindCachedName can skip the lookup when the switch is on and the cache already holds a name.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.contact.displayer.DisplayNameListener;
import com.alibaba.alimei.contact.displayer.IDisplayNameCache;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import app.account4.AlimeiSdkProxy;
import app.util2.TextHighlighter;
import app.log4.Logger2;
import res.R;
import switches.ConfigSwitches;
import app.util6.MailUtils;

import java.lang.ref.WeakReference;

/**
 * 带有联系人姓名搜索高亮的ＴextView
 */
public class MailNameTextView extends TextView {

    /**
     * Term highlighted in each name shown; null or empty shows names unchanged. Set it before
     * binding, because text already shown is not re-highlighted.
     */
    private String searchKey;

    public MailNameTextView(Context context) {
        super(context);
    }

    public MailNameTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MailNameTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Wraps the name in highlighting for searchKey; if the highlighter throws, the failure is
     * logged and the plain name is returned instead.
     */
    private CharSequence highlight(String name) {
        if (TextUtils.isEmpty(searchKey)) {
            return name;
        }
        try {
            return TextHighlighter.highlight(name, searchKey, false);
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable("MailNameView", throwable);
        }
        return name;
    }

    public void bindName(String email, String name, boolean refresh) {
        super.setText(highlight(MailUtils.getDisplayName(email, name)));
        // The tag records which email this view currently shows, so a late lookup result for an
        // earlier email is dropped by the listener.
        setTag(R.id.nv_mail_name_holder_id, email);

        IDisplayNameCache cache = AlimeiSdkProxy.getDisplayNameCache();
        if (cache != null) {
            cache.obtainTranslateName(email, refresh, new NameTranslateListener(this, email, name, refresh));
        }
    }

    /**
     * Uses a name already held in the cache, set synchronously with no lookup. Falls back to
     * bindName when the switch is off or no cache exists, and otherwise behaves like bindName.
     */
    public void bindCachedName(String email, String name, boolean refresh) {
        if (!ConfigSwitches.isContactDisplayUnifyEnabled()) {
            bindName(email, name, refresh);
            return;
        }
        IDisplayNameCache cache = AlimeiSdkProxy.getDisplayNameCache();
        if (cache == null) {
            bindName(email, name, refresh);
            return;
        }

        String cacheName = cache.getCacheName(email);
        if (!TextUtils.isEmpty(cacheName)) {
            super.setText(highlight(cacheName));
            setTag(R.id.nv_mail_name_holder_id, email);
        } else {
            super.setText(highlight(MailUtils.getDisplayName(email, name)));
            setTag(R.id.nv_mail_name_holder_id, email);

            cache.obtainTranslateName(email, refresh, new NameTranslateListener(this, email, name, refresh));
        }
    }

    /**
     * Receives the lookup result for one email; the weak reference lets a discarded view be
     * collected while the lookup is pending.
     */
    public static final class NameTranslateListener extends DisplayNameListener {

        private WeakReference<MailNameTextView> viewRef;
        private String fallbackName;
        private boolean refresh;

        public NameTranslateListener(MailNameTextView view, String email, String fallbackName, boolean refresh) {
            super(email);
            this.viewRef = new WeakReference<>(view);
            this.fallbackName = fallbackName;
            this.refresh = refresh;
        }

        @Override
        public void onException(AlimeiSdkException e) {
            Logger2.errorWithThrowable("MailNameView", e);
            MailNameTextView view = getView();
            if (view == null) {
                return;
            }
            // On failure the formatted fallback name is restored, without search highlighting, but
            // only if the view still shows this email.
            if (TextUtils.equals((String) view.getTag(R.id.nv_mail_name_holder_id), mEmail)) {
                view.setText(MailUtils.getDisplayName(mEmail, fallbackName));
            }
        }

        @Override
        public void onSuccess(String name) {
            // An empty result leaves the provisional name in place.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            MailNameTextView view = getView();
            if (view == null) {
                return;
            }
            if (!TextUtils.equals((String) view.getTag(R.id.nv_mail_name_holder_id), mEmail)) {
                return;
            }
            view.setText(view.highlight(name));
        }

        private MailNameTextView getView() {
            return this.viewRef.get();
        }
    }
}
