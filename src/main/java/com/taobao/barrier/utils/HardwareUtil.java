/*
 * Reads hardware facts about the device: total RAM from /proc/meminfo, the maximum frequency of
 * CPU0 from sysfs, the core count and the screen size. Each value is cached in a static field
 * after its first successful read. Each getter checks its own unset marker (0, -1 or null) and
 * reads only while the cache is unset, so a read that fails is tried again on the next call.
 */
package com.taobao.barrier.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class HardwareUtil {


    /**
     * Unset markers: 0 for RAM and frequency and -1 for cores mean the value has not been read
     * yet. resolution stays null until the first call.
     */
    private static long totalMemory = 0;
    private static int cores = -1;
    private static long cpuFreq = 0;
    private static int[] resolution;

    public static long getTotalMemory(Context context) {

        // A failed read or parse leaves totalMemory at 0, so this check lets the next call try
        // again.
        if (totalMemory != 0) {
            return totalMemory;
        }

        BufferedReader bufferedReader = null;
        try {
            // For a first line "MemTotal:  3809012 kB", the split gives MemTotal:, 3809012 and kB.
            // Index 1 times 1024 gives 3900428288 bytes. The context argument is not read.
            FileReader fileReder = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReder, 2048);
            String info = bufferedReader.readLine();//通过换行符获得第一行,即获得MemTotal这一行数据
            String memorySize = info.split("\\s+")[1];//通过正则，获得内存数值
            totalMemory = (Long.valueOf(memorySize)) * 1024;//由于/proc//meminfo中获取的数值没有单位，这里转化为以B为单位的数

        } catch (Exception e) {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return totalMemory;
    }


    public static long getCpuFreq() {

        if (cpuFreq != 0) {
            return cpuFreq;
        }

        BufferedReader bufferedReader = null;
        String freString = null;
        try {
            // This sysfs file holds a single number in kHz, which is returned as read. A missing
            // file or text that is not a number leaves cpuFreq at 0.
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            bufferedReader = new BufferedReader(fr, 2048);
            freString = bufferedReader.readLine();
            cpuFreq = Long.valueOf(freString);
        } catch (Exception e) {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cpuFreq;
    }

    public static int getCores() {
        int cpuNum = -1;
        if (cores != -1) {
            return cores;
        }
        //获取CPU核数
        cores = countCpuCores();
        // Counting sysfs entries can give 0. In that case the count from the runtime is used
        // instead, so cores is at least 1 after the first call.
        cores = cores > 0 ? cores : Runtime.getRuntime().availableProcessors();
        cpuNum = cores;

        return cpuNum;
    }

    /**
     * 获取CPU核数
     *
     * @return CPU核数
     */
    private static int countCpuCores() {
        int cores;
        try {
            // 过滤掉非CPU文件,并返回CPU文件个数
            cores = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Matches names such as cpu0 or cpu7 but not cpufreq or cpuidle, so entries
                    // cpu0 to cpu7 give 8. If listFiles returns null, the NullPointerException is
                    // caught and 0 is returned.
                    return Pattern.compile("cpu[0-9]+").matcher(file.getName()).matches();
                }
            }).length;
        } catch (Exception e) {
            cores = 0;
        }
        return cores;
    }


    public static int[] getResolution(Context context) {

        // The cached array itself is returned, so all callers share one array. The size comes from
        // the display metrics at the first call and is never refreshed, for example after a
        // rotation.
        if (resolution != null) {
            return resolution;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        resolution = new int[2];
        resolution[0] = dm.widthPixels;
        resolution[1] = dm.heightPixels;
        return resolution;
    }

}
