/*
 * Receives one LostThreadReport per report call.
 */
package app.anr;

import anr.detect.LostThreadReport;

public interface Reporter {
    void report(final LostThreadReport report);
}
