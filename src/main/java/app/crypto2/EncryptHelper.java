/*
 * Routes string encryption, decryption, and key and IV lookups to the provider instance that
 * EncryptFactory caches for the class stored by setEncryptProvider. That class must be set first;
 * until then, each call fails with an IllegalArgumentException from the factory.
 */
package app.crypto2;

public class EncryptHelper {

    private static Class<? extends EncryptProvider> providerClass;

    public static String encrypt(String srcData, String key){
        
        return EncryptFactory.getEncryptProvider(providerClass).encrypt(srcData, key);
    }
    
    public static String decrypt(String encrypted, String key) {
        return EncryptFactory.getEncryptProvider(providerClass).decrypt(encrypted, key);
    }
    
    public static String getKey() {
        return EncryptFactory.getEncryptProvider(providerClass).getKey();
    }
    
    public static String getIv() {
        return EncryptFactory.getEncryptProvider(providerClass).getIv();
    }
    
    public static void setEncryptProvider(Class<? extends EncryptProvider> providerClass) {
        EncryptHelper.providerClass = providerClass;
    }

}
