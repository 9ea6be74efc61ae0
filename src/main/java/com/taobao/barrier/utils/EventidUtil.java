/*
 * Reports performance and fault events to AppMonitor under the "system" module, with one public
 * method for each monitor point. Each method registers its point on first use, guarded by a static
 * flag for that point, and then commits through a DimensionValueSet and a MeasureValueSet held in
 * static fields and reused on every call. Device RAM, CPU frequency and core count from
 * DevicePropery become fixed dimensions on the fps and memory points. Several points register no
 * measures: they carry all their data as string dimensions and commit an empty measure set.
 */
package com.taobao.barrier.utils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.Dimension;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

public class EventidUtil {
    final public static String IMAGE_BARRIER_DIMEN = "dimen";
    final public static String IMAGE_BARRIER_VOLUME = "volume";
    /**
     * Event IDs count up from EVENT_BASE. No constant here uses 65212 to 65215, and EVENT_GFX
     * (65216) is declared after the 65217 and 65218 entries.
     */
    final public static int EVENT_BASE = 65200;
    final public static int EVENT_ACTIVITY_LEAK = 65201;
    final public static int EVENT_POWER_CONSUME = 65202;
    final public static int EVENT_MEMORY = 65203;
    final public static int EVENT_VIEW = 65204;
    final public static int EVENT_STRICT_MODE = 65205;
    final public static int EVENT_IMAGE_SIZE = 65206;
    final public static int EVENT_SERIOUS_LOST_FRAME = 65207;
    final public static int EVENT_PARSE = 65208;
    final public static int EVENT_OOM = 65209;
    final public static int EVENT_ANR = 65210;
    final public static int EVENT_CPUINFO = 65211;
    final public static int EVENT_FRAGMENT_LEAK = 65217;
    final public static int EVENT_GC = 65218;
    final public static int EVENT_GFX = 65216;

    /**
     * These fixed-value dimensions are built once, when the class is initialized. A hardware read
     * that fails returns 0, and that "0" stays in the dimension for the life of the process, even
     * if HardwareUtil succeeds on a later call.
     */
    static Dimension ram = new Dimension("ram", String.valueOf(DevicePropery.getRAM()));
    static Dimension freq = new Dimension("freq", String.valueOf(DevicePropery.getCpuFreq()));
    static Dimension core = new Dimension("core", String.valueOf(DevicePropery.getCores()));

    /**
     * Each monitor point has one flag, and false means AppMonitor.register has not yet been called
     * for it. Each flag is set to true only after register returns, so a register call that throws
     * leaves it false and the next call registers again.
     */
    private static boolean fps;
    private static boolean mem;
    private static boolean activityLeak;
    private static boolean fragmentLeak;
    private static boolean strictMode;
    private static boolean anr;
    private static boolean oom;
    private static boolean threadCpu;
    private static boolean classCount;
    private static boolean imageUSE;
    private static boolean bitmapSize;
    private static boolean largeBitmap;
    private static boolean throwable;
    private static boolean urlRepeatRequest;
    private static boolean animationFPS;

    /**
     * These sets are shared by every fps commit instead of being created for each call. Each call
     * sets all three dimension keys and all three measure keys again before it commits.
     */
    private static DimensionValueSet fpsDSet = DimensionValueSet.create();
    private static MeasureValueSet fpsMSet = MeasureValueSet.create();

    /**
     * This method is synchronized, so only one thread at a time runs the registration check and
     * fills fpsDSet and fpsMSet. None of the other commit methods here holds a lock.
     */
    public static synchronized void commitFpsEvent(String activity, String type, String lost,
                                                     float draw, float excute, float process) {
        if (!fps) {
            DimensionSet dimens = DimensionSet.create();
            // Each commit fills type, activity and lost. The ram, freq and core dimensions arrive
            // with their values already set and are never written into fpsDSet.
            dimens.addDimension("type");
            dimens.addDimension("activity");
            dimens.addDimension("lost");
            dimens.addDimension(ram);
            dimens.addDimension(freq);
            dimens.addDimension(core);
            // These measure names must match the keys set on fpsMSet below, including the spelling
            // "excute".
            AppMonitor.register("system", "fps", MeasureSet
                    .create().addMeasure("draw")
                    .addMeasure("excute")
                    .addMeasure("process"),
                    dimens);
            fps = true;
        }
        AppMonitor.Stat.commit("system", "fps", fpsDSet
                        .setValue("type", type)
                        .setValue("activity", activity)
                        .setValue("lost", lost),
                fpsMSet
                        .setValue("draw", draw)
                        .setValue("excute", excute)
                        .setValue("process", process));
    }

    private static volatile boolean memoryRegister = false;
    private static DimensionValueSet memDSet = DimensionValueSet.create();
    private static MeasureValueSet memMSet = MeasureValueSet.create();

    /**
     * max is read only on the first call, where it becomes the fixed value of a "max" dimension
     * next to ram, freq and core. Commits never set that dimension. jav, nav and tot are sent as
     * the java, native and total measures, keyed by the activity dimension.
     */
    public static void commitMemoryEvent(String activity, double jav, double nav, double tot, long max) {
        if (!mem) {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension("activity");
            Dimension ramMAX = new Dimension("max", String.valueOf(max));
            dimens.addDimension(ram);
            dimens.addDimension(freq);
            dimens.addDimension(core);
            dimens.addDimension(ramMAX);
            AppMonitor.register("system", "memory",
                    MeasureSet.create()
                            .addMeasure("java")
                            .addMeasure("native")
                            .addMeasure("total"),
                    dimens);
            mem = true;
        }
        AppMonitor.Stat.commit("system", "memory",
                memDSet
                        .setValue("activity", activity),
                memMSet
                        .setValue("java", jav)
                        .setValue("native", nav)
                        .setValue("total", tot));
    }

    private static DimensionValueSet activityLeakDSet = DimensionValueSet.create();
    private static MeasureValueSet activityLeakMSet = MeasureValueSet.create();

    /**
     * This point registers null for its measures and commits the empty activityLeakMSet. A leak is
     * described only by the activity name and the reference-chain string.
     */
    public static void commitActivityLeakEvent(String activity, String chain) {
        if (!activityLeak) {
            AppMonitor.register("system", "activityLeak", null, DimensionSet
                    .create()
                    .addDimension("activityName")
                    .addDimension("chain"));
            activityLeak = true;
        }
        AppMonitor.Stat.commit("system", "activityLeak",
                activityLeakDSet
                        .setValue("activityName", activity)
                        .setValue("chain", chain),
                activityLeakMSet);
    }

    private static DimensionValueSet fragmentLeakDSet = DimensionValueSet.create();
    private static MeasureValueSet fragmentLeakMSet = MeasureValueSet.create();

    /**
     * Works like the activity-leak point. The value passed as activity is stored under the
     * fragmentName dimension.
     */
    public static void commitFragmentLeakEvent(String activity, String chain) {
        if (!fragmentLeak) {
            AppMonitor.register("system", "fragmentLeak", null, DimensionSet
                    .create()
                    .addDimension("fragmentName")
                    .addDimension("chain"));
            fragmentLeak = true;
        }
        AppMonitor.Stat.commit("system", "fragmentLeak",
                fragmentLeakDSet
                        .setValue("fragmentName", activity)
                        .setValue("chain", chain),
                fragmentLeakMSet);
    }

    private static DimensionValueSet strictModeDSet = DimensionValueSet.create();
    private static MeasureValueSet strictModeMSet = MeasureValueSet.create();

    /**
     * note is sent as the policy dimension and stack as the stack dimension. Nothing is measured,
     * so the shared strictModeMSet stays empty.
     */
    public static void commitStrictModeEvent(String note, String stack) {
        if (!strictMode) {
            AppMonitor.register("system", "strictMode", null, DimensionSet
                    .create()
                    .addDimension("policy")
                    .addDimension("stack"));
            strictMode = true;
        }
        AppMonitor.Stat.commit("system", "strictMode",
                strictModeDSet
                        .setValue("policy", note)
                        .setValue("stack", stack),
                strictModeMSet);
    }

    private static DimensionValueSet anrDSet = DimensionValueSet.create();
    private static MeasureValueSet anrMSet = MeasureValueSet.create();

    /**
     * Sends the file name and the stack text as dimensions and commits the empty anrMSet.
     */
    public static void commitAnrEvent(String fileName, String stack) {
        if (!anr) {
            AppMonitor.register("system", "anr", null, DimensionSet
                    .create()
                    .addDimension("fileName")
                    .addDimension("stack"));
            anr = true;
        }
        AppMonitor.Stat.commit("system", "anr",
                anrDSet
                        .setValue("fileName", fileName)
                        .setValue("stack", stack),
                anrMSet);
    }

    private static DimensionValueSet oomDSet = DimensionValueSet.create();
    private static MeasureValueSet oomMSet = MeasureValueSet.create();

    /**
     * Each commit fills hprofFileCount from num, hprofFileName from hprof and activityFileName
     * from csv. All three arrive as strings, so the file count is reported as a dimension, not as
     * a measure.
     */
    public static void commitOomEvent(String num, String hprof, String csv) {
        if (!oom) {
            AppMonitor.register("system", "oom", null, DimensionSet
                    .create()
                    .addDimension("hprofFileCount")
                    .addDimension("hprofFileName")
                    .addDimension("activityFileName")
                    .addDimension("stack"));
            oom = true;
        }
        AppMonitor.Stat.commit("system", "oom",
                oomDSet
                        .setValue("hprofFileCount", num)
                        .setValue("hprofFileName", hprof)
                        .setValue("activityFileName", csv),
                oomMSet);
    }

    private static DimensionValueSet threadcpuDSet = DimensionValueSet.create();
    private static MeasureValueSet threadcpuMSet = MeasureValueSet.create();

    /**
     * uiThread becomes the string "true" or "false" because it is sent as a dimension. aTime and
     * eTime become the cpuTime and elapseTime measures.
     */
    public static void commitThreadCpuEvent(String activity, String thread, boolean uiThread, long aTime, long eTime) {
        if (!threadCpu) {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension("activityName");
            dimens.addDimension("threadName");
            dimens.addDimension("uiThread");
            AppMonitor.register("system", "threadcpu",
                    MeasureSet.create()
                            .addMeasure("cpuTime")
                            .addMeasure("elapseTime"),
                    dimens);
            threadCpu = true;
        }
        AppMonitor.Stat.commit("system", "threadcpu",
                threadcpuDSet
                        .setValue("activityName", activity)
                        .setValue("threadName", thread)
                        .setValue("uiThread", uiThread ? "true" : "false"),
                threadcpuMSet
                        .setValue("cpuTime", aTime)
                        .setValue("elapseTime", eTime));
    }

    private static DimensionValueSet classCountDSet = DimensionValueSet.create();
    private static MeasureValueSet classCountMSet = MeasureValueSet.create();

    /**
     * The seven counts map to measures in parameter order: aCount to activityCount, vCount to
     * viewCount, bCount to bitmapCount, tCount to threadCount, lCount to layoutCount, oCount to
     * objectCount and iCount to imageCount. Registration uses the register overload with a
     * trailing true, as the largebitmap and animationfps points also do.
     */
    public static void commitClassCountEvent(String activity, long aCount, long vCount, long bCount,
                                             long tCount, long lCount, long oCount, long iCount) {
        if (!classCount) {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension("activityName");
            AppMonitor.register("system", "classcount",
                    MeasureSet.create()
                            .addMeasure("activityCount")
                            .addMeasure("viewCount")
                            .addMeasure("bitmapCount")
                            .addMeasure("threadCount")
                            .addMeasure("layoutCount")
                            .addMeasure("objectCount")
                            .addMeasure("imageCount"),
                    dimens, true);
            classCount = true;
        }
        AppMonitor.Stat.commit("system", "classcount",
                classCountDSet
                        .setValue("activityName", activity),
                classCountMSet
                        .setValue("activityCount", aCount)
                        .setValue("viewCount", vCount)
                        .setValue("bitmapCount", bCount)
                        .setValue("threadCount", tCount)
                        .setValue("layoutCount", lCount)
                        .setValue("objectCount", oCount)
                        .setValue("imageCount", iCount));
    }

    private static DimensionValueSet imageUSEDSet = DimensionValueSet.create();
    private static MeasureValueSet imageUSEMSet = MeasureValueSet.create();

    /**
     * deco is reported as the decode measure, together with speed and size. activity, origin and
     * format are the dimensions.
     */
    public static void commitImageUSEEvent(String activity, String origin, String format, long deco, long speed, long size) {
        if (!imageUSE) {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension("activityName");
            dimens.addDimension("origin");
            dimens.addDimension("format");
            AppMonitor.register("system", "imageUSE",
                    MeasureSet.create()
                            .addMeasure("decode")
                            .addMeasure("speed")
                            .addMeasure("size"),
                    dimens);
            imageUSE = true;
        }
        AppMonitor.Stat.commit("system", "imageUSE",
                imageUSEDSet
                        .setValue("activityName", activity)
                        .setValue("origin", origin)
                        .setValue("format", format),
                imageUSEMSet
                        .setValue("decode", deco)
                        .setValue("speed", speed)
                        .setValue("size", size));
    }

    private static DimensionValueSet bitmapSizeDSet = DimensionValueSet.create();
    private static MeasureValueSet bitmapSizeMSet = MeasureValueSet.create();

    /**
     * Sends one size measure for each combination of activity and function name.
     */
    public static void commitBitmapSizeEvent(String activity, String function, long size) {
        if (!bitmapSize) {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension("activityName");
            dimens.addDimension("function");
            AppMonitor.register("system", "bitmapsize",
                    MeasureSet.create()
                            .addMeasure("size"),
                    dimens);
            bitmapSize = true;
        }
        AppMonitor.Stat.commit("system", "bitmapsize",
                bitmapSizeDSet
                        .setValue("activityName", activity)
                        .setValue("function", function),
                bitmapSizeMSet
                        .setValue("size", size));
    }

    private static DimensionValueSet largeBitmapDSet = DimensionValueSet.create();
    private static MeasureValueSet largeBitmapMSet = MeasureValueSet.create();

    /**
     * The image URL goes into a dimension and its size into the only measure. Registration uses
     * the overload with a trailing true.
     */
    public static void commitLargeBitmapEvent(String activity, String url, long size) {
        if (!largeBitmap) {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension("activityName");
            dimens.addDimension("url");
            AppMonitor.register("system", "largebitmap",
                    MeasureSet.create()
                            .addMeasure("size"),
                    dimens, true);
            largeBitmap = true;
        }
        AppMonitor.Stat.commit("system", "largebitmap",
                largeBitmapDSet
                        .setValue("activityName", activity)
                        .setValue("url", url),
                largeBitmapMSet
                        .setValue("size", size));
    }

    private static DimensionValueSet throwableDSet = DimensionValueSet.create();
    private static MeasureValueSet throwableMSet = MeasureValueSet.create();

    /**
     * This point registers null for its measures. The activity, the cause, the message and the
     * stack are all sent as dimensions, with the empty throwableMSet.
     */
    public static void commitThrowable(String activity, String cause, String message, String stack) {
        if (!throwable) {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension("activityName");
            dimens.addDimension("cause");
            dimens.addDimension("message");
            dimens.addDimension("stack");
            MeasureSet.create()
                    .addMeasure("size");
            AppMonitor.register("system", "throwable", null, dimens);
            throwable = true;
        }
        AppMonitor.Stat.commit("system", "throwable",
                throwableDSet
                        .setValue("activityName", activity)
                        .setValue("cause", cause)
                        .setValue("message", message)
                        .setValue("stack", stack),
                throwableMSet);

    }

    private static DimensionValueSet urlRepeatRequestDSet = DimensionValueSet.create();
    private static MeasureValueSet urlRepeatRequestMSet = MeasureValueSet.create();

    /**
     * count is turned into text with String.valueOf and sent as a dimension, so 3 becomes "3". No
     * measure is registered for this point.
     */
    public static void commitRepeatRequest(String activity, String url, int count) {
        if (!urlRepeatRequest) {
            AppMonitor.register("system", "urlrepeatrequest", null, DimensionSet
                    .create()
                    .addDimension("activityName")
                    .addDimension("url")
                    .addDimension("count"));
            urlRepeatRequest = true;
        }
        AppMonitor.Stat.commit("system", "urlrepeatrequest",
                urlRepeatRequestDSet
                        .setValue("activityName", activity)
                        .setValue("url", url)
                        .setValue("count", String.valueOf(count)),
                urlRepeatRequestMSet);
    }

    private static DimensionValueSet animationFPSDSet = DimensionValueSet.create();
    private static MeasureValueSet animationFPSMSet = MeasureValueSet.create();

    /**
     * time and frames are int measures. firstAnimat becomes "true" or "false" in the first
     * dimension.
     */
    public static void commitAnimationFPSEvent(String activity, int time, int frames, boolean firstAnimat) {
        if (!animationFPS) {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension("activityName");
            dimens.addDimension("first");
            AppMonitor.register("system", "animationfps",
                    MeasureSet.create()
                            .addMeasure("time")
                            .addMeasure("frames"),
                    dimens, true);
            animationFPS = true;
        }
        AppMonitor.Stat.commit("system", "animationfps",
                animationFPSDSet
                        .setValue("activityName", activity)
                        .setValue("first", firstAnimat ? "true" : "false"),
                animationFPSMSet
                        .setValue("time", time)
                        .setValue("frames", frames));
    }
}
