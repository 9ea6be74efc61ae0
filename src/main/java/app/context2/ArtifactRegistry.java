/*
 * Keeps a process-wide table of named ArtifactFetcher instances and builds them on demand from
 * component declarations in the application's manifest meta-data. init must run first: it stores
 * the application context and parses the declarations into componentInfos. getArtifact then looks
 * a name up, and if no fetcher is registered yet it creates the declared class by reflection and
 * registers it, after first setting up each declared dependency recursively. The typed getters
 * cast getArtifact results for fixed names, and a separate integer mode is stored and compared by
 * value. Every method first offers its call to the $ipChange hook and runs its own body only when
 * the runtime declines it.
 */
package app.context2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import alarm2.AlarmListener;
import app.activity.ActivityProvider;
import app.control.EventListener;
import app.control.StatsListener;
import app.inject.InjectService;
import app.log2.LogSink;
import app.log2.Logger2;
import app.util4.ThreadUtils;
import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import delayedtask.DelayedTaskCenter;
import delayedtask.DelayedTaskCenterImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 主要管理Fetcher 的init，管理组件间依赖及初始化顺序。
 */
public class ArtifactRegistry {

    /**
     * When AndroidInstantRuntime.support accepts this hook, each method passes its arguments to
     * ipc$dispatch under a fixed id and returns that result instead of running its own body.
     */
    private static transient IpChange $ipChange;
    /**
     * Fetchers by name, filled by registerFetcher either directly or after initComponent succeeds;
     * nothing in this class removes entries, and it is read and written under the class lock.
     */
    private static final Map<String, ArtifactFetcher> artifacts = new HashMap<String, ArtifactFetcher>();
    /**
     * Declared components keyed by name; null until init reads the meta-data, and still null if
     * that lookup throws NameNotFoundException, because the map is created only after the lookup
     * returns.
     */
    private static Map<String, ComponentInfo> componentInfos;
    /**
     * The mode values are 1, 2 and 4, but setMode and isValidMode compare them by equality, so a
     * combination such as 3 is not accepted.
     */
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 4;
    /**
     * Starts as MODE_THIRD and changes only through setMode with one of the three values.
     */
    private static int mode = MODE_THIRD;
    /**
     * Set by the first effective init call to whether that call ran on the main thread.
     */
    private static boolean initialized = false;
    /**
     * Application context from the first successful init; null before that, which getArtifact
     * treats as not initialized.
     */
    public static Context context;

    /**
     * A registered fetcher answers at once; otherwise a declaration with that name is built
     * through initComponent and the table is read again. The result is null when the name is
     * neither registered nor declared, or when setup failed and was only logged. Throws
     * RuntimeException if init has not stored a context. Because this method is synchronized and
     * is the only caller of initComponent, concurrent first calls for one name create a single
     * fetcher.
     */
    public static synchronized Object getArtifact(String name){
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"356884997")) {
            return ipChangeLocal.ipc$dispatch("356884997", new Object[]{name});
        } else {
            if (context == null) {
                throw new RuntimeException("please call Doraemon init method first");
            } else {
                ArtifactFetcher fetcher = artifacts.get(name);
                if (fetcher != null) {
                    return fetcher.getArtifact();
                } else if (componentInfos != null && componentInfos.get(name) != null) {
                    // initComponent stores the new fetcher through registerFetcher rather than
                    // returning it, which is why the table is read a second time below.
                    initComponent(componentInfos.get(name), componentInfos);
                }

                fetcher = artifacts.get(name);
                return fetcher != null ? fetcher.getArtifact() : null;
            }
        }
    }

    /**
     * Only the first call with a non-null context does any work; later calls keep that first
     * context and component table. Storing getApplicationContext rather than the argument keeps
     * the registry from holding a short-lived context such as an activity.
     */
    public static synchronized void init(Context context) {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1185167385")){
            ipChangeLocal.ipc$dispatch("1185167385", new Object[]{context});
        } else if (context == null) {
            throw new NullPointerException("use null to init alimeibase");
        } else {
            if (ArtifactRegistry.context == null) {
                ArtifactRegistry.context = context.getApplicationContext();
                try {
                    // GET_META_DATA is what fills appInfo.metaData; when the manifest declares
                    // none it is null, so an empty key set is used and componentInfos stays empty.
                    ApplicationInfo appInfo = ArtifactRegistry.context.getPackageManager().getApplicationInfo(ArtifactRegistry.context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
                    Set<String> keys = appInfo.metaData != null ? appInfo.metaData.keySet() : new HashSet<String>();
                    componentInfos = new HashMap<String, ComponentInfo>(30);
                    // meta-data keys of the form "name:className" declare components; the value lists dependencies separated by ';'
                    for (String key : keys) {
                        // For a key "log:X", where X contains the required package text, this
                        // gives name "log" and class name X. A key with no colon or two colons
                        // splits into 1 or 3 parts, and "name:" also gives one part because split
                        // drops trailing empty strings, so each of these is skipped.
                        String[] val = key.split(":");
                        // The part before the colon must be non-empty, and the class name must
                        // contain the package text or the key is ignored.
                        if (val.length != 2 || val[0].length() <= 0 || !val[1].contains("com.alibaba.alimei.base")) continue;
                        // When two keys share a name, whichever the iteration meets first is kept
                        // and the other is dropped.
                        if (componentInfos.get(val[0]) == null) {
                            ComponentInfo componentInfo = new ComponentInfo();
                            componentInfo.name = val[0];
                            componentInfo.className = val[1];
                            // Bundle.getString gives null for a missing or non-string value, and
                            // TextUtils.isEmpty treats that as empty, so dependencies stays null.
                            // A value "alarm;ut" becomes ["alarm", "ut"]; a doubled separator
                            // yields an empty name that initComponent will not find.
                            String dependencies = appInfo.metaData.getString(key);
                            if (!TextUtils.isEmpty(dependencies)) {
                                componentInfo.dependencies = dependencies.split(";");
                            }
                            componentInfos.put(componentInfo.name, componentInfo);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // The error is only printed; context is already set, so later init calls do
                    // nothing and componentInfos stays null.
                    e.printStackTrace();
                }
                { ArtifactRegistry.initialized = ThreadUtils.isMainThread(); };
            }
        }
    }

    /**
     * One parsed meta-data declaration. initialized turns true only after its fetcher has been
     * created, initialized and registered, so a component whose setup threw is tried again on the
     * next getArtifact for its name.
     */
    static class ComponentInfo {
        public String name;
        public String className;
        public String[] dependencies;
        public boolean initialized = false;
    }

    /**
     * Depth-first: each listed dependency not yet initialized is built first, in the order
     * written, then this component's class is created through its no-argument constructor, given
     * the stored context and registered. Any Exception, whether a missing dependency, a failed
     * class load or cast, or a failure inside the fetcher's init, is caught and logged, leaving
     * initialized false. A dependency whose own setup fails is logged inside its recursive call
     * and does not stop this component from being created.
     */
    private static void initComponent(ComponentInfo component, Map<String, ComponentInfo> componentInfos) {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1436649618")) {
            ipChangeLocal.ipc$dispatch("-1436649618", new Object[]{component, componentInfos});
        } else if (!component.initialized) {
            try {
                if (component.dependencies != null && component.dependencies.length != 0) {
                    String[] dependencies = component.dependencies;
                    int count = dependencies.length;
                    for (int i = 0; i < count; ++i) {
                        String dependency = dependencies[i];
                        ComponentInfo dependencyInfo = componentInfos.get(dependency);
                        if (dependencyInfo == null) {
                            // Thrown inside the try, so the catch below logs it and the
                            // getArtifact caller receives null rather than this exception.
                            throw new RuntimeException("can't found " + component.name + "'s dependency: " + dependency);
                        }
                        if (!dependencyInfo.initialized) {
                            initComponent(dependencyInfo, componentInfos);
                        }
                    }
                }
                ArtifactFetcher fetcher = (ArtifactFetcher)Class.forName(component.className).newInstance();
                fetcher.init(context);
                registerFetcher(component.name, fetcher);
                // After this, getArtifact finds the fetcher in artifacts directly and does not
                // reach this method again for the name.
                component.initialized = true;
            } catch (Exception e) {
                Logger2.error("AlimeiBase", "initComponent fail", e);
            }
        }
    }

    /**
     * A null fetcher is ignored; a non-null one replaces whatever is stored under the same name,
     * including one built from a declaration. The name need not appear in the meta-data, and
     * getArtifact returns such fetchers without consulting componentInfos.
     */
    public static synchronized void registerFetcher(String name, ArtifactFetcher fetcher){
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1644315151")){
            ipChangeLocal.ipc$dispatch("-1644315151", new Object[]{name, fetcher});
            return;
        }else if(fetcher != null){
            artifacts.put(name, fetcher);
        }
    }

    /**
     * 设置MODE，只接受 MODE_FIRST、MODE_SECOND、MODE_THIRD 之一。
     *
     * @param m {@link ArtifactRegistry#MODE_FIRST}
     */
    public static void setMode(int m) {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1429366788")){
            ipChangeLocal.ipc$dispatch("1429366788", new Object[]{m});
        } else if (ArtifactRegistry.isValidMode(m)) {
            mode = m;
        }
    }

    /**
     * Throws RuntimeException before init, returns null if nothing is registered or declared under
     * this name, and throws ClassCastException if the fetcher yields another type; the other
     * getters that pass a fixed name to getArtifact behave the same way.
     */
    public static AlarmListener getAlarm() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"540860792")){
            return (AlarmListener) ipChangeLocal.ipc$dispatch("540860792", new Object[0]);
        } else {
            return (AlarmListener)getArtifact("ALMBASEALARM");
        }
    }

    /**
     * 获取Context。
     *
     * @return 上下文对象
     */
    public static Context getContext() {
        // Unlike getArtifact, this does not check initialization and returns null before init.
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1271437054")){
            return (Context)ipChangeLocal.ipc$dispatch("1271437054", new Object[0]);
        } else {
            return context;
        }
    }

    /**
     * Bypasses the fetcher table and needs no init; it returns the DelayedTaskCenterImpl instance
     * whatever fetchers are registered.
     */
    public static DelayedTaskCenter getConfig() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-762638814")){
            return (DelayedTaskCenter)ipChangeLocal.ipc$dispatch("-762638814", new Object[0]);
        } else {
            return DelayedTaskCenterImpl.getInstance();
        }
    }

    public static LogSink getLogger() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-2095317248")){
            return (LogSink)ipChangeLocal.ipc$dispatch("-2095317248", new Object[0]);
        } else {
            return (LogSink)getArtifact("ALMBASELOGGER");
        }
    }

    public static InjectService getInjectService() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1469034403")){
            return (InjectService)ipChangeLocal.ipc$dispatch("-1469034403", new Object[0]);
        } else {
            return (InjectService)getArtifact("ALMBASEINJECTSERVICE");
        }
    }

    public static ActivityProvider getLifecycle() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-788727530")){
            return (ActivityProvider)ipChangeLocal.ipc$dispatch("-788727530", new Object[0]);
        } else {
            return (ActivityProvider)getArtifact("ALMLIFECYCLE");
        }
    }

    public static StatsListener getMotu() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-1112100692")){
            return (StatsListener)ipChangeLocal.ipc$dispatch("-1112100692", new Object[0]);
        } else {
            return (StatsListener)getArtifact("ALMMOTU");
        }
    }

    /**
     * 获取当前的MODE，见{@link #setMode(int)}的说明
     *
     * @return int
     */
    public static int getMode() {
        // Returns the value setMode last accepted, or MODE_THIRD if none; the isMode methods
        // compare against it by equality.
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-399212858")){
            return (Integer)ipChangeLocal.ipc$dispatch("-399212858", new Object[0]);
        } else {
            return mode;
        }
    }

    public static EventListener getUserTrack() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"237456198")){
            return (EventListener)ipChangeLocal.ipc$dispatch("237456198", new Object[0]);
        } else {
            return (EventListener)getArtifact("ALMUT");
        }
    }

    /**
     * 是否为模式1。
     *
     * @return boolean
     */
    @Deprecated
    public static boolean isModeFirst() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-632712701")){
            return (Boolean)ipChangeLocal.ipc$dispatch("-632712701", new Object[0]);
        } else {
            return mode == MODE_FIRST;
        }
    }

    public static boolean isModeSecond() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1284079155")){
            return (Boolean)ipChangeLocal.ipc$dispatch("1284079155", new Object[0]);
        } else {
            return mode == MODE_SECOND;
        }
    }

    public static boolean isModeThird() {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"1415624143")){
            return (Boolean)ipChangeLocal.ipc$dispatch("1415624143", new Object[0]);
        } else {
            return mode == MODE_THIRD;
        }
    }

    /**
     * Exact match against the current values of the three mode fields.
     */
    private static boolean isValidMode(int m) {
        IpChange ipChangeLocal = $ipChange;
        if (AndroidInstantRuntime.support(ipChangeLocal,"-852973919")){
          return (Boolean)ipChangeLocal.ipc$dispatch("-852973919", new Object[]{m});
        } else {
            return m == MODE_FIRST || m == MODE_SECOND || m == MODE_THIRD;
        }
    }

}
