package app.orange;

import app.log4.Logger2;

import app.config.ConfigLogger;

/**
 * Sends config-library log calls to Logger2 at the levels chosen below.
 */
public class AppLogger implements ConfigLogger {
    @Override
    public void error(String tag, String message) {
        Logger2.verbose(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Logger2.warn(tag, message);
    }
}
