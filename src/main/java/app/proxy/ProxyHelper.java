/*
 * Builds dynamic proxies that forward interface calls to a target object, re-resolving each called
 * method against the target's own class loader. The wrap method makes the forwarding handler,
 * newProxy turns a handler into a typed proxy, and unwrap recovers the target.
 */
package app.proxy;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ProxyHelper {

    @Nullable
    public static <T> T newProxy(@NonNull Class<T> clazz, @Nullable InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        // clazz must be an interface; the proxy implements only that interface and uses this
        // class's loader.
        return clazz.cast(
                Proxy.newProxyInstance(
                        ProxyHelper.class.getClassLoader(),
                        new Class<?>[]{clazz},
                        handler
                )
        );
    }

    public static boolean containsWithDevSuffix(Collection<String> summaries, String journal) {
        // For "x", a collection holding only "x:dev" matches on eng or userdebug builds, but not
        // on user builds.
        return summaries.contains(journal) ||
                (isDebuggableBuild() && summaries.contains(journal + ":dev"));
    }

    public static Method resolveMethod(Method method, ClassLoader classLoader) throws ClassNotFoundException, NoSuchMethodException {
        // Loading the class by name in the given loader yields that loader's copy of it.
        // getDeclaredMethod then finds only methods declared directly on that class.
        Class<?> resolvedClass = Class.forName(method.getDeclaringClass().getName(), true, classLoader);
        return resolvedClass.getDeclaredMethod(method.getName(), method.getParameterTypes());
    }

    @Nullable
    public static Object unwrap(@Nullable InvocationHandler handler) {
        // Expects a handler created by wrap; any other handler type fails the cast.
        return handler == null ? null : ((HandlerWrapper) handler).getTarget();
    }

    @Nullable
    public static InvocationHandler wrap(@Nullable Object target) {
        return target == null ? null : new HandlerWrapper(target);
    }

    private static boolean isDebuggableBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    private static class HandlerWrapper implements InvocationHandler {

        private final Object target;

        public HandlerWrapper(@NonNull Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ClassLoader classLoader = target.getClass().getClassLoader();
            try {
                Method resolvedMethod = resolveMethod(method, classLoader);
                // Unwrapping InvocationTargetException lets callers see the target's own
                // exception, while other reflective failures are rethrown as a RuntimeException.
                return resolvedMethod.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }

        @NonNull
        public Object getTarget() {
            return target;
        }
    }
}
