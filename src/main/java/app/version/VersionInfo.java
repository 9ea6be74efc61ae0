/*
 * Lazily created singleton, synchronized on the class, that returns a fixed version string held in
 * a static field.
 */
package app.version;

public class VersionInfo {

    /**
     * 单例实例
     */
    private static VersionInfo instance;

    /**
     * 版本号
     */
   private static  String  version="6.5.12.3";

    /**
     * 私有
     */
    private VersionInfo() {
    }

    public synchronized static VersionInfo getInstance() {
        if (instance == null) {
            instance = new VersionInfo();
        }
        return instance;
    }


    /**
     * 获取版本号
     */
    public String getVersion() {
        return version;
    }

}
