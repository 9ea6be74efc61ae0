/*
 * Empty subclass of BaseSettingActivity that adds no behaviour of its own.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

public class BaseModeDemoActivity  extends BaseSettingActivity{
}
