package validation;

import android.content.Context;
import android.text.TextUtils;

import app.context2.ArtifactRegistry;

import com.ta.utdid2.device.UTUtdid;

/**
 * The "did_hash" condition of a gray config entry: "<totalCnt>:<from>-<to>" splits devices into
 * totalCnt buckets by the hash of their device id and matches buckets from..to.
 */
public class BucketCounter implements ConfigValidator {

    @Override
    public boolean validate(String value) {
        try {
            return parse(value);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Throws on a malformed rule.
     */
    public boolean parse(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("empty did_hash rule");
        }
        String[] parts = value.trim().split(":", 2);
        String[] range = parts[1].split("-", 2);
        int totalCnt = Integer.parseInt(parts[0].trim());
        int from = Integer.parseInt(range[0].trim());
        int to = range.length > 1 ? Integer.parseInt(range[1].trim()) : from;
        return computeRatio(totalCnt, from, to);
    }

    protected boolean computeRatio(int totalCnt, int from, int to) {
        int bucket = Math.abs(deviceHash() % totalCnt);
        return bucket >= from && bucket <= to;
    }

    private static int deviceHash() {
        Context context = ArtifactRegistry.getContext();
        if (context == null) {
            return 0;
        }
        return UTUtdid.instance(context).getValue().hashCode();
    }
}
