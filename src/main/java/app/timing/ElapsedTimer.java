/*
 * Static stopwatch on SystemClock.uptimeMillis: getElapsed returns 0 until markStart has run, then
 * the milliseconds since the latest markStart.
 */
package app.timing;

import android.os.SystemClock;

public class ElapsedTimer {
    private static long startTime=-1;

    public static long getElapsed(){
        if(startTime<0){
            return 0;
        }
        return SystemClock.uptimeMillis()-startTime;
    }

    public static void markStart(){
        startTime=SystemClock.uptimeMillis();
    }

}
