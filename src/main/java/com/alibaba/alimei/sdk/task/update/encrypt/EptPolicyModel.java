package com.alibaba.alimei.sdk.task.update.encrypt;

/**
 * 模型
 */


public class EptPolicyModel {
}
