/*
 * Declares a two-outcome callback, either onSuccess with a typed result or onException with an SDK
 * exception, plus a nested holder that hands out one shared Singleton.
 */
package app.account.api;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public interface Callback2<T> {
    void onException(AlimeiSdkException alimeiSdkException);

    void onSuccess(T t);

    public final class Singleton {
        private static transient IpChange $ipChange;
        /**
         * Created eagerly when the class loads and marked volatile, so any thread reading it sees
         * the latest write.
         */
        static volatile Singleton INSTANCE = new Singleton();

        /**
         * Private, so outside reflection INSTANCE is the only instance.
         */
        private Singleton() {
        }

        public static Singleton getInstance() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "854800244")) {
                return (Singleton) ipChange.ipc$dispatch("854800244", new Object[0]);
            }
            return INSTANCE;
        }
    }
}
