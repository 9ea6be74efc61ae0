package com.taobao.barrier.core;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.taobao.barrier.core.driver.DriversCordinator;
import com.taobao.barrier.env.DexposedUtil;
import com.taobao.barrier.env.HostEnvImpl;
import com.taobao.barrier.env.IHostEnvironment;
import com.taobao.barrier.ext.IBarrierConfig;
import com.taobao.barrier.ext.IBarrierFactory;
import com.taobao.barrier.fab.BarrierWndManager;
import com.taobao.barrier.fab.IBarrierUIComponent;
import com.taobao.barrier.utils.DevicePropery;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledFuture;

/**
 * Barrier Framework 核心类，整个框架的中枢调配器，负责加载配置，管理 barrier 的注册、使能等功能。
 * 
 * <p>BarrierManager 的生命周期需要按以下顺序正确使用：
 * <ol>
 * <li>首先通过 {@link #init(Application, IBarrierFactory, IBarrierConfig, boolean)} 方法来进行初始化，初始化过程为异步进行，
 * 不会阻塞调用方线程。
 * 
 * <li>然后可以通过 {@link #setInitProcedureListener(InitProcedureListener)} 接口来注册一个监听器，以便获知异步初始化过程的状态。
 * 异步初始化的状态也可以通过 {@link #isInited()} 方法取得。
 * 
 * <li>在诸多 BarrierManager 的方法中，最重要的启用/禁用 barrier 的接口 {@link #enableBarrier(Class)} 和 
 * {@link #disableBarrier(Class)}, 只能在初始化完成之后再调用。
 * 
 * <li>最后，在业务主动关闭或被动销毁时，调用 {@link #shutdown(Application)} 方法进行清理工作。
 * </ol>
 * 
 */
public class BarrierManager {
	
	/**
	 * 当查询 barrier 时，会使用到 type，其中 {@link #TYPE_ALL} 表示全部 barrier，
	 * 包括普通非 UI 组件的 barrier 以及特殊的 UI 组件 {@link IBarrierUIComponent}.
	 */
	public static final int TYPE_ALL = 100;
	
	/**
	 * 当查询 barrier 时，会使用到 type，其中 {@link #TYPE_NON_UI_COMPONENT} 仅表示普通非 UI 组件的 barrier，
	 * 不包括特殊的 UI 组件 {@link IBarrierUIComponent}.
	 * 
	 */
	public static final int TYPE_NON_UI_COMPONENT = 101;
	
	/**
	 * 默认的 logcat 标签
	 * 
	 */
	public static String TAG = "hurdle";
	
	/**
	 * The only message sInitHandler handles; it carries the deferred registration step of init().
	 */
	private static final int WHAT_INIT = 100;
	
	//当前 barrier 框架版本号
	private static final String VERSION = "2.4.0";

	// hurdle 框架初始化的状态变量，标识当前框架初始化的步骤
	// 配合 sInitListeners (可能会存在多个初始化监听器) 和 sInitHandler 来实现框架初始化步骤进度的回调
	private static volatile InitState sInitState = InitState.NONE;

	/**
	 * Keyed by barrier class, so each class has at most one instance. This is a plain HashMap, and
	 * the init path fills it on the main thread.
	 */
	private static final Map<Class<? extends AbstractBarrier>, AbstractBarrier> mBarriersMap = new HashMap<>();
	/**
	 * Grows by one for each barrier put into the map, in registration order. shutdown() does not
	 * reset it, so indices keep rising after a re-init.
	 */
	private static int mBarrierIndex;
	/**
	 * Holds fully qualified class names, compared against Class.getName(). It is seeded from the
	 * config and then kept in step by enableBarrier/disableBarrier.
	 */
	private static final Set<String> sDisabledBarrierNames = new TreeSet<>();

	//指示当前 hurdle 是否为发布版本，由初始化时传入
	private static volatile boolean sReleaseBarrier;
	/**
	 * Stays null until init() runs loadConfig(), so hasMagicMirror() must not be called before
	 * init().
	 */
	private static PropertiesMgr sPropertiesMgr;
	/**
	 * Listeners are only ever added. shutdown() keeps them, and adding the same listener twice
	 * makes it receive every callback twice.
	 */
	private static volatile List<InitProcedureListener> sInitListeners = new ArrayList<>(2);
	private static IHostEnvironment sHostEnv = new HostEnvImpl();

	/**
	 * 获取当前的 barrier 框架是否发布版。
	 * 
	 * 该值由 {@link #init(Application, IBarrierFactory, IBarrierConfig, boolean)} 中的 isReleaseVersion 参数指定。
	 * 
	 * @return true 表示发布版
	 * @see #init(Application, IBarrierFactory, IBarrierConfig, boolean)
	 */
	public static boolean isReleaseBarrier() {
		// Allowed in every state except NONE, because init() stores the flag synchronously before
		// any asynchronous step.
		if (InitState.NONE == sInitState) {
			throw new IllegalStateException("obtain BarrierManager status while it's not inited");
		}
		return sReleaseBarrier;
	}

	/**
	 * 获知当前魔镜窗口是否开启。
	 * 取决于配置中的 hurdle.magic_mirror 配置。如果开启，则魔镜方案也将启动。
	 * 
	 * @return true 表示魔镜开启，否则不开启
	 */
	public static boolean hasMagicMirror() {
		// Reads as false when the key is absent, since PropertiesMgr supplies "false" as its
		// default.
		return sPropertiesMgr.getBooleanProperty("hurdle.magic_mirror");
	}

	/**
	 * 以给定信息初始化框架。
	 * 
	 * <p>框架将加载它所需的配置属性、所有 barrier 的 driver 以进行设置，并加载 dexposed。
	 * 请注意 barrier 的注册将在主线程消息中异步进行而不会在此方法里执行。以下是一种常用的初始化时间和位置：
	 * 
	 * <pre>
	 * public class MyApplication extends Application {
	 *   public void onCreate() {
	 *     super.onCreate();                       //first to be called in onCreate()
	 *     
	 *     AppConfig cfg = ...;                    //the application config
	 *     
	 *     BarrierManager.init(this, new IBarrierFactoryImpl(), cfg, cfg.isReleaseVersion());
	 *   }
	 * }
	 * </pre>
	 * 
	 * <p>简单点说，初始化时需要完成以下上下文：
	 * <ul>
	 * <li>{@link Application} 对象实例，整个应用的上下文
	 * <li>{@link IBarrierFactory} 接口实现，此对象将列出当前框架内部可以使用的 barriers
	 * <li>{@link IBarrierConfig} 接口实现，此对象提供日志标签、配置属性和禁用的 barrier 名称
	 * <li>boolean 型参数 isReleaseVersion，此参数将配置当前 barrier 框架是否为发布版本
	 * </ul>
	 * 
	 * @param app 应用上下文
	 * @param factory 当前框架中定制的 barrier 组合
	 * @param config 配置对象
	 * @param isReleaseVersion 当前是否为发布版
	 * @see #isReleaseBarrier()
	 */
	public static void init(final Application app, final IBarrierFactory factory, final IBarrierConfig config,
							final boolean isReleaseVersion) {
		// Only the NONE state proceeds. A call made while initialising or after init is ignored,
		// and its factory and config are dropped. After shutdown() the state is NONE again, so
		// init() can run once more.
		if (InitState.NONE != sInitState) {
			Log.w(TAG, "BarrierManager has already been initted or initting, not init again!");
			return;
		}
		sInitState = InitState.INITING;

		sReleaseBarrier = isReleaseVersion;

		//call back onInitStarted() to all registered listeners
		// (may be more than one which should make sure their codes aren't conflict).
		for (final InitProcedureListener listener : sInitListeners) {
			if(listener != null) {
				// Posted to the main looper ahead of the WHAT_INIT message, so every listener sees
				// onInitStarted() before onInitCompleted().
				sInitHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onInitStarted();
					}
				});
			}
		}

		// Both run synchronously on the caller's thread. loadConfig() must finish before the init
		// message runs, because that message reads the magic mirror flag and the disabled names.
		DexposedUtil.loadDexposed(app);
		loadConfig(config);

		// Construction and registration of barriers are deferred to the main thread.
		Message msg = sInitHandler.obtainMessage(WHAT_INIT, new InitMessageData(app, factory));
		sInitHandler.sendMessage(msg);
	}

	/**
	 * 关闭框架，在程序主动退出时。
	 * 
	 * <p>禁用所有已注册的 barrier 并清理框架状态，之后框架回到未初始化状态。
	 * 
	 * @param app 应用上下文
	 */
	public static void shutdown(Application app) throws BarrierStateException {
		// Only valid from INITED. Calling this while still initialising throws rather than
		// waiting.
		if (sInitState != InitState.INITED) {
			throw new BarrierStateException("Hurdle not inited yet, shutdown will not work");
		}
		sInitState = InitState.SHUTTING_DOWN;

		for (Map.Entry<Class<? extends AbstractBarrier>, AbstractBarrier> entry : mBarriersMap.entrySet()) {
			AbstractBarrier barrier = entry.getValue();
			// Drivers are detached before the barrier is marked disabled. A throwing onDisabled()
			// is logged, so the remaining barriers are still torn down.
			if (DriversCordinator.getInstance().isRegistered(barrier)) {
				DriversCordinator.getInstance().unregisterDrivers(barrier);
			}
			barrier.setEnabled(false);
			try {
				Log.d(TAG, String.format("%s.onDisabled()", barrier.getName()));
				barrier.onDisabled();
			} catch (Throwable e) {
				Log.e(TAG, String.format("%s.onDisabled() throws exception", barrier.getName()), e);
			}
		}
		// Runs once every barrier's drivers have been unregistered.
		DriversCordinator.getInstance().undrive(app);
		mBarriersMap.clear();
		// Runtime enable/disable changes are discarded here. The next init() rebuilds the set from
		// the config alone.
		sDisabledBarrierNames.clear();

		AppStats st = AppStats.getInstance();
		if (st != null) {
			st.close(app);
		}

		// Returning to NONE lets init() run again.
		sInitState = InitState.NONE;
	}
	
	/**
	 * Needs a public constructor taking exactly Application, because getConstructor only finds
	 * public ones. Any failure is logged and null is returned. An exception thrown inside the
	 * constructor arrives wrapped in InvocationTargetException.
	 */
	private static AbstractBarrier newBarrierInstance(Class<? extends AbstractBarrier> barrier, Application app) {
		Constructor<? extends AbstractBarrier> ctor = null;
		AbstractBarrier barrierInst = null;
		try {
			ctor = barrier.getConstructor(Application.class);
			barrierInst = ctor.newInstance(app);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, String.format("%s doesn't define constructor(Application), skip it", barrier.getSimpleName()), e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, String.format("unable to invoke constructor(Application) of %s, skip it",
					barrier.getSimpleName()), e);
		} catch (InstantiationException e) {
			Log.e(TAG, String.format("%s could not be initialized, skip it", barrier.getSimpleName()), e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, String.format("constructor(Application) of %s is not public, skip it", barrier.getSimpleName()), e);
		}
		return barrierInst;
	}

	/**
	 * 启用给定类对应的 barrier。
	 * 
	 * @param barrier barrier 的类
	 */
	public static void enableBarrier(Class<? extends AbstractBarrier> barrier) throws BarrierStateException {
		if (!isInited()) {
			throw new BarrierStateException("Hurdle not inited yet, enableBarrier will not work");
		}
		// Classes that are not in the map are ignored without error. This includes classes whose
		// construction failed or whose environment check rejected them.
		if (!hasRegistered(barrier)) {
			return;
		}

		AbstractBarrier barrierInst = mBarriersMap.get(barrier);
		assert (null != barrierInst);
		// Driver registration is checked separately from the enabled flag, so it is repaired even
		// when the barrier is already enabled.
		if (!DriversCordinator.getInstance().isRegistered(barrierInst)) {
			DriversCordinator.getInstance().registerDrivers(barrierInst, false);
		}
		// onEnabled() fires only on a false-to-true transition, so repeated calls are harmless.
		if (!barrierInst.isEnabled()) {
			barrierInst.setEnabled(true);
			try {
				Log.d(TAG, String.format("%s.onEnabled()", barrierInst.getName()));
				barrierInst.onEnabled();
			} catch (Throwable e) {
				Log.e(TAG, String.format("%s.onEnabled() throws exception", barrierInst.getName()), e);
			}

			// Unlike the init path, this path notifies the window manager immediately, because the
			// change happens after the window is already running.
			if (hasMagicMirror() 
			    && barrierInst instanceof IBarrierUIComponent) {
				Log.d(TAG, String.format("  register %s to BarrierWindowManager on barrier.onEnabled()", barrierInst.getName()));
				BarrierWndManager.registerUIAware((IBarrierUIComponent)barrierInst);
                BarrierWndManager.notifyUIAwareChanged();
			}
		}
		// Once barrier enabled, configuration should be uptodate
		final String className = barrier.getName();
		// Keeps getDisabledBarrierNames() matching the runtime state. Removing the name also lets
		// a later re-registration in this session start the barrier.
		if (sDisabledBarrierNames.contains(className)) {
			sDisabledBarrierNames.remove(className);
		}
	}

	/**
	 * 禁用给定类对应的 barrier。
	 * 
	 * @param barrier barrier 类
	 */
	public static void disableBarrier(Class<? extends AbstractBarrier> barrier) throws BarrierStateException {
		if (!isInited()) {
			throw new BarrierStateException("Hurdle not inited yet, disableBarrier will not work");
		}
		if (!hasRegistered(barrier)) {
			return;
		}

		AbstractBarrier barrierInst = mBarriersMap.get(barrier);
		assert (null != barrierInst);
		// Drivers are detached even if the barrier was already disabled.
		if (DriversCordinator.getInstance().isRegistered(barrierInst)) {
			DriversCordinator.getInstance().unregisterDrivers(barrierInst);
		}
		if (barrierInst.isEnabled()) {
			barrierInst.setEnabled(false);
			try {
				Log.d(TAG, String.format("%s.onDisabled()", barrierInst.getName()));
				barrierInst.onDisabled();
			} catch (Throwable e) {
				Log.e(TAG, String.format("%s.onDisabled() throws exception", barrierInst.getName()), e);
			}

			if (hasMagicMirror() 
			    && barrierInst instanceof IBarrierUIComponent) {
				Log.d(TAG, String.format("  unregister %s to BarrierWindowManager on barrier.onDisabled()", barrierInst.getName()));
				BarrierWndManager.unregisterUIAware((IBarrierUIComponent)barrierInst);
				BarrierWndManager.notifyUIAwareChanged();
			}
		}
		// Once barrier disabled, configuration should be uptodate
		final String className = barrier.getName();
		// Recording the name means this class stays unstarted if it is registered again before
		// shutdown() clears the set.
		if (!sDisabledBarrierNames.contains(className)) {
			sDisabledBarrierNames.add(className);
		}
	}
	
	private static void loadConfig(IBarrierConfig cfg) {
		// TAG is replaced here, so every later log line uses the configured tag.
		TAG = cfg.getTag();
		Properties props = cfg.getProperties();
		// With no properties, every lookup falls back to the built-in default or returns null.
		if (props == null) {
			props = new Properties();
		}
		sPropertiesMgr = new PropertiesMgr(props);
		// Must follow the assignment of sPropertiesMgr, because LogDump.init() reads
		// "hurdle.dump_file" through getStringProperty().
		LogDump.init();
		
		String []disabledList = cfg.getDisabledBarrierNames();
		if (disabledList != null && disabledList.length > 0) {
			for (String name : disabledList) {
				// Null and empty names are skipped. TreeSet would throw on a null.
				if (name != null && name.length() > 0) {
					sDisabledBarrierNames.add(name);
				}
			}
		}
	}
	
	/**
	 * 注册指定的 barrier。
	 * 
	 * 需要在初始化完成之后再调用此方法。
	 * 
	 * @param barrier 要注册的 barrier
	 */
	public static void register(Application app, Class<? extends AbstractBarrier> barrier) throws BarrierStateException {
		if (!isInited()) {
			throw new BarrierStateException("Hurdle not inited yet, register will not work");
		}
		if (hasRegistered(barrier)) {
			return;
		}

		// A null instance means construction failed and was already logged, so nothing is
		// registered.
		AbstractBarrier barrierInst = newBarrierInstance(barrier, app);
		if (barrierInst != null) {
			doRegister(app, barrier, barrierInst, false);
		}
	}

	private static void doRegister(Application app, Class<? extends AbstractBarrier> barrier,
								   AbstractBarrier barrierInst, boolean isInitializing) {
		if (hasRegistered(barrier)) {
			return;
		}
		// This check runs before the map insert. An unsupported barrier therefore never appears as
		// registered, and enableBarrier/disableBarrier ignore it.
		if (!barrierInst.isEnvironmentSupported(sHostEnv)) {
			Log.d(TAG, String.format("%s is not supported by current environment, won't be registered", barrierInst.getName()));
			return;
		}
		// The entry and its index are assigned even when the config disables the barrier. Such a
		// barrier counts as registered, stays disabled, and can be started later through
		// enableBarrier().
		mBarriersMap.put(barrier, barrierInst);
		barrierInst.setIndex(mBarrierIndex++);
		final String className = barrier.getName();
		final boolean hasMagicMirror = hasMagicMirror();
		final boolean isUICmpt = (hasMagicMirror && barrierInst instanceof IBarrierUIComponent);
		// UI components bypass the disabled list, but only while magic mirror is on. With magic
		// mirror off they are treated like any other barrier.
		if (!isUICmpt && sDisabledBarrierNames.contains(className)) {
			Log.d(TAG, String.format("%s is disabled by config nor a UI component, won't be started", className));
			return;
		}
		
		// isInitializing is true only on the init message path. register() passes false.
		DriversCordinator.getInstance().registerDrivers(barrierInst, isInitializing);

		barrierInst.setEnabled(true);
		try {
			Log.d(TAG, String.format("%s.onEnabled()", barrierInst.getName()));
			barrierInst.onEnabled();
			
			// This sits inside the same try as onEnabled(). A UI component whose onEnabled()
			// throws stays marked enabled but is not registered with the window manager.
			if (isUICmpt) {
				Log.d(TAG, String.format("%s is a BarrierUIComponent", barrierInst.getName()));
                BarrierWndManager.registerUIAware((IBarrierUIComponent)barrierInst);
			}
		} catch (Throwable e) {
			Log.e(TAG, String.format("%s.onEnabled() throws exception", barrierInst.getName()), e);
		}
	}

	/**
	 * 判断特定类的 barrier 是否已经注册过。
	 * 
	 * @param barrier barrier 类
	 * @return true for registered, otherwise false
	 */
	public static boolean hasRegistered(Class<? extends AbstractBarrier> barrier) {
		return mBarriersMap.containsKey(barrier);
	}

	/**
	 * 获取当前所有已注册的 barrier.
	 * 
	 * @return 所有 barrier 列表
	 */
	public static Collection<AbstractBarrier> getRegisteredBarriers() {
		// Returns a live view of the map rather than a copy. It empties on shutdown(), and
		// iterating it while barriers are being registered can throw
		// ConcurrentModificationException.
		return mBarriersMap.values();
	}

	/**
	 * 获取当前所有已注册的 barrier.
	 *
	 * @param type 指定 barrier 的种类
	 * @return 所有 barrier 列表
	 * @see #TYPE_ALL
	 * @see #TYPE_NON_UI_COMPONENT
	 */
	public static Collection<AbstractBarrier> getRegisteredBarriers(int type) {
		switch (type) {
			case TYPE_ALL:
				return getRegisteredBarriers();
			// Filters by instanceof regardless of the magic mirror setting, and returns a new list
			// each time.
			case TYPE_NON_UI_COMPONENT:
				List<AbstractBarrier> list = new ArrayList<>();
				for (Map.Entry<Class<? extends AbstractBarrier>, AbstractBarrier> entry : mBarriersMap
						.entrySet()) {
					AbstractBarrier barrier = entry.getValue();
					if (!(barrier instanceof IBarrierUIComponent)) {
						list.add(barrier);
					}
				}
				return list;
		}
		// Any type other than the two constants yields null.
		return null;
	}
	
	/**
	 * 获取请求的字符串型配置项。
	 * 
	 * @param propKey 属性 key
	 * @return String 对象
	 */
	public static String getStringProperty(String propKey) {
		// Returns null before init() has loaded the config.
		return (sPropertiesMgr != null) ? sPropertiesMgr.getStringProperty(propKey) : null;
	}

	/**
	 * 将信息写入到指定 dump 文件。
	 * 
	 * @param tag log tag
	 * @param info 要dump的文本信息
	 */
	public static void logAndDump(String tag, String info) {
		// A null info is ignored. The call also does nothing if LogDump has not been initialised.
		if (info != null) {
			LogDump dump = LogDump.getInstance();
			if (dump != null) {
				dump.dump(tag, info);
			}
		}
	}
	
	/**
	 * 获得 barrier 生成的数据文件目录。
	 * 
	 * @param app 应用上下文对象
	 * @return barrier 专有目录
	 */
	public static File getBarrierDataDir(Context app) {
		// Can return null when shared storage is unavailable.
		return app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * 获取所有在黑名单上的 barrier 名称集合。
	 * 
	 * @return 所有黑名单 barrier 的名称。修改返回集合不会影响原集合
	 */
	public static Set<String> getDisabledBarrierNames() {
		return new TreeSet<>(sDisabledBarrierNames);
	}

	/**
	 * 判断当前框架是否已经初始化完成。
	 * 
	 * @return true for inited, else for false
	 */
	public static boolean isInited() {
		return (InitState.INITED == sInitState);
	}

	/**
	 * 为框架初始化设置监听器。
	 * 
	 * <p>因为框架初始化是异步的，监听器可用于获知初始化的进度。若注册时初始化已开始或已结束，
	 * 相应的回调会被补发。
	 * 
	 * @see InitProcedureListener
	 */
	public static void setInitProcedureListener(final InitProcedureListener listener) {
		// A listener added late gets the callbacks it missed replayed on the main thread. In NONE
		// nothing is posted, because init() will deliver them later. In SHUTTING_DOWN nothing is
		// ever replayed.
		if (listener != null) {
            switch (sInitState) {
                case INITING:
                    sInitHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInitStarted();
                            sInitListeners.add(listener);
                            if (InitState.INITED == sInitState) {
                                listener.onInitCompleted();
                            }
                        }
                    });
                    break;
                case INITED:
                    sInitHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sInitListeners.add(listener);
                            listener.onInitStarted();
                            listener.onInitCompleted();
                        }
                    });
                    break;
                case ABORTED:
                    sInitHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sInitListeners.add(listener);
                            listener.onInitStarted();
                            listener.onInitAborted();
                        }
                    });
                    break;
                default:
                    sInitListeners.add(listener);
                    break;
            }
        }
    }
	
	/**
	 * 安排任务以固定间隔时间重复运行。
	 * 
	 * 首次执行前等待给定的延迟时间，此后每次执行结束到下一次开始之间都经过给定的间隔时间。
	 * 
	 * @param runnable 要重复执行的任务
	 * @param delay 执行任务的首次延迟时间，毫秒为单位
	 * @param period 执行任务的间隔时间，毫秒为单位
	 * @return 可取消的未来执行对象
	 */
	public static ScheduledFuture scheduleAtFixedDelay(Runnable runnable, long delay, long period) {
		return TimerTaskMgr.getInstance().scheduleAtFixedDelay(runnable, delay, period);
	}

	/**
	 * 安排任务在指定时间后执行一次。
	 *
	 * 该方法执行后，待给定时间后将执行且仅执行一次给定的任务。
	 *
	 * @param runnable 要执行的任务
	 * @param delay 执行任务的延迟时间，毫秒为单位
	 * @return 可取消的未来执行对象
	 */
	public static ScheduledFuture schedule(Runnable runnable, long delay) {
		return TimerTaskMgr.getInstance().schedule(runnable, delay);
	}

	/**
	 * 从执行队列中取消一次执行请求。
	 * 
	 * @param runnable 要取消执行的任务，必须与原方法调用时传入的为同一个对象
	 */
	public static void unschedule(Runnable runnable) {
		TimerTaskMgr.getInstance().unschedule(runnable);
	}
	
	/**
	 * 初始化过程状态枚举变量，主要供 {@link BarrierManager} 内部使用。
	 */
	public enum InitState {
		NONE,			//开始，还未初始化，无法正常调用框架其他功能
		INITING,		//已经发起初始化，正在初始化中，这期间仍不能正常调用框架其他功能
		ABORTED,		//框架初始化失败，无法正常使用框架
		INITED,			//框架已经初始化完毕，可正常使用
		SHUTTING_DOWN,	//框架正在关闭，无法使用
	}
	
	/**
	 * Hurdle 初始化步骤监听器，以响应初始化过程的回调方法。
	 *
	 * 可经由 {@link #setInitProcedureListener(InitProcedureListener)} 来注册。
	 */
	public static interface InitProcedureListener {

		/**
		 * 当框架初始化开始时回调的方法。
		 */
		public void onInitStarted();

		/**
		 * 初始化失败时调用此方法。
		 */
		public void onInitAborted();

		/**
		 * 初始化顺利完成时调用此方法。
		 */
		public void onInitCompleted();
	}
	
	/**
	 * Carries init() arguments across to the main-thread handler.
	 */
	private static class InitMessageData {
		Application application;
		IBarrierFactory factory;

		public InitMessageData(Application application, IBarrierFactory factory) {
			this.application = application;
			this.factory = factory;
		}
	}
	
	/**
	 * Bound to the main looper. Barrier constructors, onEnabled() and onInitCompleted() all run on
	 * the main thread, whichever thread called init().
	 */
	private static Handler sInitHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case WHAT_INIT: {
				InitMessageData data = (InitMessageData) msg.obj;
				Application app = data.application;
				IBarrierFactory factory = data.factory;
				
				Log.d(TAG, String.format("Hurdle core system %s starts initialization ...", VERSION));
				// Initialised before any barrier is constructed.
				AppStats.init(app);
				DevicePropery.init(app);
				
				// Must come before the barrier loop, because doRegister() registers UI components
				// with the window manager.
				if (hasMagicMirror()) {
					BarrierWndManager.init(app, DriversCordinator.getInstance());
				}
				
				List<Class<? extends AbstractBarrier>> barriers = factory.getBarriers();
				// The list order decides the barrier indices. A duplicate class is still
				// constructed, but doRegister() then drops it.
				for (Class<? extends AbstractBarrier> barrier : barriers) {
					AbstractBarrier barrierInst = newBarrierInstance(barrier, app);
					if (barrierInst != null) {
						doRegister(app, barrier, barrierInst, true);
						Log.d(TAG, String.format("  barrier %s registered", barrierInst.getName()));
					}
				}
				// Called only after every barrier has registered its drivers.
				DriversCordinator.getInstance().drive(app);

				Log.d(TAG, "Hurdle core system initialization completed");

				// Set only after drive(). Until this point enableBarrier, disableBarrier, register
				// and shutdown all throw.
				sInitState = InitState.INITED;

				for (InitProcedureListener listener : sInitListeners) {
					if (listener != null) {
						listener.onInitCompleted();
					}
				}
				break;
			}

			}// switch
		}
	};
}
