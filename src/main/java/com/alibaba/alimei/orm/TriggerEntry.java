package com.alibaba.alimei.orm;

/**
 * Base of trigger declarations (@Trigger with @Trigger.TriggerStatement fields).
 */
public abstract class TriggerEntry {
}
