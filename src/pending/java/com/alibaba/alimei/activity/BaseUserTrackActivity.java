package com.alibaba.alimei.activity;

/**
 * 主要处理功能：
 * <ul>
 * <li>pv统计</li>
 * </ul>
 **/
public class BaseUserTrackActivity extends BaseUserTrackFragmentActivity {
}
