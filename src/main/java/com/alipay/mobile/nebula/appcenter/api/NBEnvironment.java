/*
 * Base URLs for the app-center server environments; only the online one uses https.
 */
package com.alipay.mobile.nebula.appcenter.api;

public class NBEnvironment {

    public static final String ENVIRONMENT_DEV = "http://stable.appcenter.example";

    public static final String ENVIRONMENT_TEST = "http://test.appcenter.example";

    public static final String ENVIRONMENT_PRE = "http://pre.appcenter.example";

    public static final String ENVIRONMENT_ONLINE = "https://online.appcenter.example";

    public static final String ENVIRONMENT_CUSTOM = "http://custom.appcenter.example";
}
