/*
 * Holds one path's parsed limit: a window unit (m or s), a maximum count, and optional query
 * conditions joined by an operator (a for AND, o for OR). The constructor normalizes its input,
 * turning unknown units or operators into null and negative counts into 0, so isConfigValid only
 * has to check for a unit and a positive count.
 */
package com.alibaba.alimei.restfulapi.spi.frequency;

import android.text.TextUtils;

import java.util.HashMap;

public class FrequencyLimitConfig {
    public static final String CONFIG_KEY_PREFIX = "_";
    public static final String CONFIG_KEY_LIMIT_UNIT = "_U";
    public static final String CONFIG_KEY_LIMIT_VALUE = "_V";
    public static final String CONFIG_KEY_QUERY_OPERATOR = "_OP";
    public static final String LIMIT_UNIT_MINUTE = "m";
    public static final String LIMIT_UNIT_SECOND = "s";
    public static final String QUERY_OPERATOR_OR = "o";
    public static final String QUERY_OPERATOR_AND = "a";

    private final String mLimitUnit;
    private final int mLimitValue;

    private final String mQueryOperator;
    private final HashMap<String, String> mQueryMap;

    public FrequencyLimitConfig(String limitUnit, int limitValue, String queryOperator, HashMap<String, String> queryMap) {
        this.mLimitUnit = LIMIT_UNIT_MINUTE.equals(limitUnit) || LIMIT_UNIT_SECOND.equals(limitUnit) ? limitUnit : null;
        this.mLimitValue = Math.max(limitValue, 0);

        // An unknown operator becomes null, which makes isQueryOperatorValid false;
        // FrequencyCheckImpl then ignores the query map and limits every request to the path.
        this.mQueryOperator = QUERY_OPERATOR_OR.equals(queryOperator) || QUERY_OPERATOR_AND.equals(queryOperator) ? queryOperator : null;
        this.mQueryMap = queryMap;
    }

    public String getLimitUnit() {
        return mLimitUnit;
    }

    public int getLimitValue() {
        return mLimitValue;
    }

    public HashMap<String, String> getQueryMap() {
        return mQueryMap;
    }

    public boolean isConfigValid() {
        return !TextUtils.isEmpty(mLimitUnit) && mLimitValue > 0;
    }

    public boolean isQueryOperatorValid() {
        return QUERY_OPERATOR_AND.equals(mQueryOperator) || QUERY_OPERATOR_OR.equals(mQueryOperator);
    }

    public boolean isQueryOperatorAnd() {
        return QUERY_OPERATOR_AND.equals(mQueryOperator);
    }
}
