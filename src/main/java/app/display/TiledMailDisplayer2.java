/*
 * Tiled mail displayer built around a supplied loader; it fetches the MailApi for whichever
 * account name the base class asks for from ComponentProvider.
 */
package app.display;

import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsTiledMailDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;

import mail.provider.ComponentProvider;

public class TiledMailDisplayer2 extends AbsTiledMailDisplayer {

    public TiledMailDisplayer2(DefaultMailLoader loader) {
        super(loader);
    }

    @Override
    protected MailApi getMailApi(String accountName) {
        return ComponentProvider.getMailApi(accountName);
    }
}
