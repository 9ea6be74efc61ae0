/*
 * Send modes with fixed codes 0, 1 and 2. forValue looks a code up in a map filled once in the
 * static block, and returns null for any other code, e.g. 3.
 */
package com.alibaba.alimei.eas.jni;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum EasSendMailMode {

    NORMAL(0),
    SMART_REPLY(1),
    SMART_FORWARD(2);
    
    private static final Map<Integer, EasSendMailMode> ValueToEnumMap;
    private final int value;

    static {
        ValueToEnumMap = new HashMap<>();
        // Keys come from getValue, not ordinal, so the codes stay fixed if constants are
        // reordered.
        for (EasSendMailMode value2 : EnumSet.allOf(EasSendMailMode.class)) {
            ValueToEnumMap.put(Integer.valueOf(value2.getValue()), value2);
        }
    }

    private EasSendMailMode(int value2) {
        this.value = value2;
    }

    public int getValue() {
        return this.value;
    }

    public static EasSendMailMode forValue(int value2) {
        return ValueToEnumMap.get(Integer.valueOf(value2));
    }
}
