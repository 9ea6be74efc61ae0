/*
 * Proxy mail displayer for one account that takes all its collaborators from ComponentProvider.
 * The default and tiled displayers are built from the loader it is handed, and the MailApi and
 * MailAdditionalApi are fetched for the account name the base class stores.
 */
package app.display;

import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsDefaultMailDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsTiledMailDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;

import mail.provider.ComponentProvider;

public class MailProxyDisplayer2 extends AbsMailProxyDisplayer {
    @Override
    protected AbsDefaultMailDisplayer getDefaultDisplayer(DefaultMailLoader loader) {
        return ComponentProvider.getDefaultMailDisplayer(loader);
    }

    @Override
    protected AbsTiledMailDisplayer getTiledDisplayer(DefaultMailLoader loader) {
        return ComponentProvider.getTiledMailDisplayer(loader);
    }

    @Override
    protected MailApi getMailApi() {
        return ComponentProvider.getMailApi(getAccountName());
    }

    @Override
    protected MailAdditionalApi getMailAdditionalApi() {
        return ComponentProvider.getMailAdditionalApi(getAccountName());
    }

    /**
     * Because the constructor is protected, instances come only from subclasses or from code in
     * app.display.
     */
    protected MailProxyDisplayer2(String accountName) {
        super(accountName);
    }
}
