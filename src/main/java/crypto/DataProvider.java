package crypto;

import android.content.Context;

import java.util.List;

import app.account.api.Callback2;

/**
 * End-to-end encryption of mail bodies and attachments, handed to MailFacade.setDataProvider by
 * the host (app.crypto.MailEncryptImpl). Results arrive through the callbacks only.
 */
public interface DataProvider {
    void encryptMail(String accountName, EncryptMail mail, List<String> publicKeys, CryptoOptions options, Callback2<EncryptMail> callback);

    void decryptMail2(String accountName, CryptoOptions options, EncryptMail mail, Callback2<EncryptMail> callback);

    void decryptAttach2(Context context, String accountName, CryptoOptions options, AttachData attach, Callback2<AttachData> callback);
}
