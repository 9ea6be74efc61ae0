package com.alibaba.android.dingtalk.instant.processor;

import com.alibaba.android.dingtalk.instant.data.InstantUpdateInfo;

import java.io.File;

/**
 * A patch processor: checks a patch offered by the server and installs, applies, rolls back or
 * clears patches.
 */
public interface IProcessor {

    /** Applies the patch installed earlier, at start. */
    void apply();

    void clear();

    void handlePatches(String patchPath, InstantUpdateInfo info);

    boolean hasPatched(InstantUpdateInfo info);

    /** Returns true when the info asked for a rollback and it was done. */
    boolean rollback(InstantUpdateInfo info);

    /** Whether the offered patch fits this app and is newer than the installed one. */
    boolean verify(InstantUpdateInfo info);

    /** Whether the downloaded patch file is signed like this app. */
    boolean patchVerify(File file);
}
