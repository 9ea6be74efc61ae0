/*
 * Holds one process-wide gray switch provider and reads the DNS resolve flag from it, reporting
 * false until setProvider supplies one.
 */
package gray;

/**
 * 灰度配置
 */
public class GrayConfig {

    private static GrayProvider provider;

    /**
     * 是否开启dns解析
     */
    public static boolean isDnsResolveEnabled() {
        return provider != null ? provider.isGrayOpen("opt_dns_resolve_enable", false) : false;
    }

    public static void setProvider(GrayProvider provider) {
        GrayConfig.provider = provider;
    }
}
