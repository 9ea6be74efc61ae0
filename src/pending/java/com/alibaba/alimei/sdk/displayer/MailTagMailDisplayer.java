package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.sdk.api.MailApi;

/**
 * The mail list displayer AbsMailProxyDisplayer uses while a tag is selected (switchToTag): the
 * list logic is AbsDefaultMailDisplayer's, on the same loader and mail API as the proxy's other
 * displayers.
 */
public class MailTagMailDisplayer extends AbsDefaultMailDisplayer {
    private final DefaultMailLoader mLoader;

    public MailTagMailDisplayer(DefaultMailLoader loader) {
        super(loader);
        mLoader = loader;
    }

    @Override
    protected MailApi getMailApi(String account) {
        return mLoader.getMailApi();
    }
}
