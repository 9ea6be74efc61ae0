/*
 * Stand-in for the desugar runtime's ThrowableExtension (a build tool's runtime class that no
 * registry serves): the calls the code makes, done with the JDK's own Throwable methods.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
