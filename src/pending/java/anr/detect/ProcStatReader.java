/*
 * Reads Linux /proc stat files for the current process and its threads, parsing each into a
 * ProcessStat with id, name, state and CPU times in clock ticks. readSelfStat parses the process's
 * own stat file, while readAllStats lists /proc/<pid>/task and parses each thread's stat, keyed by
 * id. Parse and read failures yield null, so callers see missing entries rather than exceptions.
 */
package anr.detect;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;

import java.io.File;

import util.FileUtils2;
import util.ProcessStat;

/**
 * 读 /proc 中的进程和线程信息的工具类
 */
public class ProcStatReader {

    /**
     * A negative pid or missing task directory is only logged; listFiles still runs and returns
     * null for a missing directory, which makes readAllStats return an empty array.
     */
    private static File[] listTaskFiles(int pid) {
        if (pid < 0) {
            ACLog.error("pid must greater than 0, pid = " + pid);
        }

        File procTaskFile = new File("/proc/" + pid + "/task");
        if (!procTaskFile.exists()) {
            ACLog.error("pid is illegal, no process with pid " + pid);
        }

        return procTaskFile.listFiles();
    }

    public static ProcessStat readSelfStat() {
        int selfPid = android.os.Process.myPid();
        File statFile = new File("/proc/" + selfPid + "/stat");
        if (!statFile.exists()) {
            ACLog.error("no stat file with pid " + selfPid);
            return null;
        }

        return parseStatFile(statFile);
    }

    public static SparseArray<ProcessStat> readAllStats() {
        SparseArray<ProcessStat> result = new SparseArray<ProcessStat>();
        File[] files = listTaskFiles(android.os.Process.myPid());
        if (files == null) {
            return result;
        }

        for (File pidFile : files) {
            ProcessStat processStat = parseStatFile(new File(pidFile, "stat"));
            if (processStat != null) {
                // Keyed by the id parsed from the file's content; threads whose stat fails to
                // parse are left out.
                result.put(processStat.pid, processStat);
            }
        }

        return result;
    }


    public static ProcessStat parseStatFile(File statFile) {
        if (statFile == null || !statFile.exists()) {
            ACLog.info("proc stat File not found! statFile=" + statFile);
            return null;
        }

        try {
            String statContent = FileUtils2.readText(statFile, "UTF-8");
            if (TextUtils.isEmpty(statContent)) {
                return null;
            }

            ProcessStat dataStat = new ProcessStat();
            // The leading field, up to the first space, is the process or thread id.
            int spacePos = statContent.indexOf(' ');
            if (spacePos < 0) {
                return null;
            }

            dataStat.pid = Integer.parseInt(statContent.substring(0, spacePos));
            int parOne = statContent.indexOf('(');
            // lastIndexOf keeps a command name that itself contains ')' intact.
            int parTwo = statContent.lastIndexOf(')');
            if (parOne < 0 || parTwo < 0) {
                return null;
            }

            // The main thread's id equals the process id, so that entry is named "main" instead of
            // its command name.
            if (dataStat.pid == android.os.Process.myPid()) {
                dataStat.name = "main";
            } else {
                dataStat.name = statContent.substring(parOne + 1, parTwo);
            }

            // Fields after the closing parenthesis start at stat field 3, so index i is field i+3:
            // index 0 is the state and indexes 11 to 14 are fields 14 to 17.
            statContent = statContent.substring(parTwo + 1);
            statContent = statContent.trim();
            String[] procStats = statContent.split(" ");
            // Fifteen fields are needed so that index 14 exists.
            if (procStats.length < 15) {
                return null;
            }

            dataStat.state = procStats[0];

            //utime: Amount of time that this process has been scheduled in user mode
            //stime: Amount of time that this process has been scheduled in kernel mode
            dataStat.utime = Long.parseLong(procStats[11]);
            dataStat.stime = Long.parseLong(procStats[12]);

            //cutime:Amount of time that this process's waited-for children have been scheduled in user mode
            //cstime:Amount of time that this process's waited-for children have been scheduled in kernel mode
            dataStat.cutime = Long.parseLong(procStats[13]);
            dataStat.cstime = Long.parseLong(procStats[14]);

            return dataStat;
        } catch (Throwable throwable) {
            ACLog.errorWithThrowable(throwable.getLocalizedMessage(), throwable);
        }

        return null;
    }
}
