package app.crypto2;

/**
 * Subclasses need a no-argument constructor, because EncryptFactory builds them by reflection and
 * caches one per class.
 */
public abstract class EncryptProvider {
    /**
     * 加密，不同的加密算法需单独实现
     * @param data  需要加密的数据
     * @param key   加密的Key
     */
    public abstract String encrypt(String data, String key);

    /**
     * 解密，不同解密 算法需单独实现
     * @param data 需要解密的字符串
     * @param key 解密的key
     */
    public abstract String decrypt(String data, String key);
    
    public abstract String getKey();
    
    public abstract String getIv();
}
