/*
 * Two public arrays of three domain suffixes each, with identical contents.
 */
package logging2;

public final class AliyunDomains {
    public static final String[] domains = new String[]{"aliyuncs.com", "aliyun-inc.com", "aliyun.com"};
    public static final String[] fallbackDomains = new String[]{"aliyuncs.com", "aliyun-inc.com", "aliyun.com"};
}
