/*
 * Describes one registered monitor point, identified by module, monitor point and an optional
 * extra tag, along with its measure and dimension sets. The sets are kept both as objects and as
 * JSON strings. The annotated columns hold the JSON for the stat_register_temp table, and the
 * getters parse it back lazily when only the JSON is present. As a Poolable the record is filled
 * from positional parameters and wiped by clean, and equals and hashCode use just the three
 * identifying strings so it can serve as a map key.
 */
package appmonitor.stat;

import android.text.TextUtils;

import app.pool.Poolable;
import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.Ingore;
import com.alibaba.analytics.core.db.annotation.TableName;
import com.alibaba.fastjson.JSON;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import config.CommitDetailConfig;
import app.util2.BaseRecord;

import java.util.UUID;

@TableName("stat_register_temp")
public class RegisterRecord extends BaseRecord implements Poolable {

    @Column("module")
    private String module;
    @Column("monitor_point")
    private String monitorPoint;

    @Ingore
    private String extraTag;

    @Column("measures")
    private String measuresJson;
    @Column("dimensions")
    private String dimensionsJson;

    @Column("is_commit_detail")
    private boolean commitDetail;

    @Ingore
    private DimensionSet dimensionSet;
    @Ingore
    private MeasureSet measureSet;

    @Deprecated
    public RegisterRecord() {

    }

    public RegisterRecord(String module, String monitorPoint, MeasureSet measureSet,
                          DimensionSet dimensionSet, boolean isCommitDetail) {
        this.module = module;
        this.monitorPoint = monitorPoint;
        this.dimensionSet = dimensionSet;
        this.measureSet = measureSet;
        this.extraTag = null;
        this.commitDetail = isCommitDetail;
        // Without a dimension set, dimensionsJson stays null and getDimensionSet then returns
        // null.
        if (null != dimensionSet) {
            this.dimensionsJson = JSON.toJSONString(dimensionSet);
        }
        this.measuresJson = JSON.toJSONString(measureSet);
    }

    public String getModule() {
        return this.module;
    }

    public String getMonitorPoint() {
        return this.monitorPoint;
    }

    public MeasureSet getMeasureSet() {
        // Parses only once; after this the object is cached and the JSON is not read again.
        if (measureSet == null && !TextUtils.isEmpty(measuresJson)) {
            measureSet = JSON.parseObject(this.measuresJson, MeasureSet.class);
        }
        return measureSet;
    }

    public DimensionSet getDimensionSet() {
        if (dimensionSet == null && !TextUtils.isEmpty(dimensionsJson)) {
            dimensionSet = JSON.parseObject(this.dimensionsJson, DimensionSet.class);
        }
        return dimensionSet;
    }

    public boolean isValid(DimensionValueSet dimensionValues, MeasureValueSet measureValues) {
        boolean dimensionOK = true;
        // Reads the fields directly rather than the getters, so a set that exists only as JSON is
        // not yet parsed and counts as no constraint.
        if (null != dimensionSet) {
            dimensionOK = dimensionSet.valid(dimensionValues);
        }
        boolean measureOK = true;
        // Measures are checked only when dimensions passed, so a dimension failure returns false
        // without consulting the measure set.
        if (dimensionOK && null != measureSet) {
            measureOK = measureSet.valid(measureValues);
        }
        return dimensionOK && measureOK;
    }

    public synchronized boolean shouldCommit() {
        // True when the record's own flag is set or when CommitDetailConfig enables this module
        // and monitor point.
        return commitDetail || CommitDetailConfig.getInstance()
                .isCommitDetail(module, monitorPoint);
    }

    @Override
    public void fill(Object... params) {
        // The first two parameters are required; a third, when given, becomes extraTag, so a
        // two-argument fill leaves extraTag unchanged.
        this.module = (String) params[0];
        this.monitorPoint = (String) params[1];
        if (params.length > 2) {
            this.extraTag = (String) params[2];
        }
    }

    @Override
    public void clean() {
        this.module = null;
        this.monitorPoint = null;
        this.extraTag = null;
        this.commitDetail = false;
        this.dimensionSet = null;
        this.measureSet = null;

        // Clearing the key means a reused record gets a fresh one on its next getCachedKey call.
        this.cachedKey = null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal records hash alike; module "m" and point
        // "p" with extraTag null and with extraTag "x" are different keys.
        result = prime * result + ((extraTag == null) ? 0 : extraTag.hashCode());
        result = prime * result + ((module == null) ? 0 : module.hashCode());
        result = prime * result + ((monitorPoint == null) ? 0 : monitorPoint.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RegisterRecord other = (RegisterRecord) obj;
        if (extraTag == null) {
            if (other.extraTag != null) {
                return false;
            }
        } else if (!extraTag.equals(other.extraTag)) {
            return false;
        }
        if (module == null) {
            if (other.module != null) {
                return false;
            }
        } else if (!module.equals(other.module)) {
            return false;
        }
        if (monitorPoint == null) {
            if (other.monitorPoint != null) {
                return false;
            }
        } else if (!monitorPoint.equals(other.monitorPoint)) {
            return false;
        }
        return true;
    }

    @Ingore
    private String cachedKey;

    /**
     * Built once and reused until resetKey or clean, for example a random UUID followed by "$m$p"
     * for module m and point p.
     */
    public synchronized String getCachedKey() {
        if (cachedKey == null) {
            cachedKey = UUID.randomUUID().toString() + "$"
                    + this.module + "$" + this.monitorPoint;
        }

        return cachedKey;
    }

    public void resetKey() {
        cachedKey = null;
    }
}
