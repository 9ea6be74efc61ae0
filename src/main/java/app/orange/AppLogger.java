/*
 * Routes the config logger interface to Logger2: e goes to verbose, i goes to warn.
 */
package app.orange;

import app.log4.Logger2;

import app.config.ConfigLogger;

public class AppLogger implements ConfigLogger {
    @Override
    public void e(String tag, String message) {
        Logger2.verbose(tag, message);
    }

    @Override
    public void i(String tag, String message) {
        Logger2.warn(tag, message);
    }
}
