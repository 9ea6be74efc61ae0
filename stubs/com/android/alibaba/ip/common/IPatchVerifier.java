/*
 * Stand-in for the hot-patch runtime (com.android.alibaba.ip, a vendor SDK with no public
 * artifact): the check a patch file must pass before it is installed.
 */
package com.android.alibaba.ip.common;

import java.io.File;

public interface IPatchVerifier {

    boolean authenticate(File patchFile);
}
