/*
 * Holds what an account setup needs. Subclasses supply ORM configurations and an account listener,
 * and configureCipher records whether encryption is on and which generator to use.
 */
package app.account.api;

import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.orm.CipherGenerator;
import com.alibaba.alimei.orm.Configuration;

import java.util.List;

public abstract class AccountConfigSource {

    public abstract List<Configuration> getConfigurations();

    public abstract AccountListener getAccountListener();

    CipherGenerator cipherGenerator;

    boolean cipherEnabled = false;

    public void configureCipher(boolean enabled, CipherGenerator generator) {
        this.cipherEnabled = enabled;
        this.cipherGenerator = generator;
    }
}
