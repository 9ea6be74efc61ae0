/*
 * Runs two shell pipelines through ShellUtils.execCmd, one writing 300000 bytes to stdout and the
 * other 300000 bytes to stderr. It checks the exit status and both captured lengths, and the
 * 60-second timeout turns a hang on a full pipe into a failure.
 */
package com.alibaba.alimei.restfulapi.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ShellUtils.execCmd against a real sh: output larger than a pipe buffer on both streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class ShellUtilsTest {

    @Test(timeout = 60000)
    public void outputLargerThanAPipeIsReadWithoutHanging() {
        // tr rewrites each zero byte as 'o', or as 'e' on stderr after >&2, so each stream carries
        // exactly 300000 characters.
        ShellUtils.CommandResult result = ShellUtils.execCmd(new String[]{
                "head -c 300000 /dev/zero | tr '\\0' 'o'", "head -c 300000 /dev/zero | tr '\\0' 'e' >&2"}, true);

        assertEquals(0, result.result);
        assertEquals(300000, result.successMsg.length());
        assertEquals(300000, result.errorMsg.length());
    }
}
