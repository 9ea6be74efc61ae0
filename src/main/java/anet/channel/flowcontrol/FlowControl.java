/*
 * Keeps throttling rules in static state and tells callers, per tag, how long the next request
 * should wait. update checks a rule code (420 to 422), a delay and an expiry, then stores the rule
 * as one of two global entries or in a map keyed by tag. getFlowControlInfo reads all three
 * sources, drops expired entries and reports the code that gives the largest wait. Both methods
 * are synchronized on the class, so the entries and the map are only touched under that lock.
 * Reading an entry's delay also moves that entry's own spacing schedule forward.
 */
package anet.channel.flowcontrol;

import android.text.TextUtils;

import anet.channel.util.ALog;
import anet.channel.util.SimplePair;

import java.util.HashMap;
import java.util.Map;

public class FlowControl {

    public static final String X_TMD_API = "x-tmd-api";

    public static final String X_TMD_V = "x-tmd-v";

    public static final String X_TMD_DELAY = "x-tmd-delay";

    public static final String X_TMD_EXPIRE = "x-tmd-expire";

    /**
     * Rule codes. update accepts only the closed range FLOW_LIMIT_API..ANTI_ATTACK_GLOBAL, so a
     * new code outside 420..422 would also need the range check in update changed.
     */
    public static final int FLOW_LIMIT_API = 420;

    public static final int FLOW_LIMIT_GLOBAL = 421;

    public static final int ANTI_ATTACK_GLOBAL = 422;

    /**
     * Global entries are replaced whole by update and set back to null by getFlowControlInfo once
     * expired; null means no active rule.
     */
    private static FlowControlEntity globalFlowLimit = null;

    private static FlowControlEntity globalAntiAttack = null;

    /**
     * Per-API entries keyed by tag; a later update with the same tag overwrites the entry, and an
     * expired entry is removed only when its tag is queried.
     */
    private static Map<String, FlowControlEntity> flowLimitMap = new HashMap<>();

    public static synchronized void update(int type, String tag, int delay, int expire) {
        ALog.d("flowControl", null, "code", type, "tag", tag, "delay", delay, "expire", expire);
        if (type < FLOW_LIMIT_API || type > ANTI_ATTACK_GLOBAL) {
            return;
        }
        // Only the per-API code needs a tag because the tag is its map key; the global codes
        // ignore tag.
        if (type == FLOW_LIMIT_API) {
            if (TextUtils.isEmpty(tag)) {
                return;
            }
        }
        // -1 is the only negative delay accepted and means block with no limit; it is stored as
        // Integer.MAX_VALUE, which getFlowControlInfo treats as the block signal.
        if (delay < 0 && delay != -1) {
            return;
        }
        if (expire <= 0) {
            return;
        }
        if (delay == -1) {
            delay = Integer.MAX_VALUE;
        }
        // expire is a duration in ms counted from now; e.g. expire 30000 at time T gives an entry
        // that lapses after T+30000.
        long expireTime = System.currentTimeMillis() + expire;
        if (type == FLOW_LIMIT_GLOBAL) {
            globalFlowLimit = FlowControlEntity.newInstance(delay, expireTime);
        } else if (type == ANTI_ATTACK_GLOBAL) {
            globalAntiAttack = FlowControlEntity.newInstance(delay, expireTime);
        } else {
            flowLimitMap.put(tag, FlowControlEntity.newInstance(delay, expireTime));
        }

    }

    /**
     * <pre>
     * Get flow control info, and return a {@link anet.channel.util.SimplePair} object contains flow control code and flow control delay. e.g.
     * 1. null if no flow control.
     * 2. pair(code, ...) at once if a global flow control has an unlimited delay.
     * 3. pair(code, delay) with the largest delay otherwise.
     * </pre>
     */
    public static synchronized SimplePair getFlowControlInfo(String tag) {
        // delay and errorCode collect the largest wait among active rules and the code that
        // produced it. Sources are read in the order global limit, anti-attack, per-API, and a
        // later source wins only with a strictly larger delay, so a tie keeps the earlier code.
        int delay = 0;
        int errorCode = 0;
        if (globalFlowLimit != null) {
            if (globalFlowLimit.isExpire()) {
                globalFlowLimit = null;
            } else {
                delay = globalFlowLimit.getDelay();
                if (delay == Integer.MAX_VALUE) {
                    // An unlimited global limit returns here with delay 0 and skips the other
                    // sources.
                    return SimplePair.makePair(FLOW_LIMIT_GLOBAL, 0);
                }
                errorCode = FLOW_LIMIT_GLOBAL;
            }
        }
        int temp = 0;
        if (globalAntiAttack != null) {
            if (globalAntiAttack.isExpire()) {
                globalAntiAttack = null;
            } else {
                temp = globalAntiAttack.getDelay();
                if (temp == Integer.MAX_VALUE) {
                    // An unlimited anti-attack rule returns here, paired with whatever delay the
                    // global limit gave, e.g. 0 if no global limit was active.
                    return SimplePair.makePair(ANTI_ATTACK_GLOBAL, delay);
                }
                if (temp > delay) {
                    delay = temp;
                    errorCode = ANTI_ATTACK_GLOBAL;
                }
            }
        }
        // A null or empty tag skips the per-API map entirely.
        if (!TextUtils.isEmpty(tag)) {
            FlowControlEntity entity = flowLimitMap.get(tag);
            if (entity != null) {
                if (entity.isExpire()) {
                    flowLimitMap.remove(tag);
                } else {
                    temp = entity.getDelay();
                    if (temp > delay) {
                        delay = temp;
                        errorCode = FLOW_LIMIT_API;
                    }
                }
            }
        }
        // An entry whose spacing slot has already passed yields delay 0, so active rules can still
        // produce null here.
        if (errorCode == 0 || delay == 0) {// has no flow limit
            return null;
        }
        return SimplePair.makePair(errorCode, delay);
    }

    /**
     * Flow Control Entity
     */
    static class FlowControlEntity {

        /**
         * Minimum spacing in ms between calls, or Integer.MAX_VALUE for an unlimited block.
         */
        private final int delay;

        /**
         * Absolute wall-clock time in ms after which the entry counts as expired.
         */
        private final long expire;

        // 上一次请求时间
        private long last;

        public static FlowControlEntity newInstance(int delay, long expire) {
            return new FlowControlEntity(delay, expire);
        }

        private FlowControlEntity(int delay, long expire) {
            this.delay = delay;
            this.expire = expire;
            last = System.currentTimeMillis();
        }

        boolean isExpire() {
            return System.currentTimeMillis() > this.expire;
        }

        /**
         * Returns how long the caller must wait so that calls are spaced delay ms apart, and books
         * that slot by moving last forward. Example with delay 1000 and last 0: a call at 300
         * returns 700 and sets last to 1000; a call at 400 returns 1600 and sets last to 2000; a
         * call at 3500 is past 3000, returns 0 and sets last to 3500.
         */
        int getDelay() {
            // Unlimited entries return before the schedule, so last is left untouched.
            if (this.delay == Integer.MAX_VALUE) {
                return this.delay;
            }

            long now = System.currentTimeMillis();
            if (now > last + this.delay) {
                last = now;
                return 0;
            } else {
                int diff = (int) (last + this.delay - now);
                last = last + this.delay;

                return diff;
            }
        }
    }
}
