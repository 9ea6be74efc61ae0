/*
 * Watches one Looper's message dispatch and the main queue's idle handlers, and turns both into
 * paired start/end events for registered listeners. Monitors are created lazily, one per Looper,
 * in a concurrent map. start installs a LooperPrinter with setMessageLogging, so the looper's
 * ">>>" and "<<<" log lines drive dispatch. It also swaps the main MessageQueue's mIdleHandlers
 * field, by reflection, for an IdleHandlerArrayList that wraps idle handlers in ProxyIdleHandler
 * so each run reports before and after. The monitor registers itself as an idle handler and, after
 * 30 seconds of uptime, re-installs the printer and list on the next idle call; stop, reached from
 * dispatch at a message end while released is set, restores what was saved and halts dispatch.
 */
package com.alibaba.android.dingtalk.anrcanary.base.monitor;

import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Printer;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.utils.ANRCanaryException;
import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityResult;
import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityType;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import reflect.ReflectUtils;
import util.AnrUtils;
import anr.viability.ViabilityMonitor;

public class LooperMonitor implements MessageQueue.IdleHandler {
    /**
     * Each method first asks AndroidInstantRuntime.support, with that method's own string id,
     * whether the call should go to this object's ipc$dispatch; if so, the arguments are handed
     * over and the body below is skipped.
     */
    private static transient IpChange $ipChange;
    /**
     * getMonitor fills this map with putIfAbsent, so concurrent callers for the same Looper end up
     * sharing one instance.
     */
    private final static Map<Looper, LooperMonitor> monitors = new ConcurrentHashMap<>();
    /**
     * Static initializers run in declaration order, so this must stay below monitors; otherwise
     * getMonitor would see a null map during class init.
     */
    private final static LooperMonitor mainMonitor = LooperMonitor.getMonitor(Looper.getMainLooper());

    /**
     * Set once reading mLogging throws; from then on resetPrinter skips the read for every monitor
     * and installs its printer with a null origin.
     */
    private static boolean printerHookError = false;
    /**
     * Set by any failure in hookIdleHandlerList or unhookIdleHandlerList; both methods then return
     * early for the rest of the process.
     */
    private static boolean idleHookError = false;

    private final Looper looper;
    private final HashSet<LooperDispatchListener> listeners = new HashSet<>();

    /**
     * Null while no printer is installed; its origin holds the printer that stop puts back.
     */
    private LooperPrinter printer;
    private IdleHandlerArrayList idleHandlerList;

    /**
     * Uptime in milliseconds of the last printer/list install; queueIdle uses it to rate-limit
     * re-installs.
     */
    private long lastCheckTime = 0L;
    /**
     * Starts true so the first start call proceeds; start returns early while it is false, and
     * dispatch calls stop at a message end while it is true.
     */
    private boolean released = true;
    /**
     * Set by stop and cleared by start; while true, dispatch drops every event.
     */
    private boolean halted = false;

    private LooperMonitor(Looper looper) {
        Objects.requireNonNull(looper);
        this.looper = looper;
    }

    private synchronized void attachToLooper(Looper looper) {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "1761143301")) {
            $ipChange.ipc$dispatch("1761143301", new Object[]{this, looper});
            return;
        }
        // A null queue from AnrUtils leaves the monitor unregistered, with no error.
        MessageQueue queue = AnrUtils.getMessageQueue(looper);
        if (queue != null) {
            queue.addIdleHandler(this);
        }
    }

    /**
     * Listeners get paired events through their started flag: a start goes only to a valid
     * listener not already started, and an end only to a started one. Repeated starts without an
     * end are therefore ignored. A listener that turned invalid mid-message still receives the end
     * that closes its pair.
     */
    private void dispatch(boolean isStart, String msg){
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "1529622083")) {
            $ipChange.ipc$dispatch("1529622083", new Object[]{this, Boolean.valueOf(isStart), msg});
            return;
        }
        if (halted) {
            return;
        }

        // Holding the listeners lock keeps addDispatchListener and stop's clear from changing the
        // HashSet mid-iteration, which would throw ConcurrentModificationException.
        synchronized (listeners) {
            try {
                for (LooperDispatchListener listener : listeners) {
                    if (listener.isValid()) {
                        if (isStart) {
                            if (!listener.started) {
                                listener.onDispatchStart(msg);
                            }
                        } else {
                            if (listener.started) {
                                listener.onDispatchEnd(msg);
                            }
                        }
                    } else {
                        if (!isStart) {
                            //消息结束时对无效 listener 的兜底，防止出现部分情况下 onDispatchEnd 没有正常调用
                            if (listener.started) {
                                listener.onDispatchEnd(msg);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // A Throwable escaping one listener ends the loop, so the remaining listeners miss
                // this event; it is only logged.
                ACLog.errorWithThrowable(t.getLocalizedMessage(), t);
            }

            // stop runs only on an end event, after the loop, so started listeners have already
            // received their closing end.
            if (!isStart) {
                if (released) {
                    stop();
                }
            }
        }
    }

    /**
     * Works on the main looper's queue, whichever looper this monitor watches.
     */
    private synchronized void hookIdleHandlerList() {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "-1878785500")) {
            $ipChange.ipc$dispatch("-1878785500", new Object[]{this});
            return;
        }
        try {
            if (idleHookError) {
                ACLog.error("[hookIdleHandlerList] isReflectError");
                return;
            }
            MessageQueue mainQueue = AnrUtils.getMessageQueue(Looper.getMainLooper());
            if (mainQueue == null) {
                ACLog.error("[hookIdleHandlerList] mainQueue is null");
                return;
            }
            // Reading the current field first lets repeated calls (from queueIdle every 30
            // seconds) return at once when our list is still installed.
            Object originHandlerList = ReflectUtils.getField(MessageQueue.class, "mIdleHandlers", mainQueue);
            if (this.idleHandlerList != null) {
                if (originHandlerList == this.idleHandlerList) {
                    return;
                }
                //classloader 正常不会走到这里，此处兜底规避 classcast
                if (originHandlerList != null
                        && originHandlerList.getClass().getName().equals(this.idleHandlerList.getClass().getName())) {
                    ACLog.warn("IdleHandles might be loaded by different classloader"
                            + ", my = " + this.idleHandlerList.getClass().getClassLoader()
                            + ", other = " + originHandlerList.getClass().getClassLoader());
                    return;
                }
            }
            // A list that is already an IdleHandlerArrayList, for example one installed by another
            // monitor, is adopted as is rather than wrapped a second time.
            if (originHandlerList instanceof IdleHandlerArrayList) {
                idleHandlerList = (IdleHandlerArrayList) originHandlerList;
            } else if (originHandlerList instanceof ArrayList) {
                IdleHandlerArrayList newHandlerList;
                boolean result;
                // The existing handlers are copied and the field replaced while holding the queue's
                // monitor. addIdleHandler and removeIdleHandler lock the same object, so the list
                // cannot change mid-copy.
                synchronized (mainQueue) {
                    // The constructor wraps each non-null raw handler already queued, and keeps
                    // the old ArrayList so unhookIdleHandlerList can put it back.
                    newHandlerList = new IdleHandlerArrayList(this, (ArrayList<MessageQueue.IdleHandler>) originHandlerList);
                    this.idleHandlerList = newHandlerList;
                    result = ReflectUtils.setFieldValue(MessageQueue.class, "mIdleHandlers", mainQueue, newHandlerList);
                }
                if (AnrUtils.isLogEnabled()) {
                    ACLog.info("[hookIdleHandlerList] result = " + result + ", originHandlerList = " + originHandlerList.getClass());
                }
                //校验兜底上报
                if (ViabilityMonitor.getInstance().tryReport(ViabilityType.IDLE_HANDLER_HOOK)) {
                    AnrUtils.getHandler().postDelayed(new Runnable() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void run() {
                            IpChange change = $ipChange;

                            if (AndroidInstantRuntime.support(change, "-448498665")) {
                                change.ipc$dispatch("-448498665", new Object[]{this});
                                return;
                            }
                            ViabilityMonitor.getInstance().dispatch(ViabilityType.IDLE_HANDLER_HOOK
                                    , result ? ViabilityResult.SUCCESS : ViabilityResult.FAIL, 0);
                        }
                    }, 30_000L);
                }
            } else {
                // Neither our list nor an ArrayList, so nothing is replaced and idle handlers are
                // not wrapped.
                ACLog.error("[hookIdleHandlerList] errorOriginIdleHandles = "
                        + (originHandlerList == null ? "null" : originHandlerList.getClass().getName()));
            }
        } catch (Throwable error) {
            // The flag is static, so one failure disables both hooking and unhooking for all
            // monitors.
            idleHookError = true;
            ACLog.errorWithThrowable("[hookIdleHandlerList] " + error.getLocalizedMessage(), error);
        }
    }

    /**
     * Returns whatever the proxy's matches says, and treats any exception as no match.
     * ProxyIdleHandler.matches and IdleHandlerArrayList.remove both rely on it.
     */
    private static boolean isSameHandler(IdleHandlerProxy proxy, MessageQueue.IdleHandler handler) {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "-2069312797")) {
            return ((Boolean) $ipChange.ipc$dispatch("-2069312797", new Object[]{proxy, handler})).booleanValue();
        }
        try {
            return proxy.matches(handler);
        } catch (Throwable t) {
            ACLog.errorWithThrowable(t.getLocalizedMessage(), t);
        }
        return false;
    }

    /**
     * If two threads miss the map at once, both build a monitor but only the one stored by
     * putIfAbsent is returned. The other is dropped, which is harmless because the constructor
     * only stores the looper.
     */
    public static LooperMonitor getMonitor(Looper looper) {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "-276551252")) {
            return (LooperMonitor) $ipChange.ipc$dispatch("-276551252", new Object[]{looper});
        }
        LooperMonitor monitor = monitors.get(looper);
        if (monitor == null) {
            monitor = new LooperMonitor(looper);
            LooperMonitor existing = ((ConcurrentHashMap<Looper, LooperMonitor>) monitors).putIfAbsent(looper, monitor);
            if (existing != null) {
                monitor = existing;
            }
        }
        return monitor;
    }

    /**
     * Pairs with attachToLooper; start calls it first so the monitor is never registered twice.
     */
    private synchronized void detachFromLooper(Looper looper) {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "1791960066")) {
            $ipChange.ipc$dispatch("1791960066", new Object[]{this, looper});
            return;
        }
        MessageQueue queue = AnrUtils.getMessageQueue(looper);
        if (queue != null) {
            queue.removeIdleHandler(this);
        }
    }

    /**
     * Undoes only what was installed, but always sets halted so dispatch ignores later events.
     * Listeners are cleared first so none receive further callbacks during teardown.
     */
    private synchronized void stop() {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "769696691")) {
            $ipChange.ipc$dispatch("769696691", new Object[]{this});
            return;
        }
        if (printer != null || idleHandlerList != null) {
            synchronized (this.listeners) {
                this.listeners.clear();
            }
            if (printer != null) {
                ACLog.info("LooperMonitor [stopImpl] " + this.looper.getThread().getName()
                        + ", origin printer:" + printer.origin);
                // The saved origin may be null, which turns the looper's message logging off
                // again.
                this.looper.setMessageLogging(printer.origin);
                printer = null;
            }
            detachFromLooper(this.looper);
            if (idleHandlerList != null) {
                unhookIdleHandlerList();
                idleHandlerList = null;
            }
        }

        halted = true;
    }

    /**
     * Puts the saved raw-handler ArrayList back into the main queue. Handlers added through our
     * list were also appended to that ArrayList, so none are lost.
     */
    private void unhookIdleHandlerList() {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "151148541")) {
            $ipChange.ipc$dispatch("151148541", new Object[]{this});
            return;
        }
        try {
            if (idleHookError) {
                ACLog.error("[unhookIdleHandlerList] isReflectError");
                return;
            }
            if (this.idleHandlerList == null) {
                ACLog.error("[unhookIdleHandlerList] no hook before");
                return;
            }
            MessageQueue mainQueue = AnrUtils.getMessageQueue(Looper.getMainLooper());
            if (mainQueue == null) {
                ACLog.error("[unhookIdleHandlerList] mainQueue is null");
                return;
            }
            if (this.idleHandlerList != null && this.idleHandlerList.mOriginIdleHandles != null) {
                boolean result = ReflectUtils.setFieldValue(MessageQueue.class, "mIdleHandlers", mainQueue, this.idleHandlerList.mOriginIdleHandles);
                ACLog.info("[unhookIdleHandlerList] result = " + result
                        + ", originIdleHandles = " + this.idleHandlerList.mOriginIdleHandles.getClass().getName());
            } else {
                ACLog.error("[unhookIdleHandlerList] emptyIdleHandlerList");
            }
        } catch (Throwable error) {
            idleHookError = true;
            ACLog.errorWithThrowable("[hookIdleHandlerList] " + error.getLocalizedMessage(), error);
        }
    }

    /**
     * Adding the same listener twice has no effect because listeners is a HashSet.
     */
    public void addDispatchListener(LooperDispatchListener listener) {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "34029784")) {
            $ipChange.ipc$dispatch("34029784", new Object[]{this, listener});
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Returns early if mLogging still holds our printer. Otherwise it wraps whatever is there as
     * the new printer's origin, so a printer another component installed over ours keeps receiving
     * lines. Example: if another component set printer B over ours, the new LooperPrinter gets
     * origin B and forwards each line to B before dispatching.
     */
    public synchronized void resetPrinter() {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "1328962698")) {
            $ipChange.ipc$dispatch("1328962698", new Object[]{this});
            return;
        }
        Printer originPrinter = null;
        try {
            if (!printerHookError) {
                originPrinter = (Printer) ReflectUtils.getFieldValue(looper.getClass(), "mLogging", looper);
                // The origin check runs only when the mLogging read succeeded; once
                // printerHookError is set, originPrinter stays null and any existing printer is
                // replaced without being chained.
                if (originPrinter == printer && printer != null) {
                    // printer is not reset by anyone, just return.
                    return;
                }
                //classloader 正常不会走到这里，此处兜底规避 classcast
                if (originPrinter != null && printer != null
                        && originPrinter.getClass().getName().equals(printer.getClass().getName())) {
                    ACLog.warn("LooperPrinter might be loaded by different classloader"
                            + ", my = " + printer.getClass().getClassLoader()
                            + ", other = " + originPrinter.getClass().getClassLoader());
                    return;
                }
            }
        } catch (Exception e) {
            printerHookError = true;
            ACLog.errorWithThrowable("[resetPrinter] %s", e);
        }
        if (printer != null) {
            ACLog.warn("maybe thread:" + looper.getThread().getName()
                    + " printer[" + printer + "] was replace other[" + originPrinter + "]!");
        }
        printer = new LooperPrinter(originPrinter);
        looper.setMessageLogging(printer);
        if (originPrinter != null && AnrUtils.isLogEnabled()) {
            ACLog.info("reset printer, originPrinter[" + originPrinter + "] in " + looper.getThread().getName());
        }

        // Restarts the 30-second window that queueIdle checks.
        lastCheckTime = SystemClock.uptimeMillis();
    }

    /**
     * Calls are ignored while the monitor is already running (released false). The printer and
     * list are installed before the monitor adds itself as an idle handler. On the main looper,
     * that addIdleHandler therefore goes through IdleHandlerArrayList.add, and the monitor itself
     * is wrapped and reported like any other idle handler.
     */
    public synchronized void start() {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "1984685843")) {
            $ipChange.ipc$dispatch("1984685843", new Object[]{this});
            return;
        }
        if (!released) {
            return;
        }

        released = false;
        halted = false;

        if (AnrUtils.isLogEnabled()) {
            ACLog.info("LooperMonitor [start] " + looper.getThread().getName());
        }

        resetPrinter();
        hookIdleHandlerList();

        // Removing first keeps exactly one registration across repeated starts, since
        // addIdleHandler appends without checking for duplicates.
        detachFromLooper(looper);
        attachToLooper(looper);
    }


    /**
     * Returning true keeps this handler registered. Example: with lastCheckTime 10,000 and uptime
     * 45,000, the gap is 35,000 ≥ 30,000, so both hooks are re-checked; at uptime 25,000 the gap
     * is 15,000 and nothing happens.
     */
    @Override
    public boolean queueIdle() {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "1175394324")) {
            return ((Boolean) $ipChange.ipc$dispatch("1175394324", new Object[]{this})).booleanValue();
        }
        if (SystemClock.uptimeMillis() - lastCheckTime >= 30_000L) {
            resetPrinter();
            hookIdleHandlerList();
            lastCheckTime = SystemClock.uptimeMillis();
        }

        return true;
    }

    /**
     * An inner class, so println can call the enclosing monitor's dispatch directly.
     */
    public class LooperPrinter implements Printer {

        private static transient IpChange $ipChange;
        public Printer origin;
        /**
         * Both flags are decided once, from the first non-empty line this printer receives.
         */
        boolean dispatchable = false;
        boolean hasChecked = false;

        LooperPrinter(Printer origin) {
            this.origin = origin;
        }

        @Override
        public void println(String msg) {
            IpChange $ipChange = LooperMonitor.LooperPrinter.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "80100725")) {
                $ipChange.ipc$dispatch("80100725", new Object[]{this, msg});
                return;
            }
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // Lines go to the chained printer first so it still sees every log line. An origin
            // equal to this printer would recurse forever, so that case is rejected: it throws in
            // debug builds and otherwise logs and drops the line.
            if (origin != null) {
                if (origin == this) {
                    if (AnrUtils.isDebug()) {
                        throw new RuntimeException("LandaNor origin == this");
                    } else {
                        ACLog.error("LandaNor origin == this");
                    }
                    return;
                }
                origin.println(msg);
            }

            // If the first line contains neither marker, the printer is treated as unusable: debug
            // builds throw, others report MAIN_LOOPER_HOOK failure, and dispatch stays off for
            // this printer instance. A later resetPrinter creates a fresh instance that checks
            // again.
            if (!hasChecked) {
                dispatchable = msg.contains(">>>") || msg.contains("<<<");
                hasChecked = true;
                if (dispatchable) {
                    ViabilityMonitor.getInstance().reportSuccess(ViabilityType.MAIN_LOOPER_HOOK);
                } else {
                    if (AnrUtils.isDebug()) {
                        throw new ANRCanaryException("[println] Printer is inValid! messageStr:" + msg);
                    }
                    ACLog.error("[println] Printer is inValid! messageStr:" + msg);
                    ViabilityMonitor.getInstance().reportFailure(ViabilityType.MAIN_LOOPER_HOOK);
                }
            }

            if (dispatchable) {
                // Looper's own lines begin ">>>>> Dispatching to" at message start and "<<<<<
                // Finished to" at the end, so the ">>>" test separates the two.
                boolean isStart = msg.contains(">>>");
                dispatch(isStart, msg);
            }
        }
    }

    /**
     * Holds the monitor weakly so the queue's handler list does not keep it alive; once it is
     * collected, the wrapped handler still runs but no events are dispatched.
     */
    public static class ProxyIdleHandler implements IdleHandlerProxy {
        private static transient IpChange $ipChange;
        private final WeakReference<LooperMonitor> monitorRef;
        private final String tag;

        private final MessageQueue.IdleHandler handler;

        private ProxyIdleHandler(LooperMonitor monitor, MessageQueue.IdleHandler handler) {
            this.monitorRef = new WeakReference<>(monitor);
            this.handler = handler;
            // The tag is built once here and passed as the message text for both events around
            // each run.
            this.tag = "IdleHandler:" + (handler == null ? "null" : handler.getClass().getName());
        }

        @Override
        public boolean matches(MessageQueue.IdleHandler other) {
            IpChange $ipChange = LooperMonitor.ProxyIdleHandler.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "-2032811813")) {
                return ((Boolean) $ipChange.ipc$dispatch("-2032811813", new Object[]{this, other})).booleanValue();
            }
            if (this.handler instanceof IdleHandlerProxy) {
                return isSameHandler((IdleHandlerProxy) this.handler, other);
            }
            return this.handler.equals(other);
        }

        @Override
        public boolean queueIdle() {
            IpChange $ipChange = LooperMonitor.ProxyIdleHandler.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "1003758674")) {
                return ((Boolean) $ipChange.ipc$dispatch("1003758674", new Object[]{this})).booleanValue();
            }
            LooperMonitor monitor = monitorRef.get();
            if (monitor != null) {
                monitor.dispatch(true, tag);
            }

            boolean ret = this.handler.queueIdle();

            if (monitor != null) {
                monitor.dispatch(false, tag);
            }

            return ret;
        }
    }

    /**
     * The list's own contents are ProxyIdleHandlers. mMap maps each raw handler to its proxy, and
     * mOriginIdleHandles is the queue's old ArrayList, kept in step with raw handlers so
     * unhookIdleHandlerList can restore it.
     */
    public static class IdleHandlerArrayList extends ArrayList<MessageQueue.IdleHandler> {

        private static transient IpChange $ipChange;
        private final LooperMonitor mOut;
        private final Map<MessageQueue.IdleHandler, ProxyIdleHandler> mMap = new ConcurrentHashMap<>();
        private final ArrayList<MessageQueue.IdleHandler> mOriginIdleHandles;

        /**
         * Tries three lookups. A proxy is removed together with its raw handler. A raw handler is
         * found through mMap. Otherwise any map key that is an IdleHandlerProxy is asked whether
         * it matches. Example: removeIdleHandler(h) on the queue calls remove(h); mMap yields h's
         * proxy, h leaves the origin list, and the proxy leaves this list.
         */
        @Override
        public boolean remove(@Nullable Object o) {
            IpChange $ipChange = LooperMonitor.IdleHandlerArrayList.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "-423437622")) {
                return ((Boolean) $ipChange.ipc$dispatch("-423437622", new Object[]{this, o})).booleanValue();
            }
            if (o instanceof ProxyIdleHandler) {
                MessageQueue.IdleHandler origin = ((ProxyIdleHandler) o).handler;
                mMap.remove(origin);
                mOriginIdleHandles.remove(origin);
                // 逃逸调用
                return super.remove(o);
            }
            ProxyIdleHandler proxy = o == null ? null : mMap.remove(o);
            if (proxy != null) {
                mOriginIdleHandles.remove(proxy.handler);
                // 逃逸调用
                return super.remove(proxy);
            }
            if (o instanceof MessageQueue.IdleHandler) {
                MessageQueue.IdleHandler handler = (MessageQueue.IdleHandler) o;
                for (Map.Entry<MessageQueue.IdleHandler, ProxyIdleHandler> temp : mMap.entrySet()) {
                    MessageQueue.IdleHandler item = temp.getKey();
                    if (item instanceof IdleHandlerProxy) {
                        if (isSameHandler((IdleHandlerProxy) item, handler)) {
                            mMap.remove(item);
                            mOriginIdleHandles.remove(item);
                            // 逃逸调用
                            return super.remove(temp.getValue());
                        }
                    } else {
                        // A map key that is neither a proxy nor found above implies an unexpected
                        // list layer; outside release builds this throws unless the origin list is
                        // an ArrayList or IdleHandlerArrayList.
                        Class clazz = mOriginIdleHandles.getClass();
                        if (!clazz.equals(IdleHandlerArrayList.class)
                                && !clazz.equals(ArrayList.class) && !AnrUtils.isRelease()) {
                            throw new ANRCanaryException("Repeat hook MessageQueue's mIdleHandlers, "
                                    + "but IdleHandler's Proxy class not implement IIdleHandlerProxy"
                                    + ", mIdleHandlers type is " + clazz);
                        }
                    }
                }
            }
            // 逃逸调用
            return super.remove(o);
        }

        /**
         * The inherited list starts empty and receives only proxies for non-null raw handlers;
         * null entries and existing ProxyIdleHandlers stay in mOriginIdleHandles but are not
         * copied here.
         */
        private IdleHandlerArrayList(LooperMonitor out, ArrayList<MessageQueue.IdleHandler> originIdleHandles) {
            this.mOut = out;
            this.mOriginIdleHandles = originIdleHandles;
            for (MessageQueue.IdleHandler handler : mOriginIdleHandles) {
                if (handler != null && !(handler instanceof ProxyIdleHandler)) {
                    ProxyIdleHandler proxyIdleHandler = new ProxyIdleHandler(mOut, handler);
                    mMap.put(handler, proxyIdleHandler);
                    // 逃逸调用
                    super.add(proxyIdleHandler);
                }
            }
        }

        /**
         * Null is rejected with false and nothing is added. A raw handler is wrapped and recorded
         * in both mMap and the origin list. A ProxyIdleHandler is added as is and recorded in
         * neither.
         */
        @Override
        public boolean add(MessageQueue.IdleHandler handler) {
            IpChange $ipChange = LooperMonitor.IdleHandlerArrayList.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "1405569859")) {
                return ((Boolean) $ipChange.ipc$dispatch("1405569859", new Object[]{this, handler})).booleanValue();
            }
            if (handler == null) {
                return false;
            }

            if (!(handler instanceof ProxyIdleHandler)) {
                ProxyIdleHandler proxyIdleHandler = new ProxyIdleHandler(mOut, handler);
                mMap.put(handler, proxyIdleHandler);
                mOriginIdleHandles.add(handler);
                // 逃逸调用
                return super.add(proxyIdleHandler);
            } else {
                return super.add(handler);
            }
        }
    }

    public static LooperMonitor getMainMonitor() {
        IpChange $ipChange = LooperMonitor.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "503995439")) {
            return (LooperMonitor) $ipChange.ipc$dispatch("503995439", new Object[0]);
        }
        return mainMonitor;
    }

    /**
     * The started flag pairs each start with one end; onDispatchStart and onDispatchEnd maintain
     * it, hence CallSuper. Subclasses put their work in dispatchStart and dispatchEnd, and
     * exceptions thrown there are logged rather than propagated.
     */
    public static abstract class LooperDispatchListener {
        private static transient IpChange $ipChange;
        boolean started = false;

        /**
         * Returning false stops new start events; an end is still delivered if the listener is
         * started.
         */
        public boolean isValid() {
            IpChange $ipChange = LooperMonitor.LooperDispatchListener.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "-1698002292")) {
                return ((Boolean) $ipChange.ipc$dispatch("-1698002292", new Object[]{this})).booleanValue();
            }
            return true;
        }

        @CallSuper
        public void onDispatchStart(String x) {
            IpChange $ipChange = LooperMonitor.LooperDispatchListener.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "-1677264325")) {
                $ipChange.ipc$dispatch("-1677264325", new Object[]{this, x});
                return;
            }
            // Set before the subclass runs, so even if dispatchStart throws, the matching end is
            // still delivered.
            this.started = true;
            try {
                dispatchStart(x);
            } catch (Throwable t) {
                ACLog.errorWithThrowable(t.getLocalizedMessage(), t);
            }
        }

        @CallSuper
        public void onDispatchEnd(String x) {
            IpChange $ipChange = LooperMonitor.LooperDispatchListener.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "-1068291358")) {
                $ipChange.ipc$dispatch("-1068291358", new Object[]{this, x});
                return;
            }
            this.started = false;
            try {
                dispatchEnd(x);
            } catch (Throwable t) {
                ACLog.errorWithThrowable(t.getLocalizedMessage(), t);
            }
        }

        /**
         * No-op by default; subclasses override it to react when a message or idle handler starts.
         */
        public void dispatchStart(String x) {
            IpChange $ipChange = LooperMonitor.LooperDispatchListener.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "1055204668")) {
                $ipChange.ipc$dispatch("1055204668", new Object[]{this, x});
            }
        }

        /**
         * No-op by default; subclasses override it to react when a message or idle handler
         * finishes.
         */
        public void dispatchEnd(String x) {
            IpChange $ipChange = LooperMonitor.LooperDispatchListener.$ipChange;

            if (AndroidInstantRuntime.support($ipChange, "387064355")) {
                $ipChange.ipc$dispatch("387064355", new Object[]{this, x});
            }
        }
    }
}
