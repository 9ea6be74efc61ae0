package com.alibaba.alimei.space;

/**
 * Options of the cloud space SDK (AliSpaceSDK.getSDKConfig / setSDKConfig): whether a downloaded
 * file keeps its own name (inside a folder of its own) rather than a hashed one, and whether
 * renaming a file on the server also renames its downloaded copy. Both are off: no host
 * turns them on.
 */
public class SpaceSdkConfig {
    private boolean keepFileName;
    private boolean renameEnabled;

    public boolean isKeepFileName() {
        return keepFileName;
    }

    public boolean isRenameEnabled() {
        return renameEnabled;
    }
}
