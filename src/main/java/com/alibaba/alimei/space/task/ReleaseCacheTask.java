package com.alibaba.alimei.space.task;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.utils.SpaceUtils;

import java.io.File;

/**
 * Frees the disk space of the cloud space (AliSpaceSDK.releaseCache): deletes everything under the
 * space download folder; the folder itself stays.
 */
public class ReleaseCacheTask extends AbsTask {

    @Override
    protected boolean execute() {
        File root = SpaceUtils.getDownloadDir(AliSpaceSDK.getAppContext());
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return true;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
