/*
 * Runs a list of commands through one "sh" process and reports its exit code and, on request, its
 * collected output. execCmd writes each non-empty command and a newline to the shell's stdin, then
 * "exit". It reads stdout on the calling thread while a second thread drains stderr, then waits
 * for the exit code. A finally block closes the streams and destroys the process whether or not
 * these steps succeed. CommandResult carries the code and both texts and judges success from them.
 */
package com.alibaba.alimei.restfulapi.utils;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.support.ARFLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {
    private static final String TAG = "ShellUtils";

    /**
     * Outcome of execCmd; result stays -1 when no command was run or when the run threw before
     * waitFor returned.
     */
    public static class CommandResult {
        public int result = -1;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        /**
         * Success needs an exit code other than -1, no stderr text and some stdout text, so when
         * isNeedResultMsg was false both texts are null and this returns false even if the shell
         * exited with 0.
         */
        public boolean isSuccess() {
            if (-1 == result) {
                return false;
            }

            if (!TextUtils.isEmpty(errorMsg)) {
                return false;
            }

            if (TextUtils.isEmpty(successMsg)) {
                return false;
            }

            // ping output where every packet was lost counts as failure
            if (successMsg.contains("0 received") && successMsg.contains("100% packet loss")) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            return "CommandResult [result : " + result + ", successMsg : " + successMsg + ", errorMsg : "
                    + errorMsg + ", isSuccess: " + isSuccess() + "]";
        }
    }

    /**
     * Blocks until the shell exits; null or empty commands skip the shell entirely and return
     * result -1 with no texts.
     */
    public static CommandResult execCmd(String[] commands, boolean isNeedResultMsg) {
        int result = -1;
        if (commands != null && commands.length > 0) {
            Process process = null;
            BufferedReader successResult = null;
            BufferedReader errorResult = null;
            StringBuilder successMsg = null;
            StringBuilder errorMsg = null;

            DataOutputStream os = null;
            try {
                process = Runtime.getRuntime().exec("sh");
                os = new DataOutputStream(process.getOutputStream());
                for (String command : commands) {
                    // Empty entries are skipped; each command ends in a newline so sh runs it as
                    // its own line.
                    if (!TextUtils.isEmpty(command)) {
                        os.write(command.getBytes());
                        os.writeBytes("\n");
                        os.flush();
                    }
                }
                // Ending with exit lets sh terminate once the commands finish, so the reads below
                // reach end of stream and waitFor returns.
                os.writeBytes("exit\n");
                os.flush();
                // Builders exist only when text is wanted; the readers below check for null and
                // otherwise discard lines.
                if (isNeedResultMsg) {
                    successMsg = new StringBuilder();
                    errorMsg = new StringBuilder();
                }
                // Both pipes are drained before waitFor, stderr on its own thread, even when the
                // text is not kept: output that fills a pipe would block the shell, and waitFor
                // would never return.
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
                // Final copies so the anonymous Runnable can capture the reader and the builder.
                final BufferedReader errorReader = errorResult;
                final StringBuilder errorText = errorMsg;
                Thread errorDrain = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String line = null;
                            while ((line = errorReader.readLine()) != null) {
                                if (errorText != null) {
                                    errorText.append(line);
                                }
                            }
                        } catch (IOException e) {
                            ARFLogger.i(TAG, e);
                        }
                    }
                });
                errorDrain.start();

                String s = null;
                while ((s = successResult.readLine()) != null) {
                    if (successMsg != null) {
                        // Newlines are dropped here, as in the stderr thread; for example, lines
                        // "a" and "b" become "ab".
                        successMsg.append(s);
                    }
                }
                // Joining before errorMsg is read guarantees the drain thread has finished
                // appending to it.
                errorDrain.join();
                // An exception anywhere above leaves result at -1 and is only logged.
                result = process.waitFor();
            } catch (Exception e) {
                ARFLogger.e(TAG, e);
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Throwable t) {
                    ARFLogger.e(TAG, t);
                }
                try {
                    if (successResult != null) {
                        successResult.close();
                    }
                } catch (Throwable t) {
                    ARFLogger.i(TAG, t);
                }
                try {
                    if (errorResult != null) {
                        errorResult.close();
                    }
                } catch (Throwable t) {
                    ARFLogger.i(TAG, t);
                }
                // Destroying the process releases it even when reading or waiting failed.
                if (process != null) {
                    process.destroy();
                }
            }

            return new ShellUtils.CommandResult(result,
                    successMsg == null ? null : successMsg.toString(),
                    errorMsg == null ? null : errorMsg.toString());

        }
        return new ShellUtils.CommandResult(result, null, null);
    }
}
