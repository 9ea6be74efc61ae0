package logcore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines, each with its time and the config's tag, to the file <tag>.log in the
 * config's log directory. A line that cannot be written is dropped.
 */
public class LogAdapter {
    private final LogConfig config;

    public LogAdapter(LogConfig config) {
        this.config = config;
    }

    public synchronized void write(String message, Throwable throwable) {
        if (config.logDir == null) {
            return;
        }
        File dir = new File(config.logDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, config.tag + ".log"), true))) {
            out.println(time + " " + config.tag + " " + message);
            if (throwable != null) {
                throwable.printStackTrace(out);
            }
        } catch (IOException ignored) {
            // the log is best effort
        }
    }
}
