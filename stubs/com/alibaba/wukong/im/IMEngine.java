package com.alibaba.wukong.im;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WuKong IM SDK's entry point (the IM SDK and its server can't be had): the
 * services of the in-process store, one instance each. A class of the app's side with a static
 * getInstance() (such as the auth service) is handed out through it.
 */
public final class IMEngine {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

    static {
        SERVICES.put(ConversationService.class, new ConversationService());
        SERVICES.put(MessageService.class, new MessageService());
        SERVICES.put(MessageBuilder.class, new MessageBuilder());
        SERVICES.put(UserService.class, new UserService());
    }

    private IMEngine() {
    }

    public static synchronized <T> T getIMService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            try {
                Method getInstance = serviceClass.getMethod("getInstance");
                service = getInstance.invoke(null);
                SERVICES.put(serviceClass, service);
            } catch (Exception e) {
                return null;
            }
        }
        return serviceClass.cast(service);
    }

    /** The user the SDK acts for, once logged in (open id and nickname). */
    public static void setCurrentUser(long openId, String nickname) {
        IMStore.get().setSelf(openId, nickname);
    }
}
