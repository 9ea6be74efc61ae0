/*
 * Default mail displayer built from a loader the caller supplies; the MailApi for each requested
 * account name is looked up through ComponentProvider.
 */
package app.display;

import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsDefaultMailDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;

import mail.provider.ComponentProvider;

public class DefaultMailDisplayer extends AbsDefaultMailDisplayer {

    public DefaultMailDisplayer(DefaultMailLoader loader) {
        super(loader);
    }

    @Override
    protected MailApi getMailApi(String accountName) {
        return ComponentProvider.getMailApi(accountName);
    }
}
