/*
 * Holds the parts of an SQLite trigger definition: its name, target table, timing, operation, an
 * optional column for UPDATE OF, an optional WHEN expression and the body statements. The enums
 * carry the SQL keywords for timing and operation in sqlName. Name, table, timing, operation and
 * column are fixed at construction, while the WHEN expression and the statements can still change
 * afterwards.
 */
package com.alibaba.alimei.sqlite;

import com.alibaba.alimei.orm.AlimeiOrmException;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTrigger {

    public enum TriggerType {
        Before("BEFORE"),
        After("AFTER"),
        Instead("INSTEAD"),
        InsteadOf("INSTEAD OF"),
        NONE("");

        public final String sqlName;

        TriggerType(final String sqlName) {
            this.sqlName = sqlName;
        }
    }

    public enum TriggerOperation {
        Delete("DELETE"),
        Insert("INSERT"),
        Update("UPDATE"),
        UpdateOf("UPDATE OF");

        public final String sqlName;

        TriggerOperation(final String sqlName) {
            this.sqlName = sqlName;
        }

    }

    private final String mTriggerName;
    private final TriggerType mTriggerType;
    private final TriggerOperation mTriggerOperation;
    private final String mOfColumnName;
    private final String mOnTableName;
    private String mWhenExpression;
    private List<String> mTriggerStatements;

    /**
     * Creates the list on first use when the constructor got null; a list passed to the
     * constructor is stored as is, so statements are appended to the caller's list object.
     */
    public void addTriggerStatement(final String triggerStatement) {
        if(null == mTriggerStatements) {
            mTriggerStatements = new ArrayList<>();
        }

        mTriggerStatements.add(triggerStatement);
    }

    public SQLiteTrigger(final String name, final String onTable, final TriggerType triggerType,
                         final TriggerOperation triggerOperation, final List<String> triggerStatements) {
        // Delegates with a null column, then rejects UpdateOf, because that operation names a
        // column and only the six-argument constructor takes one.
        this(name, onTable, triggerType, triggerOperation, null, triggerStatements);

        if(triggerOperation == TriggerOperation.UpdateOf) {
            throw new AlimeiOrmException("Cannot new SQLiteTrigger with current constructor for TriggerType.UpdateOf");
        }
    }

    public SQLiteTrigger(final String mTriggerName, final String mOnTableName, final TriggerType mTriggerType,
                         final TriggerOperation mTriggerOperation, final String mOfColumnName, final List<String> triggerStatements) {
        this.mTriggerStatements = triggerStatements;
        this.mTriggerName = mTriggerName;
        this.mTriggerType = mTriggerType;
        this.mTriggerOperation = mTriggerOperation;
        this.mOfColumnName = mOfColumnName;
        this.mOnTableName = mOnTableName;
    }

    public String getOfColumnName() {
        return mOfColumnName;
    }

    public String getOnTableName() {
        return mOnTableName;
    }

    public String getTriggerName() {
        return mTriggerName;
    }

    public TriggerOperation getTriggerOperation() {
        return mTriggerOperation;
    }

    /**
     * May return null when no list was passed and no statement was added.
     */
    public List<String> getTriggerStatements() {
        return mTriggerStatements;
    }

    public TriggerType getTriggerType() {
        return mTriggerType;
    }

    /**
     * Null until setWhenExpression is called.
     */
    public String getWhenExpression() {
        return mWhenExpression;
    }

    public void setWhenExpression(final String whenExpression) {
        mWhenExpression = whenExpression;
    }

}
