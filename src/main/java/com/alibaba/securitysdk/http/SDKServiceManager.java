/*
 * Hands out services from one shared DefaultServiceFactoryImpl that is created on first use. Each
 * getter calls init first, so callers need no setup step. init is synchronized on the class and
 * creates the factory only once, and the volatile field makes it visible to other threads.
 */
package com.alibaba.securitysdk.http;

import com.alibaba.securitysdk.service.AuthService;
import com.alibaba.securitysdk.service.AuthServiceImpl;
import com.alibaba.securitysdk.service.CertificateService;
import com.alibaba.securitysdk.service.CertificateServiceImpl;

public class SDKServiceManager
{

    private static volatile ServiceFactory factory;

    public synchronized static void init(){
        if(factory == null){
            factory = new DefaultServiceFactoryImpl();
        }
    }

    public static AuthService getAuthService() {
        init();
        return factory.getService(AuthServiceImpl.class);
    }

    public static CertificateService getCertificateService() {
        init();
        return factory.getService(CertificateServiceImpl.class);
    }

}
