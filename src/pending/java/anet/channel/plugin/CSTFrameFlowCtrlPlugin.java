/*
 * Connects custom binary frames to FlowControl and holds back outgoing sends based on it.
 * parseCustomFrame walks a frame's list of typed, length-prefixed entries, collects the business
 * name, status, delay and expiry, and passes recognised statuses to FlowControl.update.
 * handleFlowControl later queries FlowControl for a tag and either runs the send now, schedules it
 * for later, or reports an error through the callback on the shared scheduled executor. Exceptions
 * on either path are logged and not rethrown.
 */
package anet.channel.plugin;

import anet.channel.AccsFrameCb;
import anet.channel.flowcontrol.FlowControl;
import anet.channel.util.ALog;
import anet.channel.util.SimplePair;
import anet.channel.util.ThreadPoolExecutorFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CSTFrameFlowCtrlPlugin extends BasePlugin {

    /**
     * Entry type codes, taken from the top six bits of each entry header.
     */
    private static final int TYPE_BIZ = 0;

    private static final int TYPE_STATUS = 5;

    private static final int TYPE_DELAY = 6;

    private static final int TYPE_EXPIRE = 7;

    private static final int TYPE_LOCATION = 8;

    public CSTFrameFlowCtrlPlugin() {
    }

    /**
     * Reads the pair's first element as the wait and its second as the status given to
     * convertErrorCode. A null pair or a non-positive first value runs the task on the calling
     * thread, MAX_VALUE fails it through cb, and a positive value schedules it that many ms later.
     */
    public void handleFlowControl(final int dataId, String tag, final AccsFrameCb cb, final Runnable runnable) {
        try {
            final SimplePair pair = FlowControl.getFlowControlInfo(tag);
            if (pair == null) {
                runnable.run();
            } else if ((int) pair.first == Integer.MAX_VALUE) {
                ThreadPoolExecutorFactory.getScheduledExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        cb.onException(dataId, convertErrorCode((int) pair.second), false,
                                       "global flow control.");
                    }
                });
            } else if ((int) pair.first > 0) {
                ThreadPoolExecutorFactory.getScheduledExecutor().schedule(runnable,
                                                                          (int) pair.first,
                                                                          TimeUnit.MILLISECONDS);
            } else {
                runnable.run();
            }
        } catch (Exception e) {
            ALog.e("error happened in flow control.", null, e);
        }
    }

    /**
     * Both flow-limit codes map to one callback error and the anti-attack code to another; any
     * other value gives -1.
     */
    private int convertErrorCode(int flowControlStatus) {
        switch (flowControlStatus) {
            case FlowControl.FLOW_LIMIT_GLOBAL:
            case FlowControl.FLOW_LIMIT_API:
                return 70021;
            case FlowControl.ANTI_ATTACK_GLOBAL:
                return 70023;
            default:
                return -1;
        }
    }

    public void parseCustomFrame(byte[] data) {
        // Defaults for absent fields: status -1 leads to no update, while delay 0 and expire 0
        // pass through to update, which rejects an expire of 0.
        int status = -1;
        int delay = 0;
        int expire = 0;
        String biz = "";
        try {
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));
            int firstByte = inputStream.readByte();
            // Only frames whose first byte has 2 in its high nibble are parsed; e.g. 0x21 gives 2
            // and is parsed, 0x31 gives 3 and is ignored.
            if (((firstByte & 0xf0) >> 4) == 2) {
                // After seven fixed bytes come three sections, each with a one-byte length prefix:
                // the first and third are skipped and the middle one is kept as the tag.
                inputStream.skipBytes(7);
                inputStream.skipBytes(inputStream.readUnsignedByte());
                String tag = readString(inputStream, inputStream.readUnsignedByte());
                inputStream.skipBytes(inputStream.readUnsignedByte());
                // ncount is the byte length of the entry list, not a count of entries: index grows
                // by 2 for each header plus that entry's length.
                short ncount = inputStream.readShort();
                int index = 0;
                while (index < ncount) {
                    short type = inputStream.readShort();
                    index += 2;
                    // Each 16-bit header packs the type in the top 6 bits and the value length in
                    // the low 10 bits; e.g. header 0x1803 is type 6 (delay) with a 3-byte value.
                    int len = type & 0x03ff;
                    switch ((type & 0xfc00) >> 10) {
                        case TYPE_BIZ:
                            biz = readString(inputStream, len);
                            break;
                        case TYPE_STATUS:
                            // Numeric values are decimal text; non-numeric text throws, is caught
                            // below, and the whole frame is dropped.
                            status = Integer.parseInt(readString(inputStream, len));
                            break;
                        case TYPE_DELAY:
                            delay = Integer.parseInt(readString(inputStream, len));
                            break;
                        case TYPE_EXPIRE:
                            expire = Integer.parseInt(readString(inputStream, len));
                            break;
                        case TYPE_LOCATION:
                            // The location value is read only to advance the stream.
                            readString(inputStream, len);
                            break;
                        default:
                            // Unknown types are skipped by length so the entries after them still
                            // line up.
                            inputStream.skipBytes(len);
                            break;
                    }
                    index += len;
                }

                // Only the two global statuses and the per-API status reach FlowControl.update.
                // Other statuses are dropped.
                if (status == FlowControl.FLOW_LIMIT_GLOBAL
                    || status == FlowControl.FLOW_LIMIT_API
                    || status == FlowControl.ANTI_ATTACK_GLOBAL) {
                    // Only the per-API status carries a tag, built from the frame tag and biz; the
                    // global statuses pass null.
                    FlowControl.update(status, status == FlowControl.FLOW_LIMIT_API ? getTag(tag,
                                                                                            biz) : null,
                                       delay, expire);
                }
            }
        } catch (Exception e) {
            ALog.e("parse custom frame failed.", null, e);
        }
    }

    private String getTag(String url, String biz) {
        // Cuts url at its last '|' and appends '|' plus biz; e.g. "a|b|c" with biz "x" gives
        // "a|b|x". A url without '|' makes substring throw, which parseCustomFrame catches.
        return String.format("%s|%s", url.substring(0, url.lastIndexOf("|")), biz);
    }

    /**
     * Expects a single read to return exactly len bytes and decodes them as UTF-8; a shorter read
     * throws IOException, and len 0 gives an empty string.
     */
    public String readString(DataInputStream inputStream, int len) throws IOException {
        byte[] buf = new byte[len];
        int ncount = inputStream.read(buf);
        if (ncount != len) {
            throw new IOException("read len not match. ask for " + len + " but read for " + ncount);
        }
        return new String(buf, "utf-8");
    }
}
